package com.talraro.accountant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import com.talraro.accountant.fragment.AccountantFragment;
import com.talraro.accountant.fragment.ComputerizationFragment;
import com.talraro.accountant.fragment.FinanceFragment;
import com.talraro.accountant.fragment.FragmentSubject2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import server.AccountantServer;

/**
 * Starts the server replacement for each test and points the app's fixed URLs at it through the
 * JVM's HTTPS proxy setting; the build's surefire settings trust the server's certificate.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
	protected AccountantServer server;
	protected ActivityController<MainActivity> mainController;

	@Before
	public void startServer() throws Exception {
		startServer(1);
	}

	/** Serves the given version as the newest one. */
	protected void startServer(int version) throws Exception {
		// Port 0 lets the server pick a free port, read back through getPort().
		server = new AccountantServer(0, version);
		server.start();
		// Every HTTPS connection, whatever its host, goes through the local server.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens the main screen for alice (uid 10001) once it has fetched the topics and version. */
	protected MainActivity openMain() throws InterruptedException {
		Intent intent = new Intent().putExtra("uid", "10001").putExtra("username", "alice");
		mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = mainController.get();
		// Waits up to 10 seconds for each thread running a MainActivity inner class, such as the
		// fetch-and-version thread.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().startsWith(MainActivity.class.getName() + "$")) {
					thread.join(10000);
					break;
				}
			}
		}
		// Runs the main looper so the REFRESH and UPDATE messages are handled.
		waitFor(() -> main.findViewById(R.id.accountant_list) != null);
		return main;
	}

	/** Clears the fragments' static contexts, as a new process that restores the screens has them. */
	protected static void forgetStaticContexts() throws IllegalAccessException {
		for (Class<?> type : new Class<?>[] { AccountantFragment.class, FinanceFragment.class,
				ComputerizationFragment.class, FragmentSubject2.class }) {
			for (Field field : type.getDeclaredFields()) {
				// Only static fields of Context type are cleared.
				if (Modifier.isStatic(field.getModifiers()) && Context.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** A fresh row of the chapter list with that id, as its adapter makes it. */
	protected static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// A null convertView makes the adapter build a new row.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// About 200 × 25 ms, or 5 seconds, plus idle time. The final assert reports a timeout.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}
}

package com.talraro.accountant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SmokeTest extends AppTest {
	@Test
	public void main() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(login.findViewById(R.id.login_name));
		Intent intent = new Intent().putExtra("uid", "1").putExtra("username", "u");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = c.get();
		waitFor(() -> {
			ListView list = (ListView) main.findViewById(R.id.accountant_list);
			if (list == null || list.getChildCount() == 0) return false;
			TextView title = list.getChildAt(0).findViewById(R.id.acc_list_item_title);
			System.out.println("TITLE " + title.getText());
			return title.getText().toString().contains("(0/3)");
		});
	}
}

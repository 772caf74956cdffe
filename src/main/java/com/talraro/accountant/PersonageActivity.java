/*
 * Feedback form: the user enters an email and a message, and on submit the input is checked, then
 * posted on a background thread together with the uid and username from the launching Intent. The
 * worker reports back only by sending codes to personHandler, which runs on the main thread. Code
 * 0 shows a failure toast and re-enables the submit button, and code 1 shows success and closes
 * the screen with a slide animation. Validation errors appear in a short-lived popup from
 * showPopupWindow.
 */
package com.talraro.accountant;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talraro.accountant.entity.httpMsg;
import com.talraro.accountant.http.HttpDataAnalysis;
import com.talraro.accountant.http.HttpPostData;
import com.talraro.accountant.util.HttpCommon;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class PersonageActivity extends Activity implements View.OnClickListener {

	/**
	 * Created as a field so it is tied to the main thread; the worker thread reaches the UI only
	 * through these messages.
	 */
	private Handler personHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
				btn_commit.setEnabled(true);
			}

			if (msg.what == 1) {
				Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

			// Code 2 is accepted but changes nothing.
			if (msg.what == 2) {
			}
		}
	};

	Context mContext;
	ImageView back;
	EditText et_email, et_body;
	Button btn_commit;

	// 参数
	String uid, username, email, feeback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.right_personage_fragment);
		mContext = this;

		// Either extra may be absent, in which case the field is null and goes into the request
		// map as it is.
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("username");

		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("PersonageActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("PersonageActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 按键后退
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void setupView() {
		back = (ImageView) findViewById(R.id.opinion_title_back);
		et_email = (EditText) findViewById(R.id.opinion_email);
		et_body = (EditText) findViewById(R.id.opinion_body);
		btn_commit = (Button) findViewById(R.id.opinion_commit);

		back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		if (v == btn_commit) {
			// The button stays disabled while a submit is in flight. Every failure path ends in
			// message 0, which turns it back on, so the user cannot send twice at once.
			btn_commit.setEnabled(false);
			email = et_email.getText().toString();
			feeback = et_body.getText().toString();
			if (!HttpCommon.isEmail(email)) {
				showPopupWindow("错误的邮件地址格式.");
				// A failed check shows the popup and also sends 0. The user therefore sees both
				// the reason and the generic failure toast, and the button is enabled again.
				personHandler.sendEmptyMessage(0);
			} else if (feeback.trim().equals("") || feeback.length() == 0) {
				showPopupWindow("不能发送空消息");
				personHandler.sendEmptyMessage(0);
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Map<String, String> map = new HashMap<String, String>();
							map.put("uid", uid);
							map.put("username", username);
							map.put("email", email);
							map.put("feeback", feeback);
							map.put("fromUrl", "kj_mobile");

							// personHandler is passed in along with the form map; the returned
							// string is the reply body that AnalysisMsg parses to get ret.
							String MSG = HttpPostData.PostListChapters(
									personHandler, map,
									"https://kj.service.example/index.php?c=help&a=feeback");

							httpMsg httpMsg = HttpDataAnalysis
									.AnalysisMsg(MSG);

							// Only a ret of "0" counts as success, and any other number sends 0. A
							// non-numeric ret throws NumberFormatException, which the catch below
							// also turns into 0.
							if (Integer.parseInt(httpMsg.getRet()) == 0) {
								personHandler.sendEmptyMessage(1);
							} else {
								personHandler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							personHandler.sendEmptyMessage(0);
							e.printStackTrace();
						}

					}
				}).start();
			}
		}

	}

	private LinearLayout layout_dialog;
	private PopupWindow popupWindow_dialog;
	private TextView login_show_message;

	private void showPopupWindow(String str) {
		layout_dialog = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.login_dialog_message, null);
		login_show_message = (TextView) layout_dialog
				.findViewById(R.id.login_show_message);
		login_show_message.setText(str);
		popupWindow_dialog = new PopupWindow(this);
		// On older Android versions a PopupWindow only closes on an outside tap when it has a
		// background, so one is set for setOutsideTouchable to work.
		popupWindow_dialog.setBackgroundDrawable(new BitmapDrawable());
		// 距离手机边框的距离
		final WindowManager wm = getWindowManager();
		// The popup width is the screen width minus 100 pixels. On a 720-pixel-wide display it is
		// 620 pixels wide and 120 pixels high, centred over opinion_main.
		final int width = wm.getDefaultDisplay().getWidth() - 100;

		popupWindow_dialog.setWidth(width);
		popupWindow_dialog.setHeight(120);
		popupWindow_dialog.setOutsideTouchable(true);
		popupWindow_dialog.setFocusable(true);
		popupWindow_dialog.setContentView(layout_dialog);
		popupWindow_dialog.showAtLocation((View) findViewById(R.id.opinion_main),
				Gravity.CENTER, 0, 0);
		// The popup closes itself 1500 ms after being shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (popupWindow_dialog != null) {
					popupWindow_dialog.dismiss();
				}
			}
		}, 1500);
	}

}

/*
 * Account sign-up screen: the user enters a name, email and password, which are checked in order
 * on the main thread, and if the device is online a worker thread posts them to the register
 * endpoint. The worker stores the raw reply in result and sends message 291 to mHandler. mHandler
 * parses the reply on the main thread and either opens MainActivity with the new user's uid,
 * nickname and synLoginCode or shows the server's message. Both the title back button and the
 * hardware back key return to LoginActivity instead of simply closing.
 */
package com.talraro.accountant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.talraro.accountant.util.HttpCommon;
import com.talraro.accountant.util.HttpConnectionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	private ImageButton register_back;
	private EditText register_name_value;
	private EditText register_email_value;
	private EditText register_pwd_value;
	private ViewGroup main = null;
	private Button register_button;
	/**
	 * Maximum number of characters the name field keeps; the TextWatcher below trims anything past
	 * it.
	 */
	int mMaxLenth = 15;
	/**
	 * Written by the worker thread and read by mHandler only after message 291 arrives, so the
	 * handler sees the reply of the request that just finished.
	 */
	private String result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = (ViewGroup) getLayoutInflater().inflate(R.layout.register_main,
				null);
		setContentView(main);
		initialize();

		register_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_all = new Intent();
				intent_all.setClass(RegisterActivity.this, LoginActivity.class);
				startActivity(intent_all);
				finish();
			}
		});

		// 限制字数
		register_name_value.addTextChangedListener(new TextWatcher() {
			int selectionEnd = 0;
			private int cou = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cou = before + count;
				// Moving the cursor to the end here means afterTextChanged later deletes from
				// index 15 through the end of the text.
				register_name_value.setSelection(register_name_value.length());
				cou = register_name_value.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: typing a 16th character gives cou 16 and selectionEnd 16, so delete(15,
				// 16) drops it. setText then fires the watcher again with length 15, which trims
				// nothing.
				if (cou > mMaxLenth) {
					selectionEnd = register_name_value.getSelectionEnd();
					s.delete(mMaxLenth, selectionEnd);
					register_name_value.setText(s.toString());
				}
			}
		});

		// 点击注册
		register_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String username = register_name_value.getText()
						.toString().trim();
				final String email = register_email_value.getText().toString()
						.trim();
				final String userpwd = register_pwd_value.getText().toString()
						.trim();

				if (username == ""
						|| username.equals("")
						|| username == null
						|| username.equals("null")
						|| username == "null") {
					HttpCommon.showMessage(RegisterActivity.this, "用户名不能为空");
					return;
				}
				// The 3 to 15 bounds apply to HttpCommon.length, not String.length, and are
				// inclusive: lengths 3 and 15 both pass.
				int name_lenth = HttpCommon.length(username);
				if (name_lenth < 3 || name_lenth > 15) {
					HttpCommon.showMessage(RegisterActivity.this,
							"用户名长度为3-15个字符(一个中文2个字符)");
					return;
				}
				if (!HttpCommon.isUser(username)) {
					HttpCommon.showMessage(RegisterActivity.this,
							"用户名不能包含非法字符");
					return;
				}
				// Checks stop at the first failure and show one message, so the order of name,
				// email, then password decides which error the user sees.
				if (email == "" || email.equals("") || email == null
						|| email.equals("null") || email == "null") {
					HttpCommon.showMessage(RegisterActivity.this, "邮箱不能为空");
					return;
				}
				if (!HttpCommon.isEmail(email)) {
					HttpCommon.showMessage(RegisterActivity.this, "邮箱不合法");
					return;
				}
				if (userpwd == "" || userpwd.equals("") || userpwd == null
						|| userpwd.equals("null") || userpwd == "null") {
					HttpCommon.showMessage(RegisterActivity.this, "密码不能为空");
					return;
				}
				// Accepts trimmed passwords of 6 to 15 characters; a length of 5 or 16 is
				// rejected.
				if (userpwd.length() < 6 || userpwd.length() >= 16) {
					HttpCommon.showMessage(RegisterActivity.this,
							"密码长度为3-15个字符");
					return;
				}
				// The connectivity check runs before any thread starts, so offline the input is
				// kept and only a long toast is shown.
				if (!HttpConnectionUtil.isNetworkConnected(RegisterActivity.this)) {
					Toast.makeText(RegisterActivity.this,
							"亲,您网络信号不好哦，稍后再试吧", Toast.LENGTH_LONG).show();
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Map<String, String> param = new HashMap<String, String>();
								param.put("username", username);
								param.put("email", email);
								param.put("password", userpwd);
								param.put("fromsite", "kj_moblie");
								result = HttpConnectionUtil.postRequest(
										"https://kj.service.example/index.php?c=register&a=regSave",
										param, RegisterActivity.this);
								// 291 is a private tag between this worker and mHandler, so the
								// same value must be used on both sides.
								mHandler.sendEmptyMessage(291);
							} catch (Exception e) {
								// Toasts must be shown from the UI thread
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(RegisterActivity.this, "请求异常！",
												Toast.LENGTH_LONG).show();
									}
								});
								e.printStackTrace();
							}
						}
					}).start();
				}

			}
		});

	}

	/**
	 * Built as a field on the main thread, so handleMessage runs there and may start activities
	 * and show messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				// A null, empty or "null" reply is dropped without any message to the user.
				if ((result != null) && (!result.equals("null"))
						&& (!result.equals(""))) {
					try {
						if (result != "") {
							JSONObject jsonStr = new JSONObject(result);
							// optInt returns 0 when ret is missing or not numeric, and that value
							// takes the success branch.
							int resultStr = jsonStr.optInt("ret");
							String str = jsonStr.optString("msg");
							// On success, the new account's uid, nickName (passed as username) and
							// synLoginCode go to MainActivity. This screen is finished, so back
							// does not return to it.
							if (resultStr == 0) {
								Intent intent_all = new Intent();
								intent_all.setClass(RegisterActivity.this,
										MainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("uid", jsonStr.optString("uid"));
								bundle.putString("username",
										jsonStr.optString("nickName"));
								bundle.putString("synLoginCode",
										jsonStr.optString("synLoginCode"));
								intent_all.putExtras(bundle);
								startActivity(intent_all);
								RegisterActivity.this.finish();

							} else if (resultStr == -1) {
								HttpCommon.showMessage(RegisterActivity.this,
										str);
							} else if (resultStr == -2) {
								HttpCommon.showMessage(RegisterActivity.this,
										str);
							} else if (resultStr == -3) {
								HttpCommon.showMessage(RegisterActivity.this,
										str);
							} else if (resultStr == -4) {
								HttpCommon.showMessage(RegisterActivity.this,
										str);
							} else if (resultStr == -5) {
								HttpCommon.showMessage(RegisterActivity.this,
										str);
							} else if (resultStr == -6) {
								HttpCommon.showMessage(RegisterActivity.this,
										str);
							} else if (resultStr == -7) {
								HttpCommon.showMessage(RegisterActivity.this,
										str);
							} else if (resultStr == -9) {
								HttpCommon.showMessage(RegisterActivity.this,
										str);
							} else {
								HttpCommon.showMessage(RegisterActivity.this,
										str);
							}

						}
					} catch (JSONException e) {
						HttpCommon.showMessage(RegisterActivity.this, "请求异常！");
						e.printStackTrace();
					}
				}
			}
		}

	};

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initialize() {
		register_back = (ImageButton) main.findViewById(R.id.register_back);
		register_name_value = (EditText) main
				.findViewById(R.id.register_name_value);
		register_email_value = (EditText) main
				.findViewById(R.id.register_email_value);
		register_pwd_value = (EditText) main
				.findViewById(R.id.register_pwd_value);

		register_button = (Button) main.findViewById(R.id.register_button);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens LoginActivity and finishes this screen, the same as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent_all = new Intent();
			intent_all.setClass(RegisterActivity.this, LoginActivity.class);
			startActivity(intent_all);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Runs the login screen. It restores a remembered name and password from local storage, checks and
 * saves the typed credentials, and posts them to a login endpoint on a background thread. The
 * worker puts the raw response in the shared result field and signals mHandler, which parses it on
 * the UI thread and either opens MainActivity with the uid, username and sync code or shows an
 * error string resource. A QQ path signs in through the SDK, records openid and access token in
 * HttpCommon, then fetches the profile and, through myHandler and Login, opens MainActivity after
 * a two-second popup.
 */
package com.talraro.accountant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.talraro.accountant.common.BaseUIListener;
import com.talraro.accountant.util.FileService;
import com.talraro.accountant.util.HttpCommon;
import com.talraro.accountant.util.HttpConnectionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{
	private EditText login_name,login_pwd;//用户密码
	private CheckBox login_check_state;//是否保存用户密码
	private Button login_button;//登陆
	private Button login_register;//注册
	private ImageView login_qq;//qq快捷登陆
	private ImageView login_wb;//微博快捷登陆
	private ViewGroup main=null;
	/**
	 * Built at field initialisation, before onCreate runs; every read and write here goes through
	 * the record keyed "user".
	 */
	private FileService fileService=new FileService(this);
	
	 private PopupWindow popupWindow_dialog;// 弹出对话框
	 private LinearLayout layout_dialog;// 弹出对话框使用的布局
	 private TextView login_show_message;//登录后提示
	 private String name;//用户名
	 private String pwd;//密码
	 /**
	  * A value of 1 means the saved record includes a password to prefill; it stays 0 when nothing
	  * parseable is stored, so the fields start empty.
	  */
	 private Integer state=0;//保存状态
	 /**
	  * Written by the login worker thread and read by mHandler once the thread sends its message;
	  * it holds the raw response body.
	  */
	 private String result="";//请求返回数据
	 private String username="";//用户名
	 /**
	  * Set by the first Back or Home press; once true, the next such press ends the process.
	  */
	 private boolean back_check=false;//退出提示判断
	 private static final String APP_ID = "YOUR_QQ_APP_ID";
	 private static final String SCOPE = "all";
	 private Tencent mTencent;
	 /**
	  * Static, so it outlives this activity instance, but it is created again in each onCreate.
	  */
	 public static QQAuth mQQAuth;
	 private UserInfo mInfo = null;
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			main=(ViewGroup)getLayoutInflater().inflate(R.layout.login_main,null);
			setContentView(main);
			// Both SDK objects must exist before the click listeners below can reach onClickLogin
			// or onActivityResult.
			mQQAuth = QQAuth.createInstance(APP_ID, this.getApplicationContext());
	        mTencent = Tencent.createInstance(APP_ID, this);
	        initialize();
	        try{
				   // The record has the form name:pwd:state, and may carry a trailing :uid after a
				   // successful login. For example "u1:secret:1" gives name u1, pwd secret and
				   // state 1, while "u1::0" splits into u1, an empty string and 0. A missing or
				   // shorter record throws inside the try and leaves state at 0.
				   String user=fileService.getContent("user");
				   if(user!=""&&!user.equals("")){
				     name=user.split(":")[0];
				     pwd=user.split(":")[1];
				     state=Integer.parseInt(user.split(":")[2]);
				   }
				  }catch(Exception ex){
					  ex.printStackTrace();
				  }
				  if(state==1){
					  login_name.setText(name);
					  login_pwd.setText(pwd);
					  login_check_state.setChecked(true);
				  }
			login_button.setOnClickListener(new OnClickListener() {	
				
				@Override
				public void onClick(View v) {
					// The trimmed values are final so the worker thread below can capture them.
					final String name_text=login_name.getText().toString().trim();
					username=name_text;
					final String pwd_text=login_pwd.getText().toString().trim();
					Boolean state_valus=login_check_state.isChecked();
					// Rejects empty input and the literal text "null". The name is checked before
					// the password, so only one message appears at a time.
					if(name_text!=null&&!name_text.equals("")&&name_text!=""&&!name_text.equals("null")){
						if(pwd_text!=null&&!pwd_text.equals("")&&pwd_text!=""&&!pwd_text.equals("null")){
							// Saving happens before the network check, so the remember choice is
							// kept even when the device is offline or the request fails.
							if(state_valus){
								  String save_user=name_text+":"+pwd_text+":"+1;
								  try {
										fileService.saveUser(save_user);
									} catch (Exception e) {
										e.printStackTrace();
									}
							}else{
								  // Keeps the three-field shape with an empty middle field, so the
								  // parser in onCreate still finds the state at index 2.
								  String save_user=name_text+"::"+0;//不记住密码时不保存密码
								  try {
										fileService.saveUser(save_user);
									} catch (Exception e) {
										e.printStackTrace();
									}
							}
							if(!HttpConnectionUtil.isNetworkConnected(LoginActivity.this)){//判断网络
								Toast.makeText(LoginActivity.this, "亲,您网络信号不好哦，稍后再试吧",Toast.LENGTH_LONG).show();
							}else{
								// The label returns to 登陆 only on the error branches in mHandler;
								// on success the activity finishes instead.
								login_button.setText("登陆中...");
						        new Thread(new Runnable(){//获取请求数据
									@Override
									public void run() {
										try {
											//设置请求参数
											Map<String, String> param=new HashMap<String, String>();
											param.put("username", name_text);
											param.put("password", pwd_text);
											   // Runs off the UI thread. The response is handed
											   // over through the result field rather than inside
											   // the message.
											   result=HttpConnectionUtil.postRequest("https://kj.ledger.example/index.php?c=login&a=loginCheck", param,LoginActivity.this);
												mHandler.sendEmptyMessage(291);
											} catch (Exception e) {
												runOnUiThread(new Runnable() {// Toast只能在UI线程显示
													@Override
													public void run() {
														Toast.makeText(LoginActivity.this,"请求异常！",Toast.LENGTH_LONG).show();
													}
												});
												e.printStackTrace();
											}
										}
								}).start();
							}
			
						}else{
							login_button.setText("登陆");
							HttpCommon.showMessage(LoginActivity.this, R.string.login_pwd_message);
						}
					}else{
						login_button.setText("登陆");
						HttpCommon.showMessage(LoginActivity.this, R.string.login_name_message);
					}
				}
			});
			login_register.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent_all=new Intent();
					intent_all.setClass(LoginActivity.this, RegisterActivity.class);
					startActivity(intent_all);
					// Finishing removes the login screen from the back stack, so Back from
					// registration does not return here.
					finish();
				}
			});
			login_qq.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					onClickLogin();
				}
			});
			login_wb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
	 }
	 @Override  
	    public void onResume() {  
	        super.onResume();  
	        // Starts analytics session tracking; it is paired with the call in onPause.
	        MobclickAgent.onResume(this);  
	    }  
	    @Override  
	    public void onPause() {  
	        super.onPause();  
	        MobclickAgent.onPause(this);  
	    }
	    @Override
		protected void onDestroy() {
	    	super.onDestroy();
			// A popup still showing when the activity is destroyed would leak its window, so it is
			// dismissed here.
			if(popupWindow_dialog!=null){
				popupWindow_dialog.dismiss();// 如果对话框不为空关闭弹出页面
				}
		}
	   
	    private Handler mHandler = new Handler() {  
	    		public void handleMessage(Message m) {  
	    			switch (m.what) {  
					case 291: 
						// An empty or "null" body is ignored without any message, and the button
						// keeps its in-progress label.
						if(result!=null&&!result.equals("null")&&!result.equals("")&&result!=""){
							JSONObject jsonStr;
					 		try {
								jsonStr=new JSONObject(result);
								// optInt returns 0 when ret is missing or is not a number, so such
								// a response takes the success branch.
								int resultStr=jsonStr.optInt("ret");
								if(resultStr==0){
									try{
										String user=fileService.getContent("user");
										// Appends the uid to the saved record, so "u1:secret:1"
										// becomes "u1:secret:1:42". onCreate reads only the first
										// three fields.
										fileService.saveUser(user+":"+jsonStr.optString("uid"));
										Intent intent_all=new Intent();
										intent_all.setClass(LoginActivity.this, MainActivity.class);
										Bundle bundle=new Bundle();
										bundle.putString("uid",jsonStr.optString("uid"));
										bundle.putString("username",username);
										bundle.putString("synLoginCode",jsonStr.optString("synLoginCode"));
										intent_all.putExtras(bundle);
										startActivity(intent_all);
										finish();
									}catch(Exception e){
										e.printStackTrace();
									}
								}else if(resultStr==-1){
									login_button.setText("登陆");
									HttpCommon.showMessage(LoginActivity.this, R.string.login_username_message);
								}else if(resultStr==-2){
									login_button.setText("登陆");
									HttpCommon.showMessage(LoginActivity.this, R.string.login_userpwd_message);
								}else if(resultStr==-3){
									login_button.setText("登陆");
									HttpCommon.showMessage(LoginActivity.this, R.string.login_userthree_message);
								}else if(resultStr==-8){
									login_button.setText("登陆");
									HttpCommon.showMessage(LoginActivity.this, R.string.login_unknown_message);
								}else if(resultStr==-9){
									login_button.setText("登陆");
									HttpCommon.showMessage(LoginActivity.this, R.string.login_parameter_message);
								}
							} catch (JSONException e) {
								login_button.setText("登陆");
								Toast.makeText(LoginActivity.this,"请求异常！",Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}	
						}
						
					break;  
	    			}  
	    		}  
	    };  
	    /**
	     * Receives the profile JSON as m.obj. getString throws if uid or nickName is absent, and
	     * that exception is only logged, so no navigation happens.
	     */
	    private Handler myHandler = new Handler() {  
			public void handleMessage(Message m) {  
				switch (m.what) {  
				case 291:
					//将返回数据转换成JSONObject
					JSONObject jsonStr;
					try {
						jsonStr = new JSONObject(m.obj.toString());
						String uid=jsonStr.getString("uid");
						String nicename=jsonStr.getString("nickName");	
						Login(uid,nicename);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;  
				}  
			}  
	}; 
		 /**
		  * 登录后显示
		  */
		 private void Login(final String uid,final String nicename){
			 // Navigates only if the popup exists, which showPopup creates inside updateUserInfo.
			 // The 2000 ms delay keeps the message visible before MainActivity opens.
			 new Handler().postDelayed(new Runnable() {
		
					@Override
					public void run() {
						if(popupWindow_dialog!=null){
							popupWindow_dialog.dismiss();
							Intent intent_all=new Intent();
			 				intent_all.setClass(LoginActivity.this, MainActivity.class);
			 				Bundle bundle=new Bundle();
			  				bundle.putString("uid", uid);
			  				bundle.putString("username", nicename);
			 				intent_all.putExtras(bundle);
			 				startActivity(intent_all);
							finish();
							}
					}
		
				}, 2000);
		 }
		 /**
		  * 初始控件
		  */
		 private void initialize(){
			 // Must run after setContentView(main) and before the listeners are attached, or the
			 // setOnClickListener calls fail on null views.
			 login_name=(EditText)main.findViewById(R.id.login_name);
			 login_pwd=(EditText)main.findViewById(R.id.login_pwd);
			 login_check_state=(CheckBox)main.findViewById(R.id.login_check_state);
			 login_button=(Button)main.findViewById(R.id.login_button);
			 login_register=(Button)main.findViewById(R.id.login_register);
			 login_qq=(ImageView)main.findViewById(R.id.login_qq);
			 login_wb=(ImageView)main.findViewById(R.id.login_wb);
		 }
		 /**
		  * qq登陆
		  */
		 private void onClickLogin() {
			 // Without a valid session it starts the SDK login, whose result reaches
			 // BaseUiListener.onComplete. That method stores the tokens and then calls doComplete,
			 // which fetches the profile. With a valid session it logs out and calls
			 // updateUserInfo.
			 if (!mQQAuth.isSessionValid()) {
        		 IUiListener listener = new BaseUiListener() {
                     @Override
                     protected void doComplete(JSONObject values) {
                         updateUserInfo();
                     }
                 };
                 mTencent.loginWithOEM(LoginActivity.this, "all", listener, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_ID","xxxx");
             } else {
                 mQQAuth.logout(this);
                 updateUserInfo();
             }
		 }
		 private void updateUserInfo() {
			 // The popup is shown before the profile request, so Login later finds
			 // popupWindow_dialog non-null and can navigate.
			 if (mQQAuth != null && mQQAuth.isSessionValid()) {
				 showPopup("正在登陆,请稍候...");
	            mInfo = new UserInfo(this, mQQAuth.getQQToken());
	            mInfo.getUserInfo(new BaseUIListener(myHandler, this,"get_user_info"));
			 }
		 }
		 @Override
		    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		        // Passes every activity result to the SDK, which hands it to the pending login
		        // listener.
		        mTencent.onActivityResult(requestCode, resultCode, data);
		    }
		 private class BaseUiListener implements IUiListener {
			    @Override
			    public void onComplete(Object response) {
			        try {
						// The token fields are taken from the response text, but doComplete casts
						// the response itself, so a response that is not a JSONObject throws. That
						// exception is caught and logged, and the profile fetch is skipped.
						JSONObject jsonStr=new JSONObject(response.toString());
						HttpCommon.openid=jsonStr.optString("openid");
						HttpCommon.access_token=jsonStr.optString("access_token");
						doComplete((JSONObject)response);
					} catch (Exception e) {
						e.printStackTrace();
					}
			        
			    }
			    protected void doComplete(JSONObject values) {
			    }
			@Override
			public void onError(UiError error) {
				
			}
			@Override
			public void onCancel() {
				
			}
		}
		 
		 
		 @Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean ret = true;
				// Consumes Back and Home. The first press shows a toast and the second calls
				// System.exit; all other keys go to the default handling.
				if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
					if (back_check == false) {
						Toast.makeText(this, "请再按一次返回键退出程序", Toast.LENGTH_LONG).show();
						back_check=true;
					} else {
						System.exit(0);
					}
				} else {
					ret = super.onKeyDown(keyCode, event);
				}
				return ret;
			}
	    private void showPopupWindow(String str,final String uid,final String nicename) {
			layout_dialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.login_dialog_message, null);
			login_show_message = (TextView) layout_dialog .findViewById(R.id.login_show_message);
			login_show_message.setText(str);
			popupWindow_dialog = new PopupWindow(this);
			popupWindow_dialog.setBackgroundDrawable(new BitmapDrawable());
			WindowManager wm = getWindowManager();
			@SuppressWarnings("deprecation")
			int width = wm.getDefaultDisplay().getWidth()-150;
			popupWindow_dialog.setWidth(width);
			popupWindow_dialog.setHeight(150);
			popupWindow_dialog.setOutsideTouchable(true);
			popupWindow_dialog.setFocusable(true);
			popupWindow_dialog.setContentView(layout_dialog);
			popupWindow_dialog.showAtLocation((View) findViewById(R.id.login_main), Gravity.CENTER, 0, 0);
			// 两秒后消失
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(popupWindow_dialog!=null){
						popupWindow_dialog.dismiss();
						Intent intent_all=new Intent();
		 				intent_all.setClass(LoginActivity.this, MainActivity.class);
		 				Bundle bundle=new Bundle();
		  				bundle.putString("uid", uid);
		  				bundle.putString("username", nicename);
		 				intent_all.putExtras(bundle);
		 				startActivity(intent_all);
						finish();
						}
				}

			}, 2000);
		}
	    private void showPopup(String str) {
	    	// Builds at most one popup per activity, so a later call with different text neither
	    	// changes the message nor shows the popup again.
	    	if(popupWindow_dialog==null){
	    	layout_dialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.login_dialog_message, null);
			login_show_message = (TextView) layout_dialog .findViewById(R.id.login_show_message);
			login_show_message.setText(str);
			 
			popupWindow_dialog = new PopupWindow(this);
			popupWindow_dialog.setBackgroundDrawable(new BitmapDrawable());
			WindowManager wm = getWindowManager();
			@SuppressWarnings("deprecation")
			int width = wm.getDefaultDisplay().getWidth()-150;
			popupWindow_dialog.setWidth(width);
			popupWindow_dialog.setHeight(150);
			popupWindow_dialog.setOutsideTouchable(true);
			popupWindow_dialog.setFocusable(true);
			popupWindow_dialog.setContentView(layout_dialog);
			popupWindow_dialog.showAtLocation((View) findViewById(R.id.login_main), Gravity.CENTER, 0, 0);
	    }
	}
}

/*
 * Interface for a platform integration. It covers init with an activity, login and logout with
 * success, failure and cancel callbacks, a payment call with order and product strings,
 * user-centre and feedback entries, a tongji string call, and lifecycle methods for the host
 * Activity to forward, including onActivityResult.
 */
package com.selvavik.magicandkingship.game;

import android.app.Activity;
import android.content.Intent;

public interface Platform {
  
	public void init(Activity activity);
	public void pay(String orderid,String paid,String proName,String proValue,
			String challengeName,String gameorderid,String uid,
			String pageNo,String level);
	
	public void login();//登录
	public void relogin();//注销登录
	public void exitPlatform();//应用退出
	public void loginSuccess();//登录成功
	public void loginFail();//登录失败
	public void logout();
	public void loginCancel();
	public boolean isLogined();
	public void enterUserCenter();//打开用户中心
	public void feedBack();//客服接口 
	public void tongji(String string);
	//生命周期若需要可自行修改
	void onStop(Activity activity);
	void onResume(Activity activity);
	void onRestart(Activity activity);
	void onPause(Activity activity);
	void onNewIntent(Intent intent);
	void onDestroy(Activity activity);
	void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data);

};

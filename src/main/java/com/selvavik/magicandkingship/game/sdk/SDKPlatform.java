/*
 * Implements Platform for GameActivity by posting message codes to its mHandler, which drives the
 * login button, relogin and resuming the game view. init must run first, because every other
 * method uses the activity it stores. Sign-in succeeds with no server step, logined follows login
 * and logout, and pay, the user centre and feedback only show a broadcast message.
 */
package com.selvavik.magicandkingship.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.selvavik.magicandkingship.game.GameActivity;
import com.selvavik.magicandkingship.game.Platform;

/**
 * STAND-IN: the channel's account and payment layer. Its sign-in and billing services can't be
 * had here, so sign-in always succeeds at once, and payment, user centre and customer service
 * answer that they are not available (nothing is ever paid).
 */
public class SDKPlatform implements Platform {
	/**
	 * Set by init; the cast throws ClassCastException for any Activity other than GameActivity.
	 */
	private GameActivity activity;
	private boolean logined = false;

	@Override
	public void init(Activity activity) {
		this.activity = (GameActivity) activity;
		// Login starts from this message once the activity's handler handles it.
		this.activity.mHandler.sendEmptyMessage(GameActivity.PLATFORMLOGIN);
	}

	@Override
	public void pay(String orderid, String paid, String proName, String proValue,
			String challengeName, String gameorderid, String uid,
			String pageNo, String level) {
		// Only logged: the order id, product name and value go to the log and no request is made.
		tongji("pay " + orderid + " " + proName + " " + proValue);
		activity.startBroadCast("支付暂不可用");
	}

	@Override
	public void login() {
		activity.mHandler.sendEmptyMessage(GameActivity.HIDELOGINBUTTON);
		loginSuccess();
	}

	@Override
	public void relogin() {
		// logined is cleared before the activity gets RELOGIN.
		logout();
		activity.mHandler.sendEmptyMessage(GameActivity.RELOGIN);
	}

	@Override
	public void exitPlatform() {
		activity.finish();
		// Ends the whole process right after finishing the activity, so no code after this runs.
		System.exit(0);
	}

	@Override
	public void loginSuccess() {
		logined = true;
		// Posted after logined is set, so a handler that checks isLogined sees true.
		activity.mHandler.sendEmptyMessage(GameActivity.RESUMECROSSWALKWEBVIEW);
	}

	@Override
	public void loginFail() {
		activity.mHandler.sendEmptyMessage(GameActivity.SHOWLOGINBUTTON);
	}

	@Override
	public void logout() {
		logined = false;
	}

	@Override
	public void loginCancel() {
		activity.mHandler.sendEmptyMessage(GameActivity.SHOWLOGINBUTTON);
	}

	@Override
	public boolean isLogined() {
		return logined;
	}

	@Override
	public void enterUserCenter() {
		activity.startBroadCast("用户中心暂不可用");
	}

	@Override
	public void feedBack() {
		activity.startBroadCast("客服暂不可用");
	}

	@Override
	public void tongji(String string) {
		Log.i("gamelog", "tongji " + string);
	}

	/**
	 * This hook and the lifecycle hooks below do nothing.
	 */
	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onDestroy(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}

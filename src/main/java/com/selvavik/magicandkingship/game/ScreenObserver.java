/*
 * Registers a broadcast receiver for the screen-on, screen-off and user-present actions and
 * forwards each one to the listener given to requestScreenStateUpdate.
 */
package com.selvavik.magicandkingship.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the screen going on or off and the user unlocking it to a listener.
 */
public class ScreenObserver {
	private Context mContext;
	private ScreenStateListener mListener;

	public interface ScreenStateListener {
		public void onScreenOn();
		public void onScreenOff();
		public void onUserPresent();
	}

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		// Set before the receiver is registered, so a broadcast can't reach a null listener. Each
		// receiver reads this field, so a later call switches every earlier receiver to the new
		// listener too.
		mListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the three filtered actions arrive here, and each calls one listener method.
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					mListener.onScreenOn();
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					mListener.onScreenOff();
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					mListener.onUserPresent();
				}
			}
		}, filter);
	}
}

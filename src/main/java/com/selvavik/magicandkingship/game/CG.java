package com.selvavik.magicandkingship.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The opening CG, behind which the bundled resources are installed. Skipped while
 * GameEnvironment.CGSKIP holds.
 */
public class CG extends Activity {
	public static CG instance = null;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// nothing had to be installed
				GameEnvironment.CGINSTALLED = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		if (GameEnvironment.CGSKIP) {
			finish();
			return;
		}
		InstallResource.getInstance().checkInstallinCG();
	}
}

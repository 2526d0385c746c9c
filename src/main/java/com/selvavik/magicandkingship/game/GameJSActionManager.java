package com.selvavik.magicandkingship.game;

import android.util.Log;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls between the game page and Java. The page calls GameInterFace by opening
 * android://method?name=value&...&callback=jsFunction: the values, in order, are the method's
 * arguments, and what it returns goes back to the page as jsFunction(value).
 */
public class GameJSActionManager {
	private static final String urlPrefix = "android://";
	private static final String callbackName = "callback";
	private static GameJSActionManager instance = null;

	public static GameJSActionManager getInstance() {
		if (instance == null)
			instance = new GameJSActionManager();
		return instance;
	}

	/**
	 * Runs js in the game page, on the UI thread.
	 */
	public void javaToJSFunction(final String js) {
		final GameActivity activity = GameActivity.instance;
		if (activity == null || activity.mCacheWebView == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (activity.mCacheWebView != null) {
					activity.mCacheWebView.evaluateJavascript(js);
				}
			}
		});
	}

	/**
	 * True when url names a public method of GameInterFace, which is then called; false for any
	 * other URL.
	 */
	public boolean jsToJavaFunction(String url) {
		if (!url.startsWith(urlPrefix) || GameActivity.instance == null) {
			return false;
		}
		String call = url.substring(urlPrefix.length());
		int q = call.indexOf('?');
		String name = q < 0 ? call : call.substring(0, q);
		List<String> values = new ArrayList<String>();
		String callback = null;
		if (q >= 0) {
			for (String pair : call.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				if (key.equals(callbackName)) {
					callback = value;
				} else if (key.length() > 0) {
					values.add(value);
				}
			}
		}
		for (Method m : GameInterFace.class.getDeclaredMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(name) || !Modifier.isPublic(m.getModifiers()) || types.length != values.size()) {
				continue;
			}
			try {
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					args[i] = types[i] == int.class ? (Object) Integer.valueOf(values.get(i)) : values.get(i);
				}
				Object result = m.invoke(GameActivity.instance.gitf, args);
				if (callback != null && callback.length() > 0) {
					String arg = result == null ? "" : (result instanceof Number ? result.toString() : JSONObject.quote(result.toString()));
					javaToJSFunction(callback + "(" + arg + ")");
				}
			} catch (Exception e) {
				Log.i("gamelog", "jsToJavaFunction " + url + " e = " + e);
			}
			return true;
		}
		return false;
	}
}

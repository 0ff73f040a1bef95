// Plain stand-in for JPush's JPushInterface: no push service is built here. Written from this app's
// callers: onResume/onPause (SplashActivity) do nothing; setAlias (LoginActivity) answers
// gotResult(0, alias, null) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	private JPushInterface() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		if (callback == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				callback.gotResult(0, alias, null);
			}
		});
	}
}

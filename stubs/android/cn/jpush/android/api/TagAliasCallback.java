// Plain stand-in for JPush's TagAliasCallback (no push service here), written from this app's
// callers: LoginActivity passes one to JPushInterface.setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}

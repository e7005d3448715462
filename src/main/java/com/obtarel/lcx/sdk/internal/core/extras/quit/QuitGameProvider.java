/*
 * Singleton entry point for quitting the game. It asks the plugin store whether a quit reminder
 * exists, then decides whether to show its own quit dialog, which exits the app once the user
 * confirms.
 */
package com.obtarel.lcx.sdk.internal.core.extras.quit;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

public class QuitGameProvider {

	private static final QuitGameProvider provider = new QuitGameProvider();

	private QuitGameProvider() {
	}

	public static QuitGameProvider getInstance() {
		return provider;
	}

	public void quit(final Activity activity) {
		showQuitGameDialog(activity, null);
	}

	public void quit(final Activity activity, final FunctionalCallback<Boolean> callback) {
		showQuitGameDialog(activity, callback);
	}

	private void showQuitGameDialog(final Activity activity, final FunctionalCallback<Boolean> callback) {
		PluginDataStore.getInstance().quit(activity, new FunctionalCallback<Boolean>() {
			@Override
			public void onComplete(Boolean hasQuitReminder) {
				boolean lcxQuitEnable = AppUtil.getMetaDataBoolean(activity, "lcx_quit_reminder_enabled", false);
				// The own dialog appears only when there is no reminder and either no callback was
				// given or the meta-data flag is true. Example: no reminder, callback set, flag
				// false gives no dialog and the callback gets false; with the flag true, the
				// dialog shows and the callback gets true.
				if (!hasQuitReminder && (callback == null || lcxQuitEnable)) {
					showQuitGameDialog(activity);
				}
				if (callback != null) {
					callback.onComplete(hasQuitReminder | lcxQuitEnable);
				}
			}
		});
	}

	private void showQuitGameDialog(final Activity activity) {
		new QuitGameDialog(activity, new FunctionalCallback<Boolean>() {
			@Override
			public void onComplete(Boolean quitConfirmed) {
				if (quitConfirmed) {
					AppUtil.exitApp(activity);
				}
			}
		}).show();
	}
}

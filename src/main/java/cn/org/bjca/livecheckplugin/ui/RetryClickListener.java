/*
 * Handles the retry button by calling the activity's onResume directly, so a retry repeats
 * whatever setup onResume performs.
 */
package cn.org.bjca.livecheckplugin.ui;

import android.view.View;

/**
 * 重试按钮监听
 */
final class RetryClickListener implements View.OnClickListener {

	private LiveActivity activity;

	RetryClickListener(LiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.onResume();
	}
}

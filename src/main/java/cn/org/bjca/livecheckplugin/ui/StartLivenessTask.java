package cn.org.bjca.livecheckplugin.ui;

import cn.org.bjca.livecheckplugin.LiveConfig;

/**
 * 开始活体检测
 */
final class StartLivenessTask implements Runnable {

	private LiveActivity activity;
	private int index;

	StartLivenessTask(LiveActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void run() {
		// The tip is shown first, and then detection starts with the stored index.
		activity.showStepTip(index);
		// The action's countdown starts with its detection.
		activity.startCountdown(LiveConfig.detectTimeout);
		activity.sdk.cwStartLivess(index);
	}
}

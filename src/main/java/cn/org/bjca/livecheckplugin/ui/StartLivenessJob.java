package cn.org.bjca.livecheckplugin.ui;

import cn.org.bjca.livecheckplugin.LiveConfig;

/**
 * 开始活体检测
 */
final class StartLivenessJob implements Runnable {

	private LiveActivity activity;
	private int index;

	StartLivenessJob(LiveActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void run() {
		// The tip is shown first, and then cwStartLivess runs with the stored index.
		activity.showStepTip(index);
		// The action's countdown starts with its detection.
		activity.startCountdown(LiveConfig.detectTimeout);
		activity.sdk.cwStartLivess(index);
	}
}

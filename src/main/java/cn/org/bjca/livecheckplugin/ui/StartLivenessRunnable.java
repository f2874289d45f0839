package cn.org.bjca.livecheckplugin.ui;

import cn.org.bjca.livecheckplugin.LiveConfig;

/**
 * 开始活体检测
 */
final class StartLivenessRunnable implements Runnable {

	private LiveActivity activity;
	private int index;

	StartLivenessRunnable(LiveActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void run() {
		// The step tip is shown before detection starts for the stored step index.
		activity.showStepTip(index);
		// The action's countdown starts with its detection.
		activity.startCountdown(LiveConfig.detectTimeout);
		activity.sdk.cwStartLivess(index);
	}
}

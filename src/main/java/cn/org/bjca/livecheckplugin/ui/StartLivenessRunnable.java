package cn.org.bjca.livecheckplugin.ui;

import cn.org.bjca.livecheckplugin.LiveConfig;

/**
 * 开始活体检测
 */
final class StartLivenessRunnable implements Runnable {

	private LiveActivity activity;
	private int stepCode;

	StartLivenessRunnable(LiveActivity activity, int stepCode) {
		this.activity = activity;
		this.stepCode = stepCode;
	}

	@Override
	public final void run() {
		// The step tip is shown before detection starts for the stored step code.
		activity.showStepTip(stepCode);
		// The action's countdown starts with its detection.
		activity.startCountdown(LiveConfig.detectTimeout);
		activity.sdk.cwStartLivess(stepCode);
	}
}

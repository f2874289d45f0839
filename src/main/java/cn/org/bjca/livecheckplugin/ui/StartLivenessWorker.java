package cn.org.bjca.livecheckplugin.ui;

import cn.org.bjca.livecheckplugin.LiveConfig;

/**
 * 开始活体检测
 */
final class StartLivenessWorker implements Runnable {

	private LiveActivity activity;
	private int index;

	StartLivenessWorker(LiveActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void run() {
		// Same order as the others: tip first, then detection for the stored index.
		activity.showStepTip(index);
		// The action's countdown starts with its detection.
		activity.startCountdown(LiveConfig.detectTimeout);
		activity.sdk.cwStartLivess(index);
	}
}

package cn.org.bjca.livecheckplugin.ui;

import cn.org.bjca.livecheckplugin.LiveCheckEntry;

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
		activity.showStepTip(LiveCheckEntry.stepTip);
		activity.sdk.cwStartLivess(index);
	}
}

/*
 * Once the SoundPool reports sample id 1 as loaded, marks the sound as loaded on the activity and
 * plays the start sound. Other sample ids are ignored.
 */
package cn.org.bjca.livecheckplugin.ui;

import android.media.SoundPool;

/**
 * 声音监听
 */
final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

	private LiveActivity activity;

	SoundLoadListener(LiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		if (1 == sampleId) {
			activity.soundLoaded = true;
			activity.playStartSound();
		}
	}
}

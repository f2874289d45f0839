/*
 * A Runnable that shows a face-placement hint for a numeric tip code in the FACE_STEP_TIP text of
 * the first step view. It is throttled to at most one change per second through the activity's
 * shared startTime.
 */
package cn.org.bjca.livecheckplugin.ui;

import android.view.View;
import android.widget.TextView;

/**
 * 人脸控制
 */
final class FaceTipUpdater implements Runnable {

	private LiveActivity activity;
	private int tipCode;

	FaceTipUpdater(LiveActivity activity, int tipCode) {
		this.activity = activity;
		this.tipCode = tipCode;
	}

	@Override
	public final void run() {
		if (0 == tipCode && 0 == activity.startTime) {
			return;
		}
		long curTime = System.currentTimeMillis();
		// For example, with startTime 10000 a call at 10500 is skipped and a call at 11200 runs.
		// startTime is advanced even when the code then maps to no message.
		if (curTime - activity.startTime > 1000) {
			activity.startTime = curTime;
			if (0 == activity.currentStep && null != activity.stepViews && null != activity.stepViews.get(0)) {
				View faceStepView = activity.stepViews.get(0);
				TextView stepTip = faceStepView.findViewWithTag("FACE_STEP_TIP");
				String msg;
				if (null != stepTip) {
					switch (tipCode) {
						// Codes 0 and 8 reuse the start page's default prompt. Code 20007 shows an
						// initialization failure instead, and unlisted codes leave the text
						// unchanged.
						case 0:
							msg = "请按图示将人脸放入取景框中";
							break;
						case 2:
							msg = "请再近一点";
							break;
						case 3:
							msg = "请再远一点";
							break;
						case 4:
							msg = "请正对屏幕";
							break;
						case 5:
							msg = "请不要晃动";
							break;
						case 6:
							msg = "请正对屏幕,确保光线充足";
							break;
						case 7:
							msg = "请调整光线,避开强光";
							break;
						case 8:
							msg = "请按图示将人脸放入取景框中";
							break;
						case 15:
							msg = "请勿遮挡人脸";
							break;
						case 20007:
							stepTip.setText("初始化失败,授权码无效!");
							return;
						case 20002:
							msg = "没有检测到人脸";
							break;
						default:
							return;
					}
					stepTip.setText(msg);
				}
			}
		}
	}
}

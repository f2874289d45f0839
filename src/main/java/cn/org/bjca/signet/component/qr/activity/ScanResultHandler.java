/*
 * A main-thread Handler that drives the scan loop. The constructor starts a DecodeThread and the
 * camera preview. restartPreview then moves the state from SUCCESS to PREVIEW, asks the camera for
 * a frame addressed to the decode thread, and starts autofocus. Messages arrive keyed by resource
 * ids that serve as message codes, and each code is shared with CameraManager and the decode
 * thread. A decoded result goes to the activity's static launcher. quitSynchronously must run
 * before the camera closes, and it stops the loop.
 */
package cn.org.bjca.signet.component.qr.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.org.bjca.signet.component.qr.bean.QrResultBean;
import cn.org.bjca.signet.component.qr.camera.CameraManager;
import cn.org.bjca.signet.component.qr.decode.DecodeThread;
import cn.org.bjca.signet.component.qr.view.ResultPointForwarder;

import com.faceunity.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫码结果回调Handler
 * 
 */
final class ScanResultHandler extends Handler {

	private static final String TAG = ScanResultHandler.class.getSimpleName();
	private final QRScanActivity activity;
	private final DecodeThread decodeThread;
	/**
	 * Holds one of the ScanState ints; it is set to PREVIEW, SUCCESS or DONE in this class.
	 */
	private int state;
	private QrResultBean resultBean;

	/**
	 * Plain int constants rather than an enum; values returns a copy so callers cannot change the
	 * array.
	 */
	static final class ScanState {
		private ScanState(String name, int ordinal) {
		}

		public static final int PREVIEW = 1;
		public static final int SUCCESS = 2;
		public static final int DONE = 3;
		private static final int[] VALUES = new int[] { PREVIEW, SUCCESS, DONE };

		public static int[] values() {
			return VALUES.clone();
		}
	}

	public ScanResultHandler(QRScanActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet,
			QrResultBean qrResultBean) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
				new ResultPointForwarder(activity.getViewfinderView()));

		decodeThread.start();
		// Starting in SUCCESS lets the restartPreview guard pass, so the first frame request is
		// made below.
		state = ScanState.SUCCESS;
		this.resultBean = qrResultBean;
		// The preview has to be running before restartPreview requests the first frame.
		CameraManager.get().startPreview();
		restartPreview();
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case R.dimen.abc_action_bar_content_inset_with_nav: {
			// 预览中继续请求自动对焦
			if (state == ScanState.PREVIEW) {
				// The same code and this handler are passed again, so each reply asks once more
				// while previewing; any other state ends the loop.
				CameraManager.get().requestAutoFocus(this,
						R.dimen.abc_action_bar_content_inset_with_nav);
			}
			break;
		}
		case R.dimen.abc_action_bar_progress_bar_size: {
			Log.d(TAG, "Got restart preview message");
			restartPreview();
			break;
		}
		// Beeps or vibrates through the activity, fills the shared bean with the decoded text,
		// reports it, and closes the activity. The state change also stops the autofocus loop.
		case R.dimen.abc_action_bar_default_padding_start_material: {
			Log.d(TAG, "Got decode succeeded message");
			activity.onDecodeSuccess();
			state = ScanState.SUCCESS;
			resultBean.setErrCode("0x00000000");
			resultBean.setErrMsg("成功");
			resultBean.setQrCode(((Result) message.obj).getText());
			QRScanActivity.launcher.onResult(resultBean);
			activity.finish();
			break;
		}
		// Returns to PREVIEW and requests another frame for the decode thread, which keeps the
		// scan loop going.
		case R.dimen.abc_action_bar_default_padding_end_material: {
			state = ScanState.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
					R.dimen.abc_action_bar_default_height_material);
			break;
		}
		// message.obj is taken as a URL string and opened with an ACTION_VIEW intent.
		case R.dimen.abc_action_bar_overflow_padding_end_material: {
			Log.d(TAG, "Got product query message");
			String url = (String) message.obj;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			activity.startActivity(intent);
			break;
		}
		// Reports the decoded text like the success case, but does not beep, change state or
		// finish the activity.
		case R.dimen.abc_action_bar_stacked_max_height: {
			Log.d(TAG, "Got return scan result message");
			resultBean.setErrCode("0x00000000");
			resultBean.setErrMsg("成功");
			resultBean.setQrCode(((Result) message.obj).getText());
			QRScanActivity.launcher.onResult(resultBean);
			break;
		}
		}
	}

	/**
	 * The order matters. DONE is set first so that autofocus replies stop re-requesting. Then the
	 * preview stops, the decode thread is told to quit and is joined. Only after that are queued
	 * result messages removed. An interrupted join is ignored, and cleanup goes on.
	 */
	public final void quitSynchronously() {
		state = ScanState.DONE;
		CameraManager.get().stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(),
				R.dimen.abc_action_bar_overflow_padding_start_material);
		quit.sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.dimen.abc_action_bar_default_padding_start_material);
		removeMessages(R.dimen.abc_action_bar_default_padding_end_material);
	}

	/**
	 * Acts only from SUCCESS, so a restart message that arrives while already previewing does not
	 * request a second frame.
	 */
	private void restartPreview() {
		if (state == ScanState.SUCCESS) {
			state = ScanState.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
					R.dimen.abc_action_bar_default_height_material);
			CameraManager.get().requestAutoFocus(this,
					R.dimen.abc_action_bar_content_inset_with_nav);
			activity.refreshViewfinder();
		}
	}
}

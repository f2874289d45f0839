/*
 * Builds the whole scan screen in code, gets camera permission, opens the camera once a preview
 * surface exists, and hands decoding to a ScanResultHandler. Control runs from onCreate through
 * the permission grant to startCamera. Then onResume or surfaceCreated calls initCamera, which
 * creates the handler; onPause tears the handler and camera down again. The handler calls back
 * into onDecodeSuccess and refreshViewfinder. Every outcome is written into the single resultBean
 * and passed to the static launcher's onResult. cancelScan and showError then finish the activity.
 */
package cn.org.bjca.signet.component.qr.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.signet.component.qr.bean.QrResultBean;
import cn.org.bjca.signet.component.qr.callback.ScanCallback;
import cn.org.bjca.signet.component.qr.camera.CameraManager;
import cn.org.bjca.signet.component.qr.decode.InactivityTimer;
import cn.org.bjca.signet.component.qr.decode.DecodeHandlerHost;
import cn.org.bjca.signet.component.qr.launcher.QrScanLauncher;
import cn.org.bjca.signet.component.qr.view.ViewfinderView;

import com.google.zxing.BarcodeFormat;

import java.io.IOException;
import java.util.Vector;

/**
 * 二维码扫描界面
 */
public class QRScanActivity extends Activity implements SurfaceHolder.Callback,
		ScanCallback, DecodeHandlerHost {

	/**
	 * Created by initCamera and set back to null in onPause, so getHandler can return null while
	 * no camera session is open.
	 */
	private ScanResultHandler handler;
	private FrameLayout layout;// 相机的布局
	private ViewfinderView viewfinderView;
	private SurfaceView surfaceView;
	private InactivityTimer inactivityTimer;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private boolean playBeep;
	private boolean vibrate;
	private String[] permissions = new String[] { Manifest.permission.CAMERA };
	private MediaPlayer mediaPlayer;
	private final MediaPlayer.OnCompletionListener beepListener;
	/**
	 * One bean is reused for every report and is also handed to the ScanResultHandler, which fills
	 * it on a successful decode.
	 */
	private QrResultBean resultBean = new QrResultBean();
	/**
	 * Set by QrScanLauncher.start before the activity is launched; every result path calls
	 * onResult on it, so it must be set before any result is reported.
	 */
	public static QrScanLauncher launcher;

	/**
	 * Applied to both the left and right channels of the beep player.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION_MS = 200L;

	private static final int SURFACE_VIEW_ID = 1;
	private static final int VIEWFINDER_ID = 2; 

	public QRScanActivity() {
		beepListener = new BeepCompletionListener(this);
	}

	/**
	 * 打开照相机
	 * 
	 * @param holder
	 * @throws Exception
	 */
	private void initCamera(SurfaceHolder holder) throws Exception {
		// Any failure while opening the driver is rethrown as a plain Exception carrying the same
		// message, which the callers pass to showError.
		try {
			CameraManager.get().openDriver(holder);
		} catch (Exception ioe) {
			throw new Exception(ioe.getMessage());

		}
		// Because onPause clears the handler, each resume that reaches this point gets a new
		// handler, and with it a new decode thread.
		if (handler == null) {
			handler = new ScanResultHandler(QRScanActivity.this, null, null, resultBean);
		}

	}

	private void showError(String msg) {
		// Every camera or permission failure ends here: the error code and the prefixed message go
		// to the launcher, and the activity closes.
		resultBean.setErrCode("0x12200000");
		resultBean.setErrMsg("异常 : "+msg);
		launcher.onResult(resultBean);
		this.finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		// Must run before setContentView, because it is what fills the layout field.
		buildContentView();
		/**将layout作为activity展示的view**/
		setContentView(layout);
		// 版本在api 23以上，增加运行时权限请求
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// If permission is already granted the camera starts at once; otherwise request code
			// 0x100 is used and startCamera waits for onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(QRScanActivity.this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(QRScanActivity.this,
						permissions, 0x100);
			} else {
				startCamera();
			}
		} else {
			startCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 0x100) {
			// A second request while the first is pending is answered at once with no results.
			if (grantResults.length == 0) {
				return;
			}
			// Only CAMERA is requested, so the first entry is the only result to check.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// start capture
				startCamera();
			} else {
				// no permission
				showError("no camera permission");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 256 is the same value as the 0x100 request code used for the permission request.
		if (requestCode == 256) {
			if (ContextCompat.checkSelfPermission(QRScanActivity.this,
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

				// start capture
				startCamera();
			} else {
				showError("no camera permission");
			}
		}
	}

	/**
	 * Sets up the CameraManager singleton and the inactivity timer; later CameraManager.get()
	 * calls depend on this having run.
	 */
	private void startCamera() {
		CameraManager.init(getApplication());
		inactivityTimer = new InactivityTimer(this);
	}

	/**
	 * The FrameLayout stacks its children in the order they are added: the camera surface at the
	 * bottom, then the viewfinder, then the header, then the full-screen tip layer on top.
	 */
	private View buildContentView() {
		/**二维码拍摄界面的最外层布局**/
		layout = new FrameLayout(QRScanActivity.this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(layoutParams);
		/**二维码拍摄界面的SurfaceView**/
		surfaceView = new SurfaceView(QRScanActivity.this);
		FrameLayout.LayoutParams svlp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		surfaceView.setId(SURFACE_VIEW_ID);
		// The same wrap-content params object is shared by the surface and the viewfinder.
		layout.addView(surfaceView, svlp);
		/**ViewfinderView**/
		viewfinderView = new ViewfinderView(QRScanActivity.this, null);
		viewfinderView.setId(VIEWFINDER_ID);
		layout.addView(viewfinderView, svlp);
		/**扫描框上方的标题栏**/
		buildHeaderView();
		/**扫描框内中间位置的文字提示框**/
		buildFooterView();
		return layout;
	}

	private View buildHeaderView() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int sw = wm.getDefaultDisplay().getWidth();
		int sh = wm.getDefaultDisplay().getHeight();
		// On a 1920-pixel-tall display the header is 153 pixels high.
		int headerH = (int)(sh * 0.08);	//标题栏的高度
		FrameLayout headerTitle = new FrameLayout(this);
		headerTitle.setBackgroundColor(0x99000000);
		/**标题栏上的取消按钮**/
		LinearLayout llCmd = new LinearLayout(this);
		llCmd.setOrientation(LinearLayout.HORIZONTAL);
		llCmd.setGravity(Gravity.CENTER);
		TextView tvEmpt = new TextView(this);
		// A 4% width spacer plus the 10% cancel text fills the 14% container; on a 1080-wide
		// display that is 43 + 108 = 151.
		llCmd.addView(tvEmpt, new LinearLayout.LayoutParams((int) (sw * 0.04),
		        headerH));
		TextView tvCancel = new TextView(this);
		tvCancel.setText("取消");
		tvCancel.setTextColor(0xFFFFFFFF);
		tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvCancel.setGravity(Gravity.CENTER);
		tvCancel.setOnClickListener(new CancelClickListener(this));
		llCmd.addView(tvCancel, new LinearLayout.LayoutParams(
				(int) (sw * 0.10), headerH));
		headerTitle.addView(llCmd, new LinearLayout.LayoutParams(
				(int) (sw * 0.14), headerH));
		/**标题栏中间的扫描二维码文字提醒**/
		LinearLayout llTitle = new LinearLayout(this);
		llTitle.setOrientation(LinearLayout.HORIZONTAL);
		llTitle.setGravity(Gravity.CENTER);
		TextView tvTitle = new TextView(this);
		tvTitle.setText("扫描二维码");
		tvTitle.setTextColor(0xFFFFFFFF);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tvTitle.setGravity(Gravity.CENTER);
		llTitle.addView(tvTitle, new LinearLayout.LayoutParams(sw,
		        headerH));
		// The title row spans the full width and is centered, so in the FrameLayout it lies over
		// the cancel area.
		headerTitle.addView(llTitle, new FrameLayout.LayoutParams(sw,
		        headerH));
		layout.addView(headerTitle, new FrameLayout.LayoutParams(
		        sw, headerH));
		return headerTitle;
	}

	private View buildFooterView(){
		LinearLayout footerMiddle = new LinearLayout(this);
		footerMiddle.setOrientation(LinearLayout.VERTICAL);
		footerMiddle.setGravity(Gravity.CENTER);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int sw = wm.getDefaultDisplay().getWidth();
		int sh = wm.getDefaultDisplay().getHeight();
		TextView tipSpacer = new TextView(this);
		// The 40% spacer pushes the tip down, and the tip is centered in the remaining 60%; on
		// 1920 pixels that is a 768 spacer and a 1152 tall tip, centered near y=1344.
		footerMiddle.addView(tipSpacer, new LinearLayout.LayoutParams(sw,
				(int) (sh * 0.40)));
		TextView tipText = new TextView(this);
		tipText.setText("请将二维码放入框内");
		tipText.setTextColor(0xFFFFFFFF);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tipText.setGravity(Gravity.CENTER);
		footerMiddle.addView(tipText, new LinearLayout.LayoutParams(sw,
				(int) (sh * 0.60)));
		// Added last, so this full-screen layer sits on top of the camera and header views.
		layout.addView(footerMiddle, new FrameLayout.LayoutParams(sw, sh));
		return footerMiddle;
	}

	@Override
	public void onDestroy() {
		// inactivityTimer exists only if startCamera ran, which needs camera permission.
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like cancel, and returning true keeps the default handling from running
		// as well; cancelScan finishes the activity itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelScan();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Package-private so that CancelClickListener can call it; the back key also calls it.
	 */
	final void cancelScan() {
		resultBean.setErrCode("0x11000001");
		resultBean.setErrMsg("用户取消操作");
		launcher.onResult(resultBean);
		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// quitSynchronously stops the preview and waits for the decode thread to end. Clearing the
		// field makes the next initCamera build a new handler.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		// CameraManager exists only once startCamera ran, which needs camera permission.
		if (CameraManager.get() != null) {
			CameraManager.get().closeDriver();
		}
	}

	@Override
	protected void onResume() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(QRScanActivity.this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(QRScanActivity.this,
						permissions, 0x100);
				super.onResume();
				return;
			}
		}
		// A landscape request is switched to portrait before the camera opens.
		if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			try {
				initCamera(surfaceHolder);
			} catch (Exception ioe) {
				// The surface flag is reset, and the return skips the beep and vibrate setup,
				// since showError has already finished the activity.
				hasSurface = false;
				this.showError(ioe.getMessage());
				return;
			}
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}
		// Formats and charset are reset on every resume; initCamera passes null for both anyway.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode; silent or vibrate mode turns it off, while
		// vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Setting the flag before opening the camera means a repeated callback cannot open the
		// camera twice.
		if (!hasSurface) {
			hasSurface = true;
			try {
				initCamera(holder);
			} catch (Exception e) {
				showError(e.getMessage());
			}
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Called by ScanResultHandler when a decode succeeds, before it reports the result. It notes
	 * the activity on the inactivity timer and then beeps or vibrates.
	 */
	@Override
	public final void onDecodeSuccess() {

		inactivityTimer.onActivity();

		playBeepAndVibrate();

	}

	@Override
	public final Handler getHandler() {
		return handler;
	}

	public final ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Called from ScanResultHandler.restartPreview each time a new preview cycle starts.
	 */
	public final void refreshViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	private void initBeepSound() {
		// The player is built at most once while beeps are on; later resumes reuse it.
		if (playBeep && mediaPlayer == null) {
			// play on the music stream
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			// Any exception during setup releases the player and sets it to null, so
			// playBeepAndVibrate then skips the sound but still vibrates.
			try {
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception e) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 ms.
			vibrator.vibrate(VIBRATE_DURATION_MS);
		}
	}

}

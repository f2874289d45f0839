/*
 * Full-screen portrait camera screen that previews an ID card under a code-built overlay and
 * reports errors through the static callback. onCreate checks the camera permission on API 23 and
 * later and either starts scanning or asks for it, after which the permission result starts
 * scanning or ends with a permission error. startScanning builds the views, readies the static
 * scanner and registers this activity as the surface callback, so surfaceCreated opens the camera
 * and surfaceChanged configures it and starts the preview. The camera is released in
 * surfaceDestroyed, onDestroy or on back, and each failure or cancel goes through finishWithError.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.R2.api.core.ocr.idcard.IDCardScanner;
import cn.org.bjca.signet.component.ocr.callback.IdCardCallback;
import cn.org.bjca.signet.component.ocr.constants.ResultCodes;
import cn.org.bjca.signet.component.ocr.utils.CameraHelper;
import cn.org.bjca.signet.component.ocr.utils.DisplayUtil;
import cn.org.bjca.signet.component.ocr.utils.ImageUtils;
import cn.org.bjca.signet.component.ocr.overlay.ScanOverlayView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera screen that previews the ID card and runs the ID card scanner.
 */
@SuppressLint("NewApi")
public class CaptureIdCardActivity extends Activity implements
        SurfaceHolder.Callback {
    private FrameLayout rootLayout;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera.Parameters cameraParams;
    /**
     * Surface size in pixels, refreshed by configureCamera and updatePreviewSize.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Sent to the handler 100 ms after startScanning finishes its setup.
     */
    static final int MSG_FOCUS = 110;
    static final int MSG_CAPTURE = 111;
    private ScanOverlayView overlayView;
    private LinearLayout topSpacer;
    private LinearLayout middleLayout;
    private TextView backButton;
    TextView titleView;
    ImageView flagImage;
    ImageView faceImage;
    Button  confirmButton;
    TextView portraitLabel;
    boolean scanEnabled = true;
    /**
     * True from startPreview in configureCamera until a stop; configureCamera checks it to stop a
     * running preview before changing parameters.
     */
    boolean previewing = false;
    /**
     * Static, so it outlives an activity instance; startScanning recycles and clears it each time
     * scanning starts.
     */
    static Bitmap lastBitmap;
    /**
     * Null until surfaceCreated opens the camera, and set back to null on every release so later
     * teardown code skips it.
     */
    Camera camera = null;
    Bitmap capturedBitmap = null;
    /**
     * Both focus callbacks stay null until startScanning creates them, just before the first focus
     * message is queued.
     */
    Camera.AutoFocusCallback autoFocusDelayCallback = null;
    Camera.AutoFocusCallback autoFocusRetryCallback = null;
    /**
     * Reset to 0 by startScanning.
     */
    int focusSuccessCount = 0;
    /**
     * Filled with ERR_CODE and ERR_MSG by finishWithError and passed to the callback; a second
     * call overwrites the same keys.
     */
    Map<String,String> resultMap = new HashMap<String,String>();
    static final int MSG_TAKE_PICTURE = 222;
    static final int MSG_PICTURE_TAKEN = 333;
    private static String cachedText;
    /**
     * Receives this activity, so queued messages such as MSG_FOCUS can reach its fields.
     */
    Handler handler = new CaptureHandler(this);

    /**
     * Static and shared by every instance; startScanning runs initengine on it each time scanning
     * starts.
     */
    public static IDCardScanner scanner = new IDCardScanner();
    /**
     * Must be set before this activity starts, because finishWithError calls it with no null
     * check; IdCardCallback.startCapture sets it just before launching.
     */
    public static IdCardCallback callback;
    /**
     * Fixed ids given to the surface and overlay views in buildLayout.
     */
    private static final int SURFACE_VIEW_ID = 1879048193;
    private static final int OVERLAY_VIEW_ID = 1879048194;

    /**
     * Both camera callbacks receive this activity when it is constructed.
     */
    Camera.ShutterCallback shutterCallback = new EmptyShutterCallback(this);
    Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);
    private Camera.PictureCallback rawPictureCallback;

    public CaptureIdCardActivity() {
        // the raw picture callback is created but never stored
        new EmptyPictureCallback(this);
    }

    /**
     * Picks the supported size whose area sits at sorted index max(n-5, n/2+1). Ten sizes give 5
     * vs 6, so index 6; twenty sizes give index 15. One or two sizes give the largest.
     */
    private static Camera.Size pickPictureSize(List<Camera.Size> selected) {
        Camera.Size chosen = null;

        // Always use a large enough picture size
        int[] pictureSizes = new int[selected.size()];

        // Areas are width times height, one per supported size in list order.
        for(int i = 0; i < selected.size(); ++i) {
            Camera.Size size = selected.get(i);
            pictureSizes[i] = size.width * size.height;
        }

        // Sorted ascending, so the index rule in the doc comment counts from the smallest area.
        Arrays.sort(pictureSizes);
        int bestSize = pictureSizes.length - 5 > pictureSizes.length / 2 + 1 ? pictureSizes[pictureSizes.length - 5] : pictureSizes[Math.min(pictureSizes.length / 2 + 1, pictureSizes.length - 1)];

        // Maps the chosen area back to a size; if several sizes share that area, the first in list
        // order wins.
        for(int i = 0; i < selected.size(); ++i) {
            Camera.Size size = selected.get(i);
            if(bestSize == size.width * size.height) {
                chosen = size;
                break;
            }
        }

        return chosen;
    }

    /**
     * Only CODE_EXCEPTION gets info appended to its stored message, so the exception text from
     * surfaceCreated shows up there; every other code uses its stored message alone and ignores
     * info. The map reaches the callback before finish, so the caller hears the outcome as the
     * screen closes.
     */
    final void finishWithError(final String resultCode, String info) {
        resultMap.put("ERR_CODE", resultCode);
        if (resultCode.equalsIgnoreCase(ResultCodes.CODE_EXCEPTION)) {
            resultMap.put("ERR_MSG", ResultCodes.MESSAGES.get(ResultCodes.CODE_EXCEPTION) + info);
        } else {
            resultMap.put("ERR_MSG", ResultCodes.MESSAGES.get(resultCode));
        }
        CaptureIdCardActivity.callback.onResult(this.resultMap);
        this.finish();
    }

    final void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    final void setScanEnabled(boolean scanEnabled) {
        this.scanEnabled = scanEnabled;
    }

    /**
     * Keeps the given camera (null once it is released) and marks the preview stopped.
     */
    final void finishCapture(Camera camera) {
        this.camera = camera;
        this.previewing = false;
    }

    /** Initialize the activity */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 23 and later the camera permission is granted at runtime, and 0x100 is the
        // request code that onRequestPermissionsResult and onActivityResult match; below that it
        // is granted at install, so scanning starts at once.
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(CaptureIdCardActivity.this, Manifest.permission.CAMERA);

            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(CaptureIdCardActivity.this, new String[]{
                        Manifest.permission.CAMERA}, 0x100);
            } else {
                startScanning();
            }
        } else {
            this.startScanning();
        }
    }

    /**
     * Same permission check and start as onCreate, callable outside it.
     */
    private void checkPermissionAndStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(CaptureIdCardActivity.this, Manifest.permission.CAMERA);

            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(CaptureIdCardActivity.this, new String[]{
                        Manifest.permission.CAMERA}, 0x100);
            } else {
                startScanning();
            }
        } else {
            this.startScanning();
        }
    }

    private void startScanning() {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.setContentView(this.buildLayout());
        scanner.GetTheIDcardEngineCopyrightInfo();
        this.focusSuccessCount = 0;

        // Frees the bitmap a previous scan left in the static field before a new scan starts.
        if (CaptureIdCardActivity.lastBitmap != null) {
            CaptureIdCardActivity.lastBitmap.recycle();
            CaptureIdCardActivity.lastBitmap = null;
        }

        scanner.initengine(this);
        IDCardScanner.SetParam(2, 1);
        // Keeps the camera surface below the overlay and other views in the frame, which draw over
        // the preview.
        surfaceView.setZOrderOnTop(false);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // Registering here is what drives the camera: surfaceCreated opens it, surfaceChanged
        // configures it and surfaceDestroyed releases it.
        surfaceHolder.addCallback(this);
        // Push buffers are required for camera preview on old Android versions; newer versions set
        // this type themselves and ignore the call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        this.autoFocusDelayCallback = new AutoFocusDelayCallback(this);
        this.autoFocusRetryCallback = new AutoFocusRetryCallback(this);
        // Queued after both focus callbacks exist, so handling MSG_FOCUS can use them.
        handler.sendEmptyMessageDelayed(MSG_FOCUS, 100);
    }

    /**
     * Builds the whole screen in code as layers in one FrameLayout: camera surface, scan overlay,
     * title bar, spacers, the tip line and the icon and confirm layer. Sizes are fractions of the
     * display: on a 1080 by 1920 screen the title bar is 153 px high (0.08 of 1920) and the back
     * column 151 px wide (0.14 of 1080).
     */
    private View buildLayout() {
        final AssetManager assets = this.getAssets();
        this.rootLayout = new FrameLayout(this);
        this.rootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.surfaceView = new SurfaceView(this);
        this.surfaceView.setId(SURFACE_VIEW_ID);
        // Added first, so every later view draws on top of the preview.
        this.rootLayout.addView(this.surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.overlayView = new ScanOverlayView(this, null);
        this.overlayView.setId(OVERLAY_VIEW_ID);
        this.rootLayout.addView(this.overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // title start header
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        int height = (int)(screenHeight * 0.08);
        FrameLayout topLayout = new FrameLayout(this);
        topLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout backLayout = new LinearLayout(this);
        backLayout.setOrientation(LinearLayout.HORIZONTAL);
        backLayout.setGravity(Gravity.CENTER);
        TextView tx = new TextView(this);
        LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams((int)(screenWidth*0.04), height);
        backLayout.addView(tx, lineLP);
        InputStream backStream = null;
        try {
            // A missing asset is swallowed and leaves the stream null, so the button simply gets
            // no image.
            backStream = assets.open("ocrIcons/icon_back.png");
        } catch (IOException e) {}
        Drawable back = Drawable.createFromStream(backStream, null);
        ImageUtils.closeQuietly(backStream);
        backButton = new TextView(this);
        backButton.setBackgroundDrawable(back);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        backButton.setGravity(Gravity.CENTER);
        backButton.setOnClickListener(new SubmitClickListener(this));
        // The back icon is 6 percent of the width by half the bar height, after a 4 percent left
        // spacer.
        backLayout.addView(backButton, new LinearLayout.LayoutParams((int)(screenWidth*0.06), (int)(height*0.5)));
        topLayout.addView(backLayout, new LinearLayout.LayoutParams((int)(screenWidth*0.14), height));
        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER);
        titleView = new TextView(this);
        titleView.setText("拍摄证件");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setGravity(Gravity.CENTER);
        // The title spans the full width and is layered over the back column inside the frame, so
        // it stays centred on the screen.
        headerLayout.addView(titleView, new LinearLayout.LayoutParams(screenWidth, height));
        topLayout.addView(headerLayout, new FrameLayout.LayoutParams(screenWidth, height));
        FrameLayout.LayoutParams topLP = new FrameLayout.LayoutParams(screenWidth, height);
        // The 70 px top margin is in raw pixels, not scaled by density.
        topLP.setMargins(0, 70, 0, 0);
        this.rootLayout.addView(topLayout, topLP);

        int width=wm.getDefaultDisplay().getWidth();
        int displayHeight=wm.getDefaultDisplay().getHeight();
        this.topSpacer = new LinearLayout(this);
        // Spacer and middle row take 20 and 40 percent of the display height and are given no
        // child views in this method.
        this.rootLayout.addView(this.topSpacer, new LinearLayout.LayoutParams(width, (int)(0.2*displayHeight)));
        this.middleLayout = new LinearLayout(this);
        this.middleLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.middleLayout.setGravity(Gravity.CENTER);
        this.rootLayout.addView(this.middleLayout, new LinearLayout.LayoutParams(width, (int)(0.4*displayHeight)));
        LinearLayout tipLayout = new LinearLayout(this);
        tipLayout.setOrientation(LinearLayout.VERTICAL);
        tipLayout.setGravity(Gravity.CENTER);
        tx = new TextView(this);
        // An empty view fills the top 30 percent so the tip line sits below it.
        tipLayout.addView(tx, new LinearLayout.LayoutParams(width, (int)(0.3*displayHeight)));
        LinearLayout line = new LinearLayout(this);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER);
        TextView tipPrefix =new TextView(this);
        tipPrefix.setText("将身份证");
        tipPrefix.setTextColor(Color.WHITE);
        tipPrefix.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tipPrefix.setGravity(Gravity.CENTER);
        line.addView(tipPrefix, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.portraitLabel = new TextView(this);
        this.portraitLabel.setText("头像面");
        // Only the card-side word is coloured, so it stands out from the white text around it.
        this.portraitLabel.setTextColor(0xFF66CCFF);
        this.portraitLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        this.portraitLabel.setGravity(Gravity.CENTER);
        line.addView(this.portraitLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tipSuffix = new TextView(this);
        tipSuffix.setText("完整放入框内");
        tipSuffix.setTextColor(Color.WHITE);
        tipSuffix.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tipSuffix.setGravity(Gravity.CENTER);
        line.addView(tipSuffix, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tipLayout.addView(line, new LinearLayout.LayoutParams(width, (int)(0.7*displayHeight)));
        // The tip layer covers the whole display and draws on top of the preview and overlay.
        FrameLayout.LayoutParams nrlp = new FrameLayout.LayoutParams(width, displayHeight);
        this.rootLayout.addView(tipLayout, nrlp);

        LinearLayout faceLayout = new LinearLayout(this);
        faceLayout.setOrientation(LinearLayout.VERTICAL);
        faceLayout.setGravity(Gravity.CENTER);
        // Vertical split of this layer: 30 percent empty space, 20 percent icon row, 50 percent
        // button row, together the full height.
        faceLayout.addView(new LinearLayout(this), new LinearLayout.LayoutParams(width, (int)(0.3*displayHeight)));
        LinearLayout faceLay = new LinearLayout(this);
        faceLay.setOrientation(LinearLayout.HORIZONTAL);
        faceLay.setGravity(Gravity.CENTER);

        TextView faceLeft =new TextView(this);
        // Icon row across the width: 10 percent gap, 25 percent flag box, 20 percent gap, 25
        // percent face icon and 10 percent gap.
        faceLay.addView(faceLeft, new LinearLayout.LayoutParams((int)(width*0.1), (int)(0.2*displayHeight)));

        InputStream flagStream = null;
        try {
            flagStream = assets.open("ocrIcons/icon_flag.png");
        } catch (IOException e) {}
        RelativeLayout rightLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rightLP = new RelativeLayout.LayoutParams((int)(width*0.25), ViewGroup.LayoutParams.MATCH_PARENT);
        rightLayout.setLayoutParams(rightLP);

        this.flagImage = new ImageView(this);
        Drawable imageFlag = Drawable.createFromStream(flagStream, null);
        ImageUtils.closeQuietly(flagStream);
        RelativeLayout.LayoutParams imgFlagLP = new RelativeLayout.LayoutParams((int)(width*0.15), (int)(width*0.15));
        imgFlagLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The square flag is 15 percent of the width, pinned to the top of its box with a
        // half-percent margin, and starts hidden.
        imgFlagLP.setMargins(0, (int)(width*0.005), 0, 0);
        this.flagImage.setLayoutParams(imgFlagLP);
        this.flagImage.setBackgroundDrawable(imageFlag);
        this.flagImage.setVisibility(View.INVISIBLE);
        rightLayout.addView(this.flagImage);
        faceLay.addView(rightLayout);
        TextView faceCenter =new TextView(this);
        faceLay.addView(faceCenter, new LinearLayout.LayoutParams((int)(width*0.2), (int)(0.2*displayHeight)));
        this.faceImage = new ImageView(this);
        InputStream faceStream = null;
        try {
            faceStream = assets.open("ocrIcons/icon_face.png");
        } catch (IOException e) {}
        Drawable imageFace = Drawable.createFromStream(faceStream, null);
        ImageUtils.closeQuietly(faceStream);
        this.faceImage.setBackgroundDrawable(imageFace);
        faceLay.addView(this.faceImage, new LinearLayout.LayoutParams((int)(width*0.25), (int)(width*0.25)));
        TextView faceRight =new TextView(this);
        faceLay.addView(faceRight, new LinearLayout.LayoutParams((int)(width*0.1), (int)(0.2*displayHeight)));

        faceLayout.addView(faceLay, new LinearLayout.LayoutParams(width, (int)(0.2*displayHeight)));
        LinearLayout btnLayout = new LinearLayout(this);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setGravity(Gravity.CENTER);
        this.confirmButton = new Button(this);
        InputStream confirmStream = null;
        try {
            confirmStream = assets.open("ocrIcons/icon_confirm.png");
        } catch (IOException e) {}
        // setBackground needs API 16, one of the newer calls the class-level NewApi suppression
        // covers.
        this.confirmButton.setBackground(Drawable.createFromStream(confirmStream, null));
        ImageUtils.closeQuietly(confirmStream);
        this.confirmButton.setText("确定");
        this.confirmButton.setTextColor(Color.WHITE);
        this.confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        this.confirmButton.setPadding(5,5,5,5);
        this.confirmButton.setVisibility(View.VISIBLE);
        this.confirmButton.setOnClickListener(new CaptureClickListener(this));
        btnLayout.addView(this.confirmButton, new LinearLayout.LayoutParams((int)(width*0.2), (int)(width*0.2)));

        faceLayout.addView(btnLayout, new LinearLayout.LayoutParams(width, (int)(0.5*displayHeight)));
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(width, displayHeight);
        this.rootLayout.addView(faceLayout, rlp);

        return this.rootLayout;
    }

    /**
     * Returns surface height over width, each first passed through DisplayUtil.pxToDp and cast to
     * float so the fraction is kept; a converted width of 0 gives Infinity or NaN rather than an
     * exception.
     */
    private float computePreviewAspect() {
        int pw = DisplayUtil.pxToDp(this, this.surfaceView.getHeight());
        int ph = DisplayUtil.pxToDp(this, this.surfaceView.getWidth());
        return ((float)pw) / ph;
    }

    private float updatePreviewSize() {
        // Caches the surface size and returns height over width; a 1080 by 1920 surface gives
        // 1920/1080, about 1.78, and a zero width gives Infinity or NaN.
        this.previewWidth = this.surfaceView.getWidth();
        this.previewHeight = this.surfaceView.getHeight();
        return ((float)this.previewHeight) / this.previewWidth;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the same request code as the permission request and re-reads the permission itself
        // instead of relying on resultCode.
        if (requestCode == 0x100) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(CaptureIdCardActivity.this, Manifest.permission.CAMERA);

            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                startScanning();
            } else {
                this.finishWithError(ResultCodes.CODE_CAMERA_PERMISSION, "");

            }
        }

    }

    /** Invoked when user presses the back button */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        // Result code 1 with a fixed text is set for the launching activity, alongside the cancel
        // result sent to the callback.
        mIntent.putExtra("Result", "识别结果：null    时间:0ms");
        this.setResult(1, mIntent);
        // The camera is stopped and released before finishing, and clearing the field makes
        // onDestroy skip it.
        if(this.camera != null) {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }

        this.finishWithError(ResultCodes.CODE_USER_CANCEL, "");

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the camera only if surfaceDestroyed or onBackPressed has not already done so.
        if(this.camera != null) {
            this.camera.stopPreview();
            this.previewing = false;
            this.camera.release();
            this.camera = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x100) {
            // An empty grant array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.startScanning();
            } else {
                this.finishWithError(ResultCodes.CODE_CAMERA_PERMISSION, "");
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Applies picture size, preview size, focus mode, orientation and format to the open camera,
     * then starts the preview. It runs on every surface change, so a running preview is stopped
     * first, since preview size must not change while a preview runs.
     */
    public void configureCamera() {
        if(this.previewing) {
            this.camera.stopPreview();
        }

        // A null camera means surfaceCreated failed or has not run, and nothing is configured.
        if(this.camera != null) {

            this.previewWidth = this.surfaceView.getWidth();
            this.previewHeight = this.surfaceView.getHeight();
            int pw = this.previewHeight;
            int ph = this.previewWidth;
            int rw = DisplayUtil.pxToDp(this, surfaceView.getHeight());
            int rh = DisplayUtil.pxToDp(this, surfaceView.getWidth());
            this.cameraParams = this.camera.getParameters();
            List<Camera.Size> pictureSizeList = this.cameraParams.getSupportedPictureSizes();
            Camera.Size pictureSize = null;

            // Always use large enough picture size
            if (pictureSizeList != null && pictureSizeList.size() > 0) {
                int[] sizeArray = new int[pictureSizeList.size()];
                for (int i = 0; i < pictureSizeList.size(); i++) {
                    Camera.Size size = pictureSizeList.get(i);
                    sizeArray[i] = size.width * size.height;
                }
                Arrays.sort(sizeArray);
                // Same index rule as pickPictureSize: twelve sizes give 7 against 7, so the area
                // at sorted index 7 is chosen.
                int sizePx = sizeArray.length - 5 > sizeArray.length / 2 + 1 ? sizeArray[sizeArray.length - 5] : sizeArray[Math.min(sizeArray.length / 2 + 1, sizeArray.length - 1)];
                for (int i = 0; i < pictureSizeList.size(); i++) {
                    Camera.Size size = pictureSizeList.get(i);
                    if (sizePx == size.width * size.height) {
                        pictureSize = size;
                        break;
                    }
                }
            }



            // If no size matched or the list was empty, the device's default picture size stays.
            if (pictureSize != null) {
                cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
            }

            Point previewSize = ImageUtils.getCameraResolution(this.camera, this);
            cameraParams.setPreviewSize(previewSize.x, previewSize.y);
            this.camera.setDisplayOrientation(0);
            CameraHelper.getInstance();
            CameraHelper.logFocusModes(this.cameraParams);
            List<String> focusModeList = this.cameraParams.getSupportedFocusModes();
            // Plain auto focus is preferred over continuous picture focus; with neither, the
            // device default remains.
            if(focusModeList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                this.cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            else if(focusModeList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                this.cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            // The same key Camera.Parameters.setRotation writes, so captured pictures are marked
            // as turned 90 degrees to match the portrait preview.
            this.cameraParams.set("rotation", 90);

            List<Integer> supportedPicFormats = this.cameraParams.getSupportedPictureFormats();
            // JPEG is set only when the device lists it.
            if(supportedPicFormats != null && supportedPicFormats.size() > 0 && supportedPicFormats.contains(Integer.valueOf(ImageFormat.JPEG))) {
                this.cameraParams.setPictureFormat(ImageFormat.JPEG);
            }

            // Overrides the earlier 0, so the preview is shown rotated 90 degrees clockwise for
            // portrait use.
            this.camera.setDisplayOrientation(90);

            // A rejected parameter set is only logged, and the preview still starts with whatever
            // settings the camera kept.
            try {
                this.camera.setParameters(this.cameraParams);
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            this.camera.startPreview();
            // Lets the next call stop this preview before reconfiguring.
            this.previewing = true;
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // No camera means opening failed or the permission was missing, so there is nothing to
        // configure.
        if(this.camera == null) {
            return;
        }

        this.configureCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Checked again because the camera is opened here; a missing permission ends the screen
        // with a permission error instead of letting Camera.open throw.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(CaptureIdCardActivity.this, Manifest.permission.CAMERA);

            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                this.finishWithError(ResultCodes.CODE_CAMERA_PERMISSION, "");
                return;
            }
        }
        try {
            // Camera.open() with no argument opens the first back-facing camera.
            this.camera = Camera.open();
            this.camera.setPreviewDisplay(this.surfaceHolder);
        }
        catch(IOException e) {

            // setPreviewDisplay failed after the camera opened, so the camera is released before
            // reporting.
            if(this.camera != null) {
                this.camera.release();
                this.camera = null;
            }

            this.finishWithError(ResultCodes.CODE_EXCEPTION, e.getMessage());
        }catch (Exception e1) {
            // Other failures, such as a camera that cannot be connected, go out as CODE_EXCEPTION
            // with their message.
            this.finishWithError(ResultCodes.CODE_EXCEPTION, e1.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(this.camera != null) {
            // The preview callback is cleared before stopping and releasing, and nulling the field
            // makes onDestroy and onBackPressed skip the camera.
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.previewing = false;
            this.camera.release();
            this.camera = null;
        }
    }
}

/*
 * Tests the seal flow. SignetSealApiActivity is built from the intent that a SealRequest started.
 * With no image source it opens CaptureSignActivity for a camera-taken signature; with one it
 * shows a WebView page whose signet bridge returns an image or a cancel. openCapture and
 * returnResult pass the capture screen's result back to the seal screen by hand, because
 * Robolectric does not deliver results between activities. Results arrive in order in results, or
 * in messages for the invoke variants that report through a Handler.
 */
package cn.org.bjca.signet.component.seal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.org.bjca.signet.component.seal.api.SealRequest;
import cn.org.bjca.signet.component.seal.bean.SealResult;
import cn.org.bjca.signet.component.seal.callback.JsBridgeListener;

@RunWith(RobolectricTestRunner.class)
public class SealFlowTest {
    /**
     * Results in arrival order. Tests index the list by how many requests they have started so
     * far.
     */
    private final List<SealResult> results = new ArrayList<SealResult>();
    private final List<Message> messages = new ArrayList<Message>();
    private Activity host;

    @Before
    public void setUp() {
        // The static resultCallback would otherwise still hold the previous test's request.
        SignetSealApiActivity.resultCallback = null;
        // AsyncTasks run on the calling thread, so only work posted to the main looper still needs
        // idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SealRequest collect(String imageSrc) {
        // A null imageSrc chooses the constructor used for camera capture; a string chooses the
        // one that carries an image into the seal page.
        return imageSrc == null ? new SealRequest(host) {
            @Override
            public void onSealResult(SealResult r) {
                results.add(r);
            }
        } : new SealRequest(host, imageSrc) {
            @Override
            public void onSealResult(SealResult r) {
                results.add(r);
            }
        };
    }

    private Handler handler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Message.obtain(m) copies the message, because the looper recycles the original
                // once handleMessage returns.
                messages.add(Message.obtain(m));
            }
        };
    }

    private SignetSealApiActivity launchSeal() {
        return Robolectric.buildActivity(SignetSealApiActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA);
    }

    /** 从印章界面打开拍照界面；finish 后把其结果交回印章界面 */
    private CaptureSignActivity openCapture(SignetSealApiActivity seal) {
        // The seal screen must have started capture for a result with request code 17. The capture
        // screen is built from that recorded intent.
        ShadowActivity.IntentForResult req = shadowOf(seal).getNextStartedActivityForResult();
        assertEquals(17, req.requestCode);
        return Robolectric.buildActivity(CaptureSignActivity.class, req.intent).setup().get();
    }

    private void returnResult(SignetSealApiActivity seal, CaptureSignActivity cap) {
        assertTrue(cap.isFinishing());
        // The capture screen's result code and intent are delivered to the seal screen by hand.
        // The seal screen must then report to the callback and finish.
        shadowOf(seal).receiveResult(cap.getIntent(), shadowOf(cap).getResultCode(),
                shadowOf(cap).getResultIntent());
        assertTrue(seal.isFinishing());
    }

    @Test
    public void cameraCaptureSavesThresholdedPng() throws Exception {
        grantCamera();
        collect(null).start();
        SignetSealApiActivity seal = launchSeal();
        CaptureSignActivity cap = openCapture(seal);
        // Tapping the intro view opens the camera and starts the preview.
        cap.introView.performClick();
        assertTrue(shadowOf(cap.camera).isPreviewing());
        // ShadowCamera.takePicture hands the jpeg callback a picture (100x100, all dark)
        cap.takePictureButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cap.camera);
        // The dark 100x100 picture shows black at its centre before any threshold is applied.
        Bitmap sign = ((BitmapDrawable) cap.signImageView.getDrawable()).getBitmap();
        assertEquals(Color.BLACK, sign.getPixel(50, 50));
        // threshold 0: nothing is darker, the signature becomes fully transparent
        ViewGroup actions = (ViewGroup) cap.signActionLayout;
        SeekBar bar = (SeekBar) actions.getChildAt(0);
        // setProgress does not fire onStopTrackingTouch, so the listener is called directly. The
        // redraw is posted, hence the idle afterwards.
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        // The action layout's second child confirms the thresholded signature.
        actions.getChildAt(1).performClick();
        returnResult(seal, cap);

        SealResult r = results.get(0);
        assertEquals("0x00000000", r.getErrCode());
        // The result is a Base64 PNG. Decoded, it must keep the signature's width and have alpha 0
        // (the top byte of the ARGB value) at its centre.
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(
                Base64.decode(r.getSignImageSrc(), Base64.DEFAULT)));
        assertEquals(sign.getWidth(), png.getWidth());
        assertEquals(0, png.getRGB(50, 50) >>> 24);
    }

    @Test
    public void captureCancelAndPermissionRefused() {
        grantCamera();
        collect(null).start();
        SignetSealApiActivity seal = launchSeal();
        CaptureSignActivity cap = openCapture(seal);
        ((ViewGroup) cap.takePictureButton.getParent().getParent()).getChildAt(0).performClick();
        returnResult(seal, cap);
        assertEquals("0x11000001", results.get(0).getErrCode());

        // With CAMERA denied, the seal screen starts only the permission request, with code 256.
        // The denial is then answered by hand.
        shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.CAMERA);
        collect(null).start();
        seal = launchSeal();
        // only the permission request is started, not the capture screen
        assertEquals(256, shadowOf(seal).getNextStartedActivityForResult().requestCode);
        seal.onRequestPermissionsResult(256, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("0x12200000", results.get(1).getErrCode());
        assertEquals("为正确使用功能,请开启相机权限", results.get(1).getErrMsg());
        assertTrue(seal.isFinishing());
    }

    @Test
    public void sealPageShowsImageSavesAndCancels() throws Exception {
        // A non-null image source makes the seal screen load its page instead of opening capture.
        collect("iVBOR/w+=").start();
        SignetSealApiActivity seal = launchSeal();
        ShadowWebView web = shadowOf(seal.webView);
        // the page the activity loaded finishes: it is handed the image
        seal.webView.getWebViewClient().onPageFinished(seal.webView, web.getLastLoadedUrl());
        // After the page finishes loading, the seal screen passes it the image through
        // revertScreenCallBack, which becomes the last loaded URL.
        assertEquals("javascript:revertScreenCallBack('iVBOR/w+=')", web.getLastLoadedUrl());

        final JsBridgeListener signet = (JsBridgeListener) web.getJavascriptInterface("signet");
        // the page calls the bridge on the WebView's own thread
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                signet.transmit("1", "showToast", "请先书写签名");
            }
        });
        // The toast is posted from the bridge thread and is shown only once the main looper runs,
        // so the test joins the thread and then idles.
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先书写签名", ShadowToast.getTextOfLatestToast());

        // The data-URL prefix is removed, and only the Base64 part becomes the result. The screen
        // then finishes.
        signet.transmit("2", "updatepersonalseal", "data:image/png;base64,AAAB");
        assertEquals("0x00000000", results.get(0).getErrCode());
        assertEquals("AAAB", results.get(0).getSignImageSrc());
        assertTrue(seal.isFinishing());

        collect("AAAB").start();
        seal = launchSeal();
        ((JsBridgeListener) shadowOf(seal.webView).getJavascriptInterface("signet"))
                .transmit("3", "userCancel", "");
        assertEquals("0x11000001", results.get(1).getErrCode());
        assertTrue(seal.isFinishing());
    }

    @Test
    public void invokeMethodsAnswerTheHandler() {
        // The invoke variant reports through the Handler. A saved image arrives with what 1 and
        // the Base64 text as obj.
        new SignetSealApi().useSealPictureFuncInvoke(host, "AAAB", handler());
        SignetSealApiActivity seal = launchSeal();
        seal.transmit("1", "updatepersonalseal", "data:image/png;base64,CCCD");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.get(0).what);
        assertEquals("CCCD", messages.get(0).obj);

        grantCamera();
        // Cancelling the camera variant reaches the Handler with what -2 and the cancel message as
        // obj.
        new SignetSealApi().useSealFuncInvoke(host, handler());
        seal = launchSeal();
        CaptureSignActivity cap = openCapture(seal);
        ((ViewGroup) cap.takePictureButton.getParent().getParent()).getChildAt(0).performClick();
        returnResult(seal, cap);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-2, messages.get(1).what);
        assertEquals("用户取消操作", messages.get(1).obj);
    }
}

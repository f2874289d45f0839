/*
 * Stand-in for the CloudWalk face liveness engine (cn.cloudwalk.CloudwalkSDK, a proprietary native library
 * shipped to licensees; not served). Only the members the live-check screen calls, plus pushFrame (the
 * camera preview's frame input) and setFace (the host's word on what the face before the camera does).
 *
 * Its licence check cwInit always refuses (LICENSE_INVALID): no key is made and nothing passes it.
 * Past init (setWorkType), it works from the frames it is fed: with the face out of place a frame gives
 * detectInfo with that position's tip code; with the face in place the armed stage (setStageflag(1)) gives
 * detectReady, and a started action (cwStartLivess) that the face makes gives detectLivess(600, JPEG of
 * that frame). The best face is the frame in which the last passed step was seen, as a grey JPEG of its
 * luminance (whole, and clipped to the centre square); the next face is the frame of the step before.
 */
package cn.cloudwalk;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import cn.cloudwalk.callback.FaceInfoCallback;
import cn.cloudwalk.callback.LivessCallBack;
import cn.cloudwalk.jni.FaceInfo;

public class CloudwalkSDK {

    public enum DetectType {
        LIVE_DETECT
    }

    /** setFace position: the face sits well in the frame. Other positions are detectInfo tip codes. */
    public static final int FACE_IN_PLACE = -1;
    /** setFace position: no face in the frame. */
    public static final int NO_FACE = 20002;
    /** cwInit's answer: the licence is not valid. */
    public static final int LICENSE_INVALID = 20007;
    /** detectLivess code of a passed action. */
    public static final int ACTION_PASSED = 600;
    /** cwVerifyBestImg's answer when no best face was kept. */
    public static final int NO_BEST_FACE = 8;

    private static CloudwalkSDK instance;

    private FaceInfoCallback faceInfoCallback;
    private LivessCallBack livessCallBack;
    private DetectType workType;
    private boolean stageArmed;
    private int targetAction;
    private int facePosition = FACE_IN_PLACE;
    private int faceAction;
    private int frameWidth;
    private int frameHeight;
    private byte[] bestFrame;
    private byte[] nextFrame;

    public static synchronized CloudwalkSDK getInstance() {
        if (instance == null) {
            instance = new CloudwalkSDK();
        }
        return instance;
    }

    public void setOperator(int operator) {
    }

    public void cwSetLivessLevel(int level) {
    }

    /** The licence check: refuses every licence. */
    public int cwInit(Context context, String licence) {
        return LICENSE_INVALID;
    }

    public void cwFaceInfoCallback(FaceInfoCallback callback) {
        faceInfoCallback = callback;
    }

    public void cwLivessInfoCallback(LivessCallBack callback) {
        livessCallBack = callback;
    }

    public void setWorkType(DetectType type) {
        workType = type;
    }

    /** 1 arms a new detection: the next frame with the face in place gives detectReady. */
    public void setStageflag(int flag) {
        stageArmed = flag == 1;
        if (stageArmed) {
            bestFrame = null;
            nextFrame = null;
        }
    }

    public void cwStartLivess(int action) {
        targetAction = action;
    }

    public void cwStopLivess() {
        targetAction = 0;
    }

    public void cwResetLivenessTarget() {
        targetAction = 0;
    }

    public int cwVerifyBestImg() {
        return bestFrame != null ? 0 : NO_BEST_FACE;
    }

    public void cwClearBestFace() {
        bestFrame = null;
        nextFrame = null;
    }

    public byte[] cwGetOriBestFace() {
        return jpeg(bestFrame, false);
    }

    public byte[] cwGetClipedBestFace() {
        return jpeg(bestFrame, true);
    }

    public byte[] cwGetNextFace() {
        return jpeg(nextFrame, false);
    }

    public String cwGetBestInfo() {
        return bestFrame == null ? null : "{\"width\":" + frameWidth + ",\"height\":" + frameHeight + "}";
    }

    public String cwGetNextInfo() {
        return nextFrame == null ? null : "{\"width\":" + frameWidth + ",\"height\":" + frameHeight + "}";
    }

    public void cwDestory() {
        faceInfoCallback = null;
        livessCallBack = null;
        workType = null;
        stageArmed = false;
        targetAction = 0;
        cwClearBestFace();
    }

    /**
     * Told by the host: where the face sits (FACE_IN_PLACE, NO_FACE or another detectInfo tip code) and
     * the action it makes (1000 left, 1001 right, 1004 blink, 1005 mouth open; 0 none).
     */
    public void setFace(int position, int action) {
        facePosition = position;
        faceAction = action;
    }

    /** One NV21 preview frame. */
    public void pushFrame(byte[] nv21, int width, int height) {
        if (workType == null || livessCallBack == null || nv21 == null) {
            return;
        }
        if (faceInfoCallback != null) {
            FaceInfo[] faces = facePosition == NO_FACE ? new FaceInfo[0] : new FaceInfo[]{new FaceInfo()};
            faceInfoCallback.detectFaceInfo(faces, faces.length);
        }
        if (facePosition != FACE_IN_PLACE) {
            livessCallBack.detectInfo(facePosition);
        } else if (stageArmed) {
            stageArmed = false;
            keep(nv21, width, height);
            livessCallBack.detectReady();
        } else if (targetAction != 0 && targetAction == faceAction) {
            targetAction = 0;
            keep(nv21, width, height);
            livessCallBack.detectLivess(ACTION_PASSED, jpeg(bestFrame, false));
        }
    }

    private void keep(byte[] nv21, int width, int height) {
        nextFrame = bestFrame;
        bestFrame = nv21.clone();
        frameWidth = width;
        frameHeight = height;
    }

    private byte[] jpeg(byte[] nv21, boolean clip) {
        if (nv21 == null) {
            return null;
        }
        int[] grey = new int[frameWidth * frameHeight];
        for (int i = 0; i < grey.length; i++) {
            int y = nv21[i] & 0xFF;
            grey[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
        }
        Bitmap bitmap = Bitmap.createBitmap(grey, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        if (clip) {
            int side = Math.min(frameWidth, frameHeight);
            bitmap = Bitmap.createBitmap(bitmap, (frameWidth - side) / 2, (frameHeight - side) / 2, side, side);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}

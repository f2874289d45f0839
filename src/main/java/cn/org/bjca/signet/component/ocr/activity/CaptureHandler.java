/*
 * Runs the capture sequence on the handler's looper: MSG_CAPTURE starts an autofocus whose
 * callback posts MSG_TAKE_PICTURE, that message takes a photo whose callback posts
 * MSG_PICTURE_TAKEN, and MSG_FOCUS repeats autofocus for the retry callback. A taken picture is
 * decoded, cropped and passed to OCR. While scanEnabled is set the portrait side is validated and
 * stored in resultMap before the screen switches to the flag side; otherwise the flag side is
 * validated, the combined result is delivered and the activity finishes. State is shared through
 * the activity's fields and its static scanner and callback.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.org.bjca.anysign.android.R2.api.core.ocr.idcard.IDCardScanner;
import cn.org.bjca.signet.component.ocr.constants.ResultCodes;
import cn.org.bjca.signet.component.ocr.utils.ImageUtils;
import cn.org.bjca.signet.component.ocr.utils.ValidationUtils;

final class CaptureHandler extends Handler {

    private CaptureIdCardActivity activity;

    CaptureHandler(CaptureIdCardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case CaptureIdCardActivity.MSG_PICTURE_TAKEN:
                byte[] idCardData = (byte[]) message.obj;
                // On a null payload a toast is shown, the preview is restarted and autofocus is
                // retried instead of decoding.
                if (idCardData == null) {
                    Toast.makeText(activity.getApplicationContext(), "拍照数据获取失败，请手动对焦", Toast.LENGTH_SHORT).show();
                    activity.camera.startPreview();
                    activity.camera.autoFocus(activity.autoFocusRetryCallback);
                    return;
                }

                // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and the same options
                // are reused below to decode the head image.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                activity.capturedBitmap = BitmapFactory.decodeByteArray(idCardData, 0, idCardData.length, options);
                // A landscape frame is rotated 90 degrees so the crop below works on a bitmap
                // whose width is no greater than its height.
                if (activity.capturedBitmap.getWidth() > activity.capturedBitmap.getHeight()) {
                    activity.capturedBitmap = ImageUtils.rotateBitmap(90, activity.capturedBitmap);
                }

                activity.getSystemService(Context.WINDOW_SERVICE);

                // Crop the card region out of the captured photo
                int width = activity.capturedBitmap.getWidth();
                // Takes a band from 10% to 90% of the width and 25% to 55% of the height, then
                // grows it into a square of the band's width by moving the top up by half the
                // missing height; e.g. 1000x2000 gives x=100, y=500, side=800, band height 600, so
                // y becomes 400 and the crop is 800x800 from (100,400).
                int y = (int) (activity.capturedBitmap.getHeight() * 0.25);
                int x = (int) (width * 0.1);
                int right = (int) (width * 0.9);
                int bottom = (int) (activity.capturedBitmap.getHeight() * 0.55);
                int side = right - x;
                y -= (int) ((side - (bottom - y)) * 0.5);
                // lastBitmap holds only the square crop used for the result images, while OCR
                // below still runs on the full capturedBitmap.
                activity.lastBitmap = Bitmap.createBitmap(activity.capturedBitmap, x, y, side, side);

                // RunOCR must return 1 for any field handling; any other value just breaks out of
                // this case.
                int ret = CaptureIdCardActivity.scanner.RunOCR(activity.capturedBitmap);
                if (ret == 1) {
                    // Indexes 0 to 7 are read into eight locals; the checks below treat 0 to 5 as
                    // portrait-side fields and 6 and 7 as flag-side fields.
                    String idName = CaptureIdCardActivity.scanner.GetFieldString(0);
                    String idSex = CaptureIdCardActivity.scanner.GetFieldString(1);
                    String idFolk = CaptureIdCardActivity.scanner.GetFieldString(2);
                    String idBirth = CaptureIdCardActivity.scanner.GetFieldString(3);
                    String idAddress = CaptureIdCardActivity.scanner.GetFieldString(4);
                    String idNumber = CaptureIdCardActivity.scanner.GetFieldString(5);
                    String idIssue = CaptureIdCardActivity.scanner.GetFieldString(6);
                    String idPeriod = CaptureIdCardActivity.scanner.GetFieldString(7);

                    // The head image bytes are fetched here but decoded only after the portrait
                    // side passes every check.
                    byte[] headImageBytes = IDCardScanner.GetHeadImgBuf();
                    // scanEnabled marks the portrait pass; it is cleared once that side is stored,
                    // so the next picture takes the flag-side branch.
                    if (activity.scanEnabled) {
                        // Any issue or period text means the flag side was shown during the
                        // portrait pass, so the photo is dropped and the camera is set up for
                        // another try.
                        if (!ValidationUtils.isEmpty(idIssue) || !ValidationUtils.isEmpty(idPeriod)) {
                            activity.configureCamera();
                            return;
                        }

                        // The name must be non-empty, all Chinese and at least two characters,
                        // with isEmpty tested before isAllChinese and length() in the
                        // short-circuit chain.
                        if (ValidationUtils.isEmpty(idName) || ValidationUtils.isEmpty(idNumber) || !ValidationUtils.isAllChinese(idName) || idName.length() < 2) {
                            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                            activity.configureCamera();
                            return;
                        }

                        // The number must pass isValidIdCard; a failure shows a toast and retries
                        // the same way as the name check.
                        if (!ValidationUtils.isValidIdCard(idNumber)) {
                            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                            activity.configureCamera();
                            return;
                        }

                        // Portrait fields go into resultMap, which lives on the activity, so the
                        // flag-side pass later adds to the same map.
                        activity.resultMap.put("USER_NAME", idName);
                        activity.resultMap.put(ResultCodes.KEY_USER_SEX, idSex);
                        activity.resultMap.put("USER_FOLK", idFolk);
                        activity.resultMap.put("USER_BIRTHDAY", idBirth);
                        activity.resultMap.put("USER_ID_CARD_NUMBER", idNumber);
                        activity.resultMap.put("USER_ADDRESS", idAddress);
                        // Both images are stored as strings from ImageUtils.encodeBitmap: the
                        // square crop for this side and the head image decoded with the RGB_565
                        // options.
                        activity.resultMap.put("USER_ID_CARD_INFOSIDE_IMGBASE64", ImageUtils.encodeBitmap(activity.lastBitmap));
                        Bitmap idCardHeadBitmap = BitmapFactory.decodeByteArray(headImageBytes, 0, headImageBytes.length, options);
                        activity.resultMap.put("USER_ID_CARD_HEAD_IMGBASE64", ImageUtils.encodeBitmap(idCardHeadBitmap));

                        // The switch to the flag side runs only while a camera exists: clearing
                        // scanEnabled routes the next picture to the else branch, and faceImage is
                        // hidden while flagImage is shown.
                        if (activity.camera != null) {
                            activity.portraitLabel.setText("");
                            activity.titleView.setText("");
                            activity.confirmButton.setText("");
                            activity.setScanEnabled(false);
                            activity.faceImage.setVisibility(View.INVISIBLE);
                            activity.flagImage.setVisibility(View.VISIBLE);
                            activity.configureCamera();
                        }
                    } else {
                        // The flag side is accepted only when all five portrait text fields are
                        // empty; any portrait text sends the user back to capture again.
                        if (ValidationUtils.isEmpty(idAddress) && ValidationUtils.isEmpty(idName) && ValidationUtils.isEmpty(idBirth)
                                && ValidationUtils.isEmpty(idFolk) && ValidationUtils.isEmpty(idSex)) {
                            // Issue and period must both be present; if either is missing, the
                            // user is sent back to capture again.
                            if (ValidationUtils.isEmpty(idPeriod) || ValidationUtils.isEmpty(idIssue)) {
                                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                                activity.configureCamera();
                                return;
                            }

                            // The flag side adds its two fields, its cropped image and the success
                            // ERR_CODE with the matching text from ResultCodes.MESSAGES.
                            activity.resultMap.put("USER_ID_CARD_ISSUE", idIssue);
                            activity.resultMap.put("USER_ID_CARD_PERIOD", idPeriod);
                            activity.resultMap.put("USER_ID_CARD_FLAGSIDE_IMGBASE64", ImageUtils.encodeBitmap(activity.lastBitmap));
                            activity.resultMap.put("ERR_CODE", ResultCodes.CODE_SUCCESS);
                            activity.resultMap.put("ERR_MSG", ResultCodes.MESSAGES.get(ResultCodes.CODE_SUCCESS));
                            // The camera is stopped and released before the result is delivered,
                            // so nothing after this point may use activity.camera.
                            activity.camera.stopPreview();
                            activity.camera.release();
                            activity.finishCapture(null);
                            // The static callback receives the map holding both sides, then
                            // IDCardScanner.FreeImage runs before finish() closes the activity.
                            CaptureIdCardActivity.callback.onResult(activity.resultMap);
                            IDCardScanner.FreeImage();
                            activity.finish();
                        } else {
                            activity.configureCamera();
                            return;
                        }
                    }

                }

                break;
            // Tap path: autofocus first, whose delay callback posts MSG_TAKE_PICTURE 300 ms later
            // whatever the focus result; a null camera makes this case a no-op.
            case CaptureIdCardActivity.MSG_CAPTURE:
                if (activity.camera != null) {
                    activity.camera.autoFocus(activity.autoFocusDelayCallback);
                }
                break;
            // The third takePicture argument receives the JPEG bytes, and that callback posts
            // MSG_PICTURE_TAKEN back to this handler.
            case CaptureIdCardActivity.MSG_TAKE_PICTURE:
                if (activity.camera != null) {
                    activity.camera.takePicture(activity.shutterCallback, null, activity.pictureCallback);
                }
                break;
            // The retry callback posts MSG_FOCUS again after a failed focus, so this case loops
            // until focus succeeds or the camera is gone.
            case CaptureIdCardActivity.MSG_FOCUS:
                if (activity.camera != null) {
                    activity.camera.autoFocus(activity.autoFocusRetryCallback);
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Encodes the bitmap shown in signImageView as base64 PNG when tapped. It returns the text under
 * BUNDLE_KEY_SIGN_IMAGE with result 18, which SignetSealApiActivity passes on to
 * finishWithSuccess.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

final class SaveSignClickListener implements View.OnClickListener {
    private CaptureSignActivity activity;

    SaveSignClickListener(CaptureSignActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The view's drawable must be a BitmapDrawable, or the cast throws.
        Bitmap bitmap = ((BitmapDrawable) activity.signImageView.getDrawable()).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Base64.DEFAULT wraps the output with line breaks.
        String signImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        Intent intent = new Intent();
        intent.putExtra("BUNDLE_KEY_SIGN_IMAGE", signImage);
        activity.setResult(18, intent);
        activity.finish();
    }
}

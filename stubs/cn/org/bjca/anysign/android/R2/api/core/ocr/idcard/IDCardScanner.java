/*
 * Stand-in for the vendor's ID-card OCR engine (IDCardScanner, shipped by its maker as a native
 * library; not served). It reads no text from pictures: the host hands it, with nextSides, the
 * fields of the card sides it will be shown next, and RunOCR returns them side by side. The head
 * image is cut from the picture RunOCR is given. Only the members the OCR screen calls.
 */
package cn.org.bjca.anysign.android.R2.api.core.ocr.idcard;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;

public class IDCardScanner {

    private static final LinkedList<String[]> sides = new LinkedList<String[]>();
    private static String[] fields = new String[8];
    private static byte[] headImage;

    /**
     * Hands the engine the fields of the next card sides, in the order they will be shown
     * (0 name, 1 sex, 2 folk, 3 birthday, 4 address, 5 ID number, 6 issuing office, 7 period;
     * "" where a side has none). Replaces any sides not yet read.
     */
    public static synchronized void nextSides(String[]... cardSides) {
        sides.clear();
        sides.addAll(Arrays.asList(cardSides));
    }

    public String GetTheIDcardEngineCopyrightInfo() {
        return "IDCardScanner stand-in";
    }

    public int initengine(Context context) {
        FreeImage();
        return 0;
    }

    public static int SetParam(int key, int value) {
        return 0;
    }

    /** Returns 1 and holds the next side's fields, or 0 when no side was handed. */
    public int RunOCR(Bitmap bitmap) {
        synchronized (IDCardScanner.class) {
            String[] next = sides.poll();
            if (next == null || bitmap == null) {
                fields = new String[8];
                return 0;
            }
            fields = Arrays.copyOf(next, 8);
        }
        // a front side: its head image is a piece cut from the picture
        if (fields[0] != null && fields[0].length() > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap head = Bitmap.createBitmap(bitmap, width / 2, height / 4, width / 3, height / 3);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            head.compress(Bitmap.CompressFormat.JPEG, 90, out);
            headImage = out.toByteArray();
        }
        return 1;
    }

    public String GetFieldString(int index) {
        String value = fields[index];
        return value == null ? "" : value;
    }

    public static byte[] GetHeadImgBuf() {
        return headImage;
    }

    public static void FreeImage() {
        headImage = null;
    }
}

/*
 * Shows and tears down the component's popups (a six-cell PIN keyboard, a letter keyboard, confirm
 * and login dialogs and a progress spinner) and starts fingerprint authentication with an
 * AndroidKeyStore cipher. Each kind of window lives in one static field, and each of the three
 * window dismiss methods closes the window and nulls its field, so the next show builds a fresh
 * one. Views are found by fixed numeric ids in the layouts LayoutBuilder returns and wired to
 * small listener classes that share StringBuffers, cell arrays and the caller's Handler.
 * dismissedByUser is cleared by the keyboard and confirm-prompt shows and read by
 * PopupDismissListener to decide whether to post a close message.
 */
package cn.org.bjca.signet.component.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.widget.FingerprintPrompt;
import cn.org.bjca.signet.component.core.widget.FingerprintPrompt.PromptBuilder;
import cn.org.bjca.signet.component.core.keyboard.KeyLabelMap;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;
import cn.org.bjca.signet.component.core.db.SecureStore;

/**
 * Implementing SignetConstants lets code1079, code1032 and code2115 be used unqualified.
 */
public final class PopupHelper implements SignetConstants {

    /**
     * Used by showConfirm and showConfirmPrompt; created lazily by getMainPopup and cleared only
     * by dismissMainPopup.
     */
    private static PopupWindow      popup;
    /**
     * Used by showLoginDialog, which creates it only when null, so a repeated call reuses the
     * first window and the content it was built with.
     */
    private static PopupWindow      confirmPopup;
    /**
     * Public so other classes can reach it; showKeyboard and showLetterKeyboard replace it with a
     * new window on each call.
     */
    public  static PopupWindow      keyboardPopup;
    /**
     * Cleared by showKeyboard and showConfirmPrompt; if it is still false when the popup closes,
     * PopupDismissListener posts code2115 to the handler. Nothing in this class sets it to true.
     */
    public  static boolean          dismissedByUser;

    /**
     * Single spinner: showProgress does nothing while it is non-null, and dismissProgress nulls it
     * in finally even if dismiss throws.
     */
    private static ProgressDialog   progressDialog          = null;

    /**
     * Reset to 0 at the start of each authenticateFingerprint call; it is not incremented in this
     * class.
     */
    public  static int              failureCount            = 0;

    /**
     * Created lazily by authenticateFingerprint and reused while non-null; public so other code
     * can cancel it or reset it to null.
     */
    public  static CancellationSignal cancellationSignal    = null;


    static {
        // Explicit start state: no window exists yet and no user dismissal is recorded.
        popup          = null;
        confirmPopup   = null;
        keyboardPopup  = null;
        dismissedByUser = false;
    }


    /**
     * Creates the shared window on the first call only. Later calls return it unchanged and ignore
     * content, so a new view appears only after dismissMainPopup. Both sides are WRAP_CONTENT,
     * and true makes the window focusable.
     */
    private static PopupWindow getMainPopup(View content) {
        if (popup == null)
            popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        return popup;
    }


    /**
     * Does nothing when no main popup exists; nulling the field is what lets getMainPopup build a
     * window around new content next time.
     */
    public static void dismissMainPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Same create-once rule as getMainPopup, for the confirm slot: content is honoured only when
     * the field is null.
     */
    private static PopupWindow getConfirmPopup(View content) {
        if (confirmPopup == null)
            confirmPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        return confirmPopup;
    }


    /**
     * Closes and nulls confirmPopup so the next showLoginDialog builds a window around its new
     * view.
     */
    public static void dismissConfirmPopup() {
        if (confirmPopup != null) {
            confirmPopup.dismiss();
            confirmPopup = null;
        }
    }


    /**
     * PopupWindow.dismiss fires the dismiss listener if one is set, so a keyboard from
     * showKeyboard also restores alpha and may post code2115.
     */
    public static void dismissKeyboard() {
        if (keyboardPopup != null) {
            keyboardPopup.dismiss();
            keyboardPopup = null;
        }
    }

    /**
     * Loads the background drawable from assets, then shows the window centered, or at the bottom
     * when alignBottom is true, at offset 0,0.
     */
    private static void showPopup(PopupWindow window, View content, Context context, boolean alignBottom) {
        Drawable bg;
        InputStream in = null;
        try {
            in = ((Activity) context).getAssets().open("MsspClient/icons/btn_back.png");
            bg = Drawable.createFromStream(in, null);
        } catch (IOException ignored) {
            bg = null;
        }
        // Runs after both paths; in is still null when open threw, and bg is then null too.
        FileUtils.closeQuietly(in);
        window.setBackgroundDrawable(bg);

        // The two keyboards pass alignBottom true; the login dialog and the confirm prompt pass
        // false and appear centered.
        int gravity = Gravity.CENTER;
        if (alignBottom) {
            gravity = Gravity.BOTTOM;
        }
        // Exceptions from showAtLocation are printed and not rethrown, so the method goes on.
        try {
            window.showAtLocation(content, gravity, 0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        window.showAsDropDown(content);
    }


    /**
     * Builds the six-cell PIN keyboard: digit keys fill the cells and rawBuffer through
     * PinKeyListener, the delete controls trim them through PinDeleteListener, and both close
     * controls go through KeyboardCancelListener. showDelete decides whether the
     * certificate-delete button is shown and wired to DeleteCertClickListener.
     */
    public static void showKeyboard(Context context, boolean showDelete, final Handler handler) {
        // Cleared before showing, so a later close counts as not user-initiated unless something
        // sets the flag in between.
        dismissedByUser = false;

        // Fills KeyCharMap, which the key loop below reads once per digit-key id.
        KeyLabelMap.init();

        View keyboardView = LayoutBuilder.createCertAuthLayout(context);

        keyboardPopup = new PopupWindow(keyboardView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        keyboardPopup.setTouchInterceptor(new TopTouchListener());
        keyboardPopup.setTouchable(true);
        keyboardPopup.setFocusable(true);
        keyboardPopup.setOutsideTouchable(true);
        // The dismiss listener is attached right after showing; closing then restores the activity
        // alpha and may notify the handler.
        showPopup(keyboardPopup, keyboardView, context,true);
        keyboardPopup.setOnDismissListener(new PopupDismissListener(context, handler));

        // The container and the button both close the keyboard; each gets its own
        // KeyboardCancelListener on the same handler.
        final LinearLayout closeHolder = (LinearLayout) keyboardView.findViewById(537067527);
        closeHolder.setOnClickListener(new KeyboardCancelListener(handler));

        Button closeBtn = (Button) keyboardView.findViewById(536879104);
        closeBtn.setOnClickListener(new KeyboardCancelListener(handler));

        // Shared by the ten key listeners and both delete listeners, so it holds the digits typed
        // so far whichever key was pressed.
        final StringBuffer rawBuffer = new StringBuffer();
        // One EditText per PIN digit, at six consecutive ids from a base id; they are disabled so
        // they cannot be edited directly and change only through the on-screen keys.
        EditText[] cells = new EditText[6];

        int i;
        for (i = 0; i < cells.length; ++i) {
            cells[i] = (EditText) keyboardView.findViewById(553648128 + i);
            cells[i].setEnabled(false);
        }

        // Ten keys at consecutive ids; each label comes from KeyCharMap for that id, so the digit
        // a key shows depends on the map's contents, not on the id order.
        Button[] keys = new Button[10];
        for (i = 0; i < keys.length; ++i) {
            int id = 536875008 + i;
            keys[i] = (Button) keyboardView.findViewById(id);
            // Unboxing throws NullPointerException if KeyCharMap has no entry for the id.
            char ch = KeyLabelMap.KeyCharMap.get(id).charValue();
            keys[i].setText(String.valueOf(ch));
            // Each key gets its own listener instance, but all of them share rawBuffer, cells and
            // handler.
            keys[i].setOnClickListener(new PinKeyListener(rawBuffer, cells, handler));
        }

        final LinearLayout deleteCell = (LinearLayout) keyboardView.findViewById(537067526);
        deleteCell.setOnClickListener(new PinDeleteListener(rawBuffer, cells));

        Button deleteBtn = (Button) keyboardView.findViewById(536879106);
        deleteBtn.setOnClickListener(new PinDeleteListener(rawBuffer, cells));

        Button certDelBtn = (Button) keyboardView.findViewById(536870916);
        // When hidden, the button gets no click listener.
        if (showDelete) {
            certDelBtn.setVisibility(View.VISIBLE);
            certDelBtn.setOnClickListener(new DeleteCertClickListener(context, handler));
        } else {
            certDelBtn.setVisibility(View.GONE);
        }
    }



    /**
     * Shows one non-cancelable spinner unless the cached request code is code1079 or the activity
     * is finishing.
     */
    public static void showProgress(Context context) {
        if (BaseResultParser.objectCache != null &&
                Integer.parseInt(String.valueOf(BaseResultParser.objectCache.get("REQ_CODE"))) == code1079) {
            return;
        }

        if (((Activity) context).isFinishing()) {
            return;
        }
        // A second call while a dialog exists does nothing, so the message and style are set only
        // once per dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("请稍候...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * Exceptions from dismiss are swallowed and the field is nulled in finally, so the next
     * showProgress always creates a new dialog.
     */
    public static void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {

        } catch (Exception ignored) {

        } finally {
            progressDialog = null;
        }
    }


    /**
     * Shows a dialog in the main popup slot with a title, a message and one action button that
     * runs listener; the close text uses CloseClickListener. The window is neither focusable nor
     * outside-touchable and its close goes to ConfirmDismissListener. Nothing is shown when owner
     * is finishing.
     */
    public static void showConfirm(final Activity owner, String title, String msg, String btnText,
                                   View.OnClickListener listener) {
        View dialogView = LayoutBuilder.createConfirmLayout(owner);
        PopupWindow dialog;
        if (!owner.isFinishing()) {
            dialog = getMainPopup(dialogView);
            dialog.setTouchable(true);
            dialog.setFocusable(false);
            dialog.setOutsideTouchable(false);
            dialog.setTouchInterceptor(new OutsideTouchListener(dialogView));
            dialog.setOnDismissListener(new ConfirmDismissListener(owner));
            AssetManager assets = owner.getAssets();
            InputStream background = null;
            // If the asset fails to open, background stays null and is passed on as it is.
            try {
                background = assets.open("MsspClient/icons/btn_back.png");
            } catch (IOException ignored) {
            }
            dialog.setBackgroundDrawable(Drawable.createFromStream(background, null));
            FileUtils.closeQuietly(background);
            dialog.showAtLocation(dialogView, Gravity.CENTER, 0, 0);
            dialog.showAsDropDown(dialogView);

            // The texts are filled after the window is shown; the ids must exist in the confirm
            // layout, or findViewById returns null and setText throws.
            TextView tvTitle = (TextView) dialogView.findViewById(536870913);
            tvTitle.setText(title);
            TextView tvMsg = (TextView) dialogView.findViewById(536870914);
            tvMsg.setText(msg);
            TextView tvClose = (TextView) dialogView.findViewById(536870916);
            tvClose.setOnClickListener(new CloseClickListener());

            Button btnOk = (Button) dialogView.findViewById(536870915);
            btnOk.setText(btnText);
            btnOk.setOnClickListener(listener);
        }
    }


    /**
     * NewApi is suppressed for FingerprintManager, which exists from API level 23.
     */
    @SuppressLint("NewApi")
    public static void authenticateFingerprint(Context context, Handler handler, String keyName) {
        FingerprintManager fpManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // Each request counts its own failures.
        failureCount = 0;

        if (cancellationSignal == null) {
            cancellationSignal = new CancellationSignal();
        }

        // Parsed before the try, so a missing cache entry or a non-numeric code throws to the
        // caller instead of reaching the handler. code1032 selects encryption, any other code
        // decryption.
        int reqCode = Integer.parseInt(String.valueOf(BaseResultParser.objectCache.get("REQ_CODE")));

        try
        {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            // The alias is a fixed prefix plus keyName; getKey returns null when no such key
            // exists, cipher.init then fails inside the try and the error goes to the handler.
            SecretKey key = (SecretKey) ks.getKey("mytestkey" + keyName, null);

            // In encrypt mode no IV is given, so the cipher creates its own; decrypt mode rebuilds
            // the IV from the base64 value stored under keyName and _FINGER_IV.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            if (reqCode == code1032) {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            } else {
                SecureStore store = SecureStore.getInstance(context);
                String ivStored = store.getValue(keyName, "_FINGER_IV");
                cipher.init(Cipher.DECRYPT_MODE, key,new IvParameterSpec(StringUtil.base64Decode(ivStored)));
            }

            // The same initialised cipher goes into the CryptoObject and into FingerprintCallback,
            // which receives it when the result arrives.
            FingerprintManager.CryptoObject crypto = new FingerprintManager.CryptoObject(cipher);
            PromptBuilder promptBuilder = new PromptBuilder(context, handler);
            FingerprintPrompt prompt = promptBuilder.build();

            // Sets the starting title, subtitle and check icon; showFingerprintFailed later swaps
            // them for the failure texts and icon.
            showFingerprintPrompt(context, promptBuilder);

            PopupHandler popupHandler = new PopupHandler(prompt, context, handler, promptBuilder);

            FingerprintCallback
                    callback = new FingerprintCallback(popupHandler, context, reqCode, keyName, handler, cipher);

            // Flags are 0, callbacks run on popupHandler, and cancellationSignal lets other code
            // stop the scan.
            fpManager.authenticate(crypto, cancellationSignal, 0, callback, popupHandler);
        } catch (Exception ex) {
            // Keystore, cipher and authenticate failures become a SignetException delivered
            // through the handler, not thrown.
            AndroidUtil.handleExceptionWithHandler(new SignetException(ex.getMessage()), handler);
        }
    }

    /**
     * Switches the builder to the failure title, subtitle and icon; if the asset is missing,
     * stream stays null and is passed on as it is.
     */
    public static void showFingerprintFailed(Context ctx, PromptBuilder builder) {
        builder.setTitle("验证失败");
        builder.setSubtitle("验证失败,请重试");
        AssetManager am = ctx.getAssets();
        InputStream stream = null;
        try {
            stream = am.open("MsspClient/icons/finger_fail.png");
        } catch (Exception ex) {
        }
        builder.setTopImage(Drawable.createFromStream(stream, ""));
        FileUtils.closeQuietly(stream);
    }

    /**
     * Same steps as showFingerprintFailed, with the starting texts and the check icon.
     */
    private static void showFingerprintPrompt(Context ctx, PromptBuilder builder) {
        builder.setTitle("验证指纹");
        builder.setSubtitle("使用指纹来验证身份");
        AssetManager am = ctx.getAssets();
        InputStream stream = null;
        try {
            stream = am.open("MsspClient/icons/finger_check.png");
        } catch (Exception ex) {
        }
        builder.setTopImage(Drawable.createFromStream(stream, ""));
        FileUtils.closeQuietly(stream);
    }

    /**
     * Builds a three-part dialog entirely in code, sized from the shorter screen side, and shows
     * it in the confirmPopup slot with the caller's confirm and cancel listeners.
     */
    public static void showLoginDialog(Context ctx, String hint, final Handler handler,
                                       View.OnClickListener confirmAction, View.OnClickListener cancelAction) {
        LinearLayout main = new LinearLayout(ctx);
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        int screenHeight = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        // Example: a 1080 by 1920 screen gives minSize 1080, dialogWidth 864 and dialogHeight
        // (int)(864 * 0.618) = 533.
        int minSize = screenHeight > width ? width : screenHeight;

        int dialogWidth = (int) (minSize * 0.8);
        int dialogHeight = (int) (dialogWidth * 0.618);
        main.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, dialogHeight));
        main.setGravity(Gravity.CENTER);
        main.setBackgroundColor(-1315861);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setVisibility(View.VISIBLE);

        LinearLayout header = new LinearLayout(ctx);
        header.setGravity(Gravity.CENTER);
        header.setBackgroundColor(-1315861);
        header.setVisibility(View.VISIBLE);
        header.setOrientation(LinearLayout.HORIZONTAL);

        TextView title = new TextView(ctx);
        title.setId(1342177281);
        title.setBackgroundColor(-1315861);
        title.setPadding(20, 10, 0, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(-9342607);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        title.setText("登录");
        title.setVisibility(View.VISIBLE);
        // The title leaves room for the close column: with dialogWidth 864 and dialogHeight 533
        // the column is (int)(533 * 0.125) = 66 px wide, the title (int)(864 - 66.625) = 797 px,
        // and the header (int)(533 * 0.25) = 133 px high.
        header.addView(title, new LinearLayout.LayoutParams((int)(dialogWidth - dialogHeight * 0.125D),
                (int)(dialogHeight * 0.25D)));

        LinearLayout closeWrap = new LinearLayout(ctx);
        // Gravity.TOP keeps the X at the top of its column.
        closeWrap.setGravity(Gravity.TOP);
        closeWrap.setBackgroundColor(-1315861);
        closeWrap.setOrientation(LinearLayout.VERTICAL);
        closeWrap.setVisibility(View.VISIBLE);

        TextView closeX = new TextView(ctx);
        closeX.setId(1342177285);
        closeX.setGravity(Gravity.CENTER);
        closeX.setPadding(0, 0, 0, 0);
        closeX.setText("X");
        closeX.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        closeX.setBackgroundColor(-1315861);
        closeX.setTextColor(-9342607);
        closeWrap.addView(closeX, new LinearLayout.LayoutParams((int)(dialogHeight * 0.125D),
                (int)(dialogHeight * 0.125D)));
        header.addView(closeWrap, new LinearLayout.LayoutParams((int)(dialogHeight * 0.125D),
                (int)(dialogHeight * 0.25D)));

        // Header, body and footer take 0.25, 0.5 and 0.25 of dialogHeight plus two 1 px
        // separators, so for 533 the column is 133 + 1 + 266 + 1 + 133 = 534 px.
        main.addView(header, new LinearLayout.LayoutParams(dialogWidth, (int)(dialogHeight * 0.25D)));

        TextView sep1 = new TextView(ctx);
        sep1.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, 1));
        sep1.setBackgroundColor(-2236963);
        main.addView(sep1, new LinearLayout.LayoutParams(dialogWidth, 1));

        LinearLayout body = new LinearLayout(ctx);
        body.setGravity(Gravity.CENTER);
        body.setBackgroundColor(-1315861);
        body.setVisibility(View.VISIBLE);

        TextView tvHint = new TextView(ctx);
        tvHint.setId(1342177282);
        tvHint.setBackgroundColor(-1315861);
        tvHint.setGravity(Gravity.CENTER);
        tvHint.setTextColor(-9342607);
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        tvHint.setVisibility(View.VISIBLE);
        // No orientation is set on body, so LinearLayout's default horizontal orientation applies.
        body.addView(tvHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        main.addView(body, new LinearLayout.LayoutParams(dialogWidth, (int)(dialogHeight * 0.5D)));

        TextView sep2 = new TextView(ctx);
        sep2.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, 1));
        sep2.setBackgroundColor(-2236963);
        main.addView(sep2, new LinearLayout.LayoutParams(dialogWidth, 1));

        LinearLayout footer = new LinearLayout(ctx);
        footer.setGravity(Gravity.CENTER);
        footer.setBackgroundColor(-1315861);
        footer.setVisibility(View.VISIBLE);
        footer.setOrientation(LinearLayout.HORIZONTAL);

        Button confirmBtn = new Button(ctx);
        confirmBtn.setId(1342177283);
        confirmBtn.setBackgroundColor(-1315861);
        confirmBtn.setGravity(Gravity.CENTER);
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        confirmBtn.setVisibility(View.VISIBLE);
        confirmBtn.setText("确认");
        confirmBtn.setTextColor(-9342607);
        // Each button takes half the width: 432 px for dialogWidth 864, and with the 1 px
        // separator the row is 865 px.
        footer.addView(confirmBtn, new LinearLayout.LayoutParams((int)(dialogWidth * 0.5D),
                (int)(dialogHeight * 0.25D)));

        TextView sep3 = new TextView(ctx);
        sep3.setBackgroundColor(-2236963);
        footer.addView(sep3, new LinearLayout.LayoutParams(1, (int)(dialogHeight * 0.25D)));

        Button cancelBtn = new Button(ctx);
        cancelBtn.setId(1342177284);
        cancelBtn.setBackgroundColor(-1315861);
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setText("返回");
        cancelBtn.setTextColor(-9342607);
        footer.addView(cancelBtn, new LinearLayout.LayoutParams((int)(dialogWidth * 0.5D),
                (int)(dialogHeight * 0.25D)));

        main.addView(footer, new LinearLayout.LayoutParams(dialogWidth, (int)(dialogHeight * 0.25D)));

        LinearLayout dialogView = main;

        // The layout is built even when the activity is finishing; only the show and wiring steps
        // are skipped.
        if (!((Activity) ctx).isFinishing()) {

            // Created only when the slot is empty; dismissConfirmPopup clears it.
            if (confirmPopup == null)
                confirmPopup = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            confirmPopup.setTouchInterceptor(new OutsideTouchListener(dialogView));
            confirmPopup.setTouchable(true);
            confirmPopup.setFocusable(false);
            confirmPopup.setOutsideTouchable(false);

            showPopup(confirmPopup, dialogView, ctx,false);

            // Texts set while building are replaced here: the title becomes 提示 and the buttons 确定
            // and 取消 instead of 登录, 确认 and 返回.
            TextView msg = (TextView) dialogView.findViewById(1342177282);
            msg.setText(hint);
            TextView titleTv = (TextView) dialogView.findViewById(1342177281);
            titleTv.setText("提示");
            TextView closeTv = (TextView) dialogView.findViewById(1342177285);
            // The X uses ConfirmPopupCancelListener on the handler, while the two buttons run the
            // caller's listeners.
            closeTv.setOnClickListener(new ConfirmPopupCancelListener(handler));

            Button ok = (Button) dialogView.findViewById(1342177283);
            ok.setText("确定");
            ok.setOnClickListener(confirmAction);

            Button cancel = (Button) dialogView.findViewById(1342177284);
            cancel.setText("取消");
            cancel.setOnClickListener(cancelAction);
        }
    }


    /**
     * Shows a prompt in the main popup slot: MODE_VIEW shows content as it is with a 关闭 button,
     * any other mode prefixes 请确认为本人操作 and labels the button 确认. VerifyClickListener receives the
     * mode to act on the click.
     */
    public static void showConfirmPrompt(Context context, String content, final Handler hdr, final int mode) {
        View dialogView = LayoutBuilder.createConfirmLayout(context);
        // Cleared before the finishing check, so it is reset even when nothing is shown.
        dismissedByUser = false;

        if (((Activity) context).isFinishing()) {
            return;
        }

        // Unlike showConfirm, this window is focusable and outside-touchable, and its close goes
        // through PopupDismissListener, which restores alpha and may post code2115.
        popup = getMainPopup(dialogView);
        popup.setTouchInterceptor(new OutsideTouchListener(dialogView));
        popup.setOnDismissListener(new PopupDismissListener(context,hdr));
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);

        showPopup(popup, dialogView, context, false);

        final TextView tvTitle = (TextView) dialogView.findViewById(536870913);
        tvTitle.setText("提示");

        final TextView tvContent = (TextView) dialogView.findViewById(536870914);
        tvContent.setText(mode != PopupHelper.PopupMode.MODE_VIEW ?
                "请确认为本人操作\n" + content : content);

        TextView closeBtn = (TextView) dialogView.findViewById(536870916);
        closeBtn.setOnClickListener(new MainPopupCancelListener(hdr));

        Button okBtn = (Button) dialogView.findViewById(536870915);
        okBtn.setText(mode == PopupHelper.PopupMode.MODE_VIEW ? "关闭" : "确认");
        okBtn.setOnClickListener(new VerifyClickListener(mode, context, hdr));
    }


    /**
     * Writes the alpha into the activity window's attributes, where 1.0 is fully opaque;
     * AlphaRestoreRunnable calls it with 1.0 on the UI thread.
     */
    static void setWindowAlpha(Context context, float value) {
        Activity act = (Activity) context;
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        lp.alpha = value;
        act.getWindow().setAttributes(lp);
    }

    /**
     * Letters and digits append to the single field inputField and to rawBuffer, and shift toggles the
     * case of the letter labels.
     */
    private static void showLetterKeyboard(Context context) {
        // Same window setup as showKeyboard, but no dismiss listener is attached, so closing it
        // neither restores alpha nor notifies a handler.
        KeyLabelMap.init();
        View keyboardView = LayoutBuilder.createKeyboardLayout(context);
        keyboardPopup = new PopupWindow(keyboardView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        keyboardPopup.setTouchInterceptor(new TopTouchListener());
        keyboardPopup.setTouchable(true);
        keyboardPopup.setFocusable(true);
        keyboardPopup.setOutsideTouchable(true);
        showPopup(keyboardPopup, keyboardView, context, true);

        // Shared by the 26 letter listeners, the ten digit listeners and DeleteKeyListener, so the
        // buffer tracks what inputField shows.
        final StringBuffer rawBuffer = new StringBuffer();
        EditText inputField = (EditText) keyboardView.findViewById(805306370);
        Button[] letters = bindLetterButtons(keyboardView, inputField, rawBuffer);
        bindDigitButtons(keyboardView, inputField, rawBuffer);

        // The lock, confirm-sign and forgot-PIN buttons get NoOpClickListener, so clicking them
        // does nothing.
        Button lockBtn = (Button) keyboardView.findViewById(805306368);
        lockBtn.setOnClickListener(new NoOpClickListener());

        Button shiftBtn = (Button) keyboardView.findViewById(805306371);
        // The letters array from bindLetterButtons lets ShiftKeyListener relabel exactly these 26
        // buttons.
        shiftBtn.setOnClickListener(new ShiftKeyListener(shiftBtn, letters));

        Button backspaceBtn = (Button) keyboardView.findViewById(805306372);
        backspaceBtn.setOnClickListener(new DeleteKeyListener(inputField, rawBuffer));

        Button confirmSignBtn = (Button) keyboardView.findViewById(805306373);
        confirmSignBtn.setOnClickListener(new NoOpClickListener());

        Button forgotPinBtn = (Button) keyboardView.findViewById(805306374);
        forgotPinBtn.setOnClickListener(new NoOpClickListener());
    }

    /**
     * letterButtons needs at least 26 buttons, each with an id that is a key of letterLabels. Map
     * labels are upper-cased only when isUpper, so the map holds the lower-case form.
     */
    static void updateLetterCase(Button[] letterButtons, boolean isUpper) {
        for (int i = 0; i < 26; ++i) {
            if (isUpper) {
                // Unboxing throws NullPointerException if a button id has no entry in
                // letterLabels.
                char ch = KeyLabelMap.letterLabels.get(letterButtons[i].getId()).charValue();
                ch = Character.toUpperCase(ch);
                letterButtons[i].setText(String.valueOf(ch));
            } else {
                char ch = KeyLabelMap.letterLabels.get(letterButtons[i].getId()).charValue();
                letterButtons[i].setText(String.valueOf(ch));
            }
        }
    }

    /**
     * Letter buttons sit at 26 consecutive ids from startId; if any id is absent, findViewById
     * returns null and setOnClickListener throws.
     */
    private static Button[] bindLetterButtons(View layout, EditText inputField, StringBuffer rawBuffer) {
        Button[] buttons = new Button[26];
        int startId = 805437440;

        int i = 0;
        while (i < 26) {
            buttons[i] = (Button) layout.findViewById(startId + i);
            buttons[i].setOnClickListener(new LetterKeyListener(inputField, rawBuffer));
            ++i;
        }

        return buttons;
    }

    /**
     * Same pattern for ten digit buttons; showLetterKeyboard discards the returned array, as only
     * the listeners matter there.
     */
    private static Button[] bindDigitButtons(View layout, EditText inputField, StringBuffer rawBuffer) {
        Button[] buttons = new Button[10];
        int startId = 805371905;

        int i = 0;
        while (i < 10) {
            buttons[i] = (Button) layout.findViewById(startId + i);
            buttons[i].setOnClickListener(new DigitKeyListener(inputField, rawBuffer));
            ++i;
        }

        return buttons;
    }


    /**
     * Int values for showConfirmPrompt's mode; only MODE_VIEW is tested there, so any value other
     * than 1 behaves like MODE_CONFIRM.
     */
    public static final class PopupMode {
        public static final int MODE_VIEW    = 1;
        public static final int MODE_CONFIRM = 2;
        /**
         * values() hands out a clone, so callers cannot change this array.
         */
        private static final int[] MODES = new int[]{1, 2};

        /**
         * Private, so the class cannot be instantiated from outside; its arguments are ignored.
         */
        private PopupMode(String name, int value) {

        }

        public static int[] values() {
            return MODES.clone();
        }
    }
}

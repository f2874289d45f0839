/*
 * Builds, entirely in code, the Android view trees for a set of secure-entry screens: a full
 * on-screen alphanumeric keyboard panel, a six-box code entry with a digit keypad, a fingerprint
 * prompt, and three small title/message/button dialogs. Each public builder reads the current
 * display size from the window service and turns it into a panel width and height. It then sizes
 * every child as a fraction of those two numbers and appends the children in top-to-bottom,
 * left-to-right display order. No references to the widgets are kept, so the fixed integer ids set
 * on them are the only way for callers to find them again in the returned tree.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.keyboard.KeyLabelMap;

import java.io.IOException;
import java.io.InputStream;

/**
 * All members are static and nothing is cached, so every call returns a brand-new tree; the same
 * screen can be built repeatedly without two parents ever sharing a view.
 */
public final class LayoutBuilder implements SignetConstants {
    /**
     * Shared factory for the keyboard's character keys and control keys, and also the starting
     * point for the forgot button in createCertAuthLayout. It gives a white background, centred
     * 20sp text and the same colour value that createDivider uses for lines, so key labels and
     * separators match. Callers overwrite size-related settings, such as text size for shift and
     * Del.
     */
    private static Button createButton(Context paramContext, int paramInt)
    {
        Button localButton = new Button(paramContext);
        localButton.setId(paramInt);
        localButton.setBackgroundColor(-1);
        localButton.setGravity(17);
        localButton.setTextColor(-16747576);
        localButton.setTextSize(2, 20.0F);
        localButton.setVisibility(0);
        return localButton;
    }

    /**
     * Stacks a header, an input strip and five rows of keys vertically, with a 1-px full-width
     * divider between neighbours. Every size is a fraction of the panel width j or panel height i
     * computed below. On a 1080x1920 screen that gives j=1080 and i=1344, so the children take
     * 161+268+5*147 px plus 6 divider pixels, 1170 px in all. The vertical centre gravity on the
     * root places this stack inside the 1344-px panel.
     */
    public static LinearLayout createKeyboardLayout(Context paramContext) {
        LinearLayout localLinearLayout1 = new LinearLayout(paramContext);
        // The "window" string is the value of Context.WINDOW_SERVICE. getHeight and getWidth
        // report the display in its current rotation, which is why the branch below has to work
        // out which side is the short one.
        WindowManager localWindowManager = (WindowManager)paramContext.getSystemService("window");
        int i = localWindowManager.getDefaultDisplay().getHeight();
        int j = localWindowManager.getDefaultDisplay().getWidth();
        // j: panel width, i: panel height
        if (i > j) {
            i = (int)(0.7D * i);
        }
        else
        {
            // In landscape the two sides are swapped so that j is still the short side and i is
            // still 70% of the long side. A 1920-wide, 1080-tall display gives j=1080 and i=1344,
            // the same panel as in portrait, so the keyboard keeps its shape when the device is
            // rotated.
            int k = j;
            j = i;
            i = (int)(0.7D * k);
        }

        // The root's own params are sized j by i. A parent that the caller adds the root to with
        // other params would replace these.
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(j, i);
        localLinearLayout1.setLayoutParams(localLayoutParams1);
        localLinearLayout1.setBackgroundColor(-1);
        localLinearLayout1.setGravity(17);
        localLinearLayout1.setOrientation(1);
        localLinearLayout1.setVisibility(0);

        // Header strip: a lock icon followed by the title, laid out horizontally on a light grey
        // background that is also given to both children so the strip looks like one block.
        LinearLayout localLinearLayout2 = new LinearLayout(paramContext);
        localLinearLayout2.setGravity(17);
        localLinearLayout2.setOrientation(0);
        localLinearLayout2.setBackgroundColor(-855310);

        // The icon is a Button with the image as its background, so it is clickable and can be
        // found by id 805306368. It gets no text or listener here.
        Button localButton1 = new Button(paramContext);
        localButton1.setId(805306368);
        localButton1.setBackgroundColor(-855310);
        localButton1.setGravity(17);
        AssetManager localAssetManager = paramContext.getAssets();
        InputStream localInputStream1 = null;
        // If the asset cannot be opened, the IOException is swallowed and the stream stays null.
        // That null is then passed on to createFromStream and closeQuietly, and the icon slot may
        // simply be left without an image.
        try {
            localInputStream1 = localAssetManager.open("MsspClient/icons/lock_icon.png");
        }
        catch (IOException localIOException1) {
        }
        Drawable localDrawable1 = Drawable.createFromStream(localInputStream1, null);
        // Closing happens only after createFromStream has read the whole image. Moving the close
        // above the decode would leave nothing to read.
        FileUtils.closeQuietly(localInputStream1);
        localButton1.setBackground(localDrawable1);
        // The icon cell is 5% of the width by 7% of the height, for example 54x94 px for a
        // 1080x1344 panel. Next to the 0.9j title (972 px), the header row holds 1026 of its 1080
        // px.
        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams((int)(0.05D * j), (int)(0.07D * i));
        localLinearLayout2.addView(localButton1, localLayoutParams2);

        // Header title label, id 805306369, in 18sp text on the same grey as its row.
        TextView localTextView = new TextView(paramContext);
        localTextView.setId(805306369);
        localTextView.setBackgroundColor(-855310);
        localTextView.setGravity(17);
        localTextView.setTextColor(-9342607);
        localTextView.setTextSize(2, 18.0F);
        localTextView.setText("Acme安全输入组件");
        localTextView.setVisibility(0);
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams((int)(j * 0.9D), (int)(i * 0.1D));
        localLinearLayout2.addView(localTextView, localLayoutParams3);

        // The header gets 12% of the panel height (161 px at i=1344). Its children are only 0.1i
        // and 0.07i tall, so the row's centre gravity leaves grey space above and below them.
        LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(j, (int)(i * 0.12D));
        localLinearLayout1.addView(localLinearLayout2, localLayoutParams4);

        // Each divider is a createDivider TextView given a 1-px tall, full-width slot. The same
        // helper is reused for vertical 1-px separators inside key rows.
        LinearLayout.LayoutParams localLayoutParams5 = new LinearLayout.LayoutParams(j, 1);
        localLinearLayout1.addView(createDivider(paramContext), localLayoutParams5);

        // White vertical container for the entry field. It gets 0.2i of height, and the field
        // inside takes only half of that, centred.
        LinearLayout localLinearLayout3 = new LinearLayout(paramContext);
        localLinearLayout3.setBackgroundColor(-1);
        localLinearLayout3.setGravity(17);
        localLinearLayout3.setOrientation(1);


        // Display field for the typed value, id 805306370. It is the only EditText in this panel,
        // so key handlers that look it up by this id write their characters here.
        EditText localEditText = new EditText(paramContext);
        localEditText.setId(805306370);
        localEditText.setBackgroundColor(-855310);
        localEditText.setGravity(17);
        localEditText.setScrollX(5);
        localEditText.setScrollY(5);
        localEditText.setSingleLine();
        localEditText.setMaxEms(10);
        // LengthFilter(20) caps the content at 20 characters. TextView applies filters to text set
        // in code as well as to typed text, so setText or append calls are truncated too.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(20);
        localEditText.setFilters(filters);

        localEditText.setInputType(16);
        // With focus turned off, taps cannot give this field focus, so the system soft keyboard
        // has no target here. Its text has to be changed in code, for example from the on-screen
        // keys built below.
        localEditText.setFocusable(false);
        localEditText.setTextSize(2, 20.0F);
        // The field is 80% of the panel width and 10% of its height (864x134 px at 1080x1344),
        // centred in the 0.2i strip.
        LinearLayout.LayoutParams localLayoutParams6 = new LinearLayout.LayoutParams((int)(j * 0.8D), (int)(i * 0.1D));
        localLinearLayout3.addView(localEditText, localLayoutParams6);

        LinearLayout.LayoutParams localLayoutParams7 = new LinearLayout.LayoutParams(j, (int)(0.2D * i));
        localLinearLayout1.addView(localLinearLayout3, localLayoutParams7);

        LinearLayout.LayoutParams localLayoutParams8 = new LinearLayout.LayoutParams(j, 1);
        localLinearLayout1.addView(createDivider(paramContext), localLayoutParams8);

        // Digit row: ten keys of 0.1j each, with a 1-px divider between neighbours. At j=1080 that
        // is ten 108-px keys plus 9 px of dividers.
        LinearLayout localLinearLayout4 = createRow(paramContext);
        for (int k = 0; k < 10; k++)
        {
            // Ids are consecutive from 805371905. The first key gets 805371905, the tenth
            // 805371914, and each id is also the lookup key for its label.
            int l = k + 805371905;
            Button localButton2 = createButton(paramContext, l);
            // The label comes from KeyLabelMap.numberLabels under the button's own id and is
            // passed through String.valueOf. Changing the id range here without updating that map
            // changes what the keys show.
            localButton2.setText(String.valueOf((KeyLabelMap.numberLabels.get(Integer.valueOf(l)))));
            LinearLayout.LayoutParams localLayoutParams9 = new LinearLayout.LayoutParams((int)(j * 0.1D), (int)(i * 0.11D));
            localLinearLayout4.addView(localButton2, localLayoutParams9);
            // Dividers go only between keys. The test k < 9 skips the one after the tenth key, so
            // the row holds 10 keys and 9 dividers.
            if (k < 9)
            {
                LinearLayout.LayoutParams localLayoutParams10 = new LinearLayout.LayoutParams(1, (int)(i * 0.11D));
                localLinearLayout4.addView(createDivider(paramContext), localLayoutParams10);
            }
        }
        // Every key row is given 11% of the panel height (147 px at i=1344), the same as each key,
        // so keys fill the row vertically.
        LinearLayout.LayoutParams localLayoutParams11 = new LinearLayout.LayoutParams(j, (int)(i * 0.11D));
        localLinearLayout1.addView(localLinearLayout4, localLayoutParams11);

        LinearLayout.LayoutParams localLayoutParams12 = new LinearLayout.LayoutParams(j, 1);
        localLinearLayout1.addView(createDivider(paramContext), localLayoutParams12);

        // First letter row: ten keys with ids 805437440 to 805437449. Their labels come from
        // KeyLabelMap.letterLabels under those ids.
        LinearLayout localLinearLayout5 = createRow(paramContext);
        for (int m = 0; m < 10; m++)
        {
            // The letter ids start at 805437440 and run on unbroken through the next two rows, so
            // the same map lookup works for every letter key.
            int n = m + 805437440;
            Button localButton3 = createButton(paramContext, n);
            localButton3.setText(String.valueOf((KeyLabelMap.letterLabels.get(Integer.valueOf(n)))));
            LinearLayout.LayoutParams localLayoutParams13 = new LinearLayout.LayoutParams((int)(j * 0.1D), (int)(i * 0.11D));
            localLinearLayout5.addView(localButton3, localLayoutParams13);
            if (m < 9)
            {
                LinearLayout.LayoutParams localLayoutParams14 = new LinearLayout.LayoutParams(1, (int)(i * 0.11D));
                localLinearLayout5.addView(createDivider(paramContext), localLayoutParams14);
            }
        }
        localLayoutParams11 = new LinearLayout.LayoutParams(j, (int)(i * 0.11D));
        localLinearLayout1.addView(localLinearLayout5, localLayoutParams11);

        localLayoutParams12 = new LinearLayout.LayoutParams(j, 1);
        localLinearLayout1.addView(createDivider(paramContext), localLayoutParams12);

        // Second letter row: nine keys, centred by a blank cell on each side so the row is
        // indented compared to the ten-key rows.
        LinearLayout localLinearLayout6 = createRow(paramContext);
        TextView localTextView2 = createDivider(paramContext);
        // The leading blank cell is a createDivider view, so it takes the divider colour as its
        // background. At 0.055j wide (59 px at j=1080), it and the trailing cell together add
        // 0.11j to the row's 0.9j of keys.
        LinearLayout.LayoutParams localLayoutParams15 = new LinearLayout.LayoutParams((int)(j * 0.055D), (int)(i * 0.11D));
        localLinearLayout6.addView(localTextView2, localLayoutParams15);
        for (int i1 = 0; i1 < 9; i1++)
        {
            // Ids continue from the previous row: 805437450 for the first key here through
            // 805437458 for the ninth.
            int i2 = i1 + 805437450;
            Button localButton4 = createButton(paramContext, i2);
            localButton4.setText(String.valueOf((KeyLabelMap.letterLabels.get(Integer.valueOf(i2)))));
            LinearLayout.LayoutParams localLayoutParams16 = new LinearLayout.LayoutParams((int)(j * 0.1D), (int)(i * 0.11D));
            localLinearLayout6.addView(localButton4, localLayoutParams16);
            // i1 < 8 puts a divider only between the nine keys, giving 8 dividers, while the blank
            // side cells sit directly against the first and last keys.
            if (i1 < 8)
            {
                LinearLayout.LayoutParams localLayoutParams17 = new LinearLayout.LayoutParams(1, (int)(i * 0.11D));
                localLinearLayout6.addView(createDivider(paramContext), localLayoutParams17);
            }
        }
        localLinearLayout6.addView(createDivider(paramContext), new LinearLayout.LayoutParams((int)(j * 0.055D), (int)(i * 0.11D)));
        localLayoutParams11 = new LinearLayout.LayoutParams(j, (int)(i * 0.11D));
        localLinearLayout1.addView(localLinearLayout6, localLayoutParams11);

        localLayoutParams12 = new LinearLayout.LayoutParams(j, 1);
        localLinearLayout1.addView(createDivider(paramContext), localLayoutParams12);

        // Third letter row: a shift key, seven letters and a delete key.
        LinearLayout localLinearLayout7 = createRow(paramContext);
        // The shift key has id 805306371, which is outside the letter id range, so it is not
        // labelled from KeyLabelMap. It gets fixed text at 10sp instead of the 20sp from
        // createButton.
        Button localButton5 = createButton(paramContext, 805306371);
        localButton5.setText("shift");
        localButton5.setTextSize(2, 10.0F);
        // Shift and Del are each 0.15j wide (162 px at j=1080), so with seven 0.1j letters the row
        // holds 0.3j + 0.7j of keys plus its 1-px dividers.
        LinearLayout.LayoutParams localLayoutParams18 = new LinearLayout.LayoutParams((int)(j * 0.15D), (int)(i * 0.11D));
        localLinearLayout7.addView(localButton5, localLayoutParams18);

        localLayoutParams12 = new LinearLayout.LayoutParams(1, (int)(i * 0.11D));
        localLinearLayout7.addView(createDivider(paramContext), localLayoutParams12);

        // Ids 805437459 to 805437465 finish the letter range. Together with the two rows above,
        // letters occupy 26 consecutive ids starting at 805437440.
        for (int i3 = 0; i3 < 7; i3++)
        {
            int i4 = i3 + 805437459;
            Button localButton6 = createButton(paramContext, i4);
            localButton6.setText(String.valueOf((KeyLabelMap.letterLabels.get(Integer.valueOf(i4)))));
            LinearLayout.LayoutParams localLayoutParams19 = new LinearLayout.LayoutParams((int)(j * 0.1D), (int)(i * 0.11D));
            localLinearLayout7.addView(localButton6, localLayoutParams19);
            // The loop runs i3 from 0 to 6, so i3 < 7 holds every time and a divider follows each
            // of the seven letters. The last of them sits between the final letter and the Del
            // key.
            if (i3 < 7)
            {
                LinearLayout.LayoutParams localLayoutParams20 = new LinearLayout.LayoutParams(1, (int)(i * 0.11D));
                localLinearLayout7.addView(createDivider(paramContext), localLayoutParams20);
            }
        }
        // Delete key, id 805306372, with fixed text at 10sp like shift.
        Button localButton7 = createButton(paramContext, 805306372);
        localButton7.setText("Del");
        localButton7.setTextSize(2, 10.0F);
        localLayoutParams18 = new LinearLayout.LayoutParams((int) (j * 0.15D), (int) (i * 0.11D));
        localLinearLayout7.addView(localButton7, localLayoutParams18);
        localLayoutParams11 = new LinearLayout.LayoutParams(j, (int)(i * 0.11D));
        localLinearLayout1.addView(localLinearLayout7, localLayoutParams11);

        localLayoutParams12 = new LinearLayout.LayoutParams(j, 1);
        localLinearLayout1.addView(createDivider(paramContext), localLayoutParams12);

        // Action row: two half-width buttons, confirm-signing (id 805306373) and forgot-password
        // (id 805306374), with a 1-px divider between them.
        LinearLayout localLinearLayout8 = createRow(paramContext);
        Button localButton8 = createButton(paramContext, 805306373);
        localButton8.setText("确认签署");
        // Each action button is 0.5j wide and 0.11i tall (540x147 px at 1080x1344).
        LinearLayout.LayoutParams localLayoutParams21 = new LinearLayout.LayoutParams((int) (j * 0.5D), (int) (i * 0.11D));
        localLinearLayout8.addView(localButton8, localLayoutParams21);

        localLayoutParams12 = new LinearLayout.LayoutParams(1, (int)(i * 0.11D));
        localLinearLayout8.addView(createDivider(paramContext), localLayoutParams12);

        Button localButton9 = createButton(paramContext, 805306374);
        localButton9.setText("忘记口令");
        localLayoutParams21 = new LinearLayout.LayoutParams((int) (j * 0.5D), (int) (i * 0.11D));
        localLinearLayout8.addView(localButton9, localLayoutParams21);
        localLayoutParams11 = new LinearLayout.LayoutParams(j, (int)(i * 0.11D));
        localLinearLayout1.addView(localLinearLayout8, localLayoutParams11);
        // Nothing is attached to a window here. The caller owns the returned tree and must add it
        // to a parent or dialog itself, and must look up children by the ids set above.
        return localLinearLayout1;
    }

    /**
     * Factory for the digits 1 to 6 in createCertAuthLayout's keypad. It differs from createButton
     * and createFunctionButton only in its background and text colour values.
     */
    private static Button createNumberButton(Context paramContext, int paramInt) {
        Button localButton = new Button(paramContext);
        localButton.setId(paramInt);
        localButton.setBackgroundColor(-657931);
        localButton.setGravity(17);
        localButton.setTextColor(-6710887);
        localButton.setTextSize(2, 20.0F);
        localButton.setVisibility(0);
        return localButton;
    }

    /**
     * Builds a full-screen code entry page from top to bottom: a small spacer, a header with close
     * button, lock icon and title, a row of six one-character boxes with a forgot link, and a
     * two-row digit keypad. Here i is the short side of the display and j the long side, so a
     * 1080x1920 screen gives i=1080 and j=1920. The four vertical sections then take
     * 19+115+364+345 px, and the root's centre gravity places them inside the 1920-px height.
     */
    public static LinearLayout createCertAuthLayout(Context paramContext) {
        LinearLayout localLinearLayout1 = new LinearLayout(paramContext);
        WindowManager localWindowManager = (WindowManager)paramContext.getSystemService("window");
        int i = localWindowManager.getDefaultDisplay().getHeight();
        int j = localWindowManager.getDefaultDisplay().getWidth();
        // Swapping when the height is larger leaves i as the short side and j as the long side in
        // either rotation. A 1080-wide, 1920-tall screen becomes i=1080 and j=1920.
        if (i > j) {
            int k = i;
            i = j;
            j = k;
        }
        // The root is i wide and j tall, so it is always sized as a portrait screen. On a
        // 1920-wide, 1080-tall display it is still 1080 wide and 1920 tall.
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(i, j);
        localLinearLayout1.setLayoutParams(localLayoutParams1);
        localLinearLayout1.setBackgroundColor(-1);
        localLinearLayout1.setGravity(17);
        localLinearLayout1.setOrientation(1);
        localLinearLayout1.setVisibility(0);

        // Empty white spacer, 1% of j (19 px at j=1920), that pushes the header down from the top
        // edge.
        LinearLayout localLinearLayout2 = new LinearLayout(paramContext);
        localLinearLayout2.setBackgroundColor(-1);
        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(i, (int)(0.01D * j));
        localLinearLayout1.addView(localLinearLayout2, localLayoutParams2);

        // Header row holding, left to right, the close-button cell, the lock-icon cell and the
        // title.
        LinearLayout localLinearLayout3 = new LinearLayout(paramContext);
        localLinearLayout3.setGravity(17);
        localLinearLayout3.setOrientation(0);
        localLinearLayout3.setBackgroundColor(-1);

        // Cell for the close button, id 537067527. Its end gravity pushes the button toward the
        // cell's end edge.
        LinearLayout localLinearLayout4 = createRow(paramContext);
        localLinearLayout4.setId(537067527);
        localLinearLayout4.setGravity(8388613);

        // Close button, id 536879104, drawn with the btn_close image as its background. It has no
        // text or listener here.
        Button localButton1 = new Button(paramContext);
        localButton1.setId(536879104);
        localButton1.setBackgroundColor(-855310);
        localButton1.setGravity(8388613);
        AssetManager localAssetManager = paramContext.getAssets();
        InputStream localInputStream1 = null;
        // Unlike the keyboard panel's icon, an open failure here prints the stack trace. Either
        // way the code carries on and decodes from a possibly null stream.
        try {
            localInputStream1 = localAssetManager.open("MsspClient/icons/btn_close.png");
        }
        catch (IOException localIOException1)
        {
            localIOException1.printStackTrace();
        }
        Drawable localDrawable1 = Drawable.createFromStream(localInputStream1, null);
        FileUtils.closeQuietly(localInputStream1);
        localButton1.setBackground(localDrawable1);
        // The button is 3% of j square inside a 6%-of-j square cell, for example 57 px inside 115
        // px at j=1920.
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams((int)(j * 0.03D), (int)(j * 0.03D));
        localLinearLayout4.addView(localButton1, localLayoutParams3);

        LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams((int)(j * 0.06D), (int)(j * 0.06D));
        localLinearLayout3.addView(localLinearLayout4, localLayoutParams4);

        // Cell for the lock icon, 25% of i wide. Its end gravity pushes the icon against the title
        // that follows.
        LinearLayout localLinearLayout5 = createRow(paramContext);
        localLinearLayout5.setGravity(8388613);
        localLinearLayout5.setBackgroundColor(-1);

        // This plain TextView only shows the lock image as its background. It has no id, so it
        // cannot be looked up later.
        TextView localTextView1 = new TextView(paramContext);
        InputStream localInputStream2 = null;
        // This catch takes any Exception, not only IOException, and then logs it.
        try {
            localInputStream2 = localAssetManager.open("MsspClient/icons/lock_icon.png");
        }
        catch (Exception localException1)
        {
            localException1.printStackTrace();
        }
        Drawable localDrawable2 = Drawable.createFromStream(localInputStream2, null);
        FileUtils.closeQuietly(localInputStream2);
        localTextView1.setGravity(8388613);
        localTextView1.setBackground(localDrawable2);
        localTextView1.setVisibility(0);

        // The icon is 3.5% of j square (67 px at j=1920) in a cell 0.25i wide (270 px at i=1080)
        // and 0.06j tall.
        LinearLayout.LayoutParams localLayoutParams5 = new LinearLayout.LayoutParams((int)(j * 0.035D), (int)(j * 0.035D));
        localLinearLayout5.addView(localTextView1, localLayoutParams5);

        LinearLayout.LayoutParams localLayoutParams6 = new LinearLayout.LayoutParams((int)(i * 0.25D), (int)(j * 0.06D));
        localLinearLayout3.addView(localLinearLayout5, localLayoutParams6);

        TextView localTextView2 = new TextView(paramContext);
        // Title label, id 536870912, start-aligned, with two leading spaces in its text as a small
        // inset.
        localTextView2.setId(536870912);
        localTextView2.setBackgroundColor(-1);
        localTextView2.setGravity(8388611);
        localTextView2.setTextColor(-6710887);
        localTextView2.setTextSize(2, 15.0F);
        localTextView2.setText("  信步云数字证书认证");
        localTextView2.setVisibility(0);
        // The title is 70% of i wide. With the 0.06j close cell and the 0.25i icon cell beside it,
        // the header row asks for 115+270+756 px at 1080x1920.
        LinearLayout.LayoutParams localLayoutParams7 = new LinearLayout.LayoutParams((int)(i * 0.7D), (int)(j * 0.06D));
        localLinearLayout3.addView(localTextView2, localLayoutParams7);

        LinearLayout.LayoutParams localLayoutParams8 = new LinearLayout.LayoutParams(i, (int)(j * 0.06D));
        localLinearLayout1.addView(localLinearLayout3, localLayoutParams8);

        // White vertical block holding, in order: a top rule, the six-box row, a bottom rule and
        // the forgot-link row.
        LinearLayout localLinearLayout6 = new LinearLayout(paramContext);
        localLinearLayout6.setBackgroundColor(-1);
        localLinearLayout6.setGravity(17);
        localLinearLayout6.setOrientation(1);
        
        TextView localTextView3 = createDivider(paramContext);
        // Both rules and the box row are 12 px plus 72% of i wide, room for six boxes of 0.12i
        // each plus their 2-px separators. At i=1080 that is 12+777 = 789 px.
        LinearLayout.LayoutParams localLayoutParams11 = new LinearLayout.LayoutParams(12 + (int)(i * 0.72D), 2);
        localLinearLayout6.addView(localTextView3, localLayoutParams11);
        // Horizontal row that alternates 2-px separators with the six entry boxes, starting and
        // ending with a separator.
        LinearLayout localLinearLayout7 = new LinearLayout(paramContext);
        localLinearLayout7.setBackgroundColor(-1);
        localLinearLayout7.setGravity(17);
        localLinearLayout7.setOrientation(0);
        TextView localTextView4 = createDivider(paramContext);
        // Each vertical separator is 2 px wide and as tall as a box, 0.12i.
        LinearLayout.LayoutParams localLayoutParams12 = new LinearLayout.LayoutParams(2, (int)(i * 0.12D));
        localLinearLayout7.addView(localTextView4, localLayoutParams12);
        // First of six one-character boxes. Their ids run consecutively from 553648128 to
        // 553648133, left to right, so a caller can find the n-th box (counting from 0) as
        // 553648128 + n.
        EditText localEditText1 = new EditText(paramContext);
        localEditText1.setId(553648128);
        localEditText1.setBackgroundColor(-1);
        localEditText1.setGravity(17);
        localEditText1.setScrollX(5);
        localEditText1.setScrollY(5);
        localEditText1.setSingleLine();
        localEditText1.setMaxEms(1);
        InputFilter[] filters1 = new InputFilter[1];
        // A LengthFilter of 1 keeps each box to a single character, including text set from code,
        // so a multi-character value has to be spread over the six boxes one character at a time.
        filters1[0] = new InputFilter.LengthFilter(1);
        localEditText1.setFilters(filters1);
        localEditText1.setInputType(16);
        // Focus is off, as in the keyboard panel, so the boxes are filled only from code, for
        // example from the keypad below, and never from the system soft keyboard.
        localEditText1.setFocusable(false);
        localEditText1.setTextSize(2, 20.0F);
        localEditText1.setTextColor(-13421773);
        // Boxes are square, 12% of i on each side (129 px at i=1080). Both dimensions come from i,
        // so their size does not depend on the long side.
        LinearLayout.LayoutParams localLayoutParams13 = new LinearLayout.LayoutParams((int) (i * 0.12D), (int)(i * 0.12D));
        localLinearLayout7.addView(localEditText1, localLayoutParams13);
        TextView localTextView5 = createDivider(paramContext);
        LinearLayout.LayoutParams localLayoutParams14 = new LinearLayout.LayoutParams(2, (int)(i * 0.12D));
        localLinearLayout7.addView(localTextView5, localLayoutParams14);
        EditText localEditText2 = new EditText(paramContext);
        // Second box, id 553648129. Its settings are the same as the first box; only the id
        // changes.
        localEditText2.setId(553648129);
        localEditText2.setBackgroundColor(-1);
        localEditText2.setGravity(17);
        localEditText2.setScrollX(5);
        localEditText2.setScrollY(5);
        localEditText2.setSingleLine();
        localEditText2.setMaxEms(1);
        InputFilter[] filter2 = new InputFilter[1];
        filter2[0] = new InputFilter.LengthFilter(1);
        localEditText2.setFilters(filter2);
        localEditText2.setInputType(16);
        localEditText2.setFocusable(false);
        localEditText2.setTextSize(2, 20.0F);
        localEditText2.setTextColor(-13421773);
        localLayoutParams13 = new LinearLayout.LayoutParams((int) (i * 0.12D), (int)(i * 0.12D));
        localLinearLayout7.addView(localEditText2, localLayoutParams13);
        TextView localTextView6 = createDivider(paramContext);
        LinearLayout.LayoutParams localLayoutParams15 = new LinearLayout.LayoutParams(2, (int)(i * 0.12D));
        localLinearLayout7.addView(localTextView6, localLayoutParams15);
        EditText localEditText3 = new EditText(paramContext);
        // Third box, id 553648130.
        localEditText3.setId(553648130);
        localEditText3.setBackgroundColor(-1);
        localEditText3.setGravity(17);
        localEditText3.setScrollX(5);
        localEditText3.setScrollY(5);
        localEditText3.setSingleLine();
        localEditText3.setMaxEms(1);
        InputFilter[] filter3 = new InputFilter[1];
        filter3[0] = new InputFilter.LengthFilter(1);
        localEditText3.setFilters(filter3);
        localEditText3.setInputType(16);
        localEditText3.setFocusable(false);
        localEditText3.setTextSize(2, 20.0F);
        localEditText3.setTextColor(-13421773);
        localLayoutParams13 = new LinearLayout.LayoutParams((int) (i * 0.12D), (int)(i * 0.12D));
        localLinearLayout7.addView(localEditText3, localLayoutParams13);
        TextView localTextView7 = createDivider(paramContext);
        LinearLayout.LayoutParams localLayoutParams16 = new LinearLayout.LayoutParams(2, (int)(i * 0.12D));
        localLinearLayout7.addView(localTextView7, localLayoutParams16);
        EditText localEditText4 = new EditText(paramContext);
        // Fourth box, id 553648131.
        localEditText4.setId(553648131);
        localEditText4.setBackgroundColor(-1);
        localEditText4.setGravity(17);
        localEditText4.setScrollX(5);
        localEditText4.setScrollY(5);
        localEditText4.setSingleLine();
        localEditText4.setMaxEms(1);
        InputFilter[] filter4 = new InputFilter[1];
        filter4[0] = new InputFilter.LengthFilter(1);
        localEditText4.setFilters(filter4);
        localEditText4.setInputType(16);
        localEditText4.setFocusable(false);
        localEditText4.setTextSize(2, 20.0F);
        localEditText4.setTextColor(-13421773);
        localLayoutParams13 = new LinearLayout.LayoutParams((int) (i * 0.12D), (int)(i * 0.12D));
        localLinearLayout7.addView(localEditText4, localLayoutParams13);
        TextView localTextView8 = createDivider(paramContext);
        LinearLayout.LayoutParams localLayoutParams17 = new LinearLayout.LayoutParams(2, (int)(i * 0.12D));
        localLinearLayout7.addView(localTextView8, localLayoutParams17);
        EditText localEditText5 = new EditText(paramContext);
        // Fifth box, id 553648132.
        localEditText5.setId(553648132);
        localEditText5.setBackgroundColor(-1);
        localEditText5.setGravity(17);
        localEditText5.setScrollX(5);
        localEditText5.setScrollY(5);
        localEditText5.setSingleLine();
        localEditText5.setMaxEms(1);
        InputFilter[] filter5 = new InputFilter[1];
        filter5[0] = new InputFilter.LengthFilter(1);
        localEditText5.setFilters(filter5);
        localEditText5.setInputType(16);
        localEditText5.setFocusable(false);
        localEditText5.setTextSize(2, 20.0F);
        localEditText5.setTextColor(-13421773);
        localLayoutParams13 = new LinearLayout.LayoutParams((int) (i * 0.12D), (int)(i * 0.12D));
        localLinearLayout7.addView(localEditText5, localLayoutParams13);
        TextView localTextView9 = createDivider(paramContext);
        LinearLayout.LayoutParams localLayoutParams18 = new LinearLayout.LayoutParams(2, (int)(i * 0.12D));
        localLinearLayout7.addView(localTextView9, localLayoutParams18);
        EditText localEditText6 = new EditText(paramContext);
        // Sixth box, id 553648133. The separator after it closes the row.
        localEditText6.setId(553648133);
        localEditText6.setBackgroundColor(-1);
        localEditText6.setGravity(17);
        localEditText6.setScrollX(5);
        localEditText6.setScrollY(5);
        localEditText6.setSingleLine();
        localEditText6.setMaxEms(1);
        InputFilter[] filter6 = new InputFilter[1];
        filter6[0] = new InputFilter.LengthFilter(1);
        localEditText6.setFilters(filter6);
        localEditText6.setInputType(16);
        localEditText6.setFocusable(false);
        localEditText6.setTextSize(2, 20.0F);
        localEditText6.setTextColor(-13421773);
        localLayoutParams13 = new LinearLayout.LayoutParams((int) (i * 0.12D), (int)(i * 0.12D));
        localLinearLayout7.addView(localEditText6, localLayoutParams13);
        TextView localTextView10 = createDivider(paramContext);
        LinearLayout.LayoutParams localLayoutParams19 = new LinearLayout.LayoutParams(2, (int)(i * 0.12D));
        localLinearLayout7.addView(localTextView10, localLayoutParams19);
        // At i=1080 the row holds six 129-px boxes and seven 2-px separators, 788 px, inside a
        // 789-px slot, and is 129 px tall.
        localLayoutParams13 = new LinearLayout.LayoutParams(12 + (int) (i * 0.72D), (int) (i * 0.12D));
        localLinearLayout6.addView(localLinearLayout7, localLayoutParams13);
        TextView localTextView13 = createDivider(paramContext);
        LinearLayout.LayoutParams localLayoutParams22 = new LinearLayout.LayoutParams(12 + (int)(i * 0.72D), 2);
        localLinearLayout6.addView(localTextView13, localLayoutParams22);
        // Row for the forgot link, end-aligned so the button sits at the right in left-to-right
        // layouts.
        LinearLayout localLinearLayout14 = new LinearLayout(paramContext);
        localLinearLayout14.setBackgroundColor(-1);
        localLinearLayout14.setGravity(8388613);
        localLinearLayout14.setOrientation(0);
        // The forgot link starts from createButton with id 536870916, then gets a white
        // background, end gravity, 15sp text and the key text colour, so it reads as a text link
        // rather than a key.
        Button localButton13 = createButton(paramContext, 536870916);
        localButton13.setBackgroundColor(-1);
        localButton13.setGravity(8388613);
        localButton13.setText("忘记口令?");
        localButton13.setTextSize(2, 15.0F);
        localButton13.setTextColor(-16747576);
        // The link is 82% of i wide and 9% of j tall (885x172 px at 1080x1920).
        LinearLayout.LayoutParams localLayoutParams23 = new LinearLayout.LayoutParams((int)(i * 0.82D), (int)(j * 0.09D));
        localLinearLayout14.addView(localButton13, localLayoutParams23);
        LinearLayout.LayoutParams localLayoutParams24 = new LinearLayout.LayoutParams((int)(i * 0.82D), (int)(j * 0.09D));
        localLinearLayout6.addView(localLinearLayout14, localLayoutParams24);
        // The middle block is 19% of j tall (364 px at j=1920). Its content is 2+129+2+172 = 305
        // px, centred by its gravity.
        LinearLayout.LayoutParams localLayoutParams9 = new LinearLayout.LayoutParams(i, (int)(j * 0.19D));
        localLinearLayout1.addView(localLinearLayout6, localLayoutParams9);

        // Outer holder for the keypad, centring the keypad column horizontally.
        LinearLayout localLinearLayout8 = new LinearLayout(paramContext);
        localLinearLayout8.setBackgroundColor(-1);
        localLinearLayout8.setGravity(17);
        localLinearLayout8.setOrientation(0);
        // The keypad column has id 537067525. It is made with createRow and then switched to
        // vertical so its two rows stack.
        LinearLayout localLinearLayout9 = createRow(paramContext);
        localLinearLayout9.setId(537067525);
        localLinearLayout9.setOrientation(1);
        LinearLayout localLinearLayout10 = createRow(paramContext);
        localLinearLayout10.setOrientation(0);
        // Digit ids follow the rule 536875008 + digit. "1" is 536875009 here, "7" below is
        // 536875015 and "0" is 536875008, so a handler can recover the digit by subtracting the
        // base.
        Button localButton2 = createNumberButton(paramContext, 536875009);
        localButton2.setText("1");
        // Each key is a sixth of i wide, found by integer division (1080/6 = 180 px), and 9% of j
        // tall (172 px at j=1920). Six such keys fill the row.
        LinearLayout.LayoutParams localLayoutParams10 = new LinearLayout.LayoutParams(i / 6, (int)(j * 0.09D));
        localLinearLayout10.addView(localButton2, localLayoutParams10);

        Button localButton3 = createNumberButton(paramContext, 536875010);
        localButton3.setText("2");
        localLayoutParams10 = new LinearLayout.LayoutParams(i / 6, (int)(j * 0.09D));
        localLinearLayout10.addView(localButton3, localLayoutParams10);

        Button localButton4 = createNumberButton(paramContext, 536875011);
        localButton4.setText("3");
        localLayoutParams10 = new LinearLayout.LayoutParams(i / 6, (int)(j * 0.09D));
        localLinearLayout10.addView(localButton4, localLayoutParams10);

        Button localButton5 = createNumberButton(paramContext, 536875012);
        localButton5.setText("4");
        localLayoutParams10 = new LinearLayout.LayoutParams(i / 6, (int)(j * 0.09D));
        localLinearLayout10.addView(localButton5, localLayoutParams10);

        Button localButton6 = createNumberButton(paramContext, 536875013);
        localButton6.setText("5");
        localLayoutParams10 = new LinearLayout.LayoutParams(i / 6, (int)(j * 0.09D));
        localLinearLayout10.addView(localButton6, localLayoutParams10);

        Button localButton7 = createNumberButton(paramContext, 536875014);
        localButton7.setText("6");
        localLayoutParams10 = new LinearLayout.LayoutParams(i / 6, (int)(j * 0.09D));
        localLinearLayout10.addView(localButton7, localLayoutParams10);

        // The first row is i wide and 0.09j tall, matching its keys.
        localLayoutParams10 = new LinearLayout.LayoutParams(i, (int)(j * 0.09D));
        localLinearLayout9.addView(localLinearLayout10, localLayoutParams10);
        // Second row: a blank key, the digits 7, 8, 9 and 0, and the delete cell, again six cells
        // of i/6.
        LinearLayout localLinearLayout11 = createRow(paramContext);
        // Blank key, id 536879105, with empty text. It keeps the six-column grid aligned and
        // remains clickable and findable by id.
        Button localButton8 = createFunctionButton(paramContext, 536879105);
        localButton8.setText("");
        localLayoutParams10 = new LinearLayout.LayoutParams(i / 6, (int)(j * 0.09D));
        localLinearLayout11.addView(localButton8, localLayoutParams10);

        // Row two uses createFunctionButton, so its keys get a different background value from the
        // createNumberButton keys in row one.
        Button localButton9 = createFunctionButton(paramContext, 536875015);
        localButton9.setText("7");
        localLayoutParams10 = new LinearLayout.LayoutParams(i / 6, (int)(j * 0.09D));
        localLinearLayout11.addView(localButton9, localLayoutParams10);

        Button localButton10 = createFunctionButton(paramContext, 536875016);
        localButton10.setText("8");
        localLayoutParams10 = new LinearLayout.LayoutParams(i / 6, (int)(j * 0.09D));
        localLinearLayout11.addView(localButton10, localLayoutParams10);

        Button localButton11 = createFunctionButton(paramContext, 536875017);
        localButton11.setText("9");
        localLayoutParams10 = new LinearLayout.LayoutParams(i / 6, (int)(j * 0.09D));
        localLinearLayout11.addView(localButton11, localLayoutParams10);

        // "0" comes after 9 on screen but has the lowest id of the digits, 536875008, the base of
        // the id rule.
        Button localButton12 = createFunctionButton(paramContext, 536875008);
        localButton12.setText("0");
        localLayoutParams10 = new LinearLayout.LayoutParams(i / 6, (int)(j * 0.09D));
        localLinearLayout11.addView(localButton12, localLayoutParams10);

        // Delete cell, id 537067526, given the same background value as the function keys so it
        // blends with the rest of row two.
        LinearLayout localLinearLayout12 = createRow(paramContext);
        localLinearLayout12.setId(537067526);
        localLinearLayout12.setBackgroundColor(-1381654);
        // Delete button, id 536879106, drawn with the btn_delete image as its background.
        Button localButton14 = createFunctionButton(paramContext, 536879106);
        localButton14.setGravity(0);
        InputStream localInputStream3 = null;
        // An open failure here is swallowed without logging, and decoding goes ahead on a null
        // stream.
        try {
            localInputStream3 = localAssetManager.open("MsspClient/icons/btn_delete.png");
        }
        catch (IOException localIOException2) {
        }
        Drawable localDrawable3 = Drawable.createFromStream(localInputStream3, null);
        FileUtils.closeQuietly(localInputStream3);
        localButton14.setBackground(localDrawable3);
        // The icon is half the cell in each direction, i/12 by 0.045j (90x86 px at 1080x1920),
        // inside an i/6 by 0.09j cell.
        localLayoutParams10 = new LinearLayout.LayoutParams(i / 12, (int)(j * 0.045D));
        localLinearLayout12.addView(localButton14, localLayoutParams10);
        localLayoutParams10 = new LinearLayout.LayoutParams(i / 6, (int)(j * 0.09D));
        localLinearLayout11.addView(localLinearLayout12, localLayoutParams10);

        localLayoutParams10 = new LinearLayout.LayoutParams(i, (int)(j * 0.09D));
        localLinearLayout9.addView(localLinearLayout11, localLayoutParams10);
        // Keypad height is 0.18j, exactly the two 0.09j rows (345 px at j=1920). The layout params
        // variables are reused here for new objects.
        localLayoutParams22 = new LinearLayout.LayoutParams(i, (int)(j * 0.18D));
        localLinearLayout8.addView(localLinearLayout9, localLayoutParams22);
        localLayoutParams24 = new LinearLayout.LayoutParams(i, (int)(j * 0.18D));
        localLinearLayout1.addView(localLinearLayout8, localLayoutParams24);
        // As with the keyboard panel, the caller attaches the returned tree and finds the boxes
        // and keys through the ids above.
        return localLinearLayout1;
    }

    private static Button createFunctionButton(Context paramContext, int paramInt) {
        Button localButton = new Button(paramContext);
        localButton.setId(paramInt);
        localButton.setBackgroundColor(-1381654);
        localButton.setGravity(17);
        localButton.setTextColor(-6710887);
        localButton.setTextSize(2, 20.0F);
        localButton.setVisibility(0);
        return localButton;
    }

    /**
     * Builds a fingerprint prompt: title, fingerprint image, message line, a 2-px rule and a
     * cancel button, stacked vertically. The panel width i is 80% of the short side and its height
     * j is 80% of i. The children's shares of j (0.2+0.45+0.15+0.2) sum to the whole height apart
     * from the rule. At a 1080-px short side that is 138+310+103+2+138 = 691 px, which equals j.
     */
    public static LinearLayout createFingerprintLayout(Context paramContext) {
        LinearLayout localLinearLayout1 = new LinearLayout(paramContext);
        WindowManager localWindowManager = (WindowManager)paramContext.getSystemService("window");
        int i = localWindowManager.getDefaultDisplay().getHeight();
        int j = localWindowManager.getDefaultDisplay().getWidth();
        // Both branches keep 80% of whichever side is shorter: width when in portrait, height when
        // in landscape. A 1080x1920 screen gives i=864 either way.
        if (i > j) {
            i = (int)(0.8D * j);
        }
        else
            i = (int)(0.8D * i);
        // The height is derived from the new width, not from the screen, so the panel keeps a 5:4
        // shape. For example, i=864 gives j=(int)691.2=691.
        j = (int)(0.8D * i);
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(i, j);
        localLinearLayout1.setLayoutParams(localLayoutParams1);
        localLinearLayout1.setGravity(17);
        localLinearLayout1.setBackgroundColor(-1);
        localLinearLayout1.setOrientation(1);
        localLinearLayout1.setVisibility(0);

        TextView localTextView1 = new TextView(paramContext);
        // Title label, id 1610612737, 20sp and centred.
        localTextView1.setId(1610612737);
        localTextView1.setGravity(17);
        localTextView1.setText("验证指纹");
        localTextView1.setTextColor(-10132123);
        localTextView1.setTextSize(2, 20.0F);
        localTextView1.setVisibility(0);

        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(i, (int)(j * 0.2D));
        localLinearLayout1.addView(localTextView1, localLayoutParams2);

        // FrameLayout area holding a centring row that contains the fingerprint image.
        FrameLayout localFrameLayout = new FrameLayout(paramContext);
        localFrameLayout.setBackgroundColor(-1);
        localFrameLayout.setVisibility(0);
        AssetManager localAssetManager = paramContext.getAssets();
        InputStream localInputStream1 = null;
        // Any exception from opening the check image is swallowed, and decoding then runs on a
        // possibly null stream.
        try {
            localInputStream1 = localAssetManager.open("MsspClient/icons/finger_check.png");
        }
        catch (Exception localException1) {
        }
        Drawable localDrawable1 = Drawable.createFromStream(localInputStream1, "");
        FileUtils.closeQuietly(localInputStream1);

        try
        {
            // Opens the failure image and closes it at once without building a drawable from it.
            // Any exception, including a missing asset, is ignored and layout carries on.
            localAssetManager.open("MsspClient/icons/finger_fail.png").close();
        }
        catch (Exception localException2) {
        }
        // Image view, id 1610612738, showing the check image as its background. Callers can swap
        // that background through this id.
        ImageView localImageView = new ImageView(paramContext);
        localImageView.setId(1610612738);
        localImageView.setBackgroundDrawable(localDrawable1);
        localImageView.setVisibility(0);

        LinearLayout localLinearLayout2 = new LinearLayout(paramContext);
        localLinearLayout2.setGravity(17);
        localLinearLayout2.setOrientation(0);
        localLinearLayout2.setVisibility(0);

        // The image is a square 20% of i (172 px at i=864), centred by its row.
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams((int)(i * 0.2D), (int)(i * 0.2D));
        localLinearLayout2.addView(localImageView, localLayoutParams3);

        // The centring row fills the frame, i wide and 0.45j tall, and the frame is given the same
        // size in the outer layout.
        FrameLayout.LayoutParams localLayoutParams4 = new FrameLayout.LayoutParams(i, (int)(j * 0.45D));
        localFrameLayout.addView(localLinearLayout2, localLayoutParams4);

        LinearLayout.LayoutParams localLayoutParams5 = new LinearLayout.LayoutParams(i, (int)(j * 0.45D));
        localLinearLayout1.addView(localFrameLayout, localLayoutParams5);

        TextView localTextView2 = new TextView(paramContext);
        // Message label, id 1610612740, 18sp, under the image.
        localTextView2.setId(1610612740);
        localTextView2.setGravity(17);
        localTextView2.setText("使用指纹来验证身份");
        localTextView2.setTextSize(2, 18.0F);
        localTextView2.setTextColor(-10132123);
        localTextView2.setVisibility(0);
        LinearLayout.LayoutParams localLayoutParams6 = new LinearLayout.LayoutParams(i, (int)(j * 0.15D));
        localLinearLayout1.addView(localTextView2, localLayoutParams6);

        // A bare LinearLayout with only a background acts as a 2-px full-width rule above the
        // cancel button.
        LinearLayout localLinearLayout3 = new LinearLayout(paramContext);
        localLinearLayout3.setBackgroundColor(-1776412);
        LinearLayout.LayoutParams localLayoutParams7 = new LinearLayout.LayoutParams(i, 2);
        localLinearLayout1.addView(localLinearLayout3, localLayoutParams7);

        // The cancel button, id 1610612741, is built directly rather than through createButton, so
        // only the background, text, size and colour set here differ from a plain platform Button.
        Button localButton = new Button(paramContext);
        localButton.setId(1610612741);
        localButton.setBackgroundColor(16777215);
        localButton.setText("取消");
        localButton.setTextSize(2, 20.0F);
        localButton.setTextColor(-14980443);
        localButton.setVisibility(0);
        // The cancel button takes the last 20% of j, the same height as the title.
        LinearLayout.LayoutParams localLayoutParams8 = new LinearLayout.LayoutParams(i, (int)(j * 0.2D));
        localLinearLayout1.addView(localButton, localLayoutParams8);
        return localLinearLayout1;
    }

    /**
     * Builds a small dialog with a header (title and an "X" close label), a message area and a row
     * of confirm and back buttons, separated by 1-px rules. The width i is 80% of the short side
     * and the height j is 0.618 of i. A 1080-px short side gives i=864 and j=533, split into 133
     * (header) + 266 (body) + 133 (buttons) px plus two rules.
     */
    public static LinearLayout createLoginLayout(Context paramContext) {
        LinearLayout localLinearLayout1 = new LinearLayout(paramContext);
        WindowManager localWindowManager = (WindowManager)paramContext.getSystemService("window");
        int i = localWindowManager.getDefaultDisplay().getHeight();
        int j = localWindowManager.getDefaultDisplay().getWidth();
        // Both branches keep 80% of the shorter display side, so rotation does not change the
        // dialog width.
        if (i > j) {
            i = (int)(0.8D * j);
        }
        else {
            i = (int)(0.8D * i);
        }
        // Deriving j from i fixes the dialog's proportions. For example, i=864 gives
        // j=(int)533.952=533.
        j = (int)(0.618D * i);
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(i, j);
        localLinearLayout1.setLayoutParams(localLayoutParams1);
        localLinearLayout1.setGravity(17);
        localLinearLayout1.setBackgroundColor(-1315861);
        localLinearLayout1.setOrientation(1);
        localLinearLayout1.setVisibility(0);

        LinearLayout localLinearLayout2 = new LinearLayout(paramContext);
        localLinearLayout2.setGravity(17);
        localLinearLayout2.setBackgroundColor(-1315861);
        localLinearLayout2.setVisibility(0);
        localLinearLayout2.setOrientation(0);

        TextView localTextView1 = new TextView(paramContext);
        localTextView1.setId(1342177281);
        localTextView1.setBackgroundColor(-1315861);
        // Padding of 20 px on the left and 10 px top and bottom keeps the title text off the
        // dialog edge. The right side gets no padding because the close column follows.
        localTextView1.setPadding(20, 10, 0, 10);
        localTextView1.setGravity(17);
        localTextView1.setTextColor(-9342607);
        localTextView1.setTextSize(2, 18.0F);
        localTextView1.setText("登录");
        localTextView1.setVisibility(0);
        // The title takes the width left after the 0.125j close column: (int)(864-66.625) = 797
        // px, leaving 66 px for the close column in an 864-px row.
        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams((int)(i - j * 0.125D), (int)(j * 0.25D));
        localLinearLayout2.addView(localTextView1, localLayoutParams2);

        // Top gravity lifts the "X" to the top of its column, so the close label sits in the
        // header's top corner rather than in its middle.
        LinearLayout localLinearLayout3 = new LinearLayout(paramContext);
        localLinearLayout3.setGravity(48);
        localLinearLayout3.setBackgroundColor(-1315861);
        localLinearLayout3.setOrientation(1);
        localLinearLayout3.setVisibility(0);
        // Close label, id 1342177285. It is a plain TextView with text "X" and no padding, not a
        // Button.
        TextView localView = new TextView(paramContext);
        localView.setId(1342177285);
        localView.setGravity(17);
        localView.setPadding(0, 0, 0, 0);
        localView.setText("X");
        localView.setTextSize(2, 18.0F);
        localView.setBackgroundColor(-1315861);
        localView.setTextColor(-9342607);
        // The "X" cell is a 0.125j square (66 px at j=533) in a column that is 0.125j wide and
        // 0.25j tall.
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams((int)(j * 0.125D), (int)(j * 0.125D));
        localLinearLayout3.addView(localView, localLayoutParams3);
        LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams((int) (j * 0.125D), (int) (j * 0.25D));
        localLinearLayout2.addView(localLinearLayout3, localLayoutParams4);

        LinearLayout.LayoutParams localLayoutParams5 = new LinearLayout.LayoutParams(i, (int) (j * 0.25D));
        localLinearLayout1.addView(localLinearLayout2, localLayoutParams5);

        TextView localView2 = new TextView(paramContext);
        // The params passed to addView below are the ones the parent keeps, because addView sets
        // them on the child, replacing those set on this line. Both are i by 1 px, so the result
        // is the same.
        localView2.setLayoutParams(new LinearLayout.LayoutParams(i, 1));
        localView2.setBackgroundColor(-2236963);
        LinearLayout.LayoutParams localLayoutParams6 = new LinearLayout.LayoutParams(i, 1);
        localLinearLayout1.addView(localView2, localLayoutParams6);

        LinearLayout localLinearLayout4 = new LinearLayout(paramContext);
        localLinearLayout4.setGravity(17);
        localLinearLayout4.setBackgroundColor(-1315861);
        localLinearLayout4.setVisibility(0);

        TextView localTextView3 = new TextView(paramContext);
        // Message label, id 1342177282. No text is set here; it wraps its content and is centred
        // in the body, so the caller fills it in.
        localTextView3.setId(1342177282);
        localTextView3.setBackgroundColor(-1315861);
        localTextView3.setGravity(17);
        localTextView3.setTextColor(-9342607);
        localTextView3.setTextSize(2, 15.0F);
        localTextView3.setVisibility(0);
        LinearLayout.LayoutParams localLayoutParams7 = new LinearLayout.LayoutParams(-2, -2);
        localLinearLayout4.addView(localTextView3, localLayoutParams7);
        // The body is half of j (266 px at j=533). The wrap-content message is centred inside it
        // both ways.
        LinearLayout.LayoutParams localLayoutParams8 = new LinearLayout.LayoutParams(i, (int) (j * 0.5D));
        localLinearLayout1.addView(localLinearLayout4, localLayoutParams8);

        TextView localView3 = new TextView(paramContext);
        localView3.setLayoutParams(new LinearLayout.LayoutParams(i, 1));
        localView3.setBackgroundColor(-2236963);
        LinearLayout.LayoutParams localLayoutParams9 = new LinearLayout.LayoutParams(i, 1);
        localLinearLayout1.addView(localView3, localLayoutParams9);
        LinearLayout localLinearLayout5 = new LinearLayout(paramContext);
        localLinearLayout5.setGravity(17);
        localLinearLayout5.setBackgroundColor(-1315861);
        localLinearLayout5.setVisibility(0);
        localLinearLayout5.setOrientation(0);

        Button localButton1 = new Button(paramContext);
        // Confirm button, id 1342177283.
        localButton1.setId(1342177283);
        localButton1.setBackgroundColor(-1315861);
        localButton1.setGravity(17);
        localButton1.setTextSize(2, 18.0F);
        localButton1.setVisibility(0);
        localButton1.setText("确认");
        localButton1.setTextColor(-9342607);
        // Each button is half the dialog width (432 px at i=864), and the 1-px separator between
        // them makes the row 1 px wider than i.
        LinearLayout.LayoutParams localLayoutParams10 = new LinearLayout.LayoutParams((int)(i * 0.5D), (int)(j * 0.25D));
        localLinearLayout5.addView(localButton1, localLayoutParams10);
        TextView localTextView4 = new TextView(paramContext);
        localTextView4.setBackgroundColor(-2236963);
        LinearLayout.LayoutParams localLayoutParams11 = new LinearLayout.LayoutParams(1, (int)(j * 0.25D));
        localLinearLayout5.addView(localTextView4, localLayoutParams11);
        Button localButton2 = new Button(paramContext);
        // Back button, id 1342177284.
        localButton2.setId(1342177284);
        localButton2.setBackgroundColor(-1315861);
        localButton2.setGravity(17);
        localButton2.setTextSize(2, 18.0F);
        localButton2.setVisibility(0);
        localButton2.setText("返回");
        localButton2.setTextColor(-9342607);
        LinearLayout.LayoutParams localLayoutParams12 = new LinearLayout.LayoutParams((int)(i * 0.5D), (int)(j * 0.25D));
        localLinearLayout5.addView(localButton2, localLayoutParams12);
        // The button row takes the last quarter of j, matching the header height.
        LinearLayout.LayoutParams localLayoutParams13 = new LinearLayout.LayoutParams(i, (int)(j * 0.25D));
        localLinearLayout1.addView(localLinearLayout5, localLayoutParams13);
        return localLinearLayout1;
    }

    /**
     * Same geometry and styling as createLoginLayout, but with its own id set from 536870913 to
     * 536870916 and only one button in the bottom row.
     */
    public static LinearLayout createConfirmLayout(Context paramContext) {
        LinearLayout localLinearLayout1 = new LinearLayout(paramContext);
        WindowManager localWindowManager = (WindowManager)paramContext.getSystemService("window");
        int i = localWindowManager.getDefaultDisplay().getHeight();
        int j = localWindowManager.getDefaultDisplay().getWidth();
        // The short-side selection and 0.618 ratio are identical to createLoginLayout, so both
        // dialogs come out the same size on a given display.
        if (i > j)
            i = (int)(0.8D * j);
        else
            i = (int)(0.8D * i);
        j = (int)(0.618D * i);

        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(i, j);
        localLinearLayout1.setLayoutParams(localLayoutParams1);
        localLinearLayout1.setGravity(17);
        localLinearLayout1.setBackgroundColor(-1315861);
        localLinearLayout1.setOrientation(1);
        localLinearLayout1.setVisibility(0);

        LinearLayout localLinearLayout2 = new LinearLayout(paramContext);
        localLinearLayout2.setGravity(17);
        localLinearLayout2.setBackgroundColor(-1315861);
        localLinearLayout2.setVisibility(0);
        localLinearLayout2.setOrientation(0);
        TextView localTextView1 = new TextView(paramContext);
        // Title id 536870913.
        localTextView1.setId(536870913);
        localTextView1.setBackgroundColor(-1315861);
        localTextView1.setPadding(20, 10, 0, 10);
        localTextView1.setGravity(17);
        localTextView1.setTextColor(-9342607);
        localTextView1.setTextSize(2, 18.0F);
        localTextView1.setText("登录");
        localTextView1.setVisibility(0);

        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams((int)(i - j * 0.125D), (int)(j * 0.25D));
        localLinearLayout2.addView(localTextView1, localLayoutParams2);

        LinearLayout localLinearLayout3 = new LinearLayout(paramContext);
        localLinearLayout3.setGravity(48);
        localLinearLayout3.setBackgroundColor(-1315861);
        localLinearLayout3.setOrientation(1);
        localLinearLayout3.setVisibility(0);
        TextView localTextView2 = new TextView(paramContext);
        // The close label's id, 536870916, has the same value as the forgot button in
        // createCertAuthLayout. A lookup by this id finds whichever of the two is in the tree
        // being searched.
        localTextView2.setId(536870916);
        localTextView2.setGravity(17);
        localTextView2.setPadding(0, 0, 0, 0);
        localTextView2.setText("X");
        localTextView2.setTextSize(2, 18.0F);
        localTextView2.setBackgroundColor(-1315861);
        localTextView2.setTextColor(-9342607);

        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams((int)(j * 0.125D), (int)(j * 0.125D));
        localLinearLayout3.addView(localTextView2, localLayoutParams3);

        LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams((int)(j * 0.125D), (int)(j * 0.25D));
        localLinearLayout2.addView(localLinearLayout3, localLayoutParams4);

        LinearLayout.LayoutParams localLayoutParams5 = new LinearLayout.LayoutParams(i, (int)(j * 0.25D));
        localLinearLayout1.addView(localLinearLayout2, localLayoutParams5);

        TextView localTextView3 = new TextView(paramContext);
        localTextView3.setLayoutParams(new LinearLayout.LayoutParams(i, 1));
        localTextView3.setBackgroundColor(-2236963);
        LinearLayout.LayoutParams localLayoutParams6 = new LinearLayout.LayoutParams(i, 1);
        localLinearLayout1.addView(localTextView3, localLayoutParams6);

        LinearLayout localLinearLayout4 = new LinearLayout(paramContext);
        localLinearLayout4.setGravity(17);
        localLinearLayout4.setBackgroundColor(-1315861);
        localLinearLayout4.setVisibility(0);

        TextView localTextView4 = new TextView(paramContext);
        // Message id 536870914, left empty for the caller to fill in, as in the login dialog.
        localTextView4.setId(536870914);
        localTextView4.setBackgroundColor(-1315861);
        localTextView4.setGravity(17);
        localTextView4.setTextColor(-9342607);
        localTextView4.setTextSize(2, 15.0F);
        localTextView4.setVisibility(0);
        LinearLayout.LayoutParams localLayoutParams7 = new LinearLayout.LayoutParams(-2, -2);
        localLinearLayout4.addView(localTextView4, localLayoutParams7);
        LinearLayout.LayoutParams localLayoutParams8 = new LinearLayout.LayoutParams(i, (int)(j * 0.5D));
        localLinearLayout1.addView(localLinearLayout4, localLayoutParams8);

        TextView localTextView5 = new TextView(paramContext);
        localTextView5.setLayoutParams(new LinearLayout.LayoutParams(i, 1));
        localTextView5.setBackgroundColor(-2236963);
        LinearLayout.LayoutParams localLayoutParams9 = new LinearLayout.LayoutParams(i, 1);
        localLinearLayout1.addView(localTextView5, localLayoutParams9);
        LinearLayout localLinearLayout5 = new LinearLayout(paramContext);
        localLinearLayout5.setGravity(17);
        localLinearLayout5.setBackgroundColor(-1315861);
        localLinearLayout5.setVisibility(0);
        localLinearLayout5.setOrientation(0);
        Button localButton1 = new Button(paramContext);
        // Confirm button, id 536870915. It is half of i wide and is the only child of its row, so
        // the row's centre gravity puts it in the middle.
        localButton1.setId(536870915);
        localButton1.setBackgroundColor(-1315861);
        localButton1.setGravity(17);
        localButton1.setTextSize(2, 18.0F);
        localButton1.setVisibility(0);
        localButton1.setText("确认");
        localButton1.setTextColor(-9342607);
        LinearLayout.LayoutParams localLayoutParams10 = new LinearLayout.LayoutParams((int)(i * 0.5D), (int)(j * 0.25D));
        localLinearLayout5.addView(localButton1, localLayoutParams10);
        LinearLayout.LayoutParams localLayoutParams11 = new LinearLayout.LayoutParams(i, (int)(j * 0.25D));
        localLinearLayout1.addView(localLinearLayout5, localLayoutParams11);
        return localLinearLayout1;
    }

    /**
     * Plain TextView with only a background colour, which is the same value createButton uses for
     * key text. Its shape comes entirely from the params each caller passes: 1-px horizontal
     * rules, 1- or 2-px vertical separators, or the blank side cells of the second letter row.
     */
    private static TextView createDivider(Context paramContext)
    {
        TextView localTextView = new TextView(paramContext);
        localTextView.setBackgroundColor(-16747576);
        return localTextView;
    }

    /**
     * White, centred, horizontal LinearLayout used for key rows and keypad rows. Callers such as
     * createCertAuthLayout change its orientation, gravity or background afterwards where a cell
     * needs something else.
     */
    private static LinearLayout createRow(Context paramContext)
    {
        LinearLayout localLinearLayout = new LinearLayout(paramContext);
        localLinearLayout.setBackgroundColor(-1);
        localLinearLayout.setGravity(17);
        localLinearLayout.setOrientation(0);
        return localLinearLayout;
    }

    /**
     * Third copy of the title/message/buttons dialog, private to this class. It uses the same
     * sizing as createLoginLayout (i = 80% of the short side, j = 0.618*i) and the ids 1073741825
     * to 1073741829.
     */
    private static LinearLayout createDialogLayout(Context paramContext) {
        LinearLayout localLinearLayout1 = new LinearLayout(paramContext);
        WindowManager localWindowManager = (WindowManager)paramContext.getSystemService("window");
        int i = localWindowManager.getDefaultDisplay().getHeight();
        int j = localWindowManager.getDefaultDisplay().getWidth();
        if (i > j) {
            i = (int)(0.8D * j);
        }
        else {
            i = (int)(0.8D * i);
        }
        j = (int)(0.618D * i);
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(i, j);
        localLinearLayout1.setLayoutParams(localLayoutParams1);
        localLinearLayout1.setGravity(17);
        localLinearLayout1.setBackgroundColor(-1315861);
        localLinearLayout1.setOrientation(1);
        localLinearLayout1.setVisibility(0);
        LinearLayout localLinearLayout2 = new LinearLayout(paramContext);
        localLinearLayout2.setGravity(17);
        localLinearLayout2.setBackgroundColor(-1315861);
        localLinearLayout2.setVisibility(0);
        localLinearLayout2.setOrientation(0);
        TextView localTextView1 = new TextView(paramContext);
        // Title id 1073741825.
        localTextView1.setId(1073741825);
        localTextView1.setBackgroundColor(-1315861);
        localTextView1.setPadding(20, 10, 0, 10);
        localTextView1.setGravity(17);
        localTextView1.setTextColor(-9342607);
        localTextView1.setTextSize(2, 18.0F);
        localTextView1.setText("登录");
        localTextView1.setVisibility(0);
        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams((int)(i - j * 0.125D), (int)(j * 0.25D));
        localLinearLayout2.addView(localTextView1, localLayoutParams2);

        LinearLayout localLinearLayout3 = new LinearLayout(paramContext);
        localLinearLayout3.setGravity(48);
        localLinearLayout3.setBackgroundColor(-1315861);
        localLinearLayout3.setOrientation(1);
        localLinearLayout3.setVisibility(0);
        TextView localTextView2 = new TextView(paramContext);
        // Close "X" label id 1073741829, the highest id in this dialog's range.
        localTextView2.setId(1073741829);
        localTextView2.setGravity(17);
        localTextView2.setPadding(0, 0, 0, 0);
        localTextView2.setText("X");
        localTextView2.setTextSize(2, 18.0F);
        localTextView2.setBackgroundColor(-1315861);
        localTextView2.setTextColor(-9342607);
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams((int)(j * 0.125D), (int)(j * 0.125D));
        localLinearLayout3.addView(localTextView2, localLayoutParams3);

        LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams((int)(j * 0.125D), (int)(j * 0.25D));
        localLinearLayout2.addView(localLinearLayout3, localLayoutParams4);

        LinearLayout.LayoutParams localLayoutParams5 = new LinearLayout.LayoutParams(i, (int)(j * 0.25D));
        localLinearLayout1.addView(localLinearLayout2, localLayoutParams5);

        TextView localTextView3 = new TextView(paramContext);
        localTextView3.setLayoutParams(new LinearLayout.LayoutParams(i, 1));
        localTextView3.setBackgroundColor(-2236963);
        LinearLayout.LayoutParams localLayoutParams6 = new LinearLayout.LayoutParams(i, 1);
        localLinearLayout1.addView(localTextView3, localLayoutParams6);

        LinearLayout localLinearLayout4 = new LinearLayout(paramContext);
        localLinearLayout4.setGravity(17);
        localLinearLayout4.setBackgroundColor(-1315861);
        localLinearLayout4.setVisibility(0);
        TextView localTextView4 = new TextView(paramContext);
        // Message id 1073741826, wrap-content and with no text set.
        localTextView4.setId(1073741826);
        localTextView4.setBackgroundColor(-1315861);
        localTextView4.setGravity(17);
        localTextView4.setTextColor(-9342607);
        localTextView4.setTextSize(2, 15.0F);
        localTextView4.setVisibility(0);
        LinearLayout.LayoutParams localLayoutParams7 = new LinearLayout.LayoutParams(-2, -2);
        localLinearLayout4.addView(localTextView4, localLayoutParams7);
        LinearLayout.LayoutParams localLayoutParams8 = new LinearLayout.LayoutParams(i, (int)(j * 0.5D));
        localLinearLayout1.addView(localLinearLayout4, localLayoutParams8);

        TextView localTextView5 = new TextView(paramContext);
        localTextView5.setLayoutParams(new LinearLayout.LayoutParams(i, 1));
        localTextView5.setBackgroundColor(-2236963);
        LinearLayout.LayoutParams localLayoutParams9 = new LinearLayout.LayoutParams(i, 1);
        localLinearLayout1.addView(localTextView5, localLayoutParams9);

        LinearLayout localLinearLayout5 = new LinearLayout(paramContext);
        localLinearLayout5.setGravity(17);
        localLinearLayout5.setBackgroundColor(-1315861);
        localLinearLayout5.setVisibility(0);
        localLinearLayout5.setOrientation(0);
        Button localButton1 = new Button(paramContext);
        // Confirm button id 1073741827, half of i wide.
        localButton1.setId(1073741827);
        localButton1.setBackgroundColor(-1315861);
        localButton1.setGravity(17);
        localButton1.setTextSize(2, 18.0F);
        localButton1.setVisibility(0);
        localButton1.setText("确认");
        localButton1.setTextColor(-9342607);

        LinearLayout.LayoutParams localLayoutParams10 = new LinearLayout.LayoutParams((int)(i * 0.5D), (int)(j * 0.25D));
        localLinearLayout5.addView(localButton1, localLayoutParams10);

        TextView localTextView6 = new TextView(paramContext);
        localTextView6.setBackgroundColor(-2236963);
        LinearLayout.LayoutParams localLayoutParams11 = new LinearLayout.LayoutParams(1, (int)(j * 0.25D));
        localLinearLayout5.addView(localTextView6, localLayoutParams11);

        Button localButton2 = new Button(paramContext);
        // Back button id 1073741828, to the right of the 1-px separator, again half of i wide.
        localButton2.setId(1073741828);
        localButton2.setBackgroundColor(-1315861);
        localButton2.setGravity(17);
        localButton2.setTextSize(2, 18.0F);
        localButton2.setVisibility(0);
        localButton2.setText("返回");
        localButton2.setTextColor(-9342607);
        LinearLayout.LayoutParams localLayoutParams12 = new LinearLayout.LayoutParams((int)(i * 0.5D), (int)(j * 0.25D));
        localLinearLayout5.addView(localButton2, localLayoutParams12);
        LinearLayout.LayoutParams localLayoutParams13 = new LinearLayout.LayoutParams(i, (int)(j * 0.25D));
        localLinearLayout1.addView(localLinearLayout5, localLayoutParams13);
        // Returns the root sized i by j, ready for the caller to attach, like the other builders.
        return localLinearLayout1;
    }
}

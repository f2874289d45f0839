/*
 * Creates a LinearLayout that holds a single WebView. The constructor with a mode can make both
 * the layout and the WebView transparent. The constructor without one always uses the opaque
 * setup.
 */
package cn.org.bjca.signet.component.core.widget;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.org.bjca.signet.component.core.common.ErrorCodes;

/**
 * Full-screen container for one WebView. Both the container and the WebView fill the parent.
 */
public class WebViewLayout extends LinearLayout {
    public WebViewLayout(Context context) {
        super(context);
        // This goes through the public setup without a mode, so the transparent check never
        // applies here.
        setup(context);
    }
    public WebViewLayout(Context context, int mode) {
        super(context);
        setup(context, mode);
    }

    private void setup(Context context, int mode) {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // A mode listed in ErrorCodes.transparentCodes gives the layout a colour of 0. Any other
        // mode uses the same colour as the constructor without a mode.
        if (ErrorCodes.transparentCodes.contains(mode)) {
            setBackgroundColor(0);
        } else {
            setBackgroundColor(16777216);
        }
        // The WebView is kept only as a child of this layout, with no field pointing to it.
        final WebView webView = new WebView(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Outside the transparent modes, the WebView keeps its own default background.
        if (ErrorCodes.transparentCodes.contains(mode)) {
            webView.setBackgroundColor(0);
        }
        addView(webView);
    }

    /**
     * Every call adds one new WebView to the layout.
     */
    public void setup(Context context) {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(16777216);
        final WebView webView = new WebView(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(webView);
    }
}

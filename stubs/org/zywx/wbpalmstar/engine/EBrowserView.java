/*
 * Stand-in for the AppCan engine's EBrowserView (in the engine, the WebView that shows the app's page;
 * the engine is a host program, not served). Here it is a plain AbsoluteLayout placed in a window of
 * its own, so plug-in views can be laid over it, and it keeps the javascript: lines it is given to
 * run, in order, where the page would run them.
 */
package org.zywx.wbpalmstar.engine;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class EBrowserView extends AbsoluteLayout {
    /** The javascript: lines sent to the page, oldest first. */
    public final List<String> scripts = new ArrayList<String>();
    private final RelativeLayout window;

    public EBrowserView(Context context) {
        super(context);
        window = new RelativeLayout(context);
        window.addView(this, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The window that holds this page; "current window" views go here. */
    public RelativeLayout getBrowserWindow() {
        return window;
    }

    public void addUriTask(String js) {
        Log.i("EBrowserView", js);
        scripts.add(js);
    }
}

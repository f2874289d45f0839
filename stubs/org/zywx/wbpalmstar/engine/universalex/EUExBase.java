/*
 * Stand-in for the AppCan engine's plug-in base class EUExBase (the engine is a host program, not
 * served). Only the members plug-ins here call: views and fragments go over the EBrowserView stand-in
 * (under a tag) or into its window, JavaScript callbacks become javascript: lines handed to the page,
 * and activities are started from the plug-in's Activity. The engine hands activity results to
 * onActivityResult; a host does that here.
 */
package org.zywx.wbpalmstar.engine.universalex;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import org.zywx.wbpalmstar.base.view.BaseFragment;
import org.zywx.wbpalmstar.engine.EBrowserView;

public abstract class EUExBase {
    protected Context mContext;
    public EBrowserView mBrwView;

    public EUExBase(Context context, EBrowserView view) {
        mContext = context;
        mBrwView = view;
    }

    public final void addViewToWebView(View child, AbsoluteLayout.LayoutParams params, String id) {
        child.setTag(id);
        mBrwView.addView(child, params);
    }

    public final void removeViewFromWebView(String id) {
        for (int i = mBrwView.getChildCount() - 1; i >= 0; i--) {
            if (id.equals(mBrwView.getChildAt(i).getTag())) {
                mBrwView.removeViewAt(i);
            }
        }
    }

    public final void addViewToCurrentWindow(View child, RelativeLayout.LayoutParams params) {
        mBrwView.getBrowserWindow().addView(child, params);
    }

    public final void removeViewFromCurrentWindow(View child) {
        mBrwView.getBrowserWindow().removeView(child);
    }

    public void addFragmentToWebView(BaseFragment fragment, AbsoluteLayout.LayoutParams params, String tag) {
        fragments().beginTransaction().add(fragment, tag).commitNow();
        if (fragment.getView() != null) {
            addViewToWebView(fragment.getView(), params, tag);
        }
    }

    public void addFragmentToCurrentWindow(BaseFragment fragment, RelativeLayout.LayoutParams params, String tag) {
        fragments().beginTransaction().add(fragment, tag).commitNow();
        if (fragment.getView() != null) {
            addViewToCurrentWindow(fragment.getView(), params);
        }
    }

    public void removeFragmentFromWebView(String tag) {
        Fragment fragment = fragments().findFragmentByTag(tag);
        if (fragment != null) {
            removeViewFromWebView(tag);
            fragments().beginTransaction().remove(fragment).commitNow();
        }
    }

    public void removeFragmentFromWindow(BaseFragment fragment) {
        if (fragment.getView() != null) {
            removeViewFromCurrentWindow(fragment.getView());
        }
        fragments().beginTransaction().remove(fragment).commitNow();
    }

    private FragmentManager fragments() {
        return ((Activity) mContext).getFragmentManager();
    }

    /** Sends javascript:uexCallback.callback(id,hasNext,args...). */
    public void callbackToJs(int callbackId, boolean hasNext, Object... args) {
        StringBuilder js = new StringBuilder("javascript:uexCallback.callback(")
                .append(callbackId).append(',').append(hasNext ? 1 : 0);
        for (Object arg : args) {
            js.append(',').append(arg);
        }
        mBrwView.addUriTask(js.append(");").toString());
    }

    public final void onCallback(String js) {
        mBrwView.addUriTask(js);
    }

    public final void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) mContext).startActivityForResult(intent, requestCode);
    }

    protected abstract boolean clean();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

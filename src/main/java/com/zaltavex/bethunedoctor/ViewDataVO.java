package com.zaltavex.bethunedoctor;

import java.io.Serializable;

/**
 * Gson-filled payload of the demo view and fragment calls: place and size, and whether it scrolls with
 * the web view (over the page) or stays in the window.
 */
public class ViewDataVO implements Serializable{
    private static final long serialVersionUID = 3158843125718375371L;
    private int left;
    private int top;
    private int width;
    private int height;
    private boolean isScrollWithWebView;

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isScrollWithWebView() {
        return isScrollWithWebView;
    }
}

/*
 * Stand-in for NetEase's IM UIKit DialogMaker (not served): the kit's shared progress dialog. The
 * code here never shows it, so dismissing finds none.
 */
package com.netease.nim.uikit.common.ui.dialog;

public class DialogMaker {
    public static void dismissProgressDialog() {
    }
}

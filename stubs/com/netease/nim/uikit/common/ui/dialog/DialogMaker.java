/*
 * Stand-in for NetEase's IM UIKit DialogMaker (not served): the kit's shared progress dialog. The
 * code here never shows it, so dismissing finds none.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Dialog;

public class DialogMaker {
    private static Dialog progressDialog;

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}

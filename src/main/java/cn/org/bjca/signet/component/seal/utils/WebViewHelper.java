package cn.org.bjca.signet.component.seal.utils;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public class WebViewHelper {

    /**
     * 开启 JavaScript，页面才能调用 signet 接口并接收 revertScreenCallBack
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    public static void initWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }
}

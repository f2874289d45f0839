/*
 * Checks two AndroidUtil helpers under Robolectric. dispatchAction maps page action names onto
 * ActionListener calls. configWebView enables JavaScript and DOM storage, turns off file and
 * content access, and installs a client that lets http and https loads through but overrides file
 * URLs.
 */
package cn.org.bjca.signet.component.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import cn.org.bjca.signet.component.core.constants.ActionListener;
import cn.org.bjca.signet.component.core.widget.WebViewLayout;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {

    @Test
    public void pageActionsReachTheListener() {
        final StringBuilder calls = new StringBuilder();
        // A dynamic proxy records each invoked method's name and first argument in call order, so
        // no hand-written listener is needed.
        ActionListener listener = (ActionListener) Proxy.newProxyInstance(ActionListener.class.getClassLoader(),
                new Class[]{ActionListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.append(method.getName()).append(args == null ? "" : "(" + args[0] + ")").append(' ');
                        return null;
                    }
                });
        String[] actions = {"reactive", "activeUser", "userActiveDevice", "enterpriseActiveDevice", "signSettingBack",
                "backToRegister", "alertWarnig", "showToast", "messgeErrorBack", "onSubmitIDInfo", "inputNumber", "unknown"};
        for (String action : actions) {
            AndroidUtil.dispatchAction(listener, action, "p");
        }
        // reactive, signSettingBack and messgeErrorBack are called without the argument,
        // backToRegister also lands on signSettingBack, and "unknown" produces no call at all.
        assertEquals("reactive activeUser(p) userActiveDevice(p) enterpriseActiveDevice(p) signSettingBack "
                + "signSettingBack alertWarnig(p) showToast(p) messgeErrorBack onSubmitIDInfo(p) inputNumber(p)",
                calls.toString().trim());
    }

    @Test
    public void configWebView() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // The WebView under test is the first child of a WebViewLayout built with 1051.
        WebView webView = (WebView) new WebViewLayout(act, 1051).getChildAt(0);
        AndroidUtil.configWebView(webView, act);
        WebSettings s = webView.getSettings();
        assertTrue(s.getJavaScriptEnabled());
        assertTrue(s.getDomStorageEnabled());
        assertFalse(s.getAllowFileAccess());
        assertFalse(s.getAllowContentAccess());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the WebView loads the URL itself; the file: URL returns true, so that load
        // is taken from the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/page.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://127.0.0.1/page.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///sdcard/page.html"));
    }
}

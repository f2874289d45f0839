/*
 * Loads the bundled signSetting.html asset page into the activity's webView; SignetSealApiActivity
 * posts it for request code 2.
 */
package cn.org.bjca.signet.component.seal.activity;

final class SignSettingPageLoader implements Runnable {
    private SignetSealApiActivity activity;

    SignSettingPageLoader(SignetSealApiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.webView.loadUrl("file:///android_asset/SignImgPages/signSetting.html");
    }
}

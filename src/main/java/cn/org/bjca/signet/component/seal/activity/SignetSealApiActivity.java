/*
 * Hosts the seal flow in a WebView and reports outcomes to the static resultCallback as a
 * SealResult before finishing. onCreate reads BUNDLE_REQ_CODE. Code 1 gets camera permission where
 * needed and launches CaptureSignActivity for a result. Code 2 loads the bundled sign-setting page
 * and, once that page has loaded, hands BUNDLE_IMG_SRC to its script. Pages reply through the
 * JavaScript interface named signet, whose transmit method handles commands. Capture results,
 * permission replies and the back key end in the finishWith* methods, which pair error codes with
 * messages.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.widget.WebViewLayout;
import cn.org.bjca.signet.component.seal.api.SealRequest;
import cn.org.bjca.signet.component.seal.bean.SealResult;
import cn.org.bjca.signet.component.seal.callback.JsBridgeListener;
import cn.org.bjca.signet.component.seal.utils.WebViewHelper;

public class SignetSealApiActivity extends Activity implements SignetConstants,
		JsBridgeListener {
	/**
	 * Chosen by the caller through BUNDLE_REQ_CODE; it is separate from request codes 17 and 256,
	 * used for the capture activity and the permission request.
	 */
	private int requestCode;
	
	private String signerName;
	
	/**
	 * Must be set before this activity starts. Every finishWith* method and the updatepersonalseal
	 * command call onSealResult on it.
	 */
	public static SealRequest resultCallback;

	private ViewGroup rootView;

	/**
	 * Package-visible so SignSettingPageLoader can load into it; findWebView sets it, and it stays
	 * null if the layout holds no WebView.
	 */
	WebView webView;

	String imageSrc;

	private Bundle extras;
	
	private int retryCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 1.获取界面布局div
		rootView = new WebViewLayout(this);
		// 2.将布局添加到内容栏上
		this.setContentView(rootView);
		// 3.查找webView
		findWebView(rootView);
		// 4.为webView添加支持js脚本
		WebViewHelper.initWebView(webView);
		// Page scripts reach this activity under the name signet; from API 17 only methods
		// annotated @JavascriptInterface, here transmit, can be called.
		webView.addJavascriptInterface(this,
				"signet");
		// 5.获取extras
		extras = getIntent().getExtras();
		// 6.获取requestCode
		requestCode = extras.getInt("BUNDLE_REQ_CODE");
		//7.根据不同的requestCode跳入不同的界面
		switch (requestCode) {
			case 1:
				// Below API 23, camera permission is granted at install, so capture starts at
				// once. From API 23 it is checked at runtime, and a missing permission is
				// requested with code 256, answered in onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					// Android 6.0之前（不包括6.0）
					startCaptureSign();
				} else {// Android 6.0申请权限
					if (ContextCompat.checkSelfPermission(SignetSealApiActivity.this,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						// 请求权限
						ActivityCompat.requestPermissions(SignetSealApiActivity.this,
								new String[] {Manifest.permission.CAMERA},
								256);
					} else {
						startCaptureSign();
					}
				}

				break;
			case 2:
				imageSrc = extras.getString("BUNDLE_IMG_SRC");
				// The page-finished hook is installed only for a non-empty image; otherwise the
				// setting page loads with no image pushed to it.
				if (imageSrc != null && !imageSrc.isEmpty()) {
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							// onPageFinished fires for every load, so the URL check limits the
							// script call to the setting page.
							if (url.equalsIgnoreCase("file:///android_asset/SignImgPages/signSetting.html")) {
								// The image text is escaped so that quotes or backslashes in it
								// cannot end the single-quoted JavaScript literal.
								webView.loadUrl("javascript:revertScreenCallBack('"
										+ escapeJsString(imageSrc) + "')");
							}
						}
					});
				}
				// Posting queues the load on the UI thread, so it runs after onCreate returns,
				// with the client above already set.
				webView.post(new SignSettingPageLoader(this));
				break;
			case 4:
				imageSrc = extras.getString("BUNDLE_IMG_SRC");
				extras.getString("BUNDLE_DISTINGUISH_CONTENET");
				break;
			// A missing BUNDLE_REQ_CODE reads as 0 and lands here, so nothing is loaded.
			default:
				break;
		}
	}

	// 转义为 JavaScript 字符串字面量内容
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '+' || c == '/' || c == '=' || c == ',' || c == ':'
					|| c == ';' || c == '.' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
		}
		return sb.toString();
	}

	// webView 查找
	private void findWebView(ViewGroup rootView) {
		// Only direct children are scanned; if several are WebViews, the last one wins.
		if (rootView != null) {
			for (int i = 0; i < rootView.getChildCount(); i++) {
				View child = rootView.getChildAt(i);
				if (child instanceof WebView) {
					webView = (WebView) child;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When code 256 arrives here, the camera permission is checked again: capture starts if it
		// is granted, and denial is reported otherwise.
		if (requestCode == 256) {
			if (ContextCompat.checkSelfPermission(SignetSealApiActivity.this,
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				// 已经授权
				startCaptureSign();
			} else {
				finishWithPermissionDenied();
			}
		}
		// 17 is the code startCaptureSign uses. Result 18 carries BUNDLE_KEY_SIGN_IMAGE from
		// SaveSignClickListener and 19 comes from CancelClickListener. Any other code, such as 20
		// from a camera failure, is treated as an error.
		if (requestCode == 17) {
			if (resultCode == 18) {
				String signImgSrc = data
						.getStringExtra("BUNDLE_KEY_SIGN_IMAGE");
				finishWithSuccess(signImgSrc);
			} else if (resultCode == 19) {
				finishWithCancel();
			} else {
				// 采集页面出错时可能不返回数据
				String exceptionMsg = data != null ? data.getStringExtra("BUNDLE_KEY_EXCEPTION_MSG") : null;
				// A null message still produces a result; its errMsg then ends in the text null.
				finishWithError(exceptionMsg);
			}
		}
	}

	private void startCaptureSign() {
		Intent intent = new Intent();
		intent.setClass(SignetSealApiActivity.this,
				CaptureSignActivity.class);
		// Request code 17 routes the capture outcome back to onActivityResult.
		startActivityForResult(intent, 17);
	}

	private void loadSignSettingPage() {
		webView.post(new SignSettingPageLoader(this));
	}

	/**
	 * 返回键事件，按用户取消处理。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports a cancel and finishes; super still applies its default handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finishWithCancel();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 6.0 以上的权限获取结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 256) {
			// An empty grantResults, which happens when the request is interrupted, counts as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 用户授权
				startCaptureSign();
			} else {
				finishWithPermissionDenied();
			}
		}
	}

	@Override
	@JavascriptInterface
    public void transmit(String serialNumber, String cmdCode, String info) {
        // Command names match regardless of case, and any unrecognised cmdCode is ignored.
        if (cmdCode.equalsIgnoreCase("updatepersonalseal")) {
			SealResult sealResult = new SealResult();
			// Strips the data-URL prefix, so data:image/png;base64,XYZ becomes XYZ: plain base64
			// like the capture path returns.
			sealResult.setSignImageSrc(info.replaceAll("data:image/png;base64,", ""));
			sealResult.setErrCode("0x00000000");
			sealResult.setErrMsg("成功");
			resultCallback.onSealResult(sealResult);
			finish();
        } else if (cmdCode.equalsIgnoreCase("showToast")) {
            // transmit runs on the WebView's bridge thread; the Toast is shown on the UI thread.
            final String text = info;
            // The Toast is created and shown inside the Runnable, on the UI thread, while transmit
            // itself returns at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SignetSealApiActivity.this, text,
                            Toast.LENGTH_LONG).show();
                }
            });
        } else if(cmdCode.equalsIgnoreCase("userCancel")) {
			// A page-side cancel reports the same result as the back key.
			finishWithCancel();
		}
    }

	private void finishWithCancel() {
		SealResult sealResult = new SealResult();
		sealResult.setSignImageSrc("");
		// Both result handlers map this code to what = -2.
		sealResult.setErrCode("0x11000001");
		sealResult.setErrMsg("用户取消操作");
		resultCallback.onSealResult(sealResult);
		finish();
	}

	private void finishWithPermissionDenied() {
		SealResult sealResult = new SealResult();
		// This shares code 0x12200000 with finishWithError, so only errMsg tells the two apart.
		sealResult.setErrCode("0x12200000");
		sealResult.setErrMsg("为正确使用功能,请开启相机权限");
		resultCallback.onSealResult(sealResult);
		finish();
	}

	private void finishWithSuccess(String signImg) {
		SealResult sealResult = new SealResult();
		sealResult.setSignImageSrc(signImg);
		sealResult.setErrCode("0x00000000");
		sealResult.setErrMsg("成功");
		resultCallback.onSealResult(sealResult);
		finish();
	}

	private void finishWithError(String exceptionMsg) {
		SealResult sealResult = new SealResult();
		sealResult.setSignImageSrc("");
		sealResult.setErrCode("0x12200000");
		// The message is prefixed so the caller sees it came from an exception; for example, "open
		// failed" becomes "异常 : open failed".
		sealResult.setErrMsg("异常 : " + exceptionMsg);
		resultCallback.onSealResult(sealResult);
		finish();
	}
}

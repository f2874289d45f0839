/*
 * Static helpers that route action strings from a page to an ActionListener, collect device
 * identifiers, format durations, post Handler messages and show error dialogs. A WebView set up by
 * configWebView sends certificate errors to handleSslError. handleSslError lets the load continue
 * only when the server certificate matches one of the PEM files that loadCertAssets reads from the
 * app's assets. The two exception helpers write a normalized error code and message into the
 * shared BaseResultParser.objectCache map, and handleExceptionWithHandler then also notifies a
 * Handler.
 */
package cn.org.bjca.signet.component.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.signet.component.core.common.ErrorCodes;
import cn.org.bjca.signet.component.core.bean.params.DeviceInfo;
import cn.org.bjca.signet.component.core.constants.ActionListener;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.security.cert.X509Certificate;

public final class AndroidUtil implements SignetConstants {
	private static final String REACTIVE_ACTION = "reactive";
	private static final String ACTIVE_USER_ACTION = "activeUser";
	private static final String USER_ACTIVE_DEVICE_ACTION = "userActiveDevice";
	private static final String ENTERPRISE_ACTIVE_DEVICE_ACTION = "enterpriseActiveDevice";
	private static final String ALERT_WARNING_ACTION = "alertWarnig";
	private static final String SHOW_TOAST_ACTION = "showToast";
	private static final String MESSAGE_ERROR_BACK_ACTION = "messgeErrorBack";
	private static final String SUBMIT_ID_INFO_ACTION = "onSubmitIDInfo";
	private static final String INPUT_NUMBER_ACTION = "inputNumber";
	private static String[] cachedCerts;
	private static final String SIGN_SETTING_BACK_ACTION = "signSettingBack";
	private static final String BACK_TO_REGISTER_ACTION = "backToRegister";
	
	/**
	 * Maps an action string onto the matching ActionListener call. An unknown action does nothing,
	 * and a null action throws NullPointerException because a switch on a String dereferences it.
	 * Only some listener methods receive param; for the others it is dropped.
	 */
	public static void dispatchAction(ActionListener listener, String action, String param){
		switch (action) {
			case REACTIVE_ACTION:
				listener.reactive();
				break;
			case ACTIVE_USER_ACTION:
				listener.activeUser(param);
				break;
			case USER_ACTIVE_DEVICE_ACTION:
				listener.userActiveDevice(param);
				break;
			case ENTERPRISE_ACTIVE_DEVICE_ACTION:
				listener.enterpriseActiveDevice(param);
				break;
			case SIGN_SETTING_BACK_ACTION:
                listener.signSettingBack();
                break;
			case BACK_TO_REGISTER_ACTION:
					listener.signSettingBack();
					break;
			case ALERT_WARNING_ACTION:
                listener.alertWarnig(param);
                break;
			case SHOW_TOAST_ACTION:
				listener.showToast(param);
				break;
			case MESSAGE_ERROR_BACK_ACTION:
				listener.messgeErrorBack();
				break;
			case SUBMIT_ID_INFO_ACTION:
				listener.onSubmitIDInfo(param);
				break;
			case INPUT_NUMBER_ACTION:
				listener.inputNumber(param);
				break;
		}
	}

    public static DeviceInfo buildDeviceInfo(Context context){
        DeviceInfo info = new DeviceInfo();

		String imei = DeviceIdUtil.getDeviceId(context);
		// When the legacy KEY_SEED_RANDOM preference holds any value, a fixed literal is appended
		// to the stored IMEI, so device id "123" is stored as "123SIGNET_SDK2.1"; without that
		// preference it is stored unchanged.
		if(!StringUtil.isNullOrEmpty(SignetPrefs.getPref(context, "KEY_SEED_RANDOM"))){
            info.setImei(imei + "SIGNET_SDK2.1");
		}
		else{
            info.setImei(imei);
		}

        String imsi = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        info.setImsi(imsi);

        String osVersion = "Android " + Build.VERSION.RELEASE;
        info.setOsVersion(osVersion);

        info.setDeviceName(Build.MODEL);

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiSSID = wifiInfo.getSSID();
        info.setWifiSSID(wifiSSID);

		info.setWifiSSID("");
		info.setAppVersion("");

        return info;
	}

	private static byte[] serialize(Object obj) throws Exception {
		ByteArrayOutputStream out = null;
		ObjectOutputStream os = null;
		try {
			out = new ByteArrayOutputStream();
			os = new ObjectOutputStream(out);
			os.writeObject(obj);
			os.flush();
			return out.toByteArray();
		} catch (IOException ex) {
			throw new Exception(ex.getMessage());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					throw new Exception(e.getMessage());
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					throw new Exception(e.getMessage());
				}
			}
		}
	}

	private static Object deserialize(byte[] data) throws Exception {
		ByteArrayInputStream in = null;
		ObjectInputStream is = null;
		try {
			in = new ByteArrayInputStream(data);
			is = new ObjectInputStream(in);

			return is.readObject();
		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					throw new Exception(e.getMessage());
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					throw new Exception(e.getMessage());
				}
			}
		}

	}

    /**
     * Picks the largest unit that fits and truncates by integer division, dropping any remainder:
     * 7200 gives 2小时, 3599 gives 59分钟, 90 gives 1分钟 and 45 gives 45秒. A negative value falls
     * through to the last branch, so -5 gives -5秒.
     */
    public static String formatDuration(long seconds) {
		String result;
		if (seconds >= 3600) {
			result = String.valueOf(seconds / 3600) + "小时";
		} else if (seconds >= 60 && seconds <= 3600) {
			result = String.valueOf(seconds / 60) + "分钟";
		} else {
			result = String.valueOf(seconds) + "秒";
		}
		return result;
	}

	/**
	 * Takes a pooled Message from Message.obtain, whose obj starts as null, so a null obj is
	 * simply left unset. A null handler throws NullPointerException on the send.
	 */
	public static void sendMessage(int what, Object obj, Handler handler) {
		Message msg = Message.obtain();
		msg.what = what;
		if (obj != null) {
			msg.obj = obj;
		}
		handler.sendMessage(msg);
	}

	/**
	 * cxt must really be an Activity because it is cast to one. The dialog text is looked up by
	 * responseCode in ErrorCodes.ERROR_MESSAGES, and the confirm listener receives the same
	 * context and code.
	 */
	public static void showErrorDialog(Context cxt, int responseCode) {
		PopupHelper.showConfirm((Activity) cxt, "提示",
				ErrorCodes.ERROR_MESSAGES.get(responseCode),
				"确定", new ErrorDialogListener(cxt, responseCode));
	}

	/**
	 * Calls handler.proceed only when the certificate attached to the error, base64-encoded from
	 * its DER bytes, equals one of the strings from loadCertAssets. In every other path the method
	 * returns without touching the handler: the assets cannot be read, the reflection finds
	 * nothing, the encoding fails, or nothing matches.
	 */
	public static void handleSslError(Context cxt, SslErrorHandler handler,
			SslError error) {
		String[] certs = null;
		try {
			certs = loadCertAssets(cxt);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		SslCertificate cert = error.getCertificate();
		// SslCertificate keeps its X509Certificate in a private field, so the declared fields of
		// the runtime class are searched by name and opened with setAccessible. If no field has
		// that name, x509Cert stays null and the request does not proceed.
		Field[] fields = cert.getClass().getDeclaredFields();
		X509Certificate x509Cert = null;
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			field.setAccessible(true);
			if (field.getName().equals("mX509Certificate")) {
				try {
					x509Cert = (X509Certificate) field.get(cert);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					x509Cert = null;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					x509Cert = null;
				}
			}
		}
		
		// thumbPrint holds the base64 text of the whole encoded certificate. It stays empty when
		// getEncoded fails, and the empty value blocks the comparison below.
		String thumbPrint = "";
		
		if(x509Cert != null) {
			try {
				thumbPrint = StringUtil.base64Encode(x509Cert.getEncoded());
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		// Matching uses plain String equality. A stored asset matches only if its text is
		// character for character the same base64 as this certificate after its PEM header and
		// footer are removed and its ends are trimmed.
		if (!StringUtil.isNullOrEmpty(thumbPrint) && certs != null && certs.length != 0) {
			for (int j = 0; j < certs.length; j++) {
				if (certs[j].equals(thumbPrint)) {
					handler.proceed();
				}
			}
		}
	}

	/**
	 * On top of the file and content restrictions, enables JavaScript, DOM storage, plugins,
	 * automatic image loading and script-opened windows. It then installs a WebViewClient that
	 * filters navigation and sends certificate errors to handleSslError with the given context.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public static void configWebView(WebView webView, Context context) {
		// restrict local file and content access
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);      
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSavePassword(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);//可使用插件
        webView.getSettings().setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);   
	    webView.setWebViewClient(new WebViewClient(){
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  

	            // The scheme check ignores case. Returning false lets the WebView load http and
	            // https URLs itself, and any other scheme returns true, which consumes the
	            // navigation so nothing is loaded.
	            if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
	            	return false;
	            } else {
	            	return true;
	            }
	        }
	        @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            	// Uses the context captured from configWebView, which loadCertAssets needs to
            	// reach the app's assets.
            	handleSslError(context, handler, error);
            }
	    });
	}

    /**
     * Maps the exception's code through ErrorCodes.ERROR_CODE_MAP and keeps the original code when
     * it has no entry. The code and message go into the shared BaseResultParser.objectCache first,
     * so both are already stored when code2110 is posted with no payload.
     */
    public static void handleExceptionWithHandler(SignetException ex, Handler handler) {
        ex.printStackTrace();
		String code = ErrorCodes.ERROR_CODE_MAP.containsKey(ex.getCode()) ? ErrorCodes.ERROR_CODE_MAP
				.get(ex.getCode()) : ex.getCode();
		BaseResultParser.objectCache.put("ERR_CODE", code);
		BaseResultParser.objectCache.put("ERR_MSG", ex.getMessage());
        sendMessage(code2110, null, handler);
    }

    /**
     * Does the same code mapping and caching as handleExceptionWithHandler but sends no message,
     * so nothing is notified that the cache changed.
     */
    public static void handleException(SignetException ex) {
        ex.printStackTrace();
		String code = ErrorCodes.ERROR_CODE_MAP.containsKey(ex.getCode()) ? ErrorCodes.ERROR_CODE_MAP
				.get(ex.getCode()) : ex.getCode();
		BaseResultParser.objectCache.put("ERR_CODE", code);
		BaseResultParser.objectCache.put("ERR_MSG", ex.getMessage());
    }

	/**
	 * Reads every file under the asset folder MsspClient/certs as UTF-8, removes the BEGIN and END
	 * CERTIFICATE lines and trims the ends, giving one entry per listed file. An empty folder
	 * gives an empty array. Any failure aborts the whole load: an IOException becomes a
	 * SignetException carrying the message for code2002, and any other exception keeps its
	 * original message.
	 */
	public static String[] loadCertAssets(Context context) throws Exception {
		AssetManager am = context.getResources().getAssets(); 
		String[] list = am.list("MsspClient/certs");
        InputStream is = null;
        String[] result = new String[list.length];
		for(int i = 0; i < list.length; i++){
			try {
				is = am.open("MsspClient/certs/" + list[i]);
				int length = is.available();
				byte[] buffer = new byte[length];
				is.read(buffer);
                result[i] = new String(buffer, "UTF-8");
                result[i] = result[i].replace("-----BEGIN CERTIFICATE-----", "");
                result[i] = result[i].replace("-----END CERTIFICATE-----", "");
                result[i] = result[i].trim();
			} catch(IOException e){
				throw new SignetException(ErrorCodes.SPECIAL_ERROR_MESSAGES.get(code2002));
			} catch(Exception ex) {
			    throw new SignetException(ex.getMessage());
            } finally {
				// Runs on every pass, including the one that fails, so each asset stream is closed
				// before the next is opened or the exception leaves.
				FileUtils.closeQuietly(is);
			}
		}

		return result;
	}
}

/*
 * Reports a user cancellation and closes the screen. On click it sends a JSON result with empty
 * data, errcode "-2" and a message saying the user cancelled through LiveConfig.cancelCallback,
 * then finishes the activity.
 */
package cn.org.bjca.livecheckplugin.ui;

import android.view.View;

import cn.org.bjca.livecheckplugin.LiveConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回结果监听
 */
final class CancelResultListener implements View.OnClickListener {

	private LiveActivity activity;

	CancelResultListener(LiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		JSONObject json = new JSONObject();
		try {
			json.put("data", "");
			json.put("errcode", "-2");
			json.put("errmsg", "用户取消操作");
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		LiveConfig.cancelCallback.onResult(json);
		activity.finish();
	}
}

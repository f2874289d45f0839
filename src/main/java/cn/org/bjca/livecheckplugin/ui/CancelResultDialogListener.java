package cn.org.bjca.livecheckplugin.ui;

import android.view.View;

import cn.org.bjca.livecheckplugin.LiveConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回结果监听
 */
final class CancelResultDialogListener implements View.OnClickListener {

	private LiveActivity activity;

	CancelResultDialogListener(LiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Sends the same payload as CancelResultListener: errcode "-2", or null if a JSONException
		// occurs.
		JSONObject json = new JSONObject();
		try {
			json.put("data", "");
			json.put("errcode", "-2");
			json.put("errmsg", "用户取消操作");
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		// The callback runs first, and then the activity finishes.
		LiveConfig.cancelCallback.onResult(json);
		activity.finish();
	}
}

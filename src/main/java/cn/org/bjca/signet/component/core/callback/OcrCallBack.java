/*
 * Callback for ID-card recognition: the constructor picks request 1065 or 1066, getBundle sends
 * only that code, and onSignetResult turns the shared BaseResultParser.objectCache into a string
 * map for onOcrResult.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.enums.OcrOperType;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 证件识别回调: 仅识别(1065), 识别后自助注册(1066)
 */
public abstract class OcrCallBack extends SignetBaseCallBack {

    private int requestCode;

    public OcrCallBack(Context context, OcrOperType ocrOperType) {
        super(context);
        // Only REGISTER selects 1066; GET_INFO, or a null type, selects 1065.
        this.requestCode = ocrOperType == OcrOperType.REGISTER ? SignetConstants.code1066 : SignetConstants.code1065;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : BaseResultParser.objectCache.entrySet()) {
            if (!"REQ_CODE".equals(entry.getKey())) {
                // String.valueOf turns a null cache value into the text null.
                map.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // The cache is cleared before the subscriber runs, so the next request starts empty and
        // the map handed on is the only copy left.
        BaseResultParser.clearCache();
        this.onOcrResult(map);
    }

    public abstract void onOcrResult(Map<String, String> map);
}

/*
 * Builds a SignImageResult from objectCache, then clears the caches. It carries the error code,
 * the message and the user's signature image string.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.constants.SignImageProvider;

/**
 * @Descrpition 获取用户签名图片解析
 */
public final class SignImageParser extends BaseResultParser implements SignImageProvider {

    private static SignImageParser instance = null;

    private SignImageParser() {

    }

    public static synchronized SignImageParser getInstance() {
        if (instance == null) {
            instance = new SignImageParser();
        }
        return instance;
    }

    @Override
    public final SignImageResult parse() {
        SignImageResult result = new SignImageResult();
        result.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        // An absent USER_SIGN_IMAGE yields the text "null" rather than null or an empty source.
        result.setSignImageSrc(String.valueOf(objectCache.get("USER_SIGN_IMAGE")));
        clearCache();
        return result;
    }
}

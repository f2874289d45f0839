/*
 * Copies the error code, the message and the enterprise seal image from objectCache into an
 * EnterpriseSealImg, then clears the caches.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealImg;
import cn.org.bjca.signet.component.core.constants.EnterpriseSealImgProvider;

public final class EnterpriseSealImgParser extends BaseResultParser implements EnterpriseSealImgProvider {

    private static EnterpriseSealImgParser instance = null;

    private EnterpriseSealImgParser() {

    }

    public static synchronized EnterpriseSealImgParser getInstance() {
        if (instance == null) {
            instance = new EnterpriseSealImgParser();
        }
        return instance;
    }

    @Override
    public final EnterpriseSealImg parse() {
        EnterpriseSealImg img = new EnterpriseSealImg();
        img.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        img.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        // The image is stored in whatever string form the cached value has, and an absent entry
        // becomes the text "null". The read must happen before clearCache below.
        img.setEnterpriseImage(String.valueOf(objectCache.get("ENTERPRISE_SEAL_IMAGE")));
        clearCache();
        return img;
    }

}

/*
 * Builds a DocuInfoResult from objectCache, then clears the caches. It copies the error code and
 * message, document status and URL, seal location and seal image, each converted to a string.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.bean.results.DocuInfoResult;
import cn.org.bjca.signet.component.core.constants.DocuInfoProvider;

public final class DocuInfoParser extends BaseResultParser implements DocuInfoProvider {

    private static DocuInfoParser instance = null;

    private DocuInfoParser() {

    }

    /**
     * Lazily creates the single instance; synchronized keeps two threads from each building one.
     */
    public static synchronized DocuInfoParser getInstance() {
        if (instance == null) {
            instance = new DocuInfoParser();
        }
        return instance;
    }

    @Override
    public final DocuInfoResult parse() {
        DocuInfoResult result = new DocuInfoResult();
        result.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        result.setDocuStatus(String.valueOf(objectCache.get("DOCU_STATUS")));
        result.setDocuURL(String.valueOf(objectCache.get("DOCU_URL")));
        // The key really ends in LOCATIONA, matching sealLocationKey in BaseResultParser; any
        // other spelling finds nothing and stores "null".
        result.setLocation(String.valueOf(objectCache.get("SEAL_LOCATIONA")));
        result.setPersionSingImage(String.valueOf(objectCache.get("DOCU_SEAL_IMAGE")));
        clearCache();
        return result;
    }
}

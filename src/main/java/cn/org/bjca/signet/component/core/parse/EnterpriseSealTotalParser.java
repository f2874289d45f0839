/*
 * Builds an EnterpriseSealTotalInfo from objectCache, then clears the caches. It copies the error
 * code and message and the cached EnterpriseResultInfo object.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;
import cn.org.bjca.signet.component.core.constants.EnterpriseSealTotalProvider;

public final class EnterpriseSealTotalParser extends BaseResultParser implements EnterpriseSealTotalProvider {

    private static EnterpriseSealTotalParser instance = null;

    private EnterpriseSealTotalParser() {

    }

    public static synchronized EnterpriseSealTotalParser getInstance() {
        if (instance == null) {
            instance = new EnterpriseSealTotalParser();
        }
        return instance;
    }

    @Override
    public final EnterpriseSealTotalInfo parse() {
        EnterpriseSealTotalInfo info = new EnterpriseSealTotalInfo();
        info.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        info.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        // A direct cast, unlike String.valueOf, keeps null when ENTERPRISE_SEAL_TOTAL is absent.
        // It throws ClassCastException if a value of another type is stored there.
        info.setEnterPriseResultInfo((EnterpriseResultInfo) objectCache.get("ENTERPRISE_SEAL_TOTAL"));
        clearCache();
        return info;
    }
}

/*
 * Builds an EnterpriseSealBaseInfo from objectCache, then clears the caches. It copies the error
 * code and message, the enterprise name and the seal list.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealBaseInfo;
import cn.org.bjca.signet.component.core.constants.EnterpriseSealInfoProvider;

import java.util.List;

public final class EnterpriseSealInfoParser extends BaseResultParser implements EnterpriseSealInfoProvider {

    private static EnterpriseSealInfoParser instance = null;

    private EnterpriseSealInfoParser() {

    }

    public static synchronized EnterpriseSealInfoParser getInstance() {
        if (instance == null) {
            instance = new EnterpriseSealInfoParser();
        }
        return instance;
    }


    @Override
    public final EnterpriseSealBaseInfo parse() {
        EnterpriseSealBaseInfo info = new EnterpriseSealBaseInfo();
        info.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        info.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        info.setEnterpriseName(String.valueOf(objectCache.get("ENTERPRISE_NAME")));
        // The raw List is passed on without checking its element type. Unlike the string fields,
        // an absent entry stays null rather than becoming "null".
        info.setList((List) objectCache.get("ENTERPRISE_SEAL_LIST"));
        clearCache();
        return info;
    }
}

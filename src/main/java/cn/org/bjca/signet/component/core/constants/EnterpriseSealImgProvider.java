/*
 * Parser contract whose parse() yields an EnterpriseSealImg.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealImg;

public interface EnterpriseSealImgProvider {
    EnterpriseSealImg parse();
}

/*
 * Response adding a sign-data job ID and a list of SignDataInfos to BaseResponse; neither field
 * has an accessor here.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import java.util.List;

public class AddSignDataJobResponse extends BaseResponse {
    private String signDataJobID;
    private List<SignDataInfos> signDataInfos;
}

/*
 * Callback for finding back a user (1012), built in one of three ways: personal details with an ID
 * card type, enterprise details with a tax number, or letting the SDK collect the details.
 * getBundle packs whatever the chosen constructor set, and onSignetResult hands
 * FindBackUserParser's result to onFindBackResult.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.parse.FindBackUserParser;

/**
 * 找回用户回调(1012): 个人(姓名/证件号/证件类型), 企业(姓名/证件号/税号), 或由SDK识别证件采集
 */
public abstract class FindBackUserCallBack extends SignetBaseCallBack {

    private int requestCode = SignetConstants.code1012;

    private String userName;

    private String cardNumber;

    private String cardType;

    private String taxNumber;

    private boolean bySignet;

    public FindBackUserCallBack(Context context, String userName, String cardNumber, IdCardType idCardType) {
        super(context);
        this.userName = userName;
        this.cardNumber = cardNumber;
        // idCardType must be non-null, since its code is read here.
        this.cardType = idCardType.getCode();
    }

    public FindBackUserCallBack(Context context, String userName, String cardNumber, String taxNumber) {
        super(context);
        this.userName = userName;
        this.cardNumber = cardNumber;
        // The enterprise form always sends the SF card type code; the tax number travels under
        // BUNDLE_KEY_ENTER_ORG.
        this.cardType = IdCardType.SF.getCode();
        this.taxNumber = taxNumber;
    }

    public FindBackUserCallBack(Context context, FindBackType findBackType) {
        super(context);
        // Only the flag is set, so name, card number and card type go into the bundle as null.
        this.bySignet = true;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        bundle.putString("BUNDLE_KEY_USER_NAME", userName);
        bundle.putString("BUNDLE_KEY_USER_CARDNUMBER", cardNumber);
        bundle.putString("BUNDLE_KEY_CARD_TYPE", cardType);
        // The tax-number key is left out entirely unless the enterprise constructor supplied one.
        if (taxNumber != null) {
            bundle.putString("BUNDLE_KEY_ENTER_ORG", taxNumber);
        }
        bundle.putBoolean("BUNDLE_KEY_FINDBACK_BY_SIGNET", bySignet);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        this.onFindBackResult(FindBackUserParser.getInstance().parse());
    }

    public abstract void onFindBackResult(FindBackUserResult result);
}

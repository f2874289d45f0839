/*
 * Demo screen that wires nine buttons to one click handler. Each button starts a single Signet
 * operation with fixed sample inputs and logs the outcome. Most branches pass an anonymous
 * callback subclass to SignetCoreApi.useCoreFunc and log inside its overridden result method. The
 * clear-certificate branch instead calls SignetToolApi.clearCert and logs the returned result
 * directly. Outcomes are written only with Log.e under the class's simple name, and nothing is
 * shown on screen.
 */
package cn.org.bjca.signet.component.core.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.bean.results.UserStateResult;
import cn.org.bjca.signet.component.core.callback.CheckStateCallBack;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.OcrCallBack;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.enums.OcrOperType;
import cn.org.bjca.signet.component.core.enums.RegisterType;

import java.util.Map;

public class TestLifeTimeApiActivity extends Activity implements View.OnClickListener {
    private static String TAG = TestLifeTimeApiActivity.class.getSimpleName();

    private Button btnRegister;
    private Button btnFindBackUser;
    private Button btnFindBackEnterprise;
    private Button btnFindBackBySignet;
    private Button btnSelfReg;
    private Button btnQRReg;
    private Button btnReqOfflineCert;
    private Button btnClearCert;

    private Button btnCheckKeyState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain all nine button ids; a missing id makes findViewById return null
        // and the following setOnClickListener throws.
        this.setContentView(R.layout.activity_test_api_lifetime);

        btnRegister = (Button) this.findViewById(R.id.btn_api_register);
        btnRegister.setOnClickListener(this);

        btnFindBackUser = (Button) this.findViewById(R.id.btn_api_findBack_user);
        btnFindBackUser.setOnClickListener(this);

        btnFindBackEnterprise = (Button) this.findViewById(R.id.btn_api_findBack_enterprise);
        btnFindBackEnterprise.setOnClickListener(this);

        btnFindBackBySignet = (Button) this.findViewById(R.id.btn_api_findBack_bySignet);
        btnFindBackBySignet.setOnClickListener(this);

        btnSelfReg = (Button) this.findViewById(R.id.btn_api_selfreg);
        btnSelfReg.setOnClickListener(this);

        btnQRReg = (Button) this.findViewById(R.id.btn_api_qrreg);
        btnQRReg.setOnClickListener(this);

        btnReqOfflineCert = (Button) this.findViewById(R.id.btn_api_req_offlinecert);
        btnReqOfflineCert.setOnClickListener(this);

        btnClearCert = (Button) this.findViewById(R.id.btn_api_clear_cert);
        btnClearCert.setOnClickListener(this);

        btnCheckKeyState = (Button) this.findViewById(R.id.btn_api_check_key_state);
        btnCheckKeyState.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view whose id matches none of the branches falls through the chain and nothing
        // happens.
        int id = v.getId();
        if (id == R.id.btn_api_register) {
            String version = "2.0";
            String operType = "ActiveEnterpriseOperator";
            String inputCode = "2ea006e9";
            // The JSON is built by plain concatenation, giving
            // {"version":"2.0","operType":"ActiveEnterpriseOperator","data":"<inputCode>"}. The
            // values go in unescaped, so they must not contain quotes or backslashes.
            String activeCode = "{\"version\":\"" + version + "\",\"operType\":\"" + operType + "\",\"data\":\"" + inputCode + "\"}";
            SignetCoreApi.useCoreFunc(new RegisterCallBack(this, activeCode, RegisterType.COORDINATE) {
                @Override
                public void onRegisterResult(RegisterResult result) {
                    Log.e(TAG, result.getMsspID());
                }
            });
        } else if (id == R.id.btn_api_findBack_user) {
            String userName = "张三";
            String userCardNumber = "110101199001010000";
            IdCardType idCardType = IdCardType.SF;
            // The individual find-back uses name, ID number and an IdCardType as the last
            // argument.
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(this, userName, userCardNumber, idCardType) {
                @Override
                public void onFindBackResult(FindBackUserResult result) {
                    Log.e(TAG, result.getErrMsg());
                }
            });
        } else if (id == R.id.btn_api_findBack_enterprise) {
            String userName = "我饿";
            String userCardNumber = "110101198001010000";
            String userTaxNumber = "20938";
            // The argument count matches the branch above, but the last argument is a String
            // rather than an IdCardType, so overload resolution selects a different
            // FindBackUserCallBack constructor.
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(this, userName, userCardNumber, userTaxNumber) {
                @Override
                public void onFindBackResult(FindBackUserResult result) {
                    Log.e(TAG, result.getErrMsg());
                }
            });
        } else if (id == R.id.btn_api_findBack_bySignet) {
            // Only a FindBackType is given here, with no name or ID details.
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(this, FindBackType.FINDBACK_USER) {
                @Override
                public void onFindBackResult(FindBackUserResult result) {
                    Log.e(TAG, result.getErrMsg());
                }
            });
        } else if (id == R.id.btn_api_selfreg) {
            // The OCR result arrives as a String map and is logged whole through toString.
            SignetCoreApi.useCoreFunc(new OcrCallBack(this, OcrOperType.REGISTER) {
                @Override
                public void onOcrResult(Map<String, String> map) {
                    Log.e(TAG, map.toString());
                }
            });
        } else if (id == R.id.btn_api_qrreg) {
            // The context-only constructor is used, unlike the first register branch, which also
            // passes an activation code and a RegisterType.
            SignetCoreApi.useCoreFunc(new RegisterCallBack(this) {
                @Override
                public void onRegisterResult(RegisterResult result) {
                    Log.e(TAG, result.getErrMsg());
                }
            });
        } else if (id == R.id.btn_api_req_offlinecert) {
            String TEST_MSSPID ="ce21e36cab3256f0d746befb76842d04b5f82035e84454018dda99f89a74bcfc";
            // This overload takes the MSSP id first and the context second, the reverse of the
            // other constructors in this class.
            SignetCoreApi.useCoreFunc(new RegisterCallBack(TEST_MSSPID,this) {
                @Override
                public void onRegisterResult(RegisterResult result) {
                    Log.e(TAG, result.getErrMsg());
                }
            });
        } else if (id == R.id.btn_api_clear_cert) {
            String TEST_MSSPID ="ce21e36cab3256f0d746befb76842d04b5f82035e84454018dda99f89a74bcfc";
            // clearCert runs without a callback using CertType.ALL_CERT, and its SignetBaseResult
            // is available as soon as the call returns.
            SignetBaseResult result = SignetToolApi.clearCert(this,TEST_MSSPID,CertType.ALL_CERT);
            Log.e(TAG,result.getErrMsg());
        } else if (id == R.id.btn_api_check_key_state) {
            String TEST_MSSPID ="3cb747b77dc47bd7fe842d48ca350735b5399d81f2587961a7bece0772b97332";
            // CheckStateCallBack takes the context and the MSSP id whose key state is queried.
            // This id differs from the one used by the two branches above.
            SignetCoreApi.useCoreFunc(new CheckStateCallBack(this,TEST_MSSPID) {
                @Override
                public void onCheckKeyStateResult(UserStateResult result) {
                    Log.e(TAG, result.getErrMsg());
                }
            });
        }
    }
}

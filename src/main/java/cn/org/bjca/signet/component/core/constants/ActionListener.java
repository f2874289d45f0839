/*
 * Actions the core page's script can invoke; implementers receive the raw string arguments the
 * script passes, and the method names must stay matched to the script.
 */
package cn.org.bjca.signet.component.core.constants;

/**
 * 核心页面（MsspClient 页面脚本）通过 JS 桥调用的动作，方法名与页面脚本一致。
 */
public interface ActionListener {
    void reactive();

    void activeUser(String data);

    void userActiveDevice(String data);

    void enterpriseActiveDevice(String data);

    void signSettingBack();

    void alertWarnig(String message);

    void showToast(String message);

    void messgeErrorBack();

    void onSubmitIDInfo(String data);

    void inputNumber(String number);
}

/*
 * Device-binding request by user details: app ID, user type, UserInfoBean, tax number and
 * DeviceInfo, all through write-only setters. Nothing in this class decides when taxNumber must be
 * set; it is an ordinary field set or left alone by the caller.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import cn.org.bjca.signet.component.core.bean.params.DeviceInfo;
import cn.org.bjca.signet.component.core.bean.params.UserInfoBean;

/**
 * 按用户信息绑定设备请求(m2/selfreg; 企业用户带税号 m2/regwithuseraccount)
 */
public class SelfRegRequest {

    private String appId;

    private String userType;

    private UserInfoBean userInfo;

    private String taxNumber;

    private DeviceInfo deviceInfo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}

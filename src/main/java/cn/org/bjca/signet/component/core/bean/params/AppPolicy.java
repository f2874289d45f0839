/*
 * Application policy holding a list of certificate policies, readable through getCertPolicys only.
 */
package cn.org.bjca.signet.component.core.bean.params;

import java.util.List;

/**
 * 应用策略（配置 APP_POLICY）
 */
public class AppPolicy {
    private List<CertPolicy> certPolicys;

    public List<CertPolicy> getCertPolicys() {
        return certPolicys;
    }
}

/*
 * Holds an activation code's version, operation type and data; only operType is readable.
 */
package cn.org.bjca.signet.component.core.bean.params;

/**
 * 激活码：{"version","operType","data"}
 */
public class ActiveCodeBean {
    private String version;
    private String operType;
    private String data;

    public String getOperType() {
        return operType;
    }
}

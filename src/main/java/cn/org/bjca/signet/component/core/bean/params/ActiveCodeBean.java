package cn.org.bjca.signet.component.core.bean.params;

/**
 * 激活码：{"version","operType","data"}
 */
public class ActiveCodeBean {
    private String version;
    private String operType;
    private String data;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

/*
 * Result with an enterprise name and a raw, untyped List; the name is write-only while the list
 * can be set and read.
 */
package cn.org.bjca.signet.component.core.bean.results;

import java.util.List;

public class EnterpriseSealBaseInfo extends SignetBaseResult {
    private String enterpriseName;
    private List list;

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }
}

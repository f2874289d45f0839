/*
 * Serializable value object that the team flow fills from the page's JSON through Gson: the
 * signing-in account and token, and the accounts to put in the new team.
 */
package com.zaltavex.bethunedoctor;

import java.io.Serializable;
import java.util.List;

public class TeamDataVO implements Serializable{
    private static final long serialVersionUID = 787828537916628604L;
    private String accountREQ;
    private String tokenREQ;
    /**
     * Null when the JSON carries no accountRCVList.
     */
    private List<String> accountRCVList;

    public String getAccountREQ() {
        return accountREQ;
    }

    public void setAccountREQ(String accountREQ) {
        this.accountREQ = accountREQ;
    }

    public String getTokenREQ() {
        return tokenREQ;
    }

    public void setTokenREQ(String tokenREQ) {
        this.tokenREQ = tokenREQ;
    }

    public List<String> getAccountRCVList() {
        return accountRCVList;
    }

    public void setAccountRCVList(List<String> accountRCVList) {
        this.accountRCVList = accountRCVList;
    }
}

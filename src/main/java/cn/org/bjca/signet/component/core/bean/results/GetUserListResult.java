/*
 * Result of getUserList mapping each MSSP ID to its user name in store order; null when the store
 * lookup fails.
 */
package cn.org.bjca.signet.component.core.bean.results;

import java.util.Map;

public class GetUserListResult extends SignetBaseResult {
    private Map<String, String> userListMap;

    public Map<String, String> getUserListMap() {
        return userListMap;
    }

    public void setUserListMap(Map<String, String> userListMap) {
        this.userListMap = userListMap;
    }
}

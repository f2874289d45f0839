/*
 * Type with no fields, carried as-is by EnterpriseSealTotalInfo.
 */
package cn.org.bjca.signet.component.core.bean.params;

public class EnterpriseResultInfo {
}

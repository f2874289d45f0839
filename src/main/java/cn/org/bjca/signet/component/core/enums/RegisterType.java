/*
 * Registration mode taken by RegisterCallBack's activation-code constructor.
 */
package cn.org.bjca.signet.component.core.enums;

/**
 * 注册方式
 */
public enum RegisterType {
    COORDINATE
}

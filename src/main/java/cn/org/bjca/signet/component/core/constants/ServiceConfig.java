/*
 * Holds the default service host name and eighteen integer codes written in hex. The codes fall
 * into four groups by their leading hex digit (6, 4, 2, 5), each with a small sequence number.
 * Each field's name is the decimal value of its literal. SignetConstants re-exports every field
 * here under the same name.
 */
package cn.org.bjca.signet.component.core.constants;

/**
 * 服务域名与错误码常量
 */
public interface ServiceConfig {

    /** 默认域名 */
    String domain = "cloud-service.example";

    /**
     * Example: 0x60000001 = 6 × 2^28 + 1 = 1610612737, which gives the field its name.
     */
    public static final int code1610612737 = 0x60000001;
    public static final int code1610612738 = 0x60000002;
    public static final int code1610612740 = 0x60000004;
    public static final int code1610612741 = 0x60000005;

    public static final int code1073741825 = 0x40000001;
    public static final int code1073741826 = 0x40000002;
    public static final int code1073741827 = 0x40000003;
    public static final int code1073741828 = 0x40000004;
    public static final int code1073741829 = 0x40000005;

    /**
     * 0x20000001 = 2 × 2^28 + 1 = 536870913.
     */
    public static final int code536870913 = 0x20000001;
    public static final int code536870914 = 0x20000002;
    public static final int code536870915 = 0x20000003;
    public static final int code536870916 = 0x20000004;

    public static final int code1342177281 = 0x50000001;
    public static final int code1342177282 = 0x50000002;
    public static final int code1342177283 = 0x50000003;
    public static final int code1342177284 = 0x50000004;
    public static final int code1342177285 = 0x50000005;
}

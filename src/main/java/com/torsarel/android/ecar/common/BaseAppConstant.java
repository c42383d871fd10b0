/*
 * Holds app-wide constants: a debug logging flag, a package path string, a workspace subpath and
 * the header key name for the UDID.
 */
package com.torsarel.android.ecar.common;

public class BaseAppConstant {

    /** __TODO: App打印日志开关 **/
    public static final Boolean isDebug = true;

    /** APP 包结构,包路径直接为包到项目名 **/
    public static final String OWN_DATAPATH = "cn.zjlinj.android.ecar";

    /** APP 工作区 **/
    public static final String APP_SRC = "torsarel/ecar";

    /** UDID头信息中的Key **/
    public static final String UDID = "UDID";

}

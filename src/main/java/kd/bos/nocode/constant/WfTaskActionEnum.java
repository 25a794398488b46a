/*
 * Actions that can be taken on a workflow task.
 */
package kd.bos.nocode.constant;

public enum WfTaskActionEnum {
    /**
     * 同意
     */
    Consent,
    /**
     * 终止
     */
    Terminate,
    /**
     * 处理
     */
    handle,
    /**
     * 拒绝
     */
    Reject,
    /**
     * 撤回
     */
    Withdraw,
    /**
     * 自定义事件
     */
    Custom;

    /**
     * Compares against each constant's name while ignoring case, so "consent" gives Consent; null
     * or any unmatched event gives Custom.
     */
    public static WfTaskActionEnum get(String event) {
        for (WfTaskActionEnum value : WfTaskActionEnum.values()) {
            if (value.toString().equalsIgnoreCase(event)) {
                return value;
            }
        }


        return Custom;
    }

}

/*
 * Lists the input modes for a shared form, each with a string code and a description; find turns a
 * stored code back into its constant.
 */
package kd.bos.nocode.utils;

public enum ShareInputMode{

    // 一个ip多次录入
    ALWAYS("0","\u540c\u4e00ip\u591a\u6b21\u5f55\u5165"),
    // 一个表单同一份ip只能录入1次
    INPUT_ONCE("1","\u540c\u4e00ip\u53ea\u80fd\u5f55\u5165\u4e00\u6b21\uff0c\u4e0d\u80fd\u518d\u4fee\u6539"),
    // 一个ip只能录入一次，可以修改
    INPUT_EDIT("2","\u540c\u4e00ip\u53ea\u80fd\u5f55\u5165\u4e00\u6b21\uff0c\u53ef\u4ee5\u518d\u4fee\u6539");

    private String code;
    private String desc;

    ShareInputMode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Scans the constants in order and compares codes. An unknown code such as "3", or null
     * (equals(null) is false), falls back to ALWAYS.
     */
    public static ShareInputMode find(String code) {
        for (ShareInputMode value : ShareInputMode.values()) {
            if (value.code.equals(code)){
                return value;
            }
        }
        return ALWAYS;
    }

}

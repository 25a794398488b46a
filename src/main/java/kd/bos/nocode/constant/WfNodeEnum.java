/*
 * Workflow node kinds, each carrying a hex background colour, an icon name and a display name.
 */
package kd.bos.nocode.constant;

public enum WfNodeEnum {

    /**
     * Start and end carry empty colour and icon strings, so code reading these fields must accept
     * empty values.
     */
    NoCodeWfNodeStart("", "", "开始"),
    NoCodeWfNodeQueryData("#16B8B1", "chazhaobiaodanjilu", "查找表单记录"),
    NoCodeWfNodeNewBill("#16B8B1", "lurubiaodanjilu", "新增表单记录"),
    NoCodeWfNodeUpdateBill("#16B8B1", "xiugaibiaodanjilu", "修改表单记录"),
    NoCodeWfNodeAudit("#3987ED", "shenpi6", "审批"),
    NoCodeWfNodeUserInput("#3987ED", "bianjixiugai", "录入"),
    NoCodeWfNodeGateway("#3987ED", "fenzhi", "分支"),
    NoCodeWfNodeJudge("#FF854D", "panduan", "判断"),
    NoCodeWfNodeNotify("#FF991C", "fasongxiaoxi", "消息"),
    NoCodeWfNodeCalculate("#FF991C", "yunsuan", "运算"),
    NoCodeWfNodeApiInvoke("#FF991C", "APIqingqiu", "第三方API"),
    NoCodeWfNodeEnd("", "", "结束");

    private final String bg;
    private final String icon;
    private final String name;

    WfNodeEnum(String bg, String icon, String name) {
        this.bg = bg;
        this.icon = icon;
        this.name = name;
    }

    public String getBg() {
        return bg;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns the literal text stored in the constant, not text loaded through a resource bridge
     * as in LoopTypeEnum.
     */
    public String getName() {
        return name;
    }
}

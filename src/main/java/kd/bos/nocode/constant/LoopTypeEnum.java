/*
 * Repeat periods, each pairing a lower-case code with a display name looked up through its
 * MultiLangEnumBridge.
 */
package kd.bos.nocode.constant;

public enum LoopTypeEnum {


    DAY("day", new MultiLangEnumBridge("每天", "StartSignalEventElementTypeFactory_0", "BOS_NOCODE")),
    WEEK("week", new MultiLangEnumBridge("每周", "StartSignalEventElementTypeFactory_1", "BOS_NOCODE")),
    MONTH("month", new MultiLangEnumBridge("每月", "StartSignalEventElementTypeFactory_2", "BOS_NOCODE")),
    YEAR("year", new MultiLangEnumBridge("每年", "StartSignalEventElementTypeFactory_3", "BOS_NOCODE"));


    private final String code;

    private final MultiLangEnumBridge bridge;

    LoopTypeEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Asks the bridge for the text on every call; this enum does not cache it.
     */
    public String getName() {
        return this.bridge.loadKDString();
    }

    /**
     * Matches codes without regard to case, so "Week" gives WEEK; a null, empty or unknown code
     * such as "hour" falls through to DAY instead of failing.
     */
    public static LoopTypeEnum getByCode(String code) {
        for (LoopTypeEnum value : LoopTypeEnum.values()) {
            if (value.getCode().equalsIgnoreCase(code)) {
                return value;
            }
        }

        //默认没匹配上，类型设为天
        return DAY;
    }


}

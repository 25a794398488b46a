/*
 * Two trigger modes, bill and time, each pairing a lower-case code with a display name from its
 * bridge.
 */
package kd.bos.nocode.constant;

public enum TriggerModeEnum {

    BILL("bill", new MultiLangEnumBridge("表单触发", "TriggerModeEnum_0", "BOS_NOCODE")),
    TIME("time", new MultiLangEnumBridge("定时触发", "TriggerModeEnum_1", "BOS_NOCODE"));


    private final String code;

    private final MultiLangEnumBridge bridge;

    TriggerModeEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    /**
     * Lookup by code that ignores case; "TIME" gives TIME, while null or any unknown code gives
     * BILL.
     */
    public static TriggerModeEnum getByCode(String code) {
        for (TriggerModeEnum value : TriggerModeEnum.values()) {
            if (value.getCode().equalsIgnoreCase(code)) {
                return value;
            }
        }

        return BILL;
    }

}

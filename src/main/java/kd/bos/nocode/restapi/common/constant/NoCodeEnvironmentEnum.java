/*
 * Maps the design and runtime environments to the codes "0" and "1".
 */
package kd.bos.nocode.restapi.common.constant;

public enum NoCodeEnvironmentEnum {

    DESIGN("0"),
    RUNTIME("1");


    private final String code;

    NoCodeEnvironmentEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Matches ignoring case; any unmatched code, null included, falls back to DESIGN rather than
     * failing.
     */
    public static NoCodeEnvironmentEnum getByCode(String code) {
        for (NoCodeEnvironmentEnum value : values()) {
            if (value.getCode().equalsIgnoreCase(code)) {
                return value;
            }
        }
        return DESIGN;
    }
}

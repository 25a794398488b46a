/*
 * Fixed list of form permission items, each with a display name, an id and a number. Numbers
 * extend a base action with a suffix, such as view-001 under view. The lookups scan all constants
 * by number or by id.
 */
package kd.bos.nocode.utils;

public enum FuncPermItemEnum {
    /**
     * 表单权限点定义
     */
    view("查看", "1JBQ8FS1/MM1", "view"),
    export("导出", "1G2FW/G3YIL8", "view-001"),
    print("打印", "4730fc9e000000ac", "view-002"),
    statistic("统计", "34IO/M+ROL2N", "view-003"),
    info_share_login("详情页分享（登录）", "34INQBN6=C66", "view-004"),
    info_share("详情页分享（免登录）", "34INREXU/KK9", "view-005"),
    input("录入", "12MM+OWI/D0Y", "add"),
    /**
     * Leading underscore because import is a Java keyword.
     */
    _import("导入", "1G25ZATTQPQ=", "add-001"),
    input_share_login("录入页分享（登录）", "34INT71K2CEW", "add-002"),
    input_share("录入页分享（免登录）", "34INU=A+O6A=", "add-003"),
    edit("编辑", "0AQ3YJ2LET+U", "edit"),
    edit_share_login("编辑页分享（登录）", "34IO+CERTMX+", "edit-001"),
    delete("删除", "4715e1f1000000ac", "delete");

    private String name;

    private String id;

    private String number;

    FuncPermItemEnum(String name, String id, String number) {
        this.name = name;
        this.id = id;
        this.number = number;
    }

    /**
     * 根据number枚举
     */
    public static FuncPermItemEnum getByNum(String number) {
        // Linear scan of all thirteen constants. An unknown or null number matches nothing and
        // returns null, so callers must check the result.
        for (FuncPermItemEnum item : FuncPermItemEnum.values()) {
            if (item.number.equals(number)) {
                return item;
            }
        }
        return null; // 如果找不到对应的枚举项，返回null
    }

    /**
     * 根据id枚举
     */
    public static FuncPermItemEnum getById(String id) {
        // Same scan on id; the match is exact and case-sensitive.
        for (FuncPermItemEnum item : FuncPermItemEnum.values()) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null; // 如果找不到对应的枚举项，返回null
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}

/*
 * Holds string constants and one compiled pattern for no-code bill pages; the class cannot be
 * instantiated.
 */
package kd.bos.nocode.constant;

import java.util.regex.Pattern;

/**
 * 常量，定义表单页面使用的常量
 *
 */
public class BillConsts {

    /**
     * Throws, so even a reflective call to this constructor cannot create an instance.
     */
    private BillConsts() {
        throw new IllegalStateException("BillConsts class");
    }

    /**
     * 表单div容器名称，如果页面上有多个表单，会用到这个变量
     */
    public static final String NOCODE_BILL_CONTAINER = "bos_nocode_bill";

    /**
     * 表单ID(传参)
     */
    public static final String NOCODE_BILL_TARGET_FORMID = "targetFormId";

    /**
     * 查询条件ID NI (1,2,3) 的正则表达式
     */
    public static final String ID_NOT_IN_PATTERN_REGEX = "id\\s*(IN|NI|NQ)\\s*(.+?)";

    /**
     * 查询条件ID NI (1,2,3)
     */
    public static final Pattern ID_NOT_IN_PATTERN = Pattern.compile(ID_NOT_IN_PATTERN_REGEX);

    /**
     * Operation codes as plain lower-case strings; save and saveandnew are distinct values, so a
     * check for one does not match the other.
     */
    public static final String OPERATION_TYPE_SAVE = "save";
    public static final String OPERATION_TYPE_SAVE_AND_NEW = "saveandnew";
    public static final String OPERATION_TYPE_DELETE = "delete";
    public static final String OPERATION_TYPE_NEW = "new";
    public static final String OPERATION_TYPE_COPY = "copy";

    /**
     * Fully qualified class name held as text, so renaming or moving that class means changing
     * this string by hand.
     */
    public static final String NOCODE_OP_PLUGIN = "kd.bos.nocode.operate.NoCodeOpPlugin";

}

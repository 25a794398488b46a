/*
 * Regex patterns that find workflow variable placeholders such as ${model.x} and ${proc.x}, plus
 * the lock status field key. The patterns are not anchored, so find() locates them inside longer
 * text. A variable name cannot contain a closing brace, and only the assignee pattern ignores
 * case.
 */
package kd.bos.nocode.constant;

import java.util.regex.Pattern;

/**
 * 工作流常量
 */
public class WfConsts {

    /**
     * Private constructor: the class holds only static members.
     */
    private WfConsts() {
    }

    /**
     * 实体变量：${model.xxx}
     */
    public static final Pattern varModelPattern = Pattern.compile("\\$\\{model\\.[^}]+\\}");

    /**
     * 带id的实体变量：${model.xxx.id}
     */
    public static final Pattern varModelWithIdPattern = Pattern.compile("\\$\\{model\\.[^}]+\\.id\\}");

    /**
     * 流程变量：${proc.xxx}
     */
    public static final Pattern varProcPattern = Pattern.compile("\\$\\{proc\\.[^}]+\\}");

    /**
     * 带id的流程变量：${proc.xxx_id}
     */
    public static final Pattern varProcWithIdPattern = Pattern.compile("\\$\\{proc\\.[^}]+_id\\}");

    /**
     * 参与人流程变量：${proc.xxx_assignee}
     */
    public static final Pattern varProcPattern_ASSIGNEE = Pattern.compile("\\$\\{proc\\.[^}]*assignee\\}", Pattern.CASE_INSENSITIVE);

    /**
     * 流程锁定状态
     */
    public enum WfLockStatusEnum {
        /**
         * The constant list is empty, so the enum only holds the static key.
         */
        ;

        /**
         * 流程锁定状态字段标识
         */
        public static final String LOCK_STATUS_KEY = "wflockstatus";
    }
}

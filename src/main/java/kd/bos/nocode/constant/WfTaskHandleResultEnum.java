/*
 * Handling states of workflow tasks with their Chinese descriptions, plus lookups that turn a
 * state string into the enum, into a description, or into a FlowChartStatusEnum value for flow
 * charts. The three lookups differ in how they treat letter case and in what they return for an
 * unmatched string.
 */
package kd.bos.nocode.constant;

import org.jetbrains.annotations.Nullable;

public enum WfTaskHandleResultEnum {

    approve("已同意"),
    reject("已驳回"),
    terminate("已否决"),
    dismissed("被驳回"),
    willApproval("待审批"),

    handled("已录入"),
    willHandled("待录入"),

    done("已完成"),
    launch("发起流程"),
    withdraw("已撤回"),

    /**
     * 异常终止
     */
    exception_terminate("异常终止"),
    /**
     * 进行中
     */
    running("进行中"),
    /**
     * 已完成
     */
    end("已完成");


    private final String desc;

    WfTaskHandleResultEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * 根据编码获取枚举
     *
     * @param code 枚举名称
     * @return 匹配的枚举，未匹配时为null
     */
    @Nullable
    public static WfTaskHandleResultEnum getByValue(String code) {
        // Exact, case-sensitive match on the constant name: "approve" matches, while "Approve"
        // returns null.
        for (WfTaskHandleResultEnum value : WfTaskHandleResultEnum.values()) {
            if (value.toString().equals(code)) {
                return value;
            }
        }

        return null;
    }

    /**
     * 获取流程节点状态描述
     *
     * @param handleState 流程中节点的处理状态
     * @return 状态描述，未匹配时返回handleState本身
     */
    public static String getHandleStateDesc(String handleState) {
        WfTaskHandleResultEnum taskHandleResultEnum;

        // valueOf is also case-sensitive; an unknown state such as "paused" is returned unchanged,
        // but a null state makes valueOf throw NullPointerException, which this catch does not
        // handle.
        try {
            taskHandleResultEnum = WfTaskHandleResultEnum.valueOf(handleState);
        } catch (IllegalArgumentException e) {
            return handleState;
        }
        return taskHandleResultEnum.getDesc();
    }

    public static FlowChartStatusEnum getFlowChartStatus(String handleState) {
        if (willApproval.toString().equalsIgnoreCase(handleState)
                || willHandled.toString().equalsIgnoreCase(handleState)) {
            return FlowChartStatusEnum.doing;
        }

        if (approve.toString().equalsIgnoreCase(handleState)
                || reject.toString().equalsIgnoreCase(handleState)
                || done.toString().equalsIgnoreCase(handleState)
                || launch.toString().equalsIgnoreCase(handleState)
                || handled.toString().equalsIgnoreCase(handleState)) {
            return FlowChartStatusEnum.done;
        }

        if (exception_terminate.toString().equalsIgnoreCase(handleState)) {
            return FlowChartStatusEnum.exception_terminate;
        }

        if (terminate.toString().equalsIgnoreCase(handleState)) {
            return FlowChartStatusEnum.terminate;
        }

        return FlowChartStatusEnum.todo;
    }
}

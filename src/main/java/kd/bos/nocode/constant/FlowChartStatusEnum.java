package kd.bos.nocode.constant;

public enum FlowChartStatusEnum {

    //待审批（待办）
    todo,
    //已处理（节点关闭状态）
    done,
    //进行中（节点开启，started或者待办）
    doing,
    //异常关闭
    exception_terminate,
    //手动关闭
    terminate

}

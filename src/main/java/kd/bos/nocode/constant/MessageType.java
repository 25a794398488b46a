package kd.bos.nocode.constant;

/**
 * 消息类型
 **/
public enum MessageType {

    /**
     * 消息节点
     */
    WF_MESSAGE_NODE,
    /**
     * 待办
     */
    WF_TO_HANDLED_TASK

}

/*
 * Serializable description of a timed trigger: a time of day, a loop type code and the dates it
 * fires on. The example turns one of these into a cron expression with CronUtils.
 */
package kd.bos.nocode.entity;

import java.io.Serializable;
import java.util.List;

import kd.bos.nocode.constant.LoopTypeEnum;

/**
 * 定时触发时间
 */
public class WfTriggerTime implements Serializable {

    /**
     * 触发时间 HH:mm:ss
     */
    private String time;

    /**
     * 循环类型编码：day/week/month/year
     */
    private String loopType;

    /**
     * 触发日期：周几、几号或 MM-dd
     */
    private List<String> date;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLoopType() {
        return loopType;
    }

    public void setLoopType(String loopType) {
        this.loopType = loopType;
    }

    /**
     * Resolved from the stored code on every call; ConstantsTest asserts that getByCode ignores
     * case and returns DAY for an unknown code.
     */
    public LoopTypeEnum getLoopTypeEnum() {
        return LoopTypeEnum.getByCode(loopType);
    }

    public List<String> getDate() {
        return date;
    }

    public void setDate(List<String> date) {
        this.date = date;
    }
}

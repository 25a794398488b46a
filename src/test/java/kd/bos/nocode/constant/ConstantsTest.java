/*
 * Checks the lookup helpers of the workflow and common constant enums, including what they return
 * for unknown, null or mixed-case input.
 */
package kd.bos.nocode.constant;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConstantsTest {

    @Test
    void loopAndTriggerTypesByCode() {
        assertEquals("每周", LoopTypeEnum.getByCode("WEEK").getName());
        // An unknown loop code falls back to DAY rather than null, and the upper-case WEEK still
        // matches.
        assertEquals(LoopTypeEnum.DAY, LoopTypeEnum.getByCode("hourly"));
        assertEquals("定时触发", TriggerModeEnum.getByCode("time").getName());
        // A null trigger mode code yields BILL.
        assertEquals(TriggerModeEnum.BILL, TriggerModeEnum.getByCode(null));
    }

    @Test
    void taskStates() {
        assertEquals(WfTaskHandleResultEnum.reject, WfTaskHandleResultEnum.getByValue("reject"));
        // getByValue is case-sensitive, so REJECT finds nothing.
        assertNull(WfTaskHandleResultEnum.getByValue("REJECT"));
        assertEquals("已驳回", WfTaskHandleResultEnum.getHandleStateDesc("reject"));
        // A value with no mapping comes back as its own description.
        assertEquals("paused", WfTaskHandleResultEnum.getHandleStateDesc("paused"));
        assertEquals(WfTaskActionEnum.Consent, WfTaskActionEnum.get("consent"));
        // Any action key outside the listed ones maps to Custom.
        assertEquals(WfTaskActionEnum.Custom, WfTaskActionEnum.get("btn_print"));
    }

    @Test
    void flowChartStatusOfEachGroup() {
        // Each group starts with a FlowChartStatusEnum constant name, followed by the handle
        // results that must map to it; the result under test serves as the assertion message.
        String[] groups = {"doing willApproval WILLHANDLED", "done approve reject done launch handled",
                "exception_terminate exception_terminate", "terminate terminate", "todo dismissed running"};
        for (String g : groups) {
            String[] s = g.split(" ");
            for (int i = 1; i < s.length; i++) {
                assertEquals(FlowChartStatusEnum.valueOf(s[0]), WfTaskHandleResultEnum.getFlowChartStatus(s[i]), s[i]);
            }
        }
    }

    @Test
    void nonImplElementsAndTexts() {
        assertTrue(CommonConstants.isNonImplElement("nocodemapap"));
        assertFalse(CommonConstants.isNonImplElement("TextField"));
        assertEquals("无代码平台", CommonConstants.BOS_NOCODE_DESC);
    }
}

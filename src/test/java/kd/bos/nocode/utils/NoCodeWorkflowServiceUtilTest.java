/*
 * Registers two workflow processes under app A1 and checks how NoCodeWorkflowServiceUtil lists
 * them as maps of id, name and number, by entity and by app.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.servicehelper.workflow.NoCodeWorkflowServiceHelper;
import kd.bos.workflow.api.model.ProcessModel;
import org.junit.jupiter.api.Test;

class NoCodeWorkflowServiceUtilTest {

    @Test
    void processesOfAnEntityAndOfAnAppAsIdNameNumber() {
        // Process 11 is registered for entity nc_leave, with kind "NoCodeFlow", in app A1.
        NoCodeWorkflowServiceHelper.registerProcess(new ProcessModel(11L, "wf_leave", new LocaleString("请假审批")),
                "nc_leave", "NoCodeFlow", "A1");
        // Process 12 is also in A1, but with kind "AuditFlow"; it is not in the A1 menu list
        // expected below.
        NoCodeWorkflowServiceHelper.registerProcess(new ProcessModel(12L, "wf_audit", new LocaleString("审核")),
                "nc_audit", "AuditFlow", "A1");

        Map<String, Object> leave = new HashMap<>();
        // The id comes back as a string, not as the long passed in.
        leave.put("id", "11");
        leave.put("name", "请假审批");
        leave.put("number", "wf_leave");
        assertEquals(Collections.singletonList(leave), NoCodeWorkflowServiceUtil.getProcessesByEntityNumber("nc_leave"));
        assertEquals(Collections.singletonList(leave), NoCodeWorkflowServiceUtil.getProcessMenuList("A1"));
        assertTrue(NoCodeWorkflowServiceUtil.getProcessMenuList("A2").isEmpty());
    }
}

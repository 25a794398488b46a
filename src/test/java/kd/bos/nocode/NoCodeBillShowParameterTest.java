/*
 * Checks that a new NoCodeBillShowParameter starts in ADDNEW. Setting the raw status value must
 * change both the enum getter and the raw getter, and the parameter names the no-code bill view
 * class and the bos service app.
 */
package kd.bos.nocode;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;

class NoCodeBillShowParameterTest {

    @Test
    void opensAsNoCodeBill() {
        NoCodeBillShowParameter p = new NoCodeBillShowParameter();
        assertEquals(OperationStatus.ADDNEW, p.getNocodeBillStatus());
        p.setNocodeBillStatusValue(OperationStatus.VIEW.getValue());
        assertEquals(OperationStatus.VIEW, p.getNocodeBillStatus());
        assertEquals(OperationStatus.VIEW.getValue(), p.getNocodeBillStatusValue());
        assertEquals("kd.bos.nocode.mvc.NoCodeBillView", p.getViewClass());
        assertEquals("bos", p.getServiceAppId());
    }
}

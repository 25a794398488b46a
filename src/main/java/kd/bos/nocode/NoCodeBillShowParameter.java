/*
 * Show parameter for a no-code bill: it points the platform at the no-code bill view class,
 * reports the service app id as "bos", and carries a bill status that starts as ADDNEW. The status
 * can be read and written either as an OperationStatus or as its int value, and both forms use the
 * one field.
 */
package kd.bos.nocode;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkInternal;

/**
 * 无代码应用平台单据呈现参数。
 */
public class NoCodeBillShowParameter  extends BillShowParameter {

    private static final long serialVersionUID = -61459730374937932L;
    
    protected OperationStatus nocodeBillStatus = OperationStatus.ADDNEW;

    @SdkInternal
    @Override
    protected String getViewClass() {
        return "kd.bos.nocode.mvc.NoCodeBillView";
    }

    @KSMethod
    public OperationStatus getNocodeBillStatus() {
        return nocodeBillStatus;
    }
    
    @KSMethod
    public void setNocodeBillStatus(OperationStatus value) {
        this.nocodeBillStatus = value;
    }
    
    @SdkInternal
    @SimplePropertyAttribute
    @KSMethod
    public int getNocodeBillStatusValue() {
        return this.nocodeBillStatus.getValue();
    }

    public void setNocodeBillStatusValue(int value) {
        this.nocodeBillStatus = OperationStatus.forValue(value);
    }
    
    @Override
    public String getServiceAppId() {
        return "bos";
    }
}

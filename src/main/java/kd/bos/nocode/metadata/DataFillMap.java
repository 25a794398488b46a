/*
 * One data-fill rule that pairs a field key on the referenced bill with a field key on the current
 * bill. Each getter carries the same external name for JSON and for the property attribute,
 * RefFldKey and CurrFldKey, and both are marked as primary key.
 */
package kd.bos.nocode.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DataFillMap implements Serializable {
    private static final long serialVersionUID = -4908947528991640889L;
    /**
     * 关联单据字段key
     */
    private String refBillFieldKey;
    /**
     * 当前字段Key
     */
    private String currBillFieldKey;

    @JsonProperty("RefFldKey")
    @SimplePropertyAttribute(isPrimaryKey = true, name = "RefFldKey")
    public String getRefBillFieldKey() {
        return refBillFieldKey;
    }

    public void setRefBillFieldKey(String refBillFieldKey) {
        this.refBillFieldKey = refBillFieldKey;
    }

    @JsonProperty("CurrFldKey")
    @SimplePropertyAttribute(isPrimaryKey = true, name = "CurrFldKey")
    public String getCurrBillFieldKey() {
        return currBillFieldKey;
    }

    public void setCurrBillFieldKey(String currBillFieldKey) {
        this.currBillFieldKey = currBillFieldKey;
    }
}

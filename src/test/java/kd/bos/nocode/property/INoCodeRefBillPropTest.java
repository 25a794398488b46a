/*
 * Checks the default methods of INoCodeRefBillProp through a local TextProp subclass that supplies
 * only a bill entity id and a display property list. Form numbers and names come from bos_formmeta
 * rows saved into DataStore, which is cleared before each test so rows do not carry over between
 * tests.
 */
package kd.bos.nocode.property;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.TextProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class INoCodeRefBillPropTest {

    private static INoCodeRefBillProp ref(String id, String display) {
        // A local class is needed because the interface is mixed into TextProp. It returns the
        // captured id and display list as given and null or false for the rest.
        class Ref extends TextProp implements INoCodeRefBillProp {
            public IDataEntityProperty findProperty(String k) { return null; }
            public String getBillEntityId() { return id; }
            public String getPropsDisplay() { return display; }
            public DynamicObject[] loadRefBillObjects(String pk, String s) { return null; }
            public boolean isMultiSelect() { return false; }
            public Object getSelectScope() { return null; }
            public String getRefTableKey() { return null; }
        }
        return new Ref();
    }

    @BeforeEach
    void clear() {
        DataStore.clear();
    }

    @Test
    void resolvesReferencedForm() {
        // Saving this formmeta row lets the prop resolve its id to the number nc_leave and the
        // name 请假单.
        DynamicObject meta = BusinessDataServiceHelper.newDynamicObject("bos_formmeta");
        meta.set("id", "2XYZ/AB1");
        meta.set("number", "nc_leave");
        meta.set("name", "请假单");
        SaveServiceHelper.save(new DynamicObject[]{meta});
        INoCodeRefBillProp p = ref("2XYZ/AB1", "name,number");
        assertEquals("nc_leave", p.getBillEntityNumber());
        assertEquals("2XYZ/AB1", p.getBillFormId());
        // The main display property is the first entry of the comma list "name,number".
        assertEquals("name", p.getMainDisplayProperty());
        assertEquals("请假单", p.getEntityName());
    }

    @Test
    void usersOrgsAndUnknownForms() {
        assertEquals("bos_user", ref("68bde9ca00000eac", null).getBillEntityNumber());
        // The mapping works in both directions: bos_user and bos_adminorg give back their fixed
        // ids, and the org id also matches in upper case.
        assertEquals("68bde9ca00000eac", ref("bos_user", null).getBillFormId());
        assertEquals("bos_adminorg", ref("PKJP6FA0=V1", null).getBillEntityNumber());
        assertEquals("PKJP6FA0=V1", ref("bos_adminorg", null).getBillFormId());
        // An id without a formmeta row comes back as the number, and a blank display list yields
        // an empty main display property.
        assertEquals("nc_gone", ref("nc_gone", " ").getBillEntityNumber());
        assertEquals("", ref("nc_gone", " ").getMainDisplayProperty());
    }
}

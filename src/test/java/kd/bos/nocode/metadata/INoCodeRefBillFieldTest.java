/*
 * Checks the default getBillEntityNumber of INoCodeRefBillField through an anonymous
 * implementation that returns the given bill entity id and null or false everywhere else.
 */
package kd.bos.nocode.metadata;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;

class INoCodeRefBillFieldTest {

    private static String number(String billEntityId) {
        return new INoCodeRefBillField() {
            public String getId() { return null; }
            public String getKey() { return null; }
            public LocaleString getName() { return null; }
            public String getPropsDisplay() { return null; }
            public String getBillEntityId() { return billEntityId; }
            public String getBillEntityIdEx() { return null; }
            public List<DataFillMap> getDataFill() { return null; }
            public boolean isMultiSelect() { return false; }
        }.getBillEntityNumber();
    }

    @Test
    void mapsUserAndOrgFormIds() {
        // The two fixed ids map to the user and admin org forms; any other id, such as nc_leave,
        // comes back unchanged. The org id is given in lower case here.
        assertEquals("bos_user", number("68bde9ca00000eac"));
        assertEquals("bos_adminorg", number("pkjp6fa0=v1"));
        assertEquals("nc_leave", number("nc_leave"));
    }
}

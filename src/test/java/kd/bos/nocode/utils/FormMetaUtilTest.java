/*
 * Exercises FormMetaUtil against in-memory stores: form metadata saved through SaveServiceHelper,
 * app and menu rows in an H2 database named meta, and apps registered in AppMetadataCache. Before
 * each test, DataStore and CacheFactory are cleared and t_meta_bizapp and t_meta_menuruntime are
 * dropped and rebuilt, so no cached count or row carries over from another test. The tests cover
 * id and number lookups in both directions, id generation and form-name cleaning, the menu-count
 * limit with its cache and environment switch, and filtering of an app's menus.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FormMetaUtilTest {

    @BeforeEach
    void setUp() throws Exception {
        DataStore.clear();
        CacheFactory.clear();
        // App A1 carries the cloud id that the count test depends on, and A2 belongs to another
        // cloud. Menu M0 under A1 has no form id, and M1 puts form FX under A2.
        sql("DROP TABLE IF EXISTS t_meta_menuruntime", "DROP TABLE IF EXISTS t_meta_bizapp",
                "CREATE TABLE t_meta_bizapp(fid VARCHAR(20), fbizcloudid VARCHAR(20))",
                "CREATE TABLE t_meta_menuruntime(fid VARCHAR(20), fappid VARCHAR(20), fformid VARCHAR(20))",
                "INSERT INTO t_meta_bizapp VALUES('A1','2HGKCE94QELW'),('A2','OTHERCLOUD')",
                "INSERT INTO t_meta_menuruntime VALUES('M0','A1',NULL),('M1','A2','FX')");
    }

    private static void sql(String... statements) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive after this connection closes, so
        // the rows are still there when the code under test opens its own connection.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:meta;DB_CLOSE_DELAY=-1");
             Statement s = c.createStatement()) {
            for (String st : statements) {
                s.execute(st);
            }
        }
    }

    /**
     * fieldValues holds alternating key and value entries; an odd count makes fieldValues[i + 1]
     * run past the end of the array.
     */
    private static void save(String entity, String id, String... fieldValues) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        o.set("id", id);
        for (int i = 0; i < fieldValues.length; i += 2) {
            o.set(fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{o});
    }

    @Test
    void formAndAppLookupsFromStoredFormMeta() {
        save("bos_formmeta", "F1", "number", "nc_order", "bizappid", "A1");

        assertEquals("A1", FormMetaUtil.getAppIdByFormId("F1"));
        assertEquals("A1", FormMetaUtil.getAppIdByFormNumber("nc_order"));
        assertEquals("nc_order", FormMetaUtil.getFormNumberById("F1"));
        assertEquals("F1", FormMetaUtil.getFormIdByNumber("nc_order"));
        // An unknown id or number throws RestApiException with the form-missing message instead of
        // returning null.
        assertEquals("表单已不存在", assertThrows(RestApiException.class, () -> FormMetaUtil.getAppIdByFormId("F9")).getMessage());
        assertEquals("表单已不存在", assertThrows(RestApiException.class, () -> FormMetaUtil.getAppIdByFormNumber("nc_gone")).getMessage());
    }

    @Test
    void idsNamesAndNewAppMetadata() {
        assertNotEquals(FormMetaUtil.genIdUrlFriendly(), FormMetaUtil.genIdUrlFriendly());
        // From an "appId,formId" pair only the part after the comma is returned; a value with no
        // comma comes back unchanged.
        assertEquals("F1", FormMetaUtil.getRealFormIdExcludeAppId("A1,F1"));
        assertEquals("F1", FormMetaUtil.getRealFormIdExcludeAppId("F1"));

        // Only checks that none of the characters < > ' ( ) remain, not what the exact cleaned
        // text is.
        String cleaned = FormMetaUtil.getValidFormName("<script>alert('x')</script>");
        assertFalse(cleaned.matches(".*[<>'()].*"), cleaned);
        String fifty = String.join("", Collections.nCopies(50, "表"));
        // A 50-character name is kept whole. At 51 characters it is cut to 47 and "..." is added,
        // so the result is again 50 characters long.
        assertEquals(fifty, FormMetaUtil.getValidFormName(fifty));
        assertEquals(fifty.substring(0, 47) + "...", FormMetaUtil.getValidFormName(fifty + "单"));

        DynamicObject app = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
        app.set("id", "A7");
        assertEquals("A7", FormMetaUtil.createNewAppMeta(app).getId());
    }

    @Test
    void menuCountInNoCodeCloudIsCappedCachedAndSkippedOnNcp() throws Exception {
        // Adds 999 menu rows N1 to N999 under A1 with form ids F1 to F999. The count still passes,
        // and getAllFormIds returns exactly these 999 ids, leaving out M0's null form id and FX
        // under A2.
        sql("INSERT INTO t_meta_menuruntime SELECT 'N' || X, 'A1', 'F' || X FROM SYSTEM_RANGE(1, 999)");
        assertNull(FormMetaUtil.checkMenuCount());
        assertEquals(999, FormMetaUtil.getAllFormIds().size());
        assertTrue(FormMetaUtil.getAllFormIds().containsAll(Arrays.asList("F1", "F999")));
        assertFalse(FormMetaUtil.getAllFormIds().contains("FX"));

        // One more row pushes the count over the limit. The next check still returns null because
        // it uses the cached count; only after CacheFactory.clear is the count taken again and the
        // limit message returned.
        sql("INSERT INTO t_meta_menuruntime VALUES('N1000','A1','F1000')");
        assertNull(FormMetaUtil.checkMenuCount(), "the count is cached");
        CacheFactory.clear();
        assertEquals("表单数量已达到上限，无法创建", FormMetaUtil.checkMenuCount());
        // With env.type.ncp set to "true" the check is skipped and returns null even above the
        // limit. The finally block removes the property so that it does not leak into other tests.
        System.setProperty("env.type.ncp", "true");
        try {
            assertNull(FormMetaUtil.checkMenuCount());
        } finally {
            System.clearProperty("env.type.ncp");
        }
    }

    @Test
    void validMenusDropStartPageAndMissingForms() {
        save("bos_entitymeta", "F1", "number", "nc_a", "bizapp", "A1");
        save("bos_entitymeta", "F2", "number", "nc_b", "bizapp", "A1");
        save("bos_entitymeta", "F3", "number", "nc_c", "bizapp", "A2");
        // A1's menus: a start page (bas_appstarted), form F1 that is stored, form F9 that has no
        // stored entity, and an entry with an empty form id and a null number.
        AppMetadataCache.registerAppInfo(new AppInfo("A1", "app1", new LocaleString("应用"), true, Arrays.asList(
                new AppMenuInfo("F0", "bas_appstarted"), new AppMenuInfo("F1", "nc_a"),
                new AppMenuInfo("F9", "nc_gone"), new AppMenuInfo("", null))));

        // Entity numbers come from the stored entity metadata filtered by bizapp, not from the
        // menus: nc_b is included although it has no menu, and nc_c under A2 is not.
        assertEquals(new HashSet<>(Arrays.asList("nc_a", "nc_b")), FormMetaUtil.getAllEntityNumbersByAppId("A1"));
        List<AppMenuInfo> menus = FormMetaUtil.getValidMenusByAppId("A1");
        // The start page and the missing F9 are dropped, while the empty-id entry is kept and the
        // original order is preserved.
        assertEquals(Arrays.asList("F1", ""), menus.stream().map(AppMenuInfo::getFormId).collect(Collectors.toList()));
        // The menu form ids include only F1, so the empty id kept by getValidMenusByAppId is not
        // among them.
        assertEquals(Collections.singleton("F1"), FormMetaUtil.getMenuFormIdsByAppId("A1"));
        // An app with no registered info gives an empty list, not an exception.
        assertTrue(FormMetaUtil.getValidMenusByAppId("A9").isEmpty());
    }
}

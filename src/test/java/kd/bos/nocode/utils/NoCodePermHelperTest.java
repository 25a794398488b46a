/*
 * Tests NoCodePermHelper's app, platform, function, data, field, published-form and share-link
 * checks. All of them run against the in-memory DataStore and in-memory permission helpers, set up
 * per user through RequestContext. Each test starts with a cleared store and one template config
 * that makes "tplApp" a template app, and the PassTemp checks and combinePermFilter let that app
 * through without checking. Refusals are expected as RestApiException with the message 权限不足.
 */
package kd.bos.nocode.utils;

import static kd.bos.nocode.utils.StoredRecords.save;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.Maps;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.nocode.model.AppUseTypeEnum;
import kd.bos.permission.nocode.model.RolePerm;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;

class NoCodePermHelperTest {
    /**
     * The app id whose use role, in platformManageCreateTemplateAndRoleName, grants app creation
     * but not platform management.
     */
    private static final String PLAT_APP = "2HGKTA7HH43C";
    private static final String VIEW = FuncPermItemEnum.view.getId();
    private static final String EDIT = FuncPermItemEnum.edit.getId();

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // Type "1" with appid tplApp marks tplApp as a template app. The verifyUsePermPassTemp,
        // verifyFuncPermPassTemp and combinePermFilter tests depend on it.
        save("bos_nocode_templateconfig", "type", "1", "appid", "tplApp");
    }

    private static void user(long uid) {
        // The helpers read the current user from RequestContext, so each test sets it before
        // checking.
        RequestContext.get().setCurrUserId(uid);
    }


    private static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    /**
     * Runs the action, requires a RestApiException and compares its message with the refusal text.
     */
    private static void refused(Runnable r) {
        assertEquals("权限不足", assertThrows(RestApiException.class, r::run).getMessage());
    }

    @Test
    void adminRoleGrantsManageAndUse() {
        user(8101L);
        refused(() -> NoCodePermHelper.verifyManage("app22"));
        refused(() -> NoCodePermHelper.verifyUsePerm("app22"));
        // After genAdminRole for this user and app, both the manage and the use checks pass, and
        // queryManagePerm reports true for both.
        NoCodePermHelper.genAdminRole(8101L, "app22");
        NoCodePermHelper.verifyManage("app22");
        NoCodePermHelper.verifyUsePerm("app22");
        HashMap<String, Object> ret = new HashMap<>();
        NoCodePermHelper.queryManagePerm("app22", ret);
        assertEquals(true, ret.get("manage"));
        assertEquals(true, ret.get("use"));
    }

    @Test
    void adminRoleIsCreatedJoinedMovedAndDeleted() throws InterruptedException {
        user(8201L);
        // The first call creates the app's admin role with 8201 in it.
        NoCodePermHelper.genAdminRole("app22b");
        assertTrue(NoCodePermHelper.checkUserAppManageInNoCode(8201L, "app22b"));
        user(8202L);
        // A second call for another user adds to the same role, as the count of one role shows.
        NoCodePermHelper.genAdminRole("app22b");
        assertEquals(1, NoCodePermissionServiceHelper.getRoleByAppId("app22b").size());
        assertTrue(NoCodePermHelper.checkUserAppManageInNoCode(8201L, "app22b"));
        assertTrue(NoCodePermHelper.checkUserAppUseInNoCode(8202L, "app22b"));

        // The arguments are app, new admin and old admin; the old admin loses manage permission.
        NoCodePermHelper.changeAdminRole("app22b", 8203L, 8201L);
        assertFalse(NoCodePermHelper.checkUserAppManageInNoCode(8201L, "app22b"));
        assertTrue(NoCodePermHelper.checkUserAppManageInNoCode(8203L, "app22b"));
        // 新管理员已在管理员角色中：仍要移除原管理员
        NoCodePermHelper.changeAdminRole("app22b", 8202L, 8203L);
        assertFalse(NoCodePermHelper.checkUserAppManageInNoCode(8203L, "app22b"));

        NoCodePermHelper.delAppRoles("app22b");
        // Polls up to 100 times at 20 ms, about two seconds, until use permission is gone after
        // delAppRoles.
        for (int i = 0; i < 100 && NoCodePermHelper.checkUserAppUseInNoCode(8202L, "app22b"); i++) {
            Thread.sleep(20);
        }
        assertFalse(NoCodePermHelper.checkUserAppUseInNoCode(8202L, "app22b"));
    }

    @Test
    void platformManageCreateTemplateAndRoleName() {
        user(8301L);
        refused(NoCodePermHelper::verifyPlatManage);
        assertFalse(NoCodePermHelper.checkUserAppCreateInNoCode());
        // Making 8301 an admin user is what turns the platform-manage check from refused to
        // passed.
        PermissionServiceHelper.setAdminUser(8301L, true);
        NoCodePermHelper.verifyPlatManage();
        assertTrue(NoCodePermHelper.checkUserPlatManageInNoCode());

        user(8302L);
        // A use role on PLAT_APP with use type ALL, assigned to 8302, lets that user create apps
        // but not manage the platform.
        RolePerm useOnly = new RolePerm();
        useOnly.setAppId(PLAT_APP);
        useOnly.setAppUseType(AppUseTypeEnum.ALL);
        useOnly.getAssignUserIds().add(8302L);
        NoCodePermissionServiceHelper.saveRolePerm(useOnly);
        assertFalse(NoCodePermHelper.checkUserPlatManageInNoCode());
        assertTrue(NoCodePermHelper.checkUserAppCreateInNoCode());

        NoCodePermHelper.verifyUsePermPassTemp("tplApp");
        // app22c is not a template app and 8302 has no use permission on it, so the check refuses.
        refused(() -> NoCodePermHelper.verifyUsePermPassTemp("app22c"));
        // A name stored with setRoleName is read back unchanged by getRoleName.
        assertEquals("销售", NoCodePermHelper.getRoleName(NoCodePermHelper.setRoleName("销售", "42")));
    }

    @Test
    void funcPermFollowsPermItems() {
        user(8401L);
        // Only VIEW is granted on form 1001, so edit is refused and view passes.
        NoCodePermissionServiceHelper.setPermItems(8401L, "1001", set(VIEW));
        assertTrue(NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.view, "1001"));
        assertFalse(NoCodePermHelper.checkFuncPerm(FuncPermItemEnum.edit, "1001"));
        refused(() -> NoCodePermHelper.verifyFuncPerm(FuncPermItemEnum.edit, "1001"));
        NoCodePermHelper.verifyFuncPerm(FuncPermItemEnum.view, "1001");
        HashMap<String, Object> ret = new HashMap<>();
        NoCodePermHelper.queryFuncPermItems("1001", ret);
        assertEquals(true, ret.get("view"));
        assertEquals(false, ret.get("edit"));
        // queryFuncPermItems adds one entry for each FuncPermItemEnum value, granted or not.
        assertEquals(FuncPermItemEnum.values().length, ret.size());

        // 平台表单：不走无代码权限；PassTemp 问平台权限
        assertTrue(NoCodePermHelper.checkFuncPerm(FuncPermItemEnum.edit, "bos_user"));
        refused(() -> NoCodePermHelper.verifyFuncPermPassTemp(FuncPermItemEnum.edit, "app23", "bos_user"));
        // Granting EDIT on bos_user through the platform helper is what lets the following
        // PassTemp check pass.
        PermissionServiceHelper.setPermItems(8401L, "bos_user", set(EDIT));
        NoCodePermHelper.verifyFuncPermPassTemp(FuncPermItemEnum.edit, "app23", "bos_user");
        // 模板应用不校验
        NoCodePermHelper.verifyFuncPermPassTemp(FuncPermItemEnum.edit, "tplApp", "1001");
        // Outside the template app, form 1001 needs a no-code edit grant, and 8401 has only view.
        refused(() -> NoCodePermHelper.verifyFuncPermPassTemp(FuncPermItemEnum.edit, "app23", "1001"));
    }

    @Test
    void dataRulesAndFieldRights() {
        user(8501L);
        // Two rows on form 1002; the rule below matches only owner "a" (id 11).
        save("1002", "id", 11L, "owner", "a");
        save("1002", "id", 12L, "owner", "b");
        QFilter rule = new QFilter("owner", "=", "a");
        NoCodePermissionServiceHelper.setDataRuleFilters(8501L, "1002", Maps.of(VIEW, rule, EDIT, rule));
        assertTrue(NoCodePermHelper.checkDataPermInNoCode("1002", 11L));
        assertFalse(NoCodePermHelper.checkDataPermInNoCode("1002", 12L));
        // A null primary key fails the edit check.
        assertFalse(NoCodePermHelper.checkDataEditPermInNoCode("1002", null));
        // No delete rule was set, so delete is allowed even for row 12, which the view rule
        // excludes.
        assertTrue(NoCodePermHelper.checkDataDelPermInNoCode("1002", 12L));
        assertEquals(Maps.of(VIEW, false, EDIT, false, FuncPermItemEnum.delete.getId(), true),
                NoCodePermHelper.checkAllDataPermInNoCode("1002", 12L));
        // Platform form bos_user still gets an entry for each of the three items.
        assertEquals(3, NoCodePermHelper.checkAllDataPermInNoCode("bos_user", 12L).size());
        // A null primary key gives an empty map rather than three false entries.
        assertTrue(NoCodePermHelper.checkAllDataPermInNoCode("1002", null).isEmpty());

        QFilter base = new QFilter("owner", "!=", "c");
        // The user's view rule is appended after the given filters.
        assertArrayEquals(new QFilter[]{base, rule}, NoCodePermHelper.combinePermFilter("app23", "1002", new QFilter[]{base}));
        assertArrayEquals(new QFilter[]{base}, NoCodePermHelper.combinePermFilter("tplApp", "1002", new QFilter[]{base}));
        assertTrue(NoCodePermHelper.getDataPermFilters("bos_user").isEmpty());

        // One hidden-field set per item: f1 for view, f2 for edit and f3 for input.
        Map<String, Set<String>> noPerm = Maps.of(VIEW, set("f1"), EDIT, set("f2"), FuncPermItemEnum.input.getId(), set("f3"));
        NoCodePermissionServiceHelper.setNoPermProperties(8501L, "1002", noPerm);
        assertEquals(set("f1"), NoCodePermHelper.getNoViewFieldPermSet("1002"));
        assertEquals(set("f2"), NoCodePermHelper.getNoEditFieldPermSet("1002"));
        assertEquals(set("f3"), NoCodePermHelper.getNoInputFieldPermSet("1002"));
        assertTrue(NoCodePermHelper.getNoViewFieldPermSet("bos_user").isEmpty());
        user(8502L); // 无数据规则的用户
        // A user with no data rules gets the base filters back unchanged.
        assertArrayEquals(new QFilter[]{base}, NoCodePermHelper.combinePermFilter("app23", "1002", new QFilter[]{base}));
    }

    @Test
    void publishedFormsOfOtherApps() {
        // f1 belongs to appA and f2 and f3 to appB; appA is then given applied permission only on
        // f2.
        save("bos_devpn_formmeta", "id", "f1", "bizappid", "appA");
        save("bos_devpn_formmeta", "id", "f2", "bizappid", "appB");
        save("bos_devpn_formmeta", "id", "f3", "bizappid", "appB");
        NoCodePermissionServiceHelper.setAppliedAppPerm("appA", set("f2"));
        assertTrue(NoCodePermHelper.checkPublishEnt("appA", "f1"));
        assertTrue(NoCodePermHelper.checkPublishEnt("appA", "f2"));
        assertFalse(NoCodePermHelper.checkPublishEnt("appA", "f3"));
    }

    @Test
    void shareLinks() {
        long now = System.currentTimeMillis();
        // Share 501 is valid for an hour and views form f of app24. Share 502 expired a second
        // ago, and its context is an addNew share with inputMode "1" followed by extra text after
        // the JSON.
        save("bos_svc_share", "id", 501L, "expiretime", new Date(now + 3_600_000L),
                "sharecontext_tag", "{\"appId\":\"app24\",\"formId\":\"f\",\"type\":\"view\"}");
        save("bos_svc_share", "id", 502L, "expiretime", new Date(now - 1000L),
                "sharecontext_tag", "{\"type\":\"addNew\",\"inputMode\":\"1\"}?x=1");
        // Only the part before "_" is taken as the share id, so "501_abc" finds share 501.
        assertTrue(NoCodePermHelper.isShare("app24", "f", "501_abc"));
        assertFalse(NoCodePermHelper.isShare("app24", "g", "501"));
        assertFalse(NoCodePermHelper.isShare("other", "f", "501"));
        // 502 has expired, so it is not a share for this form.
        assertFalse(NoCodePermHelper.isShare("app24", "f", "502"));
        assertFalse(NoCodePermHelper.isShare("app24", "f", "999"));
        // This returns true for 502 even though it has expired, so the expiry does not decide it.
        assertTrue(NoCodePermHelper.isValidShareId("502_x"));
        assertFalse(NoCodePermHelper.isValidShareId("999"));
        assertTrue(NoCodePermHelper.isViewShare("501"));
        assertFalse(NoCodePermHelper.isAddShare("501"));
        assertTrue(NoCodePermHelper.isAddShare("502_x"));
        // An inputMode of "1" gives INPUT_ONCE, and the text after the JSON does not get in the
        // way of reading it.
        assertEquals(ShareInputMode.INPUT_ONCE, NoCodePermHelper.getAddShareMode("502"));
        // Share 501 has no inputMode, so the mode falls back to ALWAYS.
        assertEquals(ShareInputMode.ALWAYS, NoCodePermHelper.getAddShareMode("501"));
    }
}

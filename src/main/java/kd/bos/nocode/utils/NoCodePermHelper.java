/*
 * Answers no-code permission questions for the current RequestContext user: app manage/use rights,
 * function permission items, data-rule filters on records and hidden or read-only fields. It
 * delegates each question to NoCodePermissionServiceHelper. The check* methods return booleans,
 * sets or filters. The verify* methods turn a failed check into RestApiException("权限不足"). A form
 * is treated as no-code by isNoCodeForm, and for other forms the record, field and filter methods
 * grant by default. Share links are resolved from bos_svc_share records whose JSON context carries
 * app, form, type and input mode. It also creates and updates an app's system administrator role,
 * and runs some lookups and role deletion on a shared pool of three threads.
 */
package kd.bos.nocode.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.restapi.common.constant.RestApiErrorCode;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.Maps;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.nocode.model.AppManageTypeEnum;
import kd.bos.permission.nocode.model.AppUseTypeEnum;
import kd.bos.permission.nocode.model.PermItemEnum;
import kd.bos.permission.nocode.model.Role;
import kd.bos.permission.nocode.model.RolePerm;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;

public class NoCodePermHelper {
    /**
     * Escaped form of the role-name separator, needed because String.split takes a regular
     * expression and a bare "$" would match only the end of input.
     */
    private static final String ROLE_NAME_SPLIT_REG = "\\$";
    /**
     * Literal separator used when building a role name, paired with ROLE_NAME_SPLIT_REG for
     * splitting it again.
     */
    private static final String ROLE_NAME_SPLIT = "$";
    private static final String ID = "id";
    /**
     * 查询线程池
     */
    protected static ExecutorService pool = ThreadPools.newExecutorService("NoCode-Perm-Query-Thread", 3);
    /**
     * Form-metadata entity read by isCrossApp to find which app a form belongs to, through its
     * BIZ_APPID field.
     */
    private static final String BOS_DEVPN_FORMMETA = "bos_devpn_formmeta";
    private static final String BIZ_APPID = "bizappid";

    private static final Log logger = LogFactory.getLog(NoCodePermHelper.class);

    /**
     * Throws rather than staying empty, so even a reflective instantiation of this static holder
     * fails.
     */
    private NoCodePermHelper() {
        throw new IllegalStateException("NoCodePermHelper class");
    }

    /**
     * Admin users pass at once; everyone else needs manage permission on the fixed app id
     * "2HGKTA7HH43C", the same id used by checkUserPlatManageInNoCode and
     * checkUserAppCreateInNoCode.
     */
    public static void verifyPlatManage() {
        long uid = RequestContext.get().getCurrUserId();
        boolean admin = PermissionServiceHelper.isAdminUser(uid);
        if (admin) {
            return;
        }
        verifyManage(uid, "2HGKTA7HH43C");
    }

    public static void verifyManage(String appid) {
        verifyManage(RequestContext.get().getCurrUserId(), appid);
    }


    public static void verifyManage(Long user, String appid) {
        boolean check = checkUserAppManageInNoCode(user, appid);
        if (!check) {
            throw new RestApiException("权限不足");
        }
    }


    /**
     * Apps listed by queryTemplateAppIds skip the use check entirely; that list is queried again
     * on every call.
     */
    public static void verifyUsePermPassTemp(String appid) {
        if (NcEntityTypeUtil.queryTemplateAppIds().contains(appid)) {
            return;
        }
        verifyUsePerm(appid);
    }


    public static void verifyUsePerm(String appid) {
        verifyUsePerm(RequestContext.get().getCurrUserId(), appid);
    }


    public static void verifyUsePerm(Long user, String appid) {
        boolean check = checkUserAppUseInNoCode(user, appid);
        if (!check) {
            throw new RestApiException("权限不足");
        }
    }


    /**
     * The share id's text before the first "_" is the bos_svc_share primary key, e.g. "123_x"
     * loads record 123. Returns false for an empty id, a missing record, an expired share or an
     * empty context. appId and formId are compared only when both the argument is non-empty and
     * the JSON has that key, so a share without "appId" matches any app.
     */
    public static boolean isShare(String appid, String formId, String shareId) {
        if (StringUtils.isNotEmpty(shareId)) {
            String s = shareId.split("_")[0];
            DynamicObject dy = BusinessDataServiceHelper.loadSingle(s, "bos_svc_share");
            if (dy != null) {
                Date expiretime = dy.getDate("expiretime");
                // Strictly later than the expiry time fails, so a request at exactly the expiry
                // millisecond still passes.
                if (System.currentTimeMillis() > expiretime.getTime()) {
                    return false;
                }
                String context = dy.getString("sharecontext_tag");
                if (StringUtils.isEmpty(context)) {
                    return false;
                }
                JSONObject json = JSONObject.parseObject(context);
                if (StringUtils.isNotEmpty(appid) && json.containsKey("appId")) {
                    if (!appid.equals(json.getString("appId"))) {
                        return false;
                    }
                }
                if (StringUtils.isNotEmpty(formId) && json.containsKey("formId")) {
                    if (!formId.equals(json.getString("formId"))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only checks that the share record exists; expiry and context are not looked at here.
     */
    public static boolean isValidShareId(String shareId) {
        if (StringUtils.isNotEmpty(shareId)) {
            String s = shareId.split("_")[0];
            return QueryServiceHelper.exists("bos_svc_share", s);
        }
        return false;
    }

    public static boolean isViewShare(String shareId) {
        if (StringUtils.isNotEmpty(shareId)) {
            String s = shareId.split("_")[0];
            DynamicObject dy = BusinessDataServiceHelper.loadSingle(s, "bos_svc_share");
            if (dy != null) {
                String context = dy.getString("sharecontext_tag");
                if (StringUtils.isEmpty(context)) {
                    return false;
                }
                // The stored context may carry a '?' suffix, which is cut off before JSON parsing,
                // e.g. {"type":"view"}?a=1 becomes {"type":"view"}.
                if (context.contains("?")) {
                    context = context.substring(0, context.indexOf('?'));
                }
                JSONObject json = JSONObject.parseObject(context);
                return json.containsKey("type") && json.getString("type").equals("view");
            }
        }
        return false;
    }

    public static boolean isAddShare(String shareId) {
        if (StringUtils.isNotEmpty(shareId)) {
            String s = shareId.split("_")[0];
            DynamicObject dy = BusinessDataServiceHelper.loadSingle(s, "bos_svc_share");
            if (dy != null) {
                String context = dy.getString("sharecontext_tag");
                if (StringUtils.isEmpty(context)) {
                    return false;
                }
                if (context.contains("?")) {
                    context = context.substring(0, context.indexOf('?'));
                }
                JSONObject json = JSONObject.parseObject(context);
                return json.containsKey("type") && json.getString("type").equals("addNew");
            }
        }
        return false;
    }

    /**
     * Falls back to ALWAYS when there is no id, no record, an empty context or no "inputMode"
     * value; otherwise the mode string is resolved by ShareInputMode.find.
     */
    public static ShareInputMode getAddShareMode(String shareId) {
        if (StringUtils.isNotEmpty(shareId)) {
            String s = shareId.split("_")[0];
            DynamicObject dy = BusinessDataServiceHelper.loadSingle(s, "bos_svc_share");
            if (dy != null) {
                String context = dy.getString("sharecontext_tag");
                if (StringUtils.isEmpty(context)) {
                    return ShareInputMode.ALWAYS;
                }
                if (context.contains("?")) {
                    context = context.substring(0, context.indexOf('?'));
                }
                JSONObject json = JSONObject.parseObject(context);
                String mode = json.getString("inputMode");
                return StringUtils.isEmpty(mode) ? ShareInputMode.ALWAYS : ShareInputMode.find(mode);
            }
        }
        return ShareInputMode.ALWAYS;
    }


    /**
     * View, edit and delete wrappers that map a FuncPermItemEnum id to a PermItemEnum and reuse
     * the three-argument check.
     */
    public static boolean checkDataPermInNoCode(String formId, Object pkId) {
        return checkDataPermInNoCode(formId, pkId, PermItemEnum.of(FuncPermItemEnum.view.getId()));
    }

    public static boolean checkDataEditPermInNoCode(String formId, Object pkId) {
        return checkDataPermInNoCode(formId, pkId, PermItemEnum.of(FuncPermItemEnum.edit.getId()));
    }

    public static boolean checkDataDelPermInNoCode(String formId, Object pkId) {
        return checkDataPermInNoCode(formId, pkId, PermItemEnum.of(FuncPermItemEnum.delete.getId()));
    }

    /**
     * 校验当前用户对某个单据的某种权限
     *
     * @param formId       单据id
     * @param pkId         单据主键id
     * @param itemEnum     权限项
     * @return 是否有权限
     */
    public static boolean checkDataPermInNoCode(String formId, Object pkId, PermItemEnum itemEnum) {
        // A null key is denied before the form type is checked, so even a non-no-code form returns
        // false here.
        if (pkId == null) {
            return false;
        }
        if (!isNoCodeForm(formId)) {
            return true;
        }
        long uid = RequestContext.get().getCurrUserId();
        try {
            // A null rule filter means no data rule limits this user, so access is granted without
            // a query.
            QFilter filter = NoCodePermissionServiceHelper.getDataRuleFilter(uid, formId, itemEnum);
            if (filter == null) {
                return true;
            }
            // The record is allowed only if loading it by id together with the rule filter finds
            // it. A pkId that does not parse as a long throws, and that is rethrown as
            // RestApiException like any service failure.
            QFilter idFilter = new QFilter("id", "=", Long.parseLong(pkId.toString()));
            DynamicObject[] ids = BusinessDataServiceHelper.load(formId, "id", new QFilter[]{idFilter, filter});
            return ids.length > 0;
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }


    /**
     * Batch form of checkDataPermInNoCode for view, edit and delete that fetches all rule filters
     * in one call. The result is an empty map for a null key and all true for non-no-code forms.
     * Otherwise each item whose filter is non-null costs one record load, up to three.
     */
    public static Map<String, Boolean> checkAllDataPermInNoCode(String formId, Object pkId) {
        if (pkId == null) {
            return Collections.emptyMap();
        }
        if (!isNoCodeForm(formId)) {
            return Maps.of(FuncPermItemEnum.view.getId(), true
                    , FuncPermItemEnum.edit.getId(), true,
                    FuncPermItemEnum.delete.getId(), true);
        }
        long uid = RequestContext.get().getCurrUserId();
        List<String> list = Lists.newArrayList(FuncPermItemEnum.view.getId()
                , FuncPermItemEnum.edit.getId(), FuncPermItemEnum.delete.getId());
        try {
            Map<String, QFilter> filters = NoCodePermissionServiceHelper.getDataRuleFilters(uid, formId, list);
            HashMap<String, Boolean> ret = new HashMap<>();
            QFilter idFilter = new QFilter("id", "=", Long.parseLong(pkId.toString()));
            for (String item : list) {
                QFilter filter = filters.get(item);
                if (filter == null) {
                    ret.put(item, true);
                } else {
                    DynamicObject[] ids = BusinessDataServiceHelper.load(formId, "id", new QFilter[]{idFilter, filter});
                    ret.put(item, ids.length > 0);
                }
            }
            return ret;
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }


    /**
     * 获取当前用户对某个单据，没字段查看权限的字段
     *
     * @param formId 单据Id
     * @return 无字段查看权限的字段
     */
    public static Set<String> getNoViewFieldPermSet(String formId) {
        // Each of the three field-set getters fetches the whole no-permission map, keyed by
        // permission item id, and picks one item's set; an absent item yields an empty set.
        if (!isNoCodeForm(formId)) {
            return Collections.emptySet();
        }
        long uid = RequestContext.get().getCurrUserId();
        try {
            Map<String, Set<String>> fieldPermMap = NoCodePermissionServiceHelper.getNoPermProperties(uid, formId);
            return fieldPermMap.getOrDefault(FuncPermItemEnum.view.getId(), Collections.emptySet());
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    /**
     * 获取当前用户对某个单据，没字段修改权限的字段
     *
     * @param formId 单据Id
     * @return 无字段修改权限的字段
     */
    public static Set<String> getNoEditFieldPermSet(String formId) {
        if (!isNoCodeForm(formId)) {
            return Collections.emptySet();
        }
        long uid = RequestContext.get().getCurrUserId();
        try {
            Map<String, Set<String>> fieldPermMap = NoCodePermissionServiceHelper.getNoPermProperties(uid, formId);
            return fieldPermMap.getOrDefault(FuncPermItemEnum.edit.getId(), Collections.emptySet());
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    /**
     * 获取当前用户对某个单据，没字段填写权限的字段
     *
     * @param formId 单据Id
     * @return 无字段填写权限的字段
     */
    public static Set<String> getNoInputFieldPermSet(String formId) {
        if (!isNoCodeForm(formId)) {
            return Collections.emptySet();
        }
        long uid = RequestContext.get().getCurrUserId();
        try {
            Map<String, Set<String>> fieldPermMap = NoCodePermissionServiceHelper.getNoPermProperties(uid, formId);
            return fieldPermMap.getOrDefault(FuncPermItemEnum.input.getId(), Collections.emptySet());
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }


    /**
     * 校验功能权限
     *
     * @param item    功能权限项
     * @param formid  单据id
     * @return 是否拥有权限
     */
    public static boolean checkFuncPermInNoCode(FuncPermItemEnum item, String formid) {
        // Same result as checkFuncPerm for the current user; kept as a second entry point.
        return checkFuncPerm(item, formid);
    }

    /**
     * 校验功能权限
     *
     * @param item    功能权限项
     * @param formid  单据id
     * @return 是否拥有权限
     */
    public static boolean checkFuncPerm(FuncPermItemEnum item, String formid) {
        return checkFuncPerm(item, formid, RequestContext.get().getCurrUserId());
    }

    /**
     * 校验功能权限
     *
     * @param item    功能权限项
     * @param formid  单据id
     * @param uid     用户id
     * @return 是否拥有权限
     */
    public static boolean checkFuncPerm(FuncPermItemEnum item, String formid, long uid) {
        // Non-no-code forms always pass. For no-code forms the item id must be in the user's
        // permission items for that form.
        if (!isNoCodeForm(formid)) {
            return true;
        }
        try {
            return NoCodePermissionServiceHelper.getPermItems(uid, formid).contains(item.getId());
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    /**
     * 是否是无代码单据
     */
    private static boolean isNoCodeForm(String entityNumber) {
        // These four entity numbers, bos_user, bos_adminorg and two fixed literals, are excluded
        // first. Any other number counts as no-code only if it passes StringUtils.isNumeric.
        if ("bos_user".equals(entityNumber)
                || "68bde9ca00000eac".equals(entityNumber)
                || "bos_adminorg".equals(entityNumber)
                || "PKJP6FA0=V1".equals(entityNumber)) {
            return false;
        }
        return StringUtils.isNumeric(entityNumber);
    }

    /**
     * Non-no-code forms are checked through PermissionServiceHelper.checkPermission, and template
     * apps get no bypass there. The template-app bypass applies only to no-code forms, and all
     * remaining cases go to verifyFuncPerm.
     */
    public static void verifyFuncPermPassTemp(FuncPermItemEnum item, String appid, String entityNumber) {
        if (!isNoCodeForm(entityNumber)) {
            boolean check = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), null, entityNumber, item.getId());
            if (!check) {
                throw new RestApiException("权限不足");
            }
            return;
        }
        if (NcEntityTypeUtil.queryTemplateAppIds().contains(appid)) {
            return;
        }
        verifyFuncPerm(RequestContext.get().getCurrUserId(), item, entityNumber);
    }

    /**
     * 校验功能权限
     *
     * @param item    功能权限项
     * @param formid  单据id
     */
    public static void verifyFuncPerm(FuncPermItemEnum item, String formid) {
        verifyFuncPerm(RequestContext.get().getCurrUserId(), item, formid);
    }

    /**
     * 校验功能权限
     *
     * @param user    用户id
     * @param item    功能权限项
     * @param formid  单据id
     */
    public static void verifyFuncPerm(Long user, FuncPermItemEnum item, String formid) {
        // A boxed user id is unboxed for the long parameter, so a null user throws before any
        // check runs.
        boolean check = checkFuncPerm(item, formid, user);
        if (!check) {
            throw new RestApiException("权限不足");
        }
    }

    @NotNull
    public static List<QFilter> getDataPermFilters(String formId) {
        //单据行权限 filter
        List<QFilter> filters = new ArrayList<>();
        if (!isNoCodeForm(formId)) {
            return filters;
        }
        long userId = RequestContext.get().getCurrUserId();
        try {
            QFilter filter = NoCodePermissionServiceHelper.getDataRuleFilter(userId
                    , formId, PermItemEnum.of(FuncPermItemEnum.view.getId()));
            if (filter != null) {
                filters.add(filter);
            }
        } catch (Exception e){
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
        return filters;
    }


    /**
     * Runs the manage and use lookups in parallel on the shared pool and writes the booleans into
     * the caller's map under "manage" and "use". The user id is read on the calling thread and
     * captured, so the pool tasks do not read RequestContext themselves.
     */
    public static void queryManagePerm(String appId, HashMap<String, Object> ret) {
        long uid = RequestContext.get().getCurrUserId();
        CompletableFuture<Boolean> manage = CompletableFuture.supplyAsync(() -> NoCodePermHelper.checkUserAppManageInNoCode(uid, appId), pool);
        CompletableFuture<Boolean> use = CompletableFuture.supplyAsync(() -> NoCodePermHelper.checkUserAppUseInNoCode(uid, appId), pool);
        // join waits for both tasks and rethrows a task failure as CompletionException before the
        // try block, so only get failures reach the catch.
        CompletableFuture.allOf(manage, use).join();
        try {
            ret.put("manage", manage.get());
            ret.put("use", use.get());
        } catch (Exception e) {
            throw new RestApiException(e);
        }
    }


    /**
     * Creation is allowed for platform managers, or for anyone with use permission on the fixed
     * app id.
     */
    public static boolean checkUserAppCreateInNoCode() {
        long uid = RequestContext.get().getCurrUserId();
        return checkUserPlatManageInNoCode() || NoCodePermHelper.checkUserAppUseInNoCode(uid, "2HGKTA7HH43C");
    }

    public static boolean checkUserPlatManageInNoCode() {
        long uid = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.isAdminUser(uid)
                || NoCodePermHelper.checkUserAppManageInNoCode(uid, "2HGKTA7HH43C");
    }

    /**
     * True when appId is among the user's manageable app ids; a lookup failure becomes
     * RestApiException with RestApiErrorCode.ERROR.
     */
    public static boolean checkUserAppManageInNoCode(Long uid, String appId) {
        try {
            return NoCodePermissionServiceHelper.getManageAppIds(uid).contains(appId);
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    /**
     * True when appId is among the user's usable app ids; a lookup failure is wrapped the same
     * way.
     */
    public static boolean checkUserAppUseInNoCode(Long uid, String appId) {
        try {
            return NoCodePermissionServiceHelper.getUsableAppIds(uid).contains(appId);
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    /**
     * Fills ret with every FuncPermItemEnum number: true when the user holds that item on the
     * form, false otherwise. Item ids unknown to FuncPermItemEnum are skipped. The second pass
     * only adds missing keys, so entries already in ret are kept. No isNoCodeForm check is made
     * here.
     */
    public static void queryFuncPermItems(String formId, HashMap<String, Object> ret) {
        long uid = RequestContext.get().getCurrUserId();
        try {
            NoCodePermissionServiceHelper.getPermItems(uid, formId).stream()
                    .filter(e -> FuncPermItemEnum.getById(e) != null)
                    .forEach(entry -> ret.put(FuncPermItemEnum.getById(entry).getNumber(), true));
            Arrays.stream(FuncPermItemEnum.values())
                    .filter(i -> !ret.containsKey(i.getNumber()))
                    .forEach(i -> ret.put(i.getNumber(), false));
        } catch (Exception e) {
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
    }

    /**
     * Moves the first system role of the app from oldUserId to userId. The role is saved only if
     * the assigned set changed; e.g. if userId is already assigned and oldUserId is not, nothing
     * is saved.
     */
    public static void changeAdminRole(String appId, long userId, long oldUserId) {
        List<Role> roles = NoCodePermissionServiceHelper.getRoleByAppId(appId);
        Optional<Role> admin = roles.stream().filter(Role::isSystem).findFirst();
        Role role = admin.get();
        RolePerm rolePerm = NoCodePermissionServiceHelper.getRolePerm(role.getId());
        boolean removed = rolePerm.getAssignUserIds().remove(oldUserId);
        if (rolePerm.getAssignUserIds().add(userId) || removed) {
            NoCodePermissionServiceHelper.saveRolePerm(rolePerm);
            // saveRolePerm reports problems in the role's error list instead of throwing, so the
            // list is checked after saving and turned into a logged RestApiException.
            if (!rolePerm.getErrors().isEmpty()) {
                logger.debug("生成应用管理员失败:\n" + JSONObject.toJSONString(rolePerm.getErrors()));
                throw new RestApiException("生成应用管理员失败:" + JSONObject.toJSONString(rolePerm.getErrors()));
            }
        }
    }

    /**
     * Makes the current user an administrator of the app: it creates the system role with that
     * user when none exists, or adds the user to the existing one. Saving happens only when the
     * user was not already assigned.
     */
    public static void genAdminRole(String appid) {
        List<Role> roles = NoCodePermissionServiceHelper.getRoleByAppId(appid);
        Optional<Role> admin = roles.stream().filter(Role::isSystem).findFirst();
        long uid = RequestContext.get().getCurrUserId();
        if (!admin.isPresent()) {
            genAdminRole(uid, appid);
        } else {
            Role role = admin.get();
            RolePerm rolePerm = NoCodePermissionServiceHelper.getRolePerm(role.getId());
            if (rolePerm.getAssignUserIds().add(uid)) {
                NoCodePermissionServiceHelper.saveRolePerm(rolePerm);
                if (!rolePerm.getErrors().isEmpty()) {
                    logger.debug("生成应用管理员失败:\n" + JSONObject.toJSONString(rolePerm.getErrors()));
                    throw new RestApiException("生成应用管理员失败:" + JSONObject.toJSONString(rolePerm.getErrors()));
                }
            }
        }
    }

    /**
     * Builds a new system role named "管理员" with sort code 0 and use and manage scope ALL, assigned
     * to the given user only. Save errors come back on the role and raise RestApiException.
     */
    public static void genAdminRole(Long uid, String appid) {
        RolePerm role = new RolePerm();
        role.setAppId(appid);
        role.setSortCode(0);
        role.setSystem(true);
        role.setAppUseType(AppUseTypeEnum.ALL);
        role.setAppManageType(AppManageTypeEnum.ALL);
        role.setName("管理员");
        role.setAssignUserIds(Collections.singleton(uid));
        NoCodePermissionServiceHelper.saveRolePerm(role);
        if (!role.getErrors().isEmpty()) {
            logger.debug("生成应用管理员失败:\n" + JSONObject.toJSONString(role.getErrors()));
            throw new RestApiException("生成应用管理员失败:" + JSONObject.toJSONString(role.getErrors()));
        }
    }

    /**
     * Deletion runs asynchronously on the pool, so this returns before any role is removed. A
     * failure inside the task is not reported to the caller.
     */
    public static void delAppRoles(String appId) {
        pool.execute(() -> {
            NoCodePermissionServiceHelper.getRoleByAppId(appId)
                    .forEach(NoCodePermissionServiceHelper::deleteRole);
        });
    }


    /**
     * Inverse of setRoleName: "Sales$42" gives "Sales"; a name without "$" is returned whole.
     */
    public static String getRoleName(String origin) {
        return origin.split(ROLE_NAME_SPLIT_REG)[0];
    }

    /**
     * Appends the id after "$", e.g. ("Sales", "42") gives "Sales$42". A base name that already
     * contains "$" will be cut at its first one by getRoleName.
     */
    public static String setRoleName(String origin, String id) {
        return origin + ROLE_NAME_SPLIT + id;
    }

    /**
     * A form from the same app, or one without a formmeta row, passes. A form owned by another app
     * passes only if the applied app permissions for appId list it.
     */
    public static boolean checkPublishEnt(String appId, String formId) {
        if (!isCrossApp(appId, formId)) {
            return true;
        }
        Map<String, Set<String>> appliedAppPerm = NoCodePermissionServiceHelper.getAppliedAppPerm(Collections.singletonList(appId));
        Set<String> formids = appliedAppPerm.getOrDefault(appId, Collections.emptySet());
        return formids.contains(formId);
    }

    private static boolean isCrossApp(String appId, String formId) {
        QFilter idFilter = new QFilter(ID, "=", formId);
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(BOS_DEVPN_FORMMETA, BIZ_APPID,
            new QFilter[]{idFilter});
        // No formmeta row counts as not cross-app; the app ids are compared ignoring case.
        return Objects.nonNull(dynamicObject) && !appId.equalsIgnoreCase(dynamicObject.getString(BIZ_APPID));
    }

    /**
     * Appends the view data-rule filter to the caller's filters unless appId is a template app. It
     * returns the original array when nothing is added, and a new combined array from
     * ArrayUtils.addAll otherwise. Errors, including RestApiExceptions from getDataPermFilters,
     * are logged and wrapped again as RestApiException.
     */
    public static QFilter[] combinePermFilter(String appId, String formId, QFilter[] filters) {
        try {
            //模板不走权限
            if (!NcEntityTypeUtil.queryTemplateAppIds().contains(appId)) {
                List<QFilter> permFilters = NoCodePermHelper.getDataPermFilters(formId);
                if (CollectionUtils.isNotEmpty(permFilters)) {
                    filters = ArrayUtils.addAll(filters, permFilters.toArray(new QFilter[0]));
                    logger.debug("权限过滤器filter={}", Arrays.toString(permFilters.toArray()));
                }
            }
        }catch (Exception e){
            logger.debug("combine perm filter error: {}", e.getMessage(), e);
            throw new RestApiException(RestApiErrorCode.ERROR, e.getMessage(), e);
        }
        return filters;
    }
}

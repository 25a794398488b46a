// Stand-in for the Cosmic platform's NoCodePermissionServiceHelper: no-code app roles kept in memory, and form permissions, data rules, field rights, system-role scope (with sub-orgs from stored bos_adminorg records) and applied app perms handed in by set… calls.
package kd.bos.servicehelper.permission.nocode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.nocode.model.AppManageTypeEnum;
import kd.bos.permission.nocode.model.AppUseTypeEnum;
import kd.bos.permission.nocode.model.PermItemEnum;
import kd.bos.permission.nocode.model.Role;
import kd.bos.permission.nocode.model.RolePerm;
import kd.bos.servicehelper.DataStore;

public final class NoCodePermissionServiceHelper {
    private static final Map<String, RolePerm> ROLES = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> PERM_ITEMS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, QFilter>> DATA_RULES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Set<String>>> NO_PERM_FIELDS = new ConcurrentHashMap<>();
    private static final Map<Long, Set<Long>> ROLE_ORGS = new ConcurrentHashMap<>();
    private static final Map<Long, Set<Long>> ROLE_USERS = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> APPLIED = new ConcurrentHashMap<>();

    private NoCodePermissionServiceHelper() {
    }

    public static void setPermItems(long uid, String formId, Set<String> permItemIds) {
        PERM_ITEMS.put(uid + "/" + formId, permItemIds);
    }

    public static void setDataRuleFilters(long uid, String formId, Map<String, QFilter> filtersByPermItemId) {
        DATA_RULES.put(uid + "/" + formId, filtersByPermItemId);
    }

    public static void setNoPermProperties(long uid, String formId, Map<String, Set<String>> fieldsByPermItemId) {
        NO_PERM_FIELDS.put(uid + "/" + formId, fieldsByPermItemId);
    }

    public static void setSystemRoleScope(long uid, Set<Long> orgIds, Set<Long> userIds) {
        ROLE_ORGS.put(uid, orgIds);
        ROLE_USERS.put(uid, userIds);
    }

    public static void setAppliedAppPerm(String appId, Set<String> formIds) {
        APPLIED.put(appId, formIds);
    }

    public static void saveRolePerm(RolePerm rolePerm) {
        if (rolePerm.getId() == null) {
            rolePerm.setId(String.valueOf(ID.genLongId()));
        }
        ROLES.put(rolePerm.getId(), copy(rolePerm));
    }

    public static List<Role> getRoleByAppId(String appId) {
        return ROLES.values().stream().filter(r -> appId.equals(r.getAppId()))
                .map(NoCodePermissionServiceHelper::copy).collect(Collectors.toList());
    }

    public static RolePerm getRolePerm(String roleId) {
        RolePerm role = ROLES.get(roleId);
        return role == null ? null : copy(role);
    }

    public static void deleteRole(Role role) {
        ROLES.remove(role.getId());
    }

    public static Set<String> getManageAppIds(long uid) {
        return ROLES.values().stream()
                .filter(r -> r.getAppManageType() == AppManageTypeEnum.ALL && r.getAssignUserIds().contains(uid))
                .map(Role::getAppId).collect(Collectors.toSet());
    }

    public static Set<String> getUsableAppIds(long uid) {
        return ROLES.values().stream()
                .filter(r -> r.getAppUseType() == AppUseTypeEnum.ALL && r.getAssignUserIds().contains(uid))
                .map(Role::getAppId).collect(Collectors.toSet());
    }

    public static Set<String> getPermItems(long uid, String formId) {
        return new HashSet<>(PERM_ITEMS.getOrDefault(uid + "/" + formId, new HashSet<>()));
    }

    public static QFilter getDataRuleFilter(long uid, String formId, PermItemEnum permItem) {
        return DATA_RULES.getOrDefault(uid + "/" + formId, new HashMap<>()).get(permItem.getId());
    }

    public static Map<String, QFilter> getDataRuleFilters(long uid, String formId, List<String> permItemIds) {
        Map<String, QFilter> ret = new HashMap<>(DATA_RULES.getOrDefault(uid + "/" + formId, new HashMap<>()));
        ret.keySet().retainAll(permItemIds);
        return ret;
    }

    public static Map<String, Set<String>> getNoPermProperties(long uid, String formId) {
        return new HashMap<>(NO_PERM_FIELDS.getOrDefault(uid + "/" + formId, new HashMap<>()));
    }

    public static Set<Long> getSystemRoleOrgIds(long uid, boolean includeSubOrg) {
        Set<Long> ids = new HashSet<>(ROLE_ORGS.getOrDefault(uid, new HashSet<>()));
        for (int size = -1; includeSubOrg && size != ids.size(); ) {
            size = ids.size();
            DataStore.all("bos_adminorg").stream().filter(o -> ids.contains(o.getLong("parent")))
                    .forEach(o -> ids.add(o.getLong("id")));
        }
        return ids;
    }

    public static QFilter getSystemRoleUserFilter(long uid, boolean includeSubOrg) {
        return new QFilter("id", "in", new ArrayList<>(ROLE_USERS.getOrDefault(uid, new HashSet<>())));
    }

    public static Map<String, Set<String>> getAppliedAppPerm(List<String> appIds) {
        Map<String, Set<String>> ret = new HashMap<>();
        appIds.stream().filter(APPLIED::containsKey).forEach(a -> ret.put(a, new HashSet<>(APPLIED.get(a))));
        return ret;
    }

    private static RolePerm copy(RolePerm r) {
        RolePerm c = new RolePerm();
        c.setId(r.getId());
        c.setAppId(r.getAppId());
        c.setName(r.getName());
        c.setSortCode(r.getSortCode());
        c.setSystem(r.isSystem());
        c.setAppUseType(r.getAppUseType());
        c.setAppManageType(r.getAppManageType());
        c.setAssignUserIds(new HashSet<>(r.getAssignUserIds()));
        return c;
    }
}

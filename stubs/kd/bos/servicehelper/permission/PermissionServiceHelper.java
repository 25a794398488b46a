// Stand-in for the Cosmic platform's PermissionServiceHelper: platform admins and platform-form function permissions, handed in by set… calls.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PermissionServiceHelper {
    private static final Set<Long> ADMINS = ConcurrentHashMap.newKeySet();
    private static final Map<String, Set<String>> PERM_ITEMS = new ConcurrentHashMap<>();

    private PermissionServiceHelper() {
    }

    public static void setAdminUser(long uid, boolean admin) {
        if (admin) {
            ADMINS.add(uid);
        } else {
            ADMINS.remove(uid);
        }
    }

    public static void setPermItems(long uid, String entityNumber, Set<String> permItemIds) {
        PERM_ITEMS.put(uid + "/" + entityNumber, permItemIds);
    }

    public static boolean isAdminUser(long uid) {
        return ADMINS.contains(uid);
    }

    public static boolean checkPermission(long uid, String appId, String entityNumber, String permItemId) {
        return PERM_ITEMS.getOrDefault(uid + "/" + entityNumber, new HashSet<>()).contains(permItemId);
    }
}

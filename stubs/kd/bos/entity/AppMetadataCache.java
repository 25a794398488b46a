// Stand-in for the Cosmic platform's AppMetadataCache: answers from the AppInfos registered with it.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataCache {
    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();

    private AppMetadataCache() {
    }

    public static void registerAppInfo(AppInfo appInfo) {
        APPS.values().removeIf(a -> a.id.equals(appInfo.id));
        APPS.put(appInfo.number, appInfo);
    }

    public static AppInfo getAppInfoByNumber(String number) {
        return APPS.get(number);
    }

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        for (AppInfo app : APPS.values()) {
            if (app.id.equals(appId)) {
                return new ArrayList<>(app.appMenus);
            }
        }
        return new ArrayList<>();
    }
}

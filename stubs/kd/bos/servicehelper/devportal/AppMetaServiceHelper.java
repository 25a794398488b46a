// Stand-in for the Cosmic platform's AppMetaServiceHelper: app designer metadata, from what was registered or built from an app record.
package kd.bos.servicehelper.devportal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.devportal.AppMetadata;

public class AppMetaServiceHelper {
    private static final Map<String, AppMetadata> APPS = new ConcurrentHashMap<>();

    private AppMetaServiceHelper() {
    }

    public static void registerAppMetadata(AppMetadata appMetadata) {
        APPS.put(appMetadata.getId(), appMetadata);
    }

    public static AppMetadata loadAppMetadataById(String appId) {
        return APPS.get(appId);
    }

    /** objects[0] is the app record; the rest are its metadata units (directories), which carry no menus. */
    public static AppMetadata convertDynamicObjectsToAppMetadata(DynamicObject[] objects) {
        return new AppMetadata(String.valueOf(objects[0].getPkValue()));
    }
}

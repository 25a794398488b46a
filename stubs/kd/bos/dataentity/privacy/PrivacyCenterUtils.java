// Stand-in for the Cosmic platform's PrivacyCenterUtils: no privacy rules are configured here, so no field is desensitised or encrypted.
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class PrivacyCenterUtils {

    private PrivacyCenterUtils() {
    }

    public static boolean isDesensitizeField(IDataEntityProperty property, String lang, String scene) {
        return false;
    }

    public static boolean isEncryptField(IDataEntityProperty property) {
        return false;
    }
}

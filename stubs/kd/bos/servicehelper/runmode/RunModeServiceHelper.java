// Stand-in for the Cosmic platform's RunModeServiceHelper: run-mode blacklists; nothing configures them, so filters stay unchanged.
package kd.bos.servicehelper.runmode;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class RunModeServiceHelper {
    public static QFilter[] getAppAndCloudBlacklistFilters(QFilter[] filters, String appField, String cloudField) {
        return filters;
    }

    public static QFilter[] getCloudIdBlacklistFilters(QFilter[] filters, String cloudField) {
        return filters;
    }

    public static Map<String, String> getAllEntityBlacklist() {
        return new HashMap<>();
    }
}

// Stand-in for the Cosmic platform's AppInfo: an app's runtime info (name, runtime flag, menus) as handed in.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo {
    final String id;
    final String number;
    private final LocaleString name;
    private final boolean realRuntime;
    final List<AppMenuInfo> appMenus;

    public AppInfo(String id, String number, LocaleString name, boolean realRuntime, List<AppMenuInfo> appMenus) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.realRuntime = realRuntime;
        this.appMenus = new ArrayList<>(appMenus);
    }

    public LocaleString getName() {
        return name;
    }

    public boolean isRealRuntime() {
        return realRuntime;
    }
}

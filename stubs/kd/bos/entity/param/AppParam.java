// Stand-in for the Cosmic platform's AppParam: the key (app, view type, org, account book) of an app's parameters.
package kd.bos.entity.param;

import java.util.Objects;

public class AppParam {

    private final String appId;
    private final String viewType;
    private final Long orgId;
    private final Long actBookId;

    public AppParam(String appId, String viewType, Long orgId, Long actBookId) {
        this.appId = appId;
        this.viewType = viewType;
        this.orgId = orgId;
        this.actBookId = actBookId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppParam)) {
            return false;
        }
        AppParam p = (AppParam) o;
        return Objects.equals(appId, p.appId) && Objects.equals(viewType, p.viewType)
                && Objects.equals(orgId, p.orgId) && Objects.equals(actBookId, p.actBookId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId, viewType, orgId, actBookId);
    }
}

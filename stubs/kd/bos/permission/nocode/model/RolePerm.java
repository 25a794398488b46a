// Stand-in for the Cosmic platform's RolePerm: a role with its app use/manage rights, assigned users and save errors.
package kd.bos.permission.nocode.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RolePerm extends Role {
    private AppUseTypeEnum appUseType;
    private AppManageTypeEnum appManageType;
    private Set<Long> assignUserIds = new HashSet<>();
    private final List<String> errors = new ArrayList<>();

    public AppUseTypeEnum getAppUseType() {
        return appUseType;
    }

    public void setAppUseType(AppUseTypeEnum appUseType) {
        this.appUseType = appUseType;
    }

    public AppManageTypeEnum getAppManageType() {
        return appManageType;
    }

    public void setAppManageType(AppManageTypeEnum appManageType) {
        this.appManageType = appManageType;
    }

    public Set<Long> getAssignUserIds() {
        return assignUserIds;
    }

    public void setAssignUserIds(Set<Long> assignUserIds) {
        this.assignUserIds = assignUserIds;
    }

    public List<String> getErrors() {
        return errors;
    }
}

// Stand-in for the Cosmic platform's SingleOrgContextHelper: no hidden org fields are configured here, so none is hidden.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class SingleOrgContextHelper {

    private SingleOrgContextHelper() {
    }

    public static boolean isFieldNeedHide(IDataEntityProperty property) {
        return false;
    }
}

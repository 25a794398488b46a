// Stand-in for the Cosmic platform's DeleteServiceHelper: removes the stored records the filters match.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> matched = DataStore.find(entity, filters, null);
        DataStore.all(entity).removeAll(matched);
        return matched.size();
    }
}

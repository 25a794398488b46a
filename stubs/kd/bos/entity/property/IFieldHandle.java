// Stand-in for the Cosmic platform's IFieldHandle: a field that gives its analysis fields, one per field here.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.qing.AnalysisField;

public interface IFieldHandle {
    default List<AnalysisField> createAnalysisFields(MainEntityType entityType) {
        List<AnalysisField> fields = new ArrayList<>();
        fields.add(new AnalysisField());
        return fields;
    }
}

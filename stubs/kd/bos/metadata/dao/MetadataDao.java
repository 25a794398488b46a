// Stand-in for the Cosmic platform's MetadataDao: form ids and numbers from the stored bos_formmeta records.
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MetadataDao {
    private static final Map<String, FormMetadata> RUNTIME_FORMS = new HashMap<>();
    private static final Map<String, Map<String, Object>> DESIGNER_METAS = new HashMap<>();

    /** Hands in a form's runtime metadata and its designer metadata ({formmeta, entitymeta}), by form id. */
    public static void registerMetadata(String id, FormMetadata runtimeForm, Map<String, Object> designerMeta) {
        RUNTIME_FORMS.put(id, runtimeForm);
        DESIGNER_METAS.put(id, designerMeta);
    }

    /**
     * The Entity category always gives null here, while the platform returns that entity's runtime
     * metadata; forms come only from registerMetadata.
     */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return category == MetaCategory.Form ? RUNTIME_FORMS.get(id) : null;
    }

    public static Map<String, Object> loadDesignerMetadata(String id, String lang) {
        return DESIGNER_METAS.get(id);
    }

    public static String getNumberById(String id) {
        DynamicObject row = QueryServiceHelper.queryOne("bos_formmeta", "number", new QFilter("id", "=", id).toArray());
        return row == null ? null : row.getString("number");
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        DynamicObject row = QueryServiceHelper.queryOne("bos_formmeta", "id", new QFilter("number", "=", number).toArray());
        return row == null ? null : row.getString("id");
    }

    public static boolean checkNumber(String number) {
        return QueryServiceHelper.exists("bos_formmeta", new QFilter("number", "=", number).toArray());
    }
}

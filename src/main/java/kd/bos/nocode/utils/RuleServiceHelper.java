/*
 * Deletes and copies the no-code rule records stored in "bos_nocode_rule", matching them by their
 * formid column. Copying loads every rule whose formid is a key of an old-to-new form id map and
 * clones each one. Each clone gets the new formid, the current user as creator and modifier, and
 * the source createdate. For expressions with valueType 2, the relationFormId inside the JSON is
 * also remapped. All clones are then saved in one batch. The single-argument overloads only wrap
 * their input into a list or a one-entry map and delegate.
 */
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 规则数据服务类
 *
 */
public class RuleServiceHelper {
    private static final Log log = LogFactory.getLog(RuleServiceHelper.class);

    private static final String EXPRESSION = "expression";
    public static final String RELATION_FORM_ID = "relationFormId";

    /**
     * Varargs form; the ids are wrapped in a list and the collection overload does the delete.
     */
    public static void delRules(String... formIds) {
        delRules(Arrays.asList(formIds));
    }

    public static void delRules(Collection<String> formIds) {
        QFilter filter = new QFilter("formid", "in", formIds);
        DeleteServiceHelper.delete("bos_nocode_rule", new QFilter[]{filter});
    }

    /**
     * Copies the rules of one form to one new form by delegating with a one-entry map, so oid is
     * looked up and replaced exactly as in the map version.
     */
    public static void cloneRules(String oid, String nid) {
        HashMap<String, String> map = new HashMap<>();
        map.put(oid, nid);
        cloneRules(map);
    }

    public static void cloneRules(Map<String, String> formIdRefMap) {
        // An empty map means there is nothing to copy, so no query or save is issued.
        if (formIdRefMap.isEmpty()) {
            return;
        }
        QFilter filter = new QFilter("formid", "in", formIdRefMap.keySet());
        // Only these fields are loaded, so only these values are carried into the clones.
        String selectFields = "id,name,formid,expression,depfldkeys,trueaction,affectfldkeys,creater,modifier,createdate,modifydate,ruletype,valuetype";
        DynamicObject[] collections = BusinessDataServiceHelper.load("bos_nocode_rule", selectFields, new QFilter[]{filter});
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject collection : collections) {
            // The clone is what gets saved; the loaded row stays untouched and is still read below
            // for its createdate and expression.
            DynamicObject clone = (DynamicObject) OrmUtils.clone(collection, false, true);
            // The query is filtered on the map's keys, so every loaded formid has an entry here.
            clone.set("formid", formIdRefMap.get(clone.getString("formid")));
            clone.set("creater", RequestContext.get().getCurrUserId());
            clone.set("modifier", RequestContext.get().getCurrUserId());
            clone.set("createdate", collection.get("createdate"));

            String expression = collection.getString(EXPRESSION);
            // A blank expression needs no rewriting, so the clone is saved as copied.
            if (StringUtils.isBlank(expression)) {
                list.add(clone);
                continue;
            }

            Map<String, Object> expressionMap = SerializationUtils.fromJsonString(expression, Map.class);
            Integer valueType = (Integer) expressionMap.get("valueType");
            // Only expressions with valueType 2 have their value.relationFormId remapped. For
            // example, with the map {A→B, C→D}, a relationFormId of C becomes D, while E has no
            // mapping and stays E.
            if (Objects.nonNull(valueType) && valueType == 2) {
                Map<String, Object> valueMap = (Map<String, Object>) expressionMap.get("value");
                String relationFormId = (String) valueMap.get(RELATION_FORM_ID);
                if (StringUtils.isNotEmpty(relationFormId)) {
                    String newFormId = formIdRefMap.get(relationFormId);
                    valueMap.put(RELATION_FORM_ID, StringUtils.isBlank(newFormId) ? relationFormId : newFormId);

                    // The expression is re-serialized only when a relationFormId was present;
                    // otherwise the clone keeps the copied text.
                    clone.set(EXPRESSION, SerializationUtils.toJsonString(expressionMap));
                }
            }

            list.add(clone);
        }
        // No matching rules means nothing is saved.
        if (!list.isEmpty()) {
            SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
        }
    }

}

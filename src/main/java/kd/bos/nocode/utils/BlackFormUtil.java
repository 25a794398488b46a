/*
 * Decides whether a form is excluded: either it is one of the fixed forms in a constant list, or
 * it is not among the bills of the given app.
 */
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;

public class BlackFormUtil {

    private static final List<String> BLACKLIST = Arrays.asList("bos_user", "bos_org", "68bde9ca00000eac", "PKJP6FA0=V1", "bos_adminorg");

    /**
     * 是否系统或者非当前应用单据
     */
    public static boolean isBlackBill(String formId, String appId) {
        // A blank appId returns true before the app's bill list is queried, so no lookup happens
        // for it.
        if (BLACKLIST.contains(formId) || StringUtils.isBlank(appId)) {
            return true;
        }

        // Collects the "id" of each bill of the app. A form id missing from this list counts as
        // excluded.
        DynamicObjectCollection collection = NcEntityTypeUtil.getCurrentAppBills(appId);
        List<String> formIds = new ArrayList<>();
        for (DynamicObject obj : collection) {
            formIds.add(obj.getString("id"));
        }

        return BLACKLIST.contains(formId) || !formIds.contains(formId);
    }

    /**
     * 宇宙表单
     */
    public static boolean isCosmicForm(String formId) {
        return BLACKLIST.contains(formId);
    }
}

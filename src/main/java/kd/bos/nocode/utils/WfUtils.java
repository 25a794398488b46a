/*
 * String helpers for workflow variable expressions written as ${model.…} or ${proc.…}, matched by
 * the WfConsts patterns. They append an id suffix, test whether a string is a variable, add quotes
 * and find where an id suffix starts.
 */
package kd.bos.nocode.utils;

import kd.bos.nocode.constant.WfConsts;

public class WfUtils {
    /**
     * The model check wins first. "${model.name}" becomes "${model.name.id}", and "${proc.x}"
     * becomes "${proc.x_id}", unless it matches the assignee or already-with-id pattern. The lazy
     * .+? makes each ${…} in the string get its own suffix.
     */
    public static String appendId(String var) {
        if (WfConsts.varModelPattern.matcher(var).find()
                && !WfConsts.varModelWithIdPattern.matcher(var).find()) {
            return var.replaceAll("(\\$\\{model\\..+?)(\\})", "$1" + ".id" + "$2");
        } else if (WfConsts.varProcPattern.matcher(var).find()
                && !WfConsts.varProcPattern_ASSIGNEE.matcher(var).find()
                && !WfConsts.varProcWithIdPattern.matcher(var).find()) {
            return var.replaceAll("(\\$\\{proc\\..+?)(\\})", "$1" + "_id" + "$2");
        } else {
            return var;
        }
    }

    public static boolean isVar(String var) {
        if (WfConsts.varModelPattern.matcher(var).find()
                || WfConsts.varModelWithIdPattern.matcher(var).find()) {
            return true;
        } else if (WfConsts.varProcPattern.matcher(var).find()
                || WfConsts.varProcWithIdPattern.matcher(var).find()) {
            return true;
        }

        return false;
    }

    /**
     * A string is left alone only when it both starts and ends with a quote; "'abc" becomes
     * "''abc'".
     */
    public static String wrapQuoteIfNotExist(String var) {
        if (var.startsWith("'") && var.endsWith("'"))
            return var;
        return "'" + var + "'";
    }

    /**
     * 1. return index of '_id';
     * 2. if not found return the index of '.id'
     */
    public static int getIdSuffixIndex(String fieldId) {
        // "_id" is preferred even when ".id" comes earlier: for "a.id_id" the result is 4, not 1.
        // The result is -1 when neither suffix is present.
        int idSuffixIndex = fieldId.indexOf("_id");
        if (idSuffixIndex == -1)
            return fieldId.indexOf(".id");
        return idSuffixIndex;
    }
}

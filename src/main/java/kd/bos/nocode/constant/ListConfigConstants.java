/*
 * Names of list configuration fields and of the entries inside a filter row, shared as interface
 * constants.
 */
package kd.bos.nocode.constant;

public interface ListConfigConstants {
    /**
     * 应用ID
     */
    String APP_ID = "appid";
    /**
     * 表单ID
     */
    String FORM_ID = "formid";
    /**
     * 用户ID
     */
    String USER_ID = "userid";
    /**
     * 过滤行信息
     */
    String FILTER_ROWS = "filterrows";
    /**
     * 属性列表
     */
    String PROP_LIST = "appid,formid,userid,filterrows,creator,createdate,modifier,modifydate";
    /**
     * 字段名称
     */
    String FIELD_NAME = "fieldName";
    /**
     * 比较类型
     */
    String COMPARE_TYPE = "compareType";
    /**
     * 值
     */
    String VALUE = "value";

    /**
     * 环境
     */
    String ENV = "env";

    /**
     * 头部字段名列表
     */
    String HEAD_FIELD = "head_field";

    /**
     * 分组字段名列表
     */
    String GROUP_FIELD = "group_field";

    String SELECTED_FIELDS = "selectedfields";
    String FILTERS = "filters";

    /**
     * These four audit field names also appear inside PROP_LIST, along with appid, formid, userid
     * and filterrows; renaming any of them means editing that joined string too.
     */
    String CREATOR = "creator";
    String MODIFIER = "modifier";
    String MODIFY_DATE = "modifydate";
    String CREATE_DATE = "createdate";
}

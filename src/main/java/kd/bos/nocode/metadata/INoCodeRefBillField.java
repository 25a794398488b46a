/*
 * Describes a field that references another bill: its id, key, name, display props, data-fill
 * rules and multi-select flag.
 */
package kd.bos.nocode.metadata;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 关联单据字段接口
 */
public interface INoCodeRefBillField {

    /**
     * 控件id
     */
    String getId();

    /**
     * 控件Key
     */
    String getKey();

    /**
     * 控件名称
     */
    LocaleString getName();

    /**
     * 展示字段
     */
    String getPropsDisplay();

    /**
     * 关联单据标识
     */
    String getBillEntityId();

    /**
     * 关联单据名称
     */
    String getBillEntityIdEx();

    /**
     * 数据填充规则
     */
    List<DataFillMap> getDataFill();

    /**
     * 是否多选
     */
    boolean isMultiSelect();

    /**
     * 获取引用关联实体的number用于load
     */
    default String getBillEntityNumber() {

        // 用户
        String id = getBillEntityId();
        // Only two fixed ids are translated, to bos_user and bos_adminorg, ignoring case; any
        // other id, including an entity number, is returned unchanged with no metadata lookup.
        if ("68bde9ca00000eac".equalsIgnoreCase(id)) {
            return "bos_user";
        }
        // 组织
        else if ("PKJP6FA0=V1".equalsIgnoreCase(id)) {
            return "bos_adminorg";
        } else {
            return id;
        }
    }
}

/*
 * Property contract for a reference to another bill, with default methods that convert between its
 * stored form id and its entity number. getEntityName chains getBillEntityNumber into
 * NcEntityTypeUtil, and getBillFormId maps back the other way for the two built-in forms.
 * Implementers supply the id, display props, loading and select scope.
 */
package kd.bos.nocode.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.nocode.utils.NcEntityTypeUtil;

/**
 * 关联单据
 */
public interface INoCodeRefBillProp extends IDataEntityProperty {

    /**
     * 通过ID找property
     *
     * @param id
     * @return
     */
    IDataEntityProperty findProperty(String id);

    /**
     * 字段名称
     *
     * @return
     */
    @Override
    String getName();

    /**
     * billEntityId 字段表单ID 建议用 billEntityNumber
     *
     * @return
     */
    String getBillEntityId();

    /**
     * 获取引用字段展示字段
     *
     * @return
     */
    String getPropsDisplay();

    /**
     * PKJP6FA0=V1 组织表单ID转换 bos_adminorg
     * 68bde9ca00000eac 用户表单ID转换 bos_user
     * 用于加载 RefBillObject 引用实体对象
     *
     * @return
     */
    default String getBillEntityNumber() {

        // 用户
        String id = getBillEntityId();
        // The user and org forms are recognised by either their fixed id or their number, so both
        // spellings yield the same number.
        if ("68bde9ca00000eac".equalsIgnoreCase(id) || "bos_user".equalsIgnoreCase(id)) {
            return "bos_user";
        }
        // 组织
        else if ("PKJP6FA0=V1".equalsIgnoreCase(id) || "bos_adminorg".equalsIgnoreCase(id)) {
            return "bos_adminorg";
        } else {
            // Any other id is resolved through MetadataDao on each call; when that yields an empty
            // number, the raw id is returned instead.
            String number = MetadataDao.getNumberById(id);
            if (StringUtils.isEmpty(number)) {
                return id;
            }
            return number;
        }
    }

    /**
     * @return
     * @see #getBillEntityNumber()
     * 默认情况 返回billEntityId
     */
    default String getBillFormId() {

        // 用户
        String id = getBillEntityId();
        // Inverse of the mapping in getBillEntityNumber: "bos_user" becomes the fixed user id,
        // "bos_adminorg" becomes the org id, and other values pass through.
        if ("68bde9ca00000eac".equalsIgnoreCase(id) || "bos_user".equalsIgnoreCase(id)) {
            return "68bde9ca00000eac";
        }
        // 组织
        else if ("PKJP6FA0=V1".equalsIgnoreCase(id) || "bos_adminorg".equalsIgnoreCase(id)) {
            return "PKJP6FA0=V1";
        } else {
            return id;
        }
    }

    /**
     * 获取关联单据主展示字段
     *
     * @return
     */
    default String getMainDisplayProperty() {

        if (StringUtils.isNotBlank(getPropsDisplay())) {
            // Takes the first comma-separated entry, e.g. "name,number" gives "name"; a leading
            // comma, as in ",name", gives "".
            return getPropsDisplay().split(",")[0];
        }
        return "";
    }

    /**
     * 加载关联单据数据
     *
     * @param pkId
     * @return
     */
    DynamicObject[] loadRefBillObjects(String pkId, String selectProperty);

    /**
     * 是否多选
     *
     * @return
     */
    boolean isMultiSelect();

    /**
     * 获取关联单据权限限制
     *
     * @return
     */
    Object getSelectScope();


    /**
     * 实体名称
     *
     * @return
     */
    default String getEntityName() {

        String billEntityNumber = getBillEntityNumber();
        return NcEntityTypeUtil.getEntityName(billEntityNumber);
    }

    /**
     * 获取关联单据的中间表数据refentity
     *
     * @return
     */
    String getRefTableKey();
}

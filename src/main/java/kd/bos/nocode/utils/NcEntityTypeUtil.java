/*
 * Static helpers that turn no-code form metadata into column descriptors, type strings and
 * reference-form pickers. A form id or number is resolved to its entity type through per-thread
 * caches, and the fixed user and admin-org id/number pairs count as equivalent. getShowColumns
 * then walks the properties, a fixed display list or the designer group layout, and
 * parseColumnInfoPer fills one ShowColumnInfo per field. Type strings, captions and mock values
 * come from static maps filled at class load and keyed by the class getBasePropClass picks. Picker
 * data comes from form-metadata queries built by getQFilters, and insert limits use a cached
 * per-form record count.
 */
package kd.bos.nocode.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SingleOrgContextHelper;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.NameVersionEntryProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.businessfield.BillNoField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.mservice.svc.attach.IAttachmentProp;
import kd.bos.mservice.svc.picture.IPictureProp;
import kd.bos.nocode.NoCodeRuntimeService;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.metadata.IDateFormatSupport;
import kd.bos.nocode.property.INoCodeComboProp;
import kd.bos.nocode.property.INoCodeGraphicDisplayProp;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.property.INoCodeRichTextProp;
import kd.bos.nocode.property.INoCodeUserProp;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.orm.query.QFilter;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Only static members are used; the private constructor throws, so no instance is ever created.
 */
public abstract class NcEntityTypeUtil {
    public static final String NUMBER = "number";
    /**
     * Suffixes appended by both getDataTypeCaption overloads. Reference fields get the multi or
     * single record marker and combo fields get the multi or single choice marker, chosen from
     * isMultiSelect on the property or from the isMulti option.
     */
    public static final String REF_BILL_MULTI_DESC = "[多条]";
    public static final String REF_BILL_SINGLE_DESC = "[单条]";
    public static final String COMBO_MULTI_DESC = "[多选]";
    public static final String COMBO_SINGLE_DESC = "[单选]";
    private static final String TYPE_FORMAT = "[%s]";
    private static final String API_PREFIX = "API";
    private static final Log log = LogFactory.getLog(NcEntityTypeUtil.class);
    /**
     * Fixed id/number pairs for the user and admin-org forms. getRealBillEntityId,
     * getRealBillEntityNumber, getRealBillEntityIdByNumber, getRefBillProp and the isRefBillOf
     * checks compare against the same literals ignoring case, so either member of a pair is
     * accepted wherever a form id is expected. The display lists equal the entries placed in
     * MAPPING_DICT_DISP_PROP.
     */
    public static final String BOS_USER_ID = "68bde9ca00000eac";
    public static final String BOS_USER_NUMBER = "bos_user";
    public static final String BOS_USER_PROPS_DISPLAY = "name,number,gender,phone,email";
    public static final String BOS_USER_NAME = "人员";
    public static final String BOS_ADMIN_ORG_ID = "PKJP6FA0=V1";
    public static final String BOS_ADMIN_ORG_NUMBER = "bos_adminorg";
    public static final String BOS_ADMIN_ORG_PROPS_DISPLAY = "name,number";
    public static final String BOS_ADMIN_ORG_NANE = "组织";
    /**
     * Values of the tab entry read by buildRefBillData: the current-app list, the other-app tree,
     * or a choice between them made from the app that owns the form given in value.
     */
    private static final String TAB = "tab";
    private static final String TAB_CURRENT_APP = "currentApp";
    private static final String TAB_OTHER_APP = "otherApp";
    private static final String TAB_PARSE_BY_DATA = "parseByData";
    private static final String BIZ_APPID = "bizappid";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static final String LABEL = "label";
    private static final String CHILDREN = "children";
    private static final String BOS_DEVPN_FORMMETA = "bos_devpn_formmeta";
    private static final String BOS_FORMMETA = "bos_formmeta";
    /**
     * Initial capacity passed to several HashMaps; it does not cap their size.
     */
    public static final int NUMBER_OF_MAP = 10;
    public static final int MAX_FORM_NUMBER_LENGTH = 25;
    /**
     * Split limit for findProperty, so only the first dot separates the head key from the rest:
     * "a.b.c" becomes ["a", "b.c"] and the remainder is resolved recursively.
     */
    public static final int LIMIT_2 = 2;
    /**
     * Keys of a column's option map. defaultOptionCustom, setEditType, extendGroupContainer and
     * the caption helpers write or read the same literals directly, so renaming a constant here
     * does not rename those uses.
     */
    public static final String OPTION_REQUIRED = "required";
    public static final String OPTION_ISMULTI = "isMulti";
    public static final String OPTION_EDITORTYPE = "editorType";
    public static final String OPTION_DISPLAYPROP = "displayProp";
    public static final String OPTION_REFSELF = "refSelf";
    public static final String OPTION_CHILDREN = "children";
    public static final String OPTION_COMPARE_TYPES = "compareTypes";
    public static final String OPTION_IS_DESENSITIZE_FIELD = "isDesensitizeField";
    public static final String OPTION_IS_ENCRYPT_FIELD = "isEncryptField";
    public static final String OPTION_BILLENTITYID = "billEntityId";
    public static final String OPTION_FORMATTYPE = "formatType";
    public static final String OPTION_API = "api";
    public static final String OPTION_CAN_JUDGE = "canJudge";
    /**
     * Keys and type names read from the designer metadata map by getGroupTreeFromFormMeta and
     * expendChildGroup. Items lists child controls, ParentId links a control to its container and
     * _Type_ marks group containers.
     */
    private static final String ITEMS = "Items";
    private static final String ENTITY_META = "entitymeta";
    private static final String FORM_META = "formmeta";
    private static final String TYPE = "_Type_";
    private static final String ID2 = "Id";
    private static final String NAME2 = "Name";
    private static final String KEY2 = "Key";
    private static final String FIELDTYPE = "FieldType";
    private static final String PARENT_ID = "ParentId";
    private static final String NOCODEGROUPCONTAINERAP = "NoCodeGroupContainerAp";
    private static final String NOCODEREFBILLTABLE = "NoCodeRefBillTable";
    private static final String NOCODEDATERANGEFIELD = "NoCodeDateRangeField";
    private static final String STARTDATEFIELDKEY = "StartDateFieldKey";
    private static final String ENDDATEFIELDKEY = "EndDateFieldKey";
    /**
     * App id that getQFilters excludes from every reference-form query.
     */
    public static final String NOCODE_SYS_APP_ID = "2HGKTA7HH43C";
    private static final String DATA_TYPE_SEPARATOR_CHARS = "-";
    private static final String ROOT_ID = "root_id";
    /**
     * Count query filled with the entity's alias by getRecordCount; checkRecordCount rejects
     * inserts once the cached count plus the new rows reaches MAX_RECORD_COUNT.
     */
    private static final String SQL_RECORD_COUNT = "SELECT count(*) FROM %s";
    private static final int MAX_RECORD_COUNT = 100000;
    private static final String CACHE_KEY_PREFIX_MAX_RECORD_COUNT = "NoCode-Max-record-";
    /**
     * Timeout passed with each cached count, and the region of the shared cache created in the
     * static block. Within the timeout a cached count is reused even if rows were added since.
     */
    private static final int CACHE_KEY_RECORD_TIMEOUT = 180;
    private static final String REGION_KEY = "nocode-NcEntityTypeUtil";
    private static final DistributeSessionlessCache cache;

    private NcEntityTypeUtil() {
        throw new IllegalStateException("NcEntityTypeUtil class");
    }

    /**
     * Resolves a property by key, where a dotted key walks into another type after the first dot.
     * The rest is looked up in an entry's row type, in the main type of a base-data or
     * multi-base-data reference, or by the no-code reference prop's own findProperty. Any other
     * property returns itself and ignores the rest, and a missing head gives null.
     */
    public static IDataEntityProperty findProperty(DynamicObjectType dt, String key) {
        // The parent key of the admin-org type is reported as absent, so existProperty is false
        // for it and no lookup is attempted.
        if (dt.getName().equals("bos_adminorg") && "parent".equals(key)) {
            return null;
        }

        String[] keys = key.split("\\.", LIMIT_2);
        IDataEntityProperty prop = dt.getProperties().get(keys[0]);
        if (keys.length > 1) {
            if (prop instanceof EntryProp) {
                return findProperty(((EntryProp)prop).getDynamicCollectionItemPropertyType(), keys[1]);
            }

            if (prop instanceof BasedataProp) {
                String basedataName = ((BasedataProp)prop).getComplexType().getName();
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(basedataName);
                return findProperty(dataEntityType, keys[1]);
            }

            // Plain fields end the walk here: "title.x" returns the title property itself when
            // title is neither an entry nor a reference, so callers cannot rely on the tail having
            // been checked.
            if (!(prop instanceof MulBasedataProp)) {
                if (prop instanceof INoCodeRefBillProp) {
                    return ((INoCodeRefBillProp)prop).findProperty(keys[1]);
                }

                return prop;
            }

            // Multi-base-data values are addressed as "prop.fbasedataid.field", and only that form
            // reaches the referenced type. "tags.fbasedataid" or "tags.other" returns the
            // multi-base-data property itself, while "tags.fbasedataid.name" looks up name in the
            // referenced main type.
            keys = keys[1].split("\\.", LIMIT_2);
            if (!"fbasedataid".equalsIgnoreCase(keys[0]) || keys.length <= 1) {
                return prop;
            }

            String basedataName = ((MulBasedataProp)prop).getComplexType().getName();
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(basedataName);
            return findProperty(dataEntityType, keys[1]);
        } else {
            return prop;
        }
    }

    /**
     * True when findProperty gives any property. Plain fields return themselves for any tail, so a
     * key such as "title.anything" also counts as existing.
     */
    public static boolean existProperty(DynamicObjectType dt, String key) {
        IDataEntityProperty property = findProperty(dt, key);
        return Objects.nonNull(property);
    }

    /**
     * Collects analysis fields from each field of the type that implements IFieldHandle and is not
     * hidden by the single-org context. The argument must be a MainEntityType; any other type
     * fails the cast.
     */
    public static List<AnalysisField> getAnalysisField(IDataEntityType dataEntityType) {
        List<AnalysisField> filterFields = new ArrayList<>();
        MainEntityType mainType = (MainEntityType)dataEntityType;
        for (IDataEntityProperty fieldProp : mainType.getAllFields().values()) {
            if (fieldProp instanceof IFieldHandle && !SingleOrgContextHelper.isFieldNeedHide(fieldProp)) {
                List<AnalysisField> list = ((IFieldHandle)fieldProp).createAnalysisFields(mainType);
                filterFields.addAll(list);
            }
        }

        return filterFields;
    }

    /**
     * Loads a form's bill type, cached per thread under the raw formId. Blank ids give null. The
     * user and admin-org numbers become their id constants, and a non-numeric result is looked up
     * as a metadata id and replaced by its number when one is found. Loading or casting failures,
     * including types that are not bill types, are logged and give null.
     */
    public static BillEntityType getMainEntityType(String formId) {
        return ThreadCache.get("nc.MainEntityType." + formId, () -> {
            if (StringUtils.isBlank(formId)) {
                return null;
            } else {
                String formNumber = getRealBillEntityId(formId);
                boolean isNum = StringUtils.isNumeric(formNumber);
                if (!isNum) {
                    String newformNumber = MetadataDao.getNumberById(formNumber);
                    if (StringUtils.isNotBlank(newformNumber)) {
                        formNumber = newformNumber;
                    }
                }

                try {
                    return (BillEntityType)EntityMetadataCache.getDataEntityType(formNumber);
                } catch (Exception ex) {
                    log.warn(ex);
                    return null;
                }
            }
        });
    }

    /**
     * Returns no columns when the form does not resolve. Otherwise the default ignore rule and
     * defaultOptionCustom apply, because predicate and optionCustom are passed as null.
     */
    public static List<ShowColumnInfo> getShowColumns(String formId, String displayProperty) {
        BillEntityType dt = getMainEntityType(formId);
        if (dt == null) {
            return Collections.emptyList();
        } else {
            return getShowColumns(dt, displayProperty, null, null, null, false, null);
        }
    }

    /**
     * Passes a possibly null type on; the BillEntityType overload turns that into an empty list.
     */
    public static List<ShowColumnInfo> getShowColumnsWithCustomOption(String formId, Predicate<IDataEntityProperty> predicate, Function<IDataEntityProperty, Map<String, Object>> optionCustom) {
        BillEntityType dt = getMainEntityType(formId);
        return getShowColumnsWithCustomOption(dt, predicate, optionCustom);
    }

    public static List<ShowColumnInfo> getShowColumnsWithCustom(String formId, Predicate<IDataEntityProperty> predicate, Function<IDataEntityProperty, Map<String, Object>> optionCustom, BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom, boolean includeGroupContainer) {
        BillEntityType dt = getMainEntityType(formId);
        return getShowColumnsWithCustom(dt, predicate, optionCustom, infoCustom, includeGroupContainer, null);
    }

    /**
     * A null predicate here does not mean no filtering: parseColumnInfoPer then applies
     * defaultIgnoreProp. A null optionCustom likewise falls back to defaultOptionCustom.
     */
    public static List<ShowColumnInfo> getShowColumnsWithCustomOption(BillEntityType dt, Predicate<IDataEntityProperty> predicate, Function<IDataEntityProperty, Map<String, Object>> optionCustom) {
        if (dt == null) {
            return Collections.emptyList();
        } else {
            return getShowColumns(dt, null, predicate, optionCustom, null, false, null);
        }
    }

    /**
     * With includeGroupContainer set, columns follow the designer's groups. When metaDataContent
     * is given it is used instead of loading the designer metadata.
     */
    public static List<ShowColumnInfo> getShowColumnsWithCustom(BillEntityType dt, Predicate<IDataEntityProperty> predicate, Function<IDataEntityProperty, Map<String, Object>> optionCustom, BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom, boolean includeGroupContainer, Map<String, Object> metaDataContent) {
        if (dt == null) {
            return Collections.emptyList();
        } else {
            return getShowColumns(dt, null, predicate, optionCustom, infoCustom, includeGroupContainer, metaDataContent);
        }
    }

    /**
     * Builds the option map for one property. Flags are only added when true, so a missing key
     * means false.
     */
    public static Map<String, Object> defaultOptionCustom(IDataEntityProperty property) {
        Map<String, Object> option = new HashMap<>();
        if (property instanceof FieldProp && ((FieldProp)property).isMustInput()) {
            option.put("required", true);
        }

        // Desensitization, checked for the current language in the list scene, takes precedence: a
        // field that is both desensitized and encrypted is flagged only as desensitized.
        if (PrivacyCenterUtils.isDesensitizeField(property, Lang.get().toString(), "LIST")) {
            option.put("isDesensitizeField", true);
        } else if (PrivacyCenterUtils.isEncryptField(property)) {
            option.put("isEncryptField", true);
        }

        if (property instanceof IDateFormatSupport) {
            IDateFormatSupport datetimeProp = (IDateFormatSupport)property;
            option.put("formatType", datetimeProp.getFormatType());
        }

        // The order of the branches matters: a property that is both a no-code reference and a
        // BasedataProp gets the reference options, including isMulti, and never the base-data
        // display property.
        if (property instanceof INoCodeRefBillProp) {
            INoCodeRefBillProp refBillProp = (INoCodeRefBillProp)property;
            option.put("billEntityId", refBillProp.getBillEntityId());
            option.put("isMulti", refBillProp.isMultiSelect());
            option.put("displayProp", refBillProp.getPropsDisplay());
        } else if (property instanceof BasedataProp) {
            BasedataProp basedataProp = (BasedataProp)property;
            option.put("billEntityId", basedataProp.getBaseEntityId());
            option.put("displayProp", basedataProp.getDisplayProp());
        } else if (property instanceof INoCodeComboProp) {
            // A no-code combo is cast to ComboProp for its items, so it must also be a ComboProp;
            // plain combos get the items without isMulti.
            INoCodeComboProp comboProp = (INoCodeComboProp)property;
            option.put("isMulti", comboProp.isMultiSelect());
            option.put("valueItems", ((ComboProp)property).getComboItems());
        } else if (property instanceof ComboProp) {
            option.put("valueItems", ((ComboProp)property).getComboItems());
        }

        // The editor type is set last, after every other key, so it comes from the extension class
        // alone.
        setEditType(option, property);
        return option;
    }

    // The editor type comes from an optional extension class, looked up reflectively.
    private static void setEditType(Map<String, Object> option, IDataEntityProperty property) {
        // When the class or method is absent, the warning is logged and no editorType is added.
        // The method is invoked with a null target, so it must be static, and a blank result also
        // leaves the option unset.
        try {
            Class<?> extEntityItemTypes = Class.forName("kd.bos.nocode.ext.ExtEntityItemTypes");
            Method getFieldType = extEntityItemTypes.getMethod("getFieldType", IDataEntityProperty.class);
            try {
                String ret = (String)getFieldType.invoke(null, property);
                if (StringUtils.isNotBlank(ret)) {
                    option.put("editorType", ret);
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                log.warn(e);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException e) {
            log.warn(e);
        }

    }

    /**
     * Resolves the form first and returns an empty list, not a pk-only list, when it cannot be
     * resolved.
     */
    public static List<ShowColumnInfo> getShowColumnsIncludePk(String formId, Predicate<IDataEntityProperty> predicate) {
        BillEntityType dt = getMainEntityType(formId);
        if (dt == null) {
            return Collections.emptyList();
        } else {
            return getShowColumnsIncludePk(dt, predicate);
        }
    }

    public static List<ShowColumnInfo> getShowColumnsIncludePk(String formId, String displayProperty) {
        BillEntityType dt = getMainEntityType(formId);
        if (dt == null) {
            return Collections.emptyList();
        } else {
            return getShowColumnsIncludePk(dt, displayProperty);
        }
    }

    /**
     * Chooses how columns are listed. Without an explicit display list, the fixed list for the
     * form's number is used, and that list exists only for the user and admin-org forms; bos_user,
     * for example, gives five columns, name through email. A non-blank list drives
     * getShowColumnsWithDisplayProperty, which ignores includeGroupContainer and metaDataContent;
     * otherwise all fields are considered.
     */
    private static List<ShowColumnInfo> getShowColumns(BillEntityType dt, String displayProperty, Predicate<IDataEntityProperty> predicate, Function<IDataEntityProperty, Map<String, Object>> optionCustom, BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom, boolean includeGroupContainer, Map<String, Object> metaDataContent) {
        if (StringUtils.isBlank(displayProperty)) {
            String formNumber = dt.getName();
            displayProperty = getDisplayProperties(formNumber);
        }

        return displayProperty != null && StringUtils.isNotBlank(displayProperty) ? getShowColumnsWithDisplayProperty(dt, displayProperty, predicate, optionCustom, infoCustom) : getShowColumnsWithoutDisplayProperty(dt, predicate, optionCustom, infoCustom, includeGroupContainer, metaDataContent);
    }

    private static List<ShowColumnInfo> getShowColumnsWithDisplayProperty(BillEntityType dt, String displayProperty, Predicate<IDataEntityProperty> predicate, Function<IDataEntityProperty, Map<String, Object>> optionCustom, BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom) {
        List<ShowColumnInfo> showColumns = new ArrayList<>();
        // Columns follow the list's order. Keys that name no property or are filtered out leave
        // the info without an id and are dropped, and dotted keys are walked by parseColumnInfo.
        for (String key : displayProperty.split(",")) {
            ShowColumnInfo info = new ShowColumnInfo();
            parseColumnInfo(key, info, dt.getProperties(), predicate, optionCustom, infoCustom);
            if (StringUtils.isNotBlank(info.getId())) {
                showColumns.add(info);
            }
        }

        return showColumns;
    }

    /**
     * Lists every field of the type, optionally grouped. The group pass first adds fields and
     * groups in designer order and removes each placed key from allFields, so the second pass does
     * not emit them twice. The remaining fields follow in the map's iteration order.
     */
    private static List<ShowColumnInfo> getShowColumnsWithoutDisplayProperty(BillEntityType dt, Predicate<IDataEntityProperty> predicate, Function<IDataEntityProperty, Map<String, Object>> optionCustom, BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom, boolean includeGroupContainer, Map<String, Object> metaDataContent) {
        List<ShowColumnInfo> showColumns = new ArrayList<>();
        Map<String, IDataEntityProperty> allFields = dt.getAllFields();
        if (includeGroupContainer) {
            List<Map<String, Object>> formItems = getGroupTreeFromFormMeta(dt.getName(), metaDataContent);
            for (Map<String, Object> formItem : formItems) {
                String key = (String)formItem.get("Id");
                // Items marks a group entry, which becomes one group column holding its fields as
                // children; a non-group id that is not a field key is skipped.
                if (formItem.containsKey("Items")) {
                    ShowColumnInfo info = extendGroupContainer(showColumns, formItem, allFields, dt, predicate, optionCustom, infoCustom);
                    showColumns.add(info);
                    addAttachmentSubProps(showColumns, info);
                } else if (allFields.containsKey(key)) {
                    ShowColumnInfo info = new ShowColumnInfo();
                    parseColumnInfo(key, info, dt.getProperties(), predicate, optionCustom, infoCustom);
                    if (StringUtils.isNotBlank(info.getId())) {
                        showColumns.add(info);
                        addAttachmentSubProps(showColumns, info);
                    }

                    allFields.remove(key);
                }
            }
        }

        for (String key : allFields.keySet()) {
            // The workflow lock status field is never listed as a column.
            if (!WfConsts.WfLockStatusEnum.LOCK_STATUS_KEY.equalsIgnoreCase(key)) {
                ShowColumnInfo info = new ShowColumnInfo();
                parseColumnInfo(key, info, dt.getProperties(), predicate, optionCustom, infoCustom);
                if (StringUtils.isNotBlank(info.getId())) {
                    showColumns.add(info);
                    addAttachmentSubProps(showColumns, info);
                }
            }
        }

        return showColumns;
    }

    /**
     * Attachment columns get three extra columns for the file name, size and type, added right
     * after the attachment column. Their ids use the fbasedataid segment that findProperty follows
     * for multi-base-data properties, so "att" gives "att.fbasedataid.name",
     * "att.fbasedataid.size" and "att.fbasedataid.type". The captions get a matching suffix after
     * a dot.
     */
    public static void addAttachmentSubProps(List<ShowColumnInfo> showColumns, ShowColumnInfo info) {
        if ("NoCodeAttachmentUploadField".equals(info.getType()) || "attachment".equals(info.getType())) {
            ShowColumnInfo nameInfo = new ShowColumnInfo();
            nameInfo.setId(info.getId() + ".fbasedataid.name");
            nameInfo.setCaption(info.getCaption() + ".名称");
            nameInfo.setVisible(true);
            nameInfo.setType("NoCodeTextField");
            nameInfo.setTypeCaption("[文本]");
            nameInfo.getOption().put("editorType", "NoCodeTextField");
            showColumns.add(nameInfo);
            ShowColumnInfo sizeInfo = new ShowColumnInfo();
            sizeInfo.setId(info.getId() + ".fbasedataid.size");
            sizeInfo.setCaption(info.getCaption() + ".大小");
            sizeInfo.setVisible(true);
            sizeInfo.setType("NoCodeDecimalField");
            sizeInfo.setTypeCaption("[数字]");
            sizeInfo.getOption().put("editorType", "NoCodeDecimalField");
            showColumns.add(sizeInfo);
            ShowColumnInfo extInfo = new ShowColumnInfo();
            extInfo.setId(info.getId() + ".fbasedataid.type");
            extInfo.setCaption(info.getCaption() + ".类型");
            extInfo.setVisible(true);
            extInfo.setType("NoCodeTextField");
            extInfo.setTypeCaption("[文本]");
            extInfo.getOption().put("editorType", "NoCodeTextField");
            showColumns.add(extInfo);
        }

    }

    /**
     * Builds one group column from a designer entry and recurses into nested groups. Fields placed
     * here are removed from allFields so the caller does not list them again at top level. Nested
     * groups and attachment sub-columns go into this group's children, and the children option is
     * only set when at least one child was produced.
     */
    private static ShowColumnInfo extendGroupContainer(List<ShowColumnInfo> showColumns, Map<String, Object> formItem, Map<String, IDataEntityProperty> allFields, BillEntityType dt, Predicate<IDataEntityProperty> predicate, Function<IDataEntityProperty, Map<String, Object>> optionCustom, BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom) {
        ShowColumnInfo info = new ShowColumnInfo();
        info.setId((String)formItem.get("Id"));
        info.setCaption((String)formItem.get("Name"));
        info.setType("group");
        info.setTypeCaption("[分组]");
        info.setVisible(true);
        List<Map<String, Object>> child = (List)formItem.get("Items");
        if (child != null && !child.isEmpty()) {
            List<ShowColumnInfo> childColumns = new ArrayList<>(10);
            for (Map<String, Object> c : child) {
                String key = (String)c.get("Id");
                if (c.containsKey("Items")) {
                    ShowColumnInfo subColInfo = extendGroupContainer(showColumns, c, allFields, dt, predicate, optionCustom, infoCustom);
                    childColumns.add(subColInfo);
                    addAttachmentSubProps(childColumns, subColInfo);
                } else if (allFields.containsKey(key)) {
                    ShowColumnInfo chlidInfo = new ShowColumnInfo();
                    parseColumnInfo(key, chlidInfo, dt.getProperties(), predicate, optionCustom, infoCustom);
                    if (StringUtils.isNotBlank(chlidInfo.getId())) {
                        childColumns.add(chlidInfo);
                        addAttachmentSubProps(childColumns, chlidInfo);
                    }

                    allFields.remove(key);
                }
            }

            if (!childColumns.isEmpty()) {
                info.getOption().put("children", childColumns);
            }
        }

        return info;
    }

    /**
     * Returns the child items of the first top-level item in the client form metadata, after
     * resolving the id to a form number. Blank metadata or any other shape gives an empty list,
     * and the returned list is always a new one.
     */
    public static List<Map<String, Object>> getFormClientItems(String formId) {
        formId = getRealBillEntityNumber(formId);
        List<Map<String, Object>> itemList = new ArrayList<>(10);
        MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
        String metadata = metadataService.loadClientFormMeta(formId);
        if (StringUtils.isBlank(metadata)) {
            return itemList;
        } else {
            Map<String, Object> formMetaMap = SerializationUtils.fromJsonString(metadata, Map.class);
            List<Map<String, Object>> items = (List) formMetaMap.get("items");
            if (items != null && !items.isEmpty() && items.get(0).get("items") instanceof List) {
                itemList.addAll((List) items.get(0).get("items"));
            }
            return itemList;
        }
    }

    /**
     * Appends a primary key column unless some column id already equals the key's name, ignoring
     * case. The new column uses the key's name as id and caption and passes false as the third
     * constructor argument, and its type comes from getDataType, so the caller has the key even
     * when the filter dropped it.
     */
    public static List<ShowColumnInfo> getShowColumnsIncludePk(BillEntityType dt, Predicate<IDataEntityProperty> predicate) {
        List<ShowColumnInfo> showColumns = getShowColumns(dt, null, predicate, null, null, false, null);
        ISimpleProperty primaryKey = dt.getPrimaryKey();
        if (primaryKey != null && !showColumns.stream().anyMatch((c) -> {
            return c.getId().equalsIgnoreCase(primaryKey.getName());
        })) {
            String dataType = getDataType(primaryKey);
            String dataTypeCaption = getDataTypeCaption(primaryKey);
            ShowColumnInfo pkColumn = new ShowColumnInfo(primaryKey.getName(), primaryKey.getName(), false, dataType, dataTypeCaption);
            showColumns.add(pkColumn);
        }

        return showColumns;
    }

    public static List<ShowColumnInfo> getShowColumnsIncludePk(BillEntityType dt, String displayProperty) {
        return getShowColumnsIncludePk(dt, displayProperty, null);
    }

    /**
     * Same as the predicate overload but honours an explicit display list; a null predicate means
     * the default ignore rule.
     */
    public static List<ShowColumnInfo> getShowColumnsIncludePk(BillEntityType dt, String displayProperty, Predicate<IDataEntityProperty> predicate) {
        List<ShowColumnInfo> showColumns = getShowColumns(dt, displayProperty, predicate, null, null, false, null);
        ISimpleProperty primaryKey = dt.getPrimaryKey();
        if (primaryKey != null && !showColumns.stream().anyMatch((c) -> {
            return c.getId().equalsIgnoreCase(primaryKey.getName());
        })) {
            String dataType = getDataType(primaryKey);
            String dataTypeCaption = getDataTypeCaption(primaryKey);
            ShowColumnInfo pkColumn = new ShowColumnInfo(primaryKey.getName(), primaryKey.getName(), false, dataType, dataTypeCaption);
            showColumns.add(pkColumn);
        }

        return showColumns;
    }

    /**
     * Fills one column from a key that may be dotted. Each segment is resolved in the current
     * property collection and appended to the same info, and after a BasedataProp the walk moves
     * to the referenced type's properties. For "creator.name" with creator a base-data prop, the
     * id ends as "creator.name", the caption joins both display names with a dot, and the type
     * comes from the name property.
     */
    private static void parseColumnInfo(String propKey, ShowColumnInfo info, DataEntityPropertyCollection properties, Predicate<IDataEntityProperty> predicate, Function<IDataEntityProperty, Map<String, Object>> optionCustom, BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom) {
        String[] split = propKey.split("\\.");
        if (split.length > 1) {
            DataEntityPropertyCollection lastProperties = properties;
            for (String key : split) {
                IDataEntityProperty theProp = lastProperties.get(key);
                parseColumnInfo(key, info, lastProperties, predicate, optionCustom, infoCustom);
                // Only BasedataProp advances the collection; after any other segment the next key
                // is looked up in the same collection again.
                if (theProp instanceof BasedataProp) {
                    lastProperties = ((BasedataProp)theProp).getComplexType().getProperties();
                }
            }
        } else {
            parseColumnInfoPer(propKey, info, properties, predicate, optionCustom, infoCustom);
        }

    }

    /**
     * Applies one property to the column. An unknown key, or one rejected by the predicate or by
     * the default ignore rule, leaves info untouched, which is how callers detect a skipped
     * column.
     */
    private static void parseColumnInfoPer(String propKey, ShowColumnInfo info, DataEntityPropertyCollection properties, Predicate<IDataEntityProperty> predicate, Function<IDataEntityProperty, Map<String, Object>> optionCustom, BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom) {
        IDataEntityProperty prop = properties.get(propKey);
        if (prop != null) {
            // A given predicate replaces the default ignore rule entirely; it does not add to it.
            if (predicate != null && !predicate.test(prop)) {
                return;
            }

            if (predicate == null && defaultIgnoreProp(prop)) {
                return;
            }

            String caption = prop.getDisplayName() == null ? "" : prop.getDisplayName().toString();
            String dataType = getDataType(prop);
            String dataTypeCaption = getDataTypeCaption(prop);
            // Id and caption are appended with dots when parseColumnInfo has already written an
            // earlier segment. Type, type caption and visibility are overwritten by each segment.
            if (StringUtils.isBlank(info.getCaption())) {
                info.setCaption(caption);
            } else {
                info.setCaption(info.getCaption() + "." + caption);
            }

            if (StringUtils.isBlank(info.getId())) {
                info.setId(propKey);
            } else {
                info.setId(info.getId() + "." + propKey);
            }

            info.setType(dataType);
            info.setTypeCaption(dataTypeCaption);
            info.setVisible(true);
            if (prop instanceof ComboProp) {
                ComboProp comboProp = (ComboProp)prop;
                info.getOption().put("valueItems", comboProp.getComboItems());
            }

            if (prop instanceof INoCodeRefBillProp) {
                INoCodeRefBillProp refBillProp = (INoCodeRefBillProp)prop;
                info.getOption().put("billEntityId", refBillProp.getBillEntityId());
            }

            if (prop instanceof IDateFormatSupport) {
                IDateFormatSupport datetimeProp = (IDateFormatSupport)prop;
                info.getOption().put("formatType", datetimeProp.getFormatType());
            }

            // Custom or default options are merged over the keys set above, so putAll replaces
            // valueItems, billEntityId or formatType when both define them.
            Map<String, Object> customOption;
            if (optionCustom != null) {
                customOption = optionCustom.apply(prop);
                if (customOption != null && !customOption.isEmpty()) {
                    info.getOption().putAll(customOption);
                }
            } else {
                customOption = defaultOptionCustom(prop);
                if (customOption != null && !customOption.isEmpty()) {
                    info.getOption().putAll(customOption);
                }
            }

            // The info callback runs last and sees the finished column, so it can override any
            // field.
            if (infoCustom != null) {
                infoCustom.accept(prop, info);
            }
        }

    }

    /**
     * Default exclusions when no predicate is given: geo points, fields inside entry rows, rich
     * text, name-version entries, graphic displays and entry properties themselves.
     */
    private static boolean defaultIgnoreProp(IDataEntityProperty fieldProp) {
        return fieldProp instanceof GeoPointProp || fieldProp.getParent() instanceof EntryType || fieldProp instanceof INoCodeRichTextProp || fieldProp instanceof NameVersionEntryProp || fieldProp instanceof INoCodeGraphicDisplayProp || fieldProp instanceof EntryProp;
    }

    /**
     * Builds the reference picker tree. Under the root come the user and admin-org nodes, the
     * current app with its forms, and one node per other app with granted forms. A cosmic form
     * node is added unless ignoreCosmicForm holds a value other than "false".
     */
    public static NoCodeTreeNode buildRefBillTreeData(String currentAppId, String parentId, String ignoreCosmicForm) {
        NoCodeTreeNode root = new NoCodeTreeNode("全部", "root_id", "", null);
        NoCodeTreeNode userNode = new NoCodeTreeNode("人员", "bos_user", "root_id", null);
        NoCodeTreeNode orgNode = new NoCodeTreeNode("组织", "bos_adminorg", "root_id", null);
        root.addChild(userNode);
        root.addChild(orgNode);
        NoCodeTreeNode currentAppNode = getCurrentAppBill(currentAppId);
        currentAppNode.getCustomParams().put("currentApp", true);
        root.addChild(currentAppNode);
        getOtherAppBill(currentAppId, root);
        if (ignoreCosmicForm == null || "false".equals(ignoreCosmicForm)) {
            NoCodeTreeNode cosmicNode = new NoCodeTreeNode("苍穹表单", "cosmic_form", "root_id", null);
            root.addChild(cosmicNode);
            NoCodeAppUtils.getCloudTree(null, null, null, true, true, true, cosmicNode);
            // When a parent id is given, the node with that value is found in the tree built so
            // far and its children are replaced by that app's cosmic forms.
            if (StringUtils.isNotBlank(parentId)) {
                List<NoCodeTreeNode> nodes = getCosmicRefBillTreeData(parentId);
                NoCodeTreeNode appNode = root.getTreeNode(parentId, 10);
                appNode.setChildren(nodes);
            }
        }

        return root;
    }

    /**
     * Lists base and bill form entities for the given app, or for all apps when appId is blank,
     * excluding blacklisted numbers and rows without dentityid. Each node takes the name as label
     * and dentityid as value, with appId as parent; the order follows the loaded map's values.
     */
    public static List<NoCodeTreeNode> getCosmicRefBillTreeData(String appId) {
        List<QFilter> filters = new ArrayList<>(10);
        JSONArray modelFilterContent = new JSONArray();
        modelFilterContent.add("BaseFormModel");
        modelFilterContent.add("BillFormModel");
        QFilter modelTypeFilter = new QFilter("modeltype", "in", modelFilterContent);
        filters.add(modelTypeFilter);
        List<String> blackList = getEntityIdBlacklist();
        if (!blackList.isEmpty()) {
            filters.add(new QFilter("number", "not in", blackList));
        }

        if (StringUtils.isNotBlank(appId)) {
            filters.add(new QFilter("bizappid", "=", appId));
        }

        filters.add(new QFilter("dentityid", "is not null", ""));
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bos_entityobject", "dentityid,name", filters.toArray(new QFilter[filters.size()]));
        List<NoCodeTreeNode> nodes = new ArrayList<>(map.size());
        for (DynamicObject obj : map.values()) {
            String label = obj.get("name") == null ? null : obj.get("name").toString();
            String value = obj.get("dentityid") == null ? null : obj.get("dentityid").toString();
            NoCodeTreeNode row = new NoCodeTreeNode(label, value, appId, null);
            nodes.add(row);
        }

        return nodes;
    }

    /**
     * Combines the product form blacklist with the values of the run-mode entity blacklist; keys
     * of the latter are not used.
     */
    private static List<String> getEntityIdBlacklist() {
        ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
        List<String> blackEntities = service.getFormBlackList();
        Map<String, String> entityMap = RunModeServiceHelper.getAllEntityBlacklist();
        if (entityMap != null && !entityMap.isEmpty()) {
            blackEntities.addAll(entityMap.values());
        }

        return blackEntities;
    }

    /**
     * Builds the current-app node, which is not selectable, with one leaf per form passing the
     * current-app filters, sorted by app name, app id and form name.
     */
    private static NoCodeTreeNode getCurrentAppBill(String currentAppId) {
        List<QFilter> filters = getQFilters(currentAppId, "currentApp");
        DynamicObjectCollection bills = QueryServiceHelper.query("bos_devpn_formmeta", "id, name", filters.toArray(new QFilter[0]), "bizappid.name asc, bizappid asc, name asc");
        NoCodeTreeNode currentAppNode = new NoCodeTreeNode("当前应用", currentAppId, "root_id", null);
        currentAppNode.setSelectable(false);
        for (DynamicObject obj : bills) {
            NoCodeTreeNode child = buildTreeNode(obj, currentAppId);
            currentAppNode.addChild(child);
        }

        return currentAppNode;
    }

    /**
     * Same query as getCurrentAppBill, returned as rows instead of a tree.
     */
    public static DynamicObjectCollection getCurrentAppBills(String currentAppId) {
        List<QFilter> filters = getQFilters(currentAppId, "currentApp");
        DynamicObjectCollection bills = QueryServiceHelper.query("bos_devpn_formmeta", "id, name", filters.toArray(new QFilter[0]), "bizappid.name asc, bizappid asc, name asc");
        return bills;
    }

    /**
     * Makes a leaf node: label from name, value from id, null children, parent set to the app id.
     */
    private static NoCodeTreeNode buildTreeNode(DynamicObject obj, String appId) {
        NoCodeTreeNode treeNode = new NoCodeTreeNode();
        treeNode.setLabel(obj.get("name") == null ? null : obj.get("name").toString());
        treeNode.setValue(obj.get("id") == null ? null : obj.get("id").toString());
        treeNode.setChildren(null);
        treeNode.setParentId(appId);
        return treeNode;
    }

    /**
     * Groups other-app forms under one app node each. An app node is created the first time its
     * bizappid appears and is then found through the root for every row. Rows with a null id still
     * create the app node but add no child, and rows (A,f1), (A,f2), (B,f3) give A with f1 and f2
     * and B with f3.
     */
    private static void getOtherAppBill(String currentAppId, NoCodeTreeNode root) {
        List<QFilter> filters = getQFilters(currentAppId, "otherApp");
        DynamicObjectCollection bills = QueryServiceHelper.query("bos_devpn_formmeta", "id, name, bizappid, bizappid.name", filters.toArray(new QFilter[0]), "bizappid.name asc, bizappid asc, name asc");
        List<String> appIds = new ArrayList<>();
        for (DynamicObject obj : bills) {
            String appId = obj.getString("bizappid");
            String appName = obj.get("bizappid.name") == null ? null : obj.get("bizappid.name").toString();
            NoCodeTreeNode appNode;
            if (!appIds.contains(appId)) {
                appNode = new NoCodeTreeNode(appName, appId, "root_id", null);
                appNode.setSelectable(false);
                root.addChild(appNode);
                appIds.add(appId);
            }

            appNode = root.getTreeNode(appId, 10);
            if (appNode != null && obj.get("id") != null) {
                NoCodeTreeNode child = buildTreeNode(obj, appId);
                appNode.addChild(child);
            }
        }
    }

    /**
     * Builds the shared filters: enabled, non-template no-code forms outside the system app and
     * outside every template app. The current-app tab adds the app itself and only forms reachable
     * from its menus. Any other tab value means other apps and only forms granted to bizappId by
     * the applied app permissions, or an empty set when none are granted.
     */
    private static List<QFilter> getQFilters(String bizappId, String tab) {
        List<QFilter> filters = new ArrayList<>(10);
        QFilter istemplateFilter = new QFilter("istemplate", "=", false);
        filters.add(istemplateFilter);
        QFilter modeltypeFilter = (new QFilter("modeltype", "=", "NoCodeModel")).and(new QFilter("bizappid", "!=", "2HGKTA7HH43C"));
        filters.add(modeltypeFilter);
        QFilter bizappFilter;
        QFilter formFilter;
        if ("currentApp".equalsIgnoreCase(tab)) {
            bizappFilter = new QFilter("bizappid", "=", bizappId);
            filters.add(bizappFilter);
            Set<String> formIdsByAppId = getFormIdsByAppId(bizappId);
            formFilter = new QFilter("id", "in", formIdsByAppId);
            filters.add(formFilter);
        } else {
            bizappFilter = new QFilter("bizappid", "!=", bizappId);
            filters.add(bizappFilter);
            Map<String, Set<String>> appliedAppPerm = NoCodePermissionServiceHelper.getAppliedAppPerm(Collections.singletonList(bizappId));
            Set<String> formids = appliedAppPerm.getOrDefault(bizappId, Collections.emptySet());
            formFilter = new QFilter("id", "in", formids);
            filters.add(formFilter);
        }

        QFilter templateFilter = new QFilter("bizappid", "not in", queryTemplateAppIds());
        filters.add(templateFilter);
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        filters.add(enableFilter);
        return filters;
    }

    /**
     * Builds picker data for one tab. A value such as "app1,123" keeps its second part, "123", but
     * a comma at position 0 is not split. A blank tab means current app. parseByData looks up the
     * form's app and switches to the other-app tab when it differs from bizappId, staying on
     * current app when the form is not found.
     */
    public static JSONObject buildRefBillData(Map<String, Object> param, String bizappId) {
        String tab = (String)param.get("tab");
        String value = (String)param.get("value");
        if (StringUtils.isNotBlank(value) && value.indexOf(',') > 0) {
            value = value.split(",")[1];
        }

        if (StringUtils.isBlank(tab)) {
            tab = "currentApp";
        }

        boolean needParse = "parseByData".equalsIgnoreCase(tab);
        if (needParse) {
            tab = "currentApp";
            QFilter idFilter = new QFilter("id", "=", value);
            DynamicObjectCollection bills = QueryServiceHelper.query("bos_devpn_formmeta", "bizappid", new QFilter[]{idFilter});
            if (!bills.isEmpty()) {
                String appIdByValue = (String)bills.get(0).get("bizappid");
                if (!StringUtils.equalsIgnoreCase(appIdByValue, bizappId)) {
                    tab = "otherApp";
                }
            }
        }

        List<QFilter> filters = getQFilters(bizappId, tab);
        DynamicObjectCollection bills = QueryServiceHelper.query("bos_devpn_formmeta", "id, name, bizappid, bizappid.name", filters.toArray(new QFilter[0]), "bizappid.name asc, bizappid asc, name asc");
        JSONObject data = new JSONObject();
        JSONArray dataRows = new JSONArray();
        if ("currentApp".equalsIgnoreCase(tab)) {
            buildCurrentAppBillList(bills, dataRows);
        } else {
            buildOtherAppBillTree(bills, dataRows, null, null);
        }

        // The tab actually used is returned next to the rows, so a parseByData caller learns which
        // tab was chosen.
        data.put("data", dataRows);
        data.put("tab", tab);
        return data;
    }

    public static JSONObject buildRefBillData(String bizappId) {
        Map<String, Object> param = new HashMap<>();
        param.put("tab", "currentApp");
        return buildRefBillData(param, bizappId);
    }

    /**
     * Collects form ids from the app's menus. Top menus are those whose parent id is the app id,
     * and each is walked by recursiveMenus. The set removes duplicates when several menus open the
     * same form.
     */
    public static Set<String> getFormIdsByAppId(String appId) {
        Set<String> formIds = new HashSet<>();
        AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataById(appId);
        List<AppMenuElement> topMenus = appMetadata.getAppMenus().stream().filter((m) -> {
            return appMetadata.getId().equalsIgnoreCase(m.getParentId());
        }).collect(Collectors.toList());
        for (AppMenuElement topMenu : topMenus) {
            recursiveMenus(formIds, topMenu, appMetadata);
        }

        return formIds;
    }

    /**
     * A menu with a form id is a leaf and contributes that id. A menu without one is treated as a
     * folder, and its children, found by parent id, are walked. The bas_appstarted menu and
     * anything below it are skipped.
     */
    private static void recursiveMenus(Set<String> formIds, AppMenuElement menuElement, AppMetadata appMetadata) {
        if ("bas_appstarted".equalsIgnoreCase(menuElement.getFormNumber())) {
            return;
        }

        String formId = menuElement.getFormId();
        if (StringUtils.isNotEmpty(formId)) {
            formIds.add(formId);
        } else {
            List<AppMenuElement> childs = appMetadata.getAppMenus().stream().filter((m) -> {
                return menuElement.getId().equalsIgnoreCase(m.getParentId());
            }).collect(Collectors.toList());
            for (AppMenuElement childMenuElement : childs) {
                recursiveMenus(formIds, childMenuElement, appMetadata);
            }
        }

    }

    /**
     * The user and admin-org rows are always listed first, even when the query returns no forms.
     */
    private static void buildCurrentAppBillList(DynamicObjectCollection bills, JSONArray dataRows) {
        JSONObject rowPerson = new JSONObject();
        rowPerson.put("value", "bos_user");
        rowPerson.put("label", "人员");
        dataRows.add(rowPerson);
        JSONObject rowAdminorg = new JSONObject();
        rowAdminorg.put("value", "bos_adminorg");
        rowAdminorg.put("label", "组织");
        dataRows.add(rowAdminorg);
        for (DynamicObject bill : bills) {
            JSONObject row = new JSONObject();
            row.put("value", bill.get("id"));
            row.put("label", bill.get("name"));
            dataRows.add(row);
        }

    }

    // Called without appId to build the app level, then recursively per app to fill its bills.
    private static void buildOtherAppBillTree(DynamicObjectCollection bills, JSONArray dataRows, String appId, JSONArray billRows) {
        // At the top level, rows arrive ordered by app name and then app id, so a new app row
        // starts whenever bizappid differs from the previous row. The nested call then scans all
        // rows and adds those of that app, so rows A, A, B give two app rows with two and one
        // child.
        if (appId == null) {
            String lastAppId = null;
            for (DynamicObject bill : bills) {
                String theAppId = (String)bill.get("bizappid");
                if (!StringUtils.equalsIgnoreCase(theAppId, lastAppId)) {
                    lastAppId = theAppId;
                    JSONObject appRowData = new JSONObject();
                    appRowData.put("value", bill.get("bizappid"));
                    appRowData.put("label", bill.get("bizappid.name"));
                    billRows = new JSONArray();
                    appRowData.put("children", billRows);
                    buildOtherAppBillTree(bills, dataRows, theAppId, billRows);
                    dataRows.add(appRowData);
                }
            }
        } else {
            for (DynamicObject bill : bills) {
                String theAppId = (String)bill.get("bizappid");
                if (StringUtils.equalsIgnoreCase(theAppId, appId)) {
                    JSONObject row = new JSONObject();
                    row.put("value", bill.get("id"));
                    row.put("label", bill.get("name"));
                    billRows.add(row);
                }
            }
        }

    }

    /**
     * Returns the app ids of template configurations whose type is "1"; getQFilters excludes these
     * apps.
     */
    public static Set<String> queryTemplateAppIds() {
        HashSet<String> ret = new HashSet<>();
        QFilter filter1 = new QFilter("type", "=", "1");
        DynamicObjectCollection dys = QueryServiceHelper.query("bos_nocode_templateconfig", "appid", new QFilter[]{filter1});
        for (DynamicObject dy : dys) {
            ret.add(dy.getString("appid"));
        }

        return ret;
    }

    /**
     * Maps the user and admin-org numbers, ignoring case, to their id constants; any other value,
     * null included, is returned unchanged.
     */
    @Deprecated
    public static String getRealBillEntityId(String billEntityId) {
        String id = billEntityId;
        if ("bos_user".equalsIgnoreCase(id)) {
            return "68bde9ca00000eac";
        } else {
            return "bos_adminorg".equalsIgnoreCase(id) ? "PKJP6FA0=V1" : id;
        }
    }

    /**
     * Normalizes to a form number. Both members of the user or admin-org pair give the number. A
     * non-empty, non-numeric id is looked up and returned as its number, or unchanged when the
     * lookup finds none. Numeric and empty values come back as they are.
     */
    @Deprecated
    public static String getRealBillEntityNumber(String billEntityId) {
        String id = getRealBillEntityId(billEntityId);
        if ("68bde9ca00000eac".equalsIgnoreCase(id)) {
            return "bos_user";
        } else if ("PKJP6FA0=V1".equalsIgnoreCase(id)) {
            return "bos_adminorg";
        } else if (!StringUtils.isNumeric(id) && StringUtils.isNotEmpty(id)) {
            String number = MetadataDao.getNumberById(id);
            return StringUtils.isEmpty(number) ? id : number;
        } else {
            return id;
        }
    }

    /**
     * Reverse of getRealBillEntityNumber: the two fixed numbers map to their ids, other
     * non-numeric values are looked up as entity numbers, and numeric values are returned
     * unchanged.
     */
    @Deprecated
    public static String getRealBillEntityIdByNumber(String billEntityNumber) {
        String id = billEntityNumber;
        if ("bos_user".equalsIgnoreCase(id)) {
            return "68bde9ca00000eac";
        } else if ("bos_adminorg".equalsIgnoreCase(id)) {
            return "PKJP6FA0=V1";
        } else {
            return !StringUtils.isNumeric(id) ? MetadataDao.getIdByNumber(id, MetaCategory.Entity) : id;
        }
    }

    /**
     * Returns the form name from bos_formmeta, cached per thread under the resolved number, or an
     * empty string when no form has that number.
     */
    public static String getFormCaption(String billEntityId) {
        String realBillEntityNumber = getRealBillEntityNumber(billEntityId);
        return ThreadCache.get("nc.form.caption" + realBillEntityNumber, () -> {
            QFilter[] filters = new QFilter[]{new QFilter("number", "=", realBillEntityNumber)};
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "name", filters);
            if (dynamicObject == null) {
                return "";
            } else {
                return dynamicObject.get("name").toString();
            }
        });
    }

    /**
     * Returns the display values of one or more records joined with commas. The display property
     * is the given one or the type's default, and blank values show as "-", so pk "1,2" with names
     * "a" and "" gives "a,-". An unresolved type or no display property gives null, no matching
     * records give an empty string, and a KDException is logged and gives null.
     */
    public static String getBillCaption(String billEntityId, Object pk, String dispPropName) {
        BillEntityType dt = getMainEntityType(billEntityId);
        if (dt == null) {
            return null;
        } else {
            String nameProperty = dispPropName;
            if (StringUtils.isBlank(dispPropName)) {
                nameProperty = getBillDisplayPropertyName(dt);
            }

            if (StringUtils.isBlank(nameProperty)) {
                return null;
            } else {
                try {
                    String realBillEntityNumber = getRealBillEntityNumber(billEntityId);
                    StringBuilder sb = new StringBuilder();
                    for (DynamicObject obj : QueryServiceHelper.query(realBillEntityNumber, nameProperty, parseIdInFilters(dt, pk))) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }

                        String nameValue = obj.getString(nameProperty);
                        if (StringUtils.isBlank(nameValue)) {
                            nameValue = "-";
                        }

                        sb.append(nameValue);
                    }

                    return sb.toString();
                } catch (KDException ex) {
                    log.warn(ex);
                    return null;
                }
            }
        }
    }

    /**
     * Builds a primary-key "in" filter. A string is split on commas and each part is converted to
     * the key's type, dropping parts that fail, so "12,x,34" with a long key gives [12, 34]. Any
     * other value is used as a single element.
     */
    private static QFilter[] parseIdInFilters(BillEntityType dt, Object pk) {
        List<Object> pks = new ArrayList<>(10);
        if (pk instanceof String) {
            for (String k : ((String)pk).split(",")) {
                Object newPk = convertPKValueType(dt, k);
                if (newPk != null) {
                    pks.add(newPk);
                }
            }
        } else {
            pks.add(pk);
        }

        QFilter pkInFilter = new QFilter(dt.getPrimaryKey().getName(), "in", pks);
        return new QFilter[]{pkInFilter};
    }

    /**
     * Picks the field used as a record's display value: the name property for base data, the bill
     * number for bills, and otherwise the first non-key TextProp in property order. Returns null
     * when none exists.
     */
    public static String getBillDisplayPropertyName(IDataEntityType dt) {
        String nameProperty = null;
        if (dt instanceof BasedataEntityType) {
            nameProperty = ((BasedataEntityType)dt).getNameProperty();
        } else if (dt instanceof BillEntityType) {
            nameProperty = ((BillEntityType)dt).getBillNo();
        }

        if (StringUtils.isBlank(nameProperty)) {
            for (IDataEntityProperty property : dt.getProperties()) {
                if (property != dt.getPrimaryKey() && property instanceof TextProp) {
                    nameProperty = property.getName();
                    break;
                }
            }
        }

        return nameProperty;
    }

    /**
     * Reduces a property to the class used as key in the type maps. The checks run in order and
     * the first match wins, so a property matching several types is classified by the earliest.
     * Properties matching none return their own class, which the maps do not hold, giving the
     * unknown type.
     */
    private static Class<?> getBasePropClass(IDataEntityProperty property) {
        if (property instanceof PKFieldProp) {
            return PKFieldProp.class;
        } else if (property instanceof ComboProp) {
            return ComboProp.class;
        } else if (property instanceof DecimalProp) {
            return DecimalProp.class;
        } else if (property instanceof TextProp) {
            return TextProp.class;
        } else if (property instanceof IAttachmentProp) {
            return IAttachmentProp.class;
        } else if (property instanceof INoCodeRefBillProp) {
            return getRefBillProp(property);
        } else if (property instanceof IPictureProp) {
            return IPictureProp.class;
        } else if (property instanceof DateTimeProp) {
            return DateTimeProp.class;
        } else if (property instanceof BooleanProp) {
            return BooleanProp.class;
        } else if (property instanceof UserProp) {
            return UserProp.class;
        } else {
            return property instanceof OrgProp ? OrgProp.class : property.getClass();
        }
    }

    // Reference fields pointing at users or organisations are treated as user/org types.
    @NotNull
    private static Class<?> getRefBillProp(IDataEntityProperty property) {
        // User references, by id, by number or as INoCodeUserProp, become UserProp and so get type
        // user. Admin-org references become OrgProp, and all other references stay refbill.
        String billEntityId = ((INoCodeRefBillProp)property).getBillEntityId();
        if (!"68bde9ca00000eac".equalsIgnoreCase(billEntityId) && !"bos_user".equalsIgnoreCase(billEntityId) && !(property instanceof INoCodeUserProp)) {
            return !"PKJP6FA0=V1".equalsIgnoreCase(billEntityId) && !"bos_adminorg".equalsIgnoreCase(billEntityId) ? INoCodeRefBillProp.class : OrgProp.class;
        } else {
            return UserProp.class;
        }
    }

    /**
     * Returns the mapped type string, such as text for a TextProp, or unknown when
     * getBasePropClass yields an unmapped class.
     */
    public static String getDataType(IDataEntityProperty property) {
        Class<?> cls = getBasePropClass(property);
        if (MAPPING_DICT_DATA_TYPE.containsKey(cls)) {
            String dataType = MAPPING_DICT_DATA_TYPE.get(cls);
            return dataType;
        } else {
            return "unknown";
        }
    }

    /**
     * Like getDataType, but combo types with a parent get the parent and property names appended.
     * Combo status in form f1 gives "combo-f1-status", the shape that getSelectItems(String)
     * parses back.
     */
    public static String getFieldType(IDataEntityProperty property) {
        Class<?> cls = getBasePropClass(property);
        if (MAPPING_DICT_DATA_TYPE.containsKey(cls)) {
            String dataType = MAPPING_DICT_DATA_TYPE.get(cls);
            if ("combo".equalsIgnoreCase(dataType)) {
                IDataEntityType parent = property.getParent();
                if (parent != null) {
                    return dataType + "-" + parent.getName() + "-" + property.getName();
                }
            }

            return dataType;
        } else {
            return "unknown";
        }
    }

    /**
     * Builds the caption for a property. Mapped types use the caption map. A no-code reference
     * replaces it with its entity name in brackets plus REF_BILL_MULTI_DESC or
     * REF_BILL_SINGLE_DESC, so a multi reference to form X gives "[X]" followed by the multi
     * marker. A no-code combo appends the choice marker, and unmapped classes give the unknown
     * caption followed by the simple class name in brackets.
     */
    public static String getDataTypeCaption(IDataEntityProperty property) {
        Class<?> cls = getBasePropClass(property);
        String result;
        if (MAPPING_DICT_DATA_TYPE_CAP.containsKey(cls)) {
            result = MAPPING_DICT_DATA_TYPE_CAP.get(cls);
            String suffix;
            if (property instanceof INoCodeRefBillProp) {
                result = String.format("[%s]", ((INoCodeRefBillProp)property).getEntityName());
                suffix = ((INoCodeRefBillProp)property).isMultiSelect() ? "[多条]" : "[单条]";
                result = result + suffix;
            } else if (property instanceof INoCodeComboProp) {
                suffix = ((INoCodeComboProp)property).isMultiSelect() ? "[多选]" : "[单选]";
                result = result + suffix;
            }

            return result;
        } else {
            result = String.format("[%s]", cls.getSimpleName());
            return "[未知]" + result;
        }
    }

    /**
     * Caption for a stored type string and its option map. Group and blank types get fixed
     * captions. Other types must equal a mapped type string exactly to be recognized, and the
     * first class with that value gives the base caption. Reference types (refbill, user, org)
     * replace it with the entity name from billEntityId, or API when that name is empty and the
     * api option is true, plus the record marker; combo types append the choice marker.
     */
    public static String getDataTypeCaption(String type, Map<String, Object> option) {
        if (StringUtils.isBlank(type)) {
            return "[未知]";
        } else if (type.equalsIgnoreCase("group")) {
            return "[分组]";
        } else {
            if (MAPPING_DICT_DATA_TYPE.containsValue(type)) {
                Optional<Map.Entry<Class<?>, String>> first = MAPPING_DICT_DATA_TYPE.entrySet().stream().filter((s) -> {
                    return s.getValue().equalsIgnoreCase(type);
                }).findFirst();
                if (first.isPresent()) {
                    Class<?> key = first.get().getKey();
                    String result = MAPPING_DICT_DATA_TYPE_CAP.get(key);
                    String suffix;
                    if (isRefBill(type)) {
                        String billEntityId = option != null ? (String)option.get("billEntityId") : "";
                        String entityName = getEntityName(getRealBillEntityNumber(billEntityId));
                        if (StringUtils.isEmpty(entityName) && Objects.nonNull(option)) {
                            Object isAPI = option.get("api");
                            if (Objects.nonNull(isAPI) && Boolean.parseBoolean(isAPI.toString())) {
                                entityName = "API";
                            }
                        }

                        result = String.format("[%s]", entityName);
                        // isMulti counts as single when the option or key is missing; a present
                        // value must be a Boolean.
                        suffix = option != null && option.get("isMulti") != null && (Boolean)option.get("isMulti") ? "[多条]" : "[单条]";
                        result = result + suffix;
                    }

                    if (isCombo(type)) {
                        suffix = option != null && option.get("isMulti") != null && (Boolean)option.get("isMulti") ? "[多选]" : "[单选]";
                        result = result + suffix;
                    }

                    return result;
                }
            }

            return "[未知]";
        }
    }

    /**
     * Accepts both the plain combo type and the full combo-form-field type from getFieldType.
     */
    private static boolean isCombo(String type) {
        return "combo".equalsIgnoreCase(type) || type.startsWith("combo-");
    }

    /**
     * Returns sample data for a variable item by its type. A multi-select refbill gets
     * MOCK_DATA_MULTI_REFBILL, the quoted form, and a single one gets the long value. Other types
     * use the mock map, and unknown types give null.
     */
    public static Object getMockDataByType(JSONObject varItem) {
        String type = (String)varItem.get("type");
        if ("refbill".equalsIgnoreCase(type)) {
            Map option = (Map)varItem.get("option");
            if (option != null && (Boolean)option.get("isMulti")) {
                return MOCK_DATA_MULTI_REFBILL;
            }
        }

        if (MAPPING_DICT_DATA_TYPE_MOCK_DATA.containsKey(type)) {
            return MAPPING_DICT_DATA_TYPE_MOCK_DATA.get(type);
        } else {
            return null;
        }
    }

    /**
     * Only bos_user and bos_adminorg have fixed display lists; every other form gives null.
     */
    public static String getDisplayProperties(String formNumber) {
        if (MAPPING_DICT_DISP_PROP.containsKey(formNumber)) {
            return MAPPING_DICT_DISP_PROP.get(formNumber);
        } else {
            return null;
        }
    }

    /**
     * Select list for a form: its fixed display list, or every top-level property name except the
     * primary key, joined by commas. Returns null when the type does not resolve.
     */
    public static String getSelectProperties(String formNumber) {
        String displayProperties = getDisplayProperties(formNumber);
        if (displayProperties != null && StringUtils.isNotBlank(displayProperties)) {
            return displayProperties;
        } else {
            BillEntityType dt = getMainEntityType(formNumber);
            if (dt == null) {
                return null;
            } else {
                StringBuilder sb = new StringBuilder();
                ISimpleProperty primaryKey = dt.getPrimaryKey();
                for (IDataEntityProperty property : dt.getProperties()) {
                    if (property == primaryKey) {
                        continue;
                    }

                    if (sb.length() > 0) {
                        sb.append(",");
                    }

                    sb.append(property.getName());
                }

                return sb.toString();
            }
        }
    }

    /**
     * Like getSelectProperties but keeps the key. A fixed list gets "id," prepended unless it
     * already has id, so bos_adminorg gives "id,name,number". Otherwise all property names are
     * listed and each no-code reference also adds its .id sub-field, as in "id,title,ref,ref.id".
     */
    public static String getSelectPropertiesIncludePkId(String formNumber) {
        String displayProperties = getDisplayProperties(formNumber);
        if (displayProperties != null && StringUtils.isNotBlank(displayProperties)) {
            String[] split = displayProperties.split(",");
            boolean hasId = false;
            for (String s : split) {
                if ("id".equalsIgnoreCase(s)) {
                    hasId = true;
                    break;
                }
            }

            if (!hasId) {
                displayProperties = "id," + displayProperties;
            }

            return displayProperties;
        } else {
            BillEntityType dt = getMainEntityType(formNumber);
            if (dt == null) {
                return null;
            } else {
                StringBuilder sb = new StringBuilder();
                for (IDataEntityProperty property : dt.getProperties()) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }

                    sb.append(property.getName());
                    if (property instanceof INoCodeRefBillProp) {
                        sb.append(",").append(property.getName()).append(".id");
                    }
                }

                return sb.toString();
            }
        }
    }

    /**
     * Resolves the fixed display list to properties through dt.findProperty, skipping names it
     * cannot find; without a list, all properties of the type are returned.
     */
    public static List<IDataEntityProperty> getDisplayProperties(MainEntityType dt) {
        String formNumber = dt.getName();
        String displayProperties = getDisplayProperties(formNumber);
        if (StringUtils.isNotBlank(displayProperties)) {
            String[] split = StringUtils.split(displayProperties, ",");
            List<IDataEntityProperty> properties = new ArrayList<>(split.length);
            for (String prop : split) {
                IDataEntityProperty property = dt.findProperty(prop);
                if (property != null) {
                    properties.add(property);
                }
            }

            return properties;
        } else {
            return dt.getProperties();
        }
    }

    /**
     * Converts a key value to the type the referenced primary key expects, comparing exact
     * classes. A String for a LongProp key is parsed, with blank giving 0L and unparsable text
     * giving null. An Integer for a LongProp key becomes a Long, and any non-string for a
     * VarcharProp key becomes its string. Everything else, such as a Long for a LongProp key,
     * passes unchanged, and null gives null.
     */
    public static Object convertPKValueType(DynamicObjectType refType, Object pkValue) {
        if (pkValue == null) {
            return null;
        } else {
            Object pkValue2 = null;
            if (pkValue.getClass() == String.class && refType.getPrimaryKey() instanceof LongProp) {
                try {
                    pkValue2 = StringUtils.isBlank((String)pkValue) ? 0L : Long.parseLong((String)pkValue);
                } catch (NumberFormatException ne) {
                    log.warn(ne);
                    return null;
                }
            } else if (pkValue.getClass() == Integer.class && refType.getPrimaryKey() instanceof LongProp) {
                pkValue2 = Long.parseLong(String.valueOf(pkValue));
            } else if (pkValue.getClass() != String.class && refType.getPrimaryKey() instanceof VarcharProp) {
                pkValue2 = pkValue.toString();
            } else {
                pkValue2 = pkValue;
            }

            return pkValue2;
        }
    }

    /**
     * Looks up a user's name: the user type converts the key, then the user is loaded from cache.
     * A null key, an unresolved type or a missing user gives null.
     */
    public static String getUserName(Object userPk) {
        if (userPk == null) {
            return null;
        } else {
            BillEntityType dt = getMainEntityType("68bde9ca00000eac");
            if (dt == null) {
                return null;
            } else {
                Object pk = convertPKValueType(dt, userPk);
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(pk, "bos_user");
                if (dynamicObject == null) {
                    return null;
                } else {
                    return dynamicObject.get("name").toString();
                }
            }
        }
    }

    /**
     * Loads a main entity type, cached per thread under the raw formId, so an id and its number
     * are cached separately. Any failure is logged and rethrown as a RestApiException saying the
     * form does not exist. Callers that need a null instead use
     * getDataEntityTypeNotThrowException.
     */
    public static MainEntityType getDataEntityType(String formId) {
        String finalFormId = getRealBillEntityId(formId);
        return ThreadCache.get("nc.DataEntityType." + formId, () -> {
            try {
                MainEntityType dt = EntityMetadataCache.getDataEntityType(getRealBillEntityNumber(finalFormId));
                return dt;
            } catch (Exception e) {
                log.warn(e);
                throw new RestApiException("表单不存在，可能已经被删除");
            }
        });
    }

    public static MainEntityType getDataEntityTypeNotThrowException(String formId) {
        try {
            return getDataEntityType(formId);
        } catch (Exception e) {
            log.warn(e);
            return null;
        }
    }

    /**
     * Blank ids are false and the user and admin-org forms are always true. Other forms are
     * checked by number, with the result cached per thread.
     */
    public static boolean isFormExist(String formId) {
        if (StringUtils.isBlank(formId)) {
            return false;
        } else if (!isRefBillOfUser(formId) && !isRefBillOfOrg(formId)) {
            String formNumber = getRealBillEntityNumber(formId);
            return ThreadCache.get("nc.form." + formId, () -> {
                return MetadataDao.checkNumber(formNumber);
            });
        } else {
            return true;
        }
    }

    /**
     * Checks that every listed key exists. A single key uses an exists query. Several keys are
     * converted, queried with an in filter limited to their count, and give true only when as many
     * keys come back as were listed, so a repeated key such as "5,5" gives false. A form whose
     * type fails to load throws from getDataEntityType.
     */
    public static boolean isFormRecExist(String formId, String pks) {
        String entityNumber = getRealBillEntityNumber(formId);
        if (StringUtils.isBlank(formId)) {
            return false;
        } else if (StringUtils.isBlank(pks)) {
            return false;
        } else {
            MainEntityType dt = getDataEntityType(formId);
            String[] split = pks.split(",");
            if (split.length == 1) {
                Object pk = convertPKValueType(dt, split[0]);
                return QueryServiceHelper.exists(entityNumber, pk);
            } else {
                List<Object> pkList = new ArrayList<>(split.length);
                for (String s : split) {
                    Object pk = convertPKValueType(dt, s);
                    pkList.add(pk);
                }

                QFilter[] filters = new QFilter[]{new QFilter(dt.getPrimaryKey().getName(), "in", pkList)};
                List<Object> pkids = QueryServiceHelper.queryPrimaryKeys(entityNumber, filters, "", split.length);
                return !pkids.isEmpty() && pkids.size() == split.length;
            }
        }
    }

    /**
     * Accepts only all-digit strings: "123" is true, while blank values, "{x}", "f(1)" or "1 2"
     * are false.
     */
    public static boolean isRecPk(String pk) {
        if (StringUtils.isBlank(pk)) {
            return false;
        } else if (pk.indexOf("{") != -1) {
            return false;
        } else if (pk.indexOf("(") != -1) {
            return false;
        } else if (pk.indexOf(" ") != -1) {
            return false;
        } else {
            return StringUtils.isNumeric(pk);
        }
    }

    /**
     * Returns the combo items of a field. An unresolved form, a missing field or a non-combo field
     * gives an empty list.
     */
    public static List<ValueMapItem> getSelectItems(String formId, String fieldId) {
        BillEntityType dt = getMainEntityType(formId);
        if (dt == null) {
            return Collections.emptyList();
        } else {
            IDataEntityProperty property = dt.findProperty(fieldId);
            if (property != null && property instanceof ComboProp) {
                return ((ComboProp)property).getComboItems();
            } else {
                return Collections.emptyList();
            }
        }
    }

    /**
     * Parses a full combo type such as "combo-f1-status" into form f1 and field status; a split
     * into any number of parts other than three gives an empty list.
     */
    public static List<ValueMapItem> getSelectItems(String fullDataType) {
        String[] split = StringUtils.split(fullDataType, "-");
        if (split.length == 3) {
            String formId = split[1];
            String fieldId = split[2];
            return getSelectItems(formId, fieldId);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Full type for any mapped property, such as "text-f1-title". Unmapped properties give
     * unknown, and properties without a parent give the bare type.
     */
    public static String getFullDateType(IDataEntityProperty property) {
        String dataType = getDataType(property);
        if ("unknown".equalsIgnoreCase(dataType)) {
            return "unknown";
        } else {
            IDataEntityType parent = property.getParent();
            return parent != null ? dataType + "-" + parent.getName() + "-" + property.getName() : dataType;
        }
    }

    // The record count is cached for a short time to avoid counting on every insert.
    public static String checkRecordCount(String formId, int currentRecordToInsert) {
        String cacheKey = CACHE_KEY_PREFIX_MAX_RECORD_COUNT + formId;
        // A blank cache entry means no count is cached, so the count is read from the database and
        // stored for the timeout. Inserts made meanwhile are not added. The limit is inclusive:
        // 99990 cached plus 10 new rows reaches 100000 and returns the message, while 99990 plus 9
        // returns null.
        String sCacheRecordCount = (String)cache.get(cacheKey);
        int recordCount = 0;
        if (StringUtils.isNotBlank(sCacheRecordCount)) {
            recordCount = Integer.parseInt(sCacheRecordCount);
        } else {
            recordCount = getRecordCount(formId);
            cache.put(cacheKey, String.valueOf(recordCount), CACHE_KEY_RECORD_TIMEOUT);
        }

        if (recordCount + currentRecordToInsert >= MAX_RECORD_COUNT) {
            return "此表单的记录数量已达到上线，无法录入";
        } else {
            return null;
        }
    }

    /**
     * Counts rows with a plain count query on the entity's alias, routed by its DB route key and
     * wrapped in a trace span that try-with-resources closes. Blank forms and entities without an
     * alias count as 0, and a form whose type fails to load throws from getDataEntityType.
     */
    private static int getRecordCount(String formId) {
        if (StringUtils.isBlank(formId)) {
            return 0;
        } else {
            MainEntityType dt = getDataEntityType(formId);
            if (dt != null && !StringUtils.isBlank(dt.getAlias())) {
                try (EntityTraceSpan span = EntityTracer.create("span-nocode", "checkRecordCount")) {
                    String sql = String.format(SQL_RECORD_COUNT, dt.getAlias());
                    return DB.query(new DBRoute(dt.getDBRouteKey()), sql, null, (resultSet) -> {
                        if (resultSet.next()) {
                            return resultSet.getInt(1);
                        } else {
                            return 0;
                        }
                    });
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Columns offered when picking fields of a referenced form. Bill numbers, attachments,
     * pictures, geo points, entry row fields, rich text, name-version entries and graphic displays
     * are excluded. Unlike defaultIgnoreProp, this filter does not exclude entry properties
     * themselves. An unresolved form gives an empty list.
     */
    public static List<ShowColumnInfo> buildRefBillPropsData(String billEntityId) {
        List<ShowColumnInfo> showColumns = getShowColumnsWithCustomOption(billEntityId, (property) -> {
            return !(property instanceof BillNoField) && !(property instanceof IAttachmentProp) && !(property instanceof IPictureProp) && !(property instanceof GeoPointProp) && !(property.getParent() instanceof EntryType) && !(property instanceof INoCodeRichTextProp) && !(property instanceof NameVersionEntryProp) && !(property instanceof INoCodeGraphicDisplayProp);
        }, NcEntityTypeUtil::defaultOptionCustom);
        return showColumns;
    }

    /**
     * Same filter with an info callback; here an unresolved form gives null, not an empty list.
     */
    public static List<ShowColumnInfo> buildRefBillPropsDataWithInfoCustom(String billEntityId, BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom) {
        BillEntityType dt = getMainEntityType(billEntityId);
        if (dt == null) {
            return null;
        } else {
            List<ShowColumnInfo> showColumns = getShowColumns(dt, null, (property) -> {
                return !(property instanceof BillNoField) && !(property instanceof IAttachmentProp) && !(property instanceof IPictureProp) && !(property instanceof GeoPointProp) && !(property.getParent() instanceof EntryType) && !(property instanceof INoCodeRichTextProp) && !(property instanceof NameVersionEntryProp) && !(property instanceof INoCodeGraphicDisplayProp);
            }, NcEntityTypeUtil::defaultOptionCustom, infoCustom, false, null);
            return showColumns;
        }
    }

    /**
     * User and org count as reference types alongside refbill.
     */
    public static boolean isRefBill(String dataType) {
        return "refbill".equalsIgnoreCase(dataType) || "user".equalsIgnoreCase(dataType) || "org".equalsIgnoreCase(dataType);
    }

    /**
     * True only for a reference type whose option holds isMulti set to true.
     */
    public static boolean isMultiRefBill(String dataType, Map<String, Object> option) {
        if (option != null && !option.isEmpty() && isRefBill(dataType)) {
            return option.containsKey("isMulti") && (Boolean)option.get("isMulti");
        } else {
            return false;
        }
    }

    public static boolean isRefBillOfUser(String formId) {
        return "68bde9ca00000eac".equalsIgnoreCase(formId) || "bos_user".equalsIgnoreCase(formId);
    }

    public static boolean isRefBillOfOrg(String formId) {
        return "PKJP6FA0=V1".equalsIgnoreCase(formId) || "bos_adminorg".equalsIgnoreCase(formId);
    }

    public static boolean isNoCodeBill(String formId) {
        String entityNumber = getRealBillEntityNumber(formId);
        NoCodeRuntimeService service = ServiceFactory.getService(NoCodeRuntimeService.class);
        return service.isNoCodeBill(entityNumber);
    }

    /**
     * A comma-separated value keeps its last part, so "app,123" is checked as "123". The user and
     * admin-org forms are always true. Anything else must be numeric and a no-code bill, so form
     * numbers give false.
     */
    public static boolean isNoCodeBillOrUserOrOrg(String formId) {
        if (StringUtils.isBlank(formId)) {
            return false;
        } else {
            String realFormId = formId;
            if (realFormId.indexOf(",") > 0) {
                String[] split = realFormId.split(",");
                realFormId = split[split.length - 1];
            }

            if (!"68bde9ca00000eac".equalsIgnoreCase(realFormId) && !"bos_user".equalsIgnoreCase(realFormId) && !"PKJP6FA0=V1".equalsIgnoreCase(realFormId) && !"bos_adminorg".equalsIgnoreCase(realFormId)) {
                return StringUtils.isNumeric(realFormId) && isNoCodeBill(realFormId);
            } else {
                return true;
            }
        }
    }

    /**
     * Reads the runtime form metadata and groups the columns by its tab pages.
     */
    public static List<ShowColumnInfo> getShowColumnsWithGroupContainer(String formId, List<ShowColumnInfo> showColumns) {
        FormMetadata formMetadata = (FormMetadata)MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        return getShowColumnsWithGroupContainer(formMetadata, showColumns);
    }

    /**
     * Maps each control placed directly inside a tab page to that page's id; without tab pages the
     * input list is returned unchanged.
     */
    public static List<ShowColumnInfo> getShowColumnsWithGroupContainer(FormMetadata formMetadata, List<ShowColumnInfo> showColumns) {
        if (formMetadata == null) {
            return showColumns;
        } else {
            Map<String, String> field2groupIdMap = new HashMap<>(NUMBER_OF_MAP);
            for (ControlAp<?> control : formMetadata.getItems()) {
                if (control instanceof TabPageAp) {
                    String groupContainerId = control.getId();
                    List<ControlAp<?>> child = formMetadata.getItems().stream().filter((i) -> {
                        return groupContainerId.equalsIgnoreCase(i.getParentId());
                    }).collect(Collectors.toList());
                    for (ControlAp<?> c : child) {
                        field2groupIdMap.put(c.getId(), groupContainerId);
                    }
                }
            }

            if (!field2groupIdMap.isEmpty()) {
                // 分组下的列（含附件子列）收进分组列的 children，分组列放在其第一列的位置
                Map<String, ShowColumnInfo> groups = new HashMap<>(NUMBER_OF_MAP);
                List<ShowColumnInfo> result = new ArrayList<>(showColumns.size());
                for (ShowColumnInfo column : showColumns) {
                    // The group is found from the part of the id before the first dot, so
                    // attachment sub-columns follow their attachment. Columns a, b, c, d with b
                    // and d on page g give a, then g holding b and d, then c.
                    String groupId = field2groupIdMap.get(column.getId().split("\\.")[0]);
                    if (groupId == null) {
                        result.add(column);
                        continue;
                    }
                    ShowColumnInfo group = groups.computeIfAbsent(groupId, (id) -> {
                        ControlAp<?> tab = formMetadata.getItems().stream().filter((i) -> id.equalsIgnoreCase(i.getId())).findFirst().get();
                        ShowColumnInfo info = new ShowColumnInfo(id, Objects.toString(tab.getName(), ""), true, "group", "[分组]");
                        info.getOption().put("children", new ArrayList<ShowColumnInfo>());
                        result.add(info);
                        return info;
                    });
                    ((List<ShowColumnInfo>) group.getOption().get("children")).add(column);
                }
                return result;
            }

            return showColumns;
        }
    }

    /**
     * Fixed captions for the two built-in forms; any other number uses getFormCaption.
     */
    public static String getEntityName(String entityNumber) {
        if ("bos_user".equals(entityNumber)) {
            return "人员";
        } else {
            return "bos_adminorg".equals(entityNumber) ? "组织" : getFormCaption(entityNumber);
        }
    }

    /**
     * Returns the primary key for a loaded object and any other value unchanged.
     */
    public static Object getOriginalValue(Object result) {
        if (result instanceof DynamicObject) {
            return ((DynamicObject)result).getPkValue();
        } else {
            return result;
        }
    }

    /**
     * Builds the group layout used by getShowColumnsWithoutDisplayProperty. Top items are form
     * items whose ParentId equals the resolved form id, and reference tables are skipped. Each
     * entry takes its Id from the item Key so it matches field keys, and group containers are
     * expanded and dropped when they hold nothing.
     */
    private static List<Map<String, Object>> getGroupTreeFromFormMeta(String formId, Map<String, Object> metaDataContent) {
        String realBillEntityId = getRealBillEntityId(formId);
        if (metaDataContent == null) {
            metaDataContent = loadMetaDataContent(realBillEntityId);
        }

        Map<String, Object> formMeta = (Map)metaDataContent.get("formmeta");
        Map<String, Object> entityMeta = (Map)metaDataContent.get("entitymeta");
        List<Map<String, Object>> formItems = (List)formMeta.get("Items");
        List<Map<String, Object>> entityItems = (List)entityMeta.get("Items");
        List<Map<String, Object>> topItems = formItems.stream().filter((i) -> {
            return realBillEntityId.equalsIgnoreCase((String)i.get("ParentId"));
        }).collect(Collectors.toList());
        if (topItems.isEmpty()) {
            return Collections.EMPTY_LIST;
        } else {
            List<Map<String, Object>> result = new ArrayList<>(10);
            for (Map<String, Object> topItem : topItems) {
                String topItemId = (String)topItem.get("Id");
                String topItemKey = (String)topItem.get("Key");
                String fieldType = (String)topItem.get("FieldType");
                if (!"NoCodeRefBillTable".equalsIgnoreCase(fieldType)) {
                    Map<String, Object> topItemMap = new HashMap<>(NUMBER_OF_MAP);
                    topItemMap.put("Id", topItemKey);
                    topItemMap.put("Name", topItem.get("Name"));
                    if ("NoCodeGroupContainerAp".equalsIgnoreCase((String)topItem.get("_Type_"))) {
                        List<Map<String, Object>> childItems = expendChildGroup(topItemId, formItems, entityItems);
                        if (childItems.isEmpty()) {
                            continue;
                        }

                        topItemMap.put("Items", childItems);
                    }

                    result.add(topItemMap);
                }
            }

            return result;
        }
    }

    /**
     * Loads designer metadata in the request language, cached per thread by form id.
     */
    private static Map<String, Object> loadMetaDataContent(String realBillEntityId) {
        return ThreadCache.get("nc.meta." + realBillEntityId, () -> {
            return MetadataDao.loadDesignerMetadata(realBillEntityId, RequestContext.get().getLang().toString());
        });
    }

    // Date range fields are split into their start and end fields.
    private static List<Map<String, Object>> expendChildGroup(String groupId, List<Map<String, Object>> formItems, List<Map<String, Object>> entityItems) {
        List<Map<String, Object>> groupChild = formItems.stream().filter((i) -> {
            return groupId.equalsIgnoreCase((String)i.get("ParentId"));
        }).collect(Collectors.toList());
        if (groupChild.isEmpty()) {
            return Collections.EMPTY_LIST;
        } else {
            List<Map<String, Object>> result = new ArrayList<>(10);
            for (Map<String, Object> child : groupChild) {
                String childId = (String)child.get("Id");
                String childKey = (String)child.get("Key");
                String fieldType = (String)child.get("FieldType");
                if (!"NoCodeRefBillTable".equalsIgnoreCase(fieldType)) {
                    // A date range is looked up among the entity items by control id and becomes
                    // two entries, using its start and end field keys, with the name suffixed by
                    // the start and end words. When no entity item matches, nothing is added.
                    if ("NoCodeDateRangeField".equalsIgnoreCase(fieldType)) {
                        Optional<Map<String, Object>> first = entityItems.stream().filter((i) -> {
                            return childId.equalsIgnoreCase((String)i.get("Id"));
                        }).findFirst();
                        if (first.isPresent()) {
                            Map<String, Object> entityDateRangeMap = first.get();
                            Map<String, Object> childMapStart = new HashMap<>(3);
                            childMapStart.put("Id", entityDateRangeMap.get("StartDateFieldKey"));
                            childMapStart.put("Name", entityDateRangeMap.get("Name") + ".开始");
                            result.add(childMapStart);
                            Map<String, Object> childMapEnd = new HashMap<>(3);
                            childMapEnd.put("Id", entityDateRangeMap.get("EndDateFieldKey"));
                            childMapEnd.put("Name", entityDateRangeMap.get("Name") + ".结束");
                            result.add(childMapEnd);
                        }
                    } else {
                        Map<String, Object> childMap = new HashMap<>(3);
                        childMap.put("Id", childKey);
                        childMap.put("Name", child.get("Name"));
                        // Nested groups are expanded too, but unlike top-level groups an empty
                        // nested group is kept as a plain entry without Items.
                        if ("NoCodeGroupContainerAp".equalsIgnoreCase((String)child.get("_Type_"))) {
                            List<Map<String, Object>> childItems = expendChildGroup(childId, formItems, entityItems);
                            if (!childItems.isEmpty()) {
                                childMap.put("Items", childItems);
                            }
                        }

                        result.add(childMap);
                    }
                }
            }

            return result;
        }
    }

    public static String getRuntimeExpression(String expression) {
        if (StringUtils.isBlank(expression)) {
            return null;
        } else if (expression.indexOf("@@") == -1) {
            return expression;
        } else {
            return expression.split("@@")[0].trim();
        }
    }

    static {
        // Created when the class loads, in the region named by REGION_KEY; checkRecordCount reads
        // and writes every cached count here.
        cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION_KEY, new DistributeCacheHAPolicy());
    }

    /**
     * Type strings and captions stored in the maps below. The static block uses the same literals,
     * and combo- prefixes the full combo type built by getFieldType.
     */
    public static final String DATA_TYPE_PK = "pk";
    public static final String DATA_TYPE_PK_CAP = "[内码]";
    public static final String DATA_TYPE_TEXT = "text";
    public static final String DATA_TYPE_TEXT_CAP = "[文本]";
    public static final String DATA_TYPE_TEXTAREA = "textarea";
    public static final String DATA_TYPE_TEXTAREA_CAP = "[多行文本]";
    public static final String DATA_TYPE_NUMBER = "number";
    public static final String DATA_TYPE_NUMBER_CAP = "[数字]";
    public static final String DATA_TYPE_DATE = "date";
    public static final String DATA_TYPE_DATE_CAP = "[日期]";
    public static final String DATA_TYPE_REFBILL = "refbill";
    public static final String DATA_TYPE_REFBILL_CAP = "[关联表单]";
    public static final String DATA_TYPE_GROUP = "group";
    public static final String DATA_TYPE_GROUP_CAP = "[分组]";
    public static final String DATA_TYPE_COMBO = "combo";
    public static final String DATA_TYPE_COMBO_PREFIX = "combo-";
    public static final String DATA_TYPE_COMBO_CAP = "[选项]";
    public static final String DATA_TYPE_IMAGE = "image";
    public static final String DATA_TYPE_IMAGE_CAP = "[图片]";
    public static final String DATA_TYPE_ATTACHMENT = "attachment";
    public static final String DATA_TYPE_ATTACHMENT_CAP = "[附件]";
    public static final String DATA_TYPE_BOOL = "bool";
    public static final String DATA_TYPE_BOOL_CAP = "[逻辑]";
    public static final String DATA_TYPE_USER = "user";
    public static final String DATA_TYPE_USER_CAP = "[人员]";
    public static final String DATA_TYPE_ORG = "org";
    public static final String DATA_TYPE_ORG_CAP = "[组织]";
    public static final String DATA_TYPE_UNKNOWN = "unknown";
    public static final String DATA_TYPE_UNKNOWN_CAP = "[未知]";
    /**
     * Filled only by the static block below and keyed by the class getBasePropClass returns. Both
     * maps must hold the same keys, and type strings must stay unique because
     * getDataTypeCaption(String, Map) finds the class by its first matching value.
     */
    private static final Map<Class<?>, String> MAPPING_DICT_DATA_TYPE = new HashMap<>();
    private static final Map<Class<?>, String> MAPPING_DICT_DATA_TYPE_CAP = new HashMap<>();
    /**
     * Sample values keyed by type string for getMockDataByType; text values are already quoted.
     */
    private static final Map<String, Object> MAPPING_DICT_DATA_TYPE_MOCK_DATA = new HashMap<>();
    private static final Map<String, String> MAPPING_DICT_DISP_PROP;
    private static final int MOCK_DATA_100000 = 100000;
    private static final long MOCK_DATA_REFBILL = 1657103146553574400L;
    /**
     * Same digits as MOCK_DATA_REFBILL, wrapped in quotes for multi-select reference samples.
     */
    private static final String MOCK_DATA_MULTI_REFBILL = "\"1657103146553574400\"";
    public static final String TEXT = "文本";
    public static final String DATA_TYPE_MOCK_DATA_TEXT = "\"test\"";

    static {
        // Registers each supported type once in all three maps. A new type needs a class entry in
        // both class maps and a mock value under its type string.
        MAPPING_DICT_DATA_TYPE.put(PKFieldProp.class, "pk");
        MAPPING_DICT_DATA_TYPE_CAP.put(PKFieldProp.class, "[内码]");
        MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("pk", 0);
        MAPPING_DICT_DATA_TYPE.put(TextProp.class, "text");
        MAPPING_DICT_DATA_TYPE_CAP.put(TextProp.class, "[文本]");
        MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("text", "\"test\"");
        MAPPING_DICT_DATA_TYPE.put(DecimalProp.class, "number");
        MAPPING_DICT_DATA_TYPE_CAP.put(DecimalProp.class, "[数字]");
        MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("number", 1);
        MAPPING_DICT_DATA_TYPE.put(DateTimeProp.class, "date");
        MAPPING_DICT_DATA_TYPE_CAP.put(DateTimeProp.class, "[日期]");
        MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("date", "NOW()");
        MAPPING_DICT_DATA_TYPE.put(INoCodeRefBillProp.class, "refbill");
        MAPPING_DICT_DATA_TYPE_CAP.put(INoCodeRefBillProp.class, "[关联表单]");
        MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("refbill", MOCK_DATA_REFBILL);
        MAPPING_DICT_DATA_TYPE.put(ComboProp.class, "combo");
        MAPPING_DICT_DATA_TYPE_CAP.put(ComboProp.class, "[选项]");
        MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("combo", "1");
        MAPPING_DICT_DATA_TYPE.put(IPictureProp.class, "image");
        MAPPING_DICT_DATA_TYPE_CAP.put(IPictureProp.class, "[图片]");
        MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("image", "");
        MAPPING_DICT_DATA_TYPE.put(IAttachmentProp.class, "attachment");
        MAPPING_DICT_DATA_TYPE_CAP.put(IAttachmentProp.class, "[附件]");
        MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("attachment", "");
        MAPPING_DICT_DATA_TYPE.put(BooleanProp.class, "bool");
        MAPPING_DICT_DATA_TYPE_CAP.put(BooleanProp.class, "[逻辑]");
        MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("bool", true);
        MAPPING_DICT_DATA_TYPE.put(UserProp.class, "user");
        MAPPING_DICT_DATA_TYPE_CAP.put(UserProp.class, "[人员]");
        MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("user", MOCK_DATA_100000);
        MAPPING_DICT_DATA_TYPE.put(OrgProp.class, "org");
        MAPPING_DICT_DATA_TYPE_CAP.put(OrgProp.class, "[组织]");
        MAPPING_DICT_DATA_TYPE_MOCK_DATA.put("org", MOCK_DATA_100000);
        MAPPING_DICT_DISP_PROP = new HashMap<>();
        MAPPING_DICT_DISP_PROP.put("bos_user", "name,number,gender,phone,email");
        MAPPING_DICT_DISP_PROP.put("bos_adminorg", "name,number");
    }
}

/*
 * Reads open-API definitions stored as openapi_apilist records and turns them into column metadata
 * for screens and into live HTTP queries against those APIs. Definition lookups go through
 * getOpenApiDefine, which converts the id to the entity's primary-key type and loads one record;
 * the parameter methods map its body, response and order-by entries to ShowColumnInfo items whose
 * type is settled by parseTypeOption. Data fetching gets an access token, coerces parameter values
 * in fixupParamValue, builds a GET URL in urlFormart and sends it through doGet. The multi-row
 * path requests page after page, sleeps and retries on the flow-limit message, and trims rows to
 * the requested count. buildRefOpenApiTreeData groups matching APIs into a cloud, app, business
 * object and API tree.
 */
package kd.bos.nocode.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.info.OrderByInfo;
import kd.bos.nocode.restapi.common.util.JsonUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.url.UrlService;

import org.apache.http.Header;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * openapi工具类
 */
public abstract class OpenApiUtil {

    private static final Log logger = LogFactory.getLog(OpenApiUtil.class);

    /**
     * Entity name behind every definition query, existence check and single-record load in this
     * class.
     */
    private final static String OPENAPI_APILIST = "openapi_apilist";

    /**
     * Id of the synthetic tree root; cloud nodes pass it as their parent id so they hang directly
     * under the root.
     */
    private final static String ROOT_ID = "root_id";
    /**
     * map的初始大小
     */
    public final static int NUMBER_OF_MAP = 10;
    /**
     * 查询参数必填标记
     */
    public static final String OPTION_MUSTINPUT = "mustInput";
    /**
     * API 是否可以进行order by
     */
    public static final String OPTION_CANORDER = "canOrder";
    /**
     * API 只能进行order by
     */
    public static final String OPTION_ONLYORDER = "onlyOrder";

    /**
     * Response header consulted when the JSON body carries no message; its value is URL-decoded as
     * UTF-8 before being stored under "message".
     */
    private final static String OPENAPI_MESSAGE = "OpenApi-Message";

    private final static String UTF8 = "UTF-8";

    /**
     * getDataByOpenApi2Multi searches a page's message for this text to decide to sleep and
     * request the same page again instead of recording an error.
     */
    public final static String LIMIT_FLOW_MESSAGE = "Too many request, Flow Limit is exceed.";

    /**
     * 判断API 是否存在
     *
     * @param apiId
     * @return
     */
    public static boolean isApiExist(String apiId) {
        // A blank id returns false before any metadata is loaded.
        if (StringUtils.isBlank(apiId)) {
            return false;
        }

        MainEntityType dt = NcEntityTypeUtil.getDataEntityType(OPENAPI_APILIST);
        // The string id is converted to the entity's primary-key type so the existence check
        // compares values of the matching type.
        Object apiPk = NcEntityTypeUtil.convertPKValueType(dt, apiId);

        return QueryServiceHelper.exists(OPENAPI_APILIST, apiPk);
    }

    /**
     * 获取API对应的表单ID
     *
     * @param apiId
     * @return
     */
    public static String getFormIdByApiId(String apiId) {
        // Blank id or missing definition both yield null, so callers cannot tell the two cases
        // apart.
        if (StringUtils.isBlank(apiId)) {
            return null;
        }

        // 根据apiId查询出 表单
        DynamicObject apiObj = getOpenApiDefine(apiId, null);
        if (apiObj == null) {
            return null;
        }

        // Reads the id of the referenced business object through the reference path on the loaded
        // definition.
        return apiObj.getString("bizobject.id");
    }

    /**
     * 获取API对应的表单Caption
     *
     * @param apiId
     * @return
     */
    public static String getFormCaptionByApiId(String apiId) {
        if (StringUtils.isBlank(apiId)) {
            return null;
        }

        // 根据apiId查询出 表单
        DynamicObject apiObj = getOpenApiDefine(apiId, null);
        if (apiObj == null) {
            return null;
        }

        return apiObj.getString("bizobject.name");
    }

    /**
     * Builds a four-level tree under a root labelled "全部": cloud, then app, then business object,
     * then one leaf per API whose httpmethod equals the argument.
     */
    public static NoCodeTreeNode buildRefOpenApiTreeData(String httpmethod){
        NoCodeTreeNode root = new NoCodeTreeNode("全部", ROOT_ID, "", null);
        //基本类型API
        List<QFilter> filters = new ArrayList<QFilter>(NUMBER_OF_MAP);

        // Only rows with service type '0', status 'C', version '2', a business object set and the
        // given httpmethod are listed; the other values of these fields are left out.
        QFilter serviceTypeFilter= new QFilter("apiservicetype","=",'0');
        filters.add(serviceTypeFilter);

        QFilter bizobjectFilter= new QFilter("bizobject","is not null", null);
        filters.add(bizobjectFilter);

        QFilter statusFilter = new QFilter("status", "=", 'C');
        filters.add(statusFilter);

        QFilter versionFilter = new QFilter("version", "=", '2');
        filters.add(versionFilter);

        QFilter httpmethodFilter= new QFilter("httpmethod","=",httpmethod);
        filters.add(httpmethodFilter);

        // The sort order is what makes the single pass below work: rows of the same cloud, app and
        // business object arrive next to each other, so each level only compares against the node
        // created last.
        DynamicObjectCollection apis = QueryServiceHelper.query(OPENAPI_APILIST,
                "id,number,name,httpmethod,operation,urlformat,bizobject.id, bizobject.name, appid.id, appid.name," +
                        "appid.bizcloud.name,appid.bizcloud.id",
                filters.toArray( new QFilter[]{}), "appid.bizcloud.name asc, appid.name asc, bizobject.name asc, name asc");
        NoCodeTreeNode lastCloudNode = null;
        NoCodeTreeNode lastAppNode = null;
        NoCodeTreeNode lastBizObjNode = null;
        for (DynamicObject obj : apis) {
            String cloudName = obj.getString("appid.bizcloud.name");
            String cloudId = obj.getString("appid.bizcloud.id");
            String appName = obj.getString("appid.name");
            String appId = obj.getString("appid.id");
            String bizObjName = obj.getString("bizobject.name");
            String bizObjId = obj.getString("bizobject.id");

            // A row missing any of the three grouping names has no place in the tree and is
            // dropped along with its API.
            if (StringUtils.isBlank(cloudName) || StringUtils.isBlank(appName) || StringUtils.isBlank(bizObjName)) {
                continue;
            }

            // Grouping compares labels case-insensitively, not ids. A new cloud resets
            // lastAppNode, so rows (CloudA, App1) then (CloudB, App1) produce two App1 nodes, one
            // under each cloud, instead of reusing the first.
            if (lastCloudNode == null || !lastCloudNode.getLabel().equalsIgnoreCase(cloudName)) {
                lastCloudNode = new NoCodeTreeNode(cloudName, cloudId, ROOT_ID, null);
                root.addChild(lastCloudNode);
                lastCloudNode.setSelectable(false);
                lastAppNode = null;
            }
            // Resetting lastBizObjNode here likewise forces a fresh business-object node under
            // every new app, even when the object name repeats.
            if (lastAppNode == null || !lastAppNode.getLabel().equalsIgnoreCase(appName)) {
                lastAppNode = new NoCodeTreeNode(appName, appId, cloudId, null);
                lastAppNode.setSelectable(false);
                lastCloudNode.addChild(lastAppNode);
                lastBizObjNode = null;
            }
            // lastCloudNode and lastAppNode are non-null at this point because the checks above
            // create them whenever they are null.
            if (lastBizObjNode == null || !lastBizObjNode.getLabel().equalsIgnoreCase(bizObjName)) {
                lastBizObjNode = new NoCodeTreeNode(bizObjName, bizObjId, appId, null);
                lastBizObjNode.setSelectable(false);
                lastAppNode.addChild(lastBizObjNode);
            }
            String apiId = obj.getString("id");
            String apiName = obj.getString("name");
            // API rows are never merged: each row that passes the name check adds one leaf, whose
            // parent id is the business object's id.
            NoCodeTreeNode apiNode = new NoCodeTreeNode(apiName, apiId, bizObjId, null);
            lastBizObjNode.addChild(apiNode);
        }
        return  root;
    }
    /**
     * 是否是OpenApi的 API
     *
     * @param apiId
     * @return true 是OpenApi，false 不是OpenApi
     */
    public static boolean isOpenApiListItem(String apiId) {
        // Unlike isApiExist, the raw string goes to the existence check with no blank check and no
        // primary-key type conversion.
        return QueryServiceHelper.exists(OPENAPI_APILIST, apiId);
    }

    /**
     * 获取OPENAPI输入的参数列表
     *
     * @param apiId
     * @return List<ShowColumnInfo>
     */
    public static List<ShowColumnInfo> getOpenApiInParams(String apiId, boolean includeOrder) {
        // The openapi_apilist entity type is used below to resolve filter columns and order fields
        // into property metadata.
        MainEntityType dt = NcEntityTypeUtil.getDataEntityType(OPENAPI_APILIST);
        // 根据apiId查询出 入参
        DynamicObject apiObj = getOpenApiDefine(apiId, null);
        // Null, not an empty list, is returned when the definition or its body entries are absent;
        // callers must check for null.
        if (apiObj == null) {
            return null;
        }

        DynamicObjectCollection bodyentryentity = (DynamicObjectCollection) apiObj.get("bodyentryentity");
        if (bodyentryentity == null || bodyentryentity.isEmpty()) {
            return null;
        }
        List<ShowColumnInfo> columnInfos = new ArrayList<>(bodyentryentity.size());
        DynamicObjectCollection filterEntity = (DynamicObjectCollection) apiObj.get("filter_entity");

        for (DynamicObject bodyEntry : bodyentryentity) {
            String paramname = bodyEntry.getString("paramname");
            boolean must = bodyEntry.getBoolean("must");
            String paramType = bodyEntry.getString("paramtype");
            String example = bodyEntry.getString("example");
            String body_level = bodyEntry.getString("body_level");
            String objpropname = bodyEntry.getString("objpropname");
            String is_body_custom = bodyEntry.getString("is_body_custom");
            String body_data_model = bodyEntry.getString("body_data_model");
            String is_req_mul_value = bodyEntry.getString("is_req_mul_value");
            String bodyparamdes = bodyEntry.getString("bodyparamdes");

            IDataEntityProperty filterItemProperty = null;
            // A body parameter is tied to the filter row whose filter_value equals its
            // objpropname, ignoring case; when several rows match, the first one wins.
            Optional<DynamicObject> filterItem = filterEntity.stream().filter(fe -> objpropname.equalsIgnoreCase(fe.getString("filter_value")))
                    .findFirst();
            if (filterItem.isPresent()) {
                DynamicObject filterItemObj = filterItem.get();
                String filterColumn = filterItemObj.getString("filter_column");

                // The property may not be found; parseTypeOption then falls back to the declared
                // paramtype to pick the column type.
                filterItemProperty = dt.findProperty(filterColumn); // 根据属性名返回属性对象，属性可以不在PropertyCollection内
            }

            ShowColumnInfo info = new ShowColumnInfo();
            info.setId(paramname);
            info.setCaption(bodyparamdes);
            // Type and option data are settled before mustInput is added, so the required flag
            // sits beside the options copied from the property.
            parseTypeOption(info, paramType, filterItemProperty);
            // Optional parameters get no mustInput key at all rather than a false value.
            if (must) {
                info.getOption().put(OPTION_MUSTINPUT, Boolean.TRUE);
            }

            columnInfos.add(info);
        } // end-for

        // Order-by fields are appended after the body parameters only when requested, so the body
        // parameters keep their entry order at the front.
        if (includeOrder) {
            // 处理排序参数
            DynamicObjectCollection orderbyEntry = (DynamicObjectCollection) apiObj.get("orderby_entry");
            if (orderbyEntry != null && !orderbyEntry.isEmpty()) {
                for (DynamicObject bodyEntry : orderbyEntry) {
                    String orderField = bodyEntry.getString("order_field");
                    // An order field whose name already matches a parameter id, ignoring case, is
                    // skipped so the same column never appears twice.
                    if (columnInfos.stream().anyMatch(c -> c.getId().equalsIgnoreCase(orderField))) {
                        continue; // 在已经存在的字段集合中，跳过，不处理
                    }
                    String orderDesc = bodyEntry.getString("order_desc");
                    IDataEntityProperty property = dt.findProperty(orderField); // 根据属性名返回属性对象，属性可以不在PropertyCollection内
                    // Order fields with no matching property on the entity are dropped, because
                    // their type could not be resolved.
                    if (property == null) {
                        continue; // 没找到
                    }

                    ShowColumnInfo info = new ShowColumnInfo();
                    info.setId(orderField);
                    info.setCaption(orderDesc);
                    // A null paramType makes the type come entirely from the property, which is
                    // known to be non-null here.
                    parseTypeOption(info, null, property);

                    columnInfos.add(info);
                } // end-for
            } // end-if orderbyEntry
        } // end-if include

        return columnInfos;
    }

    /**
     * 获取OPENAPI输入的参数的排序
     *
     * @param apiId
     * @return List<OrderByInfo> orderByInfos
     */
    public static List<OrderByInfo> getOpenApiOrderInfo(String apiId) {
        NcEntityTypeUtil.getDataEntityType(OPENAPI_APILIST);
        // 根据apiId查询出 入参
        DynamicObject apiObj = getOpenApiDefine(apiId, null);
        if (apiObj == null) {
            return null;
        }

        // Null is returned when there are no order rows, matching the null-on-absent style of the
        // other readers.
        DynamicObjectCollection orderbyEntry = (DynamicObjectCollection) apiObj.get("orderby_entry");
        if (orderbyEntry == null || orderbyEntry.isEmpty()) {
            return null;
        }
        List<OrderByInfo> orderByInfos = new ArrayList<>(orderbyEntry.size());

        for (DynamicObject bodyEntry : orderbyEntry) {
            String orderField = bodyEntry.getString("order_field");
            String orderMode = bodyEntry.getString("order_mode");
            String orderDesc = bodyEntry.getString("order_desc");

            OrderByInfo info = new OrderByInfo();
            info.setNumber(orderField);
            info.setName(orderDesc);
            // Only "asc" in any case gives ascending; "desc", blank or null order_mode all give
            // descending.
            info.setAsc("asc".equalsIgnoreCase(orderMode));

            orderByInfos.add(info);
        } // end-for

        return orderByInfos;
    }

    /**
     * Builds the output columns of an API from its response entries, then makes sure the entity's
     * primary key is present as a hidden column.
     */
    public static List<ShowColumnInfo> getOpenApiOutParams(String apiId) {
        MainEntityType dt = NcEntityTypeUtil.getDataEntityType(OPENAPI_APILIST);

        // 根据apiId查询出 出参
        DynamicObject apiObj = getOpenApiDefine(apiId, null);
        if (apiObj == null) {
            return null;
        }

        DynamicObjectCollection respentryentity = (DynamicObjectCollection) apiObj.get("respentryentity");
        if (respentryentity == null || respentryentity.isEmpty()) {
            return null;
        }

        List<ShowColumnInfo> columnInfos = new ArrayList<>(respentryentity.size());

        for (DynamicObject bodyEntry : respentryentity) {
            String paramname = bodyEntry.getString("respparamname");
            String respdes = bodyEntry.getString("respdes");
            String paramType = bodyEntry.getString("respparamtype");
            String body_level = bodyEntry.getString("resp_level");
            String objpropname = bodyEntry.getString("respobjpropname");

            // 只处理第一层且类型受支持的出参
            if (!"1".equalsIgnoreCase(body_level) || !isSupportedType(paramType)) {
                continue;
            }

            IDataEntityProperty filterItemProperty = null;
            // Without a bound property name the column type rests only on the declared
            // respparamtype.
            if (StringUtils.isNotBlank(objpropname)) {
                filterItemProperty = dt.findProperty(objpropname);
            }

            ShowColumnInfo info = new ShowColumnInfo();
            info.setId(paramname);
            info.setCaption(respdes);
            parseTypeOption(info, paramType, filterItemProperty);
            // When the output name differs from the bound property name, the property name is kept
            // under Api_OutPropName; a blank or null respobjpropname is stored as it is.
            if (!paramname.equalsIgnoreCase(objpropname)) {
                info.getOption().put(OPTION_API_OUT_PROP_NAME, objpropname);
            }
            // Every output column is marked with the API id as owner and flagged as not
            // selectable.
            info.getOption().put("ownerFormId", apiId);
            info.getOption().put("cannotSelect", true);

            columnInfos.add(info);
        }

        // 如果API的出参数没有主键
        ISimpleProperty primaryKey = dt.getPrimaryKey();
        if (primaryKey != null) {
            ShowColumnInfo pkInfo = columnInfos.stream().filter(c -> c.getId().equalsIgnoreCase(primaryKey.getName()))
                    .findFirst().orElseGet(() -> null);
            String dataType = NcEntityTypeUtil.getDataType(primaryKey);
            String dataTypeCaption = NcEntityTypeUtil.getDataTypeCaption(primaryKey);
            if (pkInfo == null) {
                pkInfo = new ShowColumnInfo(primaryKey.getName(), primaryKey.getName(), false, dataType, dataTypeCaption);

                columnInfos.add(pkInfo);
            } else {
                pkInfo.setType(dataType);
                pkInfo.setTypeCaption(dataTypeCaption);
                pkInfo.setVisible(false);
            } // else
            pkInfo.getOption().put("ownerFormId", apiId);
            pkInfo.getOption().put("cannotSelect", true);
        } // end-if pk

        return columnInfos;
    }

    /**
     * 是否是受支持的简单类型
     *
     * @param paramType
     * @return
     */
    private static boolean isSupportedType(String paramType) {
        // Matching ignores case, so "string" or "long" pass; a null type never matches because
        // equalsIgnoreCase(null) is false.
        return SUPPORTED_DATA_TYPES.stream().anyMatch(t -> t.equalsIgnoreCase(paramType));
    }

    /**
     * Option key holding the bound property name of an output column whose name differs from it.
     */
    public static final String OPTION_API_OUT_PROP_NAME = "Api_OutPropName";

    /**
     * Types accepted for output columns by isSupportedType; parseTypeOption maps them to date,
     * combo, number or text.
     */
    private static final Set<String> SUPPORTED_DATA_TYPES = new HashSet<>(Arrays.asList("Long", "int", "Short", "Integer", "Decimal", "Double", "Float", "String", "Boolean", "DateTime", "Date"));

    /**
     * Together with the org and account-book ids declared below, these select the app-parameter
     * set read by getOpenApiSystemParam.
     */
    private static final String OPEN_SYS_PARAMS_APPID = "W3NF+MX967M";
    private static final String OPEN_SYS_PARAMS_VIEW_TYPE = "15";

    /**
     * 根据API 的ID 获取OPEN API 定义数据
     *
     * @param apiId
     * @param dt
     * @return
     */
    private static DynamicObject getOpenApiDefine(String apiId, MainEntityType dt) {
        // A blank id returns null without loading metadata.
        if (StringUtils.isBlank(apiId)) {
            return null;
        }

        // The entity type is optional; every caller in this class passes null, so it is loaded
        // here.
        if (dt == null) {
            dt = NcEntityTypeUtil.getDataEntityType(OPENAPI_APILIST);
        }
        Object id = NcEntityTypeUtil.convertPKValueType(dt, apiId);

        // Loads the full record, whose entry collections (body, response, filter and order-by) the
        // parameter methods read.
        return BusinessDataServiceHelper.loadSingle(id, OPENAPI_APILIST);
    }

    /**
     * 解析字段的类型分类，格式化为可以识别的类型，并获取字段类型配置选项数据
     *
     * @param info
     * @param paramType
     * @param prop
     */
    private static void parseTypeOption(ShowColumnInfo info, String paramType, IDataEntityProperty prop) {
        // Resolution order: a bound property decides first, and the declared API type is consulted
        // only when the property is missing or yields a blank type.
        String type = null;
        // 有属性时优先按属性解析类型
        if (prop != null) {
            // Default options from the property are merged first; the combo check below depends on
            // the valueItems they supply.
            info.getOption().putAll(NcEntityTypeUtil.defaultOptionCustom(prop));
            type = NcEntityTypeUtil.getDataType(prop);

            // A primary-key property becomes "number" when it is a LongProp and "text" otherwise.
            if ("pk".equalsIgnoreCase(type)) {
                if (prop instanceof LongProp) {
                    type = "number";
                } else {
                    type = "text";
                }
            } else if ("combo".equalsIgnoreCase(type)) {
                Object valueItemsObj = info.getOption().get("valueItems");
                // A combo with no value items cannot offer choices, so it is turned into a plain
                // text field and the empty valueItems entry is removed.
                if (!(valueItemsObj instanceof List) || ((List) valueItemsObj).isEmpty()) {
                    type = "text";
                    info.getOption().put("editorType", "TextField");
                    info.getOption().remove("valueItems");
                }
            }
        }

        // Fallback by declared type: Date gives date with formatType "1", DateTime gives date with
        // formatType "0", Boolean gives a true/false combo, the numeric names give number, and any
        // other value, including null, gives text.
        if (StringUtils.isBlank(type)) {
            if ("Date".equalsIgnoreCase(paramType)) {
                type = "date";
                info.getOption().put("formatType", "1");
            } else if ("DateTime".equalsIgnoreCase(paramType)) {
                type = "date";
                info.getOption().put("formatType", "0");
            } else if ("Boolean".equalsIgnoreCase(paramType)) {
                type = "combo";
                info.getOption().put("valueItems", CheckBoxEnum.getComboItems());
            } else if ("Decimal".equalsIgnoreCase(paramType) || "Float".equalsIgnoreCase(paramType) || "Double".equalsIgnoreCase(paramType) || "Long".equalsIgnoreCase(paramType) || "Integer".equalsIgnoreCase(paramType) || "int".equalsIgnoreCase(paramType)) {
                type = "number";
            } else {
                type = "text";
            }

        }
        info.setType(type);
        // The caption is derived from the final type and options, so it has to be computed after
        // every option change above.
        info.setTypeCaption(NcEntityTypeUtil.getDataTypeCaption(type, info.getOption()));
    }

    /**
     * Code and display-name pairs used as the value items of Boolean columns.
     */
    public enum CheckBoxEnum {
        TRUE("true", "是"),
        FALSE("false", "否");

        private final String code;
        private final String name;

        CheckBoxEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * Codes match ignoring case; an unknown or null code returns FALSE rather than null.
         */
        public static CheckBoxEnum getByCode(String code) {
            for (CheckBoxEnum value : CheckBoxEnum.values()) {
                if (value.getCode().equalsIgnoreCase(code)) return value;
            }
            return FALSE;
        }

        /**
         * Builds a new list on each call, TRUE first then FALSE, with the display names wrapped in
         * LocaleString.
         */
        public static List<ValueMapItem> getComboItems() {
            List<ValueMapItem> comboItems = new ArrayList<>();
            ValueMapItem trueItem = new ValueMapItem();
            trueItem.setValue(CheckBoxEnum.TRUE.getCode());
            trueItem.setName(new LocaleString(CheckBoxEnum.TRUE.getName()));
            comboItems.add(trueItem);

            ValueMapItem falseItem = new ValueMapItem();
            falseItem.setValue(CheckBoxEnum.FALSE.getCode());
            falseItem.setName(new LocaleString(CheckBoxEnum.FALSE.getName()));
            comboItems.add(falseItem);

            return comboItems;
        }
    }

    /**
     * 通过OpenApi获取数据
     *
     * @param isMulti 是单数据还是多数据
     * @return
     */
    public static Map<String, Object> getDataByOpenApi(String apiId, String formId, Map<Object, String> paramMap, Integer topNumber, boolean isMulti) {
        // topNumber matters only to the multi-row path; the single-row path ignores it and formId.
        if (isMulti) {
            return getDataByOpenApi2Multi(apiId, formId, paramMap, topNumber);
        }
        return getDataByOpenApi2One(apiId, paramMap);
    }

    /**
     * 通过OpenApi单数据
     *
     * @param apiId
     * @param paramMap
     * @return
     */
    public static Map<String, Object> getDataByOpenApi2One(String apiId, Map<Object, String> paramMap) {
        // 根据apiId查询出 出参
        DynamicObject apiObj = getOpenApiDefine(apiId, null);
        if (apiObj == null) {
            return null;
        }

        //token
        CloseableHttpResponse response = null;
        CloseableHttpClient httpClient = null;
        try {
            // A token map without access_token raises KDBizException with the map's "request"
            // entry as text; the catch below turns that into a null result.
            Map<String, Object> map = OpenApiAuthUtil.getAccessToken();
            if (null == map.get("access_token")) {
                throw new KDBizException(map.get("request").toString());
            }

            String accessToken = map.get("access_token").toString();
            httpClient = HttpClientBuilder.create().build();
            // Parameter maps hold values as keys and parameter names as map values;
            // fixupParamValue coerces the keys to the declared numeric types before the URL is
            // built.
            Map<Object, String> pixedParamMap = fixupParamValue(apiObj, paramMap);
            // GET with isQueryParam false yields an absolute URL: domain context URL, "/kapi",
            // urlformat, '?', then the query pairs.
            String fullUrl = urlFormart(true, apiObj.getString("urlformat"), pixedParamMap, false);
            // The join character depends on whether a '?' is already present: "…/kapi/x?a=1"
            // becomes "…/kapi/x?a=1&pageNo=1&pageSize=1".
            fullUrl += ((fullUrl.indexOf('?') != -1 ? '&':'?') + "pageNo=1&pageSize=1"); // 仅取1条，性能更高
            // The elapsed time covers only the HTTP call, not token retrieval or URL building.
            Long startTime = System.currentTimeMillis();
            response = doGet(httpClient, fullUrl, accessToken);
            Long endTime = System.currentTimeMillis();
            JSONObject jsonObject = convertResponse2JSONObject(response, fullUrl);

            int statusCode = response.getStatusLine().getStatusCode();
            // A message already in the JSON body takes priority; otherwise the decoded
            // OpenApi-Message header value is stored under "message".
            if (!jsonObject.containsKey(MESSAGE)) {
                Header[] messages = response.getHeaders(OPENAPI_MESSAGE);
                for (Header header : messages) {
                    if (header.getName().equalsIgnoreCase(OPENAPI_MESSAGE)) {
                        Object message = URLDecoder.decode(header.getValue(), UTF8);
                        jsonObject.put(MESSAGE, message);
                    }
                }
            }

            // The parsed body is returned with "times" and "statusCode" added, whatever the HTTP
            // status was.
            long time = endTime - startTime;
            jsonObject.put(TIMES, time);
            jsonObject.put(STATUSCODE, statusCode);
            return jsonObject;
        } catch (Exception ex) {
            logger.warn(ex);
            return null;
        } finally {
            // Both the response and the client are closed inside this block.
            if (response != null) {
                try {
                    response.close();
                    httpClient.close();
                } catch (IOException e) {
                    logger.warn(e);
                }
            }
        }
    }

    /**
     * 通过OpenApi多数据
     *
     * @param apiId
     * @param formId 表单ID
     * @param paramMap
     * @param topNumber 一共需要的条数
     * @return
     */
    public static Map<String, Object> getDataByOpenApi2Multi(String apiId, String formId, Map<Object, String> paramMap, Integer topNumber) {
        // 根据apiId查询出 出参
        DynamicObject apiObj = getOpenApiDefine(apiId, null);
        if (apiObj == null) {
            return null;
        }

        //token
        try {
            Map<String, Object> map = OpenApiAuthUtil.getAccessToken();
            if (null == map.get("access_token")) {
                throw new KDBizException(map.get("request").toString());
            }
            String accessToken = map.get("access_token").toString();
            // A non-positive count means "no explicit limit" and is replaced by 1000 rows.
            int totalCount = topNumber;
            if (totalCount <= 0) {
                totalCount = 1000;
            }
            Long startTime = System.currentTimeMillis();
            Map<Object, String> pixedParamMap = fixupParamValue(apiObj, paramMap);
            String fullUrl = urlFormart(true, apiObj.getString("urlformat"), pixedParamMap, false);
            // Page size comes from system parameters, falling back to 1000 when it is absent or
            // not numeric.
            int maxPageSize = getMaxPageSize();
            int pageNo = 1;
            JSONArray rows = new JSONArray();
            StringBuilder sbError = new StringBuilder();
            String errorCode = "0";
            int remainCount = totalCount;
            // remainCount drops by one page size per fetched page, so the number of pages is the
            // requested count divided by the page size, rounded up. With topNumber 2500 and page
            // size 1000, pages 1, 2 and 3 are requested, then remainCount is -500 and the loop
            // ends.
            while (remainCount > 0) {
                Map<String, Object> dataPerPage = getDataByOpenApi2MultiByPageNo(accessToken, fullUrl, maxPageSize, pageNo);
                // A failed page request aborts the whole call with null, discarding rows already
                // gathered.
                if (dataPerPage == null) {
                    return null;
                }
                // 收集错误
                if (!dataPerPage.isEmpty()) {
                    // An error is recorded only when errorCode is not "0" and a message is
                    // present.
                    if (!"0".equalsIgnoreCase((String) dataPerPage.get(ERRORCODE)) && dataPerPage.get(MESSAGE) != null) {
                        // 如果是超限，在等待
                        if (((String) dataPerPage.get(MESSAGE)).contains(LIMIT_FLOW_MESSAGE)) {
                            Thread.sleep(300); // 主动等待限流放过
                            continue; // 重试
                        }
                        // Messages from other errors are concatenated with no separator, only the
                        // last error code is kept, and that page's rows are still collected below.
                        sbError.append(dataPerPage.get(MESSAGE));
                        errorCode = (String) dataPerPage.get(ERRORCODE);
                    }

                    Map data = (Map) dataPerPage.get(DATA);
                    if (data != null && !data.isEmpty()) {
                        JSONArray r = (JSONArray) data.get(ROWS);
                        // When a whole page would overshoot, rows are added one by one up to the
                        // limit: with 2000 rows held, a 1000-row page and a limit of 2500, only
                        // 500 are taken.
                        if (rows.size() + r.size() > totalCount) {
                            for (Object o : r) {
                                if (rows.size() >= totalCount) {
                                    break;
                                }
                                rows.add(o);
                            }
                        } else {
                            rows.addAll((JSONArray) data.get(ROWS));
                        }
                    }
                }
                remainCount -= maxPageSize;
                // A page that reports lastPage ends the loop early even if remainCount is still
                // positive.
                if (isLastPage(dataPerPage)) {
                    break;
                }

                pageNo += 1;

            } // end-while

            // The combined result carries times, errorCode, message and data.rows but no
            // statusCode; its time spans the whole loop, including parameter fixing and any retry
            // sleeps.
            Map data = new HashMap();
            data.put(ROWS, rows);
            Long endTime = System.currentTimeMillis();
            long time = endTime - startTime;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(TIMES, time);
            jsonObject.put(ERRORCODE, errorCode);
            jsonObject.put(MESSAGE, sbError.toString());
            jsonObject.put(DATA, data);
            return jsonObject;
        } catch (Exception ex) {
            logger.warn(ex);
            return null;
        }
    }

    /**
     * Fetches one page with its own HTTP client: appends pageNo and pageSize to the URL, then
     * returns the parsed body plus "times" and "statusCode", or null on any exception.
     */
    public static Map<String, Object> getDataByOpenApi2MultiByPageNo(String accessToken, String fullUrl, int maxPageSize, int pageNo) {
        //token
        CloseableHttpResponse response = null;
        CloseableHttpClient httpClient = null;
        try {

            httpClient = HttpClientBuilder.create().build();
            // 组装分页参数
            fullUrl += ((fullUrl.indexOf('?') != -1 ? '&':'?') + "pageNo=" + pageNo + "&pageSize=" + maxPageSize);

            Long startTime = System.currentTimeMillis();
            response = doGet(httpClient, fullUrl, accessToken);
            Long endTime = System.currentTimeMillis();
            // An unreadable or unparsable body becomes an empty JSONObject, which
            // getDataByOpenApi2Multi skips without adding rows.
            JSONObject jsonObject = convertResponse2JSONObject(response, fullUrl);
            int statusCode = response.getStatusLine().getStatusCode();
            if (!jsonObject.containsKey(MESSAGE)) {
                Header[] messages = response.getHeaders(OPENAPI_MESSAGE);
                for (Header header : messages) {
                    if (header.getName().equalsIgnoreCase(OPENAPI_MESSAGE)) {
                        Object message = URLDecoder.decode(header.getValue(), UTF8);
                        jsonObject.put(MESSAGE, message);
                    }
                }
            }

            long time = endTime - startTime;
            jsonObject.put(TIMES, time);
            jsonObject.put(STATUSCODE, statusCode);
            return jsonObject;
        } catch (Exception ex) {
            logger.warn(ex);
            return null;
        } finally {
            if (response != null) {
                try {
                    response.close();
                    httpClient.close();
                } catch (IOException e) {
                    logger.warn(e);
                }
            }
        }
    }

    private static JSONObject convertResponse2JSONObject (CloseableHttpResponse response, String fullUrl) {
        // A null response is treated as a request failure and raises KDBizException.
        if (response == null) {
            throw new KDBizException("接口请求异常");
        }

        String result = null;
        try {
            result = EntityUtils.toString(response.getEntity());
            // At debug level the full URL and the whole response body are written to the log.
            logger.debug("nocode: queryByApi url:" + fullUrl + ";data:" + result);
        } catch (IOException e) {
            logger.warn(e);
        }

        // A body that could not be read is returned as an empty object rather than null.
        if (result == null) {
            return new JSONObject();
        }
        JSONObject jsonObject = null;
        try {
            // A body that is not a JSON object fails the cast or parse and falls back to an empty
            // object.
            jsonObject = (JSONObject) JsonUtil.parseJson(result);
        } catch (Exception ex) {
            logger.warn(ex);
            jsonObject = new JSONObject();
        }
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    private static boolean isLastPage(Map<String, Object> jsonObject) {
        boolean isLastPage = false;
        // A null page or a page without a non-empty "data" map counts as not last, so the loop
        // relies on remainCount to stop.
        if (jsonObject == null) {
            return isLastPage;
        }
        Map data = (Map) jsonObject.get(DATA);
        if (data != null && !data.isEmpty()) {
            isLastPage = (Boolean) data.get(LASTPAGE);
        }
        return isLastPage;
    }

    private static int getMaxPageSize() {
        int iMaxCount = 1000;
        // Lookup order inside getOpenApiSystemParam: app parameter api_query_maxpagesize, then the
        // api.mqc system property, then "1000".
        String queryMaxCount = getOpenApiSystemParam(OpenApiUtil.MAX_PAGE_SIZE, "api.mqc", "1000");
        // Null arrives when there is no request context; the built-in 1000 is then used, as it is
        // when the value is not an integer.
        if (queryMaxCount != null) {
            try {
                iMaxCount = Integer.parseInt(queryMaxCount);
            } catch (Exception e) {
            }
        }
        return iMaxCount;
    }

    private static String getOpenApiSystemParam(String key, String mcKey, String defaultValue) {
        // Without a request context null is returned, not the default value, so callers must
        // supply their own fallback.
        if (RequestContext.get() == null) {
            return null;
        }

        AppParam appParam = new AppParam(OPEN_SYS_PARAMS_APPID, OPEN_SYS_PARAMS_VIEW_TYPE, OPEN_SYS_PARAMS_ORG_ID, OPEN_SYS_PARAMS_ACT_BOOK_ID);
        Map<String, Object> paramMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        // A stored app parameter wins over the system property and the default.
        if (paramMap != null) {
            Object result = paramMap.getOrDefault(key, null);
            if (result != null) {
                return result.toString();
            }
        }
        // When an mcKey is given, the JVM system property of that name is read, with the supplied
        // default if it is unset.
        if (StringUtils.isNotBlank(mcKey)) {
            return System.getProperty(mcKey, defaultValue);
        }

        return defaultValue;
    }

    private static final Long OPEN_SYS_PARAMS_ORG_ID = 100000L;
    private static final Long OPEN_SYS_PARAMS_ACT_BOOK_ID = 0L;

    private static final String MAX_PAGE_SIZE = "api_query_maxpagesize";

    /**
     * Header that carries the access token on every GET and POST.
     */
    private static final String ACCESS_TOKEN = "accessToken";

    /**
     * Sent with the value "true" on every GET request.
     */
    private static final String X_OPENAPI_QUERYID = "X-OpenApi-QueryId";

    /**
     * 修复API 查询参数的值为指定的类型
     *
     * @param apiObj
     * @param paramMap
     * @return
     */
    private static Map<Object, String> fixupParamValue(DynamicObject apiObj, Map<Object, String> paramMap) {
        // Null or empty input, or an API without body entries, is returned as the same instance,
        // unconverted.
        if (paramMap == null || paramMap.isEmpty()) {
            return paramMap;
        }
        DynamicObjectCollection bodyentryentity = (DynamicObjectCollection) apiObj.get("bodyentryentity");
        if (bodyentryentity == null || bodyentryentity.isEmpty()) {
            return paramMap;
        }

        Map<Object, String> newParamMap = new HashMap<>(paramMap.size());
        Iterator<Map.Entry<Object, String>> iterator = paramMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, String> objectStringEntry = iterator.next();
            String fieldName = objectStringEntry.getValue();
            Object value = objectStringEntry.getKey();
            // Entries with a blank parameter name or a null value are dropped from the new map.
            if (StringUtils.isBlank(fieldName) || value == null) {
                continue;
            }
            Object newValue = value;
            // The parameter definition is found by paramname ignoring case; when none matches, the
            // value passes through unchanged.
            Optional<DynamicObject> first = bodyentryentity.stream()
                    .filter(b -> fieldName.equalsIgnoreCase(b.getString("paramname")))
                    .findFirst();
            if (first.isPresent()) {
                DynamicObject obj = first.get();
                String paramType = obj.getString("paramtype");
                // Long-typed values are parsed as long; "12a" fails and becomes the Integer 0,
                // logged as a warning.
                if ("Long".equalsIgnoreCase(paramType)) {
                    try {
                        newValue = Long.parseLong(value.toString());
                    } catch (Exception ex) { // 替换成0
                        newValue = 0;
                        logger.warn(ex);
                    }
                } else if ("Integer".equalsIgnoreCase(paramType) || "int".equalsIgnoreCase(paramType)) {
                    try {
                        newValue = Integer.parseInt(value.toString());
                    } catch (Exception ex) {
                        newValue = 0;
                        logger.warn(ex);
                    }
                } // end-if
            } // end-if
            // The converted value becomes the key, so two parameters ending up with equal values
            // share one entry and the later one overwrites the earlier.
            newParamMap.put(newValue, fieldName);
        }

        return newParamMap;
    }

    private static String urlFormart(boolean isGetMethod, String urlFormat, Object preData, boolean isQueryParam) {
        // Every URL is absolute: domain context URL, then "/kapi", then the definition's
        // urlformat.
        final String urlCosmic = UrlService.getDomainContextUrl();
        final String preUrl = KAPI + urlFormat;
        if (isGetMethod) {
            // Map keys are the parameter values and map values the names, so each entry is written
            // as name=value, e.g. {"A001" -> "number"} gives "number=A001".
            final Map<String, Object> getDataMap = getMethodData(preData);
            final StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> entry : getDataMap.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object value = entry.getKey();
                // An array value expands into repeated pairs: name "ids" with ["a","b"] gives
                // "ids=a&ids=b".
                if (value instanceof JSONArray) {
                    JSONArray valArray = (JSONArray) value;
                    for (int i = 0; i < valArray.size(); i++) {
                        sb.append(i == 0 ? "" : '&').append(entry.getValue()).append('=').append(valArray.get(i));
                    }
                } else {
                    sb.append(entry.getValue()).append('=').append(value);
                }
            }
            // With isQueryParam true only the bare query string is returned, without base URL or
            // '?'.
            if (isQueryParam) {
                return sb.toString().trim();
            }
            // The '?' is inserted even when there are no pairs, so the URL then ends with '?' and
            // the page suffix is joined with '&'.
            sb.insert(0, '?');
            sb.insert(0, preUrl);
            sb.insert(0, urlCosmic);
            final String json = sb.toString().trim();
            return json;
        } else {
            // Non-GET requests get the base URL only; parameter data is not added.
            String urlvalue = urlCosmic + preUrl;
            return urlvalue;
        }
    }

    private static Map<String, Object> getMethodData(final Object preData) {
        // Null or non-Map input raises KDBizException with "参数格式错误".
        if (!(preData instanceof Map)) {
            throw new KDBizException("参数格式错误");
        }
        final Map<String, Object> map = (Map<String, Object>) preData;
        // A nested "data" map, if present, becomes the base and every other top-level entry is
        // copied into it; otherwise a new map is filled with those entries.
        Map<String, Object> getDataMap = (Map<String, Object>) map.get(DATA);
        if (getDataMap == null) {
            getDataMap = new HashMap<>(map.size());
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (DATA.equals(entry.getKey())) {
                continue;
            }
            ((Map) getDataMap).put(entry.getKey(), entry.getValue());
        }
        return getDataMap;
    }

    private static CloseableHttpResponse doGet(CloseableHttpClient httpClient, String url, String accessToken) throws Exception {
        // The third-party app id is looked up once per request context (openapi_3rdapps record
        // numbered "nocode") and stored there, so later calls in the same context skip the query.
        if (null == RequestContext.get().getApi3rdAppId()) {
            RequestContext.get().setApi3rdAppId(QueryServiceHelper.queryOne("openapi_3rdapps", "id", new QFilter("number", "=", "nocode").toArray()).getString("id"));
        }
        // Values are not URL-encoded when the URL is built, so spaces become '+' and double quotes
        // are removed before URIBuilder parses the string, which rejects raw spaces.
        String fullUrl = url.replace(' ', '+').replace("\"", "");
        final URIBuilder uriBuilder = new URIBuilder(fullUrl);
        final HttpGet httpGet = new HttpGet(uriBuilder.build());
        httpGet.setHeader(CONTENT_TYPE, APPLICATION_FORM_URLENCODED);
        // A token of 50 characters or fewer is replaced by getYzjAppTicket from the request
        // context; a longer token is sent unchanged.
        if (null != accessToken && accessToken.length() <= 50) {
            accessToken = RequestContext.get().getYzjAppTicket();
        }
        httpGet.setHeader(ACCESS_TOKEN, accessToken);
        httpGet.setHeader(X_OPENAPI_QUERYID, "true");
        // The 60-second limits from getRequestConfig apply to this request.
        RequestConfig requestConfig = getRequestConfig();
        httpGet.setConfig(requestConfig);
        CloseableHttpResponse response = httpClient.execute(httpGet);
        return response;
    }

    /**
     * Sends a UTF-8 JSON body with Content-Type and accessToken headers through a new default
     * client; the same third-party app id step as doGet runs first.
     */
    private static CloseableHttpResponse doPost(String url, String reqStr, String accessToken) throws IOException {
        if (null == RequestContext.get().getApi3rdAppId()) {
            RequestContext.get().setApi3rdAppId(QueryServiceHelper.queryOne("openapi_3rdapps", "id", new QFilter("number", "=", "nocode").toArray()).getString("id"));
        }
        Map<String, String> header = new HashMap<>(2);
        header.put(CONTENT_TYPE, APPLICATION_JSON);
        header.put(ACCESS_TOKEN, accessToken);

        final HttpPost httpPost = new HttpPost(url);
        String reqString = reqStr;
        final StringEntity entity = new StringEntity(reqString, UTF8);
        RequestConfig requestConfig = getRequestConfig();
        httpPost.setConfig(requestConfig);
        httpPost.setEntity(entity);
        Set<Map.Entry<String, String>> entrySet = header.entrySet();
        entrySet.stream().forEach(it -> httpPost.setHeader(it.getKey(), it.getValue()));
        CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = httpClient.execute(httpPost);
        return response;
    }

    /**
     * The same 60-second limit applies to connecting, to leasing a pooled connection and to socket
     * reads, and redirects are followed.
     */
    private static RequestConfig getRequestConfig() {
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(TIME_OUT)
                .setConnectionRequestTimeout(TIME_OUT)
                .setSocketTimeout(TIME_OUT)
                .setRedirectsEnabled(true)
                .build();
        return requestConfig;
    }

    private static final Integer TIME_OUT = 60000;//连接超时和读超时（单位：毫秒) 60s
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_FORM_URLENCODED = "application/x-www-form-urlencoded";
    private static final String APPLICATION_JSON = "application/json";
    /**
     * message, times and statusCode are written into results by the fetch methods, while data,
     * rows, lastPage and errorCode are read from page responses.
     */
    private static final String MESSAGE = "message";
    private static final String TIMES = "times";
    private static final String STATUSCODE = "statusCode";
    /**
     * Path prefix placed between the domain context URL and each API's urlformat.
     */
    private static final String KAPI = "/kapi";
    private static final String DATA = "data";
    private static final String ROWS = "rows";
    private static final String LASTPAGE = "lastPage";
    private static final String ERRORCODE = "errorCode";
}

/*
 * Metadata helpers for no-code forms and apps. They look up app ids, form numbers and form ids;
 * build a default home directory for a new app; enforce a limit on form count; list an app's valid
 * menus; and clean form names. The form-count check reads a count held in a distributed cache.
 * When that entry is blank, it refills it from a SQL count over the runtime menu table. The other
 * lookups go to metadata services or the meta database route on each call.
 */
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.id.ID;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class FormMetaUtil {
    private static final String BOS_DEVP_METADATAUNIT = "bos_devp_metadataunit";
    private static final String PROP_NUMBER = "number";
    private static final String PROP_NAME = "name";
    private static final String BIZAPP = "bizapp";
    private static final String REGION_KEY = "nocode-formmetautil";

    /**
     * Shared distributed cache region. Here it only holds the menu count, stored as a string.
     */
    private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION_KEY, new DistributeCacheHAPolicy());
    /**
     * Counts runtime menus that have a form id, within apps of one fixed business cloud.
     * checkMenuCount compares this number with MAX_MENU_COUNT.
     */
    private static final String SQL_MENU_COUNT_IN_NOCODE_CLOUND = " SELECT count(M.FID) FROM t_meta_menuruntime M INNER JOIN t_meta_bizapp A ON M.fappid = A.fid \n" +
            " WHERE A.FBIZCLOUDID='2HGKCE94QELW' AND M.fformid is not null";
    /**
     * Same join and filter as the count query, but it returns each form id. getAllFormIds reads
     * it.
     */
    private static final String SQL_ALL_FORMID_IN_NOCODE_CLOUND = " SELECT M.FFORMID FROM t_meta_menuruntime M INNER JOIN t_meta_bizapp A ON M.fappid = A.fid \n" +
            " WHERE A.FBIZCLOUDID='2HGKCE94QELW' AND M.fformid is not null";
    private static final int MAX_MENU_COUNT = 1000;
    private static final String CACHE_KEY_MENUS_COUNT = "NoCode-Menus-Count";
    /**
     * The cached count lives for this timeout, so forms created in the meantime are not counted
     * until the entry expires.
     */
    private static final int CACHE_KEY_MENUS_TIMEOUT = 600;
    private static final String BAS_APPSTARTED = "bas_appstarted";
    private static final String ENTITY_META = "bos_entitymeta";
    private static final String PROP_ID = "id";

    private FormMetaUtil() {
    }

    public static String getAppIdByFormId(String formId) {
        // Loads only id and bizappid of the form metadata with this id. A missing form raises
        // RestApiException instead of returning null.
        DynamicObject formMeta = BusinessDataServiceHelper.loadSingle("bos_formmeta",
                "id,bizappid", new QFilter(PROP_ID, "=", formId).toArray());
        if (Objects.isNull(formMeta)) {
            throw new RestApiException("表单已不存在");
        }

        return formMeta.getString("bizappid");
    }

    public static String getAppIdByFormNumber(String entityNumber) {
        // Same as getAppIdByFormId, but matches on the form number.
        DynamicObject formMeta = BusinessDataServiceHelper.loadSingle("bos_formmeta",
                "id,bizappid", new QFilter(PROP_NUMBER, "=", entityNumber).toArray());
        if (Objects.isNull(formMeta)) {
            throw new RestApiException("表单已不存在");
        }

        return formMeta.getString("bizappid");
    }

    public static String getFormNumberById(String formId) {
        return MetadataDao.getNumberById(formId);
    }

    public static String getFormIdByNumber(String formNumber) {
        return MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
    }

    public static String genIdUrlFriendly(){
        // Decimal text of a newly generated long id.
        return Long.toString(ID.genLongId());
    }

    public static AppMetadata createNewAppMeta(DynamicObject appObject) {
        // 创建默认导航菜单对应目录名称
        Map<String, String> nameLocals = new HashMap<>();
        nameLocals.put(Lang.zh_CN.name(), "首页");
        nameLocals.put(Lang.zh_TW.name(), "首頁");
        nameLocals.put(Lang.en_US.name(), "Home");

        LocaleString name = LocaleString.fromMap(nameLocals);

        // The directory unit comes first (seq 1), is not a leaf, and has single-space parent
        // fields. It is tied to the app through the app object's id.
        DynamicObject unitObject = BusinessDataServiceHelper.newDynamicObject(BOS_DEVP_METADATAUNIT);
        unitObject.set("seq", 1);
        unitObject.set(PROP_NUMBER, "MainPage");
        unitObject.set(PROP_NAME, name);
        unitObject.set("isleaf", 0);
        unitObject.set(BIZAPP, appObject.get(PROP_ID));
        unitObject.set("parentunit", " ");
        unitObject.set("parentunitid", " ");
        unitObject.set("type", "1");

        DynamicObject[] objects = {appObject, unitObject};
        // The app object and its unit are converted together into one AppMetadata.
        return AppMetaServiceHelper.convertDynamicObjectsToAppMetadata(objects);
    }

    /**
     * 非 env.type.ncp 环境下校验无代码云的表单数量是否已达上限，数量会缓存一段时间
     * @return ErrorText
     */
    public static String checkMenuCount() {
        // When the system property env.type.ncp parses as true (case-insensitive), the check is
        // skipped, and null means no error.
        String ncp = System.getProperty("env.type.ncp", "false");
        if(Boolean.parseBoolean(ncp)){
            return null;
        }

        // A blank or missing entry means the count is recomputed from the database and cached
        // again. A non-numeric entry would throw NumberFormatException.
        String sMenusCount = (String)cache.get(CACHE_KEY_MENUS_COUNT);

        int menuCountInNoCodeCloud = 0;
        if(StringUtils.isNotBlank(sMenusCount)) {
            menuCountInNoCodeCloud = Integer.parseInt(sMenusCount);
        } else{
            menuCountInNoCodeCloud = getMenuCountInNoCodeCloud();
            cache.put(CACHE_KEY_MENUS_COUNT, String.valueOf(menuCountInNoCodeCloud), CACHE_KEY_MENUS_TIMEOUT);
        }

        // The limit is inclusive: 1000 existing forms already block creation, while 999 returns
        // null.
        if (menuCountInNoCodeCloud >= MAX_MENU_COUNT) {
            return "表单数量已达到上限，无法创建";
        }

        return null;
    }

    private static int getMenuCountInNoCodeCloud(){
        int count;

        try(EntityTraceSpan span = EntityTracer.create("span-nocode", "getMenuCountInNoCodeCloud")){
            // The count query yields one row, and 0 is only the fallback when no row comes back.
            // The trace span closes once the query ends.
            count = DB.query(DBRoute.meta, SQL_MENU_COUNT_IN_NOCODE_CLOUND, null, resultSet -> {
                if(resultSet.next()){
                    return resultSet.getInt(1);
                }

                return 0;
            });
        }

        return count;
    }

    public static List<String> getAllFormIds(){
        List<String> formIds = new ArrayList<>(1024);
        try(EntityTraceSpan span = EntityTracer.create("span-nocode", "getMenuCountInNoCodeCloud")){
            // The list is filled inside the callback and is returned by this method directly; the
            // callback's return value is discarded. Blank form ids are skipped.
            DB.query(DBRoute.meta, SQL_ALL_FORMID_IN_NOCODE_CLOUND, null, resultSet -> {
                while(resultSet.next()){
                    String formId = resultSet.getString(1);
                    if(org.apache.commons.lang3.StringUtils.isNotBlank(formId)){
                        formIds.add(formId);
                    }
                }

                return formIds;
            });
        }

        return formIds;
    }

    public static String getRealFormIdExcludeAppId(String formId){
        // A comma marks an "appId,formId" pair, so "A1,F2" gives "F2", while a plain "F2" comes
        // back as is. With more commas only the second part is kept. "A1," throws, because split
        // drops the trailing empty part.
        return formId.contains(",") ? formId.split(",")[1] : formId;
    }

    public static Set<String> getAllEntityNumbersByAppId(String appId){
        // Queries only the number field of the app's entity metadata. Duplicate numbers collapse
        // in the returned set.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_META, PROP_NUMBER,
                new QFilter(BIZAPP, "=", appId).toArray());
        return dynamicObjects.stream().map(e -> e.getString(PROP_NUMBER)).collect(Collectors.toSet());
    }

    public static Set<String> getMenuFormIdsByAppId(String appId) {
        // Form ids of the valid menus as a set, leaving out menus without a form id.
        return getValidMenusByAppId(appId).stream().map(AppMenuInfo::getFormId).filter(StringUtils::isNotBlank).collect(Collectors.toSet());
    }

    public static List<AppMenuInfo> getValidMenusByAppId(String appId) {
        // Menus of the bas_appstarted entity are dropped first, ignoring case. The form ids of the
        // remaining menus are then checked against entity metadata.
        List<AppMenuInfo> appMenus = AppMetadataCache.getAppMenusInfoByAppId(appId);
        Set<String> menuFormIds = appMenus.stream()
                .filter(menu -> !BAS_APPSTARTED.equalsIgnoreCase(menu.getEntityNumber()))
                .map(AppMenuInfo::getFormId).filter(StringUtils::isNotBlank)
                .collect(Collectors.toSet());
        // The row limit, id count plus one, is above the number of ids asked for, so it never cuts
        // off a match. Returned keys are turned into strings.
        List<Object> pkIds = QueryServiceHelper.queryPrimaryKeys(ENTITY_META,
                new QFilter(PROP_ID, "in", menuFormIds).toArray(), PROP_ID, menuFormIds.size() + 1);
        Set<String> validFormIds = pkIds.stream().filter(Objects::nonNull).map(String::valueOf).collect(Collectors.toSet());
        // A menu stays if it has no form id, or if its form id still exists in entity metadata.
        // Menus that point at removed forms are dropped.
        return appMenus.stream().filter(menu -> !BAS_APPSTARTED.equalsIgnoreCase(menu.getEntityNumber()))
                .filter(menu -> StringUtils.isBlank(menu.getFormId()) || validFormIds.contains(menu.getFormId()))
                .collect(Collectors.toList());

    }

    public static String getValidFormName(String name) {
        // XSS cleaning runs first. Names over 50 characters are then cut to 47 characters plus
        // "...", so a 60-character name becomes 50 characters, and a name of exactly 50 is kept.
        name = StringUtil.cleanXSSParam(name);
        return name.length() > 50 ? name.substring(0, 47) + "..." : name;
    }

}

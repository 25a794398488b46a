/*
 * Builds a two-level tree of clouds and their applications under a root node supplied by the
 * caller. getCloudTree turns its arguments and the product blacklists into query filters, then
 * calls getApps. getApps adds run-mode blacklists, excludes the no-code generation cloud, loads
 * application records from the cache, drops hidden ones at runtime and sorts them by their cloud's
 * sequence taken from getClouds. getCloudTree then walks the sorted list, adding a cloud node the
 * first time one of its apps appears and hanging each app under it, so clouds enter the tree in
 * sorted order.
 */
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

public class NoCodeAppUtils {

    /**
     * Sort order passed to the application load in getApps.
     */
    private static final String ORDERBY = "sequence asc";
    private static final String INDUSTRY = "industry";
    private static final String BIZCLOUD = "bizcloud";
    private static final String CLOUD = "cloud";
    public static final String NOCODE_CLOUD_ID = "2HGKCE94QELW";//无低代码生成云


    public static final long NOCODE_OTHER_APP_ID = 1837773202850438144L;//无低代码生成应用，如数据源管理、邮箱设置

    public static final String NOCODE_APP_ID = "2HGKTA7HH43C";//无代码平台

    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";
    private static final String MASTERID = "masterid";
    private static final String NUMBER = "number";

    public static final Log logger = LogFactory.getLog(NoCodeAppUtils.class);

    /**
     * 获取应用树，云节点挂在 parentNode 下，应用节点挂在对应云节点下
     * onlyVisible 运行态时只获取可见应用
     */
    public static void getCloudTree(String[] bizCloudIds, String[] bizAppIds, String industryId, boolean isRuntime, boolean onlyVisible, boolean onlyDeployed, NoCodeTreeNode parentNode) {
        List<QFilter> filterList = new ArrayList<>();
        ProductSettingService pService = ServiceFactory.getService(ProductSettingService.class);
        List blackCloudId = pService.getCloudIdBlackList();
        List blackAppIds = pService.getAppIdBlackList();
        if (!blackCloudId.isEmpty()) {
            filterList.add(new QFilter(NoCodeAppUtils.BIZCLOUD, "not in", blackCloudId.toArray()));
        }
        if (!blackAppIds.isEmpty()) {
            filterList.add(new QFilter("id", "not in", blackAppIds.toArray()));
        }

        if (bizAppIds != null) {
            QFilter filter = new QFilter("id", "in", bizAppIds);
            filterList.add(filter);
        } else if (bizCloudIds != null) {
            QFilter filter = new QFilter(NoCodeAppUtils.BIZCLOUD, "in", bizCloudIds);
            filterList.add(filter);
        }
        if (StringUtils.isNotBlank(industryId)) {
            //行业过滤：如果指定了行业，先拿指定行业的，没有的拿不限的
            QFilter filter = new QFilter(NoCodeAppUtils.INDUSTRY, "=", industryId);
            // For example, industryId 5 keeps apps whose industry is 5 or 0.
            filter.or(new QFilter(NoCodeAppUtils.INDUSTRY, "=", 0));
            filterList.add(filter);
        }
        if (isRuntime) {
            QFilter filter = new QFilter("type", "!=", "2");
            filterList.add(filter);
        }
        if (isRuntime && onlyDeployed) {
            QFilter filter = new QFilter("deploystatus", "=", "2");
            filterList.add(filter);
        }
        QFilter[] filters = filterList.toArray(new QFilter[filterList.size()]);
        List<DynamicObject> apps = getApps(filters, NoCodeAppUtils.ORDERBY, isRuntime, onlyVisible);

        List<String> cloudIds = new ArrayList<>();
        for (DynamicObject obj : apps) {
            DynamicObject cldObj = obj.getDynamicObject(NoCodeAppUtils.BIZCLOUD);
            // Apps without a cloud are left out of the tree.
            if (cldObj == null) {
                continue;
            }
            String cloudName = cldObj.getLocaleString("name").toString();
            String cloudId = cldObj.getString("id");
            String appName = obj.getLocaleString("name").toString();
            String appId = obj.getString("id");

            // cloudIds records the clouds already added, so each cloud gets one node even though
            // the list holds one entry per app.
            if (!cloudIds.contains(cloudId)) {
                NoCodeTreeNode cloudNode = new NoCodeTreeNode(cloudName, cloudId, parentNode.getValue(), null);
                parentNode.addChild(cloudNode);

                cloudIds.add(cloudId);
            }
            // The node is looked up again under parentNode, which covers both a node just added
            // and one added for an earlier app. An app is attached only when this lookup finds the
            // node and the app id is not blank.
            NoCodeTreeNode cloudNode = parentNode.getTreeNode(cloudId, 10);

            if (StringUtils.isNotBlank(appId) && cloudNode != null) {
                NoCodeTreeNode appNode = new NoCodeTreeNode(appName, appId, cloudId, new ArrayList<>());
                cloudNode.addChild(appNode);
            }
        }
    }


    /**
     * The filters passed in are extended, not replaced. Added are run-mode blacklist filters on id
     * and bizcloud, the product app and cloud blacklists, and an exclusion of NOCODE_CLOUD_ID.
     * Blacklist filters can therefore appear twice when getCloudTree has already added them.
     */
    private static List<DynamicObject> getApps(QFilter[] filters, String orderBy, boolean isRuntime, boolean onlyVisible) {
        //应用排除黑名单
        filters = RunModeServiceHelper.getAppAndCloudBlacklistFilters(filters, "id", "bizcloud");
        QFilter[] newFilter = appendProductAppIdBlackQFilter(filters, "id");
        newFilter = appendProductCloudIdBlackQFilter(newFilter, NoCodeAppUtils.BIZCLOUD);
        //把无代码生成云下的应用排除掉
        newFilter = (QFilter[]) ArrayUtils.add(newFilter, new QFilter(NoCodeAppUtils.BIZCLOUD, "!=", NoCodeAppUtils.NOCODE_CLOUD_ID));

        Map<Object, DynamicObject> appsMap = BusinessDataServiceHelper.loadFromCache(BOS_DEVPORTAL_BIZAPP, "id,name,number,type,industry,bizcloud,sequence,visible", newFilter, orderBy);


        //被扩展应用（主应用）的id
        Set<String> extendedAppIds = new HashSet<>();
        // Only for runtime with onlyVisible: collects the masterid of each app record whose
        // masterid is non-null and not a single space, that is, the ids of apps that other apps
        // extend.
        if (isRuntime && onlyVisible) {
            QFilter mstNotNUll = new QFilter(MASTERID, "is not null", Boolean.TRUE);
            QFilter mstEmpty = new QFilter(MASTERID, "!=", " ");
            QFilter[] mstfilters = {mstNotNUll, mstEmpty};
            Map<Object, DynamicObject> appExtends = BusinessDataServiceHelper.loadFromCache(BOS_DEVPORTAL_BIZAPP, "masterid,visible", mstfilters);
            if (appExtends.size() > 0) {
                for (DynamicObject obj : appExtends.values()) {
                    String masterStr = obj.getString(MASTERID);
                    extendedAppIds.add(masterStr);
                }
            }
        }
        List<DynamicObject> apps = new ArrayList<>();
        if (appsMap != null) {
            //运行态且只取可见时：过滤掉门户、元数据中无运行态的被扩展应用以及不可见的应用
            for (DynamicObject obj : appsMap.values()) {
                String appId = obj.getString("id");
                String appNum = obj.getString(NUMBER);
                if (isRuntime && onlyVisible) {
                    if ("portal".equals(appNum)) {
                        continue;
                    }
                    if (extendedAppIds.contains(appId)) {
                        // The result is used without a null check, so an extended app must have
                        // metadata registered under its number.
                        AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNum);
                        if (!appInfo.isRealRuntime()) {
                            continue;
                        }
                        obj.set("name", appInfo.getName());
                    } else {
                        boolean visible = obj.getBoolean("visible");
                        if (!visible) {
                            continue;
                        }
                    }
                }
                apps.add(obj);
            }
        }

        Map<Object, DynamicObject> cloudsMap = getClouds(null);
        try {
            // Apps of the same cloud compare equal and, since Collections.sort is stable, keep
            // their load order. A cloud absent from cloudsMap counts as sequence 0, so its apps
            // come before those of a cloud with sequence 5. A null entry sorts first.
            Collections.sort(apps, new Comparator<DynamicObject>() {
                @Override
                public int compare(DynamicObject o1, DynamicObject o2) {
                    if (null == o1 && null == o2) {
                        return 0;
                    } else if (null == o1) {
                        return -1;
                    } else if (null == o2) {
                        return 1;
                    }

                    String bizCloudId1 = o1.getString("bizcloud_id");
                    String bizCloudId2 = o2.getString("bizcloud_id");

                    if (StringUtils.equals(bizCloudId1, bizCloudId2)) {
                        return 0;
                    }

                    DynamicObject obj1 = cloudsMap.get(bizCloudId1);
                    DynamicObject obj2 = cloudsMap.get(bizCloudId2);
                    //将缺失云默认放在前面
                    int seq1 = (obj1 == null ? 0 : obj1.getInt("sequence"));
                    int seq2 = (obj2 == null ? 0 : obj2.getInt("sequence"));

                    return Integer.compare(seq1, seq2);
                }
            });
        } catch (Exception exception) {
            // A comparator failure is only logged, and the list is still returned.
            logger.debug(exception.getMessage());
        }


        return apps;
    }

    /**
     * Copies the given filters, accepting null, and adds a not-in filter on fieldName only when
     * the product app blacklist is non-empty; the input array itself is not modified.
     */
    private static QFilter[] appendProductAppIdBlackQFilter(QFilter[] oldAppIdFilter, String fieldName) {
        ProductSettingService productService = getProductSettingService();
        List<String> appids = productService.getAppIdBlackList();
        List<QFilter> list = new ArrayList<>();
        if (oldAppIdFilter != null) {
            list.addAll(Arrays.asList(oldAppIdFilter));
        }

        if (!appids.isEmpty()) {
            list.add(new QFilter(fieldName, "not in", appids.toArray()));
        }

        return list.toArray(new QFilter[list.size()]);
    }


    /**
     * Loads id, name, number and sequence of the clouds that are not on the run-mode or product
     * blacklist and are not the no-code generation cloud. getApps calls it with null filters to
     * read cloud sequences for sorting.
     */
    private static Map<Object, DynamicObject> getClouds(QFilter[] filters) {
        String fields = "id,name,number,sequence";
        filters = RunModeServiceHelper.getCloudIdBlacklistFilters(filters, "id");
        QFilter[] newFilter = appendProductCloudIdBlackQFilter(filters, "id");
        newFilter = (QFilter[]) ArrayUtils.add(newFilter, new QFilter("id", "!=", NoCodeAppUtils.NOCODE_CLOUD_ID));

        Map<Object, DynamicObject> cloudsMap = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizcloud", fields, newFilter, "sequence asc");

        return cloudsMap;
    }

    /**
     * Works like appendProductAppIdBlackQFilter, but uses the product cloud blacklist.
     */
    private static QFilter[] appendProductCloudIdBlackQFilter(QFilter[] oldCloudIdFilter, String fieldName) {
        ProductSettingService productService = getProductSettingService();
        List<String> appIds = productService.getCloudIdBlackList();

        List<QFilter> list = new ArrayList<>();
        if (oldCloudIdFilter != null) {
            list.addAll(Arrays.asList(oldCloudIdFilter));
        }
        if (!appIds.isEmpty()) {
            list.add(new QFilter(fieldName, "not in", appIds.toArray()));
        }
        return list.toArray(new QFilter[list.size()]);
    }

    /**
     * The service is looked up on every call rather than kept in a field.
     */
    private static ProductSettingService getProductSettingService() {
        ProductSettingService productService = ServiceFactory.getService(ProductSettingService.class);
        return productService;
    }

}

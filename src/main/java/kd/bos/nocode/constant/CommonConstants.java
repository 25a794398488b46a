/*
 * Collects shared constants for the no-code platform: property paths into organization structure
 * data, user filter values, request and metadata keys, and display labels. The labels are fetched
 * through ResManager under the BOS_NOCODE project when the class is initialized, and are then kept
 * in static final fields. One helper, isNonImplElement, tells whether an element type id is on a
 * fixed private list.
 */
package kd.bos.nocode.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * 常量类
 *
 *
 */
public final class CommonConstants {

    public static final int IMPORT_MAX_COLUMN = 150;

    /**
     * Loaded once at class initialization, so the field holds whatever text ResManager returned at
     * that moment and does not change afterwards.
     */
    public static final String UNSUPPORTED_REQUEST = ResManager.loadKDString("请求不支持", "CommonConstants_0",
        "BOS_NOCODE", new Object[0]);

    public static final String SUPERIOR_SUFFIX = "$superior";

    public static final String ORG_SUFFIX = "$org";

    public static final String ORG_MANAGER_SUFFIX = "$org_manager";

    public static final String ENABLE = "enable";

    public static final String ENABLED = "enabled";

    public static final String ENV = "env";

    public static final String BOS_NOCODE = "BOS_NOCODE";

    public static final String BOS_NOCODE_DESC = ResManager.loadKDString("无代码平台", "CommonConstants_1",
        "BOS_NOCODE", new Object[0]);
    /**
     * 低代码标识
     */
    public static final String NOCODEBILL = "nocodebill";

    /**
     * billListModel元数据扩展-KEY
     */
    public static final String NOCODE_RUNTIME_META_KEY_ISNOCODEBILL = "isNoCodeBill";

    /**
     * Dotted property paths that all start with structure; the other ORG_STRUCTURE constants below
     * follow the same form.
     */
    public static final String ORG_STRUCTURE_IS_FREEZE = "structure.isfreeze";

    public static final String ORG_STRUCTURE_VIEW_NUMBER = "structure.view.number";

    /**
     *
     * 是否行政
     */
    public static final String ORG_IS_ADMINISTRATIVE = "fisadministrative";

    /**
     *
     * 当前组织直接上级组织名称
     */
    public static final String ORG_STRUCTURE_VIEWPARENT_NAME = "structure.viewparent.name";

    /**
     *
     * 当前组织直接上级组织
     */
    public static final String ORG_STRUCTURE_VIEWPARENT = "structure.viewparent";

    /**
     *
     * 当前组织id
     */
    public static final String ORG_STRUCTURE_ORG_ID = "structure.vieworg.id";

    /**
     * 组织长编码
     */
    public static final String ORG_STRUCTURE_LONG_NUMBER = "structure.longnumber";


    /**
     * 顶层行政架构id
     */
    public static final long ROOT_ORG_ID = 100000L;

    /**
     * Same text as ENABLE, but the two are separate constants, so changing one does not change the
     * other.
     */
    public static final String USER_ENABLE = "enable";

    public static final String USER_TYPE = "usertype";

    public static final String VALID_USER_TYPE_VALUE = "7";

    public static final String ID = "id";

    public static final String FROM_LIST_SCHEMA = "fromListSchema";

    public static final String FRONTEND_ROOT_PATH = "/ncp";

    /**
     * 挂在url上的servlet路径
     */
    public static final String Servlet_PATH = "nocode";

    /**
     * Element type ids that isNonImplElement compares without regard to case; adding an id here
     * makes that method return true for it.
     */
    private static final String[] NonImplElements = {
            "NoCodeAddressFormatField",      //地址文本
            "MessageCarouselContainerAp",    //消息轮播
            "NoCodeGEOField",                //地理位置
            "ToolbarAp",                     //按钮组
            "VectorAp",                      //矢量
            "NoCodeBillListAp",              //新版单据列表
            "NoCodeCountDownAp",             //倒计时
            "NoCodeMapAp",                   //高德地图
    };


    /**
     * Walks the list with equalsIgnoreCase, so "toolbarap" and "ToolbarAp" both give true; a null
     * id matches no entry and gives false, as does any id not listed.
     */
    public static boolean isNonImplElement(String elementId) {
        for (String nonImplElement : NonImplElements) {
            if (nonImplElement.equalsIgnoreCase(elementId)) {
                return true;
            }
        }
        return false;
    }


    public static final String TO_HANDLE = "toHandle";


    public static final String USER_DESC = ResManager.loadKDString("用户", "CommonConstants_2",
            "BOS_NOCODE", new Object[0]);

    public static final String ORG_DESC = ResManager.loadKDString("组织", "CommonConstants_3",
            "BOS_NOCODE", new Object[0]);

    public static final String ORG_MANAGER_DESC = ResManager.loadKDString("组织负责人", "CommonConstants_4",
            "BOS_NOCODE", new Object[0]);

    public static final String APP_ROLE_DESC = ResManager.loadKDString("应用角色", "CommonConstants_5",
            "BOS_NOCODE", new Object[0]);

    /**
     * 前端筛选配置中的字段source(数据来源)
     */
    public static final String SOURCE = "source";

    /**
     * 前端筛选配置中的字段source(数据来源) - 筛选配置来自表单
     */
    public static final String FILTER_CONFIG_SOURCE_SCHEMA_CONFIG = "schemaConfig";

    /**
     * 字段名称key
     */
    public static final String NAME = "name";

    public static final String GroupContainerType = "groupcontainer";

    public static final String NOCODE_WF_TMP_FORM_NAME = "nocode_流程临时表单";

    /**
     * 无代码许可分组id
     */
    public static final Long LICENSE_NOCODE_GROUP_ID = 640L;

    /**
     * Private and empty, so the class is used only through its static members.
     */
    private CommonConstants() {

    }


}

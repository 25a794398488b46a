/*
 * Holds shared constants for the no-code REST API: request parameter names, platform entity
 * numbers, table and field name prefixes, log length limits and operation option keys. The private
 * constructor blocks instances, so every member is read statically, and all values are
 * compile-time constants.
 */
package kd.bos.nocode.restapi.common.constant;

public class RestApiConstant {
	private RestApiConstant() {
		// no instances
	}
	/**
	 * Default sort clause text: the id field, descending.
	 */
	public static final String DEFAULT_ORDER_BY="id desc";
	/**
	 * Charset name in the form that standard Java charset lookups accept.
	 */
	public static final String UTF8="UTF-8";
	public static final String REQUEST_PARANAME = "Request.Arg0";
	/**
	 * Path segment with a leading slash, unlike NO_CODE_CLOUD, which holds the same word without
	 * it.
	 */
	public static final String NOCODE = "/nocode";
    /**
     * 前缀常量
     */
    public static final String NOCODE_PREFIX = "nc_";
    /**
     * 数据库表名前缀
     */
    public static final String NOCODE_TABLE_NAME_PREFIX = "t_" + NOCODE_PREFIX;

    /**
     * Written as a literal and not built from NOCODE_PREFIX, unlike the table prefix above, which
     * concatenates "t_" and "nc_" into "t_nc_" at compile time.
     */
    public static final String NOCODE_UPLOAD_TABLE_NAME_PREFIX = "t_up_";

    public static final String NOCODE_FORM_TEMPLATE_APP_NUMBER = "nocode_fromtemplate_app";

    /**
     * 数据库表字段名前缀
     */
    public static final String NOCODE_TABLE_FIELD_NAME_PREFIX = "f";

    /**
     * 按钮事件前缀
     */
    public static final String NOCODE_BUTTON_INPUT_FORM_PREFIX = "$";

    /**
     * 零代码产品
     */
    public static final String NO_CODE_CLOUD = "nocode";
    /**
     * 零代码系统内置应用
     */
    public static final String NO_CODE_SYS_APP = "nocode_sys";

    /**
     * 零代码权限维度
     */
    public static final String NO_CODE_PERM_DIM = "nocode";

    /**
     * 管理中心标识
     */
    public static final String SECD = "secd";
    /**
     * SECD and SYS hold short lowercase management center flags.
     */
    public static final String SYS = "sys";
	/**
	 * Log length limits: 2000 for log text and 200 for log URLs, both plain int caps.
	 */
	public static final int APILOG_MAXLENGTH = 2000;
	public static final int APILOG_URL_MAXLENGTH = 200;
	/**
	 * Paging parameter names use snake_case, as do order_by and tree_deep further down.
	 */
	public static final String PAGE_SIZE = "page_size";
	public static final String PAGE_NO = "page_no";
	public static final String DATA = "data";
	public static final String PARAMNAME = "paramname";
	/* 序列号字段 */
	public static final String SEQ = "seq";
	public static final String ID = "id";
	public static final String APPID = "appid";
	public static final String FORMID = "formid";
	public static final String CREATER = "creater";
	public static final String MODIFIER = "modifier";
	public static final String CREATE_DATE = "createdate";
	public static final String FORM_BACK_IMAGE_DEFAULT = "/ncp/images/background_1.png";
	/**
	 * String and char forms of the same dot, so callers can pick either the String or the char
	 * overload.
	 */
	public static final String S_POINT = ".";
	public static final char C_POINT = '.';

	/**
	 * The same "$" as NOCODE_BUTTON_INPUT_FORM_PREFIX, kept in both String and char form.
	 */
	public static final String S_DOLLAR = "$";
	public static final char C_DOLLAR = '$';
	//参数常量，用户接口参数字段
	public static final String NUMBER = "number";
	/**
	 * Where names overlap, these values match OperationType.getOp(): DELETE, BATCH, IMAGE,
	 * ATTACHMENT and PRINT each equal the lowercased constant name, e.g. "delete".
	 */
	public static final String DELETE = "delete";
	public static final String BATCH = "batch";
	public static final String SELECT = "select";
	public static final String FILTER = "filter";
	public static final String IDS = "ids";
	public static final String FILTERS="filters";
	public static final String SEARCH="search";
	public static final String STAT = "stat";
	public static final String ORDER_BY = "order_by";
	public static final String TREE_DEEP = "tree_deep";
	public static final String TREE = "tree";
	public static final String IMAGE = "image";
	public static final String ADMIN = "admin";
	public static final String PLAT = "plat";
	public static final String ATTACHMENT = "attachment";
	public static final String SHARE_ID = "noCodeShareId";
	public static final String PRINT = "print";
	public static final String DYNOBJ = "dynobj";
	public static final String MULTI_LANGUAGE_TEXT = "multilanguagetext";
    public static final String FBASEDATAID="fbasedataid";
    public static final String NAME="name";
    public static final String MASTERID="masterid";
	public static final String API_REGION = "NocodeAPI";
	/**
	 * FPKID equals NOCODE_TABLE_FIELD_NAME_PREFIX + PKID, that is "f" + "pkid"; FBASEDATAID
	 * follows the same "f" form.
	 */
	public static final String FPKID="fpkid";

	/**
	 * Option keys are camelCase strings, unlike the snake_case request parameters.
	 */
	public static final String OPTION_FIREPROPCHANGED = "firePropChanged";
	public static final String OPTION_FIREAFTERIMPORTDATA = "fireAfterImportData";
	public static final String OPTION_FORCEDSUBMIT = "forcedSubmit";
	public static final String PKID="pkid";
	public static final String BOS_ASSISTANTDATA_DETAIL = "bos_assistantdata_detail";

	/**
	 * Fixed Chinese failure text for a failed operation.
	 */
	public static final String OPERATIONFALSEMESSAGE = "操作失败";
	public static final int FILESTREAM_MAXLENGTH = 104857600;
	//动态实体名
    public static final String BOS_DEVPORTAL_BIZCLOUD = "bos_devportal_bizcloud";
    public static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";
    public static final String BOS_NOCODE_TEMPLATE_CONFIG = "bos_nocode_templateconfig";
    public static final String FLAG_TEMPLATE = "template";
    public static final String BOS_DEVP_APPMENUMETA = "bos_devp_appmenumeta";
    /**
     * The same "bos_user" value that INoCodeRefBillProp.getBillEntityNumber returns for user
     * forms; BOS_ADMINORG below matches its org result.
     */
    public static final String BOS_USERINFO="bos_user";
    public static final String BOS_COMMON="common";
    public static final String BOS_FORMMETA = "bos_formmeta";

    /**
     * Entries below mix full entity numbers such as "bos_nocode_card" with short keys such as
     * "role" and "wfmodel".
     */
    public static final String BOS_DEVPORTAL_UNITRELFORM = "bos_devportal_unitrelform";
    /********零代码中间子表字段********/
    //组织
    public static final String BOS_ADMINORG = "bos_adminorg";
    //筛选列
    public static final String BOS_NOCODE_FILTER_CONFIG = "bos_nocode_filterconfig";
    //列表列
    public static final String BOS_NOCODE_LIST_CONFIG = "bos_nocode_list_config";
    //汇总
    public static final String BOS_NOCODE_STAT_CONFIG = "bos_nocode_statconfig";
    //用户日志
    public static final String BOS_NOCODE_USER_LOG = "bos_nocode_userlog";
    //子卡片
    public static final String BOS_NOCODE_CARD = "bos_nocode_card";
    //选择字段
    public static final String BOS_NOCODE_CARD_COLLECT = "bos_nocode_cardcollect";
    //列表按钮
    public static final String BOS_NOCODE_CARD_CONTAINER = "bos_nocode_cardcontainer";
    //筛选字段
    public static final String BOS_NOCODE_CARD_REF = "bos_nocode_cardref";
    //卡片方案配置
    public static final String BOS_NOCODE_CARD_SCHEMA = "bos_nocode_cardschema";
    //列表方案配置
    public static final String BOS_NOCODE_LIST_SCHEMA = "bos_nocode_list_schema";
    //用户配置列表
    public static final String BOS_NOCODE_USER_SCHEMA = "bos_nocode_userschema";
    //汇总方案配置
    public static final String BOS_NOCODE_STAT_CARD = "bos_nocode_stat_card";
    //页面配置
    public static final String BOS_NOCODE_PAGE_INFO = "bos_nocode_pageinfo";
    //角色
    public static final String BOS_NOCODE_ROLE = "role";
    //规则
    public static final String RULE = "rule";
    //字段权限
    public static final String BOS_NOCODE_FORM_AUTH = "form_auth";
    //工作流
    public static final String BOS_NOCODE_WF_MODEL = "wfmodel";
    //待办事项
    public static final String BOS_NOCODE_WF_CENTER = "wf_center";
    //流程管理
    public static final String BOS_NOCODE_WF_MANAGE = "wf_manage";
    //排序字段
    public static final String BOS_NOCODE_LIST_ORDER = "bos_nocode_list_order";
    //规则型维度
    public static final String BOS_NOCODE_RULE = "bos_nocode_rule";
    //子表单
    public static final String NESTED = "nested";
    //跳过字段权限
    public static final String SKIP_FIELD_PERM = "skip";
    //关联单据字段
    public static final String BOS_NOCODE_BILL_NESTED = "bos_nocode_bill_nested";
    //关联字段
    public static final String BOS_NOCODE_ASSOCIATION = "bos_nocode_association";
    //标准组织
    public static final String FLAG_ORG_FILTER = "entryentity.dpt.number";

    /**
     * Key for a schema id, written in camelCase like DEFAULT_FILTER_ROWS.
     */
    public static final String SCHEMA_ID = "schemaId";

    // 默认筛选行
    public static final String DEFAULT_FILTER_ROWS = "defaultFilterRows";

    /**
     * Tree query parameter key "op", paired with its value "input" on the next constant.
     */
    public static final String FORM_TREE_QUERY_OP = "op";
    public static final String FORM_TREE_QUERY_OP_INPUT = "input";
    // 树查询构建参数是否包括横向列表
    public static final String FORM_TREE_QUERY_INCLUDE_CUSTOM_PAGE = "includeCustomPage";

}

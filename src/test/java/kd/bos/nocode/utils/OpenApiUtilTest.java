package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.*;
import kd.bos.nocode.info.OrderByInfo;
import kd.bos.nocode.utils.OpenApiUtil.CheckBoxEnum;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import org.junit.jupiter.api.*;

class OpenApiUtilTest {
    static HttpServer server;
    /**
     * The most recent token issued; a data request carrying any other token gets a 401.
     */
    static volatile String token = "";
    /**
     * The JSON body of the latest token request, kept so a test can check the client_id and userId
     * sent.
     */
    static volatile JSONObject tokenReq;
    /**
     * gets counts data requests. limit is the number of upcoming data requests with a valid token
     * that are answered with the limit-flow error.
     */
    static final AtomicInteger gets = new AtomicInteger(), limit = new AtomicInteger();

    @BeforeAll
    static void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", OpenApiUtilTest::answer);
        server.start();
        // The code under test builds its URLs from this property, so its requests go to the local
        // server.
        System.setProperty("domain.contextUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        MainEntityType t = new MainEntityType("openapi_apilist");
        ComboProp method = new ComboProp();
        // The only item, GET/查询, becomes the valueItems of an out column mapped to httpmethod.
        method.getComboItems().add(new ValueMapItem(null, "GET", new LocaleString("查询")));
        FieldProp[] ps = {new LongProp(), new TextProp(), new ComboProp(), method};
        String[] names = {"id", "number", "status", "httpmethod"};
        for (int i = 0; i < 4; i++) {
            ps[i].setName(names[i]);
            t.addProperty(ps[i]);
        }
        EntityMetadataCache.registerDataEntityType(t);
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @BeforeEach
    void data() {
        DataStore.clear();
        // The token request sends this user as userId, and a test expects "7".
        RequestContext.get().setCurrUserId(7L);
        DynamicObject app = BusinessDataServiceHelper.newDynamicObject("openapi_3rdapps");
        app.set("id", 9L);
        // The client_id in the token request comes out as "nocode", the number of this third-party
        // app record.
        app.set("number", "nocode");
        SaveServiceHelper.save(new DynamicObject[]{app});
    }

    /** The local OpenAPI: tokens for the app and user it is sent; pages of `total` rows for the token it issued. */
    static void answer(HttpExchange x) throws IOException {
        String body;
        int status = 200;
        if (x.getRequestURI().getPath().equals("/kapi/oauth2/getToken")) {
            // The \A delimiter reads the whole request body as one token.
            JSONObject in = tokenReq = JSON.parseObject(new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // A random part makes every token unique, so only the latest one is accepted.
            token = "access-token-" + in.getString("client_id") + "-" + in.getString("userId") + "-" + UUID.randomUUID();
            // A userId of "0" gets an error body with errorCode 401.
            body = "0".equals(in.getString("userId")) ? "{\"errorCode\":\"401\",\"message\":\"no user\"}"
                    : "{\"errorCode\":\"0\",\"data\":{\"access_token\":\"" + token + "\"}}";
        } else {
            gets.incrementAndGet();
            Map<String, String> q = new HashMap<>();
            // Each query pair is split on "=" and only the value is URL-decoded.
            for (String kv : x.getRequestURI().getRawQuery().split("&")) {
                q.put(kv.split("=")[0], URLDecoder.decode(kv.split("=")[1], "UTF-8"));
            }
            int no = Integer.parseInt(q.get("pageNo")), size = Integer.parseInt(q.get("pageSize"));
            int total = Integer.parseInt(q.get("total"));
            JSONArray rows = new JSONArray();
            // Row ids for a page run from (no-1)*size+1 up to min(no*size, total); for example,
            // page 3 of size 2 with total 5 gives only id 5.
            for (int i = (no - 1) * size + 1; i <= Math.min(no * size, total); i++) {
                rows.add(Collections.singletonMap("id", i));
            }
            Map<String, Object> data = new HashMap<>();
            data.put("rows", rows);
            // lastPage turns true once no*size reaches total, here on page 3 of 5 rows at size 2.
            data.put("lastPage", no * size >= total);
            body = "{\"errorCode\":\"0\",\"data\":" + JSON.toJSONString(data) + "}";
            if (!token.equals(x.getRequestHeaders().getFirst("accessToken"))) {
                status = 401;
                body = "{}";
            } else if (limit.getAndDecrement() > 0) {
                body = "{\"errorCode\":\"429\",\"message\":\"" + OpenApiUtil.LIMIT_FLOW_MESSAGE + "\"}";
            } else if (String.valueOf(no).equals(q.get("fail"))) {
                body = "{\"errorCode\":\"500\",\"message\":\"page " + no + " failed;\"}";
            } else if (String.valueOf(no).equals(q.get("drop"))) {
                x.close(); // 断开连接，不作应答
                return;
            }
            // The page text is sent URL-encoded in a header, and dataOfOneRow reads it back
            // decoded as the message.
            x.getResponseHeaders().add("OpenApi-Message", URLEncoder.encode("第" + no + "页", "UTF-8"));
        }
        byte[] b = body.getBytes("UTF-8");
        x.sendResponseHeaders(status, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    static DynamicObject ref(String name) {
        // A reference object whose id is "id_" plus its name, so tests can tell an id from a
        // caption.
        DynamicObject r = new DynamicObject(new DynamicObjectType("ref"));
        r.set("id", "id_" + name);
        r.set("name", name);
        return r;
    }

    /** Entry rows: column names, then one array of values per row. */
    static DynamicObjectCollection rows(String cols, Object[]... vals) {
        DynamicObjectCollection c = new DynamicObjectCollection();
        for (Object[] v : vals) {
            DynamicObject r = new DynamicObject(new DynamicObjectType("entry"));
            for (int i = 0; i < v.length; i++) {
                // Values are matched to the column names by position.
                r.set(cols.split(",")[i], v[i]);
            }
            c.add(r);
        }
        return c;
    }

    static void api(long id, String cloud, String app, String form, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject("openapi_apilist");
        // Defaults are status "C", version "2" and GET. Pairs in kv are applied after the base
        // pairs, so they override them.
        Object[] base = {"id", id, "name", "api" + id, "apiservicetype", "0", "status", "C", "version", "2",
                "httpmethod", "GET", "urlformat", "/v2/demo/list", "bizobject", ref(form), "appid", ref(app)};
        for (Object[] a : new Object[][]{base, kv}) {
            for (int i = 0; i < a.length; i += 2) {
                o.set((String) a[i], a[i + 1]);
            }
        }
        // The cloud is set on the app reference, which puts it one level above the app in the
        // tree.
        o.getDynamicObject("appid").set("bizcloud", ref(cloud));
        SaveServiceHelper.save(new DynamicObject[]{o});
    }

    static String tree(NoCodeTreeNode n) {
        // A label followed by its children in brackets, which makes a whole tree comparable as one
        // string.
        return n.getLabel() + (n.getChildren() == null ? ""
                : n.getChildren().stream().map(OpenApiUtilTest::tree).collect(Collectors.joining(",", "[", "]")));
    }

    @Test
    void apiDefinitions() {
        api(1, "云A", "应用A", "客户");
        assertTrue(OpenApiUtil.isApiExist("1"));
        assertTrue(OpenApiUtil.isOpenApiListItem("1"));
        // A blank or unknown id is neither an existing API nor a list item.
        assertFalse(OpenApiUtil.isApiExist("99") || OpenApiUtil.isApiExist(" ") || OpenApiUtil.isOpenApiListItem("99")
                || OpenApiUtil.isOpenApiListItem(""));
        assertEquals("id_客户", OpenApiUtil.getFormIdByApiId("1"));
        assertEquals("客户", OpenApiUtil.getFormCaptionByApiId("1"));
        assertNull(OpenApiUtil.getFormIdByApiId("99"));
        assertEquals(CheckBoxEnum.TRUE, CheckBoxEnum.getByCode("TRUE"));
        // An unknown code falls back to FALSE rather than null.
        assertEquals(CheckBoxEnum.FALSE, CheckBoxEnum.getByCode("maybe"));
    }

    @Test
    void refTreeNestsCloudAppFormApi() {
        api(3, "云B", "应用C", "订单");
        api(2, "云A", "应用B", "客户");
        api(1, "云A", "应用A", "客户");
        // APIs 4, 5 and 6 differ from the defaults in method, status and version, and none of them
        // appears in the GET tree.
        api(4, "云A", "应用A", "客户", "httpmethod", "POST");
        api(5, "云A", "应用A", "客户", "status", "A");
        api(6, "云A", "应用A", "客户", "version", "1");
        NoCodeTreeNode root = OpenApiUtil.buildRefOpenApiTreeData("GET");
        // The APIs were saved out of order, yet 云A comes before 云B and 应用A before 应用B.
        assertEquals("全部[云A[应用A[客户[api1]],应用B[客户[api2]]],云B[应用C[订单[api3]]]]", tree(root));
        // Looks up app 应用B by its reference id at level 2; its first child is the form node.
        NoCodeTreeNode form = root.getTreeNode("id_应用B", 2).getChildren().get(0);
        assertFalse(form.isSelectable());
        assertEquals("id_客户", form.getChildren().get(0).getParentId());
        // Form nodes cannot be selected, while API leaves can, and each leaf carries its form's id
        // as parent id.
        assertTrue(form.getChildren().get(0).isSelectable());
    }

    @Test
    void inParamsAndOrder() {
        api(20, "云A", "应用A", "客户", "bodyentryentity", rows("paramname,paramtype,must,objpropname,bodyparamdes",
                        new Object[]{"d", "Date", true, "d", "日期"}, new Object[]{"dt", "DateTime", false, "dt", "时间"},
                        new Object[]{"b", "Boolean", false, "b", "布尔"}, new Object[]{"n", "Integer", false, "n", "数"},
                        new Object[]{"s", "String", false, "s", "文本"}, new Object[]{"st", "String", false, "st", "状态"},
                        new Object[]{"k", "String", false, "k", "键"}),
                "filter_entity", rows("filter_value,filter_column", new Object[]{"st", "status"}, new Object[]{"k", "id"}),
                "orderby_entry", rows("order_field,order_mode,order_desc", new Object[]{"number", "asc", "编码"},
                        new Object[]{"d", "desc", "日期"}, new Object[]{"nothere", "asc", "无"}));
        List<ShowColumnInfo> in = OpenApiUtil.getOpenApiInParams("20", true);
        // Types map as Date and DateTime to date, Boolean to combo, Integer to number and String
        // to text. k is filtered on id and comes out as number. Order field "number" is added as
        // text, while "d" is already a parameter and "nothere" is skipped.
        assertEquals("d:date,dt:date,b:combo,n:number,s:text,st:text,k:number,number:text",
                in.stream().map(c -> c.getId() + ":" + c.getType()).collect(Collectors.joining(",")));
        // Date gets formatType "1" and DateTime "0"; mustInput is set only when the row is marked
        // must.
        assertEquals(Arrays.asList("1", true, "0", "TextField", "编码"), Arrays.asList(in.get(0).getOption().get("formatType"),
                in.get(0).getOption().get("mustInput"), in.get(1).getOption().get("formatType"),
                in.get(5).getOption().get("editorType"), in.get(7).getCaption()));
        assertNull(in.get(1).getOption().get("mustInput"));
        List<ValueMapItem> yesNo = (List<ValueMapItem>) in.get(2).getOption().get("valueItems");
        assertEquals("true是,false否", yesNo.stream().map(v -> v.getValue() + v.getName()).collect(Collectors.joining(",")));
        // With false, the columns added from order fields are left out, leaving the 7 body
        // parameters.
        assertEquals(7, OpenApiUtil.getOpenApiInParams("20", false).size());
        List<OrderByInfo> order = OpenApiUtil.getOpenApiOrderInfo("20");
        // Order info keeps every row, including "nothere", and maps "asc" to true.
        assertEquals("number编码true,d日期false,nothere无true",
                order.stream().map(o -> o.getNumber() + o.getName() + o.isAsc()).collect(Collectors.joining(",")));
    }

    @Test
    void outParamsKeepFirstLevelAndKeyColumn() {
        String cols = "respparamname,respdes,respparamtype,resp_level,respobjpropname";
        Object[] nm = {"nm", "名称", "String", "1", "name"}, amt = {"amt", "金额", "Decimal", "1", "amt"};
        // The level-2 "sub" and the Object-typed "obj" are left out, and the Long "id" becomes a
        // hidden pk column.
        api(30, "云A", "应用A", "客户", "respentryentity", rows(cols, new Object[]{"id", "主键", "Long", "1", "id"}, nm, amt,
                new Object[]{"sub", "子", "String", "2", "sub"}, new Object[]{"obj", "对象", "Object", "1", "obj"}));
        api(31, "云A", "应用A", "客户", "respentryentity", rows(cols, nm, new Object[]{"method", "方法", "String", "1", "httpmethod"}));
        List<ShowColumnInfo> out = OpenApiUtil.getOpenApiOutParams("30");
        assertEquals("id:pk,nm:text,amt:number", out.stream().map(c -> c.getId() + ":" + c.getType()).collect(Collectors.joining(",")));
        assertFalse(out.get(0).isVisible());
        // The property name is kept in the options only where it differs from the parameter name:
        // nm maps to name, while amt is left out.
        assertEquals("name", out.get(1).getOption().get(OpenApiUtil.OPTION_API_OUT_PROP_NAME));
        assertFalse(out.get(2).getOption().containsKey(OpenApiUtil.OPTION_API_OUT_PROP_NAME));
        assertEquals("30", out.get(0).getOption().get("ownerFormId"));
        out = OpenApiUtil.getOpenApiOutParams("31");
        // API 31 has no id parameter, so a hidden, unselectable pk column "id" is added last.
        // "method" maps to httpmethod and takes that property's combo items.
        assertEquals("nm:text,method:combo,id:pk", out.stream().map(c -> c.getId() + ":" + c.getType()).collect(Collectors.joining(",")));
        assertEquals("GET", ((List<ValueMapItem>) out.get(1).getOption().get("valueItems")).get(0).getValue());
        assertFalse(out.get(2).isVisible());
        assertEquals(true, out.get(2).getOption().get("cannotSelect"));
    }

    static Map<Object, String> params(String... valueThenName) {
        Map<Object, String> m = new HashMap<>();
        for (int i = 0; i < valueThenName.length; i += 2) {
            m.put(valueThenName[i], valueThenName[i + 1]);
        }
        return m;
    }

    static Map<String, Object> multi(int top, String... params) {
        gets.set(0);
        // The last flag asks for multiple pages; gets is reset so each call's request count can be
        // checked.
        return OpenApiUtil.getDataByOpenApi("10", "F", params(params), top, true);
    }

    static int rowCount(Map<String, Object> r) {
        return ((List<?>) ((Map<?, ?>) r.get("data")).get("rows")).size();
    }

    @Test
    void dataOfOneRow() {
        api(10, "云A", "应用A", "客户", "bodyentryentity", rows("paramname,paramtype", new Object[]{"total", "Long"}));
        // The map holds value then name, so "total" is sent as 05, which the server parses as 5;
        // this call returns a single row.
        Map<String, Object> r = OpenApiUtil.getDataByOpenApi("10", "F", params("05", "total"), 0, false);
        assertEquals(Arrays.asList(200, "第1页", 1), Arrays.asList(r.get("statusCode"), r.get("message"), rowCount(r)));
        assertTrue(r.get("times") instanceof Long);
        assertEquals("nocode", tokenReq.getString("client_id"));
        assertEquals("7", tokenReq.getString("userId"));
    }

    @Test
    void dataOfManyRowsPageByPage() {
        api(10, "云A", "应用A", "客户", "bodyentryentity", rows("paramname,paramtype", new Object[]{"total", "Long"}));
        // Sets the maximum page size to 2; the last line of this test restores the default.
        SystemParamServiceHelper.setAppParameter(new AppParam("W3NF+MX967M", "15", 100000L, 0L),
                Collections.singletonMap("api_query_maxpagesize", "2"));
        limit.set(1);
        Map<String, Object> r = multi(0, "5", "total");
        // The request count is 4: page 1 is throttled once, then pages 1 to 3 are fetched, and all
        // 5 rows come back.
        assertEquals(Arrays.asList(5, 4, "0", ""), Arrays.asList(rowCount(r), gets.get(), r.get("errorCode"), r.get("message")));
        r = multi(3, "5", "total");
        // With top 3, two requests of size 2 are made and the result is cut to 3 rows.
        assertEquals(Arrays.asList(3, 2), Arrays.asList(rowCount(r), gets.get()));
        r = multi(0, "5", "total", "2", "fail");
        // Page 2 fails, so 3 of the 5 rows are returned, with the page's error code and message.
        assertEquals(Arrays.asList(3, "500", "page 2 failed;"), Arrays.asList(rowCount(r), r.get("errorCode"), r.get("message")));
        // A page whose connection is dropped makes the whole call return null.
        assertNull(multi(0, "5", "total", "2", "drop"));
        SystemParamServiceHelper.setAppParameter(new AppParam("W3NF+MX967M", "15", 100000L, 0L), new HashMap<>());
    }

    @Test
    void tokenFailuresGiveNull() {
        api(10, "云A", "应用A", "客户");
        Map<String, Object> t = OpenApiAuthUtil.getAccessToken();
        // The token returned is the last one the server issued.
        assertEquals(token, t.get("access_token"));
        assertNull(OpenApiUtil.getDataByOpenApi("99", "F", params("5", "total"), 0, false));
        RequestContext.get().setCurrUserId(0L);
        // When the token call fails, the server's message is reported under "request".
        assertTrue(OpenApiAuthUtil.getAccessToken().get("request").toString().contains("no user"));
        // Even with no third-party app record, "request" still mentions nocode.
        DataStore.all("openapi_3rdapps").clear();
        assertTrue(OpenApiAuthUtil.getAccessToken().get("request").toString().contains("nocode"));
        // Without a token, both single-page and multi-page calls return null.
        assertNull(OpenApiUtil.getDataByOpenApi("10", "F", params("5", "total"), 0, false));
        assertNull(OpenApiUtil.getDataByOpenApi("10", "F", params("5", "total"), 0, true));
    }
}

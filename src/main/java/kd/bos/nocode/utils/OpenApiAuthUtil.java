/*
 * Requests an OpenAPI access token for the current user on behalf of the third-party app numbered
 * nocode. getAccessToken looks up that app in openapi_3rdapps and posts client_id and userId as
 * JSON to the token endpoint under the domain context URL. It then reads data.access_token from
 * the reply. Failures inside the request are reported, not thrown: the result holds access_token
 * on success, or request with the endpoint and the reason.
 */
package kd.bos.nocode.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;

/**
 * openapi鉴权工具类：以无代码第三方应用（openapi_3rdapps 编码 nocode）和当前用户的身份获取 access_token
 */
public abstract class OpenApiAuthUtil {

    private static final Log logger = LogFactory.getLog(OpenApiAuthUtil.class);

    private static final String OPENAPI_3RDAPPS = "openapi_3rdapps";

    private static final String NOCODE_APP_NUMBER = "nocode";

    private static final String GET_TOKEN_URL = "/kapi/oauth2/getToken";

    private static final String ACCESS_TOKEN = "access_token";

    private static final String REQUEST = "request";

    /**
     * 获取 access_token
     *
     * @return 成功时含 access_token；失败时含 request（失败的请求及原因）
     */
    public static Map<String, Object> getAccessToken() {
        Map<String, Object> result = new HashMap<>(2);
        // Built before the try so that every failure message can name the endpoint.
        String url = UrlService.getDomainContextUrl() + GET_TOKEN_URL;
        try {
            DynamicObject app = QueryServiceHelper.queryOne(OPENAPI_3RDAPPS, "number",
                    new QFilter("number", "=", NOCODE_APP_NUMBER).toArray());
            // Without the app row no request is sent.
            if (app == null) {
                result.put(REQUEST, url + " : 第三方应用不存在 " + NOCODE_APP_NUMBER);
                return result;
            }
            Map<String, Object> body = new HashMap<>(2);
            // The app's own number is sent as client_id.
            body.put("client_id", app.getString("number"));
            body.put("userId", RequestContext.get().getUserId());
            String resp = NcHttpClientUtils.postjson(url, null, JSON.toJSONString(body));
            JSONObject json = JSON.parseObject(resp);
            // A missing reply, data part or token falls through to the request entry, which
            // carries the raw response text.
            JSONObject data = json == null ? null : json.getJSONObject("data");
            Object token = data == null ? null : data.get(ACCESS_TOKEN);
            if (token != null) {
                result.put(ACCESS_TOKEN, token);
            } else {
                result.put(REQUEST, url + " : " + resp);
            }
        } catch (Exception e) {
            // Any exception, including JSON the parser rejects, is logged at warn level and
            // becomes a request entry with its message.
            logger.warn(e);
            result.put(REQUEST, url + " : " + e.getMessage());
        }
        return result;
    }
}

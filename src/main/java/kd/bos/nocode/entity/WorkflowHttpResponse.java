/*
 * Serializable bean that carries the outcome of an HTTP call for workflow use: the body and status
 * code as text, the headers in two forms, and a success flag. Nothing is computed here; callers
 * fill it with setters and read it back.
 */
package kd.bos.nocode.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.nocode.restapi.common.util.NameValuePair;

public class WorkflowHttpResponse implements Serializable {

    /**
     * 响应内容
     */
    private String responseBody;

    /**
     * 响应状态码
     */
    private String statusCode;

    /**
     * 响应头
     */
    private List<NameValuePair> responseHeaders;

    /**
     * 原始响应头
     */
    private Map<String, String> originHeaders;

    /**
     * 是否请求成功
     */
    private boolean success;

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The list form can hold one header name several times, while originHeaders keeps one value
     * per name; each is set on its own.
     */
    public List<NameValuePair> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(List<NameValuePair> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public Map<String, String> getOriginHeaders() {
        return originHeaders;
    }

    public void setOriginHeaders(Map<String, String> originHeaders) {
        this.originHeaders = originHeaders;
    }

    /**
     * A primitive that reads false until set, independent of statusCode.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}

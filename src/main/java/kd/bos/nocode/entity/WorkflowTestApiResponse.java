/*
 * Serializable result of a workflow API test: one WorkflowTestApiRequestInfo carrying time, cost
 * and status, plus header and body lists of NameValueTypePair. Setters store the given object and
 * lists as they are, and getters return them.
 */
package kd.bos.nocode.entity;

import java.io.Serializable;
import java.util.List;

import kd.bos.nocode.restapi.common.util.NameValueTypePair;

public class WorkflowTestApiResponse implements Serializable {

    /**
     * 请求信息
     */
    private WorkflowTestApiRequestInfo requestInfo;

    /**
     * 请求头
     */
    private List<NameValueTypePair> header;

    /**
     * 请求参数
     */
    private List<NameValueTypePair> body;

    /**
     * Returns null until setRequestInfo is called; no default is created.
     */
    public WorkflowTestApiRequestInfo getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(WorkflowTestApiRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public List<NameValueTypePair> getHeader() {
        return header;
    }

    public void setHeader(List<NameValueTypePair> header) {
        this.header = header;
    }

    public List<NameValueTypePair> getBody() {
        return body;
    }

    public void setBody(List<NameValueTypePair> body) {
        this.body = body;
    }
}

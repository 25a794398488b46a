/*
 * Serializable holder for one test API call's request timing and status, kept as three plain
 * strings with getters and setters.
 */
package kd.bos.nocode.entity;

import java.io.Serializable;

public class WorkflowTestApiRequestInfo implements Serializable {

    /**
     * Time, cost and status code are all strings, so no format or unit is checked here.
     */
    private String requestTime;

    private String cost;

    private String statusCode;

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}

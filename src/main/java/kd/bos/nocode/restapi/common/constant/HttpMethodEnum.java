/*
 * Lists the two HTTP methods handled: GET and POST.
 */
package kd.bos.nocode.restapi.common.constant;

public enum HttpMethodEnum {
	GET, POST;
}

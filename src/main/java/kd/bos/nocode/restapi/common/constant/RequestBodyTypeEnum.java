/*
 * Names the two request body kinds: formData and json.
 */
package kd.bos.nocode.restapi.common.constant;

public enum RequestBodyTypeEnum {
    formData,
    json
}

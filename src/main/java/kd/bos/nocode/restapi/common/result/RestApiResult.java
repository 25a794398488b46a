/*
 * Mutable response envelope with status, error code, message, data and trace id; a new instance
 * starts as a success with an empty code. Callers build one with the constructor, ok or builder,
 * then chain success or fail, which set the status and code together and return the same instance.
 * It can also be converted to and from a plain map for JSON. Java serialization writes all five
 * fields, while toMap and fromMap carry only four and leave traceId out.
 */
package kd.bos.nocode.restapi.common.result;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.nocode.restapi.common.constant.RestApiErrorCode;
import kd.bos.nocode.restapi.common.util.DataUtil;

/**
 * 接口结果<br>
 * {<br>
 * &ensp;status:true/false // 执行状态<br>
 * &ensp;errorCode:"" // 执行返回的错误码<br>
 * &ensp;message:"" // 出错时错误信息<br>
 * &ensp;data:[str...] // 返回的数据<br>
 * }<br>
 * 
 */
public class RestApiResult implements Serializable{
	private static final long serialVersionUID = 1342323986837L;
	private static final int INITIALCAPACITY_4 = 4;
	/**
	 * 执行状态
	 */
	private boolean status = true;
	
	private String errorCode = "";

	private String message;
	
	private Object data;

	private String traceId;

	/**
	 * from json/map to object
	 * 
	 * @param obj
	 */
	public void fromMap(final Map<String, Object> obj) {
		// A missing "status" key gives null, and unboxing it for setStatus throws
		// NullPointerException; likewise an errorCode value that is not a String throws
		// ClassCastException.
		this.setStatus((Boolean) obj.get("status"));
		// DataUtil.s trims the message and turns a blank one into null.
		this.setMessage(DataUtil.s(obj.get("message")));
		this.setData(obj.get("data"));
		this.setErrorCode((String) obj.get("errorCode"));
	}

	/**
	 * from object to map
	 * 
	 * @return
	 */
	public Map<String, Object> toMap() {
		final Map<String, Object> ret = new HashMap<>(INITIALCAPACITY_4);
		ret.put("status", this.isStatus());
		ret.put("message", this.getMessage());
		ret.put("data", this.getData());
		ret.put("errorCode", this.getErrorCode());
		return ret;
	}
	
	public RestApiResult() {
	}
	
	public RestApiResult(boolean status, String errorCode, String message, Object data) {
		this.status = status;
		this.errorCode = errorCode;
		this.message = message;
		this.data = data;
	}

	public RestApiResult fail(String msg) {
		// A failure without an explicit code gets the code "fail".
		return fail(msg, "fail");
	}
	public RestApiResult fail(String msg, String errorCode) {
		this.setStatus(false);
		this.setMessage(msg);
		this.setErrorCode(errorCode);
		return this;
	}

	/**
	 * Clears the error code but keeps any earlier message.
	 */
	public RestApiResult success(Object data) {
		this.setStatus(true);
		this.setData(data);
		this.setErrorCode("");
		return this;
	}

	public static RestApiResult ok(Object data) {
		return new RestApiResult().success(data);
	}

	public static RestApiResult fail(RestApiErrorCode errorCode, Object data) {
		// The message is errorCode.toString() and the code is its getStatusCode().
		return new RestApiResult(false, errorCode.getStatusCode(), errorCode.toString(),  data);
	}

	public static RestApiResult builder() {
		return new RestApiResult();
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
	
	private void writeObject(ObjectOutputStream os) throws IOException {
		os.defaultWriteObject();
    }

    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        //状态、错误码、信息、traceId 与 data 一起传输，data当成一个对象
        is.defaultReadObject();
    }

	
	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

}

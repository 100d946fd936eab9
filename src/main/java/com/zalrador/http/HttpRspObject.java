package com.zalrador.http;

/**
 * 网络请求的返回结果，经 EventBus 按 tag 发给订阅者。
 * status is the server's resid as a number string ("0" = success); it is never null, and a failed
 * request gives "-1" or the HTTP status code. errMsg is resmsg (or the failure text), rspBody the
 * raw reply and rspObj the reply as a Map from JsonMessageConverter (null when it is not JSON).
 */
public class HttpRspObject {

	private final String status;
	private final String errMsg;
	private final String rspBody;
	private final Object rspObj;

	public HttpRspObject(String status, String errMsg, String rspBody, Object rspObj) {
		this.status = status;
		this.errMsg = errMsg;
		this.rspBody = rspBody;
		this.rspObj = rspObj;
	}

	public String getStatus() {
		return status;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getRspBody() {
		return rspBody;
	}

	public Object getRspObj() {
		return rspObj;
	}
}

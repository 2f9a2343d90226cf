package com.dalranor.xunshizheshuo.data;

/**
 * Reply envelope whose result is one object: {"status":"200","message":"...","result":{...}}.
 */
public class Response2<T> {

	private String status;
	private String message;
	private T result;

	public String getStatus() {
		return status;
	}

	public T getResult() {
		return result;
	}
}

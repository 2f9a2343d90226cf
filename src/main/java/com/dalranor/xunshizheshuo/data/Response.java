package com.dalranor.xunshizheshuo.data;

import java.util.List;

/**
 * Reply envelope whose result is a list: {"status":"200","message":"...","result":[...]}.
 */
public class Response<T> {

	private String status;
	private String message;
	private List<T> result;

	public List<T> getResult() {
		return result;
	}
}

/*
 * Offers one static printLog method whose empty body ignores its message.
 */
package com.dalranor.xunshizheshuo.code.util;

public class PrintMessage {

	public static void printLog(String msg) {
	}
}

/*
 * Declares an empty public class with no declared fields or methods.
 */
package com.dalranor.xunshizheshuo.pay.zhifubao;

public class PayData {
	
}

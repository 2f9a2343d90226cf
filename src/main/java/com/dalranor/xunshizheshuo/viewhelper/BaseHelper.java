/*
 * Empty common supertype extended by the address and coupon row helpers.
 */
package com.dalranor.xunshizheshuo.viewhelper;

public class BaseHelper {
}

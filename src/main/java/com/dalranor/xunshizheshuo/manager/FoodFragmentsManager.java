/*
 * Declares a public class with no fields or methods.
 */
package com.dalranor.xunshizheshuo.manager;

public class FoodFragmentsManager {
}

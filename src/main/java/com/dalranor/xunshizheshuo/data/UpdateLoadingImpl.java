/*
 * Declares a package-private callback with a single no-argument updateLoading method.
 */
package com.dalranor.xunshizheshuo.data;

interface UpdateLoadingImpl {

	public void updateLoading();
}

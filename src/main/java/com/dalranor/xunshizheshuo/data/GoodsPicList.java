/*
 * Holds one picture URL; it is Serializable so lists of it can go into the "goodImages" extra read
 * by BigImagePagerActivity.
 */
package com.dalranor.xunshizheshuo.data;

import java.io.Serializable;

public class GoodsPicList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}
}

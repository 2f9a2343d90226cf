/*
 * Serializable, read-only set of a share's title, image, description and link. The fixed
 * serialVersionUID of 1 keeps Java serialization from deriving one from the class shape.
 */
package com.dalranor.xunshizheshuo.data;

import java.io.Serializable;

public class ShareData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shareTitle;
	private String shareImg;
	private String shareDesc;
	private String shareLink;

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareImg() {
		return shareImg;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public String getShareLink() {
		return shareLink;
	}
}

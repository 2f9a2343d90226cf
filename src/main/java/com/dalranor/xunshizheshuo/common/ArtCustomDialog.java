/*
 * A Dialog that must be created with a theme resource, passed straight through to Dialog.
 */
package com.dalranor.xunshizheshuo.common;

import android.app.Dialog;
import android.content.Context;

public class ArtCustomDialog extends Dialog {

	public ArtCustomDialog(Context context, int theme) {
		super(context, theme);
	}
}

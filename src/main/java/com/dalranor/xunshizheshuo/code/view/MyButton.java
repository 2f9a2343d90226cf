/*
 * A Button that adds nothing to it; both constructors pass straight through.
 */
package com.dalranor.xunshizheshuo.code.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MyButton extends Button {

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

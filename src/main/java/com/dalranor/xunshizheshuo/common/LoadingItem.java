/*
 * Runs the loading_rotate animation on its anim_icon child while the view is attached to a window,
 * and stops it when the view is detached. The child is looked up once after inflation.
 */
package com.dalranor.xunshizheshuo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.dalranor.xunshizheshuo.R;

/**
 * Root of R.layout.loading_item: spins its anim_icon while it is on screen.
 */
public class LoadingItem extends RelativeLayout {

	private View animIcon;

	public LoadingItem(Context context) {
		super(context);
	}

	public LoadingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looked up after inflation, so the layout must contain R.id.anim_icon; otherwise animIcon
		// is null and attaching the view fails.
		animIcon = findViewById(R.id.anim_icon);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The animation is loaded again on each attach, so the view spins again after it is
		// re-attached.
		animIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cleared before super so that the animation stops while the view is still attached.
		animIcon.clearAnimation();
		super.onDetachedFromWindow();
	}
}

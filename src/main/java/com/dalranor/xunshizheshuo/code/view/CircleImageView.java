/*
 * Draws the view's drawable as a circle that fills the smaller side of the content area,
 * centre-cropped like centerCrop. Each onDraw turns the drawable into a bitmap with toBitmap, then
 * scales and centres a BitmapShader over it and paints one circle. For a 100×100 content area and
 * a 200×100 bitmap, the radius is 50, the scale is max(100/200, 100/100) = 1, and the bitmap's
 * left and right 50 px fall outside the circle.
 */
package com.dalranor.xunshizheshuo.code.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture as a circle filling the smaller side, centre-cropped.
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw; setScale resets it, so nothing carries over from the previous frame.
	 */
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The content area inside the padding; the circle is centred in it.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		Bitmap bitmap = toBitmap(getDrawable(), width, height);
		// With no drawable, or one with no size, nothing is drawn.
		if (bitmap == null) {
			return;
		}
		float radius = Math.min(width, height) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The larger of the two ratios makes the bitmap cover the whole circle, cropping the
		// longer side.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		// Moves the scaled bitmap's centre onto the circle's centre.
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP repeats edge pixels if the circle reaches past the bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	/**
	 * A drawable without a size of its own (e.g. a colour) is drawn at the view's size.
	 */
	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable's own bitmap is used as it is, with no copy.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		// Zero or negative sizes (e.g. before layout, or padding larger than the view) give no
		// bitmap.
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The drawable's bounds are saved and put back after drawing, so the bitmap rendering does
		// not change its size elsewhere.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(bounds);
		return bitmap;
	}
}

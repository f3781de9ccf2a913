/*
 * onDraw gets a bitmap for the current drawable, builds a shader matrix that scales the bitmap and
 * centres it on the circle, and paints the circle with that shader. getBitmap returns a
 * BitmapDrawable's own bitmap directly, and renders any other drawable once into a cached bitmap
 * that is reused until the drawable changes.
 */
package com.belradex.android.lhbabycare.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: an ImageView that draws its image centre-cropped into the largest circle that fits
 * inside its padding.
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	/**
	 * The drawable the cached bitmap was made from; a new drawable rebuilds the bitmap.
	 */
	private Drawable cachedDrawable;
	private Bitmap cachedBitmap;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no image or the padding leaves no room.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, width, height);
		if (bitmap == null) {
			return;
		}
		// The circle spans the shorter side of the padded area and sits at its centre.
		float diameter = Math.min(width, height);
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		// 居中裁剪: scale the bitmap so its shorter side fills the circle, centred on it
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		shaderMatrix.reset();
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		// CLAMP repeats edge pixels, but those never show, since the scaled bitmap covers the
		// whole circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, paint);
	}

	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Compared by identity, so a different drawable object is rebuilt even if it looks the
		// same.
		if (drawable == cachedDrawable && cachedBitmap != null) {
			return cachedBitmap;
		}
		// Other drawables (colours, shapes) are drawn once into a bitmap of their own size, or of
		// the view's size when they have none.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		cachedDrawable = drawable;
		cachedBitmap = bitmap;
		return bitmap;
	}
}

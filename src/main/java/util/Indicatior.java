/*
 * Draws three grey dots spread evenly around the view's center, with one blue dot on top whose
 * position follows the page and offset last given to movePoint. The radius and the spacing are
 * fixed dp values, converted to pixels once in the constructor.
 */
package util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页的页码指示器：3个圆点，当前页的圆点随滑动移动
 */
public class Indicatior extends View {

	private static final int COUNT = 3;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mSpace;// 圆点间距
	private int mPage;
	private float mOffset;

	public Indicatior(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// The radius is 4 dp and the spacing 20 dp, for example 8 px and 40 px at density 2.
		mRadius = 4 * density;
		mSpace = 20 * density;
	}

	/** 滑动时更新当前页和偏移（0到1） */
	public void movePoint(int page, float offset) {
		mPage = page;
		mOffset = offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The row of dots is centered. For example, a width of 300 px and a spacing of 40 px give
		// left = 110, with dots at 110, 150 and 190.
		float left = (getWidth() - (COUNT - 1) * mSpace) / 2;
		float cy = getHeight() / 2f;
		mPaint.setColor(0xFFCCCCCC);
		for (int i = 0; i < COUNT; i++) {
			canvas.drawCircle(left + i * mSpace, cy, mRadius, mPaint);
		}
		mPaint.setColor(0xFF1E88E5);
		// For example, page 1 with offset 0.5 puts the blue dot at left + 1.5 × spacing, halfway
		// between the second and third dots.
		canvas.drawCircle(left + (mPage + mOffset) * mSpace, cy, mRadius, mPaint);
	}
}

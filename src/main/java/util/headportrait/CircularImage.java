/*
 * Clips the image view's normal drawing to the largest circle that fits centered in its bounds, so
 * any drawable appears round.
 */
package util.headportrait;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class CircularImage extends ImageView {

	private final Path mPath = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 只画在内切圆里
		mPath.reset();
		// The radius is half the smaller side. For example, a 100×80 view gets a circle of radius
		// 40 at (50, 40), and the left and right edges are cut off.
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save() and restore() keep the clip from affecting anything drawn after this view.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

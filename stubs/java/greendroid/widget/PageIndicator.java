/*
 * Draws a centred row of dots, one per page, the active one in another colour; at density 1, three
 * dots span 3*8+2*8 = 40 pixels.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for GreenDroid's page indicator (greendroid.widget.PageIndicator): a row of dots, one
 * per page, the active one in another colour. Inflated from a layout.
 */
public class PageIndicator extends View {
	private static final int DOT_COLOR = 0xFFBDBDBD;
	private static final int ACTIVE_DOT_COLOR = 0xFF1565C0;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mGap;
	private int mDotCount;
	private int mActiveDot;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mGap = 8 * density;
	}

	public void setDotCount(int dotCount) {
		mDotCount = dotCount;
		requestLayout();
		invalidate();
	}

	public void setActiveDot(int activeDot) {
		mActiveDot = activeDot;
		invalidate();
	}

	private float getDotsWidth() {
		return mDotCount == 0 ? 0 : mDotCount * 2 * mRadius + (mDotCount - 1) * mGap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(getDotsWidth()) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The dots are centred in the view.
		float x = (getWidth() - getDotsWidth()) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mDotCount; i++) {
			mPaint.setColor(i == mActiveDot ? ACTIVE_DOT_COLOR : DOT_COLOR);
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += 2 * mRadius + mGap;
		}
	}
}

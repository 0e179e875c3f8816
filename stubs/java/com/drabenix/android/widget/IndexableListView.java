package com.drabenix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Stand-in for the indexable list view library (com.drabenix.android.widget.IndexableListView): a
 * ListView that, with fast scroll enabled and a SectionIndexer adapter, draws a narrow index bar
 * on its right with the sections' letters; touching a letter jumps to the section's first item.
 */
public class IndexableListView extends ListView {
	private final Paint mBarPaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBarWidth;
	private boolean mIndexBarEnabled = false;
	private SectionIndexer mIndexer;
	/** true while a touch that started on the index bar goes on */
	private boolean mTouchOnBar = false;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mBarWidth = 24 * density;
		mBarPaint.setColor(0x40000000);
		mTextPaint.setColor(0xFF1565C0);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setFakeBoldText(true);
		mTextPaint.setTextSize(12 * density);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// The index bar takes the place of the platform's fast scroll thumb.
		mIndexBarEnabled = enabled;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mIndexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getIndexSections() {
		return mIndexBarEnabled && mIndexer != null ? mIndexer.getSections() : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] sections = getIndexSections();
		if (sections == null || sections.length == 0)
			return;
		float left = getWidth() - mBarWidth;
		float cellHeight = (float) getHeight() / sections.length;
		canvas.drawRect(left, 0, getWidth(), getHeight(), mBarPaint);
		float baseline = (cellHeight - mTextPaint.ascent() - mTextPaint.descent()) / 2;
		for (int i = 0; i < sections.length; i++)
			canvas.drawText(String.valueOf(sections[i]), left + mBarWidth / 2, i * cellHeight + baseline, mTextPaint);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Object[] sections = getIndexSections();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			mTouchOnBar = sections != null && sections.length > 0 && ev.getX() >= getWidth() - mBarWidth;
		if (!mTouchOnBar)
			return super.dispatchTouchEvent(ev);
		int section = (int) (ev.getY() * sections.length / getHeight());
		section = Math.max(0, Math.min(sections.length - 1, section));
		setSelection(mIndexer.getPositionForSection(section));
		return true;
	}
}

/*
 * Drawing, touch handling and animation all work from two values: currentItem, and
 * scrollingOffset, the pixel shift of all items from rest. onTouchEvent feeds finger moves to
 * doScroll, which adds to the offset and turns each whole itemHeight passed into a change of
 * currentItem; on release it either flings through the Scroller or justifies. computeScroll feeds
 * the Scroller's steps to doScroll each frame and, when a fling ends, calls justify, whose short
 * animation ends in finishScrolling. onDraw lays the items out from the two values, so every
 * change to them ends in invalidate.
 */
package com.belradex.android.lhbabycare.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: shows the adapter's items around the current one, the current one in the middle between
 * two lines. A drag moves the items and the current item with them; a fling keeps them moving;
 * when the wheel stops, it settles on the item nearest the middle. Changing listeners hear each
 * change of the current item, scrolling listeners the start and end of each scroll.
 */
public class WheelView extends View {

	/** Items shown at once; the current one is the middle one. */
	private static final int VISIBLE_ITEMS = 5;
	/** Time to settle on an item, in ms. */
	private static final int JUSTIFY_DURATION = 300;
	/** ms without a move after which lifting the finger does not fling. */
	private static final int FLING_PAUSE = 100;
	private static final int TEXT_SIZE_SP = 16;
	private static final int ITEM_COLOR = 0xFF999999;
	private static final int CURRENT_ITEM_COLOR = 0xFF222222;
	private static final int LINE_COLOR = 0xFF47A0DB;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;

	private Paint itemPaint;
	private Paint labelPaint;
	private Paint linePaint;
	/**
	 * Twice the text size; scrolling and layout both count in these units, and the view's height
	 * is VISIBLE_ITEMS of them.
	 */
	private int itemHeight;
	/**
	 * A quarter of the text size, used between the items and the label and on each side in
	 * onMeasure.
	 */
	private int labelGap;

	/** Pixels the items are moved from their rest place; positive is downwards. */
	private int scrollingOffset = 0;
	/**
	 * Set by startScrolling and cleared by finishScrolling, so scrolling listeners hear one start
	 * and one end per scroll, however many moves and flings come between.
	 */
	private boolean isScrollingPerformed = false;
	/** True while settling on an item after a drag or fling. */
	private boolean justifying = false;
	private Scroller scroller;
	/**
	 * The Scroller's y at the previous computeScroll; Scroller positions count from 0, so only the
	 * difference is passed to doScroll.
	 */
	private int lastScrollY;
	/**
	 * The finger y already applied to the items; it advances only by whole pixels, so fractions
	 * carry over to the next move.
	 */
	private float lastTouchY;
	/** Finger speed in px/s (positive downwards), from the latest moves. */
	private float velocityY;
	private long lastMoveTime;
	private float lastMoveY;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Sizing in sp follows the user's font scale.
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				TEXT_SIZE_SP, context.getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTextSize(textSize);
		labelPaint.setColor(CURRENT_ITEM_COLOR);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(LINE_COLOR);
		// At least one pixel wide, which is one dp on screens with density 1 or more.
		linePaint.setStrokeWidth(Math.max(1f,
				context.getResources().getDisplayMetrics().density));
		itemHeight = (int) (textSize * 2);
		labelGap = (int) (textSize / 4);

		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// Scaled to the screen density; they decide which releases fling and cap the fling speed.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets the items. The current item is kept, or moved to the last item if the new adapter has
	 * fewer items (without telling the changing listeners).
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = itemsCount();
		// A shorter adapter pulls the current item back, e.g. index 30 with 28 items becomes 27;
		// an empty adapter gives 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		// Any partial scroll is dropped so the new items sit at rest.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * A cyclic wheel goes from the last item on to the first and back.
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * Text shown right of the current item, e.g. a unit.
	 */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item (wrapped round on a cyclic wheel, else kept within the items);
	 * the changing listeners hear of it when it differs from the previous one.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Java's % keeps the sign, so negatives are corrected: -1 with 12 items stays -1 after
			// %, then becomes 11.
			index %= count;
			if (index < 0) {
				index += count;
			}
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Clears the offset; doScroll, which calls this in the middle of a drag, saves the
			// offset before the call and recomputes it afterwards.
			scrollingOffset = 0;
			// Listeners run before the redraw and may change other wheels in response.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float getItemsWidth() {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// The width of a digit times the longest item length, e.g. two digit widths for "%02d",
		// with at least one so an empty wheel still has width.
		return Math.max(1, maxLength) * itemPaint.measureText("0");
	}

	private float getLabelWidth() {
		return label == null || label.length() == 0 ? 0 : labelGap
				+ labelPaint.measureText(label);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Items, label, and a labelGap on each side, plus padding; resolveSize then applies the
		// parent's limits.
		int width = (int) Math.ceil(getItemsWidth() + getLabelWidth()) + 2
				* labelGap + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The middle of the padded area; the two lines bound the current item's slot there.
		float centerY = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float lineTop = centerY - itemHeight / 2f;
		float lineBottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
		canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);

		int count = itemsCount();
		if (count == 0) {
			return;
		}
		float itemsWidth = getItemsWidth();
		// Centres the block of items plus label horizontally; the items are drawn centred within
		// their part of that block.
		float blockLeft = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - itemsWidth - getLabelWidth()) / 2f;
		float itemX = blockLeft + itemsWidth / 2f;
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Moves the baseline so the text's vertical middle sits on y; ascent is negative, so this
		// is half the glyph height.
		float textShift = -(fm.ascent + fm.descent) / 2f;

		// One more item each side than shown, so items slide in while scrolling.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index %= count;
				if (index < 0) {
					index += count;
				}
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Slots sit itemHeight apart from the centre and all move by scrollingOffset; with an
			// offset of +10, the current item is drawn 10 pixels below the centre.
			float y = centerY + i * itemHeight + scrollingOffset;
			// Whichever item is within half a slot of the centre is drawn dark, so the dark colour
			// moves before currentItem does: at an offset of 0.6 slot, item -1 is 0.4 slot from
			// the centre and is the dark one.
			itemPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? CURRENT_ITEM_COLOR
					: ITEM_COLOR);
			canvas.drawText(text, itemX, y + textShift, itemPaint);
		}
		if (label != null && label.length() > 0) {
			canvas.drawText(label, blockLeft + itemsWidth + labelGap, centerY
					+ textShift, labelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel passes the event to View's default handling.
		if (!isEnabled() || itemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下时停住正在进行的滚动; the parent (a dialog's scroll view) must not take the drag
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Stops a running fling or justify part-way; the offset stays where it is until the
			// next move or release.
			scroller.forceFinished(true);
			justifying = false;
			lastTouchY = event.getY();
			velocityY = 0;
			lastMoveY = event.getY();
			lastMoveTime = event.getEventTime();
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(event);
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A finger that rested before lifting does not fling.
			boolean moving = event.getEventTime() - lastMoveTime < FLING_PAUSE;
			// Only a real lift can fling, and a cancel always settles; the velocity is clamped to
			// the system maximum.
			if (event.getAction() == MotionEvent.ACTION_UP && moving
					&& Math.abs(velocityY) > minFlingVelocity) {
				fling((int) Math.max(-maxFlingVelocity,
						Math.min(maxFlingVelocity, velocityY)));
			} else {
				justify();
			}
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view after
		// ACTION_DOWN.
		return true;
	}

	private void trackVelocity(MotionEvent event) {
		long time = event.getEventTime();
		// Events with the same timestamp are skipped, which avoids dividing by zero. Moving 30 px
		// in 20 ms gives 1500 px/s; with a previous 1000, the weighted value is 0.6*1500 +
		// 0.4*1000 = 1300.
		if (time > lastMoveTime) {
			float speed = (event.getY() - lastMoveY) * 1000f / (time - lastMoveTime);
			// Later moves weigh more than earlier ones.
			velocityY = velocityY == 0 ? speed : 0.6f * speed + 0.4f * velocityY;
			lastMoveY = event.getY();
			lastMoveTime = time;
		}
	}

	/**
	 * Moves the items by delta pixels; every whole item height passed changes the current item.
	 * A non-cyclic wheel stops at its first and last items, pulled at most half an item beyond.
	 */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole slots count: with itemHeight 64,
		// an offset of 150 gives 2 and -150 gives -2.
		int passed = scrollingOffset / itemHeight;
		// A positive offset moves the items down, which brings earlier items to the middle and so
		// lowers the index.
		int pos = currentItem - passed;
		if (cyclic) {
			pos %= count;
			if (pos < 0) {
				pos += count;
			}
		} else if (pos < 0) {
			// At an end, passed counts only the items actually crossed, so the rest of the offset
			// remains and is capped below.
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		// setCurrentItem clears scrollingOffset, so the offset is saved first and then reduced by
		// the slots passed: an offset of 150 with itemHeight 64 leaves 22.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - passed * itemHeight;
		if (!cyclic) {
			// Overscroll past an end is capped at half a slot, and justify later brings it back.
			int max = itemHeight / 2;
			if (currentItem == 0 && scrollingOffset > max) {
				scrollingOffset = max;
			}
			if (currentItem == count - 1 && scrollingOffset < -max) {
				scrollingOffset = -max;
			}
		}
		invalidate();
	}

	private void fling(int velocity) {
		startScrolling();
		justifying = false;
		lastScrollY = 0;
		// Starts at 0 with near-unbounded limits; the ends of a non-cyclic wheel are enforced in
		// computeScroll.
		scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2,
				Integer.MAX_VALUE / 2);
		// Leads to computeScroll on the next frame.
		postInvalidateOnAnimation();
	}

	/**
	 * Settles on the item nearest the middle: on the next one when more than half of it has come
	 * in, else back on the current one.
	 */
	private void justify() {
		int count = itemsCount();
		int target = 0;
		// With itemHeight 64, an offset of 40 is more than 32, so the target is +64, a full slot,
		// which doScroll turns into the previous item; an offset of 20 returns to 0. At a
		// non-cyclic end the target stays 0.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			if (scrollingOffset > 0 && (cyclic || currentItem > 0)) {
				target = itemHeight;
			} else if (scrollingOffset < 0 && (cyclic || currentItem < count - 1)) {
				target = -itemHeight;
			}
		}
		int distance = target - scrollingOffset;
		// Already at rest, so there is no animation, only the end-of-scroll notice.
		if (distance == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		// The Scroller only produces the steps; computeScroll passes each step to doScroll.
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		// Nothing is running; computeScroll is also called on ordinary redraws.
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		int delta = y - lastScrollY;
		lastScrollY = y;
		if (delta != 0) {
			doScroll(delta);
		}
		// A fling that has run into an end of a non-cyclic wheel stops there.
		if (!justifying && !cyclic
				&& ((delta > 0 && currentItem == 0 && scrollingOffset > 0)
				|| (delta < 0 && currentItem == itemsCount() - 1 && scrollingOffset < 0))) {
			scroller.forceFinished(true);
		}
		// A finished fling still needs to settle, so justify starts; a finished justify ends the
		// scroll.
		if (scroller.isFinished()) {
			if (justifying) {
				justifying = false;
				finishScrolling();
			} else {
				justify();
			}
		} else {
			// Keeps the animation running frame by frame until the Scroller finishes.
			postInvalidateOnAnimation();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		// Redraws even when no scroll was in progress, e.g. after a tap without any movement.
		invalidate();
	}
}

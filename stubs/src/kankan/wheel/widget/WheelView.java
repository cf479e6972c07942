/*
 * Stand-in for the android-wheel library (kankan.wheel), which no package registry serves:
 * a small working wheel picker. It draws the current item in a centre band with its neighbours
 * above and below; a vertical drag or fling turns it, a tap on a neighbour selects that one, and
 * every change of the current item is told to the changing listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
	/** Rows shown: the current item and two neighbours on each side. */
	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 200;

	private ArrayWheelAdapter<?> viewAdapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private TextPaint textPaint;
	private Paint centerPaint;
	private Paint linePaint;
	private int itemHeight;

	/** Pixels the items are moved from their rest place; positive is downwards. */
	private float scrollOffset;
	private Scroller scroller;
	private int lastScrollY;
	private boolean justifying;
	private VelocityTracker velocityTracker;
	private float downY;
	private float lastY;
	private boolean dragging;
	private int touchSlop;
	private int minFlingVelocity;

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
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint = new Paint();
		centerPaint.setColor(0x22888888);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		itemHeight = Math.max(1, (int) (textSize * 2.2f));
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		scroller.forceFinished(true);
		justifying = false;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public ArrayWheelAdapter<?> getViewAdapter() {
		return viewAdapter;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}


	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects index (kept within the items); listeners hear of it only when it changes. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		int count = getItemsCount();
		for (int i = 0; i < count; i++) {
			CharSequence text = viewAdapter.getItemText(i);
			if (text != null) {
				textWidth = Math.max(textWidth, textPaint.measureText(text, 0, text.length()));
			}
		}
		int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
		int height = VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawRect(0, top, width, bottom, centerPaint);
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, bottom, width, bottom, linePaint);

		int count = getItemsCount();
		float available = Math.max(1, width - getPaddingLeft() - getPaddingRight());
		float textCenter = (textPaint.descent() + textPaint.ascent()) / 2f;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = viewAdapter.getItemText(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			float distance = Math.abs(y - centerY) / itemHeight;
			int alpha = (int) Math.max(40, 255 - distance * 80);
			textPaint.setColor(distance < 0.5f ? Color.BLACK : Color.DKGRAY);
			textPaint.setAlpha(alpha);
			CharSequence shown = TextUtils.ellipsize(text, textPaint, available, TextUtils.TruncateAt.END);
			canvas.drawText(shown, 0, shown.length(), centerX, y - textCenter, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			justifying = false;
			downY = event.getY();
			lastY = downY;
			dragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				doScroll(y - lastY);
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					fling(velocity);
				} else {
					justify();
				}
			} else {
				// A tap on a neighbour row selects it.
				float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
				int rows = Math.round((event.getY() - centerY) / itemHeight);
				if (rows != 0) {
					setCurrentItem(currentItem + rows);
				}
				justify();
			}
			dragging = false;
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			justify();
			releaseVelocityTracker();
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** Moves the items by dy pixels, changing the current item each time a row passes the centre. */
	private void doScroll(float dy) {
		int count = getItemsCount();
		scrollOffset += dy;
		float half = itemHeight / 2f;
		while (scrollOffset > half && currentItem > 0 && count > 0) {
			scrollOffset -= itemHeight;
			setCurrentItem(currentItem - 1);
		}
		while (scrollOffset < -half && currentItem < count - 1) {
			scrollOffset += itemHeight;
			setCurrentItem(currentItem + 1);
		}
		// At either end the wheel gives at most half a row.
		if (scrollOffset > half) {
			scrollOffset = half;
		} else if (scrollOffset < -half) {
			scrollOffset = -half;
		}
		invalidate();
	}

	private void fling(float velocity) {
		justifying = false;
		lastScrollY = 0;
		int range = getItemsCount() * itemHeight;
		scroller.fling(0, 0, 0, (int) velocity, 0, 0, -range, range);
		invalidate();
	}

	/** Brings the nearest row back to the centre. */
	private void justify() {
		if (Math.abs(scrollOffset) < 1) {
			scrollOffset = 0;
			justifying = false;
			invalidate();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, Math.round(-scrollOffset), JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		doScroll(y - lastScrollY);
		lastScrollY = y;
		float half = itemHeight / 2f;
		if (!justifying && ((currentItem == 0 && scrollOffset >= half)
				|| (currentItem >= getItemsCount() - 1 && scrollOffset <= -half))) {
			// A fling that reached an end stops there.
			scroller.forceFinished(true);
			justify();
			return;
		}
		if (!scroller.isFinished()) {
			postInvalidateOnAnimation();
			return;
		}
		if (justifying) {
			justifying = false;
			scrollOffset = 0;
			invalidate();
		} else {
			justify();
		}
	}
}

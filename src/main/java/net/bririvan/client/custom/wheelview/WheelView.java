/*
 * A wheel picker that draws adapter item views itself around currentItem, shifted by
 * scrollingOffset, instead of holding them as children. Drags from the GestureDetector call
 * doScroll, which moves the offset and turns each half item passed into a change of currentItem. A
 * fling or justify starts the Scroller, and scrollTask feeds its deltas to doScroll each frame
 * until justify brings the offset to 0. Listeners hear one start and one finish per scroll, and an
 * adapter change re-measures and clears cached views.
 */
package net.bririvan.client.custom.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import net.bririvan.client.custom.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wheel view.  滚轮控件：显示当前项及其上下的visibleItems个项，拖动/快速滑动后停在某一项上
 */
public class WheelView extends View {
    private static final int JUSTIFY_DURATION = 300; // 对齐动画时长

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;
    private int itemHeight = 0, itemWidth = 0;
    /**
     * After each doScroll it lies within about half an item of 0.
     */
    private int scrollingOffset = 0; // 内容相对当前项的偏移，>0为向下
    /**
     * scrollingPerformed pairs the start and finish callbacks. flung stops ACTION_UP from snapping
     * during a fling, because scrollTask snaps when the fling ends.
     */
    private boolean scrollingPerformed, flung;
    private int lastTouchY, lastScrollY;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    /**
     * The length is half * 2 + 1 with half = visibleItems / 2 + 1, so 5 visible rows give 7 slots
     * and part rows at both edges are drawn while scrolling.
     */
    private View[] itemViews = new View[0]; // 每个显示位置上的item，用作convertView
    private Paint centerPaint, linePaint, shadowPaint;

    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    /** 按Scroller的位置滚动，直到停止后对齐 */
    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // false means the Scroller was already stopped, e.g. by forceFinished on ACTION_DOWN,
            // so the task ends without snapping.
            if (!scroller.computeScrollOffset()) {
                return;
            }
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // The last frame calls justify, which either snaps the offset to 0 or, if it is
            // already 0, ends the scroll.
            if (scroller.isFinished()) {
                justify();
            } else {
                postOnAnimation(this);
            }
        }
    };

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            int y = (int) e2.getY();
            doScroll(y - lastTouchY);
            lastTouchY = y;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            flung = true;
            lastScrollY = 0;
            int h = getItemHeight();
            // Bounds are in Scroller units, where moving down lowers currentItem. With 10 items,
            // current 3, height 40 and offset 0, min is -240 (item 9) and max is 120 (item 0).
            // Cyclic wheels get wide bounds so no end stops them.
            int min = cyclic ? -0x3FFFFFFF : (currentItem - getItemsCount() + 1) * h - scrollingOffset;
            int max = cyclic ? 0x3FFFFFFF : currentItem * h - scrollingOffset;
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, min, max);
            removeCallbacks(scrollTask);
            postOnAnimation(scrollTask);
            return true;
        }
    };

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    private void initData(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        centerPaint = new Paint();
        // centerPaint tints the selected band, and the lines are one density unit thick.
        centerPaint.setColor(0x14000000);
        linePaint = new Paint();
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        shadowPaint = new Paint();
        // The fades drawn last in onDraw are white, matching this default.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The old adapter's observer is removed so its changes no longer reach this wheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        scrollingOffset = 0;
        invalidateWheel();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 设置当前项：循环时取模，否则限制在范围内 */
    public void setCurrentItem(int index) {
        int n = getItemsCount();
        if (n == 0) {
            return;
        }
        // With 5 items, a cyclic wheel turns -1 into 4; otherwise 7 becomes 4. No listener is
        // notified.
        index = cyclic ? (index % n + n) % n : Math.max(0, Math.min(n - 1, index));
        scrollingOffset = 0;
        currentItem = index;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** 数据改变：重新测量，清除缓存的item，当前项超出范围时移到最后一项 */
    private void invalidateWheel() {
        // itemHeight 0 forces getItemHeight to re-measure, and stale convertView slots are
        // emptied. A current item of 8 with 5 items becomes 4, and 0 items give 0.
        itemHeight = 0;
        Arrays.fill(itemViews, null);
        int n = getItemsCount();
        if (currentItem >= n) {
            currentItem = Math.max(n - 1, 0);
        }
        requestLayout();
        invalidate();
    }

    /** 第index项的View，没有时用空项 */
    private View getItemView(int index, View convertView) {
        if (viewAdapter == null) {
            return null;
        }
        // Indexes past either end, which non-cyclic wheels pass from onDraw, and null items both
        // show the adapter's empty item.
        View view = index >= 0 && index < getItemsCount() ? viewAdapter.getItem(index, convertView, null) : null;
        return view != null ? view : viewAdapter.getEmptyItem(convertView, null);
    }

    private int getItemHeight() {
        if (itemHeight == 0 && viewAdapter != null) {
            int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            itemWidth = 0;
            // Only the first and last items are measured, unconstrained, and the larger sizes are
            // cached; itemWidth feeds onMeasure.
            for (int index : new int[] { 0, getItemsCount() - 1 }) {
                View view = getItemView(index, null);
                if (view != null) {
                    view.measure(spec, spec);
                    itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
                    itemWidth = Math.max(itemWidth, view.getMeasuredWidth());
                }
            }
        }
        // Without a measured height it falls back to the view height split by visibleItems, e.g.
        // 300 / 5 = 60, and never goes below 1, since doScroll divides by it.
        return itemHeight > 0 ? itemHeight : Math.max(1, getHeight() / visibleItems);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        int width = itemWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The shader is nearly opaque white at both edges and clear between 40% and 60% of the
        // height; it depends on h, so it is rebuilt on each size change.
        super.onSizeChanged(w, h, oldw, oldh);
        // 上下两端渐隐
        shadowPaint.setShader(new LinearGradient(0, 0, 0, h, new int[] { 0xEEFFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0xEEFFFFFF },
                new float[] { 0f, 0.4f, 0.6f, 1f }, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getItemHeight();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int center = getHeight() / 2;
        int half = visibleItems / 2 + 1;
        if (itemViews.length != half * 2 + 1) {
            itemViews = new View[half * 2 + 1];
        }
        int n = getItemsCount();
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic && n > 0) {
                index = (index % n + n) % n;
            }
            View view = getItemView(index, itemViews[i + half]);
            itemViews[i + half] = view;
            if (view == null) {
                continue;
            }
            // Each view is measured and laid out at exactly the row size and drawn through a
            // translated canvas, never added as a child.
            view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
            canvas.save();
            // Slot i sits at center - h/2 + i*h + offset. In a 200px view with h 40, the current
            // item is at 80 and the one above at 40, and an offset of 10 moves all of them down
            // 10.
            canvas.translate(getPaddingLeft(), center - h / 2 + i * h + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // 中间选中项的背景和分隔线
        canvas.drawRect(0, center - h / 2, getWidth(), center - h / 2 + h, centerPaint);
        // The band and lines stay fixed at the center, and the fade is drawn last so it covers the
        // items.
        canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, linePaint);
        canvas.drawLine(0, center - h / 2 + h, getWidth(), center - h / 2 + h, linePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadowPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A touch stops any fling or snap, and the parent is asked not to intercept, so
            // vertical drags stay on the wheel.
            scroller.forceFinished(true);
            flung = false;
            lastTouchY = (int) event.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        // Without a fling the wheel snaps at once; after one, scrollTask snaps when it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
            justify();
        }
        return true;
    }

    /** 滚动delta像素，越过半个item时改变当前项 */
    private void doScroll(int delta) {
        int n = getItemsCount();
        if (n == 0) {
            return;
        }
        int h = getItemHeight();
        scrollingOffset += delta;
        // With h 40, current 5 and offset 0, a delta of +25 gives offset 25, count round(0.625) =
        // 1, item 4 and offset -15.
        int count = Math.round((float) scrollingOffset / h);
        int pos = currentItem - count;
        if (cyclic) {
            pos = (pos % n + n) % n;
        } else if (pos < 0) {
            // A non-cyclic wheel stops at the first or last item. With current 0, offset 30 and h
            // 40, count becomes 0 and the offset is then cut to 20 below.
            count = currentItem;
            pos = 0;
        } else if (pos >= n) {
            count = currentItem - n + 1;
            pos = n - 1;
        }
        scrollingOffset -= count * h;
        if (!cyclic) {
            // 两端最多多拉半个item
            if (pos == 0) {
                scrollingOffset = Math.min(scrollingOffset, h / 2);
            }
            if (pos == n - 1) {
                scrollingOffset = Math.max(scrollingOffset, -h / 2);
            }
        }
        currentItem = pos;
        invalidate();
    }

    /** 滚回到当前项的位置；已对齐时结束滚动 */
    private void justify() {
        // scrollTask calls this again when the snap ends; finding offset 0 then, it sends the
        // finish callbacks.
        if (scrollingOffset == 0) {
            finishScrolling();
            return;
        }
        startScrolling();
        lastScrollY = 0;
        // Scrolls by -offset over JUSTIFY_DURATION ms, and doScroll applies the deltas so the
        // offset reaches 0.
        scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
        removeCallbacks(scrollTask);
        postOnAnimation(scrollTask);
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            // Iterates over a copy, so a listener may add listeners during the callback.
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}

/*
 * Wraps one scrollable child from XML, adds a header above it and a footer below it, and turns
 * drags at the child's edges into pull-to-refresh or pull-up-to-load. dispatchTouchEvent tracks
 * pullDownY or pullUpY and steps state across thresholds equal to the header and footer heights.
 * On release it calls the OnRefreshListener, and onLayout shifts all three views by the pull. The
 * caller then reports the result through refreshFinish or loadmoreFinish, and hideTask slides the
 * views back.
 */
package net.bririvan.client.custom.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bririvan.client.R;
import net.bririvan.client.custom.pulltorefresh.pullableview.Pullable;

/**
 * 下拉刷新、上拉加载布局：XML中只放一个可拉动的子View（实现Pullable），头部和底部由本类添加
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * Result codes; any value other than SUCCEED shows the failure text.
     */
    public static final int SUCCEED = 0; // 刷新/加载成功
    public static final int FAIL = 1; // 刷新/加载失败

    /**
     * INIT at rest; RELEASE_TO_* once past the header or footer height; REFRESHING or LOADING
     * after release until a result arrives; DONE while the result shows.
     */
    private static final int INIT = 0; // 初始状态
    private static final int RELEASE_TO_REFRESH = 1; // 释放刷新
    private static final int REFRESHING = 2; // 正在刷新
    private static final int RELEASE_TO_LOAD = 3; // 释放加载
    private static final int LOADING = 4; // 正在加载
    private static final int DONE = 5; // 操作完毕

    private int state = INIT;
    private OnRefreshListener mListener;
    private View headView, contentView, loadmoreView;
    private TextView headStateTv, loadStateTv;
    private View headProgress, loadProgress;

    private float pullDownY = 0; // 下拉的距离，>=0
    private float pullUpY = 0; // 上拉的距离，<=0
    private float lastY;
    /**
     * Recomputed on each move as 2 + 2·tan(π/2 · pull / layout height). At rest a 20px finger move
     * pulls 10px, at half the layout height it pulls 5px, and near full height the pull barely
     * grows.
     */
    private float ratio = 2; // 手指滑动距离与下拉距离的比
    /**
     * Set to -1 by a second pointer so the next move is skipped, since getY can jump when pointers
     * change.
     */
    private int events; // 多点触控时跳过一次移动
    private boolean enabledPullDown = true, enabledPullUp = true; // 外部设置的开关
    /**
     * Reset on ACTION_DOWN and cleared once the finger pushes a pull back past zero, so that
     * gesture does not start the same pull again.
     */
    private boolean canPullDown = true, canPullUp = true; // 本次手势内允许的方向
    /**
     * Set by hide. It is the header or footer height, keeping that view shown while refreshing or
     * loading after a full pull, and 0 otherwise.
     */
    private float downTarget, upTarget; // 回弹的目标位置

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // Each 10ms step moves toward the target by a fifth of the remaining distance, at
            // least 8px: from 200px away the steps are 40, 32, 25.6, and so on.
            float speed = Math.max(8, (pullDownY - downTarget - pullUpY + upTarget) / 5);
            if (pullDownY > downTarget) {
                pullDownY = Math.max(downTarget, pullDownY - speed);
            } else if (pullUpY < upTarget) {
                pullUpY = Math.min(upTarget, pullUpY + speed);
            }
            // Back at rest after a finished or abandoned pull, the prompts return to INIT; a
            // running refresh or load keeps its state.
            if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
                changeState(INIT);
            }
            requestLayout();
            if (pullDownY > downTarget || pullUpY < upTarget) {
                postDelayed(this, 10);
            }
        }
    };

    public interface OnRefreshListener {
        /** 刷新操作 */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** 加载操作 */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setEnabledPullDown(boolean enabled) {
        enabledPullDown = enabled;
    }

    public void setEnabledPullUp(boolean enabled) {
        enabledPullUp = enabled;
    }

    /** 完成刷新操作，显示刷新结果；没有在刷新时不做处理 */
    public void refreshFinish(int refreshResult) {
        // Ignored unless refreshing, so a late or repeated call does nothing.
        if (state == REFRESHING) {
            headProgress.setVisibility(View.GONE);
            headStateTv.setText(refreshResult == SUCCEED ? R.string.ptr_refresh_succeed : R.string.ptr_refresh_fail);
            finish(pullDownY > 0);
        }
    }

    /** 完成加载操作，显示加载结果；没有在加载时不做处理 */
    public void loadmoreFinish(int refreshResult) {
        if (state == LOADING) {
            loadProgress.setVisibility(View.GONE);
            loadStateTv.setText(refreshResult == SUCCEED ? R.string.ptr_load_succeed : R.string.ptr_load_fail);
            finish(pullUpY < 0);
        }
    }

    /**
     * While the view is still on screen the result stays one second; in DONE, hide sets both
     * targets to 0.
     */
    private void finish(boolean shown) {
        Runnable done = new Runnable() {
            @Override
            public void run() {
                changeState(DONE);
                hide();
            }
        };
        if (shown) {
            postDelayed(done, 1000); // 结果显示1秒后收起
        } else {
            done.run();
        }
    }

    private void hide() {
        removeCallbacks(hideTask);
        downTarget = state == REFRESHING && pullDownY >= headView.getMeasuredHeight() ? headView.getMeasuredHeight() : 0;
        upTarget = state == LOADING && -pullUpY >= loadmoreView.getMeasuredHeight() ? -loadmoreView.getMeasuredHeight() : 0;
        post(hideTask);
    }

    /**
     * DONE changes no text, so the result message stays.
     */
    private void changeState(int to) {
        state = to;
        headProgress.setVisibility(to == REFRESHING ? View.VISIBLE : View.GONE);
        loadProgress.setVisibility(to == LOADING ? View.VISIBLE : View.GONE);
        switch (to) {
            case INIT:
                headStateTv.setText(R.string.ptr_pull_to_refresh);
                loadStateTv.setText(R.string.ptr_pullup_to_load);
                break;
            case RELEASE_TO_REFRESH:
                headStateTv.setText(R.string.ptr_release_to_refresh);
                break;
            case REFRESHING:
                headStateTv.setText(R.string.ptr_refreshing);
                break;
            case RELEASE_TO_LOAD:
                loadStateTv.setText(R.string.ptr_release_to_load);
                break;
            case LOADING:
                loadStateTv.setText(R.string.ptr_loading);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // contentView is set only in onFinishInflate when the XML gave a child; without one the
        // layout acts as a plain RelativeLayout.
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        // A child that is not Pullable is never pulled.
        Pullable pullable = contentView instanceof Pullable ? (Pullable) contentView : null;
        int refreshDist = headView.getMeasuredHeight(), loadmoreDist = loadmoreView.getMeasuredHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                removeCallbacks(hideTask);
                events = 0;
                canPullDown = true;
                canPullUp = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                events = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (events == 0 && pullable != null) {
                    // A pull in progress always continues. A new one needs the direction enabled
                    // and not cleared, no load running, and the child at its top. The delta is
                    // divided by ratio and capped at the layout height.
                    if (pullDownY > 0 || (canPullDown && enabledPullDown && state != LOADING && pullable.canPullDown())) {
                        pullDownY = Math.min(getMeasuredHeight(), pullDownY + (ev.getY() - lastY) / ratio);
                        if (pullDownY < 0) {
                            pullDownY = 0;
                            canPullDown = false;
                        }
                    } else if (pullUpY < 0 || (canPullUp && enabledPullUp && state != REFRESHING && pullable.canPullUp())) {
                        // The same rules apply to pulling up, tried only when pull-down is not;
                        // pullUpY stays between minus the layout height and 0.
                        pullUpY = Math.max(-getMeasuredHeight(), pullUpY + (ev.getY() - lastY) / ratio);
                        if (pullUpY > 0) {
                            pullUpY = 0;
                            canPullUp = false;
                        }
                    }
                } else {
                    // The skipped move still updates lastY below.
                    events = 0;
                }
                lastY = ev.getY();
                // 拉得越远，阻力越大
                ratio = (float) (2 + 2 * Math.tan(Math.PI / 2 / Math.max(1, getMeasuredHeight()) * (pullDownY - pullUpY)));
                // With a 60px header, 59px sends RELEASE_TO_REFRESH or DONE back to INIT and 60px
                // moves INIT to RELEASE_TO_REFRESH; REFRESHING is left alone.
                if (pullDownY > 0) {
                    if (pullDownY < refreshDist && (state == RELEASE_TO_REFRESH || state == DONE)) {
                        changeState(INIT);
                    } else if (pullDownY >= refreshDist && state == INIT) {
                        changeState(RELEASE_TO_REFRESH);
                    }
                } else if (pullUpY < 0) {
                    if (-pullUpY < loadmoreDist && (state == RELEASE_TO_LOAD || state == DONE)) {
                        changeState(INIT);
                    } else if (-pullUpY >= loadmoreDist && state == INIT) {
                        changeState(RELEASE_TO_LOAD);
                    }
                }
                if (pullDownY > 0 || pullUpY < 0) {
                    requestLayout();
                }
                // Past 8px the child gets a cancel instead, so it drops pressed states and does
                // not click or scroll.
                if (pullDownY - pullUpY > 8) {
                    ev.setAction(MotionEvent.ACTION_CANCEL); // 拉动时不让子View处理点击和滚动
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener runs synchronously. hide then holds the header or footer at its
                // height if it was pulled that far: released at 90px with a 60px header, it
                // settles at 60.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                }
                hide();
                break;
        }
        // Children still get the event, possibly as a cancel, and returning true keeps the whole
        // gesture here.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header and footer are added after the content child and placed by onLayout, not by
        // RelativeLayout rules.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        headView = inflater.inflate(R.layout.refresh_head, this, false);
        loadmoreView = inflater.inflate(R.layout.load_more, this, false);
        addView(headView);
        addView(loadmoreView);
        headStateTv = (TextView) headView.findViewById(R.id.refresh_head_state_tv);
        headProgress = headView.findViewById(R.id.refresh_head_pb);
        loadStateTv = (TextView) loadmoreView.findViewById(R.id.load_more_state_tv);
        loadProgress = loadmoreView.findViewById(R.id.load_more_pb);
        changeState(INIT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView == null) {
            return;
        }
        // 头部在内容上方，底部在内容下方，三者随拉动距离一起移动
        int top = (int) (pullDownY + pullUpY);
        int bottom = top + contentView.getMeasuredHeight();
        headView.layout(0, top - headView.getMeasuredHeight(), headView.getMeasuredWidth(), top);
        contentView.layout(0, top, contentView.getMeasuredWidth(), bottom);
        loadmoreView.layout(0, bottom, loadmoreView.getMeasuredWidth(), bottom + loadmoreView.getMeasuredHeight());
    }
}

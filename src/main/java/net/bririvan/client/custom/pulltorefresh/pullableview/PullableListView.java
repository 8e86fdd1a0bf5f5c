/*
 * A ListView usable as PullToRefreshLayout content; its static atTop and atBottom checks also
 * serve PullableExpandableListView.
 */
package net.bririvan.client.custom.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/***
 * 可以拉动的ListView：滚动到顶部（或没有数据）时可下拉，最后一项完全显示时可上拉
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        return atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return atBottom(this);
    }

    /** 列表是否在顶部 */
    static boolean atTop(AbsListView lv) {
        // An empty list allows both pulls. Otherwise, with top padding 0, a first row at top 0
        // allows pull-down; scrolled 1px, it sits at -1 and does not.
        if (lv.getCount() == 0) {
            return true;
        }
        return lv.getFirstVisiblePosition() == 0 && lv.getChildCount() > 0
                && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
    }

    /** 列表最后一项是否完全显示 */
    static boolean atBottom(AbsListView lv) {
        if (lv.getCount() == 0) {
            return true;
        }
        if (lv.getLastVisiblePosition() != lv.getCount() - 1) {
            return false;
        }
        // Children are indexed from the first visible position, so the last visible row is child
        // lastVisible - firstVisible. It must end within the bottom padding; a partly hidden last
        // row blocks the pull.
        View last = lv.getChildAt(lv.getLastVisiblePosition() - lv.getFirstVisiblePosition());
        return last != null && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }
}

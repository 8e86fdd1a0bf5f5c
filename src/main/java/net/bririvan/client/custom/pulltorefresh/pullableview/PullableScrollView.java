/*
 * A ScrollView usable as PullToRefreshLayout content, with its pull limits taken from its scroll
 * position.
 */
package net.bririvan.client.custom.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/***
 * 可以拉动的ScrollView：滚动到顶部时可下拉，滚动到底部时可上拉
 */
public class PullableScrollView extends ScrollView implements Pullable {

    public PullableScrollView(Context context) {
        super(context);
    }

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        return getScrollY() <= 0;
    }

    @Override
    public boolean canPullUp() {
        // With a 1500px child in a 1000px view, pull-up starts at scrollY 500; a child shorter
        // than the view always allows it.
        return getChildCount() == 0 || getScrollY() >= getChildAt(0).getHeight() - getHeight();
    }
}

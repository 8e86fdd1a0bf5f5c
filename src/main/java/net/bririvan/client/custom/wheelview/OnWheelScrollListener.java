package net.bririvan.client.custom.wheelview;

/**
 * Wheel scrolled listener interface.  滚轮转动时的事件监听接口
 * <p>The onScrollingStarted() method is called when the wheel starts its scrolling: 当滚轮开始转动时，onScrollingStarted()方法被调用
 * <li> Wheel view is scrolled 滚轮被转动
 * <p>The onScrollingFinished() method is called when the wheel finishes its scrolling:  当滚轮结束转动时，onScrollingFinished()方法被调用
 * <li> New Wheel position is set  当新的滚轮位置确定
 * <li> Wheel view is stayed.  当滚轮停留在一个数值上
 */
public interface OnWheelScrollListener
{
    /**
     * Callback method to be invoked when wheel has started scrolling
     * @param wheel the wheel view 滚轮view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when wheel has finished scrolling
     * @param wheel the wheel view   滚轮view
     */
    void onScrollingFinished(WheelView wheel);
}

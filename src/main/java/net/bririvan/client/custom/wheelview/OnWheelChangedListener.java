package net.bririvan.client.custom.wheelview;

/**
 * Wheel changed listener interface.  滚轮改变事件监听接口
 * <p>The onChanged() method is called whenever current wheel positions is changed:  onChanged()方法被调用时说明滚轮被改变
 * <li> New Wheel position is set 新的滚轮位置的值被设定
 * <li> Wheel view is scrolled  滚轮view被滚动
 */
public interface OnWheelChangedListener
{
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed  滚轮view 其状态被改变
	 * @param oldValue the old value of current item  开始的数值
	 * @param newValue the new value of current item  新的被转动到的数值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

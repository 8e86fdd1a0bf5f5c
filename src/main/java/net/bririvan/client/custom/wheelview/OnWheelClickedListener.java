package net.bririvan.client.custom.wheelview;

/**
 * Wheel clicked listener interface.
 * 滚轮被点击的事件监听接口
 * <p>The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener
{
	/**
	 * Callback method to be invoked when current item clicked
	 * 实现该方法 当滚轮被点击时
	 * @param wheel the wheel view   滚轮view
	 * @param itemIndex the index of clicked item   item的值
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}

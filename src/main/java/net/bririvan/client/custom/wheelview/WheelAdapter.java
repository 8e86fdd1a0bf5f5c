package net.bririvan.client.custom.wheelview;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter
{
	/**
	 * Gets items count   获取item数量
	 * @return the count of wheel items  滚轮item的个数
	 */
    int getItemsCount();
    
    /**
     * Gets a wheel item by index.   根据index获取wheel的item 
     * @param index the item index   item的index值
     * @return the wheel item text or null  item的中文
     */
    String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     * @return the maximum item length or -1
     */
    int getMaximumLength();
}

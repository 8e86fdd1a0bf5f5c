package net.bririvan.client.custom.pulltorefresh.pullableview;

/***
 * 公共类，抽象一个可以被拖拽的View，如果一个View要响应拖拽事件，必须要实现这个接口
 */
public interface Pullable {

    /***
     * 判断是否可以下拉
     */
    boolean canPullDown();

    /***
     * 判断是否可以上拉
     */
    boolean canPullUp();

}

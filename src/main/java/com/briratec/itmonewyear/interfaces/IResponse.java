/*
 * Callback that CommandHelper calls with a result code and any number of payload values; it also
 * carries IActivity's two setup hooks.
 */
package com.briratec.itmonewyear.interfaces;

/**
 * 处理Activity中，json返回结果后响应事件接口
 * 
 */
public interface IResponse  extends IActivity {
	void onBoardCast(int what, Object... msg);
}

/*
 * Lets a dialog pass a single integer event code back to the screen that hosts it.
 */
package com.briratec.itmonewyear.interfaces;

/**
 * 处理Activity中，Dialog对应事件接口
 * 
 */
public interface IDialog   {
	void onBoardCast(int what);
}

/*
 * Two setup hooks for a screen, one to load data and one to look up views.
 */
package com.briratec.itmonewyear.interfaces;

public interface IActivity {
	 void doInitData();
	 void doInitFindView();
}

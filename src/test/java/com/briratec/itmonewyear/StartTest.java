package com.briratec.itmonewyear;

import android.widget.TabWidget;
import android.widget.TextView;

import com.briratec.itmonewyear.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsFourTabs() throws Exception {
		AppTestSupport.startBackend();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		assertEquals(4, tabs.getTabCount());
		assertEquals("娱乐", ((TextView) tabs.getChildTabViewAt(0).findViewById(R.id.textview)).getText().toString());
		tabs.getChildTabViewAt(2).performClick();
	}
}

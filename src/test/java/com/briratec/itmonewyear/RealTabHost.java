package com.briratec.itmonewyear;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's own TabHost shadow, which keeps tabs in a list and draws none:
 * with this one the framework's TabHost runs as on a device, so the tab bar shows and is tapped.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Likewise for the tab specs. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}

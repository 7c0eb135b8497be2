/*
 * A ScrollView that adds only the constructor used when inflating from XML.
 */
package com.briratec.itmonewyear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MScrollView extends ScrollView {

	public MScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.briratec.itmonewyear.view;

import android.widget.PopupWindow;

public class MyPopupwindow extends PopupWindow {
}

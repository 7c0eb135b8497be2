package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for Baidu Frontia's application base class, which is not served by any registry here.
 * It is a plain Application: the SDK's own start-up work is not rebuilt.
 */
public class FrontiaApplication extends Application {
}

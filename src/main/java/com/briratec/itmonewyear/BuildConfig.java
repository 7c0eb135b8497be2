package com.briratec.itmonewyear;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}

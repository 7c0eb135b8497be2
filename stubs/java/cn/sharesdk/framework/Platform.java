package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform, which is not served by any registry here; the app only names
 * it in a callback type. It shares nothing.
 */
public class Platform {

	/** The parameters of one share, by name. */
	public static class ShareParams extends HashMap<String, Object> {
	}
}

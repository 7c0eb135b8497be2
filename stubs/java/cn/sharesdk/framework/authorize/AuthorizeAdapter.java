package cn.sharesdk.framework.authorize;

/**
 * Stand-in for ShareSDK's authorisation page adapter, which is not served by any registry here.
 * It shows no page; it only lets a subclass hook its creation.
 */
public class AuthorizeAdapter {

	private boolean logoHidden;

	public void onCreate() {
	}

	public void hideShareSDKLogo() {
		logoHidden = true;
	}
}

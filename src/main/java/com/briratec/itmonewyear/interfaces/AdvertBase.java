/*
 * Read-only contract for a serializable advert: its image, title and link URL.
 */
package com.briratec.itmonewyear.interfaces;

import java.io.Serializable;

public interface AdvertBase  extends Serializable {
	String getImg();
	String getTitle();
	String getUrl();
}

/*
 * Reads a stream to its end and decodes it as UTF-8, closing the stream even when reading fails.
 */
package com.briratec.itmonewyear.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文本读取工具类（UTF-8）
 */
public class TxtReaderUtil {

	public static String getString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			inputStream.close();
		}
		// Decoding the whole buffer at once keeps multi-byte characters that straddle 4096-byte
		// chunks intact.
		return out.toString("UTF-8");
	}
}

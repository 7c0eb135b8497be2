/*
 * Converts a byte count into B, KB, MB or GB using powers of 1024 and rounds to two decimals.
 */
package com.briratec.itmonewyear.util;

import java.math.BigDecimal;

/**
 * 文件大小换算工具类
 */
public class FileSizeUtil {

	public static final int SIZETYPE_B = 1;// 获取文件大小单位为B
	public static final int SIZETYPE_KB = 2;// 获取文件大小单位为KB
	public static final int SIZETYPE_MB = 3;// 获取文件大小单位为MB
	public static final int SIZETYPE_GB = 4;// 获取文件大小单位为GB

	/**
	 * 将字节数换算成指定单位，保留两位小数
	 */
	public static double formatIntFileSize(int size, int sizeType) {
		double value;
		switch (sizeType) {
		case SIZETYPE_KB:
			value = size / 1024.0;
			break;
		case SIZETYPE_MB:
			value = size / 1048576.0;
			break;
		case SIZETYPE_GB:
			value = size / 1073741824.0;
			break;
		// Any other type, including SIZETYPE_B, keeps the raw byte count.
		default:
			value = size;
			break;
		}
		// Half-up to two places: 1572864 bytes as MB gives 1.5, and 1000 bytes as KB gives
		// 0.9765625, rounded to 0.98.
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}
}

package com.belradex.android.lhbabycare.config;

/**
 * 存放系统中一些固定的常量（常量的来源）
 */
public class Constants {
	/**
	 * 屏幕宽度，由当前设备上获得
	 */
	public static int SCREEN_WIDTH = 480;

	/**
	 * 屏幕高度，由当前设备上获得
	 */
	public static int SCREEN_HEIGHT = 800;

	/**
	 * 屏幕密度,由于分辨率以<(480*854)和mdpi>为基准, 所有计算的像素尺寸, 几乎都需要 * density 后才能应用至UI中.
	 */
	public static float SCREEN_DENSITY = 1.5F; // 取中间值
}

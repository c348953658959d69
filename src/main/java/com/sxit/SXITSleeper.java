/*
 * Sleeps without throwing InterruptedException; the interrupt flag stays set for callers.
 */
package com.sxit;

public class SXITSleeper {

	/**
	 * 休眠 ms 毫秒，被中断时恢复中断标记
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

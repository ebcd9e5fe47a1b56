/*
 * Two distinct integer codes, 7001 and 7002, for matching returned request results.
 */
package com.calvotor.sonicboomandroid;

public class ReturnCodes {
	public final static int REQUEST_ACHIEVE_CLOSE = 7001;
	public final static int REQUEST_RESOLVE_GPG = 7002;
}

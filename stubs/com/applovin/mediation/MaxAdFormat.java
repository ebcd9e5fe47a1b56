// Stand-in for AppLovin MAX's ad formats (an ad service that can't run here).
package com.applovin.mediation;

public class MaxAdFormat
{
	public static final MaxAdFormat BANNER = new MaxAdFormat();
	public static final MaxAdFormat MREC = new MaxAdFormat();

	private MaxAdFormat()
	{
	}
}

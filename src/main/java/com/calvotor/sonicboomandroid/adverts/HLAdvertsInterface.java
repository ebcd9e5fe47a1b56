package com.calvotor.sonicboomandroid.adverts;

/**
 * Static entry points that all pass through to AdsManager, so AdsManager.onCreate must have run
 * first.
 */
public class HLAdvertsInterface 
{
	/**
	 * Intentionally empty; the SDK setup happens in AdsManager.onCreate.
	 */
	public static void Initialise()
	{
		// Do nothing
	}

	/**
	 * The choice between phone and tablet is made inside AdsManager.
	 */
	public static void ChangeAddUnits(String phoneAdUnit, String tabletAdUnit)
	{
		AdsManager.ChangeAddUnits(phoneAdUnit, tabletAdUnit);
	}

	public static void Cache()
	{
		// Back flow through ads manager
		AdsManager.CacheInterstitial();
	}

	public static void Display()
	{
		// Back flow through ads manager
		AdsManager.DisplayInterstitial();
	}

	public static boolean IsIncentivisedReady()
	{
		// Back flow through ads manager
		return AdsManager.IsIncentivizedReady();
	}
	
	public static void DisplayIncentivised()
	{
		// Back flow through ads manager
		AdsManager.DisplayIncentivized();
	}
	
	public static void DisplayBanner(String spaceName, boolean top) 
	{
		// This platform doesn't support banners
	}
	
	public static void CloseBanner(String spaceName) 
	{
		// This platform doesn't support banners
	}
	
	public static boolean IsMoreGamesReady()
	{
		// Back flow through ads manager
		return AdsManager.IsMoreAppsReady();
	}
	
	public static void DisplayMoreGames()
	{
		// Back flow through ads manager
		AdsManager.DisplayMoreGames();
	}
	
	public static void DisplayCrossPromo()
	{
		// Back flow through ads manager
		AdsManager.DisplayCrossPromo();
	}
}

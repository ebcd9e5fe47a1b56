/*
 * Writes Unity Ads privacy metadata through the app context: mode 0, 1 or 2 becomes privacy.mode
 * none, mixed or app, and any other value is logged with nothing written.
 */
package com.valdelix.hladvertisement.applovinmax;

import android.content.Context;

import hardlight.hladvertisement.AdvertisementUtility;
import com.unity3d.ads.metadata.MetaData;

import hardlight.hlcore.HLUnityCore;

public final class UnityAds {
	public static final String LOG_PREFIX = "[AppLovinMaxMediatedUnityAds]";
	public static final int PRIVACY_MODE_NONE = 0;
	public static final int PRIVACY_MODE_MIXED = 1;
	public static final int PRIVACY_MODE_APP = 2;

	public static void Unity_SetPrivacyMode(int mode, boolean nonBehavioral) {
		Context context = HLUnityCore.Instance().GetAppContext();
		MetaData meta = new MetaData(context);
		String metaMode;
		switch (mode) {
		case PRIVACY_MODE_NONE: {
			metaMode = "none";
		} break;
		case PRIVACY_MODE_MIXED: {
			// need the user.nonbehavioral mapping set when in mixed mode
			meta.set("user.nonbehavioral", nonBehavioral);
			// Mixed mode commits twice: here for user.nonbehavioral, then again below for
			// privacy.mode.
			meta.commit();
			metaMode = "mixed";
		} break;
		case PRIVACY_MODE_APP: {
			metaMode = "app";
		} break;
		default: {
			AdvertisementUtility.LogError(LOG_PREFIX, "Invalid privacy mode option: " + mode + ".");
			return;
		}
		}
		meta.set("privacy.mode", metaMode);
		meta.commit();
	}
}

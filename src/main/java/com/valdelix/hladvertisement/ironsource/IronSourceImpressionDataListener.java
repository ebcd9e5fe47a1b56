/*
 * Turns each impression report into one Unity message. It pipes together revenue, precision and ad
 * network and sends the result to a fixed Unity object's OnRevenue method.
 */
package com.valdelix.hladvertisement.ironsource;

import hardlight.hladvertisement.AdvertisementUtility;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.unity3d.player.UnityPlayer;

/**
 * Forwards the revenue of each ad impression IronSource reports to the Unity object named by
 * m_listenerName, as "revenue|precision|network".
 */
public final class IronSourceImpressionDataListener implements ImpressionDataListener {


    public static final String LOG_PREFIX = "[IronSource] [ImpressionData]";


    /**
     * Name of the Unity GameObject that receives OnRevenue. It is fixed at construction.
     */
    private final String m_listenerName;


    public IronSourceImpressionDataListener(final String listenerName)
    {
        m_listenerName = listenerName;
    }

    @Override
    public void onImpressionSuccess(final ImpressionData impressionData)
    {
        AdvertisementUtility.Log(LOG_PREFIX, "Impression.");
        // %s formats each value with String.valueOf, so a missing value is sent as "null"; for
        // example, revenue 0.5 with precision P and network N is sent as "0.5|P|N".
        final String messageText = String.format("%s|%s|%s", impressionData.getRevenue(), impressionData.getPrecision(), impressionData.getAdNetwork());
        UnityPlayer.UnitySendMessage(m_listenerName, "OnRevenue", messageText);
    }
}

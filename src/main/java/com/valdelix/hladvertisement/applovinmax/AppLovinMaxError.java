/*
 * Wraps a MAX error as a Throwable so the providers can pass it to AdvertisementUtility.LogError.
 * The constructor builds the message once in the form "AdUnit <id> error (<code>): <detail>.", and
 * getMessage returns it. The detail is the last waterfall network's name, code and message when
 * that network reported an error, and the MaxError's own message otherwise.
 */
package com.valdelix.hladvertisement.applovinmax;

import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;

import java.util.List;

public final class AppLovinMaxError extends Throwable
{
    /**
     * Kept in this field rather than passed to the superclass; getMessage is overridden to return
     * it.
     */
    private final String m_detailMessage;

    public AppLovinMaxError(final String adUnitId, final MaxError maxError)
    {
        // For example, unit "abc", code 3 and detail "N (7): timeout" give "AdUnit abc error (3):
        // N (7): timeout.".
        m_detailMessage = String.format("AdUnit %s error (%s): %s.", adUnitId, maxError.getCode(), maxErrorToString(maxError));
    }

    @Override
    public String getMessage()
    {
        return m_detailMessage;
    }

    /**
     * Falls back to maxError.getMessage() when there is no waterfall, the response list is null or
     * empty, or the last response has no error.
     */
    private String maxErrorToString(MaxError maxError)
    {
        MaxAdWaterfallInfo waterfallInfo = maxError.getWaterfall();
        if ( waterfallInfo != null )
        {
            List<MaxNetworkResponseInfo> responseInfoList = waterfallInfo.getNetworkResponses();
            if ( responseInfoList != null && responseInfoList.size() > 0 )
            {
                // Use the last network response in the waterfall, unless that network had no
                // error (it loaded the ad that then failed to show).
                MaxNetworkResponseInfo lastNetworkResponse = responseInfoList.get( responseInfoList.size() - 1 );
                if ( lastNetworkResponse.getError() != null )
                    return String.format("%s (%s): %s",
                            lastNetworkResponse.getMediatedNetwork().getName(),
                            lastNetworkResponse.getError().getCode(),
                            lastNetworkResponse.getError().getMessage());
            }
        }
        return maxError.getMessage();
    }
}

package hardlight.hladvertisement.applovinmax;

import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;

import java.util.List;

//################################################################################
//##
//## AppLovinMaxError
//##
//## Wraps up the AppLovin max error code into a readable format.
//##
//################################################################################

public final class AppLovinMaxError extends Throwable
{
    //==========================================================================
    //==
    //== CONSTRUCTORS
    //====================

    public AppLovinMaxError(String adUnitId, MaxError error)
    {
        // The message reads "AdUnit <id> error (<code>): <detail>". Detail names the last
        // responding network in the waterfall, or is the top-level message when there is none.
        m_detailMessage = String.format
        (
            "AdUnit %s error (%s): %s.",
            adUnitId,
            error.getCode(),
            maxErrorToString(error)
        );
    }



    //==========================================================================
    //==
    //== PRIVATE FUNCTIONS
    //====================

    private String maxErrorToString(MaxError error)
    {
        MaxAdWaterfallInfo adWaterfall = error.getWaterfall();
        if (adWaterfall != null)
        {
            List<MaxNetworkResponseInfo> networkResponses = adWaterfall.getNetworkResponses();
            if (networkResponses != null && networkResponses.size() > 0)
            {
                // The last network response is taken as the most specific cause. A missing or
                // empty waterfall, or a last network that had no error (it loaded the ad that
                // then failed to show), falls back to error.getMessage() below.
                MaxNetworkResponseInfo lastResponse = networkResponses.get(networkResponses.size() - 1);
                if (lastResponse.getError() != null)
                {
                    return String.format
                    (
                        "%s (%s): %s",
                        lastResponse.getMediatedNetwork().getName(),
                        lastResponse.getError().getCode(),
                        lastResponse.getError().getMessage()
                    );
                }
            }
        }

        return error.getMessage();
    }



    //==========================================================================
    //==
    //== PUBLIC FUNCTIONS
    //====================

    @Override
    public String getMessage()
    {
        // Overridden because the message is built after super() ran without one. Throwable records
        // its stack on construction, so the trace shows where the error was logged, not a point
        // inside the SDK.
        return m_detailMessage;
    }



    //==========================================================================
    //==
    //== FIELDS
    //====================

    private final String m_detailMessage;
}

//##
//##
//################################################################################

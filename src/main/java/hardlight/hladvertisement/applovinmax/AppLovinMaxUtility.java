/*
 * Returns true for three MAX error codes; the rewarded provider uses it to skip logging load
 * failures.
 */
package hardlight.hladvertisement.applovinmax;

import com.applovin.mediation.MaxError;

public final class AppLovinMaxUtility
{
    public static boolean IsNetworkError(MaxError error)
    {
        int errorCode = error.getCode();
        return errorCode == -1000 || errorCode == -1001 || errorCode == -1009;
    }
}

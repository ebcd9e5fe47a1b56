/*
 * Static helpers for the MAX integration: one classifies load errors by their code, and the other
 * builds horizontally centred layout params from sizes given in native units.
 */
package com.valdelix.hladvertisement.applovinmax;

import android.widget.RelativeLayout;

import com.applovin.mediation.MaxError;

import hardlight.hlcore.HLUnityCore;

public final class AppLovinMaxUtility
{
    /**
     * @return True if the passed-in error code maps to a network related issue.
     */
    public static boolean IsNetworkError(MaxError error)
    {
        // Only the three listed codes count as network errors. Any other code returns false.
        int errorCode = error.getCode();
        return errorCode == -1000 || errorCode == -1001 || errorCode == -1009;
    }

    public static RelativeLayout.LayoutParams GetRelativeLayoutParams(boolean onBottom, float width, float height)
    {
        // Width and height are converted from native units to pixels through HLUnityCore before
        // the params are built.
        int rawWidth = HLUnityCore.Unity_GetPixelsFromNativeUnitDistance(width);
        int rawHeight = HLUnityCore.Unity_GetPixelsFromNativeUnitDistance(height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rawWidth, rawHeight);
        // The view is pinned to the parent's bottom or top edge, chosen by onBottom, and centred
        // horizontally in both cases.
        layoutParams.addRule(onBottom ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return layoutParams;
    }
}

/*
 * Process-wide static settings set from Unity: the SuperAwesome SDK version that the adapter
 * reports to MAX, and the parental-gate and bumper-page flags that the adapter applies when
 * loading ads. Both flags default to off, and each value stays until Unity sets it again.
 */
package com.valdelix.hladvertisement.applovinmax;

public final class SuperAwesomeConfig
{
    private static String s_sdkVersion = "";
    private static boolean s_useParentalGate = false;
    private static boolean s_useBumperPage = false;

    public static void Unity_SetSDKVersion(String sdkVersion)
    {
        s_sdkVersion = sdkVersion;
    }

    public static String getSDKVersion()
    {
        return s_sdkVersion;
    }

    public static void Unity_SetParentalGate(boolean useParentalGate)
    {
        s_useParentalGate = useParentalGate;
    }

    public static boolean useParentalGate()
    {
        return s_useParentalGate;
    }

    public static void Unity_SetBumperPage(boolean useBumperPage)
    {
        s_useBumperPage = useBumperPage;
    }

    public static boolean useBumperPage()
    {
        return s_useBumperPage;
    }
}

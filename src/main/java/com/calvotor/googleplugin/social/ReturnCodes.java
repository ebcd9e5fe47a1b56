/*
 * Request codes that tell this plugin's activity results apart.
 */
package com.calvotor.googleplugin.social;

public class ReturnCodes
{
    public static final int RC_SIGN_IN = 9001;
    public static final int RC_ACHIEVEMENT_UI = 9003;
}

package com.calvotor.sonicboomandroid.plugin;

/**
Request codes (RC) for handling GPG activity results.
*/
public class ReturnCodes {
	/** sign in **/
	public static final int RC_SIGN_IN = 9001;
	/** Achievements UI **/
	public static final int RC_ACHIEVEMENT_UI = 9003;
}

/*
 * Getter and setter for one boolean that says whether a sign-in attempt should be made.
 */
package com.calvotor.sharedplugin.social;

public interface IGPGCallbacks
{
    void        setTryLogin(boolean enable);
    boolean     getTryLogin();
}

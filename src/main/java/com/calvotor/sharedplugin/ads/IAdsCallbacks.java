/*
 * Two outcomes of one advertising-id read: Success with the id and its limit-ad-tracking flag, or
 * Failure with the exception that stopped it.
 */
package com.calvotor.sharedplugin.ads;

/**
 * Handed in by the game; told the advertising id once it has been read.
 */
public interface IAdsCallbacks
{
    void        Success(String id, boolean limitAdTracking);
    void        Failure(Exception e);
}

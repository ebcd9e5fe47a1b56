package com.calvotor.sonicboomandroid.adverts;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.calvotor.sonicboomandroid.HLDebug;

import java.util.Calendar;

/**
 * Wraps one MoPubInterstitial in an Idle/Caching/Cached state, so repeated cache() calls do not
 * start overlapping loads.
 */
public class MoPubAdZone implements MoPubInterstitial.InterstitialAdListener
{
    /**
     * In milliseconds: 10 * 1000 = 10000 ms, i.e. 10 s of not being ready before isReady forces a
     * reload.
     */
    static final int CACHE_TIMEOUT = (10 * 1000);

    enum State
    {
        Idle,
        Caching,
        Cached,
    }

    private State m_state = State.Idle;
    /**
     * Reset at construction and whenever a load starts. isReady measures how long the ad has been
     * waited for from here.
     */
    private long  m_cacheTime;

    private final Activity m_activity;
    private MoPubInterstitial m_interstitial;

    public MoPubAdZone(Activity activity, String zoneID)
    {
        m_activity = activity;
        m_interstitial = new MoPubInterstitial(m_activity, zoneID);

        // Set the listener to the interstitial
        m_interstitial.setInterstitialAdListener(this);

        // Set the initial cache time to the current time
        m_cacheTime = Calendar.getInstance().getTimeInMillis();
    }

    public void destroy()
    {
        // Destroy the interstitial
        m_interstitial.destroy();
    }

    /**
     * A load starts only from Idle. The state becomes Caching before the load is posted to the UI
     * thread, so a second call made before it runs is skipped.
     */
    public void cache()
    {
        HLDebug.Log("HL_ADS", "Zone - cache");

        // If we are in the idle state
        if(m_state == State.Idle)
        {
            // Change state to caching
            m_state = State.Caching;

            // Set the current cache time
            m_cacheTime = Calendar.getInstance().getTimeInMillis();

            // Load the interstitial on the activity
            m_activity.runOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_interstitial.load();
                    }
                }
            );
        }
        else
        {
            HLDebug.Log("HL_ADS", "Zone - already caching or cached, skipping!");
        }
    }

    /**
     * Reports MoPub's own readiness, not m_state. As a side effect, a load started at t=0 and
     * checked at 10001 ms forces a reload, which restarts the timer.
     */
    public boolean isReady()
    {
        boolean ready = false;

        // If the interstitial is ready
        if(m_interstitial.isReady())
        {
            // The MoPub interstitial is ready
            ready = true;
        }
        else
        {
            // Let's check if the caching has timed-out
            long ellapsedTime = Calendar.getInstance().getTimeInMillis() - m_cacheTime;

            HLDebug.Log("HL_ADS", "Zone - not ready, been caching for - " + (ellapsedTime) + "ms");

            // If the caching has taken too long
            if(ellapsedTime > CACHE_TIMEOUT)
            {
                // Force re-cache
                forceRecache();
            }
        }

        // Return if the interstitial is ready
        return ready;
    }

    /**
     * Back to Idle after show, so the next cache() loads a new ad. display itself never caches.
     */
    public void display()
    {
        HLDebug.Log("HL_ADS", "Zone - display");

        // If we are ready to display
        if(isReady())
        {
            // Display on the UI
            m_activity.runOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Show the interstitial and flag as idle
                        m_interstitial.show();
                        m_state = State.Idle;
                    }
                }
            );
        }
    }

    public void ChangeAddUnit(String zoneID)
    {
        // Destroy and create a new interstitial
        m_interstitial.destroy();
        m_interstitial = new MoPubInterstitial(m_activity, zoneID);

        // Set the listener to the interstitial
        m_interstitial.setInterstitialAdListener(this);
    }

    /**
     * Resets to Idle even mid-load so that cache() issues a fresh load.
     */
    private void forceRecache()
    {
        HLDebug.Log("HL_ADS", "Zone - FORCE RECACHE!");

        // Invalidate the cache state and cache
        m_state = State.Idle;
        cache();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial)
    {
        HLDebug.Log("HL_ADS", "Zone - onInterstitialLoaded");

        // The interstitial has been cached
        m_state = State.Cached;
    }

    /**
     * Returns to Idle so the next cache() retries; nothing here retries by itself.
     */
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
    {
        HLDebug.Log("HL_ADS", "Zone - onInterstitialFailed");

        // The interstitial failed, go back to being idle
        m_state = State.Idle;
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial)
    {
        HLDebug.Log("HL_ADS", "Zone - onInterstitialShown");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial)
    {
        HLDebug.Log("HL_ADS", "Zone - onInterstitialClicked");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial)
    {
        HLDebug.Log("HL_ADS", "Zone - onInterstitialDismissed");
    }
}

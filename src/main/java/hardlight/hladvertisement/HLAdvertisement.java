/*
 * Activity-lifecycle module that forwards each activity callback to a set of ad provider objects
 * created from class names. The first HLAdvertisement constructed is kept in s_instance. Until
 * that instance exists, registering or removing a provider is refused with a logged error.
 * Providers live in a static map keyed by class name, so a class can be registered only once and
 * is removed by the same name. The module also holds a flag for verbose ad SDK logging, which the
 * AppLovin mediator reads when it builds its SDK settings.
 */
package hardlight.hladvertisement;

import android.content.Intent;
import android.os.Bundle;

import hardlight.hlcore.ActivityModuleBase;

import java.util.concurrent.ConcurrentHashMap;

//################################################################################
//##
//## HLADVERTISEMENT
//##
//## Provides advertisement support.
//##
//################################################################################

public final class HLAdvertisement extends ActivityModuleBase
{
    //==========================================================================
    //==
    //== CONSTRUCTORS
    //====================

    public HLAdvertisement()
    {
        // A second construction logs an error and leaves s_instance pointing at the first
        // instance.
        if (s_instance != null)
        {
            AdvertisementUtility.LogError
            (
                "An instance of Advertisement as activity module already exists."
            );
            return;
        }

        s_instance = this;
    }



    //==========================================================================
    //==
    //== PUBLIC FUNCTIONS
    //====================

    public static void EnableAdSdkLogging()
    {
        // Must be called before AppLovinMaxAdMediator.Unity_Initialise to take effect, because the
        // flag is read only when that method builds the SDK settings; nothing turns it off again.
        s_isAdSdkLoggingEnabled = true;
    }

    public static boolean IsAdSdkLoggingEnabled()
    {
        return s_isAdSdkLoggingEnabled;
    }

    /**
     * Creates the provider through its public no-argument constructor, by calling GetInstanceOf
     * with no extra arguments. A duplicate name or a failed construction logs an error and leaves
     * the map unchanged.
     */
    public static void RegisterAdProviderActivity(String className)
    {
        if (!DoesInstanceExist())
        {
            return;
        }

        if (AdProviderActivities.containsKey(className))
        {
            AdvertisementUtility.LogError
            (
                String.format
                (
                    "Ad provider with class name %s is already registered.",
                    className
                )
            );
            return;
        }

        IAdProviderActivity adProviderActivity =
            (IAdProviderActivity)AdvertisementUtility.GetInstanceOf(className);
        if (adProviderActivity == null)
        {
            AdvertisementUtility.LogError
            (
                String.format
                (
                    "Ad provider with class name %s is not implementing " +
                    "IAdProviderActivity.",
                    className
                )
            );
            return;
        }

        AdProviderActivities.put(className, adProviderActivity);
    }

    /**
     * Only removes the map entry; the removed provider receives no lifecycle callback such as
     * onDestroy.
     */
    public static void UnregisterAdProviderActivity(String className)
    {
        if (!DoesInstanceExist())
        {
            return;
        }

        if (!AdProviderActivities.containsKey(className))
        {
            AdvertisementUtility.LogError
            (
                String.format
                (
                    "Ad provider activity with class name %s is not registered.",
                    className
                )
            );
            return;
        }

        AdProviderActivities.remove(className);
    }

    //==========================================================================
    //==
    //== INTERNAL FUNCTIONS
    //====================

    private static boolean DoesInstanceExist()
    {
        if (s_instance == null)
        {
            AdvertisementUtility.LogError
            (
                "An instance of HLAdvertisement as activity module doesn't exist " +
                "yet. Did you add Advertisement as an activity module from your " +
                "activity extending ActivityCore?"
            );
            return false;
        }

        return true;
    }



    //==========================================================================
    //==
    //== ACTIVITY CALLBACKS
    //====================

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Providers are asked in the map's iteration order, which ConcurrentHashMap does not
        // define. The first provider that returns true claims the result, and later ones are not
        // asked. Returns false when no provider handles it or none is registered.
        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            if (adProviderActivity.onActivityResult(requestCode, resultCode, data))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onBackPressed()
    {
        // Here and in onDestroy the providers run before the base handler, while the other
        // callbacks call the base first and then the providers.
        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onBackPressed();
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A provider registered after this point never receives onCreate, only the callbacks that
        // follow.
        for (IAdProviderActivity callback : AdProviderActivities.values())
        {
            callback.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onDestroy()
    {
        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onPause();
        }
    }

    @Override
    public void onRestart()
    {
        super.onRestart();

        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onRestart();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onResume();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onStart();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onStop();
        }
    }



    //==========================================================================
    //==
    //== FIELDS
    //====================

    private static HLAdvertisement s_instance;

    /**
     * Static, so registrations are shared by all HLAdvertisement instances. Its weakly consistent
     * iterators let a provider be registered while a callback loop runs, without a
     * ConcurrentModificationException.
     */
    private static final ConcurrentHashMap<String, IAdProviderActivity> AdProviderActivities = new
        ConcurrentHashMap<>();
    private static boolean s_isAdSdkLoggingEnabled = false;
}

//##
//##
//################################################################################

/*
 * Bridges a Unity game to the MoPub ad SDK: it starts the SDK with consent and child-directed
 * settings, then builds and drives banner, interstitial, cross-promotion and rewarded video ads,
 * and reports results to a Unity object through UnitySendMessage. All state lives in static fields
 * shared by the public entry points and the nested listener classes. InitialiseMoPub must run
 * first, because it stores the activity that every later UI-thread post uses; the other entry
 * points return early until MoPub reports the SDK as initialised. Ad work is posted with
 * runOnUiThread, so Load and Show calls return before the ad request runs. The listeners feed
 * outcomes back to Unity and toggle the shared showing-ad flag, which blocks new loads and shows
 * while a full-screen ad is open.
 */
package com.cydedor.adproviders.mopub;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentData;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.unity3d.player.UnityPlayer;
import com.verizon.ads.VASAds;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class PTAdProviderMopubNative
{
    /**
     * Set only by InitialiseMoPub; the isSdkInitialized guards in the other entry points keep them
     * from reaching this field before it is assigned.
     */
    private static Activity s_activity;
    /**
     * Current consent choice; read by GetNpaValue and UpdateMoPubConsent, and changed after
     * start-up only through SetConsent.
     */
    private static boolean s_isGDPRConsented;
    private static boolean s_isCOPPA;

    /**
     * Starts true so DebugLog prints during start-up, before InitialiseMoPub replaces it; it also
     * picks the SDK log level.
     */
    private static boolean s_isDevBuild = true;
    /**
     * DebugLog and ErrorLog put each message into the %s slot of this pattern.
     */
    private static final String LOG_PREFIX = "[CydeDor] [MoPub] [Native] %s";
    private static final String UNITY = "Unity";
    /**
     * Name of the Unity object that receives every UnitySendMessage call here; the Unity side must
     * use the same name or all callbacks are lost.
     */
    private static final String UNITY_ADS_OBJECT_NAME = "PTAdProviderMoPub";

    /**
     * GetNpaValue returns the first value when consent is granted and the second when it is not;
     * that value is stored under the npa key.
     */
    private static String s_grantConsentNpaValue = "0";
    private static String s_revokeConsentNpaValue = "1";

    /**
     * Set by the interstitial and cross-promotion listeners between their shown and dismissed
     * callbacks; while it is true, every Load and Show method returns early.
     */
    private static boolean s_showingAd;

    /**
     * Each of these keys is written to both containers below: the map reaches banners and
     * interstitials through setLocalExtras, and the bundle reaches rewarded video through the
     * mediation settings.
     */
    private static final String TAG_FOR_CHILD_DIRECTED_TREATMENT = "tagForChildDirectedTreatment";
    private static final String TAG_FOR_UNDER_AGE_OF_CONSENT = "tagForUnderAgeOfConsent";
    private static String s_npa = "npa";
    /**
     * Sent to the Google Play Services adapter as its mediated network configuration when the SDK
     * is built.
     */
    private static HashMap<String, String> s_adMobNetworkConfiguration = new HashMap<>();
    private static Map<String, Object> s_adMobLocalExtras = new HashMap<>();
    private static Bundle s_adMobBundle = new Bundle();

    /**
     * Built once in InitialiseMoPub and then handed to initializeSdk on the UI thread.
     */
    private static SdkConfiguration s_sdkConfiguration;

    /**
     * Created once and reused, so each time initialisation finishes the same listener object is
     * subscribed.
     */
    private static ConsentStatusChangeListener s_consentStatusChangeListener;
    private static PersonalInfoManager s_personalInfoManager;
    private static ConsentData s_consentData;

    /**
     * Two separate interstitial objects with separate listeners, so Unity gets distinct messages
     * for normal interstitials and cross-promotion.
     */
    private static MoPubInterstitial s_mopubInterstitial = null;
    private static MoPubInterstitial s_mopubCrossPromotion = null;

    private static InterstitialListener s_interstitialListener = null;
    private static CrossPromotionListener s_crossPromotionListener = null;

    /**
     * The small view uses the 50-high size and the large view the 250-high size; both are built
     * together by InitBannerAd.
     */
    private static MoPubView s_bannerAdSmallView = null;
    private static MoPubView s_bannerAdLargeView = null;

    /**
     * Full-screen layout laid over the activity content; banners are added to it and removed from
     * it as children.
     */
    private static RelativeLayout s_adContainer = null;

    /**
     * Placement rules for each banner, kept so ShowBannerAd can attach the view again after
     * CloseBannerAd has removed it.
     */
    private static RelativeLayout.LayoutParams s_smallAdParams = null;
    private static RelativeLayout.LayoutParams s_largeAdParams = null;

    private static BannerListener s_bannerListener = null;
    /**
     * Null until InitRewardedVideo runs; the rewarded Load, Show and availability methods all
     * return early or false while it is null.
     */
    private static String m_rewardedVideoAdUnitID = null;
    private static MoPubRewardedVideoListener m_rewardedVideoListener;


    /**
     * Returns at once if the SDK is already initialised, so a second call's arguments, including
     * consent, are ignored; consent changes after start-up go through SetConsent. The config is
     * built on the calling thread, initializeSdk is posted to the UI thread, and success reaches
     * Unity later as MPOnInitSuccess.
     */
    public static void InitialiseMoPub(Activity activity, String mediationSdkAdUnit, boolean isGDPRConsented, boolean isDevBuild, boolean isCoppa, boolean underAgeUsers, boolean tagForUnderAgeOfConsent)
    {
        if (MoPub.isSdkInitialized())
        {
            return;
        }

        s_isDevBuild = isDevBuild;
        s_activity = activity;
        s_isGDPRConsented = isGDPRConsented;
        s_isCOPPA = isCoppa;

        DebugLog("InitialiseMoPub");

        // The COPPA flag goes into both the extras map and the bundle, because banners and
        // interstitials read one and rewarded mediation reads the other.
        s_adMobLocalExtras.put(TAG_FOR_CHILD_DIRECTED_TREATMENT, s_isCOPPA);
        s_adMobBundle.putBoolean(TAG_FOR_CHILD_DIRECTED_TREATMENT, s_isCOPPA);

        // The under-age key is written only when underAgeUsers is true; otherwise it is absent and
        // the network's default applies.
        if (underAgeUsers)
        {
            s_adMobLocalExtras.put(TAG_FOR_UNDER_AGE_OF_CONSENT, tagForUnderAgeOfConsent);
            s_adMobBundle.putBoolean(TAG_FOR_UNDER_AGE_OF_CONSENT, tagForUnderAgeOfConsent);
        }

        // The npa value is captured from the consent flag at this moment; for example,
        // isGDPRConsented false stores "1".
        s_adMobNetworkConfiguration.put(s_npa, GetNpaValue());
        // Dev builds log at DEBUG, other builds log nothing.
        s_sdkConfiguration = new SdkConfiguration.Builder(mediationSdkAdUnit)
                .withLogLevel((s_isDevBuild ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.NONE))
                .withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration.class.getName(), s_adMobNetworkConfiguration)
                .withMediationSettings(new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(s_adMobBundle))
                .build();

        s_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                MoPub.initializeSdk(s_activity, s_sdkConfiguration, initSdkListener());
            }
        });
    }

    /**
     * On completion, consent is applied and the VASAds COPPA flag is set before Unity is told of
     * success, so Unity hears MPOnInitSuccess only after both are done.
     */
    private static SdkInitializationListener initSdkListener()
    {
        SdkInitializationListener listener = new SdkInitializationListener()
        {
            @Override
            public void onInitializationFinished()
            {
                InitialiseGDPR();

                VASAds.setCoppa(s_isCOPPA);

                UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnInitSuccess", "");
            }

            // Caches the personal info manager, logs its state, subscribes the shared change
            // listener, then pushes the stored consent flag to MoPub through UpdateMoPubConsent.
            private void InitialiseGDPR()
            {
                DebugLog("InitialiseGDPR");
                if (s_personalInfoManager == null)
                {
                    s_personalInfoManager = MoPub.getPersonalInformationManager();
                }

                DebugLog("getPersonalInfoConsentStatus: " + s_personalInfoManager.getPersonalInfoConsentStatus().getValue());
                DebugLog("gdprApplies: " + s_personalInfoManager.gdprApplies());

                // Must run after the manager is cached above, because CheckConsentStateVendorList
                // reads s_personalInfoManager without a null check.
                CheckConsentStateVendorList();

                if (s_consentStatusChangeListener == null)
                {
                    s_consentStatusChangeListener = consentStatusChangeListener();
                }

                s_personalInfoManager.subscribeConsentStatusChangeListener(s_consentStatusChangeListener);
                UpdateMoPubConsent();
            }
        };

        return listener;
    }

    /**
     * Grants or revokes MoPub consent to match s_isGDPRConsented; it does nothing until
     * InitialiseGDPR has cached the manager.
     */
    private static void UpdateMoPubConsent()
    {
        if (s_personalInfoManager == null)
        {
            return;
        }

        if (s_isGDPRConsented)
        {
            s_personalInfoManager.grantConsent();
        }
        else
        {
            s_personalInfoManager.revokeConsent();
        }
    }

    /**
     * Only logs vendor list details; the consent data object is fetched once and then reused.
     */
    private static void CheckConsentStateVendorList()
    {
        DebugLog("CheckConsentStateVendorList");
        if (s_consentData == null)
        {
            s_consentData = s_personalInfoManager.getConsentData();
        }

        DebugLog("currentVendorListVersion = " + s_consentData.getCurrentVendorListVersion());
        DebugLog("currentVendorListIabFormat = " + s_consentData.getCurrentVendorListIabFormat());

        DebugLog("consentedVendorListVersion = " + s_consentData.getConsentedVendorListVersion());
        DebugLog("consentedVendorListIabFormat = " + s_consentData.getConsentedVendorListIabFormat());
    }

    /**
     * The listener only logs the old and new states and re-logs the vendor list; it does not
     * change s_isGDPRConsented.
     */
    private static ConsentStatusChangeListener consentStatusChangeListener()
    {
        ConsentStatusChangeListener listener = new ConsentStatusChangeListener()
        {
            @Override
            public void onConsentStateChange(@NonNull ConsentStatus oldConsentStatus, @NonNull ConsentStatus newConsentStatus, boolean canCollectPersonalInformation)
            {
                DebugLog("onConsentStateChange oldConsentStatus: " + oldConsentStatus.getValue() + " newConsentStatus: " + newConsentStatus.getValue() + " canCollectPersonalInformation: " + canCollectPersonalInformation);

                CheckConsentStateVendorList();
            }
        };

        return listener;
    }

    /**
     * Maps the boolean consent flag to the npa string: true gives "0", false gives "1".
     */
    private static String GetNpaValue()
    {
        return s_isGDPRConsented ? s_grantConsentNpaValue : s_revokeConsentNpaValue;
    }

    /**
     * Ignored before the SDK is initialised, and a no-op when the value has not changed. Otherwise
     * it updates the flag and then both MoPub consent and the adapter's npa value; for example,
     * passing true when the stored flag is false calls grantConsent and setNpaBundle("0").
     */
    public static void SetConsent(boolean consented)
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("SetConsent called but MoPub sdk is not initialized yet");
            return;
        }

        if (consented == s_isGDPRConsented)
        {
            return;
        }

        s_isGDPRConsented = consented;

        UpdateMoPubConsent();
        GooglePlayServicesAdapterConfiguration.setNpaBundle(GetNpaValue());
    }

    /**
     * Builds the shared container and both banner views on the UI thread the first time any of
     * them is missing. Later calls find them built and send no Unity message.
     */
    public static void InitBannerAd(final String smallAdUnitId, final String largeAdUnitId)
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("InitBannerAd called but MoPub sdk is not initialized yet");
            return;
        }

        s_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                s_bannerListener = new BannerListener();

                if (s_adContainer == null || s_bannerAdSmallView == null || s_bannerAdLargeView == null)
                {
                    // Skips setup only when both ad unit IDs are empty; if just one is empty, both
                    // views are still built.
                    if ((smallAdUnitId.isEmpty() || smallAdUnitId.equals("")) && (largeAdUnitId.isEmpty() || largeAdUnitId.equals("")))
                    {
                        return;
                    }

                    s_bannerAdSmallView = new MoPubView(s_activity.getApplicationContext());
                    s_bannerAdSmallView.setLocalExtras(s_adMobLocalExtras);
                    s_bannerAdSmallView.setAdUnitId(smallAdUnitId);
                    s_bannerAdSmallView.setBannerAdListener(s_bannerListener);
                    s_bannerAdSmallView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);

                    // create the relative layout we'll be attaching the ads to
                    s_adContainer = new RelativeLayout(s_activity);
                    RelativeLayout.LayoutParams unityParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // addContentView lays the container over the existing content at full size
                    // instead of replacing it.
                    s_activity.addContentView(s_adContainer, unityParams);

                    // Touches that fall outside a banner should reach the game view underneath
                    // rather than stop at this full-screen layout.
                    s_adContainer.setClickable(false);

                    // add the banner ad with the relative layout
                    s_smallAdParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The value 1 here is what RelativeLayout treats as true for these rules.
                    s_smallAdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                    s_smallAdParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

                    // initialise the large banner
                    s_bannerAdLargeView = new MoPubView(s_activity.getApplicationContext());
                    s_bannerAdLargeView.setLocalExtras(s_adMobLocalExtras);
                    s_bannerAdLargeView.setAdUnitId(largeAdUnitId);
                    s_bannerAdLargeView.setBannerAdListener(s_bannerListener);
                    s_bannerAdLargeView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250);

                    // add the banner ad with the relative layout
                    s_largeAdParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    s_largeAdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                    s_largeAdParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

                    // Sent only on the call that builds the views, never on a repeat call.
                    UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnBannerAdInitSuccess", "");
                }
            }
        });
    }

    /**
     * The interstitial object is made once, so a later call with a different ad unit ID keeps the
     * first one; the success message is still sent on every call.
     */
    public static void InitInterstitials(final String interstitialAdUnitId)
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("InitInterstitials called but MoPub sdk is not initialized yet");
            return;
        }

        s_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (s_mopubInterstitial == null)
                {
                    s_interstitialListener = new InterstitialListener();
                    s_mopubInterstitial = new MoPubInterstitial(s_activity, interstitialAdUnitId);
                    s_mopubInterstitial.setInterstitialAdListener(s_interstitialListener);
                    s_mopubInterstitial.setLocalExtras(s_adMobLocalExtras);
                }

                UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnInterstitialInitSuccess", "");
            }
        });
    }

    /**
     * Works like InitInterstitials but fills the cross-promotion slot with its own listener, so
     * its callbacks send the cross-promotion messages.
     */
    public static void InitCrossPromotion(final String crossPromotionAdUnitId)
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("InitCrossPromotion called but MoPub sdk is not initialized yet");
            return;
        }

        s_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (s_mopubCrossPromotion == null)
                {
                    s_crossPromotionListener = new CrossPromotionListener();
                    s_mopubCrossPromotion = new MoPubInterstitial(s_activity, crossPromotionAdUnitId);
                    s_mopubCrossPromotion.setInterstitialAdListener(s_crossPromotionListener);
                    s_mopubCrossPromotion.setLocalExtras(s_adMobLocalExtras);
                }

                UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnCrossPromotionInitSuccess", "");
            }
        });
    }

    /**
     * The ad unit ID is stored on the calling thread straight away, so the rewarded Load and Show
     * calls can see it even before the posted runnable installs the listener.
     */
    public static void InitRewardedVideo(final String rewardedVideoAdUnitID)
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("InitRewardedVideo called but MoPub sdk is not initialized yet");
            return;
        }

        m_rewardedVideoAdUnitID = rewardedVideoAdUnitID;

        s_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                m_rewardedVideoListener = new RewardedVideoListener();
                MoPubRewardedVideos.setRewardedVideoListener(m_rewardedVideoListener);

                UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnRewardedVideoInitSuccess", "");
                // MoPub.onCreate runs after Unity has been told the rewarded setup succeeded.
                MoPub.onCreate(s_activity);
            }
        });
    }

    /**
     * Forwards the activity stop to MoPub on the UI thread; it does nothing before the SDK is
     * initialised.
     */
    public static void onStop()
    {
        if (!MoPub.isSdkInitialized())
        {
            return;
        }

        s_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                MoPub.onStop(s_activity);
            }
        });
    }

    /**
     * Forwards the activity pause to MoPub on the UI thread, skipped before initialisation.
     */
    public static void onPause()
    {
        if (!MoPub.isSdkInitialized())
        {
            return;
        }

        s_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                MoPub.onPause(s_activity);
            }
        });
    }

    /**
     * Forwards the activity resume to MoPub on the UI thread, skipped before initialisation.
     */
    public static void onResume()
    {
        if (!MoPub.isSdkInitialized())
        {
            return;
        }

        s_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                MoPub.onResume(s_activity);
            }
        });
    }

    /**
     * Destroys each banner and interstitial object that has been built, with no initialisation
     * check. The fields keep their references afterwards, so the Init methods, which test for
     * null, will not build new objects.
     */
    public static void onDestroy()
    {
        if (s_bannerAdSmallView != null)
        {
            s_bannerAdSmallView.destroy();
        }

        if (s_bannerAdLargeView != null)
        {
            s_bannerAdLargeView.destroy();
        }

        if (s_mopubInterstitial != null)
        {
            s_mopubInterstitial.destroy();
        }

        if (s_mopubCrossPromotion != null)
        {
            s_mopubCrossPromotion.destroy();
        }
    }

    /**
     * Runs only the initialisation and showing-ad checks; the banner request itself is made by
     * ShowBannerAd through loadAd.
     */
    public static void LoadBannerAd(boolean isTablet)
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("LoadBannerAd called but MoPub sdk is not initialized yet");
            return;
        }

        if (s_showingAd)
        {
            return;
        }
    }

    /**
     * Returns true once the work has been posted, not once an ad has loaded. The displayed message
     * goes to Unity right after loadAd is called, whatever that request's result. The large flag
     * is passed as IsBannerAdAvailable's isTablet argument, so true selects the 250-high view.
     */
    public static boolean ShowBannerAd(final boolean large)
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("ShowBannerAd called but MoPub sdk is not initialized yet");
            return false;
        }

        if (s_showingAd)
        {
            return false;
        }

        if (IsBannerAdAvailable(large))
        {
            s_activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (large)
                    {
                        // Each show starts a new load request for the view before it is attached.
                        s_bannerAdLargeView.loadAd(MoPubView.MoPubAdSize.HEIGHT_250);
                        if (s_bannerAdLargeView != null && s_bannerAdLargeView.getParent() == null)
                        {
                            // A view can have only one parent, so a view still shown since the
                            // last show is not added again.
                            s_adContainer.addView(s_bannerAdLargeView, s_largeAdParams);
                        }
                        UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnBannerAdLargeDisplayed", "");
                    }
                    else
                    {
                        // Same order for the small banner: load, then attach if the view has no
                        // parent, then notify Unity.
                        s_bannerAdSmallView.loadAd(MoPubView.MoPubAdSize.HEIGHT_50);
                        if (s_bannerAdSmallView != null && s_bannerAdSmallView.getParent() == null)
                        {
                            s_adContainer.addView(s_bannerAdSmallView, s_smallAdParams);
                        }
                        UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnBannerAdSmallDisplayed", "");
                    }


                }
            });


            return true;
        }

        return false;
    }

    /**
     * True means the container and the chosen view exist, not that an ad has loaded; right after
     * InitBannerAd builds them, this returns true for either size.
     */
    public static boolean IsBannerAdAvailable(boolean isTablet)
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("IsBannerAdAvailable called but MoPub sdk is not initialized yet");
            return false;
        }

        if (isTablet)
        {
            if (s_adContainer == null || s_bannerAdLargeView == null)
            {
                return false;
            }

            return true;
        }

        if (s_adContainer == null || s_bannerAdSmallView == null)
        {
            return false;
        }

        return true;
    }

    /**
     * Removes the view from the container without destroying it, so a later ShowBannerAd finds its
     * parent null and attaches it again. The closed message is sent whenever the view exists, even
     * if it was not attached.
     */
    public static void CloseBannerAd(final boolean large)
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("CloseBannerAd called but MoPub sdk is not initialized yet");
            return;
        }

        if (!IsBannerAdAvailable(large))
        {
            return;
        }

        s_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (large)
                {
                    s_adContainer.removeView(s_bannerAdLargeView);
                    UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnBannerAdLargeClosed", "");
                }
                else
                {
                    s_adContainer.removeView(s_bannerAdSmallView);
                    UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnBannerAdSmallClosed", "");
                }

            }
        });
    }

    /**
     * Requests an interstitial only when none is ready, so a ready ad is not replaced by a new
     * load; results arrive through InterstitialListener.
     */
    public static void LoadInterstitial()
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("LoadInterstitial called but MoPub sdk is not initialized yet");
            return;
        }

        if (s_showingAd)
        {
            return;
        }

        if (s_mopubInterstitial == null)
        {
            return;
        }

        if (IsInterstitialAvailable())
        {
            return;
        }

        s_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                s_mopubInterstitial.load();
            }
        });
    }

    /**
     * Returns true once show() has been posted; s_showingAd is set only later, when
     * onInterstitialShown fires.
     */
    public static boolean ShowInterstitial()
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("ShowInterstitial called but MoPub sdk is not initialized yet");
            return false;
        }

        if (s_showingAd)
        {
            return false;
        }

        if (IsInterstitialAvailable())
        {
            s_activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    s_mopubInterstitial.show();
                }
            });


            return true;
        }

        return false;
    }

    /**
     * Reflects MoPubInterstitial.isReady, so it is false before a load completes and false when no
     * interstitial has been built.
     */
    public static boolean IsInterstitialAvailable()
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("IsInterstitialAvailable called but MoPub sdk is not initialized yet");
            return false;
        }

        if (s_mopubInterstitial == null)
        {
            return false;
        }

        return s_mopubInterstitial.isReady();
    }

    /**
     * Same rules as LoadInterstitial, applied to the cross-promotion interstitial; results arrive
     * through CrossPromotionListener.
     */
    public static void LoadCrossPromotion()
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("LoadCrossPromotion called but MoPub sdk is not initialized yet");
            return;
        }

        if (s_showingAd)
        {
            return;
        }

        if (s_mopubCrossPromotion == null)
        {
            return;
        }

        if (IsCrossPromotionAvailable())
        {
            return;
        }

        s_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                s_mopubCrossPromotion.load();
            }
        });
    }

    /**
     * Returns true once the show has been posted; s_showingAd is set later by onInterstitialShown.
     */
    public static boolean ShowCrossPromotion()
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("ShowCrossPromotion called but MoPub sdk is not initialized yet");
            return false;
        }

        if (s_showingAd)
        {
            return false;
        }

        if (IsCrossPromotionAvailable())
        {
            s_activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    s_mopubCrossPromotion.show();
                }
            });

            return true;
        }

        return false;
    }

    /**
     * False until InitCrossPromotion has built the object and a load has completed.
     */
    public static boolean IsCrossPromotionAvailable()
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("IsCrossPromotionAvailable called but MoPub sdk is not initialized yet");
            return false;
        }

        if (s_mopubCrossPromotion == null)
        {
            return false;
        }

        return s_mopubCrossPromotion.isReady();
    }

    /**
     * Requests a rewarded video only when an ad unit ID is set and none is ready yet, passing no
     * per-request mediation settings.
     */
    public static void LoadRewardedVideo()
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("LoadRewardedVideo called but MoPub sdk is not initialized yet");
            return;
        }

        if (s_showingAd)
        {
            return;
        }

        if (m_rewardedVideoAdUnitID == null)
        {
            return;
        }

        if (IsRewardedVideoAvailable())
        {
            return;
        }

        s_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                MoPubRewardedVideos.loadRewardedVideo(m_rewardedVideoAdUnitID,
                        new MediationSettings[0]);
            }
        });
    }

    /**
     * Returns nothing, so Unity learns of the display from MPOnRewardedVideoDisplayed or of a
     * failed show from the logs; a call with no ready video does nothing.
     */
    public static void ShowRewardedVideo()
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("ShowRewardedVideo called but MoPub sdk is not initialized yet");
            return;
        }

        if (s_showingAd)
        {
            return;
        }

        if (m_rewardedVideoAdUnitID == null)
        {
            return;
        }

        if (IsRewardedVideoAvailable())
        {
            s_activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    MoPubRewardedVideos.showRewardedVideo(m_rewardedVideoAdUnitID);
                }
            });
        }
    }

    /**
     * Asks MoPub whether a video is ready for the stored ad unit; false while the ID is null.
     */
    public static boolean IsRewardedVideoAvailable()
    {
        if (!MoPub.isSdkInitialized())
        {
            ErrorLog("IsRewardedVideoAvailable called but MoPub sdk is not initialized yet");
            return false;
        }

        if (m_rewardedVideoAdUnitID != null)
        {
            return MoPubRewardedVideos.hasRewardedVideo(m_rewardedVideoAdUnitID);
        }

        return false;
    }

    /**
     * Only logs banner events; none of them is sent to Unity, so a failed banner load is visible
     * only in the debug log.
     */
    public static class BannerListener extends Activity implements MoPubView.BannerAdListener
    {
        @Override
        public void onBannerLoaded(MoPubView banner)
        {
            DebugLog("Banner loaded.");
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode)
        {
            DebugLog(String.format("Banner failed. errorCode: %s.", errorCode.toString()));
        }


        @Override
        public void onBannerClicked(MoPubView banner)
        {
            DebugLog("Banner clicked.");
        }

        @Override
        public void onBannerExpanded(MoPubView banner)
        {
            DebugLog("Banner expanded.");
        }

        @Override
        public void onBannerCollapsed(MoPubView banner)
        {
            DebugLog("Banner collapsed.");
        }
    }

    /**
     * Sends the load, failure, shown and closed events to Unity, and brackets s_showingAd between
     * shown and dismissed. On failure, the error code's text is sent as the message argument.
     */
    public static class InterstitialListener extends Activity implements MoPubInterstitial.InterstitialAdListener
    {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial)
        {
            DebugLog("Interstitial loaded.");
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnInterstitialLoaded", "");
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
        {
            DebugLog(String.format("Interstitial failed. errorCode: %s", errorCode.toString()));
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnInterstitialFailedToLoad", errorCode.toString());
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial)
        {
            DebugLog("Interstitial shown.");
            s_showingAd = true;
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnInterstitialDisplayed", "");
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial)
        {
            DebugLog("Interstitial clicked.");
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial)
        {
            DebugLog("Interstitial dismissed.");
            s_showingAd = false;
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnInterstitialClosed", "");
        }
    }

    /**
     * Same event handling as InterstitialListener for the cross-promotion slot, under distinct
     * Unity method names so the game can tell the two sources apart.
     */
    public static class CrossPromotionListener extends Activity implements MoPubInterstitial.InterstitialAdListener
    {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial)
        {
            DebugLog("CrossPromotion Interstitial loaded.");
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnCrossPromotionLoaded", "");
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
        {
            DebugLog(String.format("CrossPromotion Interstitial failed. errorCode: %s", errorCode.toString()));
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnCrossPromotionFailedToLoad", errorCode.toString());
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial)
        {
            DebugLog("CrossPromotion Interstitial shown.");
            s_showingAd = true;
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnCrossPromotionDisplayed", "");
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial)
        {
            DebugLog("CrossPromotion Interstitial clicked.");
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial)
        {
            DebugLog("CrossPromotion Interstitial dismissed.");
            s_showingAd = false;
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnCrossPromotionClosed", "");
        }
    }

    /**
     * Sends the load failure, start, close and reward events to Unity; a successful load and a
     * playback error are only logged.
     */
    public static class RewardedVideoListener implements MoPubRewardedVideoListener
    {
        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId)
        {
            DebugLog("RewardedVideoListener onRewardedVideoLoadSuccess");
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode)
        {
            ErrorLog("RewardedVideoListener onRewardedVideoLoadFailure " + errorCode);

            // Unlike the interstitial failure, this message carries an empty argument rather than
            // the error code.
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnRewardedVideoLoadFailure", "");
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId)
        {
            DebugLog("RewardedVideoListener onRewardedVideoStarted");
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnRewardedVideoDisplayed", "");
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode)
        {
            ErrorLog("RewardedVideoListener onRewardedVideoPlaybackError errorCode " + errorCode);
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId)
        {
            DebugLog("RewardedVideoListener onRewardedVideoClosed");
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnRewardedVideoClosed", "");
        }

        /**
         * A reward message reaches Unity only when the reward reports success; otherwise
         * completion is just logged.
         */
        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward)
        {
            DebugLog("RewardedVideoListener onRewardedVideoCompleted");

            if (reward.isSuccessful())
            {
                UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnRewardedVideoReceivedReward", "");
            }
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId)
        {
            DebugLog("RewardedVideoListener onRewardedVideoClicked");
        }
    }

    /**
     * Prints only while s_isDevBuild is true, which is the default until InitialiseMoPub sets the
     * real value.
     */
    public static void DebugLog(String log)
    {
        if (s_isDevBuild)
        {
            Log.d(UNITY, String.format(LOG_PREFIX, log));
        }
    }

    /**
     * Prints whatever the build flag, so the errors from the initialisation guards show in release
     * builds too.
     */
    public static void ErrorLog(String log)
    {
        Log.e(UNITY, String.format(LOG_PREFIX, log));
    }
}

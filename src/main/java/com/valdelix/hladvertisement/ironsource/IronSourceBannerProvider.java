/*
 * Keeps at most one banner controller per banner size and routes Unity calls to it. Each entry
 * point maps the integer format to an ISBannerSize, uses that size's description as the map key,
 * and logs an error for an unknown format. A controller must be created with Unity_CreateBannerAd
 * before show, hide or state queries do anything; calls for a size that was never created return
 * quietly. Unity_Shutdown clears every controller and empties the map.
 */
package com.valdelix.hladvertisement.ironsource;

import androidx.annotation.Nullable;

import hardlight.hladvertisement.AdvertisementUtility;
import com.ironsource.mediationsdk.ISBannerSize;

import java.util.HashMap;
import java.util.Map;

public final class IronSourceBannerProvider {


    public static final String LOG_PREFIX = "[IronSource] [BannerProvider]";


    /**
     * Keyed by the ISBannerSize description, so each format has at most one controller.
     */
    private static final Map<String, IronSourceBannerController> s_bannerControllerList = new HashMap<String, IronSourceBannerController>();


    private static final class Format
    {
        /**
         * Integer codes passed from Unity: 0 maps to BANNER and 1 to RECTANGLE, and any other
         * value maps to null.
         */
        public static final int BANNER      = 0;
        public static final int RECT        = 1;
    };


    @Nullable
    private static ISBannerSize toISBannerFormat(int bannerFormat)
    {
        switch (bannerFormat) {
            case Format.BANNER:
                return ISBannerSize.BANNER;

            case Format.RECT:
                return ISBannerSize.RECTANGLE;

            default:
                return null;
        }
    }

    public static void Unity_Shutdown()
    {
        for (IronSourceBannerController bannerController : s_bannerControllerList.values()) {
            bannerController.clear();
        }
        // Emptying the map lets the same formats be created again after shutdown.
        s_bannerControllerList.clear();
    }

    public static void Unity_CreateBannerAd(final int bannerFormat, final boolean anchorBottom, final float sizeX, final float sizeY, final String listenerName)
    {
        final ISBannerSize size = toISBannerFormat(bannerFormat);
        if (size == null) {
            AdvertisementUtility.LogError(LOG_PREFIX, "Unsupported ad format: " + bannerFormat + ".");
            return;
        }
        final String sizeId = size.getDescription();

        // A second create for the same format is rejected. The first controller, with its listener
        // and layout, is kept.
        if (s_bannerControllerList.get(sizeId) != null) {
            AdvertisementUtility.LogError(LOG_PREFIX, "Banner with id: " + sizeId + " already initialised. ");
            return;
        }

        final IronSourceBannerController bannerController;
        bannerController = new IronSourceBannerController(size, anchorBottom, sizeX, sizeY, listenerName);

        s_bannerControllerList.put(sizeId, bannerController);
    }

    public static void Unity_Show(int bannerFormat, final String placementName)
    {
        final ISBannerSize size = toISBannerFormat(bannerFormat);
        if (size == null) {
            AdvertisementUtility.LogError(LOG_PREFIX, "Unsupported ad format: " + bannerFormat + ".");
            return;
        }
        final String sizeId = size.getDescription();

        final IronSourceBannerController bannerController = s_bannerControllerList.get(sizeId);
        if (bannerController == null) {
            // A format with no controller means no banner is shown and no error is logged.
            return;
        }

        bannerController.show(placementName);
    }

    public static boolean Unity_IsShown(int bannerFormat)
    {
        final ISBannerSize size = toISBannerFormat(bannerFormat);
        if (size == null) {
            AdvertisementUtility.LogError(LOG_PREFIX, "Unsupported ad format: " + bannerFormat + ".");
            return false;
        }
        final String sizeId = size.getDescription();

        final IronSourceBannerController bannerController = s_bannerControllerList.get(sizeId);
        if (bannerController == null) {
            // Also reports false for a valid format that was never created.
            return false;
        }

        return bannerController.isShown();
    }

    public static void Unity_Hide(int bannerFormat)
    {
        final ISBannerSize size = toISBannerFormat(bannerFormat);
        if (size == null) {
            AdvertisementUtility.LogError(LOG_PREFIX, "Unsupported ad format: " + bannerFormat + ".");
            return;
        }
        final String sizeId = size.getDescription();

        final IronSourceBannerController bannerController = s_bannerControllerList.get(sizeId);
        if (bannerController == null) {
            return;
        }

        bannerController.hide();
    }
}

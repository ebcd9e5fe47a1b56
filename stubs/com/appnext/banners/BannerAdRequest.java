// Stand-in for the Appnext banner SDK's BannerAdRequest (Appnext is not served): the type only.
package com.appnext.banners;

public class BannerAdRequest
{
}

// Stand-in for the Appnext banner SDK's BannerListener (Appnext is not served): the type only.
package com.appnext.banners;

public class BannerListener
{
}

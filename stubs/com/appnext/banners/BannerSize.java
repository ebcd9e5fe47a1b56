// Stand-in for the Appnext banner SDK's BannerSize (Appnext is not served): the type only.
package com.appnext.banners;

public class BannerSize
{
}

// Stand-in for the AppLovin SDK's configuration (an ad service that can't run here); the callers
// read nothing from it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration
{
}

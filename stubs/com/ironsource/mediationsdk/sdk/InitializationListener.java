// Stand-in for the IronSource init listener (an ad service that can't run here).
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener
{
	void onInitializationComplete();
}

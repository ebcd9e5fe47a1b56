/*
 * Mirrors the Activity callbacks of the same names, so an ad provider can follow the activity's
 * lifecycle without being an activity itself. Every method returns nothing except
 * onActivityResult, whose boolean decides whether the result is passed on to further providers.
 */
package hardlight.hladvertisement;

import android.content.Intent;
import android.os.Bundle;

//################################################################################
//##
//## IADPROVIDERACTIVITY
//##
//## Lifecycle callbacks HLAdvertisement forwards to each registered ad provider.
//##
//################################################################################

public interface IAdProviderActivity
{
    /**
     * Return true when the result is handled; later providers then don't see it.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onPause();

    void onRestart();

    void onResume();

    void onStart();

    void onStop();
}

//##
//##
//################################################################################

package com.cydedor.adproviders.mopub;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvotor.sonicboomandroid.plugin.R;

/**
 * Class representing a UI fragment for a Native Ad with 4 assets
 */
public class PTMopubNativeAd4AssetsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False leaves attaching to the fragment manager, which adds the returned view itself;
        // attaching here too would give it two parents.
        return inflater.inflate(R.layout.cydedor_fragment_native_ad_four_asset, container, false);
    }
}

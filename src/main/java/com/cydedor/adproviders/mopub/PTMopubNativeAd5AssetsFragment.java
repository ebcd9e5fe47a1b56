package com.cydedor.adproviders.mopub;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvotor.sonicboomandroid.plugin.R;

/**
 * Class representing a UI fragment for a Native Ad with  5 assets
 */
public class PTMopubNativeAd5AssetsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Container only supplies layout params; the fragment manager attaches the returned view,
        // so attaching here would add it twice.
        return inflater.inflate(R.layout.cydedor_fragment_native_ad_five_asset, container, false);
    }
}

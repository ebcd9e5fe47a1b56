/*
 * Starts the advertising-id read for the given context and reports its outcome through the
 * IAdsCallbacks passed in.
 */
package com.calvotor.sharedplugin.ads;

import android.content.Context;

public interface IAdsInterface
{
    void        initialise(Context context, IAdsCallbacks callbacks);
}

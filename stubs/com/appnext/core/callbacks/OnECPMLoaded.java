// Stand-in for the Appnext SDK's eCPM callback (Appnext is not served): the type only.
package com.appnext.core.callbacks;

public interface OnECPMLoaded
{
}

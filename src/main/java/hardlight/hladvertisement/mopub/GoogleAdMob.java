/*
 * Records two ad privacy flags in the MoPub mediator's shared local extras under fixed key names.
 */
package hardlight.hladvertisement.mopub;

public final class GoogleAdMob
{
    private static final String TagForChildDirectedTreatment = "tagForChildDirectedTreatment";
    private static final String TagForUnderAgeOfConsent = "tagForUnderAgeOfConsent";

    public static void SetTags(final boolean tagForChildDirectedTreatment, final boolean tagForUnderAgeOfConsent)
    {
        MoPubAdMediator.AddToLocalExtras(TagForChildDirectedTreatment, tagForChildDirectedTreatment);
        // The child-directed flag is stored even when false, but the under-age flag is only
        // written when true, so false adds nothing for that key.
        if (tagForUnderAgeOfConsent)
        {
            MoPubAdMediator.AddToLocalExtras(TagForUnderAgeOfConsent, tagForUnderAgeOfConsent);
        }
    }
}

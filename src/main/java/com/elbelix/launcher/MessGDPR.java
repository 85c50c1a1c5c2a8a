/*
 * Runs the User Messaging Platform consent flow for an activity and reports the outcome through a
 * listener. onCreate requests a consent info update first. On success it loads and shows the
 * consent form only if one is required, then reports onDone with whether ads may be requested. A
 * failure of either step reports onError instead.
 */
package com.elbelix.launcher;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class MessGDPR {

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static MessGDPR instance;

    public interface MessGDPRListener {
        void onDone(boolean canShowPopup);

        void onError();
    }

    public static MessGDPR getInstance() {
        if (instance == null) instance = new MessGDPR();
        return instance;
    }

    public void onCreate(final Activity activity, final MessGDPRListener listener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    if (formError != null) {
                        listener.onError();
                    } else {
                        // canRequestAds is read only after the form step has finished, so it
                        // reflects the user's latest choice.
                        listener.onDone(consentInformation.canRequestAds());
                    }
                }),
                formError -> listener.onError());
    }
}

/* Stand-in for Google's mobile ads SDK, which no registry here serves: it never fills an ad. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    public void loadAd(AdRequest request) {
        // No native ad is ever filled.
    }

    public static class Builder {
        public Builder(Context context, String adUnitId) {
        }

        /**
         * The listener is dropped, while the real builder keeps it.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}

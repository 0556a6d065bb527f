/* Stand-in for Google's mobile ads SDK, which no registry here serves: it never fills an ad. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}

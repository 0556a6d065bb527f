/* Stand-in for Google's mobile ads SDK, which no registry here serves: it never fills an ad. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

// Stand-in for the ad service's MobileAds: no ad service is served or rebuilt here, so
// initialisation connects to nothing and never completes.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}

// Stand-in for the ad service's initialisation status: the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

package com.ixritia.android.ads;

/**
 * Told by AdStateHandler when the server has no ad, and again when an ad arrives after that.
 */
public interface AdListener {
  void onReceiveAd();

  void onFailedToReceiveAd(String reason);
}

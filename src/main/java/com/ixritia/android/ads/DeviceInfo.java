package com.ixritia.android.ads;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * The values sent to the ad server as headers, and the banner size: 320 x 50 scaled to the
 * display's shorter side. init fills them from the first AdVision's context.
 */
class DeviceInfo {
  private static final String SDK_VERSION = "1.0";

  private static String uid = "";
  private static String appId = "";
  private static int adWidth = 320;
  private static int adHeight = 50;

  static void init(final Context context) {
    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    uid = (androidId == null) ? "" : androidId;
    appId = context.getPackageName();

    final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    adWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
    adHeight = (50 * adWidth) / 320;
  }

  static String getUid() {
    return uid;
  }

  static String getSystem() {
    return "android";
  }

  static String getAppId() {
    return appId;
  }

  static String getModel() {
    return Build.MODEL;
  }

  static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  static String getSdkVersion() {
    return SDK_VERSION;
  }

  static int getAdWidth() {
    return adWidth;
  }

  static int getAdHeight() {
    return adHeight;
  }
}

/*
 * Extends SplashActivity: after the parent's onCreate runs, it starts Crashlytics crash reporting
 * through Fabric and initializes the Mobile Ads SDK with the application context.
 */
package com.pelnomex.telugudevotional;

import android.os.Bundle;

import com.pelnomex.devotionalv2.SplashActivity;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public class EntryActivity extends SplashActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Fabric.with(this, new Crashlytics());
    MobileAds.initialize(this.getApplicationContext());

  }
}

package com.crashlytics.android;

/** Stand-in for Crashlytics, which no registry serves: a kit handed to Fabric.with. */
public class Crashlytics {
}

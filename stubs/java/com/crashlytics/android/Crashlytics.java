/*
 * Stand-in for the Crashlytics kit (crash reporting can't be had here); it is only handed to the
 * Fabric stand-in.
 */
package com.crashlytics.android;

public class Crashlytics {
}

/*
 * Stand-in for the Answers kit (analytics can't be had here); it is only handed to the Fabric
 * stand-in.
 */
package com.crashlytics.android.answers;

public class Answers {
}

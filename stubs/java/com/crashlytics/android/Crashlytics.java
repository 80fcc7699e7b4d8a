// Stand-in for the Crashlytics kit (crash reporting); nothing is reported anywhere.
package com.crashlytics.android;

public class Crashlytics {
    public Crashlytics() {
    }
}

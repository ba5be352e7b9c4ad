package com.facebook.appevents;

/** Test fixture: stands for the bundled Facebook analytics SDK, which the app detects by class name only. */
public class AppEventsLogger {
}

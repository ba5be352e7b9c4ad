package com.smaato.sdk.core;

/** Test fixture: stands for the bundled Smaato ads SDK, which the app detects by class name only. */
public class SmaatoSdk {
}

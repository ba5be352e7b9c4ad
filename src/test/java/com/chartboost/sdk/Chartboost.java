package com.chartboost.sdk;

/** Test fixture: stands for the bundled Chartboost ads SDK, which the app detects by class name only. */
public class Chartboost {
}

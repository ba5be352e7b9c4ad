package com.unity3d.ads;

/** Test fixture: stands for the bundled Unity ads SDK, which the app detects by class name only. */
public class UnityAds {
}

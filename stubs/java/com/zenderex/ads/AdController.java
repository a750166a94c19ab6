package com.zenderex.ads;

/**
 * Stand-in for the ads controller that the home screen starts. Ads are not part of this build:
 * starting it shows nothing.
 */
public class AdController {
    public void onStart() {
    }
}

package com.lorrolin.common;

/**
 * Ad unit ids; "0" turns that kind of ad off.
 */
public class AdInfo {
    public String adMobInterstitialAdUnit;
    public String adMobRewardedAdUnit;
}

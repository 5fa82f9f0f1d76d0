package com.lorrolin.common;

/**
 * Class names of the screens that the modules hand on to, and the current ad units.
 */
public class Settings {
    public String homeScreenActivityPath;
    public String mainCoreActivity;
    public String saveShareImageActivityPath;
    public AdInfo currentAdInfo = new AdInfo();
}

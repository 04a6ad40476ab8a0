package com.cybevio.android.utils;

/**
 * Screen values filled once by CybevioApplication at start: DPI is the number of pixels in one
 * dp, the sizes are in pixels.
 */
public class DeviceConfiguration {

    public static int DPI = 1;
    public static int mDeviceScreenWidth;
    public static int mDeviceScreenHeight;
}

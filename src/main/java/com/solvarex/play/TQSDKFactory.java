package com.solvarex.play;

import com.solvarex.sdk.SdkTianYu;

/**
 * Creates the channel SDK of this build. It runs in Application.onCreate, before any activity.
 */
public class TQSDKFactory
{
    public static TQSDKInterface CreateSdk()
    {
        return new SdkTianYu();
    }
}

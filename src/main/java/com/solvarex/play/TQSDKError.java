package com.solvarex.play;

/**
 * Result codes sent to the game with CallNotify; 0 is success.
 */
public class TQSDKError
{
    public static final int Succeed = 0;
    public static final int NotImplement = 1;
    public static final int ErrorParm = 2;
    public static final int LoginFailed = 3;
}

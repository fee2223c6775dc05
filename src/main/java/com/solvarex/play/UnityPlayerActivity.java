/*
 * Declares an activity that inherits its parent's behavior unchanged.
 */
package com.solvarex.play;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{	
}

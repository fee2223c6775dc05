/*
 * Stand-in for the Unity engine's player view (the engine itself is not part of this SDK).
 * It is a plain FrameLayout the game's activity shows, and UnitySendMessage, through which the SDK
 * answers the game: each message is printed and kept in order for a caller to read.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to the game: {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
    }
}

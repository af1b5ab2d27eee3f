package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player, which is not rebuilt here. UnitySendMessage logs one line
 * "gameObject.method(message)" under the tag "Unity" and prints it to standard output, so a run
 * shows what Unity would receive.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        Log.i("Unity", line);
        System.out.println(line);
    }
}

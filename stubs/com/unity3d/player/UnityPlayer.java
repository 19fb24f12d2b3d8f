// Stand-in for Unity's player class, which no registry serves. It only writes what Unity would
// receive as one log line under the tag "Unity": AOLManager.MethodName(message).
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Unity invokes that method; this stub only logs.
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}

package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer: each message Unity would get is printed as
 * "gameObject.method message" and kept in {@link #sent}, where the example and the tests read it.
 */
public class UnityPlayer {
    public static final List<String> sent = new ArrayList<>();

    /**
     * Nothing reaches a scene here; in Unity the call hands the message to the named GameObject's
     * method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        System.out.println(line);
        sent.add(line);
    }
}

/*
 * Stand-in for the Xiaomi game-center SDK, which is not rebuilt here (sign-in and billing
 * service): only the members the channel plug-in calls.
 */
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation {
    horizontal, vertical
}

/*
 * Stand-in for the Xiaomi game-center SDK, which is not rebuilt here (sign-in and billing
 * service): only the members the channel plug-in calls.
 */
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void onMiSplashEnd();

    void finishInitProcess(List<String> list, int code);
}

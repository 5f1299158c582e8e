package cc.sylerel.framework.utils;

import android.app.Application;

/**
 * Holds the Application, which the game's Application hands in at start.
 */
public class x {
    private static Application app;

    public static void setApp(Application application) {
        app = application;
    }

    public static Application app() {
        return app;
    }
}

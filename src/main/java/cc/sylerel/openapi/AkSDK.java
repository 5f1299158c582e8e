package cc.sylerel.openapi;

import android.app.Activity;

/**
 * The game's entry point: holds the game's activity and its result callback for the channel
 * plug-in.
 */
public class AkSDK {
    private static AkSDK instance = null;
    private Activity mActivity;
    private ResultCallback mResultCallback;

    private AkSDK() {
    }

    public static AkSDK getInstance() {
        if (instance == null) {
            instance = new AkSDK();
        }
        return instance;
    }

    /**
     * Called by the game from its main activity before any other SDK call.
     */
    public void init(Activity activity, ResultCallback callback) {
        mActivity = activity;
        mResultCallback = callback;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ResultCallback getResultCallback() {
        return mResultCallback;
    }
}

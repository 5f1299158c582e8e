package cc.sylerel.paysdk.demo;

import android.app.Application;
import android.os.Process;

import cc.raltato.mi.ProxyPluginSDK;
import cc.sylerel.framework.utils.x;

/**
 * The game's Application: hands itself to the SDK and sets up the channel in the main process.
 */
public class DemoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.setApp(this);
        if (getPackageName().equals(ProxyPluginSDK.getProcessName(this, Process.myPid()))) {
            ProxyPluginSDK.getInstance().applicationOnCreate(this);
        }
    }
}

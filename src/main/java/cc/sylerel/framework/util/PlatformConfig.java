/*
 * Loads the channel's key-value settings once, from platform_config.properties in the
 * Application's assets, and answers each lookup with a default for absent keys.
 */
package cc.sylerel.framework.util;

import cc.sylerel.framework.utils.x;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The channel's settings from assets/platform_config.properties, read once.
 */
public class PlatformConfig {
    private static PlatformConfig instance = null;
    private final Properties data = new Properties();

    private PlatformConfig() {
        // Needs x.setApp to have run first; if the file is absent or unreadable the error is
        // logged and every lookup returns its default.
        try (InputStream in = x.app().getAssets().open("platform_config.properties")) {
            data.load(in);
        } catch (IOException e) {
            AKLogUtil.e("PlatformConfig", "platform_config.properties not read: " + e);
        }
    }

    public static PlatformConfig getInstance() {
        if (instance == null) {
            instance = new PlatformConfig();
        }
        return instance;
    }

    public String getData(String key, String defaultValue) {
        return data.getProperty(key, defaultValue);
    }
}

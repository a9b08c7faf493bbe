// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): the engine's settings, by section and key.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class Config {
    private final Map<String, String> values = new HashMap<>();

    Config() {
    }

    public void setString(String section, String key, String value) {
        if (value == null) {
            values.remove(section + "/" + key);
        } else {
            values.put(section + "/" + key, value);
        }
    }

    public String getString(String section, String key, String defaultValue) {
        String value = values.get(section + "/" + key);
        return value == null ? defaultValue : value;
    }

    public void setBool(String section, String key, boolean value) {
        values.put(section + "/" + key, value ? "1" : "0");
    }

    public boolean getBool(String section, String key, boolean defaultValue) {
        String value = values.get(section + "/" + key);
        return value == null ? defaultValue : "1".equals(value);
    }
}

// Stand-in for the push SDK's PushPreferences: keeps the sound/vibrate choices and the push id.
package com.urbanairship.push;

public final class PushPreferences {
    private final String pushId;
    private boolean soundEnabled;
    private boolean vibrateEnabled;

    PushPreferences(String pushId) {
        this.pushId = pushId;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public String getPushId() {
        return pushId;
    }
}

/*
 * Pairs a SystemSetting with a per-user enabled flag for chat notifications. It is neither an
 * entity nor Serializable, and the flag may be null.
 */
package ee.valmero.model.chat;

import ee.valmero.model.SystemSetting;

public class ChatNotificationStatus {
    private SystemSetting setting;

    private Boolean enabledForUser;

    public SystemSetting getSetting() {
        return setting;
    }

    public void setSetting(SystemSetting setting) {
        this.setting = setting;
    }

    public Boolean getEnabledForUser() {
        return enabledForUser;
    }

    public void setEnabledForUser(Boolean enabledForUser) {
        this.enabledForUser = enabledForUser;
    }
}

/*
 * Carries two version strings, a minimum supported one and a current one, as a Serializable value
 * with setters and a toString that prints both.
 */
package ee.valmero.model;

import java.io.Serializable;

public class AppVersionData implements Serializable {
    /**
     * Java serialization checks this fixed value, so changing it stops instances written with the
     * old value from being read back.
     */
    private static final long serialVersionUID = 20200420L;

    /**
     * Both values are stored as raw strings; nothing here parses or compares them, and a null
     * field prints as 'null' inside the quotes.
     */
    private String minimumSupportedVersion;
    private String currentVersion;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getMinimumSupportedVersion() {
        return minimumSupportedVersion;
    }

    public void setMinimumSupportedVersion(String minimumSupportedVersion) {
        this.minimumSupportedVersion = minimumSupportedVersion;
    }

    @Override
    public String toString() {
        return "AppVersionData{" +
                "minimumSupportedVersion='" + minimumSupportedVersion + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                '}';
    }
}

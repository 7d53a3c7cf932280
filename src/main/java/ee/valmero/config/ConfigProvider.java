/*
 * Builds server addresses from a region name and a domain by filling per-region templates; "live"
 * and "stage" have their own templates, and any other region gets the test one. The static
 * getConfig maps a config key to a value and returns null for keys it does not handle, while
 * getSignalServer supplies the signal host. Instances read the region from a preference. Each
 * ServerInfo is built lazily on first request and cached after that.
 */
package ee.valmero.config;

import ee.valmero.prefs.StringPreference;

public class ConfigProvider {

  public static final String MAIN_SERVER_URL = "MAIN_SERVER_URL";
  public static final String LIVE_DOMAIN_WITH_HTTPS = "https://www.%s";
  public static final String STAGE_DOMAIN_WITH_HTTPS = "https://www-stage.%s";
  public static final String TEST_DOMAIN_WITH_HTTPS = "https://www-test.%s";

  public static final String LIVE_DOMAIN = "www.%s";
  public static final String STAGE_DOMAIN = "www-stage.%s";
  public static final String TEST_DOMAIN = "www-test.%s";
  private static final String PUBLIC_SERVER_URL = "PUBLIC_SERVER_URL";
  private static final String PUBLIC_SERVER_PROTOCOL = "PUBLIC_SERVER_PROTOCOL";
  private static final String PUBLIC_SERVER_PORT = "PUBLIC_SERVER_PORT";
  private static final String SIGNAL_SERVER_URL = "SIGNAL_SERVER_URL";
  private static final String SIGNAL_SERVER_PROTOCOL = "SIGNAL_SERVER_PROTOCOL";
  private static final String SIGNAL_SERVER_PORT = "SIGNAL_SERVER_PORT";
  /**
   * Read only when a ServerInfo is first built, so changing the region later does not alter a
   * cached ServerInfo.
   */
  private StringPreference region;

  /**
   * Shortcut that fixes the domain to the single hard-coded default.
   */
  private static String getConfig(String configName, String region) {
    return getConfig(configName, region, "healthportal.example");
  }

  public static String getConfig(String configName, String region, String domain) {
    if (MAIN_SERVER_URL.equals(configName)) {
      switch (region) {
        case "live":
          return String.format(LIVE_DOMAIN_WITH_HTTPS, domain);
        case "stage":
          return String.format(STAGE_DOMAIN_WITH_HTTPS, domain);
        default:
          return String.format(TEST_DOMAIN_WITH_HTTPS, domain);
      }
    }
    if (PUBLIC_SERVER_URL.equals(configName)) {
      switch (region) {
        case "live":
          return String.format(LIVE_DOMAIN, domain);
        case "stage":
          return String.format(STAGE_DOMAIN, domain);
        default:
          return String.format(TEST_DOMAIN, domain);
      }
    }
    if (PUBLIC_SERVER_PROTOCOL.equals(configName)) {
      return "https";
    }
    if (SIGNAL_SERVER_PROTOCOL.equals(configName)) {
      return "https";
    }
    // The domain argument is not used for this key; the signal host depends on the region alone.
    if (SIGNAL_SERVER_URL.equals(configName)) {
      return getSignalServer(region);
    }
    return null;
  }

  public static String getSignalServer(String region) {
    switch (region) {
      case "live":
        return "signal-api.videocall.example";
      case "stage":
        return "signal-api-stage.videocall.example";
      default:
        return "signal-api-test.videocall.example";
    }
  }

  /**
   * Every key, known or not, yields 443.
   */
  private int getPort(String configName) {
    if (PUBLIC_SERVER_PORT.equals(configName)) {
      return 443;
    }
    if (SIGNAL_SERVER_PORT.equals(configName)) {
      return 443;
    }

    return 443;
  }

  /**
   * Null until the matching getter first runs, then reused for the life of the instance.
   */
  private ServerInfo publicServerInfo;
  private ServerInfo signalServerInfo;

  public ConfigProvider(StringPreference region) {
    this.region = region;
  }

  public ServerInfo getPublicServerInfo() {
    if (publicServerInfo == null) {
      String protocol = getConfig(PUBLIC_SERVER_PROTOCOL, region.get());
      String url = getConfig(PUBLIC_SERVER_URL, region.get());
      int port = getPort(PUBLIC_SERVER_PORT);
      publicServerInfo = new ServerInfo(protocol, url, port, "");
    }
    return publicServerInfo;
  }

  public ServerInfo getSignalServerInfo() {
    if (signalServerInfo == null) {
      String protocol = getConfig(SIGNAL_SERVER_PROTOCOL, region.get());
      String url = getConfig(SIGNAL_SERVER_URL, region.get());
      int port = getPort(SIGNAL_SERVER_PORT);
      signalServerInfo = new ServerInfo(protocol, url, port, "");
    }
    return signalServerInfo;
  }
}

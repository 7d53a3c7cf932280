/*
 * Immutable holder of a server's protocol, host, port and context root, which it can join into a
 * REST base URL.
 */
package ee.valmero.config;

public class ServerInfo {

  private static final String REST_URL = "%s://%s:%s/%s";
  private final String protocol;
  private final String url;
  private final int port;
  private final String contextRoot;

  ServerInfo(String protocol, String url, int port, String contextRoot) {
    this.protocol = protocol;
    this.url = url;
    this.port = port;
    this.contextRoot = contextRoot;
  }

  public String getRestUrl() {
    String fullUrl = String.format(REST_URL, protocol, url, port, contextRoot);
    int lastIndex = fullUrl.length() - 1;
    return '/' == fullUrl.charAt(lastIndex) ? fullUrl.substring(0, lastIndex) : fullUrl;
  }

  public String getProtocol() {
    return protocol;
  }

  public String getUrl() {
    return url;
  }

  public int getPort() {
    return port;
  }

  public String getContextRoot() {
    return contextRoot;
  }
}

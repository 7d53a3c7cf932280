/*
 * Base for controllers that recomputes the main server URL on each call from the region of the app
 * that subclasses supply through getDocApp.
 */
package ee.valmero.controller;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.config.ConfigProvider;

public abstract class BaseController {
  private static final String TAG = BaseController.class.getSimpleName();

  public String getBaseUrl() {
    return ConfigProvider.getConfig(ConfigProvider.MAIN_SERVER_URL, getDocApp().getRegion(), "healthportal.example");
  }

  abstract ApplicationEntryPoint getDocApp();
}

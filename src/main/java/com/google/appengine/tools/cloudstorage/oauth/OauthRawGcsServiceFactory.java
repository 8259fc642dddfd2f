package com.google.appengine.tools.cloudstorage.oauth;

import com.google.appengine.api.urlfetch.URLFetchServiceFactory;
import com.google.appengine.tools.cloudstorage.RawGcsService;

/**
 * Gives access to an OAuth enabled version of {@link RawGcsService}.
 *
 */
public final class OauthRawGcsServiceFactory {
  /**
   * One fetch service is built when the class loads and shared by every service this factory
   * returns, so all instances request the same OAuth scopes.
   */
  private static final AppIdentityOAuthURLFetchService appIdFetchService =
      new AppIdentityOAuthURLFetchService(
          URLFetchServiceFactory.getURLFetchService(), OauthRawGcsService.OAUTH_SCOPES);
  /**
   * Private so the class is only used through its static method.
   */
  private OauthRawGcsServiceFactory() {
  }

  /**
   * Returns an instance of {@link OauthRawGcsService} that uses the Application Identity API to
   * authenticate to GCS.
   */
  public static RawGcsService createOauthRawGcsService() {
    return new OauthRawGcsService(appIdFetchService);
  }
}

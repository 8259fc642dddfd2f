/*
 * Checks that two calls to the OAuth factory build two distinct OauthRawGcsService objects that
 * hold the very same AppIdentityOAuthURLFetchService.
 */
package com.google.appengine.tools.cloudstorage.oauth;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.appengine.tools.cloudstorage.RawGcsService;

import org.junit.Test;

import java.lang.reflect.Field;

public class OauthRawGcsServiceFactoryTest {

	@Test
	public void servicesShareTheOneFetchService() throws Exception {
		RawGcsService first = OauthRawGcsServiceFactory.createOauthRawGcsService();
		RawGcsService second = OauthRawGcsServiceFactory.createOauthRawGcsService();
		assertTrue(first instanceof OauthRawGcsService);
		assertNotSame(first, second);
		// The urlfetch field is private, so reflection opens it to compare the two instances by
		// identity.
		Field fetch = OauthRawGcsService.class.getDeclaredField("urlfetch");
		fetch.setAccessible(true);
		assertTrue(fetch.get(first) instanceof AppIdentityOAuthURLFetchService);
		assertSame(fetch.get(first), fetch.get(second));
	}
}

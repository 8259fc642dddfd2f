/*
 * Calls ServerUtilities against the local AppServer: a name can be reserved only once, add accepts
 * only registered names, and an uploaded clip stays downloadable until it has been deleted twice.
 */
package com.rm.oomphi.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.rm.oomphi.AppTest;

import org.junit.Test;

public class ServerUtilitiesTest extends AppTest {

	@Test
	public void takenNameAndUnknownFriendAreRefused() throws Exception {
		assertEquals("accepted", ServerUtilities.registration("alice"));
		// A second registration of the same name must get any reply other than accepted.
		assertNotEquals("accepted", ServerUtilities.registration("alice"));
		assertEquals("accepted", ServerUtilities.add("alice"));
		assertNotEquals("accepted", ServerUtilities.add("bob"));
	}

	@Test
	public void clipForTwoStaysUntilBothDeleted() throws Exception {
		String name = "alice_01-01-2026_10.00.00*2,3*.mp4";
		clip(name);
		assertEquals("Succesful upload!", ServerUtilities.upload(name));
		// One delete is not enough for this clip; the test expects the second to remove it.
		ServerUtilities.delete(name);
		assertEquals("Success", ServerUtilities.download(name));
		ServerUtilities.delete(name);
		assertEquals("error", ServerUtilities.download(name));
	}
}

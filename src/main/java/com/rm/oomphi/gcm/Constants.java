package com.rm.oomphi.gcm;

/**
 * Constants for the GCM
 */
public interface Constants {
    /**
     * The project number for the Google project.
     */
    String SENDER_ID = "YOUR_SENDER_ID";
    /**
     * Base address of the application server that registration and video transfers go to.
     */
    String SERVER_URL = "http://app-server.example";
}

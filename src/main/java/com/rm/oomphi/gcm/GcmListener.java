package com.rm.oomphi.gcm;

/** This is to report to any listener about the success or failure of registration
 * */
public interface GcmListener {
    /**
     * The true or false argument reports whether registration succeeded.
     */
    public void onRegister(boolean status);
}

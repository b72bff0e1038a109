/*
 * Checked exception whose only data is the message passed to Exception.
 */
package com.zenmerix.youneng.exception;

public class DeviceException extends Exception {

    public DeviceException(String msg) {
        super(msg);
    }
}

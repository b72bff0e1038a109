/*
 * Checked exception whose only data is the message passed to Exception.
 */
package com.zenmerix.youneng.exception;

public class BluetoothConnectException extends Exception {

    public BluetoothConnectException(String msg) {
        super(msg);
    }
}

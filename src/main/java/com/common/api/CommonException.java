/*
 * Checked root of the library's printer faults; one catch of it covers every fault type here.
 */
package com.common.api;

/**
 * Base of the exceptions that the printer calls throw.
 */
public class CommonException extends Exception {

    public CommonException() {
        super();
    }

    public CommonException(String message) {
        super(message);
    }

}

/*
 * Checked fault with no message; a catch of CommonException covers it.
 */
package com.common.api;

/**
 * An internal fault of the library.
 */
public class InternalErrorException extends CommonException {

    public InternalErrorException() {
        super();
    }

}

/*
 * Checked fault with no message, caught together with the others as CommonException.
 */
package com.common.api.printer;

import com.common.api.CommonException;

/**
 * The printer is out of paper.
 */
public class NoPaperException extends CommonException {

    public NoPaperException() {
        super();
    }

}

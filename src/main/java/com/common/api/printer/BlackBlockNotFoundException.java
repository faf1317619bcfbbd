/*
 * Checked fault with no message; EscPosTest expects the system path to pass its class through
 * unchanged.
 */
package com.common.api.printer;

import com.common.api.CommonException;

/**
 * The printer did not find the black mark on the paper.
 */
public class BlackBlockNotFoundException extends CommonException {

    public BlackBlockNotFoundException() {
        super();
    }

}

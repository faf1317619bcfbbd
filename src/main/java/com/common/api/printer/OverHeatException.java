/*
 * Checked fault with no message; EscPosTest expects the system path to pass its class through.
 */
package com.common.api.printer;

import com.common.api.CommonException;

/**
 * The print head is overheated.
 */
public class OverHeatException extends CommonException {

    public OverHeatException() {
        super();
    }

}

/*
 * Stand-in for the ESC/POS implementation that the system of a TPS900 or TPS900MB device carries,
 * which this machine lacks. It prints nothing: it writes the bytes it receives, as hex, as one
 * android.util.Log message under the tag "SystemEscPos", then throws the printer fault held in
 * fault, which stays null unless a test's own call sets it.
 */
package com.common.sdk.thermalprinter.escpos;

import android.content.Context;
import android.util.Log;

import com.common.api.CommonException;
import com.common.api.util.StringUtil;

public class EscPos {

    private static final String TAG = "SystemEscPos";

    /**
     * The fault the next calls report, as a device out of paper, overheated or missing its black
     * mark would; null prints.
     */
    public static CommonException fault = null;

    public EscPos(Context context) {
    }

    public void EscPosCommandExe(byte[] data) throws CommonException {
        Log.i(TAG, "EscPosCommandExe(" + StringUtil.toHexString(data) + ")");
        if (fault != null) {
            throw fault;
        }
    }

}

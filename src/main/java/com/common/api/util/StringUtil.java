/*
 * Names the device models the library tells apart, spelled exactly as Build.MODEL gives them, and
 * turns bytes into hex text, as the SystemEscPos log shows.
 */
package com.common.api.util;

/**
 * String helpers and the device models that the library tells apart.
 */
public class StringUtil {

    /**
     * Device models, named as android.os.Build.MODEL reports them.
     */
    public enum DeviceModelEnum {
        TPS900, TPS900MB
    }

    /**
     * Two upper-case hex digits a byte, e.g. {0x1B, 0x40} gives "1B40".
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // The mask gives 0 to 255, so (byte) 0x9D prints as 9D, not as the sign-extended
            // FFFFFF9D.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

}

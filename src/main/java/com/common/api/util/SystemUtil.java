/*
 * Compares Build.MODEL exactly, case included, with each model name in declaration order; after
 * ShadowBuild.setModel("TPS900") getDeviceType gives 0, TPS900MB gives 1, and any other model
 * gives -1.
 */
package com.common.api.util;

import android.os.Build;

/**
 * Facts about the device the library runs on.
 */
public class SystemUtil {

    /**
     * The ordinal of the StringUtil.DeviceModelEnum constant named as Build.MODEL, else -1.
     */
    public static int getDeviceType() {
        for (StringUtil.DeviceModelEnum model : StringUtil.DeviceModelEnum.values()) {
            if (model.name().equals(Build.MODEL)) {
                return model.ordinal();
            }
        }
        return -1;
    }

}

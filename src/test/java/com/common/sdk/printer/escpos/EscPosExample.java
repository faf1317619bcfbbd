/*
 * Sends every log message to standard output through ShadowLog.stream, so the calls the job makes
 * under the UsbThermalPrinter or SystemEscPos tag appear as they happen. The model, if one is
 * given, is set before EscPos is built. A CommonException is printed with its stack trace and the
 * run passes, while any other exception fails it.
 */
package com.common.sdk.printer.escpos;

import com.common.api.CommonException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The library's start: hands the bytes of the file named by -Descpos.file to EscPos once, as an
 * app would, and shows what the printer receives. -Descpos.model sets the device's model.
 * Run with: mvn -q test -Dtest=EscPosExample -Descpos.file=receipt.bin
 */
@RunWith(RobolectricTestRunner.class)
public class EscPosExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        String model = System.getProperty("escpos.model");
        if (model != null) {
            ShadowBuild.setModel(model);
        }
        // Without -Descpos.file, Paths.get receives null and throws NullPointerException.
        byte[] bytes = Files.readAllBytes(Paths.get(System.getProperty("escpos.file")));
        try {
            new EscPos(RuntimeEnvironment.getApplication()).EscPosCommandExe(bytes);
        } catch (CommonException e) {
            e.printStackTrace(System.out);
        }
    }

}

/*
 * Feeds ESC/POS byte arrays built by bytes to EscPos and compares, in order, the messages logged
 * under the UsbThermalPrinter tag, where each job is expected to open with INIT. Images are read
 * back from their logged dot rows, either literally or through decode with ZXing. ShadowLog keeps
 * its messages until cleared, so a second print that is compared needs a clear first. The static
 * fault of the system EscPos is shared as well and is reset in a finally.
 */
package com.common.sdk.printer.escpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.common.api.CommonException;
import com.common.api.printer.BlackBlockNotFoundException;
import com.common.api.printer.NoPaperException;
import com.common.api.printer.OverHeatException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Each job of the library through EscPosCommandExe, read off what the printer stand-in logged.
 */
@RunWith(RobolectricTestRunner.class)
public class EscPosTest {

    private static final byte ESC = 0x1b;
    private static final byte GS = 0x1d;
    private static final byte LF = 0x0a;
    /**
     * These are the calls that each job's opening ESC @ is expected to log, so they fill log
     * entries 0 to 5; afterInit puts them first.
     */
    private static final List<String> INIT = Arrays.asList("stop()", "start(0)", "reset()",
            "setGray(6)", "setMonoSpace(true)", "setGray(6)");

    /** Joins bytes, chars and strings (as ISO-8859-1) into one command array. */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof String) {
                out.writeBytes(((String) part).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            } else if (part instanceof Character) {
                out.write((Character) part);
            } else {
                // As in the char branch, only the low eight bits are written, so 0xff and (byte)
                // -1 both give FF.
                out.write(((Number) part).intValue());
            }
        }
        return out.toByteArray();
    }

    /** Sends each call to one EscPos, as an app would, and returns what the printer received. */
    private static List<String> print(byte[]... calls) throws CommonException {
        // Each print gets a fresh EscPos, so every print's bytes must start with ESC @; the log,
        // unlike the EscPos, carries over between prints.
        EscPos escPos = new EscPos(RuntimeEnvironment.getApplication());
        for (byte[] call : calls) {
            escPos.EscPosCommandExe(call);
        }
        return printer();
    }

    private static List<String> printer() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UsbThermalPrinter")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** INIT, then the given calls. */
    private static List<String> afterInit(String... calls) {
        List<String> all = new ArrayList<>(INIT);
        all.addAll(Arrays.asList(calls));
        return all;
    }

    /** Decodes the image that printLogo logged first at or after index from, on white paper. */
    private static Result decode(List<String> log, int from) throws Exception {
        int at = from;
        // A printLogoRaw entry doesn't stop the scan, because it goes on with R rather than (; if
        // no printLogo is left, log.get throws IndexOutOfBoundsException.
        while (!log.get(at).startsWith("printLogo(")) {
            at++;
        }
        // Each run of non-digits becomes a space, so printLogo(80x80) gives 80 and 80; the dot
        // rows are the next height entries.
        String[] size = log.get(at).replaceAll("\\D+", " ").trim().split(" ");
        // Twenty white columns on each side give ZXing a quiet zone, so an 80x80 image becomes a
        // 120 by 80 bitmap, with each '#' shifted right by 20.
        int width = Integer.parseInt(size[0]) + 40;
        int height = Integer.parseInt(size[1]);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xffffffff);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width - 40; x++) {
                if (log.get(at + 1 + y).charAt(x) == '#') {
                    pixels[y * width + x + 20] = 0xff000000;
                }
            }
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return new MultiFormatReader().decode(image, Map.of(DecodeHintType.TRY_HARDER, true));
    }

    @Test
    public void printText() throws Exception {
        assertEquals(afterInit("addString(Hello)", "addString(World)", "printString()"),
                print(bytes(ESC, '@', "Hello", LF, "World", LF)));
        // Before that, the first call is expected to log a printString of its own with nothing
        // added, and A waits for the second call's LF.
        ShadowLog.clear();
        // One text byte that ends a call is kept for the next line feed.
        assertEquals(afterInit("printString()", "addString(A)", "printString()"),
                print(bytes(ESC, '@', "A"), bytes(LF)));
        ShadowLog.clear();
        // A cut (GS V m, GS V 66 n) is consumed whole: nothing of it is printed.
        assertEquals(afterInit("addString(A)", "addString(B)", "printString()"),
                print(bytes(ESC, '@', "A", LF, GS, 'V', 1, GS, 'V', 66, 3, "B", LF)));
        try {
            print(bytes("Hello", LF));
            fail();
        } catch (CommonException e) {
            assertEquals("Equipment not initialized", e.getMessage());
        }
    }

    @Test
    public void formatText() throws Exception {
        // The calls are expected in order: ESC a 1 gives setAlgin(1); ESC E 1 and ESC G 0 give
        // setBold; ESC - 1 gives setUnderline(true); ESC ! 0x39 alone gives four calls, from
        // setTextSize(17) to setUnderline(false); GS ! 0x70 gives enlargeFontSize(2, 1); ESC M 0
        // gives setTextSize(24); GS B 1 gives setHighlight; ESC 3 200 and ESC 2 give
        // setLineSpace(200) and (0); ESC SP 5 gives nothing.
        assertEquals(afterInit("setAlgin(1)", "setBold(true)", "setBold(false)", "setUnderline(true)",
                        "setTextSize(17)", "setBold(true)", "enlargeFontSize(2, 2)", "setUnderline(false)",
                        "enlargeFontSize(2, 1)", "setTextSize(24)", "setHighlight(true)", "setLineSpace(200)",
                        "setLineSpace(0)", "addString(Hi)", "printString()"),
                print(bytes(ESC, '@', ESC, 'a', 1, ESC, 'E', 1, ESC, 'G', 0, ESC, '-', 1, ESC, '!', 0x39,
                        GS, '!', 0x70, ESC, 'M', 0, GS, 'B', 1, ESC, '3', 200, ESC, '2', ESC, ' ', 5,
                        "Hi", LF)));
        ShadowLog.clear();
        assertFalse(print(bytes(ESC, '@', ESC, 'a', 7)).contains("setAlgin(7)"));
    }

    /**
     * After ESC t 1, 0x9d is still expected to read as Ø, so the page chosen before stays in
     * effect; ESC R is expected to pick the page as well.
     */
    @Test
    public void choseCodePage() throws Exception {
        // 0x9d is Ø in IBM850 (ESC t 2 and ESC R 1) and Ù in IBM860 (ESC R 2); ESC t 1 is empty.
        assertEquals(afterInit("addString(Ø)", "addString(Ø)", "addString(abcØ)", "addString(Ù)",
                        "printString()"),
                print(bytes(ESC, '@', ESC, 't', 2, 0x9d, LF, ESC, 't', 1, 0x9d, LF,
                        ESC, 'R', 1, "abc", 0x9d, LF, ESC, 'R', 2, 0x9d, LF)));
    }

    @Test
    public void feedPaper() throws Exception {
        // ESC J 3 is expected as a blank image 8 dots wide and 3 rows high, logged after AB is
        // added but before any printString; ESC d 0 logs nothing.
        assertEquals(afterInit("addString(AB)", "printLogoRaw(8x3)", "........", "........", "........",
                        "addString(C)", "printString()"),
                print(bytes(ESC, '@', "AB", ESC, 'J', 3, ESC, 'd', 0, "C", LF)));
    }

    @Test
    public void printBarcode() throws Exception {
        Object[][] codes = {
                {0, "01234567890", BarcodeFormat.UPC_A}, {66, "0123456", BarcodeFormat.UPC_E},
                {2, "590123412345", BarcodeFormat.EAN_13}, {68, "9638507", BarcodeFormat.EAN_8},
                {4, "CODE39", BarcodeFormat.CODE_39}, {70, "12345678", BarcodeFormat.ITF},
                {6, "40156", BarcodeFormat.CODABAR}, {72, "CODE93", BarcodeFormat.CODE_93},
        };
        for (Object[] code : codes) {
            ShadowLog.clear();
            String data = (String) code[1];
            List<String> log = print(bytes(ESC, '@', GS, 'h', 40, GS, 'k', code[0], data.length(), data));
            Result result = decode(log, 0);
            assertEquals(code[2], result.getBarcodeFormat());
            // The check uses startsWith because the decoded text may add a check digit: these 11
            // UPC-A digits decode as 12.
            assertTrue(result.getText().startsWith(data));
        }
        // CODE128's code sets become text; the readable text is printed above and below, small.
        ShadowLog.clear();
        // These commands set readable text above and below, font 1 and bar width 3. Of the 8 data
        // bytes, {B picks code set B for AB and {C picks code set C, where 12 and 34 each stand
        // for two digits, so the text reads AB1234.
        List<String> log = print(bytes(ESC, '@', GS, 'H', 3, GS, 'f', 1, GS, 'w', 3,
                GS, 'k', 73, 8, "{BAB{C", 12, 34, "X", LF));
        // Entries 6 to 10 come right after INIT: a flush, then the text above the bars at size 16,
        // printed, and then size 24 restored.
        assertEquals(Arrays.asList("printString()", "setTextSize(16)", "addString(AB1234)", "printString()",
                "setTextSize(24)"), log.subList(6, 11));
        assertEquals("AB1234", decode(log, 11).getText());
        assertEquals(Arrays.asList("setTextSize(16)", "addString(AB1234)", "printString()", "setTextSize(24)",
                "addString(X)", "printString()"), log.subList(log.size() - 6, log.size()));
        ShadowLog.clear();
        assertFalse(print(bytes(ESC, '@', GS, 'k', 9, 2, "12")).toString().contains("printLogo"));
        try {
            print(bytes(ESC, '@', GS, 'k', 2, 3, "ABC"));
            fail();
        } catch (CommonException e) {
            // data that EAN-13 can't encode
        }
    }

    @Test
    public void printQrCode() throws Exception {
        // Each GS ( k gives pL pH, the count of bytes after them, then 49 and a function. Function
        // 67 sets module size 2, 69 sets error correction, 80 with 48 stores the data (pL 8 covers
        // 49, 80, 48 and the five letters of hello), and 81 with 48 prints.
        List<String> log = print(bytes(ESC, '@', GS, '(', 'k', 3, 0, 49, 67, 2, GS, '(', 'k', 3, 0, 49, 69, 0x33,
                GS, '(', 'k', 8, 0, 49, 80, 48, "hello", GS, '(', 'k', 3, 0, 49, 81, 48, "X", LF,
                GS, '(', 'k', 3, 0, 49, 81, 48));
        // The 80 by 80 QR image comes straight after INIT and fills entries 6 to 86 with its
        // header and rows, so entry 87 is the first entry after it.
        assertEquals("printLogo(80x80)", log.get(6));
        Result result = decode(log, 6);
        assertEquals(BarcodeFormat.QR_CODE, result.getBarcodeFormat());
        assertEquals("hello", result.getText());
        // The data went with the first print: the second prints nothing.
        assertEquals(Arrays.asList("addString(X)", "printString()"), log.subList(87, log.size()));
    }

    @Test
    public void printRasterImage() throws Exception {
        // 16 x 2 dots, centred: 184 blank dots before each row.
        String blank = ".".repeat(184);
        // Each row is 2 bytes, with the leftmost dot in the high bit: 0xff 0x00 gives eight # then
        // eight dots, and 0x0f 0xf0 gives the middle eight. The width of 200 is the 184 blank dots
        // plus 16.
        assertEquals(afterInit("setAlgin(1)", "printLogoRaw(200x2)", blank + "########........",
                        blank + "....########....", "addString(X)", "printString()"),
                print(bytes(ESC, '@', ESC, 'a', 1, GS, 'v', '0', 0, 16, 0, 2, 0, 0xff, 0x00, 0x0f, 0xf0, "X", LF)));
        ShadowLog.clear();
        // Only one of the four image bytes is sent, so no image is expected.
        assertFalse(print(bytes(ESC, '@', GS, 'v', '0', 0, 16, 0, 2, 0, 0xff)).toString().contains("printLogoRaw"));
    }

    @Test
    public void printBitImage() throws Exception {
        // ESC * 1 2 0 sends two one-byte columns with the top dot in the high bit: 0x80 blackens
        // the top of column 1 and 0x01 the bottom of column 2, giving the first and last rows
        // below.
        List<String> log = print(bytes(ESC, '@', ESC, '*', 1, 2, 0, 0x80, 0x01, ESC, '*', 0x20, 1, 0, 0x80, 0, 1,
                "X", LF));
        assertEquals(Arrays.asList("printLogoRaw(2x8)", "#.", "..", "..", "..", "..", "..", "..", ".#"),
                log.subList(6, 15));
        // 24-dot columns, doubled: the top and bottom dots of a two-dot-wide column.
        assertEquals("printLogoRaw(2x24)", log.get(15));
        // ESC * 0x20 1 0 sends one 3-byte column: 0x80 blackens dot 0 (entry 16) and 0x01 blackens
        // dot 23 (entry 16 + 23 = 39), while dot 1 (entry 17) stays white.
        assertEquals(Arrays.asList("##", "..", "##", "addString(X)", "printString()"),
                Arrays.asList(log.get(16), log.get(17), log.get(39), log.get(40), log.get(41)));
        ShadowLog.clear();
        assertFalse(print(bytes(ESC, '@', ESC, '*', 0x21, 2, 0, 1, 2, 3)).toString().contains("printLogoRaw"));
    }

    @Test
    public void usePageMode() throws Exception {
        // A 128 x 48 area holds 2 rows of 10 characters; only the text goes, cut to the area, each
        // print moved by the same offset. FF drops what it printed, ESC FF keeps it.
        List<String> log = print(bytes(ESC, '@', ESC, 'W', 0, 0, 0, 0, 128, 0, 48, 0, ESC, 'L', ESC, '$', 64, 0,
                "12345", 0x0c, "678901234567890ABCDE", GS, '\\', 24, 0, ESC, 0x0c, "more", 0x18, ESC, 0x0c,
                ESC, 'S', "line", LF));
        // ESC W sets a 128 by 48 area at 0, 0, and ESC $ 64 0 moves its left edge to 64, so the
        // right indent falls from 256 to 192. GS \ 24 0 moves 24 dots down, which leaves room for
        // only one of the two rows, so only 6789012345 prints. CAN empties the page, so the third
        // print has no text. After ESC S both indents are 0, yet the text keeps offset 64.
        assertEquals(afterInit("setRightIndent(256)", "setLeftIndent(0)",
                "setRightIndent(192)", "setLeftIndent(64)", "walkPaper(0)", "addString(12345)", "printString()",
                "walkPaper(0)",
                "setRightIndent(192)", "setLeftIndent(64)", "walkPaper(24)", "addString(6789012345)", "printString()",
                "walkPaper(0)",
                "setRightIndent(192)", "setLeftIndent(64)", "walkPaper(24)", "walkPaper(0)",
                "setLeftIndent(0)", "setRightIndent(0)", "addStringOffset(64, line)", "printString()"), log);
    }

    @Test
    public void positionText() throws Exception {
        // ESC $ 100 0 is expected to put Hello at 96, and ESC \ 16 0 to add 16 to that, giving 112
        // whatever Hello's width. GS T 0 logs nothing. GS W 0x2c 1, a width of 0x2c + 256 = 300,
        // is expected as setRightIndent(44).
        assertEquals(afterInit("addStringOffset(96, Hello)", "addStringOffset(112, X)", "setLeftIndent(40)",
                        "setRightIndent(44)", "addString(Y)", "printString()"),
                print(bytes(ESC, '@', ESC, '$', 100, 0, "Hello", LF, ESC, '\\', 16, 0, "X", LF, GS, 'T', 0,
                        GS, 'L', 40, 0, GS, 'W', 0x2c, 1, "Y", LF)));
    }

    /**
     * GS ( K 2 0 49 3 gives setGray(3); with 13 in place of 3, nothing is expected.
     */
    @Test
    public void setDensity() throws Exception {
        // GS ( with an unknown function is skipped whole.
        assertEquals(afterInit("setGray(3)", "addString(Q)", "printString()"),
                print(bytes(ESC, '@', GS, '(', 'K', 2, 0, 49, 3, GS, '(', 'K', 2, 0, 49, 13,
                        GS, '(', 'E', 3, 0, 1, 2, 3, "Q", LF)));
    }

    @Test
    public void printOnSystemDevice() throws Exception {
        // TPS900 is the first model StringUtil.DeviceModelEnum names, so SystemUtil.getDeviceType
        // gives 0, and the job is expected under the SystemEscPos tag instead.
        ShadowBuild.setModel("TPS900");
        EscPos escPos = new EscPos(RuntimeEnvironment.getApplication());
        escPos.EscPosCommandExe(bytes(ESC, '@', "Hi", LF));
        // The bytes are expected unchanged: ESC @ H i LF is 1B 40 48 69 0A.
        assertEquals("EscPosCommandExe(1B4048690A)", ShadowLog.getLogsForTag("SystemEscPos").get(0).msg);
        assertTrue(printer().isEmpty());
        CommonException[] faults = {new NoPaperException(), new OverHeatException(),
                new BlackBlockNotFoundException(), new CommonException("jam")};
        try {
            for (CommonException fault : faults) {
                // This is a static field: each fault is thrown on the next call, and the catch
                // checks only the fault's class, not its identity.
                com.common.sdk.thermalprinter.escpos.EscPos.fault = fault;
                try {
                    escPos.EscPosCommandExe(bytes(LF));
                    fail();
                } catch (CommonException e) {
                    assertSame(fault.getClass(), e.getClass());
                }
            }
        } finally {
            // The reset sits in finally because the field outlives this test and would make later
            // system-path calls throw.
            com.common.sdk.thermalprinter.escpos.EscPos.fault = null;
        }
    }

}

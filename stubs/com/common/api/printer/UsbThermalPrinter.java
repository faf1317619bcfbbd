/*
 * Stand-in for the terminal's built-in thermal printer, which this machine lacks. It prints
 * nothing: each call writes one android.util.Log message under the tag "UsbThermalPrinter", the
 * method's name and its arguments. The image calls then write the image's dot rows, a line each,
 * '#' for a black dot and '.' for a white one.
 */
package com.common.api.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.common.api.CommonException;

public class UsbThermalPrinter {

    private static final String TAG = "UsbThermalPrinter";

    public UsbThermalPrinter(Context context) {
    }

    private void log(String call) {
        Log.i(TAG, call);
    }

    public void start(int mode) throws CommonException {
        log("start(" + mode + ")");
    }

    public void stop() throws CommonException {
        log("stop()");
    }

    public void reset() throws CommonException {
        log("reset()");
    }

    public void setGray(int level) throws CommonException {
        log("setGray(" + level + ")");
    }

    public void setMonoSpace(boolean monoSpace) throws CommonException {
        log("setMonoSpace(" + monoSpace + ")");
    }

    public void setAlgin(int mode) throws CommonException {
        log("setAlgin(" + mode + ")");
    }

    public void setBold(boolean bold) throws CommonException {
        log("setBold(" + bold + ")");
    }

    public void setUnderline(boolean underline) throws CommonException {
        log("setUnderline(" + underline + ")");
    }

    public void setHighlight(boolean highlight) throws CommonException {
        log("setHighlight(" + highlight + ")");
    }

    public void setTextSize(int size) throws CommonException {
        log("setTextSize(" + size + ")");
    }

    public void enlargeFontSize(int widthMultiple, int heightMultiple) throws CommonException {
        log("enlargeFontSize(" + widthMultiple + ", " + heightMultiple + ")");
    }

    public void setLineSpace(int lineSpace) throws CommonException {
        log("setLineSpace(" + lineSpace + ")");
    }

    public void setLeftIndent(int indent) throws CommonException {
        log("setLeftIndent(" + indent + ")");
    }

    public void setRightIndent(int indent) throws CommonException {
        log("setRightIndent(" + indent + ")");
    }

    public void walkPaper(int line) throws CommonException {
        log("walkPaper(" + line + ")");
    }

    public void addString(String content) throws CommonException {
        log("addString(" + content + ")");
    }

    public void addStringOffset(int offset, String content) throws CommonException {
        log("addStringOffset(" + offset + ", " + content + ")");
    }

    public void printString() throws CommonException {
        log("printString()");
    }

    /**
     * A dot is black where the pixel's red, green and blue average below 128, whatever its alpha.
     */
    public void printLogo(Bitmap bitmap, boolean isBuffer) throws CommonException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        log("printLogo(" + width + "x" + height + ")");
        for (int y = 0; y < height; y++) {
            StringBuilder row = new StringBuilder(width);
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
                row.append(gray < 128 ? '#' : '.');
            }
            log(row.toString());
        }
    }

    /**
     * Rows of (width + 7) / 8 bytes, the leftmost dot of each byte in its high bit.
     */
    public void printLogoRaw(byte[] data, int width, int height, boolean isBuffer) throws CommonException {
        log("printLogoRaw(" + width + "x" + height + ")");
        int rowBytes = (width + 7) / 8;
        for (int y = 0; y < height; y++) {
            StringBuilder row = new StringBuilder(width);
            for (int x = 0; x < width; x++) {
                int dot = (data[y * rowBytes + x / 8] >> (7 - x % 8)) & 1;
                row.append(dot == 1 ? '#' : '.');
            }
            log(row.toString());
        }
    }

}

/*
 * Interprets a byte stream of ESC/POS printer commands and renders it on a UsbThermalPrinter, or,
 * on two device models, hands the whole stream to another class loaded by reflection.
 * EscPosCommandExe scans the bytes. Plain bytes collect in printerBuffer as text, and each byte
 * listed in EscPosUtil.ComType starts a command that EscPosHandle routes to the ESC or GS
 * dispatcher. Each handler returns how many bytes it consumed, so the scan can skip past its
 * parameters. Handlers either change printer settings at once or update fields such as alignment,
 * offset, page area and barcode and QR settings that later prints read. Line feeds and similar
 * commands flush the buffered text, and ESC initialization must come before most other commands.
 */
package com.common.sdk.printer.escpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.common.api.CommonException;
import com.common.api.InternalErrorException;
import com.common.api.printer.BlackBlockNotFoundException;
import com.common.api.printer.NoPaperException;
import com.common.api.printer.OverHeatException;
import com.common.api.printer.UsbThermalPrinter;
import com.common.api.util.StringUtil;
import com.common.api.util.SystemUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;

/**
 * Implementation of EscPos class, ESC/POS commands are included to execute
 */
public class EscPos {

    /**
     * All output goes through this printer, which the constructor creates from the given Context.
     */
    UsbThermalPrinter mThermalprinter = null;

    /**
     * Kept so the reflectively created delegate in EscPosCommandExeSystem can be built with the
     * same Context.
     */
    private Context mContext;

    /**
     * New an instance
     *
     * @param contex Context
     */
    public EscPos(Context contex) {
        mContext = contex;
        mThermalprinter = new UsbThermalPrinter(contex);
    }

    private final String TAG = "ESCPOS";
    /**
     * Because this is fixed to true, LOG writes every message at error level.
     */
    private final boolean debug = true;
    /**
     * HRI size codes accepted by GS SET_HRI_SIZE; when a barcode's text is printed they become
     * text sizes 24 and 16.
     */
    private final int HRI_SIZE_GENERAL = 0; // 24x24
    private final int HRI_SIZE_SMALL = 1; // 16x16

    /**
     * HRI positions accepted by GS SET_HRI: 1 prints the barcode text above the bars, 2 below, 3
     * both and 0 neither.
     */
    private final int HRI_NONE = 0;
    private final int HRI_TOP = 1;
    private final int HRI_UNDER = 2;
    private final int HRI_TOP_UNDER = 3;
    /**
     * Text bytes received since the last flush, null when nothing is pending. Only
     * EscPosHandleBuferPrint decodes it, using mcharset. Bytes still pending at the end of one
     * EscPosCommandExe call are joined with the next call's text before decoding.
     */
    private byte[] printerBuffer;
    private int mHriSize = HRI_SIZE_GENERAL;

    private int mHriPosion = HRI_NONE;

    /**
     * Bar height in dots handed to the barcode writer; GS SET_BARCORE_HIGHT replaces it with a
     * byte from 0 to 255.
     */
    private int mBarcodeHight = 108;

    /**
     * Requested image width handed to the barcode writer together with mBarcodeHight.
     */
    private int mBarcodeWide = 2;

    /**
     * Alignment code: 0 left, 1 center, 2 right. Text alignment is sent to the printer directly;
     * this copy is for the raster image handlers, which pad each row themselves.
     */
    private int mAlgin = 0;

    /**
     * Character cell in dots for the current font, 12 x 24 or 9 x 17; page mode divides the area
     * by it to find how many characters fit.
     */
    private int mFontWidth = 12;

    private int mFontHeigh = 24;
    /**
     * Charset used to decode buffered text and given as the character set hint when encoding QR
     * codes; the ESC charset commands replace it.
     */
    private String mcharset = "UTF-8";
    private boolean isInverse = false;
    /**
     * Width of the print head in dots; horizontal positions, widths and indents are clamped
     * against it.
     */
    public static final int MAX_DOTS_PER_LINE = 384;
    public static final int ESC_POS_HEAD_LEN = 1;
    /**
     * Page-mode area: mX and mY are its origin and mDx and mDy its width and height, all in dots.
     * With these defaults, entering page mode clips mDx to 384 - 360 = 24 dots.
     */
    private int mX = 360;
    private int mY = 0;
    private int mDx = MAX_DOTS_PER_LINE;
    private int mDy = 108;
    /**
     * Horizontal print position in dots, set by ESC $ and the relative offset command. Both round
     * to a multiple of 8, so it stays byte-aligned. Entering page mode and GS SET_OFFSET_START
     * reset it to 0.
     */
    private int mOffest = 0;
    private final int LINE_MODE = 0;
    private final int PAGE_MODE = 1;
    /**
     * LINE_MODE prints text as soon as it is flushed; PAGE_MODE places it inside the mX/mY/mDx/mDy
     * area instead.
     */
    private int mPrinterMode = LINE_MODE;
    /**
     * Character enlargement factors, each 1 or 2, passed together to enlargeFontSize.
     */
    private int mCharWidthSize = 1;
    private int mCharHeightSize = 1;
    /**
     * Left margin in dots from GS SET_LEFT_INDENT, remembered so GS SET_PRINT_WIDTH can derive the
     * right indent from it.
     */
    private int mleftIndent = 0;
    /**
     * Extra vertical offset for page mode. It is added to the feed before printing and subtracted
     * from the area height when counting rows.
     */
    private int mPageModeUprightOfeset = 0;
    /**
     * QR payload stored by GS ( k function 80 and cleared once function 81 prints it.
     */
    private byte[] QcodeData = null;
    /**
     * QR module size; the printed QR bitmap is this times 40 dots square, which is 120 with the
     * default 3.
     */
    private int QcodeSize = 0x03;
    /**
     * Static because encodeAsBitmap is static, so every EscPos instance shares one level.
     */
    private static int QcodeErrorLevel = 0x30;// L M Q H
    /**
     * Set only by ESC INIT. Until then, ESC commands other than INIT, GS commands and LF, FF, CR
     * and CAN throw CommonException.
     */
    private boolean isInit = false;

    /**
     * Logs at error level whenever debug is set.
     */
    private void LOG(String contex) {
        if (debug) {
            Log.e(TAG, contex);
        }
    }

    /**
     * Returns 0 without reading its arguments; FS commands are consumed directly in EscPosHandle.
     */
    private int EscPosFSHandle(byte Cmd, byte[] data) {
        return 0;
    }

    /**
     * Appends buf to printerBuffer by allocating a new array of the combined length and copying
     * both parts, so each append costs the size of everything pending. Example: 5 pending bytes
     * plus 3 new ones give an 8-byte array with the new bytes starting at index 5.
     */
    private void write2PrinterBuffer(byte[] buf) {
        byte[] temp;
        if (printerBuffer != null) {
            temp = printerBuffer;
            printerBuffer = new byte[temp.length + buf.length];
            System.arraycopy(temp, 0, printerBuffer, 0, temp.length);
            System.arraycopy(buf, 0, printerBuffer, temp.length, buf.length);
        } else {
            printerBuffer = new byte[buf.length];
            System.arraycopy(buf, 0, printerBuffer, 0, buf.length);
        }
    }

    /**
     * Prints the pending text. In line mode the whole buffer is decoded and sent, using mOffest as
     * a horizontal offset when it is positive, and the buffer is cleared. In page mode only as
     * much text as the area holds is printed and printerBuffer is left as it is, so callers that
     * want it emptied set it to null themselves.
     */
    private void EscPosHandleBuferPrint() throws CommonException {
        String text = null;
        byte[] printPageBuf;
        int printX;
        int printY;
        if (mPrinterMode == LINE_MODE) {
            if (printerBuffer != null) {
                try {
                    text = new String(printerBuffer, mcharset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    throw new CommonException();
                }
                if (text != null) {
                    if (mOffest > 0) {
                        mThermalprinter.addStringOffset(mOffest, text);
                    } else {
                        mThermalprinter.addString(text);
                    }
                    // Cleared only after decoding succeeds; a decode failure throws
                    // CommonException and keeps the bytes.
                    printerBuffer = null;
                }
            }
        } else {
            // The offset moves this print only; mX keeps the start of the area.
            int pageX = mX;
            if (mOffest > 0) {
                pageX += mOffest;
            }
            // Clips the area width so the area ends at the head edge, and the clipped mDx is kept
            // for later prints. Example: pageX 200 and mDx 384 leave mDx 184 and a right indent of
            // 0.
            if (pageX + mDx > MAX_DOTS_PER_LINE) {
                mDx = MAX_DOTS_PER_LINE - pageX;
            }
            // The area is expressed as left and right indents, so the printer's own text layout
            // stays inside it.
            mThermalprinter.setRightIndent(MAX_DOTS_PER_LINE - pageX - mDx);
            mThermalprinter.setLeftIndent(pageX);
            // Feeds down to the top of the area, plus the upright offset when one is set.
            if (mPageModeUprightOfeset > 0) {
                mThermalprinter.walkPaper(mPageModeUprightOfeset + mY);
            } else {
                mThermalprinter.walkPaper(mY);
            }
            // Grid of characters that fit. With the defaults mDy 108, no upright offset, mDx 384
            // and a 12 x 24 cell, this is 4 rows of 32, so at most 128 bytes are printed.
            printY = (mDy - mPageModeUprightOfeset) / mFontHeigh;
            printX = mDx / mFontWidth;
            printPageBuf = null;
            // A negative area height gives printY below 0, and nothing is copied. The limit counts
            // bytes, not decoded characters.
            if (printerBuffer != null && printY >= 0 && printX >= 0) {
                printPageBuf = new byte[Math.min(printerBuffer.length, printY * printX)];
                if (printerBuffer.length > printX * printY) {
                    System.arraycopy(printerBuffer, 0, printPageBuf, 0, printX * printY);
                } else {
                    System.arraycopy(printerBuffer, 0, printPageBuf, 0, printerBuffer.length);
                }
            }
            if (printPageBuf != null) {
                try {
                    text = new String(printPageBuf, mcharset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    throw new CommonException();
                }
                if (text != null) {
                    mThermalprinter.addString(text);
                    mThermalprinter.printString();
                }
            }
            // Feeds the leftover height that does not fill a whole character row, 108 % 24 = 12
            // dots with the defaults.
            mThermalprinter.walkPaper((mDy - mPageModeUprightOfeset) % mFontHeigh);
        }
    }

    // 打印条码上面的文字位置
    private int EscPosGSSetHri(byte[] data) {
        // GS handlers share one convention. data[0] is the byte after GS, data[1] onward are
        // parameters, and the return value counts every byte consumed including GS: here GS, the
        // sub-command and n. Returning 1 consumes only GS, so the scan in EscPosCommandExe treats
        // the following bytes as text or new commands.
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // Values outside 0 to 3 are refused, and only GS is consumed.
        if (data[1] == HRI_NONE || data[1] == HRI_TOP || data[1] == HRI_UNDER || data[1] == HRI_TOP_UNDER) {
            mHriPosion = data[1];
        } else {
            return 1;
        }
        return CMDLEN;
    }

    // 条码上文字的字号
    private int EscPosGSSetHriSize(byte[] data) {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // Only 0 and 1 are accepted; 1 later prints the barcode text at size 16 instead of 24.
        if (data[1] == HRI_SIZE_GENERAL || data[1] == HRI_SIZE_SMALL) {
            mHriSize = data[1] & 0xff;
        } else {
            return 1;
        }
        return CMDLEN;
    }

    //设置条码高度
    private int EscPosGSSetBarcoreHight(byte[] data) {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // Masking with 0xff reads the byte as 0 to 255 instead of a negative number.
        mBarcodeHight = data[1] & 0xff;
        return CMDLEN;
    }

    //条码线像宽
    private int EscPosGSSetBarcoreSetWide(byte[] data) {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        mBarcodeWide = data[1] & 0xff;
        if (mBarcodeWide > MAX_DOTS_PER_LINE) {
            mBarcodeWide = MAX_DOTS_PER_LINE;
        }
        return CMDLEN;
    }

    /**
     * Prints a barcode from GS k m n d1..dn. data[1] is the type, data[2] the content length n and
     * data[3] onward the content, so barLen + 4 bytes are consumed. Both the 0-6 and the 65-73
     * type codes are read in this length-prefixed form.
     */
    private int EscPosGSPrintBarcore(byte[] data) throws CommonException {
        // Refuses the command when the content would run past the end of data, for example n 12
        // with only 10 bytes after the length.
        if (data.length < 3 || data.length < (data[2] & 0xff) + 3) {
            return 1;
        }
        final int barLen = data[2] & 0xff;
        final byte[] barbytes = new byte[barLen];
        BarcodeFormat coreType = null;
        System.arraycopy(data, 3, barbytes, 0, barLen);
        // Decoded with the platform default charset.
        String barString = new String(barbytes);
        switch (data[1]) {
            case 0:
            case 65:
                coreType = BarcodeFormat.UPC_A;
                break;
            case 1:
            case 66:
                coreType = BarcodeFormat.UPC_E;
                break;
            case 2:
            case 67:
                coreType = BarcodeFormat.EAN_13;
                break;
            case 3:
            case 68:
                coreType = BarcodeFormat.EAN_8;
                break;
            case 4:
            case 69:
                coreType = BarcodeFormat.CODE_39;
                break;
            case 5:
            case 70:
                coreType = BarcodeFormat.ITF;
                break;
            case 6:
            case 71:
                coreType = BarcodeFormat.CODABAR;
                break;
            case 72:
                coreType = BarcodeFormat.CODE_93;
                break;
            case 73:
                coreType = BarcodeFormat.CODE_128;
                // CODE_128 content carries subset selectors, which code128toString turns into the
                // plain text that both the writer and the HRI line use.
                barString = code128toString(barbytes);
                break;
            default:
                return 1;
        }
        // code128toString can return null, for instance when every segment has an unknown
        // selector. Then nothing is printed, but the bytes are still consumed.
        if (barString != null) {
            // Prints whatever text is already queued on the printer, so it does not end up after
            // the barcode.
            mThermalprinter.printString();
            if (mHriPosion == HRI_TOP || mHriPosion == HRI_TOP_UNDER) {
                if (mHriSize == HRI_SIZE_GENERAL) {
                    mThermalprinter.setTextSize(24);
                } else if (mHriSize == HRI_SIZE_SMALL) {
                    mThermalprinter.setTextSize(16);
                }
                mThermalprinter.addString(barString);
                mThermalprinter.printString();
                // Restores the text size of the current font after the HRI line.
                mThermalprinter.setTextSize(mFontHeigh);
            }
            // printBarcode creates and prints the image. If the writer rejects the content it
            // throws CommonException, and the text below is not printed.
            printBarcode(coreType, barString, mBarcodeWide, mBarcodeHight);
            if (mHriPosion == HRI_UNDER || mHriPosion == HRI_TOP_UNDER) {
                if (mHriSize == HRI_SIZE_GENERAL) {
                    mThermalprinter.setTextSize(24);
                } else if (mHriSize == HRI_SIZE_SMALL) {
                    mThermalprinter.setTextSize(16);
                }
                mThermalprinter.addString(barString);
                mThermalprinter.printString();
                mThermalprinter.setTextSize(mFontHeigh);
            }
        }
        return (barLen + 4);
    }

    /**
     * Prints GS v 0 raster data. data[3..6] hold xL xH yL yH, read here as a width in dots and a
     * height in rows, followed by (width + 7) / 8 bytes per row. logLen + 8 bytes are consumed,
     * counting GS and the seven header bytes.
     */
    private int EscPosGSPrintRawLogo(byte[] data) throws CommonException {
        if (data.length < 7) {
            return 1;
        }
        byte[] logo = null;
        final int xL = data[3] & 0xff;
        final int xH = data[4] & 0xff;
        final int yL = data[5] & 0xff;
        final int yH = data[6] & 0xff;
        final int width = xL + 256 * xH;
        final int height = yL + 256 * yH;
        final int logLen = ((width + 7) / 8) * height;
        int initWidth = 0;
        byte[] pointDot;

        // Left padding for the current alignment, in dots. Example: width 100 centered gives (384
        // - 100) / 2 = 142, rounded down to 136, which is 17 whole bytes.
        switch (mAlgin) {
            case 0:
                initWidth = 0;
                break;
            case 1:
                initWidth = (MAX_DOTS_PER_LINE - width) / 2;
                break;
            case 2:
                initWidth = MAX_DOTS_PER_LINE - width;
                break;
            default:
                break;
        }
        // Padding must be whole bytes because rows are shifted by byte copies. An image wider than
        // the head makes it negative, and it is clamped to 0.
        initWidth = initWidth / 8 * 8;
        if (initWidth < 0) {
            initWidth = 0;
        }
        // The length check runs only after the header is parsed; a short image consumes only GS,
        // and its bytes are scanned again as text or commands.
        if (data.length < logLen + 7) {
            LOG("panmk DATA IS SHORT");
            return 1;
        }
        logo = new byte[logLen];
        System.arraycopy(data, 7, logo, 0, logLen);
        // Each output row is the padding bytes, left zero and therefore blank, followed by the
        // image row; in the example above a row is 17 + 13 = 30 bytes.
        pointDot = new byte[(initWidth / 8 + (width + 7) / 8) * height];
        for (int i = 0; i < height; i++) {
            int pointdest = i * (initWidth / 8 + (width + 7) / 8);
            System.arraycopy(logo, (width + 7) / 8 * i, pointDot, initWidth / 8 + pointdest, (width + 7) / 8);
        }
        // The printed width includes the padding, so the printer receives the image already
        // positioned.
        mThermalprinter.printLogoRaw(pointDot, (width + initWidth), height, true);
        return (logLen + 8);
    }

    //设置高亮
    private int EscPosGSSetHighLight(byte[] data) throws CommonException {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // Only bit 0 of n is read.
        if (((data[1] >> 0) & 1) == 1) {
            mThermalprinter.setHighlight(true);
        } else {
            mThermalprinter.setHighlight(false);
        }
        return CMDLEN;
    }

    //设置参考位置
    private int EscPosGSSetOffset2Start(byte[] data) throws CommonException {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // Parameter 0 or '0' first prints the pending text and then clears it; 1 or '1' drops the
        // text unprinted. Both reset the offset, and any other value consumes the command without
        // effect.
        switch (data[1]) {
            case 0:
            case '0':
                EscPosHandleBuferPrint();
                printerBuffer = null;
                mOffest = 0;
                break;
            case '1':
            case 1:
                printerBuffer = null;
                mOffest = 0;
                break;
            default:
                break;
        }
        return CMDLEN;
    }

    //设置左边空隙
    private int EscPosGSSetLeftIndent(byte[] data) throws CommonException {
        final int CMDLEN = 4;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // Little-endian nL + nH * 256, clamped to the head width. Example: nL 0x2C and nH 0x01
        // give 300 dots.
        mleftIndent = (data[1] & 0xff) + (data[2] & 0xff) * 256;
        if (mleftIndent > MAX_DOTS_PER_LINE) {
            mleftIndent = MAX_DOTS_PER_LINE;
        }
        // In page mode the indents come from the page area, so the value is only stored.
        if (mPrinterMode == LINE_MODE) {
            mThermalprinter.setLeftIndent(mleftIndent);
        }
        return CMDLEN;
    }

    /**
     * GS ( k pL pH cn fn ...: params holds the pL + pH * 256 parameter bytes, with params[1] as the
     * function. dataLen + 5 bytes are consumed, counting GS, '(', 'k', pL and pH.
     */
    private int EscPosGSPrinterQcode(byte[] data) throws CommonException {
        // Four bytes are needed before pL and pH at data[2] and data[3] can be read.
        if (data.length < 4) {
            return 1;
        }
        byte function;
        final int dataLen = (data[2] & 0xff) + (data[3] & 0xff) * 0x100;
        // At least cn, fn and one parameter must be present, and all pL + pH * 256 bytes must
        // follow; otherwise only GS is consumed.
        if (data.length < dataLen + 4 || dataLen < 3) {
            return 1;
        }
        final byte[] params = new byte[dataLen];
        System.arraycopy(data, 4, params, 0, dataLen);
        function = params[1];
        switch (function) {
            case 67://设置模块大小
                if (params[2] < 8) {
                    QcodeSize = params[2] & 0xff;
                } else {
                    QcodeSize = 8;
                }
                break;
            case 69://设置纠错输入的错误纠正级别
                // Error levels outside 0x30 to 0x33 leave the previous level in place.
                if (params[2] >= 0x30 && params[2] <= 0x33) {
                    QcodeErrorLevel = params[2] & 0xff;
                }
                break;
            case 80://输入QRCODE符号的数据
                // The stored data is everything after cn, fn and m, dataLen - 3 bytes; a later
                // function 80 replaces it.
                QcodeData = new byte[dataLen - 3];
                System.arraycopy(params, 3, QcodeData, 0, (dataLen - 3));
                break;
            case 81://打印储存在符号存储区域的二维码符号
                // Printing needs m 0x30 and stored data. The QR is encoded from the stored bytes,
                // decoded with the platform default charset, with mcharset as the encoder hint.
                // The data is then dropped, so it prints once.
                if (params[2] == 0x30 && QcodeData != null) {
                    Bitmap bitmap = encodeAsBitmap(new String(QcodeData), mcharset, QcodeSize * 40);
                    mThermalprinter.printLogo(bitmap, true);
                    QcodeData = null;
                }
                break;
            default:
                break;
        }
        return dataLen + 5;
    }

    /**
     * Sets print darkness: a first parameter byte 0x31 with a second from 1 to 12 is passed to
     * setGray, and anything else is consumed without effect. As with the QR handler, dataLen + 5
     * bytes are consumed.
     */
    private int EscPosGSSetGray(byte[] data) throws CommonException {
        if (data.length < 4) {
            return 1;
        }
        final int dataLen = (data[2] & 0xff) + (data[3] & 0xff) * 0x100;
        if (data.length < dataLen + 4 || dataLen < 2) {
            return 1;
        }
        final byte[] params = new byte[dataLen];
        System.arraycopy(data, 4, params, 0, dataLen);
        if (params[0] == 0x31) {
            if (params[1] <= 12 && params[1] > 0) {
                mThermalprinter.setGray(params[1] & 0xff);
            }
        }
        return dataLen + 5;
    }

    /**
     * Routes by the byte after the custom-function code: 0x4b to the darkness handler and 0x6b to
     * the QR handler. Any other function is skipped whole by consuming its pL + pH * 256
     * parameters plus five header bytes.
     */
    private int EscPosGSCustomFun(byte[] data) throws CommonException {
        if (data.length < 4) {
            return 1;
        }
        int ret = -1;
        final int dataLen = (data[2] & 0xff) + (data[3] & 0xff) * 0x100;
        switch (data[1]) {
            case 0x4b:
                ret = EscPosGSSetGray(data);
                break;
            case 0x6b:
                ret = EscPosGSPrinterQcode(data);
                break;
            default:
                ret = dataLen + 5;
                break;
        }
        return ret;
    }

    /**
     * The low nibble of n selects height and the high nibble width, each as nibble + 1 capped at
     * 2. Example: 0x11 gives 2 x 2, 0x01 double height only, and 0x70 width 8 capped to 2.
     */
    private int EscPosGSSetCharSize(byte[] data) throws CommonException {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        mCharHeightSize = (data[1] & 0x0f) + 0x01;
        mCharWidthSize = ((data[1] & 0xff) >> 4) + 0x01;
        if (mCharHeightSize > 2) {
            mCharHeightSize = 2;
        }
        if (mCharWidthSize > 2) {
            mCharWidthSize = 2;
        }
        mThermalprinter.enlargeFontSize(mCharWidthSize, mCharHeightSize);
        return CMDLEN;
    }

    //设置打印宽度
    private int EscPosGSSetPritWidth(byte[] data) throws CommonException {
        final int CMDLEN = 4;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // The right indent is what remains of the head after the left indent and the requested
        // width: left 40 and width 300 give 384 - 40 - 300 = 44. A sum over 384 sets it to 0, and
        // page mode ignores the command.
        int printWidth = (data[1] & 0xff) + (data[2] & 0xff) * 0x100;
        if (mPrinterMode == LINE_MODE) {

            if ((printWidth + mleftIndent) > MAX_DOTS_PER_LINE) {
                mThermalprinter.setRightIndent(0);
            } else {
                mThermalprinter.setRightIndent(MAX_DOTS_PER_LINE - mleftIndent - printWidth);
            }
        }
        return CMDLEN;
    }

    //设置页面模式下打印开始时的竖向偏移
    private int EscPosGSSetPageModeOfeset(byte[] data) {
        final int CMDLEN = 4;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // Stored and clamped to 384; it takes effect only at the next page-mode print.
        mPageModeUprightOfeset = (data[1] & 0xff) + (data[2] & 0xff) * 256;
        if (mPageModeUprightOfeset > MAX_DOTS_PER_LINE) {
            mPageModeUprightOfeset = MAX_DOTS_PER_LINE;
        }
        return CMDLEN;
    }

    /**
     * Dispatches on the byte after GS. An empty array consumes just GS, and an unknown sub-command
     * is logged, with the whole remaining stream in hex, and consumes only GS.
     */
    private int EscPosGSHandle(byte[] data) throws CommonException {
        int ret = 0;
        if (data == null || data.length == 0) {
            return 1;
        }
        switch (data[0]) {
            case EscPosUtil.GS.SET_HRI:
                ret = EscPosGSSetHri(data);
                break;
            case EscPosUtil.GS.PRINT_BARCORE:
                ret = EscPosGSPrintBarcore(data);
                break;
            case EscPosUtil.GS.SET_BARCORE_WIDTH:
                ret = EscPosGSSetBarcoreSetWide(data);
                break;
            case EscPosUtil.GS.SET_BARCORE_HIGHT:
                ret = EscPosGSSetBarcoreHight(data);
                break;
            case EscPosUtil.GS.SET_HRI_SIZE:
                ret = EscPosGSSetHriSize(data);
                break;
            case EscPosUtil.GS.PRINT_RAW_LOGO:
                ret = EscPosGSPrintRawLogo(data);
                break;
            case EscPosUtil.GS.SET_CHAR_SIZE: //选择字符大小
                ret = EscPosGSSetCharSize(data);
                break;
            case EscPosUtil.GS.CUT_PAPER:
                // GS V m, or GS V m n for m 65 and 66: there is no cutter, so the parameters are
                // only consumed.
                if (data.length > 1) {
                    ret = (data[1] == 65 || data[1] == 66) ? 4 : 3;
                }
                break;
            case EscPosUtil.GS.SET_HIGHLIGHT: //画整体反白打印命令
                ret = EscPosGSSetHighLight(data);
                break;
            case EscPosUtil.GS.SET_LEFT_INDENT: //画左侧空白
                ret = EscPosGSSetLeftIndent(data);
                break;
            case EscPosUtil.GS.SET_PRINT_WIDTH: //用于设置打印区域宽度
                ret = EscPosGSSetPritWidth(data);
                break;
            case EscPosUtil.GS.SET_OFFSET_START: //设置基准位置
                ret = EscPosGSSetOffset2Start(data);
                break;
            case EscPosUtil.GS.SET_PAGE_MODE_OFFEST: //设置模式下打印开始时的竖向偏移
                ret = EscPosGSSetPageModeOfeset(data);
                break;
            case EscPosUtil.GS.CUSTOM_FUN: //画自定义命令 29 28 ……
                ret = EscPosGSCustomFun(data);
                break;
            default:
                ret = 1;
                LOG("Don't spport cmd :" + data[0]);
                LOG("spport" + StringUtil.toHexString(data));
                break;
        }

        return ret;
    }

    /**
     * Restarts the printer and puts it into a known state: darkness 6, monospace text and no
     * pending buffer. Fields held here, such as the page mode, offset and charset, keep their
     * values. This is the only place isInit becomes true.
     */
    private int EscPosESCINIT(byte[] data) throws CommonException {
        final int CMDLEN = 2;
        mThermalprinter.stop();
        mThermalprinter.start(0);
        mThermalprinter.reset();
        mThermalprinter.setGray(6);
        mThermalprinter.setMonoSpace(true);
        mThermalprinter.setGray(6);
        printerBuffer = null;
        isInit = true;
        return CMDLEN;
    }

    //设置打印对齐方式
    private int EscPosESCSetAlgin(byte[] data) throws CommonException {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // Only 0, 1 and 2 are accepted; anything else consumes only ESC.
        if (data[1] == 2 || data[1] == 1 || data[1] == 0) {
        } else {
            return 1;
        }
        if (data[1] == 2) {
            mThermalprinter.setAlgin(2);
            mAlgin = 2;
        } else if (data[1] == 1) {
            mThermalprinter.setAlgin(1);
            mAlgin = 1;
        } else if (data[1] == 0) {
            mThermalprinter.setAlgin(0);
            mAlgin = 0;
        }
        return CMDLEN;
    }

    //走纸
    private int EscPosESCWalkPaper(byte[] data) throws CommonException {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // Pending text is printed before feeding, so it lands above the blank space.
        EscPosHandleBuferPrint();
        printerBuffer = null;
        // n is a feed in dots, produced as n blank raster rows.
        EscPosprintLine(data[1] & 0xff);
        return CMDLEN;
    }

    /**
     * Feeds height dots by printing an all-zero raster 8 dots wide and height rows tall, one byte
     * per row; zero or less feeds nothing.
     */
    private void EscPosprintLine(int height) throws CommonException {
        if (height > 0) {
            byte[] linedot = new byte[height * 1];
            mThermalprinter.printLogoRaw(linedot, 8, height, true);
        }
    }

    /**
     * Decodes the mode byte n bit by bit: bit 0 picks the 9 x 17 font over 12 x 24, bit 3 bold,
     * bit 4 double height, bit 5 double width and bit 6 underline. Every call sets all of these,
     * so a cleared bit turns its feature off. Example: 0x38 gives the large font, bold, double
     * height and double width.
     */
    private int EscPosESCSetMode(byte[] data) throws CommonException {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        if (((data[1] >> 0) & 1) == 1) {// 字体选择 1 高为17
            mThermalprinter.setTextSize(17);
            mFontHeigh = 17;
            mFontWidth = 9;
        } else {
            mThermalprinter.setTextSize(24);
            mFontHeigh = 24;
            mFontWidth = 12;
        }
        if (((data[1] >> 3) & 1) == 1) {
            mThermalprinter.setBold(true);
        } else {
            mThermalprinter.setBold(false);
        }
        if (((data[1] >> 4) & 1) == 1) {//高倍字体
            mCharHeightSize = 2;
        } else {
            mCharHeightSize = 1;
        }
        if (((data[1] >> 5) & 1) == 1) {//宽倍字体
            mCharWidthSize = 2;
        } else {
            mCharWidthSize = 1;
        }
        mThermalprinter.enlargeFontSize(mCharWidthSize, mCharHeightSize);
        if (((data[1] >> 6) & 1) == 1) {//下划线
            mThermalprinter.setUnderline(true);
        } else {
            mThermalprinter.setUnderline(false);
        }
        return CMDLEN;
    }

    //设置字体加粗
    private int EscPosESCSetBlod(byte[] data) throws CommonException {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // Bit 0 of n switches bold; ESC SET_DOUBLE_PRINT is routed here too.
        if (((data[1] >> 0) & 1) == 1) {
            mThermalprinter.setBold(true);
        } else {
            mThermalprinter.setBold(false);
        }
        return CMDLEN;
    }

    //设置下划线
    private int EscPosESCSetUnderline(byte[] data) throws CommonException {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // Only bit 0 of n is read.
        if (((data[1] >> 0) & 1) == 1) {
            mThermalprinter.setUnderline(true);
        } else {
            mThermalprinter.setUnderline(false);
        }
        return CMDLEN;
    }

    //设置字符演示标准
    private int EscPosESCSetCharset(byte[] data) {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // n indexes EscPosUtil.escPosCharSetStrings; an index past the table or an empty entry is
        // logged, and the current charset stays.
        final int charset = data[1] & 0xff;
        if (charset < EscPosUtil.escPosCharSetStrings.length
                && !EscPosUtil.escPosCharSetStrings[charset].equals("")) {
            mcharset = EscPosUtil.escPosCharSetStrings[charset];
        } else {
            Log.e(TAG, "The charset isn't supported");
        }
        return CMDLEN;
    }

    //选择国际字符标准
    private int EscPosESCSetCountiesCharset(byte[] data) {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // The index must fit both tables, though the name comes from
        // escPosCountriesCharSetStrings; an empty entry keeps the current charset.
        final int charset = data[1] & 0xff;
        if (charset < EscPosUtil.escPosCountriesCharSetStrings.length
                && charset < EscPosUtil.escPosCharSetStrings.length
                && !EscPosUtil.escPosCountriesCharSetStrings[charset].equals("")) {
            mcharset = EscPosUtil.escPosCountriesCharSetStrings[charset];
        } else {
            Log.e(TAG, "The charset isn't supported");
        }
        return CMDLEN;
    }

    //设置字符间距
    private int EscPosESCSetCharSpace(byte[] data) throws CommonException {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // The spacing byte is consumed but not applied.
        return CMDLEN;
    }

    //设置行间距
    private int EscPosESCSetLineSpace(byte[] data) throws CommonException {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // n is passed through as the line spacing.
        mThermalprinter.setLineSpace(data[1] & 0xff);
        return CMDLEN;
    }

    //设置为默认行间距
    private int EscPosESCSetDefaultLineSpace(byte[] data) throws CommonException {
        final int CMDLEN = 2;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // 0 is used as the default spacing.
        mThermalprinter.setLineSpace(0);
        return CMDLEN;
    }

    //设置字体种类
    private int EscPosESCSetTextType(byte[] data) throws CommonException {
        final int CMDLEN = 3;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // 0 or 72 selects the 12 x 24 font, and 1 or 73 the 9 x 17 font. 3 or 81 only turns
        // monospace on, and other values are consumed without effect.
        switch (data[1]) {
            case 0:
            case 72:
                mThermalprinter.setTextSize(24);
                mFontHeigh = 24;
                mFontWidth = 12;
                break;
            case 1:
            case 73:
                mThermalprinter.setTextSize(17);
                mFontHeigh = 17;
                mFontWidth = 9;
                break;
            case 3:
            case 81:
                mThermalprinter.setMonoSpace(true);
                break;
            default:
                break;
        }
        return CMDLEN;
    }

    //设置打印区域
    private int EscPosESCSetPageSize(byte[] data) throws CommonException {
        final int CMDLEN = 10;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // Reads four little-endian pairs: x, y, width and height. Only x is clamped here; an area
        // that runs past the head is clipped when page mode starts or when it prints. Example: x
        // 100 and width 384 become width 284 at that point.
        mX = ((data[1] & 0xff) + (data[2] & 0xff) * 256);
        if (mX > MAX_DOTS_PER_LINE) {
            mX = MAX_DOTS_PER_LINE;
        }
        mY = ((data[3] & 0xff) + (data[4] & 0xff) * 256);
        mDx = ((data[5] & 0xff) + (data[6] & 0xff) * 256);
        mDy = ((data[7] & 0xff) + (data[8] & 0xff) * 256);
        return CMDLEN;
    }

    //打印页面模式的buffer
    private int EscPosESCPagePrintBuff(byte[] data) throws CommonException {
        final int CMDLEN = 2;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // In line mode the command is consumed without printing. The buffer is not cleared here.
        if (mPrinterMode == PAGE_MODE) {
            EscPosHandleBuferPrint();
        }
        return CMDLEN;
    }

    //设置为页面模式
    private int EscPosESCSetPageMode(byte[] data) throws CommonException {
        final int CMDLEN = 2;
        // Entering page mode applies the current area, clipped to the head width as when printing,
        // as indents and resets the horizontal offset.
        mPrinterMode = PAGE_MODE;
        mOffest = 0;
        // Example: mX 48 and mDx 300 fit unchanged, giving indents of 48 left and 36 right.
        if (mX + mDx > MAX_DOTS_PER_LINE) {
            mDx = MAX_DOTS_PER_LINE - mX;
        }
        mThermalprinter.setRightIndent(MAX_DOTS_PER_LINE - mDx - mX);
        mThermalprinter.setLeftIndent(mX);
        return CMDLEN;
    }

    //设置位图模式
    private int EscPosSetBitMapMode(byte[] data) throws CommonException {
        // Prints a column-format bit image: data[1] is the mode and data[2..3] the column count n.
        // Each column has bitLen bytes, with the top dot in the most significant bit. The data is
        // turned into the row-major raster that printLogoRaw takes, optionally doubled in width
        // and shifted for alignment, and 5 + n * bitLen bytes are consumed.
        int mode = 0;
        int bitLen = 1;
        boolean doubleMode = false;
        int heigh = 0;
        int width = 0;
        byte[] bitmap;
        byte[] printmap;
        int initWidth = 0;
        if (data.length < 4) {
            LOG("data error ");
            return 1;
        }
        mode = data[1] & 0xff;
        // Modes 0 and 1 are 8 dots tall and 0x20 and 0x21 are 24 dots tall; the even modes double
        // each column. Unknown modes are read as 8-dot, single width.
        switch (mode) {
            case 0:
                bitLen = 1;
                doubleMode = true;
                break;
            case 0x01:
                bitLen = 1;
                doubleMode = false;
                break;
            case 0x20:
                bitLen = 3;
                doubleMode = true;
                break;
            case 0x21:
                bitLen = 3;
                doubleMode = false;
                break;
            default:
                bitLen = 1;
                break;
        }
        // Refuses the command unless all n * bitLen image bytes follow; for example, n 100 in mode
        // 0x21 needs 300 bytes.
        if (data.length - 4 < ((data[2] & 0xff) + (data[3] & 0xff) * 256) * bitLen) {
            LOG("Data isn't enough");
            return 1;
        }
        if (doubleMode) {
            heigh = 8 * bitLen;
            width = ((data[2] & 0xff) + (data[3] & 0xff) * 256);
            LOG("heigh:" + heigh + " width:" + width);
            // heigh * ((width + 7) / 8) is 8 * bitLen * ((n + 7) / 8), never less than the n *
            // bitLen bytes copied into it.
            bitmap = new byte[heigh * ((width + 7) / 8)];
            System.arraycopy(data, 4, bitmap, 0, width * bitLen);
            byte[] temp = new byte[heigh * ((width + 7) / 8) * 2];
            // Each column is written twice in a row, as single bytes in 8-dot modes and as groups
            // of three bytes in 24-dot modes, so column c becomes columns 2c and 2c + 1.
            if (bitLen == 1) {
                for (int i = 0; i < bitmap.length; i++) {
                    temp[2 * i] = bitmap[i];
                    temp[2 * i + 1] = bitmap[i];
                }
            } else {
                for (int i = 0; i < bitmap.length; i++) {
                    temp[(i / 3) * 6 + (i % 3)] = bitmap[i];
                    temp[(i / 3) * 6 + 3 + (i % 3)] = bitmap[i];
                }
            }
            // Doubling can exceed the head; the width is cut to 384, and the columns past it are
            // never read.
            width = width * 2;// 加倍
            if (width > MAX_DOTS_PER_LINE) {
                width = MAX_DOTS_PER_LINE;
            }
            switch (mAlgin) {
                case 0:
                    initWidth = 0;
                    break;
                case 1:
                    initWidth = (MAX_DOTS_PER_LINE - width) / 2;
                    break;
                case 2:
                    initWidth = MAX_DOTS_PER_LINE - width;
                    break;
                default:
                    break;
            }
            // Padding is rounded down to whole bytes. Example: 200 doubled columns centered give
            // (384 - 200) / 2 = 92, rounded to 88, which is 11 bytes.
            initWidth = initWidth / 8 * 8;
            printmap = new byte[heigh * ((width + 7) / 8 + (initWidth / 8))];
            for (int i = 0; i < heigh; i++) {
                for (int j = 0; j < ((width + 7) / 8); j++) {
                    for (int k = 0; k < 8; k++) {
                        // Output column j * 8 + k comes from the same source column. Dot row i
                        // sits in byte i / 8 of that column at bit 7 - i % 8, and goes to bit 7 -
                        // k of output byte j, after the padding bytes.
                        printmap[(i * ((width + 7) / 8 + (initWidth / 8)) + j + (initWidth / 8))] |= ((temp[j * 8 * bitLen + (k * bitLen) + (i / 8)] & (1 << (7 - (i % 8)))) >> (7 - (i % 8))) << (7 - k);
                    }
                }
            }
            mThermalprinter.printLogoRaw(printmap, (width + initWidth), heigh, true);
        } else {
            heigh = 8 * bitLen;
            width = ((data[2] & 0xff) + (data[3] & 0xff) * 256);
            LOG("heigh:" + heigh + " width:" + width);
            if (width > MAX_DOTS_PER_LINE) {
                width = MAX_DOTS_PER_LINE;
            }
            switch (mAlgin) {
                case 0:
                    initWidth = 0;
                    break;
                case 1:
                    initWidth = (MAX_DOTS_PER_LINE - width) / 2;
                    break;
                case 2:
                    initWidth = MAX_DOTS_PER_LINE - width;
                    break;
                default:
                    break;
            }
            initWidth = initWidth / 8 * 8;
            bitmap = new byte[heigh * ((width + 7) / 8)];
            System.arraycopy(data, 4, bitmap, 0, width * bitLen);
            printmap = new byte[heigh * ((width + 7) / 8 + (initWidth / 8))];
            for (int i = 0; i < heigh; i++) {
                for (int j = 0; j < ((width + 7) / 8); j++) {
                    for (int k = 0; k < 8; k++) {
                        // The same transposition without doubling: the source byte for the dot at
                        // column j * 8 + k and row i is (j * 8 + k) * bitLen + i / 8.
                        printmap[(i * ((width + 7) / 8 + (initWidth / 8)) + (initWidth / 8) + j)] |= ((bitmap[j * 8 * bitLen + (k * bitLen) + (i / 8)] & (1 << (7 - (i % 8)))) >> (7 - (i % 8))) << (7 - k);
                    }
                }
            }
            mThermalprinter.printLogoRaw(printmap, (width + initWidth), heigh, true);
        }
        // The count uses the original n, not the clipped width, so every image byte is consumed.
        return (5 + ((data[2] & 0xff) + (data[3] & 0xff) * 256) * bitLen);
    }

    // ESC $
    private int EscPosSetOffest(byte[] data) throws CommonException {
        // Sets the absolute position nL + nH * 256, clamped to 384 and rounded down to a multiple
        // of 8; for example, 100 becomes 96.
        final int CMDLEN = 4;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        mOffest = (data[1] & 0xff) + (data[2] & 0xff) * 256;
        if (mOffest > MAX_DOTS_PER_LINE) {
            mOffest = MAX_DOTS_PER_LINE;
        }
        mOffest = mOffest / 8 * 8;
        return CMDLEN;
    }

    private int EscPosSetRelativeOffest(byte[] data) throws CommonException {
        final int CMDLEN = 4;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // The step is clamped and rounded like the absolute position and then added to it; the
        // total is not clamped here.
        int Offest = (data[1] & 0xff) + (data[2] & 0xff) * 256;
        if (Offest > MAX_DOTS_PER_LINE) {
            Offest = MAX_DOTS_PER_LINE;
        }
        Offest = Offest / 8 * 8;
        mOffest += Offest;
        return CMDLEN;
    }

    private int EscPosSetLineMode(byte[] data) throws CommonException {
        final int CMDLEN = 2;
        if (data.length < CMDLEN - 1) {
            return 1;
        }
        // Leaving page mode discards text buffered for the page and removes the page indents;
        // mleftIndent keeps its stored value.
        mPrinterMode = LINE_MODE;
        printerBuffer = null;
        mThermalprinter.setLeftIndent(0);
        mThermalprinter.setRightIndent(0);
        return CMDLEN;
    }

    /**
     * Dispatches on the byte after ESC. INIT is accepted at any time, and every other ESC
     * sub-command throws until INIT has run. An empty array consumes only ESC.
     */
    private int EscPosESCHandle(byte[] data) throws CommonException {
        int ret = 0;
        if (data == null || data.length == 0) {
            return 1;
        }
        if (data[0] != EscPosUtil.ESC.INIT && !isInit) {
            throw new CommonException("Equipment not initialized");
        }
        switch (data[0]) {
            case EscPosUtil.ESC.INIT:
                ret = EscPosESCINIT(data);
                break;
            case EscPosUtil.ESC.SET_ALGIN:
                ret = EscPosESCSetAlgin(data);
                break;
            case EscPosUtil.ESC.PRINT_WALK_PAPER:
            case EscPosUtil.ESC.WALK_PAPER:
                ret = EscPosESCWalkPaper(data);
                break;
            case EscPosUtil.ESC.SET_MODE:
                ret = EscPosESCSetMode(data);
                break;
            case EscPosUtil.ESC.SET_BLOD:
                ret = EscPosESCSetBlod(data);
                break;
            case EscPosUtil.ESC.SET_UNDERLINE:
                ret = EscPosESCSetUnderline(data);
                break;
            case EscPosUtil.ESC.SET_BITMAP_MODE:
                ret = EscPosSetBitMapMode(data);
                break;
            case EscPosUtil.ESC.SET_COUNTIES_CHARSET:
                ret = EscPosESCSetCountiesCharset(data);
                break;
            case EscPosUtil.ESC.SET_CHARSET:
                ret = EscPosESCSetCharset(data);
                break;
            // Double-strike is rendered as bold.
            case EscPosUtil.ESC.SET_DOUBLE_PRINT:
                ret = EscPosESCSetBlod(data);
                break;
            case EscPosUtil.ESC.SET_LINE_SPACE:
                ret = EscPosESCSetLineSpace(data);
                break;
            case EscPosUtil.ESC.SET_DEFAULT_LINE_SPACE:
                ret = EscPosESCSetDefaultLineSpace(data);
                break;
            case EscPosUtil.ESC.SET_TEXT_TPYE:
                ret = EscPosESCSetTextType(data);
                break;
            case EscPosUtil.ESC.SET_PAGE_SIZE:
                ret = EscPosESCSetPageSize(data);
                break;
            case EscPosUtil.ESC.PAGE_PRINT_BUFF:
                ret = EscPosESCPagePrintBuff(data);
                break;
            case EscPosUtil.ESC.SET_PAGE_MODE:
                ret = EscPosESCSetPageMode(data);
                break;
            case EscPosUtil.ESC.SET_LINE_MODE:
                ret = EscPosSetLineMode(data);
                break;
            case EscPosUtil.ESC.SET_RELATIVE_OFFSET:
                ret = EscPosSetRelativeOffest(data);
                break;
            case EscPosUtil.ESC.SET_OFFSET:
                ret = EscPosSetOffest(data);
                break;
            case EscPosUtil.ESC.SET_CHAR_SPACE:
                ret = EscPosESCSetCharSpace(data);
                break;
            default:
                ret = 1;
                LOG("Don't spport cmd :" + data[0]);
                break;
        }
        return ret;
    }

    /**
     * Debug helper that logs a command's type byte and its data in hex.
     */
    private void printEscposString(EscPosCom mEscPos) {
        LOG("type:" + mEscPos.getEscPosType() + " data:" + StringUtil.toHexString(mEscPos.getEscPosData()));
    }

    /**
     * Routes one command by its type byte and returns the bytes it consumed, counting the type
     * byte. LF, FF and CR print and clear the pending text, and CAN drops it only in page mode.
     * 0x00 and FS consume one byte, and GS and ESC go to their dispatchers.
     */
    private int EscPosHandle(EscPosCom escPosCom) throws CommonException {
        int ret = 0;
        switch (escPosCom.getEscPosType()) {
            case 0x00:
                ret = 1;
                break;
            case EscPosUtil.TYPE.LF:
                ret = 1;
                if (!isInit)
                    throw new CommonException("Equipment not initialized");
                if (printerBuffer != null) {
                    EscPosHandleBuferPrint();
                    printerBuffer = null;
                }
                break;
            case EscPosUtil.TYPE.FF:
                ret = 1;
                if (!isInit)
                    throw new CommonException("Equipment not initialized");
                if (printerBuffer != null) {
                    EscPosHandleBuferPrint();
                    printerBuffer = null;
                }
                break;
            case EscPosUtil.TYPE.CR:
                ret = 1;
                if (!isInit)
                    throw new CommonException("Equipment not initialized");
                if (printerBuffer != null) {
                    EscPosHandleBuferPrint();
                    printerBuffer = null;
                }
                break;
            case EscPosUtil.TYPE.CAN:
                ret = 1;
                if (!isInit)
                    throw new CommonException("Equipment not initialized");
                // In line mode CAN leaves the pending text for the next flush.
                if (mPrinterMode == PAGE_MODE) {
                    printerBuffer = null;
                }
                break;
            case EscPosUtil.TYPE.FS:
                ret = 1;
                break;
            case EscPosUtil.TYPE.GS:
                if (!isInit)
                    throw new CommonException("Equipment not initialized");
                ret = EscPosGSHandle(escPosCom.getEscPosData());
                break;
            case EscPosUtil.TYPE.ESC:
                ret = EscPosESCHandle(escPosCom.getEscPosData());
                break;
            default:
                ret = 1;
                break;
        }
        return ret;
    }

    /**
     * Delegate created by reflection on the first call to EscPosCommandExeSystem and reused
     * afterwards.
     */
    private Object mEscPos;

    /**
     * Hands the whole stream to the EscPosCommandExe method of the class named here, on an
     * instance built once with mContext. The class and method are looked up on every call.
     * Synchronized on this object, so calls through it run one at a time.
     */
    private synchronized void EscPosCommandExeSystem(byte[] data) throws CommonException {
        Class<?> thermalPrinter = null;
        Method method = null;
        Constructor constructor = null;
        try {
            thermalPrinter = Class.forName("com.common.sdk.thermalprinter.escpos.EscPos");
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            try {
                throw new InternalErrorException();
            } catch (InternalErrorException e) {
                e.printStackTrace();
            }
        }// 获取类加载器对象，通过反射获取类
        try {
            constructor = thermalPrinter.getConstructor(Context.class);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }
        if (mEscPos == null) {
            try {
                mEscPos = constructor.newInstance(mContext);
            } catch (InstantiationException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
        }
        try {
            method = thermalPrinter.getMethod("EscPosCommandExe", byte[].class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            try {
                throw new InternalErrorException();
            } catch (InternalErrorException e1) {
                e1.printStackTrace();
            }
        }//获取对象method
        try {
            method.invoke(mEscPos, data);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            try {
                throw new InternalErrorException();
            } catch (InternalErrorException e1) {
                e1.printStackTrace();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            try {
                throw new InternalErrorException();
            } catch (InternalErrorException e1) {
                e1.printStackTrace();
            }
        } catch (InvocationTargetException e) {
            // Errors thrown by the delegate are mapped by the text of the underlying exception:
            // names containing NoPaper, OverHeat or BlackBlock become those exception types, and
            // anything else becomes a plain CommonException.
            e.printStackTrace();
            if (e.getTargetException().toString().contains("NoPaper"))
                throw new NoPaperException();
            else if (e.getTargetException().toString().contains("OverHeat"))
                throw new OverHeatException();
            else if (e.getTargetException().toString().contains("BlackBlock"))
                throw new BlackBlockNotFoundException();
            else
                throw new CommonException();
        }
    }

    /**
     * To execute ESC/POS commands
     *
     * @param data ESC/POS commands
     * @throws CommonException
     */
    public void EscPosCommandExe(byte[] data) throws CommonException {
        // On the two device models checked here the stream goes to the reflective delegate, and
        // none of the parsing below runs.
        if (SystemUtil.getDeviceType() == StringUtil.DeviceModelEnum.TPS900.ordinal() || SystemUtil.getDeviceType() == StringUtil.DeviceModelEnum.TPS900MB.ordinal()) {
            EscPosCommandExeSystem(data);
        } else {
            int comCut = 0;
            int comPos = 0;
            int i = 0;
            int k = 0;
            boolean isCmd = false;

            if (data == null) {
                throw new CommonException();
            }
            byte[] bufData;
            byte[] comData;
            EscPosCom escPosCom = null;
            if (mThermalprinter == null) {
                throw new CommonException();
            }
            // A stream longer than one byte is scanned for command bytes; a single byte is either
            // a command with no data or one text byte.
            if (data.length > 1) {
                while (comPos < data.length - 1) {
                    {// find com end
                        // The scan passes over the whole array once. Bytes between the previous
                        // command and this one are text and go to printerBuffer first, so text is
                        // queued in order before the command acts.
                        for (i = 0; i < data.length; i++) {
                            for (k = 0; k < EscPosUtil.ComType.length; k++) {
                                if (data[i] == EscPosUtil.ComType[k]) {
                                    if (i - comPos > 0) {
                                        bufData = new byte[(i - comPos)];
                                        System.arraycopy(data, comPos, bufData, 0, (i - comPos));
                                        write2PrinterBuffer(bufData);
                                    }

                                    // The handler gets every byte after the command byte, not just
                                    // its own parameters, and reports through its return value how
                                    // many it used.
                                    comData = new byte[data.length - 1 - i];
                                    System.arraycopy(data, i + 1, comData, 0, (data.length - i - 1));
                                    escPosCom = new EscPosCom(data[i], comData);
                                    comCut = EscPosHandle(escPosCom);
                                    // comCut counts the command byte too, so with the loop's own
                                    // increment the scan resumes comCut bytes after it. Example:
                                    // an ESC at index 4 whose handler returns 3 resumes at index
                                    // 7, so bytes 5 and 6 are never taken as text or commands.
                                    if (comCut > 0) {
                                        i = i + comCut - 1;
                                    }
                                    comPos = i + 1;
                                    break;
                                }
                            }
                        }
                    }
                    // Text after the last command is queued. comPos is then at or past the end, so
                    // the while loop ends after this one pass.
                    if (comPos < data.length) {
                        bufData = new byte[(data.length - comPos)];
                        System.arraycopy(data, comPos, bufData, 0, (data.length - comPos));
                        write2PrinterBuffer(bufData);
                        comPos = data.length;
                    }
                }
            } else {
                // A lone command byte is handled with null data, and the GS and ESC handlers
                // answer that with 1.
                isCmd = false;
                for (k = 0; k < EscPosUtil.ComType.length; k++) {
                    if (data[0] == EscPosUtil.ComType[k]) {
                        escPosCom = new EscPosCom(data[0], null);
                        comCut = EscPosHandle(escPosCom);
                        if (comCut < 0) {
                            throw new CommonException();
                        }
                        isCmd = true;
                        break;
                    }
                }
                if (isCmd == false) {
                    write2PrinterBuffer(new byte[]{data[0]});
                }
            }
            // Asks the printer to output what it has been given; text still in printerBuffer stays
            // queued for the next call or flush.
            if (isInit) {
                mThermalprinter.printString();
            }
        }
    }

    /**
     * Renders the barcode with CreateCode and prints it as an image. If the writer rejects the
     * content or format, this throws CommonException. Synchronized on this instance, like
     * EscPosCommandExeSystem.
     */
    private synchronized void printBarcode(BarcodeFormat type, String barcode, int BarcodeWide, int BarcodeHight) throws CommonException {
        Bitmap bitmap = null;
        try {
            bitmap = CreateCode(barcode, type, BarcodeWide, BarcodeHight);
        } catch (WriterException | IllegalArgumentException e) {
            throw new CommonException();
        }
        // A null bitmap prints a short error line in place of the barcode.
        if (bitmap == null) {
            mThermalprinter.addString("width error!!!");
            mThermalprinter.printString();
        } else {
            mThermalprinter.printLogo(bitmap, true);
        }
    }

    /**
     * Encodes content as a size x size QR image, using encodeType as the character set hint and
     * the static error level. Empty content or an encoder failure returns null.
     */
    private static final Bitmap encodeAsBitmap(String content, String encodeType, int size) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        BitMatrix result;
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, encodeType);
        // 0x30 to 0x33 map to L, M, Q and H, and any other value falls back to L; the default 0x30
        // gives L.
        if (QcodeErrorLevel == 0x30) {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        } else if (QcodeErrorLevel == 0x31) {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        } else if (QcodeErrorLevel == 0x32) {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
        } else if (QcodeErrorLevel == 0x33) {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        } else {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        }

        try {
            result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            iae.printStackTrace();
            return null;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }


        int[] pixels = new int[size * size];

        for (int y = 0; y < size; y++) {
            int offset = y * size;
            for (int x = 0; x < size; x++) {
                // Set modules become black and the others white.
                pixels[offset + x] = result.get(x, y) ? 0x000000 : 0xFFFFFF;
            }
        }

        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.RGB_565);

    }

    /**
     * Encodes str as a one-dimensional barcode of the given type at the requested size. The bitmap
     * takes its size from the returned matrix, so it may differ from bmpWidth and bmpHeight.
     */
    private Bitmap CreateCode(String str, BarcodeFormat type, int bmpWidth, int bmpHeight) throws
            WriterException {
        Bitmap bitmap = null;
        BitMatrix matrix = new MultiFormatWriter().encode(str, type, bmpWidth, bmpHeight);
        if (matrix == null) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        LOG("width:" + width + " height:" + height);


        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Opaque black for bars and opaque white for gaps, in ARGB.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }


            }
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Turns CODE128 content with subset selectors into plain text. Content must start with 0x7b
     * ('{'), or it is returned unchanged. Each single '{' starts a segment whose first byte names
     * the subset. 'A', 'B' or '1' to '4' keep the rest as text, 'C' writes each byte in decimal
     * with a leading 0 below 10, and other selectors are dropped. Example: {BNo.{C followed by
     * bytes 12 and 34 returns No.1234.
     */
    private String code128toString(byte[] code) {
        int pos = 0;
        byte[] sonCode;
        String codeString = null;
        byte[] temp = null;
        if (code.length == 0 || code[0] != 0x7b) {
            return new String(code);
        }
        for (int i = 1; i < code.length; i++) {
            if (code[i] == 0x7b) {
                // A '{' followed by another '{' is not a segment break; it appends '{' to the
                // result at that point, and the second byte is skipped.
                if (i + 1 >= code.length || code[i + 1] != 0x7b) {
                    // The segment runs from just after the previous break to just before this one,
                    // and its first byte is the selector.
                    sonCode = new byte[(i - pos - 1)];
                    System.arraycopy(code, pos + 1, sonCode, 0, (i - 1 - pos));
                    pos = i;
                    switch (sonCode.length > 0 ? sonCode[0] : 0) {
                        case 0x41:
                        case 0x42:
                        case 0x31:
                        case 0x32:
                        case 0x33:
                        case 0x34:
                            temp = new byte[sonCode.length - 1];
                            System.arraycopy(sonCode, 1, temp, 0, sonCode.length - 1);
                            if (codeString != null) {
                                codeString += new String(temp);
                            } else {
                                codeString = new String(temp);
                            }
                            break;
                        case 0x43:
                            String tempS = null;
                            String s2 = null;
                            for (int j = 1; j < sonCode.length; j++) {
                                // Bytes below 10 get a leading 0, so code set C pairs keep two
                                // digits; for example, 5 becomes 05.
                                if (sonCode[j] < 10) {
                                    s2 = "0" + String.valueOf((sonCode[j]) & 0xff);
                                } else {
                                    s2 = String.valueOf((sonCode[j]) & 0xff);
                                }
                                if (tempS != null) {
                                    tempS += s2;
                                } else {
                                    tempS = s2;
                                }
                            }

                            if (codeString != null) {
                                codeString += tempS;
                            } else {
                                codeString = tempS;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    i++;
                    if (codeString != null) {
                        codeString += "{";
                    } else {
                        codeString = "{";
                    }
                }
            }
        }
        // The bytes after the last break form the final segment and are handled the same way; the
        // check guarantees at least one byte.
        if (pos != code.length - 1) {
            sonCode = new byte[(code.length - 1 - pos)];
            System.arraycopy(code, pos + 1, sonCode, 0, (code.length - 1 - pos));
            switch (sonCode[0]) {
                case 0x41:
                case 0x42:
                case 0x31:
                case 0x32:
                case 0x33:
                case 0x34:
                    temp = new byte[sonCode.length - 1];
                    System.arraycopy(sonCode, 1, temp, 0, sonCode.length - 1);
                    if (codeString != null) {
                        codeString += new String(temp);
                    } else {
                        codeString = new String(temp);
                    }
                    break;
                case 0x43:
                    String tempS = null;
                    String s2 = null;
                    for (int j = 1; j < sonCode.length; j++) {
                        if (sonCode[j] < 10) {
                            s2 = "0" + String.valueOf((sonCode[j]) & 0xff);
                        } else {
                            s2 = String.valueOf((sonCode[j]) & 0xff);
                        }
                        if (tempS != null) {
                            tempS += s2;
                        } else {
                            tempS = s2;
                        }
                    }

                    if (codeString != null) {
                        codeString += tempS;
                    } else {
                        codeString = tempS;
                    }
                    break;
                default:
                    break;
            }
        }
        return codeString;
    }
}

package com.common.sdk.printer.escpos;

public class EscPosUtil {
	/**
	 * An entry's position is its lookup key, so entries must not be reordered or removed. Empty
	 * strings mark slots with no charset and are not valid Java charset names, so check for them
	 * before lookup.
	 */
	public static String[] escPosCountriesCharSetStrings = {
			"IBM437", "IBM850", "IBM860", "IBM863",
			"IBM865", "windows-1252", "x-IBM737",
			"IBM862", "", "", "x-IBM949", "x-IBM950", "", "windows-1252",
			"IBM866", "IBM852", "IBM00858", "IBM861", "IBM866", "IBM855",
			"IBM857", "cp864", "IBM869", "", "windows-1250", "windows-1251",
			"windows-1252", "windows-1253", "windows-1254", "windows-1255",
			"windows-1256", "windows-1257", "windows-1258", };

	public static byte[] ComType = { TYPE.ESC, TYPE.GS, TYPE.LF, TYPE.FF, TYPE.CR, TYPE.CAN };

	/*
	 * Java charset names indexed by the printer's ESC t code page number;
	 * empty entries have no matching charset.
	 */
	public static String[] escPosCharSetStrings = {
			"IBM437", "", "IBM850", "IBM860",
			"IBM863", "IBM865", "ISO-8859-5",
			"IBM866", "", "IBM775", "", "", "", "",
			"IBM862", "", "", "", "IBM852", "IBM00858",
			"", "", "cp864", "ISO-8859-1", "x-IBM737",
			"windows-1257", "IBM-Thai",
			"x-IBM720", "IBM855", "IBM857",
			"windows-1250", "IBM775", "windows-1254",
			"windows-1255", "windows-1256", "windows-1258",
			"ISO-8859-2", "ISO-8859-3", "ISO-8859-4",
			"ISO-8859-5", "ISO-8859-6", "ISO-8859-7",
			"ISO-8859-8", "ISO-8859-9", "ISO-8859-15", "",
			"x-IBM856", "", "UTF-8", "GB2312" };

	/**
	 * The constants are compile-time values, so they are read as EscPosUtil.TYPE.ESC without
	 * creating an instance of the inner class.
	 */
	public class TYPE {
		public static final byte PRINTER_INPUT = 0x00;
		public static final byte ESC = 0x1b; // ESC
		public static final byte FS = 0x1c; // FS
		public static final byte GS = 0x1d; // GS
		public static final byte DLE = 0x10; // DLE
		public static final byte EOT = 0x04; // EOT
		public static final byte ENQ = 0x05; // ENQ

		public static final byte SP = 0x20; // space
		public static final byte HT = 0x09; // Horizontal tabulation
		public static final byte LF = 0x0a; // Line feed
		public static final byte CR = 0x0d; // Carriage return
		public static final byte FF = 0x0c; // Print
		public static final byte CAN = 0x18; // Cancel print data
	}

	/**
	 * These bytes follow an ESC prefix, so their values overlap other groups: SET_CHAR_SPACE
	 * equals TYPE.SP and PAGE_PRINT_BUFF equals TYPE.FF.
	 */
	public class ESC {
		public static final byte INIT = 0x40; // init printer
		public static final byte SET_MODE = 0x21; // set print mode
		public static final byte SET_ALGIN = 0x61; // set print align mode
		public static final byte WALK_PAPER = 0x64; // walk x row for input data
		public static final byte PRINT_WALK_PAPER = 0x4a; // walk x row for
		// print data to
		// print paper
		public static final byte SET_BLOD = 0x45; // Set or cancel print
		// strengthen
		public static final byte SET_DOUBLE_PRINT = 0x47; // Set or cancel double
		// print mode
		public static final byte SET_UNDERLINE = 0x2d; // Set or cancel print
		// under line mode
		public static final byte SET_CHARSET = 0x74; // Set current print
		// charset
		public static final byte SET_COUNTIES_CHARSET = 0x52; // Set current print
		// countries charset
		public static final byte SET_CHAR_SPACE = 0x20; // Setting char space
		public static final byte SET_DEFAULT_LINE_SPACE = 0x32; // Setting default
		// line space
		public static final byte SET_LINE_SPACE = 0x33; // Setting line space

		public static final byte SET_TEXT_TPYE = 0x4d; // Set font
		public static final byte SET_PAGE_SIZE = 0x57; // Set print area
		public static final byte PAGE_PRINT_BUFF = 0x0c; // Page mode, print data
		// for print area
		public static final byte SET_PAGE_MODE = 0x4c; // Set or cancel page mode
		public static final byte SET_LINE_MODE = 0x53; // Set or cancel line mode
		public static final byte SET_BITMAP_MODE = 0x2a; // Get bitlabel from memory
		// and print to paper
		public static final byte SET_OFFSET = 0x24; // Setting data start point
		public static final byte SET_RELATIVE_OFFSET = 0x5C; // Setting data start
		// point as a relative
		// position
		public static final byte SET_INVERSE = 0x7B; // Print data with inverse
	}

	/**
	 * These bytes follow a GS prefix. SET_PRINT_WIDTH shares 0x57 with ESC.SET_PAGE_SIZE, so only
	 * the prefix tells the two commands apart.
	 */
	public class GS {
		public static final byte SET_HRI = 0x48; // Set bar code show mode
		public static final byte SET_HRI_SIZE = 0x66; // Set font of bar code show mode
		public static final byte SET_BARCORE_HIGHT = 0x68; // Set Hight of bar code
		public static final byte SET_BARCORE_WIDTH = 0x77; // Set width of bar code
		public static final byte PRINT_BARCORE = 0x6b; // Print Bar Code
		public static final byte PRINT_RAW_LOGO = 0x76; // Print bitmap from memory
		public static final byte CUT_PAPER = 0x56; // Cut paper
		public static final byte SET_HIGHLIGHT = 0x42; // Set highlight effect for
		// black and write
		public static final byte SET_OFFSET_START = 0x54; // Set label start point
		public static final byte SET_LEFT_INDENT = 0x4c; // Set left margin
		public static final byte CUSTOM_FUN = 0x28; // Custom function
		public static final byte SET_CHAR_SIZE = 0x21; // Set font size
		public static final byte SET_PRINT_WIDTH = 0x57; // Set print width
		public static final byte SET_PAGE_MODE_OFFEST = 0x5C; // Set page mode print
		// offset value
	}
}

/*
 * Pairs an ESC/POS command type byte with its data bytes; both are set once in the constructor and
 * read back through getters.
 */
package com.common.sdk.printer.escpos;

public class EscPosCom {
	private byte type;
	private byte[] data;

	public EscPosCom(byte type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	/**
	 * Get Esc Pos Type
	 */
	public byte getEscPosType() {
		return type;
	}

	public byte[] getEscPosData() {
		return data;
	}
}

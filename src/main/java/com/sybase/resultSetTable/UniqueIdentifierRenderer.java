package com.sybase.resultSetTable;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * <p>
 * UniqueIdentifier renderer.
 * <p>
 * A string representation of a byte array value, such as a <code>UNIQUEIDENTIFIER</code> or <code>BINARY(16)</code>, is displayed.
 * 
 */

class UniqueIdentifierRenderer extends DefaultTableCellRenderer {

	// inherits the javadoc comment from the superclass
	public void setValue(Object value) {
		String output;
		// A null value shows as an empty cell.
		if (value == null) {
			output = "";
		} else {
			if (value instanceof byte[]) {
				output = blobToString((byte[]) value);
			} else {
				output = value.toString();
			}
		}
		setText(output);
	}

	/**
	 * Converts a BINARY(16) into a string representation.
	 */
	private String blobToString(byte[] blob) {
		int length = blob.length;
		// 36 = 32 hex digits plus 4 dashes for 16 bytes. Longer arrays simply grow the buffer.
		StringBuffer buf = new StringBuffer(32 + 4);

		for (int i = 0; i < length; i++) {
			int c = (int) blob[i];

			// Turns the signed byte into 0..255, e.g. -1 becomes 255, printed as "ff".
			if (c < 0) {
				c += 256;
			}

			int digit = c >> 4;

			if (digit < 10) {
				buf.append((char) ('0' + digit));
			} else {
				buf.append((char) ('a' + (digit - 10)));
			}

			digit = c & 0x0F;

			if (digit < 10) {
				buf.append((char) ('0' + digit));
			} else {
				buf.append((char) ('a' + (digit - 10)));
			}

			// Dashes after bytes 4, 6, 8 and 10 give the 8-4-4-4-12 grouping for 16 bytes. Shorter
			// arrays get fewer dashes.
			if ((i == 3) || (i == 5) || (i == 7) || (i == 9)) {
				buf.append('-');
			}
		}

		return buf.toString();
	}
}

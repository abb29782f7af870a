package com.sybase.resultSetTable;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for blobs.
 */
class BinaryRenderer extends DefaultTableCellRenderer {

	/**
	 * 0 means no truncation.
	 */
	private int _truncationLength;	// In bytes

	/**
	 * Create a cell renderer for binary cells. Cells are rendered with
	 * the default alignment (left).
	 *
	 * @param truncationLength	data values are truncated to the specified
	 *							length. If 0 the entire value is rendered.
	 */
	BinaryRenderer(int truncationLength) {
		super();
		_truncationLength = truncationLength;
	}

	/**
	 * Change the cell renderer's value truncation length.
	 *
	 * @param truncationLength	the new truncation length.
	 *
	 * @see #_truncationLength
	 */
	void setTruncationLength(int truncationLength) {
		_truncationLength = truncationLength;
	}
	
	/**
	 * Called by the JTable when the cell has to be rendered.
	 */
	public void setValue(Object value) {

		if (value == null)
			setText("");
		else if (value instanceof byte[])
			setText(blobToString((byte[])value));
		else
			setText( value.toString() );
	}


	/**
	 * Convert a blob to a readable string.
	 *
	 * @param array	the blob contents to be converted.
	 *
	 * @return		the string equivalent of the blob contents.
	 */
	private String blobToString(byte[] array) {
		int len;

		// Example: a limit of 4 on a 10-byte value shows "0x" plus 8 hex digits. No "..." marks
		// the cut here.
		if (0 != _truncationLength)
			len = Math.min(array.length, _truncationLength);
		else
			len = array.length;

		StringBuffer sb = new StringBuffer(len*2+2);

		sb.append("0x");
		for (int i=0; i<len; i++) {
			int dig1, dig2, c = array[i];

			// Signed byte fix: -1 becomes 255, shown as "ff".
			if (c < 0)
				c += 256;
			dig1 = c>>4;
			dig2 = c & 0xF;
			if (dig1<10)
				sb.append((char)('0'+dig1));
			else
				sb.append((char)('a'+dig1-10));
			if (dig2<10)
				sb.append((char)('0'+dig2));
			else
				sb.append((char)('a'+dig2-10));
		}

		return sb.toString();
	}

}

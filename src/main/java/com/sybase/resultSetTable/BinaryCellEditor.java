package com.sybase.resultSetTable;

import com.sybase.util.Dbg;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * This class handles cell editors in a ResultSetTable for binary cells.
 */
class BinaryCellEditor extends NullAwareTableDefaultCellEditor implements TableCellEditor {

	JTextField		_textField = null;
	Object			_originalValue = null;

	/**
	 * Returns the Component used to edit the cell at the specified
	 * row and column in a table.
	 *
	 * @param table		the table to which the cell belongs
	 * @param value		the current cell value
	 * @param isSelected	true if the cell is selected
	 * @param row		the row index of the cell
	 * @param column	the column index of the cell
	 *
	 * @return			this cell editor's Component.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		
		// Built on first use and reused for every cell this editor edits.
		if (_textField == null)
			createGUI();

		// Display the value in string form
		if (value != null) {
			if (value instanceof byte[]) {
				byte[] bytes = (byte[])value;
				_textField.setText(blobToString(bytes,bytes.length));
			}
			else
				_textField.setText(value.toString());
		}
		else {
			_textField.setText("");
		}

		_originalValue = value;

		return _textField;
	}

	private void createGUI() {

		_textField = new JTextField();
		_textField.setHorizontalAlignment(JTextField.LEFT);
		_textField.setBorder(null);	// Avoid the focus rectangle
	}

	/**
	 * Return the edited value of the cell contents.
	 * Called by JTable when editing is finished.
	 *
	 * If the text parses as pairs of hex digits the bytes are returned,
	 * otherwise the text itself is returned. Empty text returns null.
	 */
	public Object getCellEditorValue() {

		String valueString;
		Object result;

		// Get the string edited by the user
		valueString = _textField.getText();

		// Empty text becomes null, not an empty byte array.
		if (valueString.length() == 0)
			result = null;
		else {
			try {
				result = stringToBlob(valueString);
			}
			catch (NumberFormatException e) {
				// Text that is not even-length hex is handed back as the String itself, so callers
				// may receive either a byte[] or a String.
				result = valueString;
			}
		}

		if (0 != 0 && dbgEnabled()) {
			if (result==null)
				Dbg.printlnEx("Returns (NULL)");
			else {
				StringBuffer buf = new StringBuffer();
				buf.append("Returns a "+result.getClass().getName());
				if (result instanceof byte[]) {
					byte[] array = (byte[])result;
					buf.append(" ("+array.length+" bytes): ");
					for (int i=0; i<array.length; i++) {
						if (i>0)
							buf.append(" ");
						buf.append(Integer.toHexString(array[i]));
					}
				}
				Dbg.printlnEx(buf.toString());
			}
		}

		return result;
	}
	
	/**
	 * Display the content of an BLOB as hex digits.
	 *
	 * @param bbuf		the blob contents.
	 * @param len		the length of the blob to be converted.
	 *
	 * @return			the hex digits prefixed with "0x", followed by "..."
	 *					if the blob was truncated.
	 */
	static String blobToString (byte bbuf[], int len) {
		// A negative or too large len falls back to the whole array.
		if (len<0 || len>bbuf.length)
			len = bbuf.length;

		StringBuffer sb = new StringBuffer(len*2+2);

		sb.append("0x");
		for (int i=0; i<len; i++) {
			int dig1, dig2, c = bbuf[i];

			// Java bytes are signed; adding 256 maps e.g. -1 to 255, which prints as "ff".
			if (c < 0)
				c += 256;
			// Example: 0x3C gives dig1 3 and dig2 12, appended as "3c".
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

		// "..." appears only when fewer bytes were shown than the array holds.
		if (bbuf.length != len)
			sb.append("...");

		return sb.toString();
	}

	/**
	 * Convert a string to a binary sequence of bytes.
	 *
	 * @param s	the string to be converted. It must contain just hex digits
	 *			in pairs and optionally prefixed with "0x".
	 *
	 * @return	the converted string as byte array.
	 */
	private byte[] stringToBlob(String s)
	{
		byte [] result;
		// Parity is tested on the whole string; the "0x" prefix has two characters, so it does not
		// change the result.
		int slen = s.length();
		int sindex;	// String index

		// The string to be converted must always contain an even number of
		// digits.
		if ((slen&1) == 1)
			throw new NumberFormatException("Value must contain an even number of digits");

		// If the string is prefixed with "0x" ignore the prefix.
		if (s.regionMatches(true,0,"0x",0,2))
			sindex = 2;
		else
			sindex = 0;

		// "0x" with no digits yields null, the same as empty text.
		if (slen-sindex>0) {
			int 			rindex;	// Result index
			result = new byte[(slen-sindex)/2];
			for (rindex=0; sindex<slen; sindex+=2) {
				// Convert the current pair to an integer.
				int dig1 = Character.digit(s.charAt(sindex), 16);
				int dig2 = Character.digit(s.charAt(sindex+1), 16);

				// This exception makes getCellEditorValue return the raw text instead.
				if (dig1==-1 || dig2==-1)
					throw new NumberFormatException("Invalid hex number: "+
							s.charAt(sindex)+s.charAt(sindex+1));
				// Example: "1F" gives 1*16+15 = 31. Character.digit accepts either letter case.
				result[rindex++] = (byte)((dig1*16)+dig2);
			}
		}
		else
			result = null;

		return result;
	}


	/**
	 * Return true if debugging is enabled for this class
	 */
	private static boolean dbgEnabled() {
		return 0 != 0 && Dbg.isMessageTypeEnabled(
				BinaryCellEditor.class.getName());
	}
}

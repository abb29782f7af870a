package com.sybase.asa.common;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field that only accepts digits.
 */

public class IntegerTextField extends JTextField {

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    /**
     * Parsing is integer-only; the document admits only digits, so locale grouping separators
     * never reach the parser.
     */
    private NumberFormat integerFormatter = NumberFormat.getNumberInstance(Locale.getDefault());

    public IntegerTextField() {
        integerFormatter.setParseIntegerOnly(true);
        setValue(0);
    }

    public IntegerTextField(int value, int columns) {
        super(columns);

        integerFormatter.setParseIntegerOnly(true);

        setValue(value);
    }

    public IntegerTextField(String value, int columns) {
        super(columns);

        integerFormatter.setParseIntegerOnly(true);

        int dRetValue = 0;
        // A null or non-numeric string starts the field at 0.
        try {
            dRetValue = Integer.parseInt(value);
        } catch (Exception ignored) {
        }

        setValue(dRetValue);
    }

    /**
     * Get the value currently edited in the text field.
     *
     * @return value, or 0 if the text does not contain a parseable value
     */
    public int getValue() {
        int retVal = 0;
        try {
            // getText() is never empty, so "0" parses to 0. Values past the int range are
            // narrowed: "4294967297" parses as a long and intValue() gives 1.
            retVal = integerFormatter.parse(getText()).intValue();
        } catch (ParseException e) {
            // we should not get here. Still, though
            toolkit.beep();
        }
        return (retVal);
    }

    /**
     * Get the text in this field. Will return "0" if empty.
     *
     * @return text or "0"
     */
    public String getText() {
        String text = super.getText();
        if (text == null || text.length() == 0) text = "0";
        return text;
    }

    /**
     * Set the value to be edited in this field.
     *
     * @param value the value to show
     */
    public void setValue(int value) {
        setText(Integer.toString(value));
    }

    /**
     * JTextField calls this from its constructor before this class's fields exist, so
     * IntegerDocument stores only the owner and reads toolkit later, at insert time.
     */
    protected Document createDefaultModel() {
        return new IntegerDocument(this);
    }

    private static final class IntegerDocument extends PlainDocument {
        private final IntegerTextField owner;

        IntegerDocument(IntegerTextField owner) {
            this.owner = owner;
        }

        public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {

            // Non-digits are dropped with one beep each: pasting "1a2-" inserts "12" and beeps
            // twice.
            char[] source = str.toCharArray();
            char[] result = new char[source.length];
            int j = 0;

            for (int i = 0; i < result.length; i++) {
                if (Character.isDigit(source[i]))
                    result[j++] = source[i];
                else {
                    owner.toolkit.beep();
                }
            }

            super.insertString(offs, new String(result, 0, j), a);
        }
    }
}

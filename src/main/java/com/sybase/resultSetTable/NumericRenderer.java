package com.sybase.resultSetTable;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Types;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *  <p>Table cell renderer for exact and approximate numeric columns: the value
 *  is right-aligned; an exact value (NUMERIC, DECIMAL) is shown with the
 *  column's scale, an approximate one (DOUBLE, FLOAT, REAL) with the
 *  significant digits its type holds (15, or 7 for REAL).</p>
 */
class NumericRenderer extends DefaultTableCellRenderer {
	private int _precision;
	private int _scale;
	private boolean _approximate;

	/**
	 *  A renderer for a NUMERIC or DECIMAL column.
	 *
	 * @param  precision  the column's precision
	 * @param  scale      the column's scale, the number of digits shown after
	 *      the decimal point
	 */
	NumericRenderer(int precision, int scale) {
		super();
		_precision = precision;
		_scale = scale;
		_approximate = false;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/**
	 *  A renderer for an approximate numeric column.
	 *
	 * @param  sqlType  Types.DOUBLE, Types.FLOAT or Types.REAL
	 */
	NumericRenderer(int sqlType) {
		this(sqlType == Types.REAL ? 7 : 15, sqlType == Types.REAL ? 7 : 15);
		_approximate = true;
	}

	/**
	 *  Called by the JTable when the cell has to be rendered.
	 */
	public void setValue(Object value) {
		if (value == null) {
			setText("");
		} else if (!(value instanceof Number)) {
			setText(value.toString());
		} else {
			try {
				setText(format(new BigDecimal(value.toString())));
			} catch (NumberFormatException e) {
				// NaN and the infinities
				setText(value.toString());
			}
		}
	}

	private String format(BigDecimal value) {
		if (!_approximate) {
			return _scale >= 0 ? value.setScale(_scale, RoundingMode.HALF_UP).toPlainString() : value.toPlainString();
		}
		value = value.round(new MathContext(_precision)).stripTrailingZeros();
		// digits before the decimal point minus one, as in 1.5E+3
		int exponent = value.precision() - value.scale() - 1;
		if (value.signum() == 0) {
			return "0";
		} else if (exponent >= -4 && exponent < _precision) {
			return value.toPlainString();
		}
		return value.toString();
	}
}

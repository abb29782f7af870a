package com.sybase.resultSetTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Default table cell renderer for table cells that can contain null.
 */
class NullAwareTableCellRenderer implements TableCellRenderer {

	/**
	 * Null and Date, Time or Timestamp values are drawn by an internal DefaultTableCellRenderer;
	 * all other values go to the delegate.
	 */
	private TableCellRenderer _renderer;
	// this renderer is delegate for null and temporal cells,
	// to benefit of default styling (border)
	private DefaultTableCellRenderer _defaultRenderer = null;

	/**
	 * The string displayed for null values in a table cell.
	 */
	static String _nullDisplayString;
	
	/**
	 * Border for cells without focus. Shared by all the renderers.
	 */
	protected static Border
		_noFocusBorder	= new EmptyBorder(1, 2, 1, 2);

	/**
	 * 0 means no truncation.
	 */
	private int _truncationLength;	// In characters

	/**
	 * Create a renderer that handles null and temporal values itself and
	 * delegates all other values.
	 *
	 * @param display	the string to represent null values for this cell.
	 * @param defaultRenderer	the renderer used for non-null, non-temporal values.
	 * @param truncationLength	data values are truncated to the specified
	 *							length. If 0 the entire value is rendered.
	 */
	NullAwareTableCellRenderer(TableCellRenderer defaultRenderer, String display, int truncationLength) {

		super();
		// _nullDisplayString is static, so every new renderer changes the null text shown by all
		// instances.
		_nullDisplayString = display;
		_renderer = defaultRenderer;
		_truncationLength = truncationLength;
		
		return;
	}

	/**
	 * Returns the default table cell renderer.
	 *
	 * @param table    the JTable that is asking the renderer to draw; can be null
	 * @param value    the value of the cell to be rendered.  It is up to the specific
	 *				    renderer to interpret and draw the value.  For example, if value
	 *                  is the string "true", it could be rendered as a string or it
	 *                  could be rendered as a check box that is checked.  null is a
	 *					valid value
	 * @param isSelected true is the cell is to be rendered with the selection highlighted,
	 *					   otherwise false
	 * @param hasFocus   if true, render cell appropriately.  For example, put a special
	 *					   border on the cell, if the cell can be edited, render in the color used
	 *					   to indicate editing
	 * @param row  the row index of the cell being drawn.  When drawing the header,
	 *				 the value of row is -1
	 * @param column	the column index of the cell being drawn
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
												   boolean isSelected, boolean hasFocus,
												   int row, int column) {
		Component renderer;
		boolean temporalValue;

		temporalValue = value instanceof Timestamp ||
						value instanceof Date ||
						value instanceof Time;

		if (value==null || temporalValue) {
			// Use the DefaultTableCellRenderer for displaying null or temporal values
			if (_defaultRenderer == null) {
				// Created on the first null or temporal value and takes the table's font at that
				// moment; later font changes are not applied.
				_defaultRenderer = new DefaultTableCellRenderer();
				_defaultRenderer.setFont(table.getFont());
			}

			if (temporalValue) {
				String strval;
				
				// Example: a limit of 10 cuts a timestamp's toString() to its first 10 characters.
				if (0 != _truncationLength) {
					strval = value.toString();
					if (strval.length()>_truncationLength)
						value = strval.substring(0,_truncationLength);
				}
				strval = value.toString();
				_defaultRenderer.setText(strval);
			}
			else
				_defaultRenderer.setText(_nullDisplayString);
			
			// Set the focus border for a cell having a focus
			if (hasFocus)
				_defaultRenderer.setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );
			else
				_defaultRenderer.setBorder(_noFocusBorder);

			renderer = _defaultRenderer;
			
			// Check the alignment for the default renderer. Keep it consistent
			// with the main table renderer.
			if (renderer instanceof JLabel && _renderer != null && _renderer instanceof JLabel) {
				int defAlignment = ((JLabel)renderer).getHorizontalAlignment();
				int tableAlignment = ((JLabel)_renderer).getHorizontalAlignment();
				if (defAlignment != tableAlignment)
					((JLabel)renderer).setHorizontalAlignment(tableAlignment);
			}

		}
		else
		{
			// Use default renderer to render non-null/non-date values.
			// Truncate strings before actually rendering to reduce the amount of
			// layout work required.
			if (_truncationLength != 0 && !(value instanceof byte[])) {
				String str;
				str = value.toString();

				// Only values longer than the limit become Strings; shorter ones reach the
				// delegate with their original type.
				if (str.length() > _truncationLength)
					value = str.substring(0, _truncationLength);
			}
			
			// Prepend a blank to strings starting with "<html>" so Swing
			// does not interpret them as HTML.
			if (value instanceof String && ((String)value).regionMatches(true,0,"<html>",0,6))
				renderer = _renderer.getTableCellRendererComponent(table, " "+value, isSelected, hasFocus, row, column);
			else
				renderer = _renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

		// These colours override whatever the delegate set. The focused cell of a selection keeps
		// the normal colours so it stands out, and a table without focus shows its selection in
		// system control colours.
		Color foreGround, backGround;
        if (isSelected) {
    		if (table.hasFocus()) {
    			if (hasFocus) {
    				foreGround = table.getForeground();
    				backGround = table.getBackground();
    			}
    			else {
    				foreGround = table.getSelectionForeground();
    				backGround = table.getSelectionBackground();
    	        }
    		}
    		else {
				foreGround = SystemColor.controlText;
				backGround = SystemColor.control;
    		}
        } else {
    		foreGround = table.getForeground();
    		backGround = table.getBackground();
        }
		
		renderer.setForeground(foreGround);
		renderer.setBackground(backGround);
		
		return renderer;
	}

}

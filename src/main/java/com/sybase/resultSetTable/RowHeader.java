/*
 * Draws 1-based row numbers beside a JTable as a separate one-column, non-focusable JTable, shown
 * in a scroll pane's row-header viewport. RowHeaderModel reports the watched table's row count and
 * relays its model events, which makes the header re-measure its width and repaint. RowHeader
 * listens to the table's font and rowHeight properties to keep row heights and width aligned.
 * destroy detaches every listener, after which the header must not be used again.
 */
package com.sybase.resultSetTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * class for creating row headers for JTables
 * <p>
 * To display a row header, create a {@code RowHeader} and set it as the row header view of the scroll pane holding the table:
 * 
 * <pre>
 * JScrollPane scrollPane = new JScrollPane(table);
 * JViewport vport = new JViewport();
 * vport.setView(new RowHeader(table));
 * scrollPane.setRowHeader(vport);
 * container.add(scrollPane);
 * </pre>
 * 
 */

class RowHeader extends JTable implements PropertyChangeListener {
	/**
	 * Minimum width in pixels, before the renderer's insets are added.
	 */
	private static final int DEFAULT_SCROLLABLE_VIEWPORT_WIDTH = 32;
	private int _scrollableViewportWidth = DEFAULT_SCROLLABLE_VIEWPORT_WIDTH;

	private TableCellRenderer _renderer;
	private JTable _table;

	/**
	 * constructs a new {@code RowHeader}
	 * 
	 * @param table
	 *            the {@code JTable} to create a row header for
	 */
	RowHeader(JTable table) {
		_table = table;
		// The model is installed before the renderer is created. configure must run after
		// _renderer is set, because setViewportWidth renders with it.
		setModel(new RowHeaderModel(this, table));
		_renderer = new RowHeaderRenderer();
		configure(table);
		table.addPropertyChangeListener(this);
	}

	/**
	 * Unregisters this header and its model from the table, so the table no longer holds
	 * references to them.
	 */
	void destroy() {
		if (_table != null) {
			_table.removePropertyChangeListener(this);
			_table = null;
		}
		TableModel model = getModel();
		if (model != null) {
			if (model instanceof RowHeaderModel) {
				((RowHeaderModel) model).destroy();
			}
		}
		_renderer = null;
	}

	private void configure(JTable table) {
		setFont(table.getFont());
		setRowHeight(table.getRowHeight());
		setIntercellSpacing(table.getIntercellSpacing());
		setShowHorizontalLines(false);
		setShowVerticalLines(false);
		setViewportWidth();
	}

	// sizes the header to fit the largest row number
	void setViewportWidth() {
		int maxWidth;
		// Measures the count plus one as the widest label; for 99 rows it renders "100". Labels
		// run 1..n, so this leaves room for one more digit.
		String string = String.valueOf(_table.getRowCount() + 1);
		Component c = _renderer.getTableCellRendererComponent(_table, string, false, false, 0, 0);
		maxWidth = c.getPreferredSize().width;
		// A narrow measurement, such as 20 pixels, is raised to 32 before the insets are added on
		// top.
		if (maxWidth < DEFAULT_SCROLLABLE_VIEWPORT_WIDTH) {
			maxWidth = DEFAULT_SCROLLABLE_VIEWPORT_WIDTH;
		}
		if (c instanceof JComponent) {
			Insets insets = ((JComponent) c).getInsets();
			if (insets != null) {
				maxWidth += insets.left + insets.right;
			}
		}
		// Revalidates the enclosing scroll pane only when the width actually changes, so the
		// row-header viewport re-lays out.
		if (_scrollableViewportWidth != maxWidth) {
			_scrollableViewportWidth = maxWidth;
			JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, _table);
			if (scrollPane != null) {
				scrollPane.revalidate();
			}
		}
	}

	@Override
	public boolean isFocusable() {
		return false;
	}

	/**
	 * The width comes from setViewportWidth, and the height tracks all rows.
	 */
	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return new Dimension(_scrollableViewportWidth, super.getPreferredSize().height);
	}

	/**
	 * Every column class is drawn with the same row-number renderer.
	 */
	@Override
	public TableCellRenderer getDefaultRenderer(Class columnClass) {
		return _renderer;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		if (name != null) {
			// Copies the table's row height so header rows stay level with table rows; a font
			// change also alters the widest label's width.
			if (name.equals("rowHeight")) {
				setRowHeight(_table.getRowHeight());
			} else if (name.equals("font")) {
				setFont(_table.getFont());
				setViewportWidth();
			}
		}
	}


	/**
	 * A one-column model whose values are row numbers, sized by the watched table's model. It
	 * follows the table's "model" property, moving its listener from the old model to the new one.
	 */
	static class RowHeaderModel extends AbstractTableModel implements TableModelListener, PropertyChangeListener {

		private final RowHeader rowHeader;
		JTable _table;

		RowHeaderModel(final RowHeader rowHeaderParam, final JTable tableParam) {
			rowHeader = rowHeaderParam;
			_table = tableParam;
			TableModel model = _table.getModel();
			if (model != null) {
				installTableModelListener(null, model);
			}
			_table.addPropertyChangeListener("model", this);
		}

		void destroy() {
			if (_table != null) {
				installTableModelListener(_table.getModel(), null);
				_table.removePropertyChangeListener("model", this);
				_table = null;
			}
		}

		@Override
		public int getRowCount() {
			// Reports zero rows after destroy.
			return (_table == null) ? 0 : _table.getModel().getRowCount();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public Object getValueAt(int row, int column) {
			// Converts the 0-based row index to its label; row 0 shows "1".
			return String.valueOf(row + 1);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			installTableModelListener(evt.getOldValue(), evt.getNewValue());
		}

		private void installTableModelListener(Object oldModel, Object newModel) {
			// Only AbstractTableModel instances get the listener; with any other TableModel, row
			// changes do not refresh the header.
			if (oldModel != null && oldModel instanceof AbstractTableModel) {
				((AbstractTableModel) oldModel).removeTableModelListener(this);
			}
			if (newModel != null && newModel instanceof AbstractTableModel) {
				((AbstractTableModel) newModel).addTableModelListener(this);
			}
		}

		@Override
		public void tableChanged(TableModelEvent evt) {
			// Re-measures the width first, then re-fires the same event so the header table
			// updates its rows.
			rowHeader.setViewportWidth();
			fireTableChanged(evt);
		}
	}

	static class RowHeaderRenderer extends DefaultTableCellRenderer {

		RowHeaderRenderer() {
			setHorizontalAlignment(CENTER);
		}

		/**
		 * renders a row header by displaying the row number
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Colours and border are read from UIManager on each call, so the cells take on the
			// current look and feel's table-header style.
			this.setBackground(UIManager.getColor("TableHeader.background"));
			this.setForeground(UIManager.getColor("TableHeader.foreground"));
			this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			this.setFont(table.getFont());
			setValue(value);
			return this;
		}
	}

}

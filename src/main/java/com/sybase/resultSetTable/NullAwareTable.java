package com.sybase.resultSetTable;

import com.sybase.central.editor.SCEditor;
import com.sybase.util.Dbg;
import com.sybase.util.JREUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class NullAwareTable extends JTable
{
    private static final String DEFAULT_NULL_DISPLAY_STRING = "(NULL)";

    // Compile-time switch for debug output.
    private static final boolean DEBUG = false;

    // A static ClipboardOwner use when none is specified.
    protected static ClipboardOwner _defaultClipboardOwner = null;


    NullAwareTable(ResultSetTable parent)
    {
        _resultSetTable = parent;
        // Reordering stays off because view column indices are used directly as model column
        // indices throughout this class.
        getTableHeader().setReorderingAllowed(false);
        // Keeps the measured column widths and scrolls horizontally rather than squeezing the
        // columns into the viewport.
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setEditable(true);

        // Replace the default F2 key functionality with our own.
        KeyStroke startEditingStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false);
        unregisterKeyboardAction(startEditingStroke);
        registerKeyboardAction(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                int selectedRow = getSelectedRow();
                int selectedColumn = getSelectedColumn();

                // F2 starts an edit only when a row is selected.
                if (selectedRow != -1) {
                    if (selectedColumn == -1) {
                        selectedColumn = 0;
                    }
                    _resultSetTable.beginEdit();
                }
            }
        }, startEditingStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Replace the default ENTER key functionality with our own.
        KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
        unregisterKeyboardAction(enterKeyStroke);
        registerKeyboardAction(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                enterKeyPressed();
            }
        }, enterKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Replace the default ESC key functionality with our own.
        KeyStroke escKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        unregisterKeyboardAction(escKeyStroke);
        registerKeyboardAction(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // Escape only reports a cancel to the owner; the owner decides whether to cancel
                // the changes.
                if (isEditing()) {
                    _resultSetTable.fireCancelEvent();
                }
            }
        }, escKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // TAB and shift-TAB move the editor between the columns of the editing row.
        ActionListener tabActionListener = new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // Outside editing, TAB and shift-TAB do nothing instead of moving the cell
                // selection.
                if (!isEditing()) {
                    return;
                }

                int modifiers = evt.getModifiers();
                boolean shiftDown = ((modifiers & InputEvent.SHIFT_MASK) != 0);
                notifyEditorTab(shiftDown);
            }
        };
        KeyStroke tabKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false);
        unregisterKeyboardAction(tabKeyStroke);
        registerKeyboardAction(tabActionListener, tabKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke shiftTabKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK, false);
        unregisterKeyboardAction(shiftTabKeyStroke);
        registerKeyboardAction(tabActionListener, shiftTabKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Customize the default byte array renderer.
        setDefaultRenderer(byte[].class, new BinaryRenderer(_resultSetTable.getTruncationLength()));

        // Customize the default SQL Date renderer.
        setDefaultRenderer(java.sql.Date.class, new DateRenderer());

        // Customize the default SQL Time renderer.
        setDefaultRenderer(java.sql.Time.class, new DateRenderer());

        // Customize the default SQL Timestamp renderer.
        setDefaultRenderer(java.sql.Timestamp.class, new DateRenderer());

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    void enterKeyPressed() {
        stopEditing();
    }

    /**
     * Commits the current cell value before moving. The column wraps around: with 5 columns, TAB
     * from column 4 goes to 0, and shift-TAB from 0 goes to 4.
     */
    void notifyEditorTab(boolean shiftDown) {
        int row = getEditingRow();
        int col = getEditingColumn();
        int nCols = getColumnCount();

        editingStopped(new ChangeEvent(this));

        if (!shiftDown) {
            // Move from left to right.
            ++col;
            if (col == nCols) {
                col = 0;
            }
        } else {
            // Move from right to left.
            --col;
            if (col == -1) {
                col = nCols - 1;
            }
        }

        // Edit the new column.
        startEditing(row, col);
    }

    void setResultSet(Connection connection, ResultSet resultSet, int maxRows,
            String catalogName, String tableName, WorkerThread thread) {
        // The new model is installed before the old one is destroyed, so the table never shows a
        // destroyed model. A null thread is replaced with a default worker for this table.
        ResultSetTableModel oldModel = _model;
        _model = new ResultSetTableModel(this, connection, resultSet, maxRows);
        _model.setOwnerAndTableNames(catalogName, tableName);
        if (DEBUG && dbgEnabled()) dbgPrintModelMetaData();
        setModel(_model);
        if (thread == null) {
            thread = DefaultWorkerThread.create(_resultSetTable);
        }
        _model.setWorkerThread(thread);

        if (oldModel != null)
            oldModel.destroy();
    }

    /**
     * Column widths are set only when the row count is known; -1 means it is not known yet.
     */
    void setResultSet(Connection connection, ScrollableResultSet srs, WorkerThread thread) {
        ResultSetTableModel oldModel = _model;

        int tableCharLimit = _resultSetTable.getTruncationLength();
        // A truncation length of 0 becomes a limit of 32768 characters for CLOB values and 32768
        // bytes for BLOB values.
        if (tableCharLimit == 0)
            tableCharLimit = 32768;
        srs.setMaxClobCharacters(tableCharLimit);
        srs.setMaxBlobBytes(tableCharLimit);

        _model = new ResultSetTableModel(this, connection, srs);
        _model.setOwnerAndTableNames(null, null);
        if (DEBUG && dbgEnabled()) dbgPrintModelMetaData();
        setModel(_model);
        if (thread == null) {
            thread = DefaultWorkerThread.create(_resultSetTable);
        }
        _model.setWorkerThread(thread);

        if (oldModel != null)
            oldModel.destroy();

        // -1 means the row count is not known yet.
        if (srs.getRowCount() != -1)
            setInitialColumnWidths();
    }

    private void dbgPrintModelMetaData()
    {
    }

    public ResultSet getResultSet() {
        if (_model == null)
            return null;

        return _model.getResultSet();
    }

    /**
     * Only the default binary renderer is updated. Cached column wrappers keep the length they
     * were built with.
     */
    void notifyTruncationLengthChanged(int newLength) {
        // Update the truncation length of the default byte array renderer.
        TableCellRenderer tcr = getDefaultRenderer(byte[].class);
        if (tcr instanceof BinaryRenderer)
            ((BinaryRenderer)tcr).setTruncationLength(newLength);
    }

    /** Size each column to fit its header and the values in the first rows. */
    void setInitialColumnWidths()
    {
        final TableColumnModel columnModel = getColumnModel();
        final int numColumns = _model.getColumnCount();
        final int viewHeight = getPreferredScrollableViewportSize().height;
        final int height = getRowHeight();
        final int visibleRows = viewHeight / height;
        final int rowCount = getRowCount();
        int numRowsToSize = Math.min(rowCount, visibleRows);
        if (numRowsToSize < 10 && rowCount >= 10) {
            numRowsToSize = 10;
        }

        if (DEBUG && dbgEnabled()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Resizing columns based on the first ");
            buffer.append(numRowsToSize);
            buffer.append(" rows");
            buffer.append("\n").append("visible Rows = ").append(visibleRows);
            buffer.append("\n").append("row count = ").append(getRowCount());
            Dbg.printlnEx(buffer.toString());
        }

        // resize each column according to column header
        for (int column = 0; column < numColumns; column++) {
            final TableColumn tableColumn = columnModel.getColumn(column);
            TableCellRenderer renderer = JREUtils.getTableCellRenderer(this, column);
            final Component headerComponent = renderer.getTableCellRendererComponent(
                    null, tableColumn.getHeaderValue(), false, false, 0, 0);
            int headerWidth = headerComponent.getPreferredSize().width;

            // resize each column according to cell value in each row
            int cellWidth = 0;
            for (int row = 0; row < numRowsToSize; row++) {
                TableCellRenderer cellRenderer = this.getCellRenderer(row, column);
                Object value = _model.getValueAt(row, column);
                // The first null value lowers the limit to at most 10 rows. The limit is not reset
                // per column, so later columns are also measured over no more than 10 rows. The
                // null cell itself is still measured when it lies within the new limit.
                if (value == null) {
                    numRowsToSize = Math.min(this.getRowCount(), 10);
                    if (row >= numRowsToSize)
                        break;
                }

                Component c = cellRenderer.getTableCellRendererComponent(this, value, false, false, row, column);
                int thisWidth = c.getPreferredSize().width;
                cellWidth = Math.max(cellWidth, thisWidth);
            }
            // Adds 2 pixels so the widest value is not clipped by the cell edges.
            tableColumn.setPreferredWidth(Math.max(cellWidth, headerWidth) + 2);
        }

        // With -1, JTable applies the preferred widths set above to the actual column widths.
        sizeColumnsToFit(-1);
    }

    /**
     * An empty model is installed before the real one is destroyed, so repaints never reach the
     * destroyed model. After this, _resultSetTable and the renderer cache are null, so only the
     * null-checked notification methods stay usable.
     */
    void destroy() {
        if (_model != null) {
            setModel(new AbstractTableModel() {
                public final int getRowCount() {
                    return 0;
                }

                public final int getColumnCount() {
                    return 0;
                }

                public final Object getValueAt(int rowIndex, int colIndex) {
                    return null;
                }
            });

            _model.destroy();
            _model = null;
        }

        _nullDisplayString = null;
        _resultSetTable = null;
        _renderers = null;
    }

    void setEditable(boolean editable)
    {
        _editable = editable;
    }

    /**
     * Editing needs both the model's permission and the user's setting.
     */
    boolean isEditable()
    {
        if (_model == null || !_model.isEditable())
            return false;   // Table cannot be edited.

        return _editable;   // Return the projected editable state as determined by the user.
    }

    /**
     * Delete the selected rows.
     *
     * An SQLException generated from a failed delete(s) will be propagated to 
     * the caller.
     *
     * @return  the number of rows deleted.
     */
    int deleteRows() throws SQLException
    {
        // If the user has an insert in progress and has selected that row
        // then cancel the insertion so no insert is attempted.
        int[] rows = getSelectedRows();
        if (rows.length > 0 && _model.isInserting() && isRowSelected(_model.getInsertRow())) {
            cancelChanges();
            rows = getSelectedRows();
        }
        int numDeleted = rows.length > 0 ? _model.deleteRows(rows) : 0;

        return numDeleted;
    }

    /**
     * Perform the table model update.
     *
     * An SQLException generated from a failed update will be propagated to 
     * the caller.
     *
     * @param   row  the row being updated.
     * @return  the result of the model update.
     */
    int update(int row) throws SQLException
    {
        // The flags are cleared only when the model update returns normally. After an SQLException
        // they keep their values, so the row still counts as pending.
        row = _model.updateRow(row);
        _editingArmed = false;

        _updateRequired = false;

        return row;
    }

    /**
     * Resume an edit initiated with an update or edit button.
     */
    void resumeUpdate()
    {
        int row = getLastEditedRow();
        if (row == -1)
            row = 0;

        int col = getLastEditedColumn();
        if (col == -1)
            col = 0;

        editCellAt(row, col);
        _updateRequired = true;
    }

    /**
     * A row of -1 means inserting after the selected row, so a selection on row 3 inserts at row
     * 4. With no selection, -2 is passed to the model.
     */
    void startInsert(int row)
    {
        if (row == -1) {
            // Determine where to insert a row based on the current selection.
            row = getSelectedRow();
            if (row == -1) {
                // No selection.
                row = -2;
            } else {
                // Insert after the selection.
                row += 1;
            }
        }

        // Armed before the model call so that isCellEditable accepts the new row. It is disarmed
        // again if the model returns -1.
        _editingArmed = true;

        // Create a row for editing.
        int insertedRow = _model.startInsert(row);
        if (insertedRow != -1) {
            // Place the table in a editing mode.
            clearSelection();

            setEditingRow(insertedRow);
            _editingRow = insertedRow;

            Rectangle cellRect = getCellRect(insertedRow, 0, true);
            scrollRectToVisible(cellRect);

            // Start editing in the first editable column.
            boolean editing = false;
            // Editing begins in the first column that accepts it. If none does, the row stays the
            // editing row with no cell editor open.
            for (int col = 0, colCount = this.getModel().getColumnCount(); col < colCount; col++) {
                setEditingColumn(col);
                editing = editCellAt(insertedRow, col);
                if (editing) {
                    break;
                }
            }
        } else {
            _editingArmed = false;
        }
    }

    /**
     * Null restores "(NULL)". The renderer cache is cleared so every column is rebuilt with the
     * new string.
     */
    void setNullDisplayString(String string) {
        _nullDisplayString = string;
        if (_nullDisplayString == null) {
            _nullDisplayString = DEFAULT_NULL_DISPLAY_STRING;
        }

        // Refresh the table displays to change the contents.
        if (_renderers != null)
            java.util.Arrays.fill(_renderers, null);
        if (_model != null)
            _model.fireTableDataChanged();
    }

    /**
     * JTable's own constructor calls this through setModel, before this class's field initializers
     * run. _renderers therefore has no initializer, which would overwrite this array. Each new
     * model gets a fresh cache sized to its columns.
     */
    public void createDefaultColumnsFromModel()
    {
        //  Reset the _renderers array to the current size of the model.
        _renderers = new TableCellRenderer[getModel().getColumnCount()];
        super.createDefaultColumnsFromModel();
    }

    /**
     * Renderers are cached per column and rebuilt only after the cache is cleared. The null
     * display string and truncation length are taken when the wrapper is built, so later changes
     * need the cache cleared to show.
     */
    public TableCellRenderer getCellRenderer(int row, int column) {
        //  Pick a renderer once per column based on the SQL column type,
        //  falling back to JTable's default renderer for the column class.
        if (_renderers[column] == null) {
            final int columnType = _model.getColumnType(column);
            TableCellRenderer renderer;
            switch (columnType) {
                case Types.TIME :
                case Types.DATE :
                case Types.TIMESTAMP : {
                    // Leave it to the super class.
                    renderer = getDefaultRenderer(this.getColumnClass(column));
                    if (DEBUG && dbgEnabled())
                        Dbg.printlnEx("Renderer for column " + column + " is a " + renderer.getClass().getName());
                    break;
                }
                case Types.BIT : {
                    renderer = new BooleanRenderer();
                    break;
                }
                case Types.BINARY :
                case Types.LONGVARBINARY :
                case Types.BLOB : {
                    // Leave it to the super class.
                    renderer = getDefaultRenderer(this.getColumnClass(column));
                    if (DEBUG && dbgEnabled())
                        Dbg.printlnEx("Renderer for column " + column + " is a " + renderer.getClass().getName());
                    break;
                }
                case Types.CHAR :
                case Types.LONGVARCHAR :
                case Types.VARCHAR :
                case Types.CLOB : {
                    // Leave it to the super class.
                    renderer = getDefaultRenderer(this.getColumnClass(column));
                    if (DEBUG && dbgEnabled())
                        Dbg.printlnEx("Renderer for column " + column + " is a " + renderer.getClass().getName());
                    break;
                }
                case Types.NUMERIC :
                case Types.DECIMAL : {
                    final int precision = _model.getColumnPrecision(column);
                    final int scale = _model.getColumnScale(column);
                    renderer = new NumericRenderer(precision, scale);
                    if (DEBUG && dbgEnabled())
                        Dbg.printlnEx("Renderer for column " + column + " uses precision " + precision + " and scale " + scale);
                    break;
                }
                case Types.DOUBLE :
                case Types.FLOAT : {
                    // float is really double.
                    renderer = new NumericRenderer(columnType);
                    if (DEBUG && dbgEnabled())
                        Dbg.printlnEx("Renderer for column " + column + " uses precision 15 and scale 15");
                    break;
                }
                case Types.REAL : {
                    renderer = new NumericRenderer(columnType);
                    if (DEBUG && dbgEnabled())
                        Dbg.printlnEx("Renderer for column " + column + " uses precision 7 and scale 7");
                    break;
                }
                case Types.VARBINARY : {
                    // A uniqueidentifier column gets its own renderer; other types fall through.
                    String columnTypeName = _model.getColumnTypeName(column);
                    if (columnTypeName != null && columnTypeName.equalsIgnoreCase("uniqueidentifier")) {
                        renderer = new UniqueIdentifierRenderer();
                        break;
                    }
                }
                default : {
                    // Let the system determine the renderer to use.
                    renderer = getDefaultRenderer(this.getColumnClass(column));
                    if (DEBUG && dbgEnabled())
                        Dbg.printlnEx("Renderer for column " + column + " is a " + renderer.getClass().getName());
                    break;
                }
            }

            // Every column renderer is wrapped so that a NULL value shows the null display string.
            _renderers[column] = new NullAwareTableCellRenderer(renderer,
                _nullDisplayString, _resultSetTable.getTruncationLength());
        }

        return _renderers[column];
    }

    /**
     * Cells are editable only after the user arms an edit or insert, and only when both the table
     * flag and the model allow editing.
     */
    public boolean isCellEditable(int row, int column) {
        return _editable &&
               _model != null &&
               _model.isEditable() &&
               _editingArmed &&
               _model.isCellEditable(row, column);
    }

    /**
     * Determine if the user is inserting.
     *
     * @return  true if insert is in progress and not yet canceled.
     */
    boolean isInserting()
    {
        return _model != null && _model.isInserting();
    }

    /**
     * Insert the in progress row.
     */
    void insert() throws SQLException
    {
        _model.insert();
        _insertRequired = false;
        _editingArmed = false;
    }

    /**
     * Determine if the selection can change from the editing row to the given
     * row.
     *
     * @return  false if the selection cannot change due to a modification to
     *          the current row which has not been updated.
     */
    boolean canSelectionChange(int nextSelectedRow)
    {
        // Determine if there are any dirty rows which need to be resolved.
        if (_editable && _model != null && _model.isEditable()) {
            if (nextSelectedRow == _editingRow) {
                // The selection stays on the editing row.
                return true;
            } else {
                // Try to complete the update or insert.
                stopEditing();
            }
        }

        // If the cell/dirty row is still not complete then abort the selecteion change.
        if (_model.isEditing() || _model.isInserting())
            return false;

        // No pending changes remain; reset the edit state.
        _updateRequired = false;
        _insertRequired = false;
        _editingArmed = false;

        return true;
    }

    /**
     * The cell is scrolled into view and armed before the editable check. A cell that is not
     * editable only beeps and leaves it armed.
     */
    void startEditing(int row, int column)
    {
        // Make sure the desired cell is visible.
        Rectangle cellRect = this.getCellRect(row, column, true);
        scrollRectToVisible(cellRect);

        _editingArmed = true;
        if (isCellEditable(row, column)) {
            setRowSelectionInterval(row, row);
            setColumnSelectionInterval(column, column);
            setEditingRow(row);
            setEditingColumn(column);
            _editingRow = row;
            editCellAt(row, column, null);
        } else {
            // Warn the user that the cell/row is not editable.
            Toolkit.getDefaultToolkit().beep();
        }
    }


    /**
     * While an edit or insert is armed, moving to another row first tries to finish it. The
     * selection moves only if that clears _editingArmed, which happens in update(), insert() or
     * cancelChanges(). Staying on the same row moves the editor to the chosen cell.
     */
    public void changeSelection(int row, int col, boolean extend, boolean toggle) {
        if (_editingArmed && _lastEditedRow != row) {
            stopEditing();
            if (!_editingArmed) {
                super.changeSelection(row, col, extend, toggle);
            }
        } else if (_editingArmed && _lastEditedRow == row) {
            super.changeSelection(row, col, extend, toggle);
            editCellAt(row, col);
        } else {
            super.changeSelection(row, col, extend, toggle);
        }
    }


    /**
     * Programatically start/initiate the editing state for the given cell.
     *
     * This overrides the default implemention to force the selection of the
     * editor's contents (if the editor is a JTextComponent).
     *
     * @param   row     the row to edit.
     * @param   column  the column on the row to edit.
     * @param   e       the (optional) event that the caller wishes to pass
     *                  to the cell editor (if it accepts events).
     *
     * @return  true if the editing state was initiated successfully.
     */
    public boolean editCellAt(int row, int col, EventObject e)
    {
        if (isEditing() && _lastEditedRow != row) {
            // Attempt to stop editing on the original row.
            if (!stopEditing()) {
                return false;
            }
        }

        _lastEditedRow    = row;
        _lastEditedColumn = col;
        boolean success = super.editCellAt(row, col, e);
        if (success) {
            // Editing has started.
            final Component editor = getEditorComponent();
            if (editor != null) {
                // Select all the data in the editor.
                if (editor instanceof JTextComponent) {
                    ((JTextComponent)editor).selectAll();
                }

                // Make sure the focus is in the editor.
                editor.requestFocusInWindow();

                // Make sure the new editor cell stands out.
                if (editor instanceof JComponent) {
                    ((JComponent)editor).setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createLineBorder(getForeground(), 1),
                            BorderFactory.createEmptyBorder(1, 1, 1, 1))
                    );
                }
            }
        }      

        return success;
    }

    /**
     * Get the last row being edited.
     *
     * @return  the last row which was edited.
     */
    int getLastEditedRow()
    {
        return _lastEditedRow;
    }

    /**
     * Get the last column being edited.
     *
     * @return  the last column which was edited.
     */
    int getLastEditedColumn()
    {
        return _lastEditedColumn;
    }

    /**
     * Stop editing and fire an update or insert event when one is needed.
     *
     * @return  true if no update or insert is still pending.
     */
    boolean stopEditing()
    {
        if (isEditing()) {
            editingStopped(new ChangeEvent(this));
        }

        if (_model.isEditing()) {
            // A model edit with no dirty values is cancelled rather than written, which also
            // resets every edit flag and fires the cancel notification.
            _updateRequired = _model.isEditRowDirty();
            editingStopped(new ChangeEvent(this));
            if (_updateRequired) {
                _resultSetTable.fireUpdateEvent(_model.getUpdateRow());
            } else {
                // Cancel the changes and reset the dirty row.
                cancelChanges();
            }
        } else if (_insertRequired) {
            _resultSetTable.fireInsertEvent(_model.getInsertRow());
        }

        boolean insertUpdateCompleted = !_insertRequired && !_updateRequired;

        if (DEBUG && dbgEnabled()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("returns ").append(insertUpdateCompleted);
            Dbg.printlnEx(buffer.toString());
        }

        return insertUpdateCompleted;
    }


    /**
     * Clear all edit states.
     *
     * Cancel any changes to a row being edited and clear
     * any pending insert row.
     */
    void cancelChanges()
    {
        // Row to reselect; moved up one when an insert is canceled.
        int rowToSelect = _editingRow;

        if (isEditing()) {
            editingCanceled(new ChangeEvent(this));
        }

        if (_model.isEditing()) {
            _model.cancelUpdate();
        } else if (_model.isInserting()) {
            _model.cancelInsertion();
            rowToSelect--;
            if (rowToSelect < 0)
                rowToSelect = 0;
        }

        // Restore the selection.
        if (rowToSelect >= 0 && rowToSelect < getRowCount())
            setRowSelectionInterval(rowToSelect, rowToSelect);

        // Reset the state.
        _insertRequired = false;
        _updateRequired = false;
        _editingArmed = false;
        _editingRow = -1;

        // 6 is the cancel notification code.
        fireNotificationEvent(6);
    }


    /**
     * Only one of the two flags is set per edit: an update while the model is editing, an insert
     * while it is inserting.
     */
    public void setValueAt(Object value, int row, int column) {
        super.setValueAt(value, row, column);

        if (!_updateRequired && _model.isEditing()) {
            _updateRequired = true;
        } else if (!_insertRequired && _model.isInserting()) {
            _insertRequired = true;
        }
    }

    /**
     * Extend JTable's definition of the editors to be used.
     */
    protected void createDefaultEditors() {
        super.createDefaultEditors();

        // Use a NULL-aware editor for generic objects.
        setDefaultEditor(Object.class, new NullAwareTableDefaultCellEditor());

        // Numeric editor: right-aligned with a black border.
        NumericTextField textField = new NumericTextField();
        textField.setHorizontalAlignment(JTextField.RIGHT);
        textField.setBorder(new LineBorder(Color.black));
        setDefaultEditor(Number.class, new NumericCellEditor(textField));

        // Make the default CheckBox editor have a border.
        JCheckBox editor = new JCheckBox() {
            public final boolean isManagingFocus() {
                return true;
            }
        };
        editor.setHorizontalAlignment(JCheckBox.CENTER);
        editor.setBorderPainted(true);
        editor.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(getForeground(), 1),
                BorderFactory.createEmptyBorder(1, 1, 1, 1))
        );

        setDefaultEditor(Boolean.class, new BooleanCellEditor(editor));

        setDefaultEditor(byte[].class, new BinaryCellEditor());
    }

    /**
     * Copy the value of the selected cell to the system clipboard.
     */
    void copyCell() {
        int row = getSelectedRow();
        if (row == -1) {
            return;
        }
        int col = getSelectedColumn();
        if (col == -1) {
            return;
        }
        // NULL copies the null display string, and binary copies its full length as text.
        Object value = getValueAt(row, col);
        String text = null;
        if (value == null) {
            text = _nullDisplayString;
        } else if (value instanceof byte[]) {
            text = BinaryCellEditor.blobToString((byte[])value, ((byte[])value).length);
        } else {
            text = value.toString();
        }

        // One shared no-op owner is created lazily and used for all clipboard copies.
        if (_defaultClipboardOwner == null) {
            _defaultClipboardOwner = new ClipboardOwner() {
                public final void lostOwnership(Clipboard clipboard,
                        Transferable transferable) {
                }
            };
        }

        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new StringSelection(text), _defaultClipboardOwner);
    }


    public void copy() {
        // get the user's selection (copy action could be initiated through menu...
        int[] rows = getSelectedRows();

        // if there is nothing selected, don't bother to do anything.
        if (rows.length == 0) {
            return;
        }

        StringBuffer buffer = new StringBuffer();

        // generate the column headers
        if (_clipboardFormat.copyWithHeader) {
            int numColumns = _model.getColumnCount();
            for (int column = 0; column < numColumns; column++) {
                if (column > 0) {
                    buffer.append(_clipboardFormat.columnDelimiter);
                }
                buffer.append(_model.getColumnName(column));
            }

            buffer.append("\n");
        }
        
        // generate the selected rows
        for (int row = 0; row < rows.length; row++) {
            formatRow(buffer, rows[row]);
            buffer.append("\n");
        }

        if (_defaultClipboardOwner == null) {
            _defaultClipboardOwner = new ClipboardOwner() {

                public final void lostOwnership(Clipboard clipboard, Transferable transferable) {
                }
            };
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new StringSelection(buffer.toString()), _defaultClipboardOwner);
    }

    /**
     * Appends one row in the clipboard format. A null value adds nothing, so it shows as an empty
     * field between delimiters. Column indices are model indices; this works because column
     * reordering is turned off in the constructor.
     */
    protected void formatRow(StringBuffer buffer, int row) {
        int nCols = _model.getColumnCount();
        for (int col = 0; col < nCols; col++) {
            if (col > 0) {
                buffer.append(_clipboardFormat.columnDelimiter);
            }

            Object value = _model.getValueAt(row, col);
            if (value != null) {
                // special handling for byte[]
                boolean formatAsHex = false;
                if (value instanceof byte[]) {
                    if (_clipboardFormat.formatBinaryAsHex) {
                        formatAsHex = true;
                    } else {
                        // Without hex formatting, binary data is decoded with the platform's
                        // default charset and then quoted like any other String.
                        value = new String((byte[]) value);
                    }
                }

                if (formatAsHex) {
                    formatBinaryValue(buffer, (byte[])value);
                } else {
                    boolean quoteValue = _clipboardFormat.quoteAllValues || (value instanceof String);
                    String sValue = value.toString();
                    // A maxValueLength of 0 means no limit. Otherwise the value is cut before
                    // escaping, so the text written may still be longer: with a limit of 5,
                    // abcdefg is written as abcde plus any quotes.
                    if (_clipboardFormat.maxValueLength == 0) {
                        formatString(
                                buffer,
                                sValue,
                                quoteValue,
                                _clipboardFormat.quoteString,
                                _clipboardFormat.escapeChar);
                    } else {
                        int maxLen = sValue.length() > _clipboardFormat.maxValueLength
                            ? _clipboardFormat.maxValueLength
                            : sValue.length();
                        sValue = sValue.substring(0, maxLen);
                        formatString(
                                buffer,
                                sValue,
                                quoteValue,
                                _clipboardFormat.quoteString,
                                _clipboardFormat.escapeChar);
                    }
                }
            }
        }
    }

    /**
     * Converts the binary data into a hex formatted string.
     *
     * @param   buffer    the Buffer to append the hex characters to.
     * @param   value     the bytes to convert to a string.
     */
    protected void formatBinaryValue(StringBuffer buffer, byte[] value) {
        // each data byte is represented by two string characters
        // plus the leading two type characters: 0x
        buffer.ensureCapacity(buffer.length() + (value.length * 2) + 2);

        if (value.length > 0) {
            buffer.append("0x");  // type designator
            for (int x = 0; x < value.length; x++) {
                // convert the high 4 bits then the low 4 bits
                int high = (value[x] >> 4) & 0x0f;
                int low  = value[x] & 0x0f;
                buffer.append(_hexTable[high]);
                buffer.append(_hexTable[low]);
            }
        }
        return;
    }


    protected void formatString(StringBuffer buffer,
                                String value,
                                boolean quote,
                                String quoteString,
                                char escapeChar) {
        boolean singleCharleQuote = false;
        char quoteChar = 0;

        if (quote && quoteString.length() == 1) {
            singleCharleQuote = true;
            quoteChar = quoteString.charAt(0);
        }

        if (quote) {
            buffer.append(quoteString);
        }

        // prevIndex marks the first character not yet copied; runs of plain characters are
        // appended in one piece rather than one by one.
        int prevIndex = 0;
        int charLen = value.length();

        int i = 0;
        for (i = 0; i < charLen; i++) {
            char ch = value.charAt(i);

            if (isPrintableASCII(ch)) {
                // The quote test runs before the escape test, so when both are the same character
                // it is doubled only once, as a quote.
                if (singleCharleQuote && ch == quoteChar) {
                    buffer.append(value.toCharArray(), prevIndex, i - prevIndex + 1);
                    buffer.append(quoteChar);
                    prevIndex = i + 1;
                } else if (ch == escapeChar) {
                    buffer.append(value.toCharArray(), prevIndex, i - prevIndex);
                    buffer.append(escapeChar);
                    buffer.append(escapeChar);
                    prevIndex = i + 1;
                }
            } else {
                // if the length of the substring is above 0, then append it to
                // the buffer.
                if (i - prevIndex > 0) {
                    buffer.append(value.toCharArray(), prevIndex, i - prevIndex);
                }

                buffer.append(escapeChar);
                prevIndex = i + 1;
                int chVal = ch;
                if (chVal < -1) // take care of unsigned value
                {
                    chVal += 65536;
                }

                if (chVal < 256) {
                    buffer.append("x");
                    buffer.append(_hexTable[(chVal >> 4) & 0x0f]);
                    buffer.append(_hexTable[chVal & 0x0f]);
                } else {
                    buffer.append("u");
                    buffer.append(_hexTable[(chVal >> 12) & 0x0f]);
                    buffer.append(_hexTable[(chVal >> 8) & 0x0f]);
                    buffer.append(_hexTable[(chVal >> 4) & 0x0f]);
                    buffer.append(_hexTable[chVal & 0x0f]);
                }
            }
        }

        // process any remaining characters
        if (i - prevIndex > 0) {
            buffer.append(value.toCharArray(), prevIndex, i - prevIndex);
        }

        if (quote) {
            buffer.append(quoteString);
        }
    }

    protected boolean isPrintableASCII(char value) {
        // unprintable characters have a major type of Cc (control), Zl (line separator), or
        // Cn (unassigned)
        final int type = Character.getType(value);
        return (type != Character.CONTROL && type != Character.LINE_SEPARATOR && type != Character.UNASSIGNED);
    }

    void setClipboardFormat(ClipboardFormat format) {
        if (format == null) {
            _clipboardFormat = new ClipboardFormat();
        } else {
            _clipboardFormat = format;
        }
    }

    ClipboardFormat getClipboardFormat() {
        return _clipboardFormat;
    }

    void notifyEndOfResultSet()
    {
        // Indicate that the ResultSet has had its last cursor movement.
        if (_model != null) {
            _model.notifyEndOfResultSet();
        }
    }

    void readRowData()
    {
        // Throws IllegalStateException when no result set has been set.
        if (_model == null)
            throw new IllegalStateException("Table has no model");

        // Read all the rows in the table model from the ResultSet.
        if (_model != null)
            _model.readRowData();
    }

    /**
     * Both notification methods do nothing after destroy(), when _resultSetTable is null.
     */
    void fireNotificationEvent(int alertCode) {
        if (_resultSetTable != null)
            _resultSetTable.fireNotificationEvent(alertCode);
    }

    void fireSQLExecutedNotificationEvent(String sql) {
        if (_resultSetTable != null)
            _resultSetTable.fireSQLExecutedNotificationEvent(sql);
    }

    ResultSetTable getResultSetTable()
    {
        return _resultSetTable;
    }


    /** Used to get access to the ResutlSet metadata in order to adjust table behavior. */
    private ResultSetTableModel _model;

    /** Used to custom render NULL values. */
    private String _nullDisplayString = DEFAULT_NULL_DISPLAY_STRING;

    /** Keeps track of each custom renderer to be applied to each column. */
    private TableCellRenderer[] _renderers;

    /** The row being edited or inserted. */
    protected int _editingRow = -1;
    ResultSetTable _resultSetTable = null;

    protected boolean _updateRequired;
    protected boolean _insertRequired;

    /** Indicates that the user initiated an Edit or Insert. */
    protected boolean _editingArmed;

    /** The last row passed to editCellAt. */
    protected int _lastEditedRow = -1;

    /** The last column passed to editCellAt. */
    protected int _lastEditedColumn = -1;

    /**
     * The last applied font type, compared in setFont to skip reapplying the same font.
     */
    protected int _fontType;
    protected Font _customFont = null;

    /** Used to turn off editing completely. */
    private boolean _editable = true;

    /** The mapping to use for copy operations. */
    protected ClipboardFormat _clipboardFormat = new ClipboardFormat();

    /**
     * Lowercase digits, so binary and escaped output looks like 0x1fa0.
     */
    protected static final char[] _hexTable = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    static class NumericTextField extends JTextField
    {
        NumericTextField() {
            setDocument(new NumericDocument(this));
        }

        // Indicate that this field manages focus itself.
        public boolean isManagingFocus() {
            return true;
        }

        static class NumericDocument extends PlainDocument
        {
            /**
             * Each insert is applied first and then parsed as a whole. Empty text is accepted, as
             * are the unfinished forms ".", "-", "-." and any text ending in "e", such as "1e".
             * Any other unparseable result restores the old text and caret, then beeps.
             * Double.valueOf also accepts forms such as "NaN" or "1f".
             */
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
            {
                if (str == null) {
                    return;
                }

                // Need to allow partial/intermediate numbers (like minus or decimal).
                String oldString = getText(0, getLength());
                int oldCursorPos = textField.getCaretPosition();
                super.insertString(offs, str, a);
                try {
                    if (getLength() != 0) {
                        Double.valueOf(getText(0, getLength()));
                    }
                } catch (NumberFormatException formatException) {
                     String value = getText(0, getLength());
                     if (!value.equals(".") && !value.equals("-") &&
                         !value.equals("-.") && !value.endsWith("e"))
                     {
                         remove(0, getLength());
                         super.insertString(0, oldString, null);
                         textField.setCaretPosition(oldCursorPos);
                         // Not a valid number, return unchanged.
                         Toolkit.getDefaultToolkit().beep();
                     }
                }
            }

            NumericDocument(NumericTextField textField)
            {
                this.textField = textField;
            }

            // Data
            private final NumericTextField textField;
        }
    }

    static class NumericCellEditor extends NullAwareTableDefaultCellEditor {
        NumericCellEditor(JTextField textField) {
            super(textField);
        }

        /**
         * Values that are not Numbers go through Integer.decode. That method reads 0x and # as hex
         * and a leading 0 as octal, so "010" becomes 8. Text it cannot decode, such as "1.5", is
         * returned unchanged as a String.
         */
        public Object getCellEditorValue() {
            Object res = super.getCellEditorValue();
            if (!(res instanceof Number)) {
                try {
                    res = Integer.decode(res.toString());
                } catch (NumberFormatException excp) {
                }
            }
            return res;
        }
    }

    static class BooleanCellEditor extends NullAwareTableDefaultCellEditor {
        BooleanCellEditor(JCheckBox editor) {
            super(editor);
        }

        /**
         * Only the text "true", in any letter case, gives TRUE. Any other value gives FALSE.
         */
        public Object getCellEditorValue() {
            Object res = super.getCellEditorValue();
            res = Boolean.valueOf(res.toString());
            return res;
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);

            // Give the editor the table's background.
            comp.setBackground(table.getBackground());

            return comp;
        }
    }

    /**
     * Apply a font to the table, its header and its renderers.
     * Font type 2 uses the given custom font, type 0 the default table font,
     * any other type the editor font.
     */
    void setFont(int fontType, Font font)
    {
        // A custom font is reapplied only when it is a different Font object; an equal but
        // separate instance still counts as a change.
        if (fontType != _fontType || (fontType == ResultSetTable.CUSTOM_FONT && font != _customFont)) {
            _fontType = fontType;
            Font newFont = null;

            if (fontType == ResultSetTable.CUSTOM_FONT) {
                _customFont = font;
                newFont = font;

            } else if (fontType == ResultSetTable.SYSTEM_FONT) {
                newFont = new JTable().getFont();
            } else {
                newFont = ((Component) new SCEditor()).getFont();
            }

            if (newFont != null) {
                setFont(newFont);

                JComponent header = getTableHeader();
                if (header != null) {
                    header.setFont(newFont);
                }

                if (_renderers != null) {
                    for (int x = 0; x < _renderers.length; x++) {
                        TableCellRenderer renderer = _renderers[x];
                        if (renderer != null) {
                            // Renders a null value only to reach each cached renderer's component
                            // so its font can be set.
                            Component comp = renderer.getTableCellRendererComponent(this, null, false, false, 0, 0);
                            if (comp != null && comp instanceof JComponent) {
                                ((JComponent)comp).setFont(newFont);
                            }
                        }
                    }
                }
            }
        }
    }

    boolean dbgEnabled() {
        // Enabled either by the ResultSetTable "+Table" switch or by this class's own qualified
        // message type.
        if (ResultSetTable.dbgEnabled("+Table"))
            return true;

        final String messageType = "+Table";
        return Dbg.isMessageTypeEnabled(NullAwareTable.class.getName() + "." + messageType);
    }

    /**
     * If the selection extends past the last row, reset it to the
     * anchor/lead interval before returning the selected rows.
     */
    public int[] getSelectedRows() {
        // Reads the current selection model, used to detect and reset an out-of-range selection.
        ListSelectionModel selectionModel = getSelectionModel();
        int rowCount =  getRowCount();
        if (selectionModel.getMaxSelectionIndex() >= rowCount) {
            int lastRow = selectionModel.getLeadSelectionIndex();
            selectionModel.setSelectionInterval(selectionModel.getAnchorSelectionIndex(), lastRow);
        }

        return super.getSelectedRows();
    }

}

/*
 * Builds the settings panel where the user picks which connection properties the viewer shows and
 * how often it refreshes. The constructor fills a three-column table (a check box, the property
 * name, its description) from a query against the open connection, and adds one extra row for the
 * database name. Each box starts ticked when its name is in the list held by
 * DBConnectionViewerProperties. Ticking or clearing a box adds or removes that name in the list,
 * and typing in the refresh field writes the rate in milliseconds to both the properties and the
 * live viewer. initialize re-syncs the boxes from the stored list; destroy detaches the listeners
 * and resets the properties from the system properties.
 */
package com.sybase.asa.connectionViewer;

import com.sybase.asa.common.IntegerTextField;
import com.sybase.customization.CustomizationPage;
import com.sybase.helpManager.FactoryHelp;
import com.sybase.helpManager.HelpNotFoundException;
import com.sybase.helpManager.HelpViewer;
import com.sybase.util.Platform;
import com.sybase.util.SybLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A CustomizationPage for the DBConnectionViewer. Allows the user to choose
 * the displayed connection properties and the refresh rate.
 * 
 * @see com.sybase.customization.CustomizationPage
 * @see com.sybase.customization.CustomizationDialog
 */
class DBConnectionViewerCustomizationPage extends JPanel implements TableModelListener,
        DocumentListener, CustomizationPage {

    /**
     * Construct a DBConnectionViewerCustomizationPage instance for
     * the given DBConnectionViewer.
     *
     * @param viewer The DBConnectionViewer instance to get
     *               properties for and update if necessary.
     */
    public DBConnectionViewerCustomizationPage(DBConnectionViewer viewer) {
        super();

        // Sub-panel with its own GridBagLayout, gb, holding the refresh label, the numeric field
        // and the seconds label on one row.
        Container refresh = new JPanel();

        SybLabel refreshLabel = new SybLabel();
        JLabel secondsLabel = new JLabel();
        GridBagLayout gb = new GridBagLayout();
        refresh.setLayout(gb);
        // The sub-panel is added while this panel still has its default layout; its grid cell is
        // assigned later through layout.setConstraints, which works because GridBagLayout looks
        // constraints up per component at layout time.
        add(refresh);
        refresh.add(refreshLabel);
        refresh.add(_refreshRate);
        refresh.add(secondsLabel);

        _propertyLabel = new SybLabel(DBConnectionViewer.getI18NMessage("customizer.select"));
        JScrollPane tablePane = new JScrollPane();
        // On macOS both scroll bars are always shown; elsewhere they appear only when the table
        // outgrows the viewport.
        if (Platform.isMacOS()) {
            tablePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            tablePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        } else {
            tablePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            tablePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }

        // The order of these names fixes the column indices used throughout the class: 0 is the
        // Boolean check, 1 the property name, 2 the description.
        _propertyTableColumnNames = new Vector(3);
        _propertyTableColumnNames.add(DBConnectionViewer.getI18NMessage("customizer.display"));
        _propertyTableColumnNames.add(DBConnectionViewer.getI18NMessage("customizer.propertyName"));
        _propertyTableColumnNames
                .add(DBConnectionViewer.getI18NMessage("customizer.propertyDescription"));

        // The model starts with no rows. Rows are filled in below only when the viewer has an open
        // connection.
        _propertyTable = new PropertyTable(new CustomizerTableModel(new Vector(),
                                                                    _propertyTableColumnNames));
        // With auto-resize off, the columns keep the preferred widths computed from the query
        // results, and a horizontal scroll bar appears instead of squeezing them.
        _propertyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        _propertyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _propertyTable.getTableHeader().setDefaultRenderer(new LeftAlignedHeaderRenderer());
        _propertyTable.getTableHeader().setReorderingAllowed(false);

        tablePane.getViewport().add(_propertyTable);
        _propertyLabel.setLabelFor(_propertyTable);

        refreshLabel.setText(DBConnectionViewer.getI18NMessage("customizer.refreshRate"));
        refreshLabel.setLabelFor(_refreshRate);
        refreshLabel.setToolTipText(DBConnectionViewer.getI18NMessage("customizer.refreshRateTip"));
        // Every insert or removal in the field's document runs changedUpdate, so each keystroke
        // immediately pushes a new rate.
        _refreshRate.getDocument().addDocumentListener(this);

        secondsLabel.setText(DBConnectionViewer.getI18NMessage("customizer.seconds"));

        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        add(_propertyLabel);
        add(tablePane);

        // setup the layout

        GridBagConstraints constraints;

        // _propertyLabel
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets( 5, 5, 0, 5);
        constraints.weightx = 1.0;
        layout.setConstraints(_propertyLabel, constraints);

        // tablePane
        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.insets = new Insets( 0, 5, 0, 5);
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        layout.setConstraints(tablePane, constraints);

        // refresh
        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.weightx = 1.0;
        layout.setConstraints(refresh, constraints);

        // refreshLabel
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets( 5, 5, 5, 5);
        gb.setConstraints(refreshLabel, constraints);

        // _refreshRate
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.insets = new Insets( 5, 5, 5, 5);
        // Pads the field by twice its own preferred height, so its width scales with the font. For
        // example, a 20-pixel-high field gains 40 pixels.
        constraints.ipadx =
            _refreshRate.getPreferredSize().height*2;
        constraints.weighty = 1.0;
        gb.setConstraints(_refreshRate, constraints);

        // secondsLabel
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.insets = new Insets( 5, 0, 5, 5);
        // The padding and the only non-zero weightx in this row give the spare width to the
        // seconds label, keeping the label and field packed at the left.
        constraints.ipadx = 100;
        constraints.weightx = 1.0;
        gb.setConstraints(secondsLabel, constraints);

        // Set after the layout work. tableChanged checks it for null before touching the
        // properties.
        _connectionViewer = viewer;

        // Without a connection the table stays empty, and no model listener is registered.
        if (_connectionViewer._connection != null) {
            try {
                // Candidate property numbers come from two passes over dbo.RowGenerator, the
                // second shifted by 255. The query keeps names whose connection_property value is
                // not null, drops names that also appear in SYS.SYSOPTION for user_id 2, and sorts
                // by name.
                PreparedStatement pstmt =
                    _connectionViewer._connection.prepareStatement(
                        "select property_name( i ) as prop, property_description( i ) as description "
                    +   "from ( select row_num from dbo.RowGenerator "
                    +   "union all "
                    +   "select row_num +255 from dbo.RowGenerator "
                    +   ") as r( i ) "
                    +   "where connection_property( prop ) is not null "
                    +   "      and not exists (select * from SYS.SYSOPTION where \"option\"=prop and user_id=2) "
                    +   "order by prop"
                );
                // The result set is not closed on its own; per JDBC, closing the statement below
                // also closes it.
                ResultSet rs = pstmt.executeQuery();

                Vector rows;
                String s1;
                String s2;
                int i1;
                // Each width starts at its header text width, so no column ends up narrower than
                // its heading.
                int width1 = 0;
                int width2 = 0;
                int width3 = 0;
                // Widths are measured in the table's own font, so the column sizes match the
                // rendered text.
                FontMetrics fm = _propertyTable.getFontMetrics(_propertyTable.getFont());

                width1 = fm.stringWidth(DBConnectionViewer.getI18NMessage("customizer.display"));
                width2 = fm.stringWidth(DBConnectionViewer.getI18NMessage("customizer.propertyName"));
                width3 =
                    fm.stringWidth(
                        DBConnectionViewer.getI18NMessage("customizer.propertyDescription"));

                rows = new Vector();

                while (true) {
                    if (!rs.next()) {
                        break;
                    }
                    s1 = rs.getString(1);
                    s2 = rs.getString(2);
                    // width2 and width3 grow to the widest name and description seen so far.
                    i1 = fm.stringWidth(s1);

                    if (i1 > width2) {
                        width2 = i1;
                    }
                    i1 = fm.stringWidth(s2);

                    if (i1 > width3) {
                        width3 = i1;
                    }
                    // Every row is a three-element Vector in column order: the Boolean check, the
                    // name, the description.
                    rows.add(new Vector(3));

                    // checkConnectionProperty lowercases its argument before searching. A name
                    // such as "UserID" therefore matches the stored "userid" and starts ticked.
                    if (DBConnectionViewerProperties.checkConnectionProperty(s1) > -1) {
                        ((Vector) rows.lastElement()).add(Boolean.TRUE);
                    } else {
                        ((Vector) rows.lastElement()).add(Boolean.FALSE);
                    }
                    ((Vector) rows.lastElement()).add(s1);
                    ((Vector) rows.lastElement()).add(s2);
                }
                // Closing the statement ends the query. Only the extra database-name row is added
                // after this point.
                pstmt.close();

                // The database name gets a row of its own in addition to
                // the properties returned by the query.
                rows.add(new Vector(3));

                // "DBName" lowercases to "dbname", which is in the default list, so with default
                // preferences this row starts ticked. Its text is not included in the width
                // measurements.
                if (DBConnectionViewerProperties.checkConnectionProperty("DBName") > -1) {
                    ((Vector) rows.lastElement()).add(Boolean.TRUE);
                } else {
                    ((Vector) rows.lastElement()).add(Boolean.FALSE);
                }
                ((Vector) rows.lastElement()).add("DBName");
                ((Vector) rows.lastElement()).add(DBConnectionViewer.getI18NMessage("dbconnectionviewer.databaseName"));

                ((CustomizerTableModel) _propertyTable.getModel()).setDataVector(rows, _propertyTableColumnNames);

                ((CustomizerTableModel) _propertyTable.getModel()).addTableModelListener(this);

                // The padding (8 for the check column, 4 for the text columns) keeps cell contents
                // from touching the grid lines.
                _propertyTable.getColumnModel().getColumn(0).setPreferredWidth(width1 + 8);

                _propertyTable.getColumnModel().getColumn(1).setPreferredWidth(width2 + 4);

                _propertyTable.getColumnModel().getColumn(2).setPreferredWidth(width3 + 4);

                // All three columns are fixed at their computed widths.
                _propertyTable.getColumnModel().getColumn(0).setResizable(false);

                _propertyTable.getColumnModel().getColumn(1).setResizable(false);

                _propertyTable.getColumnModel().getColumn(2).setResizable(false);
            } catch (SQLException e) {
                // A query failure is handed to the viewer's error handling. If it happens before
                // setDataVector, the table stays empty and the model has no listener.
                _connectionViewer.fireDatabaseError(_connectionViewer, e);
            }
        }
    }

    /**
     * @see com.sybase.customization.CustomizationPage#initialize
     */
    public void initialize() {

        ((CustomizerTableModel) _propertyTable.getModel()).removeTableModelListener(this);

        // The listener is removed before this loop. Otherwise each setValueAt would fire
        // tableChanged, and a TRUE cell would call addConnectionProperty again, which appends
        // without checking whether the name is already listed.
        for (int i = 0, counter = _propertyTable.getRowCount(); i < counter; i++) {
            if (DBConnectionViewerProperties.checkConnectionProperty(
                    (String) _propertyTable.getValueAt(i, 1)) > -1) {
                _propertyTable.setValueAt(Boolean.TRUE, i, 0);
            } else {
                _propertyTable.setValueAt(Boolean.FALSE, i, 0);
            }
        }
        ((CustomizerTableModel) _propertyTable.getModel()).addTableModelListener(this);

        // The stored rate is in milliseconds and the field shows whole seconds, with integer
        // division. For example, 4000 becomes 4 and 4500 also becomes 4.
        _refreshRate.setValue(DBConnectionViewerProperties.getRefreshRate() / 1000);
    }

    /**
     * @see com.sybase.customization.CustomizationPage#validateChanges
     */
    public boolean validateChanges() {
        // There is nothing to reject: every edit has already been written to the properties as it
        // happened.
        return true;
    }

    /**
     * @see com.sybase.customization.CustomizationPage#getTitle
     */
    public String getTitle() {
        return DBConnectionViewer.getI18NMessage("dbconnectionviewer.connectionViewer");
    }

    /**
     * @see com.sybase.customization.CustomizationPage#destroy
     */
    public void destroy() {
        ((CustomizerTableModel) _propertyTable.getModel()).removeTableModelListener(this);
        // reset reloads both values from the system properties. Edits made on this page that were
        // not written out by DBConnectionViewerProperties.store are dropped.
        _refreshRate.getDocument().removeDocumentListener(this);
        DBConnectionViewerProperties.reset();
    }

    /**
     * @see com.sybase.customization.CustomizationPage#showHelp
     */
    public void showHelp() {
        // init help viewer
        if (_helpViewer == null && _notFound == null) {
            // The viewer and the failure are static, so the first lookup is shared by every page
            // instance. After one HelpNotFoundException, no later call tries again.
            try {
                // A configured help folder is passed to the factory together with the help file
                // name; otherwise the factory is asked for "dbma.hs".
                if (DBConnectionViewer._helpFolder != null)
                    _helpViewer =
                        FactoryHelp.getViewer(
                            DBConnectionViewer._helpFolder,
                            DBConnectionViewerHelpConstants.DBCONNECTION_VIEWER_HELP_FILE,
                            Long.toString(9));
                else
                    _helpViewer = FactoryHelp.getViewer("dbma.hs");
            } catch (HelpNotFoundException err) {
                // Remembering the failure keeps later help requests from repeating the lookup.
                _notFound = err;
            }
        }

        // Help system found?
        if (_helpViewer != null) {
            // When no viewer could be created, the request does nothing.
            _helpViewer.turnPage(DBConnectionViewerHelpConstants.HELP_DBCONNECTION_VIEWER_CUSTOMIZATION,
                                 SwingUtilities.windowForComponent(this));
        }
    }

    /**
     * @see com.sybase.customization.CustomizationPage#updateHelp
     */
    public void updateHelp() {

        // init help viewer
        if (_helpViewer == null && _notFound == null) {
            try {
                if (DBConnectionViewer._helpFolder != null)
                    _helpViewer =
                        FactoryHelp.getViewer(
                            DBConnectionViewer._helpFolder,
                            DBConnectionViewerHelpConstants.DBCONNECTION_VIEWER_HELP_FILE,
                            Long.toString(9));
                else
                    _helpViewer = FactoryHelp.getViewer("dbma.hs");
            } catch (HelpNotFoundException err) {
                _notFound = err;
            }
        }

        // Help system found?
        if (_helpViewer != null) {
            _helpViewer.turnPageSilent(
                DBConnectionViewerHelpConstants.HELP_DBCONNECTION_VIEWER_CUSTOMIZATION,
                SwingUtilities.windowForComponent(this));
        }
    }

    /**
     * @see com.sybase.customization.CustomizationPage#getComponent
     */
    public Component getComponent() {
        return this;
    }

    /**
     * @see javax.swing.event.TableModelListener#tableChanged
     */
    public void tableChanged(TableModelEvent evt) {
        // A single check-box edit fires one event for the edited row, so the first row is that
        // row.
        int row = evt.getFirstRow();

        if (_connectionViewer != null) {
            String propertyName = (String) _propertyTable.getValueAt(row, 1);

            // Column 0 always holds a Boolean. For example, ticking a row named "BlockedOn"
            // appends "blockedon" to both the list and its comma-separated string, and clearing it
            // removes it by position.
            if (((Boolean) _propertyTable.getValueAt(row, 0)).booleanValue()) {

                // selected
                DBConnectionViewerProperties.addConnectionProperty(propertyName);
            } else {

                // not selected
                DBConnectionViewerProperties.removeConnectionProperty(propertyName);
            }
        }
    }

    /**
     * Notification that the contents of the document have changed.
     * 
     * @see javax.swing.event.DocumentListener#changedUpdate
     */
    public void changedUpdate(DocumentEvent evt) {
        // The field holds seconds and both receivers take milliseconds. For example, 5 becomes
        // 5000 and is stored for saving as well as applied to the running viewer.
        DBConnectionViewerProperties.setRefreshRate(_refreshRate.getValue() * 1000);
        _connectionViewer.setRefreshRate(_refreshRate.getValue() * 1000);
    }

    /**
     * @see javax.swing.event.DocumentListener#insertUpdate
     */
    public void insertUpdate(DocumentEvent evt) {
        // Insertions take the same path as changes, so the value is re-read from the field after
        // every edit.
        changedUpdate(evt);
    }

    /**
     * @see javax.swing.event.DocumentListener#removeUpdate
     */
    public void removeUpdate(DocumentEvent evt) {
        // Removals also re-read the whole field through changedUpdate.
        changedUpdate(evt);
    }

    /**
     * JTable whose first column is reported as Boolean, all others as Object.
     */
    static class PropertyTable extends JTable {
        PropertyTable(TableModel tableModel) {
            super(tableModel);
        }

        /**
         * Reporting Boolean for column 0 makes JTable use its check-box renderer and editor there;
         * the name and description columns use the plain renderer.
         */
        public Class getColumnClass(int column) {
            if (column == 0) {
                return Boolean.class;
            }
            return Object.class;
        }
    }

    /**
     * Our customized DefaultTableModel. This model only allows one column to
     * be editable.
     */
    static class CustomizerTableModel extends DefaultTableModel {

        /**
         * Create a new CustomizerTableModel with the given data, and number of
         * columns.
         * 
         * @param data Vector of Vector Objects to initialize the model with.
         * @param columnCount Number of columns per row to allocate.
         */
        CustomizerTableModel(Vector data, int columnCount) {
            super(data, columnCount);
        }

        /**
         * Create a new CustomizerTableModel with the given number of rows, and
         * columns.
         * 
         * @param rowCount Number of rows to initialize the model to.
         * @param columnCount Number of columns per row to allocate.
         */
        CustomizerTableModel(int rowCount, int columnCount) {
            super(rowCount, columnCount);
        }

        /**
         * Create a new CustomizerTableModel with the given data, and column
         * names.
         * 
         * @param data Vector of Vector Objects to initialize the model with.
         * @param columnNames Vector of column names to initialize the model
         *            with.
         */
        CustomizerTableModel(Vector data, Vector columnNames) {
            super(data, columnNames);
        }

        /**
         * Return true only if the editted column is the first (0) column.
         * 
         * @return Is the specified cell editable?
         */
        public boolean isCellEditable(int row, int column) {
            // Only the check column can be edited. Names and descriptions come from the database
            // and stay read-only.
            if (column == 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Class to render table headers left aligned
     * 
     */
    static class LeftAlignedHeaderRenderer extends DefaultTableCellRenderer {

        /**
         * Constructor
         */
        LeftAlignedHeaderRenderer() {
            super();
            setHorizontalTextPosition(SwingConstants.LEFT);
        }

        /**
         * Get the component rendering the table cell
         * 
         * @see DefaultTableCellRenderer#getTableCellRendererComponent
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            // The superclass call sets the cell text from value. The lines after it replace the
            // cell styling with header styling.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));

            // A disabled table gets the inactive text-field colour; an enabled one gets the header
            // foreground from the look and feel.
            if (!table.isEnabled()) {
                setForeground(UIManager.getColor("TextField.inactiveForeground"));
            } else {
                setForeground(UIManager.getColor("TableHeader.foreground"));
            }
            Component tc = table.getTableHeader();

            // When the table has a header, its actual colours take precedence: its foreground for
            // an enabled table and its background in every case.
            if (tc != null) {
                if (table.isEnabled()) {
                    setForeground(tc.getForeground());
                }
                setBackground(tc.getBackground());
            }
            return this;
        }
    }

    /** The DBConnectionViewer instance we are manipulating properties for. */
    DBConnectionViewer _connectionViewer;

    /** SybLabel instance for the PropertyTable instance. */
    SybLabel _propertyLabel;

    /** The PropertyTable instance used to select connection properties. */
    PropertyTable _propertyTable;

    /**
     * Vector of column names used with _propertyTable.
     * 
     * @see #_propertyTable
     */
    Vector _propertyTableColumnNames;

    /**
     * The IntegerTextField instance used to change the refresh rate of the
     * Connection Viewer.
     */
    IntegerTextField _refreshRate = new IntegerTextField();

    /** The HelpViewer instance for this CustomizationPage. */
    private static HelpViewer _helpViewer = null;

    /** Set if an attempt to find a HelpViewer failed. */
    private static HelpNotFoundException _notFound = null;
}

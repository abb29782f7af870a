/*
 * Builds a Swing panel where a user assembles a SELECT statement on tabbed pages for tables,
 * joins, columns, INTO variables, WHERE, GROUP BY, HAVING and ORDER BY. A lower pane shows the
 * generated SQL and up to 25 result rows. Page edits go through addTable, addColumn and similar
 * methods, which update both the shared QueryModel and the page widgets, and the model's
 * queryChanged callback regenerates the SQL text. setModel first resolves the model's names
 * against JDBC metadata (consultDatabase, figureOutTable, figureOutColumn), then replays the model
 * into the widgets with populate, using the _fromModel and _modelChanging flags to stop the replay
 * from writing back into the model. Text edits restart a one-second one-shot timer that reparses
 * hand-edited SQL and reruns the query; widgets are built lazily by create and torn down by
 * destroy, while help, column headings and icons are static and shared by all instances.
 */
package com.sybase.asa.QueryEditor;

import com.sybase.customization.Customizable;
import com.sybase.customization.CustomizationPage;
import com.sybase.customization.CustomizeDialog;
import com.sybase.customization.CustomizerHost;
import com.sybase.helpManager.FactoryHelp;
import com.sybase.helpManager.HelpNotFoundException;
import com.sybase.helpManager.HelpViewer;
import com.sybase.util.DialogUtils;
import com.sybase.util.ExceptionHandler;
import com.sybase.util.SybLabel;
import com.sybase.util.SybOptionPane;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

public class QueryEditor extends JPanel implements QueryModelListener, DocumentListener, ChangeListener, ActionListener, ItemListener, Customizable, CustomizerHost
{
  /**
   * While true, edits to the SQL page's text are not recorded as manual changes, and the timer
   * skips reparsing even when _sqlManuallyChanged is already set.
   */
  boolean _ignoreSQLChange;
  /**
   * Set by changedUpdate when the SQL text is edited by hand. The timer reparses the text into a
   * new model and then clears the flag, whether parsing succeeded or not.
   */
  boolean _sqlManuallyChanged;
  /**
   * True only while setModel swaps models. During that time addTable keeps a table's existing
   * alias instead of generating one, and does not append the table to the join model, because the
   * incoming model already holds both.
   */
  private boolean _modelChanging;
  Window _parentWindow = null;
  /**
   * Created through the overridable newQueryModel factory during field initialisation, before any
   * constructor body runs; setModel replaces it and destroy nulls it.
   */
  QueryModel _model = newQueryModel();
  /**
   * Table type chosen in the table page's type box. setConnection resets it to the localized table
   * type when the driver lists one, and otherwise to the localized all-types entry.
   */
  String _initialTableType = getI18NMessage("queryeditor.all");
  
  /**
   * Guards create so the widgets are built once, by the first setVisible(true) or by setModel;
   * destroy does nothing while it is false.
   */
  private boolean _created;
  /**
   * SQL text last executed, used by executeQuery to skip rerunning an unchanged query. clear sets
   * it to null so the next run always executes.
   */
  private String _lastSQL = "";
  /**
   * One-shot one-second timer. changedUpdate restarts it on each edit, so the reparse and the
   * query run only after a second without typing.
   */
  private Timer _timer;
  /**
   * True while populate replays model contents through addTable and addColumn. It stops addTable
   * from adding a table.* column and stops addColumn from adding the column to the model a second
   * time.
   */
  private boolean _fromModel;
  
  /**
   * Set only while clear blanks the WHERE and HAVING text, so the resulting document events
   * neither write empty clauses into the model nor restart the timer.
   */
  private boolean _insideClear;
  
  /**
   * Font name of a tool tip, read once by toHTML and shared by all instances.
   */
  private static String _toolTipFontName = null;
  
  private boolean _doUpdateMatchingTables;
  
  /**
   * Tree renderer built in create with table icons for open and closed nodes and the column icon
   * for leaves; destroy releases it.
   */
  QueryEditorTreeCellRenderer _queryEditorTreeCellRenderer;
  
  /**
   * Column trees lent to the expression editor and the group dialog. clear gives them fresh empty
   * roots, addTable adds a node per table with its columns, and addColumnToTrees adds computed or
   * aliased columns at root level.
   */
  DefaultTreeModel _expressionEditorColumnsTreeModel;
  JList _expressionEditorFunctions = new JList();
  JList _expressionEditorStoredProcedures = new JList();
  JTree _expressionEditorColumns = new JTree();
  
  DefaultTreeModel _groupDialogColumnsTreeModel;
  JTree _groupDialogColumns = new JTree();
  
  /**
   * One query editor dialog shared by subquery and derived-table editing. getSubQueryEditor and
   * getDerivedTableEditor create it once and afterwards only retitle it.
   */
  private QueryEditorDialog _subQueryEditor = null;
  
  /**
   * Dialogs created on first use by getExpressionEditor and getGroupDialog, owned by the parent
   * window, and disposed by destroy.
   */
  private ExpressionEditor _expressionEditor = null;
  private GroupDialog _groupDialog = null;
  /**
   * Pages are constructed with their fields but filled only by create; the INTO page is created
   * and registered only when showIntoTab returns true.
   */
  TablePage _tablePage = new TablePage();
  JoinPage _joinPage = new JoinPage();
  ColumnPage _columnPage = new ColumnPage();
  IntoPage _intoPage = new IntoPage();
  private WherePage _wherePage = new WherePage();
  GroupPage _groupPage = new GroupPage();
  private HavingPage _havingPage = new HavingPage();
  OrderPage _orderPage = new OrderPage();
  private ResultsPage _resultsPage = new ResultsPage();
  SQLPage _sqlPage = new SQLPage();
  CustomizeDialog _customizeDialog = null;
  CustomizerHost _customizerHost = null;
  
  /**
   * Help viewer shared by all instances and built lazily by initHelpViewer. _notFound keeps the
   * first lookup failure so later calls do not retry. _helpFolder, when set, selects the
   * folder-based lookup.
   */
  static HelpViewer _helpViewer = null;
  private static String _helpFolder = null;
  private static HelpNotFoundException _notFound = null;
  
  private JTabbedPane _tabbedPane = new JTabbedPane();
  private JTabbedPane _resultsTabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
  /**
   * Vertical split with the query pages above and the results and SQL tabs below; create adds it
   * as the panel's only child, with continuous layout and one-touch expansion.
   */
  JSplitPane _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, _tabbedPane, _resultsTabbedPane);
  
  /**
   * Cursor name for the latest query, taken from the clock in milliseconds by executeQuery.
   */
  private long _cursorName;
  /**
   * Statement of the latest query. closeStatement closes it before the next one is created, so
   * each editor keeps a single statement.
   */
  private Statement _statement = null;
  
  /**
   * When true, adding table.* with none of the table's columns already selected adds each column
   * separately instead of a single asterisk row.
   */
  private boolean _expandAsterisk;
  Connection _connection = null;
  private DatabaseMetaData _databaseMetaData = null;
  
  /**
   * Builds the widgets the first time the panel is shown, so a panel that is never shown never
   * lays out its pages.
   */
  public void setVisible(boolean b)
  {
    if ((b) && (!this._created)) {
      create();
    }
    super.setVisible(b);
  }
  
  private void create()
  {
    this._queryEditorTreeCellRenderer = new QueryEditorTreeCellRenderer(this);
    this._queryEditorTreeCellRenderer.setClosedIcon(TABLE_ICON);
    this._queryEditorTreeCellRenderer.setLeafIcon(COLUMN_ICON);
    this._queryEditorTreeCellRenderer.setOpenIcon(TABLE_ICON);
    
    GridBagLayout gridBag = new GridBagLayout();
    setLayout(gridBag);
    
    this._splitPane.setBorder(null);
    this._splitPane.setOneTouchExpandable(true);
    add(this._splitPane);
    
    this._tabbedPane.setTabPlacement(JTabbedPane.TOP);
    this._tabbedPane.setEnabled(true);
    this._tabbedPane.setVisible(true);
    
    // Pages are created and added in tab order. Each page's create receives this editor, and the
    // listeners registered below tie page controls back to the model through itemStateChanged,
    // actionPerformed and changedUpdate.
    this._tablePage.create(this);
    
    this._tabbedPane.addTab(getI18NMessage("queryeditor.tables"), null, this._tablePage, getI18NMessage("queryeditor.select_the_tables_for_the_query"));

    
    this._joinPage.create(this, this._model.getJoinModel());
    this._tabbedPane.addTab(getI18NMessage("queryeditor.joins"), null, this._joinPage, getI18NMessage("queryeditor.join_tables"));
    
    this._columnPage.create(this);
    this._columnPage._distinct.addItemListener(this);
    this._columnPage._limitRows.addItemListener(this);
    this._columnPage._first.addActionListener(this);
    this._columnPage._top.addActionListener(this);
    this._columnPage._topRows.getDocument().addDocumentListener(this);
    this._columnPage._startAtRow.getDocument().addDocumentListener(this);
    
    this._tabbedPane.addTab(getI18NMessage("queryeditor.columns"), null, this._columnPage, getI18NMessage("queryeditor.select_the_columns_for_the_query"));
    // The INTO tab and its listener exist only when showIntoTab allows; destroy, clear, populate
    // and addColumn make the same check before touching the page.
    if (showIntoTab()) {
      this._intoPage.create(this);
      this._tabbedPane.addTab(getI18NMessage("queryeditor.into"), null, this._intoPage, getI18NMessage("queryeditor.specify_into_variables"));
      this._intoPage._includeIntoVariables.addItemListener(this);
    }
    this._wherePage.create(this);
    this._wherePage._criteria.getDocument().addDocumentListener(this);
    this._tabbedPane.addTab(getI18NMessage("queryeditor.where"), null, this._wherePage, getI18NMessage("queryeditor.specify_search_conditions"));
    
    this._groupPage.create(this);
    this._groupPage._groupingSets.addItemListener(this);
    this._groupPage._groupByAll.addItemListener(this);
    this._tabbedPane.addTab(getI18NMessage("queryeditor.group_by"), null, this._groupPage, getI18NMessage("queryeditor.group_query_results"));
    
    this._havingPage.create(this);
    this._havingPage._criteria.getDocument().addDocumentListener(this);
    this._tabbedPane.addTab(getI18NMessage("queryeditor.having"), null, this._havingPage, getI18NMessage("queryeditor.having_query_results"));
    
    this._orderPage.create(this);
    this._tabbedPane.addTab(getI18NMessage("queryeditor.order_by"), null, this._orderPage, getI18NMessage("queryeditor.order_query_results"));
    
    this._resultsPage.create(this);
    this._resultsTabbedPane.addTab(getI18NMessage("queryeditor.results"), null, this._resultsPage, getI18NMessage("queryeditor.view_resulting_query"));
    
    this._sqlPage.create(this);
    this._sqlPage._resultingSQL.getDocument().addDocumentListener(this);
    // A QESCEditor SQL view reports to this editor as its customizer host, so its customization
    // dialog is built through getCustomizeDialog.
    if ((this._sqlPage._resultingSQL instanceof QESCEditor)) {
      ((QESCEditor)this._sqlPage._resultingSQL).setCustomizerHost(this);
    }
    this._resultsTabbedPane.addTab(getI18NMessage("queryeditor.SQL"), null, this._sqlPage, getI18NMessage("queryeditor.view_resulting_sql_code"));
    
    // Switching to the results tab runs the query through stateChanged.
    this._resultsTabbedPane.addChangeListener(this);
    
    // The first tab is selected before the change listener is added, so building the panel does
    // not trigger showHelpSilent.
    this._tabbedPane.setSelectedIndex(0);
    
    this._tabbedPane.addChangeListener(this);
    
    GridBagConstraints gbc = new GridBagConstraints();
    
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = _insets_5_5_5_5;
    gbc.weightx = 1.0D;
    gbc.weighty = 1.0D;
    gridBag.setConstraints(this._splitPane, gbc);
    // On each timer tick, hand-edited SQL is parsed into a new model and installed with setModel.
    // Parse and token errors are shown in the results error panel and leave the old model in
    // place. The manual-change flag is cleared either way. executeQuery then runs only if the
    // results tab is showing and the SQL differs from the last run.
    this._timer = new Timer(1000, new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        if ((QueryEditor.this._sqlManuallyChanged) && (!QueryEditor.this._ignoreSQLChange))
        {
          try
          {
            QueryModel model = QueryEditor.this.newQueryModel(QueryEditor.this._sqlPage._resultingSQL.getText());
            QueryEditor.this.setModel(model);
          }
          catch (ParseException pe)
          {
            QueryEditor.this.showError(pe.getMessage());
          }
          catch (TokenMgrError tme)
          {
            QueryEditor.this.showError(tme.getMessage());
          }
          QueryEditor.this._sqlManuallyChanged = false;
        }
        QueryEditor.this.executeQuery();
      }
    });
    // Non-repeating, so the timer fires once per restart; without this the query would be rerun
    // every second.
    this._timer.setRepeats(false);
    
    this._created = true;
  }
  
  /**
   * Tears down one editor. It decrements the shared instance count, stops the timer so a pending
   * tick cannot run against cleared fields, and unregisters the listeners added by the
   * constructor, create and clear. It then destroys and disposes the owned dialogs and pages and
   * nulls the references. Returns at once if create never ran.
   */
  public void destroy()
  {
    if (!this._created) {
      return;
    }
    _instanceCount--;
    this._timer.stop();
    this._connection = null;
    this._columnPage._distinct.removeItemListener(this);
    this._columnPage._limitRows.removeItemListener(this);
    this._columnPage._first.removeActionListener(this);
    this._columnPage._top.removeActionListener(this);
    this._columnPage._topRows.getDocument().removeDocumentListener(this);
    this._columnPage._startAtRow.getDocument().removeDocumentListener(this);
    this._wherePage._criteria.getDocument().removeDocumentListener(this);
    this._groupPage._groupingSets.removeItemListener(this);
    this._groupPage._groupByAll.removeItemListener(this);
    this._havingPage._criteria.getDocument().removeDocumentListener(this);
    this._sqlPage._resultingSQL.getDocument().removeDocumentListener(this);
    
    this._resultsTabbedPane.removeChangeListener(this);
    this._model.removeQueryModelListener(this);
    this._tablePage._selectedTables.getModel().removeTableModelListener(this._tablePage);
    this._columnPage._selectedColumns.getModel().removeTableModelListener(this._columnPage);
    this._queryEditorTreeCellRenderer.destroy();
    this._queryEditorTreeCellRenderer = null;
    // Each owned dialog is destroyed, disposed and then dropped; the group dialog and the subquery
    // editor below follow the same order.
    if (this._expressionEditor != null)
    {
      this._expressionEditor.destroy();
      this._expressionEditor.dispose();
      this._expressionEditor.transferFocus();
      this._expressionEditor = null;
    }
    if (this._groupDialog != null)
    {
      this._groupDialog.destroy();
      this._groupDialog.dispose();
      this._groupDialog.transferFocus();
      this._groupDialog = null;
    }
    // The shared trees and lists are dropped after the dialogs that display them have been
    // destroyed.
    this._expressionEditorColumnsTreeModel = null;
    this._expressionEditorFunctions = null;
    this._expressionEditorStoredProcedures = null;
    this._expressionEditorColumns = null;
    this._groupDialogColumnsTreeModel = null;
    this._groupDialogColumns = null;
    if (this._subQueryEditor != null)
    {
      this._subQueryEditor.destroy();
      this._subQueryEditor.dispose();
      this._subQueryEditor.transferFocus();
      this._subQueryEditor = null;
    }
    if (showIntoTab())
    {
      this._intoPage._includeIntoVariables.removeItemListener(this);
      this._intoPage._intoText.getDocument().removeDocumentListener(this);
      // The INTO page's listeners are removed only when it exists, matching the checks in create
      // and clear.
      this._intoPage.destroy();
    }
    this._tablePage.destroy();
    this._joinPage.destroy();
    this._columnPage.destroy();
    this._wherePage.destroy();
    this._groupPage.destroy();
    this._havingPage.destroy();
    this._orderPage.destroy();
    this._resultsPage.destroy();
    this._sqlPage.destroy();
    // Child components are removed before the page references are cleared.
    DialogUtils.removeComponents(this);
    this._tablePage = null;
    this._joinPage = null;
    this._columnPage = null;
    this._intoPage = null;
    this._wherePage = null;
    this._groupPage = null;
    this._havingPage = null;
    this._orderPage = null;
    this._resultsPage = null;
    this._sqlPage = null;
    this._databaseMetaData = null;
    this._tabbedPane = null;
    this._resultsTabbedPane = null;
    this._splitPane = null;
    this._parentWindow = null;
    this._model = null;
    this._initialTableType = null;
    this._lastSQL = null;
    this._timer = null;
    this._statement = null;
    // Only the last editor releases the shared help folder and the nested-join object, since other
    // open editors may still use them.
    if (_instanceCount == 0)
    {
      _helpFolder = null;
      if (JoinPage.NESTED_JOIN != null)
      {
        JoinPage.NESTED_JOIN.destroy();
        JoinPage.NESTED_JOIN = null;
      }
    }
  }
  
  /**
   * The Frame and Dialog overloads both forward to the private Window constructor, which keeps the
   * parent for dialogs and help.
   */
  public QueryEditor(Frame frame, Connection connection)
  {
    this((Window)frame, connection);
  }
  
  public QueryEditor(Dialog dialog, Connection connection)
  {
    this((Window)dialog, connection);
  }
  
  /**
   * Registers on the model and binds F1 to context help. Gives the selected-tables grid an empty
   * model, with headings chosen by showDatabaseOnTablesPage and widths taken from the heading
   * text. Then it attaches the connection, loads saved properties and resets every page through
   * clear.
   */
  private QueryEditor(Window parentWindow, Connection connection)
  {
    // Counted here and decremented in destroy, so shared static state is released only with the
    // last editor.
    _instanceCount++;
    
    this._model.addQueryModelListener(this);
    
    this._parentWindow = parentWindow;
    


    AbstractAction showHelpAction = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        QueryEditor.this.showContextHelp();
      }
    };
    KeyStroke f1KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
    
    // WHEN_IN_FOCUSED_WINDOW makes F1 reach this panel from whichever component in its window has
    // focus.
    InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    ActionMap actionMap = getActionMap();
    if ((inputMap != null) && (actionMap != null)) {
      inputMap.put(f1KeyStroke, "help");
      actionMap.put("help", showHelpAction);
    }
    if (showDatabaseOnTablesPage()) {
      this._tablePage._selectedTables.setModel(new QueryEditorTableModel(new Vector(), _selectedTableListColumnNames));
    } else {
      this._tablePage._selectedTables.setModel(new QueryEditorTableModel(new Vector(), _selectedTableListColumnNamesWithoutDatabase));
    }
    this._tablePage._selectedTables.getModel().addTableModelListener(this._tablePage);
    
    FontMetrics fm = this._tablePage._selectedTables.getFontMetrics(this._tablePage._selectedTables.getFont());
    TableColumnModel tcm = this._tablePage._selectedTables.getColumnModel();
    // Initial widths fit the heading text. For example, the column headed Owner starts as wide as
    // that word in the grid's font; addTable widens the columns later.
    tcm.getColumn(0).setPreferredWidth(fm.stringWidth((String)_selectedTableListColumnNames.get(0)));
    tcm.getColumn(1).setPreferredWidth(fm.stringWidth((String)_selectedTableListColumnNames.get(1)));
    if (showDatabaseOnTablesPage())
    {
      tcm.getColumn(2).setPreferredWidth(fm.stringWidth((String)_selectedTableListColumnNames.get(2)));
      tcm.getColumn(3).setPreferredWidth(fm.stringWidth((String)_selectedTableListColumnNames.get(3)));
    }
    else
    {
      tcm.getColumn(2).setPreferredWidth(fm.stringWidth((String)_selectedTableListColumnNamesWithoutDatabase.get(2)));
    }
    // setConnection loads table types, functions and procedures. clear then builds the empty page
    // models that addTable and addColumn expect.
    setConnection(connection);
    loadProperties();
    clear();
  }
  
  /**
   * The property accessors below all delegate to static QueryEditorProperties settings, so every
   * editor reads and writes the same values; storeProperties persists them.
   */
  void loadProperties()
  {
    QueryEditorProperties.load();
  }
  
  /**
   * Read by setConnection to decide whether to fill the matching-tables list at once.
   */
  boolean getListOfTablesOnStartup()
  {
    return QueryEditorProperties.getListOfTablesOnStartup();
  }
  
  boolean getFullyQualifyNames()
  {
    return QueryEditorProperties.getFullyQualifyNames();
  }
  
  boolean getQuoteNames()
  {
    return QueryEditorProperties.getQuoteNames();
  }
  
  int getFrameX()
  {
    return QueryEditorProperties.getFrameX();
  }
  
  int getFrameY()
  {
    return QueryEditorProperties.getFrameY();
  }
  
  int getFrameWidth()
  {
    return QueryEditorProperties.getFrameWidth();
  }
  
  int getFrameHeight()
  {
    return QueryEditorProperties.getFrameHeight();
  }
  
  int getDividerLocation()
  {
    return QueryEditorProperties.getDividerLocation();
  }
  
  void setFrameWidth(int width)
  {
    QueryEditorProperties.setFrameWidth(width);
  }
  
  void setFrameHeight(int height)
  {
    QueryEditorProperties.setFrameHeight(height);
  }
  
  void setDividerLocation(int location)
  {
    QueryEditorProperties.setDividerLocation(location);
  }
  
  void setFrameX(int location)
  {
    QueryEditorProperties.setFrameX(location);
  }
  
  void setFrameY(int location)
  {
    QueryEditorProperties.setFrameY(location);
  }
  
  void setFullyQualifyNames(boolean on)
  {
    QueryEditorProperties.setFullyQualifyNames(on);
  }
  
  void setQuoteNames(boolean on)
  {
    QueryEditorProperties.setQuoteNames(on);
  }
  
  void setListOfTablesOnStartup(boolean on)
  {
    QueryEditorProperties.setListOfTablesOnStartup(on);
  }
  
  void storeProperties()
  {
    QueryEditorProperties.store();
  }
  
  /**
   * Stores the type and, once the table page is built, selects it in the type box; before that
   * only the stored value changes.
   */
  public void setInitialTableType(String initialTableType)
  {
    this._initialTableType = initialTableType;
    if (this._tablePage._created) {
      this._tablePage._tableType.setSelectedItem(this._initialTableType);
    }
  }
  
  public String getInitialTableType()
  {
    return this._initialTableType;
  }
  
  /**
   * Preferred and minimum size are both a fixed 690 by 490 pixels.
   */
  public Dimension getPreferredSize()
  {
    return getMinimumSize();
  }
  
  public Dimension getMinimumSize()
  {
    return new Dimension(690, 490);
  }
  
  /**
   * Escapes metadata search wildcards with the driver's search-string escape: each _ and % is
   * prefixed and each escape sequence is doubled. With escape \ the input A_B% becomes A\_B\% and
   * a\b becomes a\\b. Returns the input unchanged when it is null, when the driver reports no
   * escape, when nothing needs escaping, or when reading the metadata fails.
   */
  private String escapeSearchString(String search)
  {
    String result = search;
    try
    {
      DatabaseMetaData metaData = this._connection.getMetaData();
      String escape = metaData.getSearchStringEscape();
      if ((search == null) || (escape == null) || (escape.length() <= 0) || ((search.indexOf('%') == -1) && (search.indexOf('_') == -1) && (search
        .indexOf(escape) == -1))) {
        return result;
      }
      int n = result.length();
      StringBuffer sb = new StringBuffer(n + 8);
      for (int i = 0; i < n; i++)
      {
        char ch = result.charAt(i);
        if ((ch == '_') || (ch == '%'))
        {
          sb.append(escape);
          sb.append(ch);
        }
        else
        {
          // regionMatches allows a multi-character escape; i skips the escape's remaining
          // characters, and the loop's own increment covers the last one.
          if (result.regionMatches(i, escape, 0, escape.length()))
          {
            sb.append(escape);
            sb.append(escape);
            i += escape.length() - 1;
          }
          else
          {
            sb.append(ch);
          }
        }
      }
      return sb.toString();
    }
    catch (SQLException e) {}
    return result;
  }
  
  /**
   * Fills the matching-tables grid from DatabaseMetaData.getTables for the selected type. A % is
   * appended to the owner and table patterns so typed text acts as a prefix: table text emp finds
   * employee and emp_hist. Does nothing without a connection. Column widths start at the heading
   * width plus 20 pixels and grow to the widest value plus 4.
   */
  void updateMatchingTables(String tableType)
  {
    ArrayList databases;
    Vector data;
    if (this._connection != null)
    {
      try
      {
        String[] types = { tableType };
        // The localized all-types entry maps to a null types array, which JDBC reads as every
        // table type.
        if ((tableType != null) && (tableType.equals(getI18NMessage("queryeditor.all")))) {
          types = null;
        }
        String ownerPattern = this._tablePage._ownerPattern.getText() + "%";
        if (ownerPattern.length() == 0) {
          ownerPattern = null;
        }
        // The table pattern is trimmed before the % is added; the owner pattern is not.
        String tablePattern = this._tablePage._tablePattern.getText().trim() + "%";
        



        FontMetrics fm = this._tablePage._matchingTables.getFontMetrics(this._tablePage._matchingTables
          .getFont());
        int tableNameWidth = fm.stringWidth((String)_tableListColumnNames.get(0)) + 20;
        int ownerWidth = fm.stringWidth((String)_tableListColumnNames.get(1)) + 20;
        int databaseWidth = fm.stringWidth((String)_tableListColumnNames.get(2)) + 20;
        ResultSet rs = null;
        databases = new ArrayList();
        // Catalog names are read on both branches but used only when the database column is shown.
        rs = this._databaseMetaData.getCatalogs();
        while (rs.next()) {
          databases.add(rs.getString(1));
        }
        rs.close();
        data = new Vector();
        if (!showDatabaseOnTablesPage())
        {
          // Without the database column, one null-catalog search covers every catalog, rows hold
          // name and owner, and the database width is zeroed.
          rs = this._databaseMetaData.getTables(null, ownerPattern, tablePattern, types);
          while (rs.next())
          {
            Vector row = new Vector(2);
            String name = rs.getString(3);
            String owner = rs.getString(2);
            row.add(name);
            row.add(owner);
            data.add(row);
            tableNameWidth = Math.max(tableNameWidth, fm.stringWidth(name) + 4);
            ownerWidth = Math.max(ownerWidth, fm.stringWidth(owner) + 4);
          }
          rs.close();
          databaseWidth = 0;
          this._tablePage._matchingTables.setModel(new TablePage.MatchingTablesTableModel(data, _tableListColumnNamesWithoutDatabase));
          this._tablePage._matchingTables.updateUI();
        }
        else
        {
          // With the database column each catalog is searched separately. A failure in one catalog
          // is ignored so the rest are still listed, and finally closes each result set.
          int i = 0;
          for (int size = databases.size(); i < size; i++)
          {
            rs = null;
            try
            {
              rs = this._databaseMetaData.getTables(databases.get(i).toString(), ownerPattern, tablePattern, types);
              while (rs.next())
              {
                Vector row = new Vector(3);
                String database = rs.getString(1);
                String name = rs.getString(3);
                String owner = rs.getString(2);
                row.add(name);
                row.add(owner);
                row.add(database);
                data.add(row);
                tableNameWidth = Math.max(tableNameWidth, fm.stringWidth(name) + 4);
                ownerWidth = Math.max(ownerWidth, fm.stringWidth(owner) + 4);
                databaseWidth = Math.max(databaseWidth, fm.stringWidth(database) + 4);
              }
            }
            catch (SQLException e) {}finally
            {
              if (rs != null) {
                rs.close();
              }
            }
          }
          this._tablePage._matchingTables.setModel(new TablePage.MatchingTablesTableModel(data, _tableListColumnNames));
          this._tablePage._matchingTables.updateUI();
        }
        TableColumnModel tcm = this._tablePage._matchingTables.getColumnModel();
        TableColumn tc = tcm.getColumn(0);
        TableColumn oc = tcm.getColumn(1);
        tc.setPreferredWidth(tableNameWidth);
        oc.setPreferredWidth(ownerWidth);
        
        if (showDatabaseOnTablesPage()) {
          tcm.getColumn(2).setPreferredWidth(databaseWidth);
        }
      }
      catch (SQLException e)
      {
        // isConnectionClosed has already warned the user and dropped the connection, so no second
        // error is shown; other errors go to ExceptionHandler.
        if (isConnectionClosed(e)) {
          return;
        }
        ExceptionHandler.handleException(e);
      }
      catch (Exception ex)
      {
        ExceptionHandler.handleException(ex);
      }
      return;
    }
  }
  
  /**
   * Lists the columns of one table as two-element arrays of name and primary-key flag Y or N. An
   * empty owner marks a derived table, whose names come from its column aliases in the model, or
   * null if the model has no such table. Otherwise names come from JDBC metadata and then the
   * system-catalog query, and any failure there is swallowed. If both give nothing, the model's
   * own selected columns for that table, minus *, are used, each flagged N.
   */
  List getColumns(String database, String owner, String tableName)
  {
    List columns = new ArrayList();
    if ((owner == null) || (owner.length() == 0))
    {
      TableModel table = this._model.getTable(tableName);
      if (table == null) {
        return null;
      }
      List columnList = table.getColumnAliases();
      int i = 0;
      for (int size = columnList.size(); i < size; i++)
      {
        Object[] element = new Object[2];
        element[0] = ((String)columnList.get(i));
        element[1] = "N";
        columns.add(element);
      }
    }
    else
    {
      try
      {
        ResultSet rs = null;
        List pks = new ArrayList();
        rs = this._databaseMetaData.getPrimaryKeys(database, owner, tableName);
        while (rs.next()) {
          // Column 4 of getPrimaryKeys is COLUMN_NAME. The key names are gathered first so each
          // column can be flagged as it is read.
          pks.add(rs.getString(4));
        }
        rs.close();
        rs = null;
        int i = 0;
        rs = this._databaseMetaData.getColumns(database, owner, tableName, null);
        while (rs.next())
        {
          String pkey = "N";
          String columnName = rs.getString(4);
          // Exact, case-sensitive match against the key names.
          for (int j = 0; j < pks.size(); j++) {
            if (pks.get(j).toString().equals(columnName))
            {
              pkey = "Y";
              break;
            }
          }
          columns.add(new Object[] { columnName, pkey });
          i++;
        }
        rs.close();
        rs = null;
        // i counts the columns the metadata returned; zero leads to the catalog query.
        if (i == 0)
        {
          // Fall back to the system catalog when the driver reports no columns
          PreparedStatement statement = this._connection.prepareStatement("select cname, in_primary_key from syscolumns where creator = ? and tname = ?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
          statement.setString(1, owner);
          statement.setString(2, tableName);
          rs = statement.executeQuery();
          while (rs.next())
          {
            // The name is trimmed; the second value is stored as read and later compared with Y to
            // flag a key.
            columns.add(new Object[] { rs.getString(1).trim(), rs.getString(2) });
            i++;
          }
          statement.close();
          statement = null;
        }
      }
      catch (Exception e) {}
    }
    // Reached when every lookup produced nothing, including after a swallowed error.
    if (columns.size() == 0)
    {
      TableModel table = this._model.getTable(tableName);
      if (table != null)
      {
        List list = this._model.getColumns();
        int i = 0;
        for (int size = list.size(); i < size; i++)
        {
          ColumnModel column = (ColumnModel)list.get(i);
          if ((column.getTableName().equals(table.getFullName())) && (!column.getName().equals("*")))
          {
            Object[] element = new Object[2];
            element[0] = column.getName();
            element[1] = "N";
            columns.add(element);
          }
        }
      }
    }
    return columns;
  }
  
  public QueryModel getModel()
  {
    return this._model;
  }
  
  /**
   * Installs a new model and rebuilds the pages from it. The editor stops listening to the old
   * model first, so the clearing and replay below do not echo back as queryChanged events; a null
   * model is replaced by an empty one. With a connection, consultDatabase resolves the model's
   * names before populate fills the widgets. _modelChanging stays true throughout, so addTable
   * keeps the model's own aliases and joins.
   */
  public void setModel(QueryModel aModel)
  {
    this._modelChanging = true;
    if (!this._created) {
      create();
    }
    this._model.removeQueryModelListener(this);
    if (aModel == null) {
      aModel = newQueryModel();
    }
    this._model = aModel;
    
    clear();
    if (this._connection != null) {
      consultDatabase();
    }
    if (this._connection != null) {
      populate();
    }
    this._model.addQueryModelListener(this);
    this._modelChanging = false;
  }
  
  Connection getConnection()
  {
    return this._connection;
  }
  
  /**
   * Attaches a connection and reloads everything that depends on it: the table-type box, the
   * initial type, optionally the matching-tables list, the function list and the stored-procedure
   * list. Passing the current connection does nothing. Passing null drops the connection and
   * returns, leaving the old lists in place.
   */
  public void setConnection(Connection connection)
  {
    if (connection == this._connection) {
      return;
    }
    this._connection = connection;
    if (this._connection == null) {
      return;
    }
    try
    {
      this._databaseMetaData = this._connection.getMetaData();
      

      // The type box always starts with the all-types entry, followed by the driver's table types
      // trimmed of padding.
      this._tablePage._tableType.removeAllItems();
      this._tablePage._tableType.addItem(getI18NMessage("queryeditor.all"));
      int count = 0;
      ResultSet rs = this._databaseMetaData.getTableTypes();
      while (rs.next())
      {
        this._tablePage._tableType.addItem(rs.getString(1).trim());
        count++;
      }
      rs.close();
      // A driver that reports no table types gets three localized defaults instead.
      if (count == 0)
      {
        this._tablePage._tableType.addItem(getI18NMessage("queryeditor.table"));
        this._tablePage._tableType.addItem(getI18NMessage("queryeditor.view"));
        this._tablePage._tableType.addItem(getI18NMessage("queryeditor.system_table"));
      }
    }
    catch (SQLException e)
    {
      if (isConnectionClosed(e)) {
        return;
      }
      ExceptionHandler.handleException(e);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleException(ex);
    }
    // Prefers the localized table type, matched without regard to case, as the initial selection,
    // so TABLE from the driver matches a localized table; otherwise all types are shown.
    boolean found = false;
    String tableName = getI18NMessage("queryeditor.table");
    for (int i = 0; i < this._tablePage._tableType.getItemCount(); i++) {
      if (tableName.equalsIgnoreCase(this._tablePage._tableType.getItemAt(i).toString()))
      {
        found = true;
        break;
      }
    }
    if (found) {
      this._initialTableType = tableName;
    } else {
      this._initialTableType = getI18NMessage("queryeditor.all");
    }
    setInitialTableType(this._initialTableType);
    // The list of tables is filled at once only if the saved property asks for it.
    if (getListOfTablesOnStartup()) {
      updateMatchingTables(this._initialTableType);
    }
    Object[] functions = getFunctionList();
    
    DefaultListModel model = new DefaultListModel();
    for (int i = 0; i < functions.length; i++) {
      model.addElement(functions[i]);
    }
    this._expressionEditorFunctions.setModel(model);
    try
    {
      // Column 3 of getProcedures is PROCEDURE_NAME; null patterns list every procedure.
      ResultSet procedures = this._databaseMetaData.getProcedures(null, null, null);
      DefaultListModel plm = new DefaultListModel();
      while (procedures.next()) {
        plm.addElement(procedures.getString(3));
      }
      procedures.close();
      procedures = null;
      this._expressionEditorStoredProcedures.setModel(plm);
    }
    catch (SQLException e)
    {
      if (isConnectionClosed(e)) {
        return;
      }
      ExceptionHandler.handleException(e);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleException(ex);
    }
    this._columnPage.layoutPage();
    this._groupPage.layoutPage();
  }
  
  /**
   * Resets every page to empty without touching the model. It installs fresh table and tree models
   * for the selected tables, the available and selected columns, INTO, GROUP BY and ORDER BY, and
   * empty expression and group-dialog trees. Renderers and editors are reattached after each
   * setModel, because JTable rebuilds its columns from a new model. Finally the WHERE and HAVING
   * text is blanked under _insideClear.
   */
  void clear()
  {
    // Renderers are set only when the matching-tables grid already has columns, that is, after a
    // search has filled it.
    if (this._tablePage._matchingTables.getColumnModel().getColumnCount() > 0)
    {
      this._tablePage._matchingTables.getColumnModel().getColumn(0).setCellRenderer(this._matchingTableRenderer);
      
      this._tablePage._matchingTables.getColumnModel().getColumn(1).setCellRenderer(this._matchingTableRenderer);
      if (showDatabaseOnTablesPage()) {
        this._tablePage._matchingTables.getColumnModel().getColumn(2).setCellRenderer(this._matchingTableRenderer);
      }
    }
    // The page stops listening to the old model and is attached to the new one before it is
    // installed, so table-model events reach the page only from the current model.
    this._tablePage._selectedTables.getModel().removeTableModelListener(this._tablePage);
    QueryEditorTableModel qetm = null;
    if (showDatabaseOnTablesPage()) {
      qetm = new QueryEditorTableModel(new Vector(), _selectedTableListColumnNames);
    } else {
      qetm = new QueryEditorTableModel(new Vector(), _selectedTableListColumnNamesWithoutDatabase);
    }
    qetm.addTableModelListener(this._tablePage);
    this._tablePage._selectedTables.setModel(qetm);
    this._tablePage._selectedTables.updateUI();
    
    this._tablePage._selectedTables.getColumnModel().getColumn(0).setCellRenderer(this._tableImageRenderer);
    this._tablePage._selectedTables.getColumnModel().getColumn(0).setCellEditor(this._tableImageEditor);
    this._tablePage._selectedTables.getColumnModel().getColumn(1).setCellRenderer(this._tableTipRenderer);
    this._tablePage._selectedTables.getColumnModel().getColumn(2).setCellRenderer(this._tableTipRenderer);
    if (showDatabaseOnTablesPage()) {
      this._tablePage._selectedTables.getColumnModel().getColumn(3).setCellRenderer(this._tableTipRenderer);
    }
    this._joinPage.setModel(this._model.getJoinModel());
    
    // asksAllowsChildren true makes table nodes, created with allowsChildren set, show as folders
    // even before columns are added; the root is hidden so tables appear at top level.
    this._columnPage._availableColumns.setModel(new DefaultTreeModel(new DefaultMutableTreeNode(), true));
    
    this._columnPage._availableColumns.setRootVisible(false);
    this._columnPage._availableColumns.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    

    this._columnPage._selectedColumns.getModel().removeTableModelListener(this._columnPage);
    this._columnPage._selectedColumns.setModel(new ColumnPageTableModel(new Vector(), _columnListColumnNames));
    this._columnPage._selectedColumns.getModel().addTableModelListener(this._columnPage);
    this._columnPage._selectedColumns.getColumnModel().getColumn(0).setCellRenderer(this._editorPanelCellRendererColumn);
    
    this._columnPage._selectedColumns.getColumnModel().getColumn(0).setCellEditor(this._editorPanelCellEditorColumn);
    
    this._columnPage._selectedColumns.getColumnModel().getColumn(1).setCellRenderer(this._editorPanelTipRendererColumn);
    this._columnPage._selectedColumns.setRowSelectionAllowed(true);
    if (showIntoTab())
    {
      // Each clear adds this editor again as a listener on the INTO text document, which also
      // becomes the editor of the variable column.
      this._intoPage._selectedColumns.setModel(new IntoTableModel(_intoColumnNames));
      this._intoPage._selectedColumns.doLayout();
      this._intoPage._intoText.getDocument().addDocumentListener(this);
      TableColumn tc = this._intoPage._selectedColumns.getColumnModel().getColumn(1);
      DefaultCellEditor editor = new DefaultCellEditor(this._intoPage._intoText);
      tc.setCellEditor(editor);
      tc.setCellRenderer(this._intoPage._tipRenderer);
      
      this._intoPage._selectedColumns.getColumnModel().getColumn(0).setCellRenderer(this._intoPage._tipRenderer);
    }
    this._groupPage._availableColumns.setModel(new DefaultTreeModel(new DefaultMutableTreeNode(), true));
    
    this._groupPage._availableColumns.setRootVisible(false);
    this._groupPage._availableColumns.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    

    // One-column grid without a header for GROUP BY entries; its cell editor opens the expression
    // or group dialog.
    this._groupPage._selectedColumns.setModel(new QueryEditorTableModel(0, 1));
    
    this._groupPage._selectedColumns.getColumnModel().getColumn(0).setCellRenderer(this._editorPanelCellRendererGroup);
    
    this._groupPage._selectedColumns.getColumnModel().getColumn(0).setCellEditor(this._editorPanelCellEditorGroup);
    
    this._groupPage._selectedColumns.setRowSelectionAllowed(true);
    this._groupPage._selectedColumns.setTableHeader(null);
    
    this._orderPage._availableColumns.setModel(new DefaultTreeModel(new DefaultMutableTreeNode(), true));
    
    this._orderPage._availableColumns.setRootVisible(false);
    this._orderPage._availableColumns.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    

    // Two columns for ORDER BY: a fixed 20-pixel direction button and an expression column.
    this._orderPage._selectedColumns.setModel(new OrderPage.OrderTableModel(0, 2));
    
    this._orderPage._selectedColumns.getColumnModel().getColumn(0).setCellRenderer(this._orderPage._directionButtonCellRenderer);
    
    this._orderPage._selectedColumns.getColumnModel().getColumn(1).setCellRenderer(this._editorPanelCellRendererOrder);
    this._orderPage._selectedColumns.getColumnModel().getColumn(1).setCellEditor(this._editorPanelCellEditorOrder);
    
    this._orderPage._selectedColumns.setRowSelectionAllowed(true);
    TableColumnModel columnModel = this._orderPage._selectedColumns.getColumnModel();
    TableColumn directionColumn = columnModel.getColumn(0);
    directionColumn.setResizable(false);
    directionColumn.setPreferredWidth(20);
    directionColumn.setMaxWidth(20);
    directionColumn.setMinWidth(20);
    // The expression column is given width 1000 so it takes the remaining space.
    columnModel.getColumn(1).setWidth(1000);
    this._orderPage._selectedColumns.setTableHeader(null);
    
    // Single selection, so the expression editor and the group dialog pick one column at a time.
    this._expressionEditorColumnsTreeModel = new DefaultTreeModel(new DefaultMutableTreeNode(), true);
    this._expressionEditorColumns.setModel(this._expressionEditorColumnsTreeModel);
    this._expressionEditorColumns.setRootVisible(false);
    this._expressionEditorColumns.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    

    this._groupDialogColumnsTreeModel = new DefaultTreeModel(new DefaultMutableTreeNode(), true);
    this._groupDialogColumns.setModel(this._groupDialogColumnsTreeModel);
    this._groupDialogColumns.setRootVisible(false);
    this._groupDialogColumns.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    
    // null never equals a generated SQL string, so executeQuery will run the next query.
    this._lastSQL = null;
    this._insideClear = true;
    this._wherePage._criteria.setText("");
    this._havingPage._criteria.setText("");
    this._insideClear = false;
  }
  
  /**
   * Resolves the model against the database in dependency order. Tables come first, since column
   * lookups use each table's resolved owner and database. Columns come next, stopping with false
   * at the first that cannot be resolved. Then a table.* column is added per table if the model
   * selects all columns. GROUP BY and ORDER BY items come last, because they may refer to column
   * aliases that are set up by then.
   */
  private boolean consultDatabase()
  {
    List tables = this._model.getTables();
    int i = 0;
    for (int size = tables.size(); i < size; i++) {
      figureOutTable((TableModel)tables.get(i));
    }
    List columns = this._model.getColumns();
    i = 0;
    for (int size = columns.size(); i < size; i++) {
      if (!figureOutColumn((ColumnModel)columns.get(i))) {
        return false;
      }
    }
    if (this._model.isSelectAllColumnsSet())
    {
      List queryTables = this._model.getTables();
      i = 0;
      for (int size = queryTables.size(); i < size; i++) {
        selectAllColumns((TableModel)queryTables.get(i));
      }
    }
    List groupByColumns = this._model.getGroupBy();
    i = 0;
    for (int size = groupByColumns.size(); i < size; i++) {
      figureOutGroup((GroupByModel)groupByColumns.get(i));
    }
    List orderByColumns = this._model.getOrderColumns();
    i = 0;
    for (int size = orderByColumns.size(); i < size; i++) {
      figureOutOrder((OrderModel)orderByColumns.get(i));
    }
    return true;
  }
  
  /**
   * Binds one ORDER BY item to a column. A positional item n uses the n-th select-list column when
   * n is within the list and that column is not *, so ORDER BY 2 over columns a, b binds to b;
   * otherwise a new computed column whose text is the number is used. A named item binds to a
   * matching column alias if one exists, and otherwise its own column is resolved with
   * figureOutColumn.
   */
  void figureOutOrder(OrderModel orderModel)
  {
    if (orderModel.isInt())
    {
      if ((orderModel.getInt() <= this._model.getColumns().size()) && (!((ColumnModel)this._model.getColumns().get(orderModel.getInt() - 1)).getName().equals("*")))
      {
        orderModel.setColumnModel((ColumnModel)this._model.getColumns().get(orderModel.getInt() - 1));
      }
      else
      {
        ColumnModel orderColumnModel = this._model.newColumnModel(null, Integer.toString(orderModel.getInt()), true);
        orderModel.setColumnModel(orderColumnModel);
      }
    }
    else
    {
      ColumnModel alias = this._model.matchColumnAlias(orderModel.getName());
      if (alias != null) {
        orderModel.setColumnModel(alias);
      } else {
        figureOutColumn(orderModel.getColumnModel());
      }
    }
  }
  
  /**
   * Binds GROUP BY items to columns. A simple item is replaced by a matching select-list alias or
   * resolved with figureOutColumn, and a computed column stops there. For CUBE, ROLLUP and
   * grouping-set items, each listed column is replaced in place by a matching alias or resolved,
   * so the item's own list is edited.
   */
  void figureOutGroup(GroupByModel groupModel)
  {
    if ((groupModel instanceof SimpleGroupByModel))
    {
      SimpleGroupByModel simpleGroupByModel = (SimpleGroupByModel)groupModel;
      ColumnModel groupColumnModel = simpleGroupByModel.getColumnModel();
      ColumnModel alias = this._model.matchColumnAlias(groupColumnModel.getName());
      if (alias != null) {
        simpleGroupByModel.setColumnModel(alias);
      } else {
        figureOutColumn(groupColumnModel);
      }
      if (groupColumnModel.isComputed()) {
        return;
      }
      figureOutColumn(groupColumnModel);
    }
    else if ((groupModel instanceof CubeGroupByModel))
    {
      CubeGroupByModel cubeGroupByModel = (CubeGroupByModel)groupModel;
      List columns = cubeGroupByModel.getColumns();
      int i = 0;
      for (int size = columns.size(); i < size; i++)
      {
        ColumnModel cubeColumnModel = (ColumnModel)columns.get(i);
        ColumnModel alias = this._model.matchColumnAlias(cubeColumnModel.getName());
        if (alias != null) {
          columns.set(i, alias);
        } else {
          figureOutColumn(cubeColumnModel);
        }
      }
    }
    else if ((groupModel instanceof RollupGroupByModel))
    {
      RollupGroupByModel rollupGroupByModel = (RollupGroupByModel)groupModel;
      List columns = rollupGroupByModel.getColumns();
      int i = 0;
      for (int size = columns.size(); i < size; i++)
      {
        ColumnModel rollupColumnModel = (ColumnModel)columns.get(i);
        ColumnModel alias = this._model.matchColumnAlias(rollupColumnModel.getName());
        if (alias != null) {
          columns.set(i, alias);
        } else {
          figureOutColumn(rollupColumnModel);
        }
      }
    }
    else if ((groupModel instanceof SetGroupByModel))
    {
      SetGroupByModel setGroupByModel = (SetGroupByModel)groupModel;
      List columns = setGroupByModel.getColumns();
      int i = 0;
      for (int size = columns.size(); i < size; i++)
      {
        ColumnModel setColumnModel = (ColumnModel)columns.get(i);
        ColumnModel alias = this._model.matchColumnAlias(setColumnModel.getName());
        if (alias != null) {
          columns.set(i, alias);
        } else {
          figureOutColumn(setColumnModel);
        }
      }
    }
  }
  
  /**
   * Completes a table named in the SQL with its real name, owner and database from JDBC metadata;
   * derived tables just get an empty owner. A table with no database is searched in every catalog,
   * while one with a database, or a driver with no catalogs, gets a single null-catalog search.
   * One match is used as found. Among several, one in the current catalog owned by the given
   * owner, or by the current user when no owner was given, is preferred; failing that the user
   * chooses. With no match the table stays as parsed.
   */
  void figureOutTable(TableModel table)
  {
    if (this._connection != null)
    {
      if (table.isComputed())
      {
        if (table.getOwner() == null) {
          table.setOwner("");
        }
        return;
      }
      String owner = table.getOwner();
      // An empty owner is turned into null so the metadata search matches any owner.
      if ((owner != null) && (owner.length() == 0)) {
        owner = null;
      }
      try
      {
        ResultSet rs = null;
        String tableName = table.getName();
        String userName = this._databaseMetaData.getUserName();
        
        ArrayList databases = new ArrayList();
        if (table.getDatabase() == null)
        {
          rs = this._databaseMetaData.getCatalogs();
          while (rs.next()) {
            databases.add(rs.getString(1));
          }
          rs.close();
          rs = null;
        }
        String currentCatalog = this._connection.getCatalog();
        List matchingTables = new ArrayList();
        String foundName;
        String tableOwner;
        String database;
        if (databases.size() == 0)
        {
          rs = this._databaseMetaData.getTables(null, owner, tableName, null);
          while (rs.next())
          {
            foundName = rs.getString(3);
            // getTables treats _ and % in the name as wildcards, so results are checked again by
            // exact name, ignoring case.
            if (tableName.equalsIgnoreCase(foundName))
            {
              tableOwner = rs.getString(2);
              if ((owner == null) || (owner.equalsIgnoreCase(tableOwner)))
              {
                TableModel proposedTable = this._model.newTableModel(foundName, tableOwner, null);
                matchingTables.add(proposedTable);
              }
            }
          }
          rs.close();
          rs = null;
        }
        else if (databases.size() == 1)
        {
          rs = this._databaseMetaData.getTables((String)databases.get(0), owner, tableName, null);
          while (rs.next())
          {
            foundName = rs.getString(3);
            if (tableName.equalsIgnoreCase(foundName))
            {
              tableOwner = rs.getString(2);
              database = rs.getString(1);
              if ((owner == null) || (owner.equalsIgnoreCase(tableOwner)))
              {
                TableModel proposedTable = this._model.newTableModel(foundName, tableOwner, database);
                matchingTables.add(proposedTable);
              }
            }
          }
          rs.close();
          rs = null;
        }
        else
        {
          // Several catalogs are searched one by one; a catalog that fails is skipped, and its
          // result set is closed in finally.
          int i = 0;
          for (int size = databases.size(); i < size; i++)
          {
            rs = null;
            try
            {
              rs = this._databaseMetaData.getTables((String)databases.get(i), owner, tableName, null);
              while (rs.next())
              {
                foundName = rs.getString(3);
                if (tableName.equalsIgnoreCase(foundName))
                {
                  tableOwner = rs.getString(2);
                  database = rs.getString(1);
                  if ((owner == null) || (owner.equalsIgnoreCase(tableOwner)))
                  {
                    TableModel proposedTable = this._model.newTableModel(foundName, tableOwner, database);
                    matchingTables.add(proposedTable);
                  }
                }
              }
            }
            catch (SQLException sqle) {}finally
            {
              if (rs != null) {
                rs.close();
              }
            }
          }
        }
        // With one match, that table is taken without looking at catalog or owner; with none,
        // proposedTable stays null and nothing changes.
        TableModel proposedTable = null;
        if (matchingTables.size() == 1) {
          proposedTable = (TableModel)matchingTables.get(0);
        } else if (matchingTables.size() > 1)
        {
          if (owner != null)
          {
            int size = matchingTables.size();
            for (int i = 0; i < size; i++)
            {
              TableModel possibleTable = (TableModel)matchingTables.get(i);
              // These comparisons use equals, so owner and catalog must match exactly, unlike the
              // case-insensitive name match above.
              if ((possibleTable.getDatabase().equals(currentCatalog)) && (possibleTable.getOwner().equals(owner)))
              {
                proposedTable = possibleTable;
                break;
              }
            }
          }
          else
          {
            int size = matchingTables.size();
            for (int i = 0; i < size; i++)
            {
              TableModel possibleTable = (TableModel)matchingTables.get(i);
              // When no catalogs were listed the match is by owner alone, because those proposed
              // tables carry no database.
              if (databases.size() == 0)
              {
                if (possibleTable.getOwner().equals(userName))
                {
                  proposedTable = possibleTable;
                  break;
                }
              }
              else if ((possibleTable.getDatabase().equals(currentCatalog)) && (possibleTable.getOwner().equals(userName)))
              {
                proposedTable = possibleTable;
                break;
              }
            }
          }
          // Still ambiguous, so the user picks from the matches in TableChooserDialog.
          if (proposedTable == null) {
            proposedTable = TableChooserDialog.chooseTable(this._parentWindow, this, table, matchingTables);
          }
        }
        if (proposedTable != null)
        {
          table.setName(proposedTable.getName());
          table.setOwner(proposedTable.getOwner());
          table.setDatabase(proposedTable.getDatabase());
        }
      }
      catch (SQLException e)
      {
        if (isConnectionClosed(e)) {
          return;
        }
        ExceptionHandler.handleException(e);
      }
      return;
    }
  }
  
  /**
   * Resolves one select-list column to a table and a final name. It returns false only when the
   * user declines to add an unknown table, the name is ambiguous, or the connection is lost.
   * Computed columns and columns already attached to a named table are accepted as they are.
   * Otherwise matches are counted: none makes the column a computed expression, one binds it,
   * several show an ambiguity error. Without a connection it does nothing and returns true.
   */
  boolean figureOutColumn(ColumnModel column)
  {
    if (this._connection != null)
    {
      if (column.isComputed()) {
        return true;
      }
      String columnName = column.getName();
      ResultSet rs = null;
      if (column.getTableModel().getName().length() != 0) {
        return true;
      }
      String prefixTableName = column.getPrefixTableName();
      String prefixOwnerName = column.getPrefixOwnerName();
      String prefixDatabaseName = column.getPrefixDatabaseName();
      

      String possibleColumnName = null;
      String tableForColumn = null;
      int numMatches = 0;
      // An unprefixed * is bound to the first table, and a new * column is added for each further
      // table, so SELECT * FROM a, b yields a.* and b.*. A prefixed * counts as one match for the
      // named table.
      if (columnName.equals("*"))
      {
        if (prefixTableName == null)
        {
          numMatches++;
          possibleColumnName = "*";
          List tables = this._model.getTables();
          int i = 0;
          for (int size = tables.size(); i < size; i++)
          {
            TableModel table = (TableModel)tables.get(i);
            if (i == 0)
            {
              column.setTableModel(table);
              String tableName = table.getName();
              String tableOwner = table.getOwner();
              if (tableOwner == null) {
                tableForColumn = tableName;
              } else if (prefixDatabaseName == null) {
                // The text is built as owner.table, or as database.owner.table when the column
                // carried a database prefix, to match a table's full name at the end.
                tableForColumn = new StringBuffer().append(tableOwner).append(".").append(tableName).toString();
              } else {
                tableForColumn = new StringBuffer().append(prefixDatabaseName).append(".").append(tableOwner)
                  .append(".").append(tableName).toString();
              }
            }
            else
            {
              ColumnModel newColumn = this._model.newColumnModel(table, "*");
              this._model.addColumn(newColumn);
            }
          }
        }
        else
        {
          possibleColumnName = "*";
          numMatches++;
          if (prefixOwnerName == null) {
            tableForColumn = prefixTableName;
          } else {
            tableForColumn = new StringBuffer().append(prefixOwnerName).append(".").append(prefixTableName).toString();
          }
          TableModel thisTable = this._model.getTable(possibleColumnName);
          if (thisTable != null) {
            column.setTableModel(thisTable);
          } else {
            column.setTableModel(this._model.newTableModel(""));
          }
        }
      }
      else if (prefixTableName == null)
      {
        // An unprefixed name is looked for in every table of the query; each hit adds to
        // numMatches, and the last hit decides the name and table.
        List tables = this._model.getTables();
        int i = 0;
        for (int size = tables.size(); i < size; i++)
        {
          TableModel table = (TableModel)tables.get(i);
          String name = table.getName();
          String owner = table.getOwner();
          String database = table.getDatabase();
          
          // An empty owner marks a derived table, whose columns are known only through its column
          // aliases.
          if (owner.length() == 0)
          {
            List columnAliases = table.getColumnAliases();
            int j = 0;
            for (int size2 = columnAliases.size(); j < size2; j++) {
              if (columnAliases.get(j).equals(columnName))
              {
                numMatches++;
                possibleColumnName = columnName;
                tableForColumn = name;
              }
            }
          }
          else
          {
            try
            {
              // The column name goes in as a pattern; result columns 2, 3 and 4 are schema, table
              // and column name, giving owner.table as the table text.
              rs = this._databaseMetaData.getColumns(database, owner, name, columnName);
              while (rs.next())
              {
                numMatches++;
                possibleColumnName = rs.getString(4);
                tableForColumn = new StringBuffer().append(rs.getString(2)).append(".").append(rs.getString(3)).toString();
              }
              rs.close();
              rs = null;
            }
            catch (SQLException e)
            {
              if (isConnectionClosed(e)) {
                return false;
              }
              ExceptionHandler.handleException(e);
            }
          }
        }
      }
      else
      {
        TableModel testTable = null;
        if (prefixOwnerName == null)
        {
          // A prefix with no owner is tried first as a correlation name, as in e.salary with FROM
          // employee e. The alias, or the table name when the alias is empty, becomes the table
          // text.
          testTable = this._model.getTableFromAlias(prefixTableName);
          if (testTable != null)
          {
            prefixTableName = testTable.getName();
            tableForColumn = testTable.getAlias().length() > 0 ? testTable.getAlias() : prefixTableName;
            
            possibleColumnName = columnName;
            numMatches++;
          }
        }
        if (testTable == null) {
          try
          {
            rs = this._databaseMetaData.getColumns(prefixDatabaseName, prefixOwnerName, prefixTableName, columnName);
            while (rs.next())
            {
              numMatches++;
              possibleColumnName = rs.getString(4);
              tableForColumn = new StringBuffer().append(rs.getString(2)).append(".").append(rs.getString(3)).toString();
            }
            rs.close();
            rs = null;
          }
          catch (SQLException e)
          {
            if (isConnectionClosed(e)) {
              return false;
            }
            ExceptionHandler.handleException(e);
          }
        }
        // An unknown prefixed table: the user is asked whether to add it to the query. Yes creates
        // the table, adds it to the model, resolves it with figureOutTable and binds the column to
        // it. No makes the method return false.
        if (numMatches == 0)
        {
          String proposedTable = prefixDatabaseName == null ? prefixTableName : new StringBuffer().append(prefixDatabaseName).append(".").append(prefixTableName).toString();
          


          Object[] arguments = { proposedTable, columnName };
          String msg = MessageFormat.format(getI18NMessage("NO_TABLE_ERROR"), arguments);
          int result = JOptionPane.showConfirmDialog(null, msg, getI18NMessage("NO_TABLE_ERROR_TITLE"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
          if (result == JOptionPane.YES_OPTION)
          {
            String name = "";
            List owners = new ArrayList();
            if (prefixOwnerName != null)
            {
              name = new StringBuffer().append(prefixOwnerName).append(".").toString();
              owners.add(prefixOwnerName);
            }
            name = new StringBuffer().append(name).append(prefixTableName).toString();
            owners.add(prefixTableName);
            // The parts list holds the owner, when one was given, followed by the table name.
            TableModel newTable = this._model.newTableModel(name, owners);
            this._model.addTable(newTable);
            figureOutTable(newTable);
            numMatches++;
            possibleColumnName = columnName;
            tableForColumn = newTable.getFullName();
          }
          else
          {
            return false;
          }
        }
      }
      // numMatches decides the outcome: 0 treats the name as an expression, 1 keeps the match, and
      // more is reported as an ambiguous column and rejected.
      switch (numMatches)
      {
      case 0: 
        possibleColumnName = columnName;
        tableForColumn = null;
        break;
      case 1: 
        break;
      default: 
        Object[] arguments = { columnName };
        String msg = MessageFormat.format(getI18NMessage("DUPLICATE_COLUMN_NAME"), arguments);
        SybOptionPane.showMessageDialog(null, msg, getI18NMessage("DUPLICATE_COLUMN_NAME_TITLE"), JOptionPane.ERROR_MESSAGE);
        
        return false;
      }
      column.setName(possibleColumnName);
      if ((tableForColumn != null) && (possibleColumnName != null))
      {
        // The table text is looked up first as a full name and then as a correlation name. If
        // neither is found the column gets an unnamed table but is not marked computed.
        TableModel tableModelForColumn = this._model.getTable(tableForColumn);
        if (tableModelForColumn == null) {
          tableModelForColumn = this._model.getTableFromAlias(tableForColumn);
        }
        if (tableModelForColumn != null) {
          column.setTableModel(tableModelForColumn);
        } else {
          column.setTableModel(this._model.newTableModel(""));
        }
      }
      else
      {
        // No table text means an expression, which gets an unnamed table and the computed flag.
        column.setTableModel(this._model.newTableModel(""));
        column.setComputed(true);
      }
    }
    return true;
  }
  
  /**
   * Adds table.* through addColumn, so the same star handling applies as when the user adds it.
   */
  void selectAllColumns(TableModel table)
  {
    ColumnModel column = this._model.newColumnModel(table, "*");
    addColumn(this._columnPage, column);
  }
  
  /**
   * Copies the model into the widgets after clear and consultDatabase. _fromModel is set around
   * each table and column, so addTable and addColumn only display them and do not add them to the
   * model again. The row-limit controls, INTO list, WHERE, GROUP BY options, HAVING, GROUP BY rows
   * and ORDER BY rows follow, and the SQL text is regenerated last.
   */
  void populate()
  {
    List tables = this._model.getTables();
    int i = 0;
    for (int size = tables.size(); i < size; i++)
    {
      TableModel table = (TableModel)tables.get(i);
      this._fromModel = true;
      addTable(table);
      this._fromModel = false;
    }
    List columns = this._model.getColumns();
    i = 0;
    for (int size = columns.size(); i < size; i++)
    {
      ColumnModel column = (ColumnModel)columns.get(i);
      this._fromModel = true;
      addColumn(this._columnPage, column);
      this._fromModel = false;
    }
    this._columnPage._distinct.setSelected(this._model.isDistinct());
    // topRows encodes the limit: -1 none, 0 FIRST, n > 0 TOP n. For example TOP 10 with no start
    // shows 10 rows starting at row 1, since a missing start of -1 is displayed as 1.
    int topRows = this._model.getTopRows();
    if (topRows > -1)
    {
      this._columnPage._limitRows.setSelected(true);
      if (topRows == 0)
      {
        this._columnPage._first.setSelected(true);
      }
      else
      {
        this._columnPage._top.setSelected(true);
        this._columnPage._topRows.setText(Integer.toString(topRows));
        int startAtRow = this._model.getStartAtRow();
        if (startAtRow == -1) {
          startAtRow = 1;
        }
        this._columnPage._startAtRow.setText(Integer.toString(startAtRow));
      }
    }
    else
    {
      // With no limit the controls still get the defaults FIRST, 1 and 1, ready for when the user
      // turns limiting on.
      this._columnPage._limitRows.setSelected(false);
      this._columnPage._first.setSelected(true);
      this._columnPage._topRows.setText("1");
      this._columnPage._startAtRow.setText("1");
    }
    if (showIntoTab())
    {
      this._intoPage.setUpColumns();
      this._intoPage.updateIntoDisplay();
    }
    this._wherePage._criteria.setText(this._model.getWhereClause());
    
    this._groupPage._groupingSets.setSelected(this._model.isGroupingSets());
    this._groupPage._groupByAll.setSelected(this._model.isGroupByAll());
    
    this._havingPage._criteria.setText(this._model.getHavingClause());
    List groupColumns = this._model.getGroupBy();
    i = 0;
    for (int size = groupColumns.size(); i < size; i++)
    {
      GroupByModel group = (GroupByModel)groupColumns.get(i);
      addGroupByColumn(group, false);
    }
    // The ORDER BY list is copied and the model's list emptied, because addColumn on the order
    // page appends to the model; replaying into the emptied list keeps each item once. Directions
    // are restored afterwards, since addColumn creates new items.
    List orderColumns = (ArrayList)((ArrayList)this._model.getOrderColumns()).clone();
    
    this._model.setOrderColumns(new ArrayList());
    

    i = 0;
    for (int size = orderColumns.size(); i < size; i++)
    {
      OrderModel orderModel = (OrderModel)orderColumns.get(i);
      addColumn(this._orderPage, orderModel.getColumnModel());
      this._model.getOrderModel(orderModel.getColumnModel()).setDirection(orderModel.getDirection());
    }
    this._sqlPage.updateResultingSQL();
  }
  
  /**
   * With an owner the table is built from name, owner and database; without one only the name is
   * used.
   */
  void addTable(String name, String owner, String database)
  {
    TableModel table = null;
    if ((owner != null) && (owner.length() != 0)) {
      table = this._model.newTableModel(name, owner, database);
    } else {
      table = this._model.newTableModel(name);
    }
    addTable(table);
  }
  
  /**
   * Adds a table to the query and to every view of it, only when connected. It reads imported and
   * exported foreign keys, gives a repeated table a generated correlation name, adds the table to
   * the model, and adds table.* unless replaying the model. It then appends a row to the
   * selected-tables grid and widens its columns, and inserts a table node with its columns into
   * the available-columns tree and the four other column trees. Finally it registers the table
   * with the join page.
   */
  void addTable(TableModel table)
  {
    if (this._connection != null)
    {
      String database = table.getDatabase();
      String owner = table.getOwner();
      String name = table.getName();
      String alias = table.getAlias();
      try
      {
        // Metadata is fetched again from the connection each time.
        this._databaseMetaData = this._connection.getMetaData();
        ResultSet rs = this._databaseMetaData.getImportedKeys(database, owner, name);
        while (rs.next()) {
          // Imported-key columns 2, 3, 12, 4 and 8 are referenced schema, referenced table,
          // foreign key name, referenced column and foreign key column.
          table.addImportedKey(rs.getString(2), rs.getString(3), rs.getString(12), rs.getString(4), rs.getString(8));
        }
        rs.close();
        rs = null;
        rs = this._databaseMetaData.getExportedKeys(database, owner, name);
        while (rs.next()) {
          // Exported-key columns 6, 7, 12, 4 and 8 are referencing schema, referencing table,
          // foreign key name, referenced column and referencing column.
          table.addExportedKey(rs.getString(6), rs.getString(7), rs.getString(12), rs.getString(4), rs.getString(8));
        }
        rs.close();
        rs = null;
      }
      catch (SQLException e)
      {
        if (isConnectionClosed(e)) {
          return;
        }
      }
      catch (Exception ex)
      {
        ExceptionHandler.handleException(ex);
      }
      // An empty database string keeps the grid row and the width measurement below free of null.
      if (database == null) {
        database = "";
      }
      QueryEditorTableModel tableModel = (QueryEditorTableModel)this._tablePage._selectedTables.getModel();
      // A table already in the query gets a generated correlation name from its name with spaces
      // turned into underscores, so a second order items is aliased from order_items. During
      // setModel the parsed alias is kept.
      if ((!this._modelChanging) && (this._model.tableExists(table)))
      {
        alias = this._model.generateTableAlias(name.replace(' ', '_'));
        table.setAlias(alias);
      }
      this._model.addTable(table);
      Vector row;
      // A user-added table starts as table.*; replayed tables get their columns from populate.
      if (!this._fromModel)
      {
        ColumnModel starColumn = this._model.newColumnModel(table, "*");
        addColumn(this._columnPage, starColumn);
      }
      if (showDatabaseOnTablesPage())
      {
        row = new Vector(4);
        row.add(table);
        row.add(owner);
        row.add(database);
        row.add(alias);
      }
      else
      {
        row = new Vector(3);
        row.add(table);
        row.add(owner);
        row.add(alias);
      }
      tableModel.addRow(row);
      int lastRow = tableModel.getRowCount() - 1;
      
      // The new row is selected so the table page shows it as current.
      this._tablePage._selectedTables.setRowSelectionInterval(lastRow, lastRow);
      
      FontMetrics fm = this._tablePage._selectedTables.getFontMetrics(this._tablePage._selectedTables.getFont());
      TableColumnModel tcm = this._tablePage._selectedTables.getColumnModel();
      TableColumn tc = tcm.getColumn(0);
      // Columns widen to fit the new value plus 4 pixels but never shrink.
      int ncw = fm.stringWidth(table.toString()) + 4;
      if (ncw > tc.getPreferredWidth()) {
        tc.setPreferredWidth(ncw);
      }
      TableColumn oc = tcm.getColumn(1);
      ncw = fm.stringWidth(owner) + 4;
      if (ncw > oc.getPreferredWidth()) {
        oc.setPreferredWidth(ncw);
      }
      if (showDatabaseOnTablesPage())
      {
        TableColumn dc = tcm.getColumn(2);
        ncw = fm.stringWidth(database) + 4;
        if (ncw > dc.getPreferredWidth()) {
          dc.setPreferredWidth(ncw);
        }
        TableColumn ac = tcm.getColumn(3);
        ncw = fm.stringWidth(alias) + 4;
        if (ncw > ac.getPreferredWidth()) {
          ac.setPreferredWidth(ncw);
        }
      }
      else
      {
        TableColumn ac = tcm.getColumn(2);
        ncw = fm.stringWidth(alias) + 4;
        if (ncw > ac.getPreferredWidth()) {
          ac.setPreferredWidth(ncw);
        }
      }
      DefaultTreeModel treeModel = (DefaultTreeModel)this._columnPage._availableColumns.getModel();
      
      DefaultMutableTreeNode nodeForTable = new DefaultMutableTreeNode(table, true);
      
      MutableTreeNode root = (MutableTreeNode)treeModel.getRoot();
      treeModel.insertNodeInto(nodeForTable, root, root.getChildCount());
      
      // The available-columns tree holds column names with a primary-key flag for the icon, in the
      // order getColumns returns them.
      List columns = getColumns(database, owner, table.getName());
      int size = columns.size();
      for (int i = 0; i < size; i++)
      {
        boolean primary = ((Object[])columns.get(i))[1].toString().equals("Y");
        DefaultMutableTreeNode node = new QueryEditorMutableTreeNode(((Object[])columns.get(i))[0], false, primary);
        
        treeModel.insertNodeInto(node, nodeForTable, i);
      }
      DefaultTreeModel groupTreeModel = (DefaultTreeModel)this._groupPage._availableColumns.getModel();
      
      DefaultTreeModel orderTreeModel = (DefaultTreeModel)this._orderPage._availableColumns.getModel();
      

      DefaultMutableTreeNode nodeForExpressionEditor = new DefaultMutableTreeNode(table, true);
      
      DefaultMutableTreeNode nodeForGroupDialog = new DefaultMutableTreeNode(table, true);
      DefaultMutableTreeNode nodeForGroup = new DefaultMutableTreeNode(table, true);
      
      DefaultMutableTreeNode nodeForOrder = new DefaultMutableTreeNode(table, true);
      
      MutableTreeNode expressionRoot = (MutableTreeNode)this._expressionEditorColumnsTreeModel.getRoot();
      
      MutableTreeNode groupDialogRoot = (MutableTreeNode)this._groupDialogColumnsTreeModel.getRoot();
      
      MutableTreeNode groupRoot = (MutableTreeNode)groupTreeModel.getRoot();
      MutableTreeNode orderRoot = (MutableTreeNode)orderTreeModel.getRoot();
      
      // One index, taken from the expression tree, is used for all four trees. This holds while
      // the four roots gain and lose children together, as addColumnToTrees and removeColumn keep
      // them.
      int indexInTree = expressionRoot.getChildCount();
      this._expressionEditorColumnsTreeModel.insertNodeInto(nodeForExpressionEditor, expressionRoot, indexInTree);
      
      this._groupDialogColumnsTreeModel.insertNodeInto(nodeForGroupDialog, groupDialogRoot, indexInTree);
      
      groupTreeModel.insertNodeInto(nodeForGroup, groupRoot, indexInTree);
      orderTreeModel.insertNodeInto(nodeForOrder, orderRoot, indexInTree);
      for (int i = 0; i < size; i++)
      {
        String columnName = ((Object[])columns.get(i))[0].toString();
        boolean primary = ((Object[])columns.get(i))[1].toString().equals("Y");
        
        // Each tree gets its own node for the same ColumnModel, because a tree node can have only
        // one parent.
        ColumnModel column = this._model.newColumnModel(table, columnName);
        DefaultMutableTreeNode nodeColumn = new QueryEditorMutableTreeNode(column, false, primary);
        

        this._expressionEditorColumnsTreeModel.insertNodeInto(nodeColumn, nodeForExpressionEditor, i);
        
        nodeColumn = new QueryEditorMutableTreeNode(column, false, primary);
        this._groupDialogColumnsTreeModel.insertNodeInto(nodeColumn, nodeForGroupDialog, i);
        
        nodeColumn = new QueryEditorMutableTreeNode(column, false, primary);
        groupTreeModel.insertNodeInto(nodeColumn, nodeForGroup, i);
        
        nodeColumn = new QueryEditorMutableTreeNode(column, false, primary);
        orderTreeModel.insertNodeInto(nodeColumn, nodeForOrder, i);
      }
      this._joinPage.addTable(table);
      // The join model is appended to only when the user adds the table; a model being installed
      // already holds its join structure.
      if (!this._modelChanging) {
        this._model.getJoinModel().appendTable(table);
      }
      this._joinPage.sizeColumns();
    }
  }
  
  /**
   * Propagates a table rename to every view: the join lists and tree, ON conditions through the
   * join model, the column trees, and the WHERE and HAVING text through replaceString. The SQL
   * text is then regenerated.
   */
  void renameTable(String oldName, String newName)
  {
    this._joinPage._leftTableList.updateUI();
    this._joinPage._rightTableList.updateUI();
    ((JComponent)this._joinPage._leftTableList.getEditor().getEditorComponent()).updateUI();
    ((JComponent)this._joinPage._rightTableList.getEditor().getEditorComponent()).updateUI();
    
    this._model.getJoinModel().changeTableNameInOnCondition(oldName, newName);
    
    this._joinPage._treeTable.updateUI();
    this._columnPage._availableColumns.updateUI();
    this._wherePage._criteria.setText(replaceString(this._wherePage._criteria.getText(), oldName, newName));
    

    this._groupPage._availableColumns.updateUI();
    this._groupPage._selectedColumns.updateUI();
    this._havingPage._criteria.setText(replaceString(this._havingPage._criteria.getText(), oldName, newName));
    

    this._orderPage._availableColumns.updateUI();
    this._expressionEditorColumns.updateUI();
    this._groupDialogColumns.updateUI();
    this._sqlPage.updateResultingSQL();
  }
  
  // Replaces occurrences of oldString that stand as whole identifiers, scanning from the end
  static String replaceString(String source, String oldString, String newString)
  {
    // Scanning from the end keeps the earlier, unscanned indices valid when newString differs in
    // length. For example, replacing e with emp in e.id = ee.id rejects both e characters of ee,
    // because each has a letter beside it, and gives emp.id = ee.id.
    StringBuffer dest = new StringBuffer(source);
    int i = source.length();
    int len = oldString.length();
    do
    {
      i = source.lastIndexOf(oldString, i);
      if (i > -1)
      {
        boolean each = true;
        if (i != 0)
        {
          char preceedingChar = source.charAt(i - 1);
          // Letters, digits, _, @, # and $ count as identifier characters on either side.
          if ((Character.isLetterOrDigit(preceedingChar)) || (preceedingChar == '_') || (preceedingChar == '@') || (preceedingChar == '#') || (preceedingChar == '$')) {
            each = false;
          }
        }
        if ((each) && (i + len < source.length()))
        {
          char afterChar = source.charAt(i + len);
          if ((Character.isLetterOrDigit(afterChar)) || (afterChar == '_') || (afterChar == '@') || (afterChar == '#') || (afterChar == '$')) {
            each = false;
          }
        }
        if (each) {
          dest.replace(i, i + len, newString);
        }
        // Stepping back one lets the next lastIndexOf find occurrences that start before this one.
        i--;
      }
    } while (i > -1);
    return dest.toString();
  }
  
  /**
   * Column renames update only the WHERE and HAVING text, with the same whole-identifier
   * replacement.
   */
  void renameColumn(String oldName, String newName)
  {
    this._wherePage._criteria.setText(replaceString(this._wherePage._criteria.getText(), oldName, newName));
    
    this._havingPage._criteria.setText(replaceString(this._havingPage._criteria.getText(), oldName, newName));
  }
  
  /**
   * Finds the table by full name, then by correlation name; a null name or table does nothing. An
   * unknown table makes the entry a computed column with no table, so the text is treated as an
   * expression.
   */
  void addColumn(JPanel component, String columnName, String tableName)
  {
    if ((tableName == null) || (columnName == null)) {
      return;
    }
    TableModel tableModel = this._model.getTable(tableName);
    if (tableModel == null) {
      tableModel = this._model.getTableFromAlias(tableName);
    }
    if (tableModel == null)
    {
      ColumnModel column = this._model.newColumnModel(null, columnName, null, true);
      addColumn(component, column);
    }
    else
    {
      addColumn(component, columnName, tableModel);
    }
  }
  
  void addColumn(JPanel component, String columnName, TableModel tableModel)
  {
    ColumnModel column = this._model.newColumnModel(tableModel, columnName);
    addColumn(component, column);
  }
  
  /**
   * Adds one column to the column page or the order page, and does nothing without a connection or
   * for any other component. On the column page it keeps table.* and explicit columns of the same
   * table from coexisting: a star may expand into columns, and an explicit column removes its
   * table's star. It then mirrors the column onto the INTO page and, when the column is computed
   * or aliased, into the column trees, and selects the last row.
   */
  void addColumn(JPanel component, ColumnModel column)
  {
    if (this._connection != null)
    {
      ColumnPageTableModel tableModel = null;
      javax.swing.table.DefaultTableModel intoModel = null;
      TableModel columnTable = column.getTableModel();
      String tableName = columnTable.toString();
      if (component == this._columnPage)
      {
        tableModel = (ColumnPageTableModel)this._columnPage._selectedColumns.getModel();
        if (column.getName().equals("*"))
        {
          // A star is handled when the model lacks it, or when replaying a model whose grid does
          // not yet show table.*.
          if ((!this._model.columnExists(column)) || ((this._fromModel) && (tableModel.contains(new StringBuffer().append(tableName).append(".*").toString()) == -1)))
          {
            List allColumns = new ArrayList();
            try
            {
              // Column 4 of getColumns is COLUMN_NAME. A closed connection ends the method, and
              // other SQL errors leave the list empty.
              ResultSet rs = this._databaseMetaData.getColumns(columnTable.getDatabase(), columnTable.getOwner(), columnTable.getName(), null);
              while (rs.next()) {
                allColumns.add(rs.getString(4));
              }
              rs.close();
              rs = null;
            }
            catch (SQLException e)
            {
              if (isConnectionClosed(e)) {
                return;
              }
            }
            boolean existingColumns = false;
            int i = 0;
            for (int size = allColumns.size(); (i < size) && (!existingColumns); i++)
            {
              ColumnModel tableColumn = this._model.newColumnModel(columnTable, (String)allColumns.get(i));
              if (this._model.columnExists(tableColumn)) {
                existingColumns = true;
              }
            }
            // If some of the table's columns are already selected the user chooses: option 0 adds
            // only the missing columns, option 1 adds all of them, and closing the dialog adds
            // nothing.
            if (existingColumns)
            {
              Object[] options = { getI18NMessage("queryeditor.addColumnsMissingColumns"), getI18NMessage("queryeditor.addColumnsAllColumns") };
              

              int result = SybOptionPane.showOptionDialog(this, getI18NMessage("queryeditor.addColumnsMessage"), 
                getI18NMessage("queryeditor.addColumnsTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
              if (result == 0)
              {
                i = 0;
                for (int size = allColumns.size(); i < size; i++)
                {
                  ColumnModel tableColumn = this._model.newColumnModel(columnTable, (String)allColumns.get(i));
                  if (!this._model.columnExists(tableColumn)) {
                    addColumn(component, tableColumn);
                  }
                }
              }
              else if (result == 1)
              {
                i = 0;
                for (int size = allColumns.size(); i < size; i++) {
                  addColumn(component, this._model.newColumnModel(columnTable, (String)allColumns.get(i)));
                }
              }
            }
            else if (this._expandAsterisk)
            {
              i = 0;
              for (int size = allColumns.size(); i < size; i++) {
                addColumn(component, this._model.newColumnModel(columnTable, (String)allColumns.get(i)));
              }
            }
            else
            {
              // Otherwise a single table.* row is shown; it is added to the model only when the
              // user added it.
              Vector row = new Vector(2);
              row.add(column);
              row.add("");
              tableModel.addRow(row);
              
              TableColumn tc = this._columnPage._selectedColumns.getColumnModel().getColumn(0);
              int lastRow = tableModel.getRowCount() - 1;
              TableCellRenderer renderer = this._columnPage._selectedColumns.getCellRenderer(lastRow, 0);
              

              Component comp = renderer.getTableCellRendererComponent(this._columnPage._selectedColumns, column, true, true, lastRow, 0);
              
              int ncw = comp.getPreferredSize().width + 4;
              if (ncw > tc.getPreferredWidth()) {
                tc.setPreferredWidth(ncw);
              }
              if (!this._fromModel) {
                this._model.addColumn(column);
              }
            }
          }
        }
        else
        {
          Vector row = new Vector(2);
          row.add(column);
          // A user-added column that duplicates an existing one gets a generated alias, shown in
          // the alias cell; a replayed column shows the alias it already has.
          if (!this._fromModel)
          {
            if (!this._model.columnExists(column))
            {
              row.add("");
            }
            else
            {
              String generatedAlias = this._model.generateColumnAlias(column.getName());
              
              row.add(generatedAlias);
              column.setAlias(generatedAlias);
            }
            this._model.addColumn(column);
          }
          else
          {
            row.add(column.getAlias());
          }
          tableModel.addRow(row);
          
          TableColumnModel tcm = this._columnPage._selectedColumns.getColumnModel();
          TableColumn tc = tcm.getColumn(0);
          int lastRow = tableModel.getRowCount() - 1;
          TableCellRenderer renderer = this._columnPage._selectedColumns.getCellRenderer(lastRow, 0);
          

          Component comp = renderer.getTableCellRendererComponent(this._columnPage._selectedColumns, column, true, true, lastRow, 0);
          
          int ncw = comp.getPreferredSize().width + 4;
          if (ncw > tc.getPreferredWidth()) {
            tc.setPreferredWidth(ncw);
          }
          tc = tcm.getColumn(1);
          
          renderer = this._columnPage._selectedColumns.getCellRenderer(lastRow, 1);
          

          comp = renderer.getTableCellRendererComponent(this._columnPage._selectedColumns, column.getAlias(), true, true, lastRow, 1);
          


          ncw = comp.getPreferredSize().width + 4;
          if (ncw > tc.getPreferredWidth()) {
            tc.setPreferredWidth(ncw);
          }
          // An explicit column of a named table replaces that table's table.* in the model, grid
          // and INTO page; expressions have an empty table name and skip this.
          if (tableName.length() > 0)
          {
            ColumnModel starColumn = this._model.getColumn("*", column.getTableName());
            if (starColumn != null)
            {
              this._model.removeColumn(starColumn);
              // The star row is found by its display text, such as employee.*.
              int starRow = tableModel.contains(new StringBuffer().append(tableName).append(".*").toString());
              if (starRow != -1) {
                tableModel.removeRow(starRow);
              }
              if (showIntoTab()) {
                this._intoPage.removeColumns(columnTable);
              }
            }
          }
        }
        if (showIntoTab())
        {
          intoModel = (IntoTableModel)this._intoPage._selectedColumns.getModel();
          // A real table's star becomes one INTO row per column, each with a variable name from
          // calculateIntoVariableName.
          if ((column.getName().equals("*")) && (!column.isComputed()))
          {
            List allColumns = getColumns(column.getTableModel().getDatabase(), column.getTableModel().getOwner(), column.getTableModel().getName());
            if (allColumns != null)
            {
              int i = 0;
              for (int size = allColumns.size(); i < size; i++)
              {
                Vector intoRow = new Vector(2);
                ColumnModel tableColumn = this._model.newColumnModel(columnTable, (String)((Object[])allColumns.get(i))[0]);
                
                intoRow.add(tableColumn);
                intoRow.add(calculateIntoVariableName(tableColumn.toString()));
                intoModel.addRow(intoRow);
                
                TableColumnModel tcm = this._intoPage._selectedColumns.getColumnModel();
                TableColumn tc = tcm.getColumn(0);
                int lastRow = tableModel.getRowCount() - 1;
                TableCellRenderer renderer = this._intoPage._selectedColumns.getCellRenderer(lastRow, 0);
                

                Component comp = renderer.getTableCellRendererComponent(this._intoPage._selectedColumns, tableColumn, true, true, lastRow, 0);
                
                int ncw = comp.getPreferredSize().width + 4;
                if (ncw > tc.getPreferredWidth()) {
                  tc.setPreferredWidth(ncw);
                }
                tc = tcm.getColumn(1);
                
                renderer = this._intoPage._selectedColumns.getCellRenderer(lastRow, 1);
                

                comp = renderer.getTableCellRendererComponent(this._intoPage._selectedColumns, tableColumn.toString(), true, true, lastRow, 1);
                



                ncw = comp.getPreferredSize().width + 4;
                if (ncw > tc.getPreferredWidth()) {
                  tc.setPreferredWidth(ncw);
                }
              }
            }
          }
          else
          {
            Vector intoRow = new Vector(2);
            intoRow.add(column);
            intoRow.add(calculateIntoVariableName(column.toString()));
            intoModel.addRow(intoRow);
            
            TableColumnModel tcm = this._intoPage._selectedColumns.getColumnModel();
            TableColumn tc = tcm.getColumn(0);
            int lastRow = tableModel.getRowCount() - 1;
            TableCellRenderer renderer = this._intoPage._selectedColumns.getCellRenderer(lastRow, 0);
            

            Component comp = renderer.getTableCellRendererComponent(this._intoPage._selectedColumns, column, true, true, lastRow, 0);
            
            int ncw = comp.getPreferredSize().width + 4;
            if (ncw > tc.getPreferredWidth()) {
              tc.setPreferredWidth(ncw);
            }
            tc = tcm.getColumn(1);
            
            renderer = this._intoPage._selectedColumns.getCellRenderer(lastRow, 1);
            

            comp = renderer.getTableCellRendererComponent(this._intoPage._selectedColumns, column.toString(), true, true, lastRow, 1);
            


            ncw = comp.getPreferredSize().width + 4;
            if (ncw > tc.getPreferredWidth()) {
              tc.setPreferredWidth(ncw);
            }
          }
        }
        // Only computed or aliased columns go into the trees, since plain columns are already
        // there under their table.
        if ((column.isComputed()) || (column.getAlias().length() > 0)) {
          addColumnToTrees(column);
        }
        int rowSelected = tableModel.getRowCount() - 1;
        if (rowSelected > -1) {
          this._columnPage.selectRow(rowSelected);
        }
      }
      else if (component == this._orderPage)
      {
        // ORDER BY ignores a column already listed. Both cells of the row hold the same
        // OrderModel, one drawn as the direction button and one as the expression; new items are
        // created with true as the direction argument.
        OrderPage.OrderTableModel model = (OrderPage.OrderTableModel)this._orderPage._selectedColumns.getModel();
        if (!model.contains(column))
        {
          DefaultOrderModel orderModel = new DefaultOrderModel(column, true);
          Vector row = new Vector(2);
          row.add(orderModel);
          row.add(orderModel);
          model.addRow(row);
          this._model.addOrderColumn(orderModel);
        }
        int rowSelected = model.getRowCount() - 1;
        if (rowSelected > -1) {
          this._orderPage.selectRow(rowSelected);
        }
      }
      // A computed column's table is watched by the model, which must therefore implement
      // TableModelListener.
      if (column.isComputed()) {
        column.getTableModel().addTableModelListener((TableModelListener)this._model);
      }
    }
  }
  
  void addGroupByColumn(GroupByModel groupByColumn)
  {
    addGroupByColumn(groupByColumn, true);
  }
  
  /**
   * Adds a GROUP BY row unless the grid already holds it. addToModel false is used by populate,
   * where the model already holds the item. The last row is selected either way.
   */
  void addGroupByColumn(GroupByModel groupByColumn, boolean addToModel)
  {
    QueryEditorTableModel tableModel = (QueryEditorTableModel)this._groupPage._selectedColumns.getModel();
    if (!tableModel.contains(groupByColumn))
    {
      Vector row = new Vector(1);
      row.add(groupByColumn);
      tableModel.addRow(row);
      if (addToModel) {
        this._model.addGroupBy(groupByColumn);
      }
    }
    int rowSelected = tableModel.getRowCount() - 1;
    if (rowSelected > -1) {
      this._groupPage.selectRow(rowSelected);
    }
  }
  
  /**
   * Turns a column's display text into an INTO variable name: lower case, with . space - + / * & ^
   * | " ( and ) each replaced by _. For example Employee.Emp ID becomes employee_emp_id, and
   * count(*) becomes count___.
   */
  private static String calculateIntoVariableName(String oldName)
  {
    String newName = oldName.toLowerCase();
    newName = newName.replace('.', '_');
    newName = newName.replace(' ', '_');
    newName = newName.replace('-', '_');
    newName = newName.replace('+', '_');
    newName = newName.replace('/', '_');
    newName = newName.replace('*', '_');
    newName = newName.replace('&', '_');
    newName = newName.replace('^', '_');
    newName = newName.replace('|', '_');
    newName = newName.replace('"', '_');
    newName = newName.replace('(', '_');
    newName = newName.replace(')', '_');
    
    return newName;
  }
  
  /**
   * Appends a leaf for a computed or aliased column at root level of the expression, group-dialog,
   * GROUP BY and ORDER BY trees, after the table nodes.
   */
  void addColumnToTrees(ColumnModel column)
  {
    MutableTreeNode expressionRoot = (MutableTreeNode)this._expressionEditorColumnsTreeModel.getRoot();
    DefaultMutableTreeNode nodeColumn = new DefaultMutableTreeNode(column, false);
    int indexInTree = expressionRoot.getChildCount();
    this._expressionEditorColumnsTreeModel.insertNodeInto(nodeColumn, expressionRoot, indexInTree);
    MutableTreeNode groupDialogRoot = (MutableTreeNode)this._groupDialogColumnsTreeModel.getRoot();
    nodeColumn = new DefaultMutableTreeNode(column, false);
    indexInTree = groupDialogRoot.getChildCount();
    this._groupDialogColumnsTreeModel.insertNodeInto(nodeColumn, groupDialogRoot, indexInTree);
    DefaultTreeModel groupTreeModel = (DefaultTreeModel)this._groupPage._availableColumns.getModel();
    
    nodeColumn = new DefaultMutableTreeNode(column, false);
    MutableTreeNode groupRoot = (MutableTreeNode)groupTreeModel.getRoot();
    groupTreeModel.insertNodeInto(nodeColumn, groupRoot, groupRoot.getChildCount());
    
    DefaultTreeModel orderTreeModel = (DefaultTreeModel)this._orderPage._availableColumns.getModel();
    
    nodeColumn = new DefaultMutableTreeNode(column, false);
    MutableTreeNode orderRoot = (MutableTreeNode)orderTreeModel.getRoot();
    orderTreeModel.insertNodeInto(nodeColumn, orderRoot, orderRoot.getChildCount());
  }
  
  /**
   * Removes a column from the query. For a computed or aliased column it first removes the
   * column's root-level node from each of the four trees, and any GROUP BY or ORDER BY row that
   * uses it, matching by identity and stopping at the first hit. Then the model and the INTO page
   * drop it; a star drops all of that table's INTO rows. If no columns remain, the table's star is
   * added back so the query keeps a select list.
   */
  void removeColumn(ColumnModel column)
  {
    if ((column.isComputed()) || (column.getAlias().length() > 0))
    {
      TreeNode expressionRoot = (MutableTreeNode)this._expressionEditorColumnsTreeModel.getRoot();
      int columnCount = expressionRoot.getChildCount();
      for (int i = 0; i < columnCount; i++)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)this._expressionEditorColumnsTreeModel
          .getChild(expressionRoot, i);
        if (node.getUserObject() == column)
        {
          this._expressionEditorColumnsTreeModel.removeNodeFromParent(node);
          break;
        }
      }
      TreeNode groupDialogRoot = (MutableTreeNode)this._groupDialogColumnsTreeModel.getRoot();
      columnCount = groupDialogRoot.getChildCount();
      for (int i = 0; i < columnCount; i++)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)this._groupDialogColumnsTreeModel
          .getChild(groupDialogRoot, i);
        if (node.getUserObject() == column)
        {
          this._groupDialogColumnsTreeModel.removeNodeFromParent(node);
          break;
        }
      }
      DefaultTreeModel groupTreeModel = (DefaultTreeModel)this._groupPage._availableColumns.getModel();
      
      TreeNode groupRoot = (MutableTreeNode)groupTreeModel.getRoot();
      columnCount = groupRoot.getChildCount();
      for (int i = 0; i < columnCount; i++)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)groupTreeModel.getChild(groupRoot, i);
        if (node.getUserObject() == column)
        {
          groupTreeModel.removeNodeFromParent(node);
          break;
        }
      }
      int rowCount = this._groupPage._selectedColumns.getRowCount();
      for (int i = 0; i < rowCount; i++)
      {
        Object groupColumn = this._groupPage._selectedColumns.getValueAt(i, 0);
        if (((groupColumn instanceof SimpleGroupByModel)) && (((SimpleGroupByModel)groupColumn).getColumnModel() == column))
        {
          this._groupPage.removeGroupColumn(i);
          break;
        }
      }
      DefaultTreeModel orderTreeModel = (DefaultTreeModel)this._orderPage._availableColumns.getModel();
      
      TreeNode orderRoot = (MutableTreeNode)orderTreeModel.getRoot();
      columnCount = orderRoot.getChildCount();
      for (int i = 0; i < columnCount; i++)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)orderTreeModel.getChild(orderRoot, i);
        if (node.getUserObject() == column)
        {
          orderTreeModel.removeNodeFromParent(node);
          break;
        }
      }
      rowCount = this._orderPage._selectedColumns.getRowCount();
      for (int i = 0; i < rowCount; i++)
      {
        OrderModel orderColumn = (OrderModel)this._orderPage._selectedColumns.getValueAt(i, 0);
        if (orderColumn.getColumnModel() == column)
        {
          this._orderPage.removeOrderColumn(i);
          break;
        }
      }
    }
    this._model.removeColumn(column);
    if (showIntoTab()) {
      if ((column.getName().equals("*")) && (!column.isComputed())) {
        this._intoPage.removeColumns(column.getTableModel());
      } else {
        this._intoPage.removeColumn(column);
      }
    }
    if (!column.isComputed())
    {
      String tableName = column.getTableName();
      // For example, removing the last explicit column of employee leaves the select list empty,
      // so employee.* returns.
      if (this._model.getColumns().size() == 0) {
        addColumn(this._columnPage, "*", tableName);
      }
    }
  }
  
  /**
   * Runs the model's SQL only when the results tab is showing and the SQL differs from the last
   * run, so tab switches and timer ticks do not repeat an unchanged query.
   */
  final void executeQuery()
  {
    if ((this._resultsTabbedPane.getSelectedComponent() == this._resultsPage) && (!this._model.getSQLQuery().equals(this._lastSQL)))
    {
      this._lastSQL = this._model.getSQLQuery();
      executeQuery(this._model.getSQLQuery());
    }
  }
  
  /**
   * Runs SQL and shows the rows in the results page; an empty or blank string shows an empty error
   * panel. The previous statement is closed first. The SQL is also published as a JVM system
   * property. At most 25 rows are fetched, and escape processing is off so the text reaches the
   * driver unchanged. SQL errors appear in the error panel.
   */
  final void executeQuery(String sql)
  {
    if ((sql == null) || (sql.trim().length() == 0))
    {
      showError("");
      return;
    }
    try
    {
      closeStatement();
      System.setProperty("com.sybase.asa.QueryEditor.query", sql);
      this._statement = this._connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      this._statement.setMaxRows(25);
      // Keep cursor names distinct when two queries start in the same millisecond
      long previousCursorName = this._cursorName;
      this._cursorName = System.currentTimeMillis();
      if (this._cursorName == previousCursorName) {
        this._cursorName -= 91820L;
      }
      this._statement.setCursorName(String.valueOf(this._cursorName));
      this._statement.setEscapeProcessing(false);
      ResultSet rs = this._statement.executeQuery(sql);
      if (rs != null)
      {
        this._resultsPage._queryResults.setMaximumRows(25);
        this._resultsPage._queryResults.setResultSet(this._connection, rs, null, "foo");
      }
      // The data card is shown only if the results tab is still selected.
      if (this._resultsTabbedPane.getSelectedComponent() == this._resultsPage)
      {
        this._resultsPage._resultPanelLayout.show(this._resultsPage._resultPanel, "DATA");
        
        // The results label is pointed at the visible component so assistive tools read the right
        // card.
        this._resultsPage._queryResultsLabel.setLabelFor(this._resultsPage._queryResults);
      }
    }
    catch (SQLException e)
    {
      showError(e.getMessage());
    }
  }
  
  /**
   * Switches the results page to its error card with the message, and points the results label at
   * that panel.
   */
  private void showError(String message)
  {
    this._resultsPage._errorMessage.setText(message);
    this._resultsPage._resultPanelLayout.show(this._resultsPage._resultPanel, "ERROR");
    this._resultsPage._queryResultsLabel.setLabelFor(this._resultsPage._resultPanel);
  }
  
  /**
   * Close errors are ignored; the field keeps the closed statement until the next executeQuery
   * replaces it.
   */
  void closeStatement()
  {
    if (this._statement != null) {
      try
      {
        this._statement.close();
      }
      catch (SQLException e) {}
    }
  }
  
  /**
   * Routes check-box changes to the model. DISTINCT, grouping sets and GROUP BY ALL copy their
   * state. Turning the row limit on enables its controls and sets FIRST as 0 or TOP n, with a
   * start row only when both values are positive; turning it off disables them and sets -1.
   * Turning INTO on enables the grid and rebuilds the list, and turning it off clears the model's
   * INTO list.
   */
  public void itemStateChanged(ItemEvent e)
  {
    Object source = e.getSource();
    if (source == this._columnPage._distinct) {
      this._model.setDistinct(this._columnPage._distinct.isSelected());
    } else if (source == this._columnPage._limitRows)
    {
      if (this._columnPage._limitRows.isSelected())
      {
        this._columnPage._first.setEnabled(true);
        this._columnPage._top.setEnabled(true);
        this._columnPage._topRows.setEnabled(true);
        this._columnPage._rowsLabel.setEnabled(true);
        this._columnPage._startAtRow.setEnabled(true);
        this._columnPage._startAtRowLabel.setEnabled(true);
        if (this._columnPage._first.isSelected()) {
          this._model.setTopRows(0);
        } else {
          // For example, TOP with 10 rows and start 5 sets 10 and 5, while 0 rows sets neither and
          // leaves the earlier limit.
          int rows = this._columnPage._topRows.getValue();
          if (rows > 0)
          {
            this._model.setTopRows(rows);
            rows = this._columnPage._startAtRow.getValue();
            if (rows > 0) {
              this._model.setStartAtRow(rows);
            }
          }
        }
      }
      else
      {
        this._columnPage._first.setEnabled(false);
        this._columnPage._top.setEnabled(false);
        this._columnPage._topRows.setEnabled(false);
        this._columnPage._rowsLabel.setEnabled(false);
        this._columnPage._startAtRow.setEnabled(false);
        this._columnPage._startAtRowLabel.setEnabled(false);
        this._model.setTopRows(-1);
      }
    }
    else if (source == this._intoPage._includeIntoVariables)
    {
      if (this._intoPage._includeIntoVariables.isSelected())
      {
        this._intoPage._selectedColumnsLabel.setEnabled(true);
        this._intoPage._selectedColumns.setEnabled(true);
        this._intoPage._selectedColumnsScrollPane.setEnabled(true);
        this._intoPage.updateIntoList();
      }
      else
      {
        this._intoPage._selectedColumnsLabel.setEnabled(false);
        this._intoPage._selectedColumns.setEnabled(false);
        this._intoPage._selectedColumnsScrollPane.setEnabled(false);
        this._model.setIntoList(null);
      }
    }
    else if (source == this._groupPage._groupingSets)
    {
      this._model.setGroupingSets(this._groupPage._groupingSets.isSelected());
    }
    else if (source == this._groupPage._groupByAll)
    {
      this._model.setGroupByAll(this._groupPage._groupByAll.isSelected());
    }
  }
  
  /**
   * For the FIRST and TOP radio buttons: FIRST sets a limit of 0; TOP sets n only when n > 0, and
   * then the start row when it too is positive.
   */
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if (source == this._columnPage._first)
    {
      this._model.setTopRows(0);
    }
    else if (source == this._columnPage._top)
    {
      int rows = this._columnPage._topRows.getValue();
      if (rows > 0)
      {
        this._model.setTopRows(rows);
        rows = this._columnPage._startAtRow.getValue();
        if (rows > 0) {
          this._model.setStartAtRow(rows);
        }
      }
    }
  }
  
  /**
   * Every model change regenerates the SQL text. For the three listed event types whose base event
   * is a tree-model event, the affected path of the join tree is expanded so the change is
   * visible.
   */
  public void queryChanged(QueryModelEvent e)
  {
    this._sqlPage.updateResultingSQL();
    switch (e.getType())
    {
    case 19: 
    case 20: 
    case 22: 
      if ((e.getBaseEvent() instanceof TreeModelEvent))
      {
        TreeModelEvent tme = (TreeModelEvent)e.getBaseEvent();
        this._joinPage._treeTable.getTree().expandPath(tme.getTreePath());
      }
      break;
    }
  }
  
  /**
   * Single handler for all watched documents, also called by insertUpdate and removeUpdate. WHERE
   * and HAVING text goes straight to the model and the SQL. SQL edits only set _sqlManuallyChanged
   * for the timer. INTO text edits the variable of the row being edited. TOP and START AT text
   * applies only with TOP chosen and values above 0. Every event outside clear restarts the timer.
   */
  public void changedUpdate(DocumentEvent e)
  {
    if (this._insideClear) {
      return;
    }
    if (e.getDocument() == this._wherePage._criteria.getDocument())
    {
      this._model.setWhereClause(this._wherePage._criteria.getText());
      this._sqlPage.updateResultingSQL();
    }
    else if (e.getDocument() == this._sqlPage._resultingSQL.getDocument())
    {
      if (!this._ignoreSQLChange) {
        this._sqlManuallyChanged = true;
      }
    }
    else if (e.getDocument() == this._havingPage._criteria.getDocument())
    {
      this._model.setHavingClause(this._havingPage._criteria.getText());
      this._sqlPage.updateResultingSQL();
    }
    else if (e.getDocument() == this._intoPage._intoText.getDocument())
    {
      String text = this._intoPage._intoText.getText();
      // The INTO list is created on first edit with one empty name per grid row, so
      // changeIntoVariable has a slot for every row; three rows give three empty strings.
      if (this._model.getIntoList().size() == 0)
      {
        List lst = new ArrayList();
        int i = 0;
        for (int size = this._intoPage._selectedColumns.getModel().getRowCount(); i < size; i++) {
          lst.add("");
        }
        this._model.setIntoList(lst);
      }
      this._model.changeIntoVariable(text, this._intoPage._selectedColumns.getEditingRow());
    }
    else if (e.getDocument() == this._columnPage._topRows.getDocument())
    {
      if (this._columnPage._top.isSelected())
      {
        int rows = this._columnPage._topRows.getValue();
        if (rows > 0) {
          this._model.setTopRows(rows);
        }
      }
    }
    else if (e.getDocument() == this._columnPage._startAtRow.getDocument())
    {
      if (this._columnPage._top.isSelected())
      {
        int rows = this._columnPage._startAtRow.getValue();
        if (rows > 0) {
          this._model.setStartAtRow(rows);
        }
      }
    }
    this._timer.restart();
  }
  
  public void insertUpdate(DocumentEvent e)
  {
    changedUpdate(e);
  }
  
  public void removeUpdate(DocumentEvent e)
  {
    changedUpdate(e);
  }
  
  /**
   * Selecting the results tab runs the query; changing the query tab turns an open help page to
   * match.
   */
  public void stateChanged(ChangeEvent e)
  {
    Object source = e.getSource();
    if (source == this._resultsTabbedPane)
    {
      if (this._resultsTabbedPane.getSelectedComponent() == this._resultsPage) {
        executeQuery();
      }
    }
    else if (source == this._tabbedPane) {
      showHelpSilent();
    }
  }
  
  /**
   * Created on first use with the parent window as owner; a parent that is not a Frame is cast to
   * Dialog.
   */
  GroupDialog getGroupDialog()
  {
    if (this._groupDialog == null) {
      if ((this._parentWindow instanceof Frame)) {
        this._groupDialog = new GroupDialog((Frame)this._parentWindow, this);
      } else {
        this._groupDialog = new GroupDialog((Dialog)this._parentWindow, this);
      }
    }
    return this._groupDialog;
  }
  
  /**
   * Created on first use like the group dialog, with the same Frame or Dialog choice.
   */
  ExpressionEditor getExpressionEditor()
  {
    if (this._expressionEditor == null) {
      if ((this._parentWindow instanceof Frame)) {
        this._expressionEditor = new ExpressionEditor((Frame)this._parentWindow, this);
      } else {
        this._expressionEditor = new ExpressionEditor((Dialog)this._parentWindow, this);
      }
    }
    return this._expressionEditor;
  }
  
  /**
   * Creates the shared editor on first use; later calls reuse the dialog that
   * getDerivedTableEditor also returns and only reset its title.
   */
  QueryEditorDialog getSubQueryEditor()
  {
    if (this._subQueryEditor == null)
    {
      if ((this._parentWindow instanceof Dialog)) {
        this._subQueryEditor = new QueryEditorDialog((Dialog)this._parentWindow, this._connection, false, "", getClass());
      } else {
        this._subQueryEditor = new QueryEditorDialog((Frame)this._parentWindow, this._connection, false, "", getClass());
      }
    }
    else {
      this._subQueryEditor.setTitle(false, "");
    }
    return this._subQueryEditor;
  }
  
  /**
   * Same shared dialog, titled as a derived-table editor with the given name.
   */
  QueryEditorDialog getDerivedTableEditor(String name)
  {
    if (this._subQueryEditor == null)
    {
      if ((this._parentWindow instanceof Dialog)) {
        this._subQueryEditor = new QueryEditorDialog((Dialog)this._parentWindow, this._connection, true, name, getClass());
      } else {
        this._subQueryEditor = new QueryEditorDialog((Frame)this._parentWindow, this._connection, true, name, getClass());
      }
    }
    else {
      this._subQueryEditor.setTitle(true, name);
    }
    return this._subQueryEditor;
  }
  
  /**
   * Turns to the current help page when isShowingHelp allows, creating the shared viewer on first
   * use; if the viewer cannot be found nothing happens.
   */
  public void showHelp()
  {
    if (isShowingHelp())
    {
      if (_helpViewer == null) {
        initHelpViewer();
      }
      if (_helpViewer != null) {
        _helpViewer.turnPage();
      }
    }
  }
  
  public void setHelpFolder(String helpFolder)
  {
    _helpFolder = helpFolder;
  }
  
  /**
   * Creates the shared viewer once, from the configured help folder when one was set and otherwise
   * from the default help set. A lookup failure is kept in _notFound, so later calls skip the
   * lookup and the viewer stays null.
   */
  private static void initHelpViewer()
  {
    if (_notFound == null) {
      try
      {
        if (_helpFolder != null) {
          _helpViewer = FactoryHelp.getViewer(_helpFolder, "dbma", Long.toString(9L));
        } else {
          _helpViewer = FactoryHelp.getViewer("dbma.hs");
        }
      }
      catch (HelpNotFoundException e)
      {
        _notFound = e;
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Static form used with an explicit window, opening help for a key relative to that window.
   */
  static void showHelp(String key, Window window)
  {
    if (_helpViewer == null) {
      initHelpViewer();
    }
    if (_helpViewer != null) {
      _helpViewer.turnPage(key, window);
    }
  }
  
  void showHelp(String key)
  {
    showHelp(key, this._parentWindow);
  }
  
  /**
   * Like showHelp but calls turnPageSilent; it also creates the viewer if needed.
   */
  static void showHelpSilent(String key, Window window)
  {
    if (_helpViewer == null) {
      initHelpViewer();
    }
    if (_helpViewer != null) {
      _helpViewer.turnPageSilent(key, window);
    }
  }
  
  /**
   * Follows tab changes only when a viewer already exists, so switching tabs never creates one; a
   * tab without a key leaves the help page as it is.
   */
  void showHelpSilent()
  {
    if (_helpViewer != null)
    {
      Component page = this._tabbedPane.getSelectedComponent();
      if (page == this._tablePage) {
        _helpViewer.turnPageSilent("HELP_QUERY_EDITOR_TABLE_PAGE", this._parentWindow);
      } else if (page == this._joinPage) {
        _helpViewer.turnPageSilent("HELP_QUERY_EDITOR_JOINS_PAGE", this._parentWindow);
      } else if (page == this._columnPage) {
        _helpViewer.turnPageSilent("HELP_QUERY_EDITOR_COLUMNS_PAGE", this._parentWindow);
      } else if (page == this._intoPage) {
        _helpViewer.turnPageSilent("HELP_QUERY_EDITOR_INTO_PAGE", this._parentWindow);
      } else if (page == this._wherePage) {
        _helpViewer.turnPageSilent("HELP_QUERY_EDITOR_WHERE_PAGE", this._parentWindow);
      } else if (page == this._groupPage) {
        _helpViewer.turnPageSilent("HELP_QUERY_EDITOR_GROUPBY_PAGE", this._parentWindow);
      } else if (page == this._havingPage) {
        _helpViewer.turnPageSilent("HELP_QUERY_EDITOR_HAVING_PAGE", this._parentWindow);
      } else if (page == this._orderPage) {
        _helpViewer.turnPageSilent("HELP_QUERY_EDITOR_ORDERBY_PAGE", this._parentWindow);
      }
    }
  }
  
  /**
   * F1 handler: a visible expression editor takes precedence over the current tab, and each query
   * tab has its own help key.
   */
  public void showContextHelp()
  {
    if ((this._expressionEditor != null) && (this._expressionEditor.isVisible()))
    {
      showHelp("HELP_QUERY_EDITOR_EXPRESSION_EDITOR");
    }
    else
    {
      Component page = this._tabbedPane.getSelectedComponent();
      if (page == this._tablePage) {
        showHelp("HELP_QUERY_EDITOR_TABLE_PAGE");
      } else if (page == this._joinPage) {
        showHelp("HELP_QUERY_EDITOR_JOINS_PAGE");
      } else if (page == this._columnPage) {
        showHelp("HELP_QUERY_EDITOR_COLUMNS_PAGE");
      } else if (page == this._intoPage) {
        showHelp("HELP_QUERY_EDITOR_INTO_PAGE");
      } else if (page == this._wherePage) {
        showHelp("HELP_QUERY_EDITOR_WHERE_PAGE");
      } else if (page == this._groupPage) {
        showHelp("HELP_QUERY_EDITOR_GROUPBY_PAGE");
      } else if (page == this._havingPage) {
        showHelp("HELP_QUERY_EDITOR_HAVING_PAGE");
      } else if (page == this._orderPage) {
        showHelp("HELP_QUERY_EDITOR_ORDERBY_PAGE");
      }
    }
  }
  
  /**
   * Looks up a localized string, trying bundles in order. First the locale from the language and
   * country properties, which fall back to user.language and user.region; then the default locale,
   * both with a null class loader argument; then the plain lookup. Each attempt that throws is
   * caught and the next is tried. No bundle at all throws MissingResourceException. A missing key
   * prints a trace and returns the key itself, so the UI shows the key text.
   */
  static String getI18NMessage(String key)
  {
    ResourceBundle bundle = null;
    String language = System.getProperty("language", System.getProperty("user.language", null));
    String country = System.getProperty("country", System.getProperty("user.region", null));
    if ((language != null) && (country != null)) {
      try
      {
        bundle = ResourceBundle.getBundle("com.sybase.asa.QueryEditor.QueryEditorResourceBundle", new Locale(language, country), (ClassLoader)null);
      }
      catch (Exception e) {}
    }
    if (bundle == null) {
      try
      {
        bundle = ResourceBundle.getBundle("com.sybase.asa.QueryEditor.QueryEditorResourceBundle", Locale.getDefault(), (ClassLoader)null);
      }
      catch (Exception e) {}
    }
    if (bundle == null) {
      try
      {
        bundle = ResourceBundle.getBundle("com.sybase.asa.QueryEditor.QueryEditorResourceBundle");
      }
      catch (Exception e) {}
    }
    if (bundle == null) {
      throw new MissingResourceException("Can't find resource for base name com.sybase.asa.QueryEditor.QueryEditorResourceBundle", "", "");
    }
    try
    {
      return bundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      e.printStackTrace();
    }
    return key;
  }
  
  /**
   * Opens the expression editor on a computed column, titled after the current tab, and stores the
   * edited expression as the column name when showExpressionEditor returns 1.
   */
  void editComputedColumn(ColumnModel columnModel)
  {
    String title = null;
    Component page = this._tabbedPane.getSelectedComponent();
    if (page == this._columnPage) {
      title = getI18NMessage("queryeditor.columns");
    } else if (page == this._groupPage) {
      title = getI18NMessage("queryeditor.group_by");
    } else if (page == this._orderPage) {
      title = getI18NMessage("queryeditor.order_by");
    }
    int action = getExpressionEditor().showExpressionEditor(title, columnModel.getName());
    if (action == 1) {
      columnModel.setName(getExpressionEditor().getExpression());
    }
  }
  
  /**
   * The three group editors share the group dialog; a return of 1 repaints the GROUP BY grid so
   * the edited item's text shows.
   */
  void editCubeGroupBy(CubeGroupByModel groupByModel)
  {
    int action = getGroupDialog().showGroupDialog(groupByModel);
    if (action == 1) {
      this._groupPage._selectedColumns.updateUI();
    }
  }
  
  void editRollupGroupBy(RollupGroupByModel groupByModel)
  {
    int action = getGroupDialog().showGroupDialog(groupByModel);
    if (action == 1) {
      this._groupPage._selectedColumns.updateUI();
    }
  }
  
  void editSetGroupBy(SetGroupByModel groupByModel)
  {
    int action = getGroupDialog().showGroupDialog(groupByModel);
    if (action == 1) {
      this._groupPage._selectedColumns.updateUI();
    }
  }
  
  /**
   * Edits a derived table in the shared sub-editor. Its name holds the subquery in parentheses, so
   * after trimming the first and last characters are cut: ( SELECT a FROM t ) becomes SELECT a
   * FROM t. If the dialog returns 0, the table takes the sub-editor's column names as aliases and
   * its new SQL wrapped as ( sql ). Any exception, such as a parse error, leaves the table
   * unchanged.
   */
  void editDerivedTable(TableModel tableModel)
  {
    if (tableModel.isComputed())
    {
      QueryEditorDialog subQueryEditor = getDerivedTableEditor(tableModel.getAlias());
      String sql = tableModel.getName().trim();
      sql = sql.substring(1, sql.length() - 1).trim();
      try
      {
        QueryModel queryModel = newQueryModel(sql);
        subQueryEditor.setModel(queryModel);
        
        int result = subQueryEditor.open();
        if (result == 0)
        {
          tableModel.setColumnAliases(subQueryEditor.getColumnStrings());
          tableModel.setName(new StringBuffer().append("( ").append(subQueryEditor.getModel().getSQLQuery())
            .append(" )").toString());
        }
      }
      catch (Exception ex) {}
    }
  }
  
  /**
   * Instantiates a dialog class by name through its constructor that takes a Frame, passing this
   * panel's frame; any failure prints a trace and returns null.
   */
  JDialog loadDialog(String className)
  {
    try
    {
      Class c = Class.forName(className);
      Object o = c.getDeclaredConstructor(new Class[] { Frame.class }).newInstance(new Object[] { JOptionPane.getFrameForComponent(this) });
      
      return (JDialog)o;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return null;
  }
  
  /**
   * Wraps plain text as HTML for tool tips in the tool-tip font, turning each newline into a
   * paragraph break; Column:\tt.a\nAlias:\tx gives two paragraphs. The text is inserted as is.
   */
  static final String toHTML(String plainText)
  {
    if (_toolTipFontName == null)
    {
      JToolTip tip = new JToolTip();
      tip.setTipText("text");
      _toolTipFontName = tip.getFont().getName();
    }
    StringBuffer tipBuffer = new StringBuffer();
    tipBuffer.append("<HTML><BODY><FONT FACE=\"").append(_toolTipFontName).append("\" SIZE=-1><P>").append(plainText).append("</P></FONT></BODY></HTML>");
    

    int newline = tipBuffer.toString().indexOf('\n');
    while (newline != -1)
    {
      tipBuffer.replace(newline, newline + 1, "</P><P>");
      
      newline = tipBuffer.toString().indexOf('\n');
    }
    return tipBuffer.toString();
  }
  
  /**
   * Supplies the editor's settings page to the customize dialog, under the editor icon and a
   * localized title.
   */
  public CustomizationPage[] getCustomizationPages()
  {
    return new CustomizationPage[] { new QueryEditorCustomizationPage() };
  }
  
  public Icon getCustomizationGroupIcon()
  {
    return QUERY_EDITOR_ICON;
  }
  
  public String getCustomizationGroupTitle()
  {
    return getI18NMessage("queryeditor.customizationGroupTitle");
  }
  
  /**
   * Registers this editor again on the SQL, TOP, START AT, WHERE and HAVING documents, and
   * regenerates the SQL text.
   */
  public void acceptChanges()
  {
    if (this._sqlPage._resultingSQL != null) {
      this._sqlPage._resultingSQL.getDocument().addDocumentListener(this);
    }
    this._sqlPage.updateResultingSQL();
    this._columnPage._topRows.getDocument().addDocumentListener(this);
    this._columnPage._startAtRow.getDocument().addDocumentListener(this);
    this._wherePage._criteria.getDocument().addDocumentListener(this);
    this._havingPage._criteria.getDocument().addDocumentListener(this);
  }
  
  /**
   * Registers the same listeners as acceptChanges but leaves the SQL text as it is.
   */
  public void rejectChanges()
  {
    if (this._sqlPage._resultingSQL != null) {
      this._sqlPage._resultingSQL.getDocument().addDocumentListener(this);
    }
    this._columnPage._topRows.getDocument().addDocumentListener(this);
    this._columnPage._startAtRow.getDocument().addDocumentListener(this);
    this._wherePage._criteria.getDocument().addDocumentListener(this);
    this._havingPage._criteria.getDocument().addDocumentListener(this);
  }
  
  public CustomizerHost getCustomizerHost()
  {
    return this._customizerHost;
  }
  
  public void setCustomizerHost(CustomizerHost host)
  {
    this._customizerHost = host;
  }
  
  /**
   * Uses the host's dialog when a customizer host is set. Otherwise it builds one dialog lazily,
   * owned by the given window, holding this editor's pages and, for a QESCEditor SQL view, that
   * editor's pages too.
   */
  public CustomizeDialog getCustomizeDialog(Window parentWindow)
  {
    if (getCustomizerHost() != null) {
      return getCustomizerHost().getCustomizeDialog(parentWindow);
    }
    if (this._customizeDialog == null)
    {
      if ((parentWindow instanceof Dialog)) {
        this._customizeDialog = new CustomizeDialog((Dialog)parentWindow);
      } else {
        this._customizeDialog = new CustomizeDialog((Frame)parentWindow);
      }
      this._customizeDialog.addCustomizationPages(this);
      if ((this._sqlPage._resultingSQL instanceof QESCEditor))
      {
        this._customizeDialog.addCustomizationPages((QESCEditor)this._sqlPage._resultingSQL);
        ((QESCEditor)this._sqlPage._resultingSQL).setCustomizerHost(this);
      }
    }
    return this._customizeDialog;
  }
  
  public void setExpandAsterisk(boolean b)
  {
    this._expandAsterisk = b;
  }
  
  public boolean getExpandAsterisk()
  {
    return this._expandAsterisk;
  }
  
  public DatabaseMetaData getDatabaseMetaData()
  {
    return this._databaseMetaData;
  }
  
  /**
   * Returns true here; create, destroy, clear, populate, addColumn and removeColumn all check it
   * before touching the INTO page.
   */
  public boolean showIntoTab()
  {
    return true;
  }
  
  /**
   * Builds the sorted, duplicate-free function list for the expression editor, each name with ()
   * appended, so abs becomes abs(). The server's product name and version are read through
   * property(). For the expected product at a major version above 8, names come from
   * property('FunctionName', i) over a generated range of indexes; otherwise they come from the
   * JDBC function lists plus the server's aggregate list. Failures are printed or ignored and
   * leave the list partial.
   */
  public Object[] getFunctionList()
  {
    TreeSet functionList = new TreeSet();
    


    boolean isASA = false;
    boolean isASA90 = false;
    try
    {
      CallableStatement ps = this._connection.prepareCall("SELECT property( 'ProductName' ), property( 'ProductVersion' )");
      
      ResultSet rs = ps.executeQuery();
      if (rs.next())
      {
        String productName = rs.getString(1);
        
        String version = rs.getString(2);
        if ((productName != null) && (productName.indexOf("Adaptive Server Anywhere") > -1)) {
          isASA = true;
        }
        if ((isASA) && (version != null))
        {
          // The major version is the text before the first dot: 9.0.1 gives 9, which passes the >
          // 8 test. Text that is not a number leaves the flag false.
          int dot = version.indexOf('.');
          if (dot > 0) {
            try
            {
              if (Integer.parseInt(version.substring(0, dot)) > 8) {
                isASA90 = true;
              }
            }
            catch (NumberFormatException nfe) {}
          }
        }
      }
      ps.close();
      ps = null;
    }
    catch (SQLException e) {}
    if ((isASA) && (isASA90)) {
      try
      {
        Statement statement = this._connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        
        statement.setEscapeProcessing(false);
        // Indexes come from two copies of a row generator table, offset from each other; indexes
        // with no function name are filtered out and the names are sorted.
        String sql = "SELECT property( 'FunctionName', i ) AS function_name FROM ( SELECT row_num-1 FROM dbo.RowGenerator UNION ALL SELECT row_num +254 FROM dbo.RowGenerator ) AS r( i ) " + " WHERE property( 'FunctionName', i ) IS NOT NULL " + " ORDER BY function_name ";
        

        ResultSet rs = statement.executeQuery(sql);
        while (rs.next())
        {
          String item = new StringBuffer().append(rs.getString(1).trim()).append("()").toString();
          // An empty name gives just (), length 2, and is dropped.
          if (item.length() > 2) {
            functionList.add(item);
          }
        }
        statement.close();
        statement = null;
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    } else {
      try
      {
        String strings = getDatabaseMetaData().getStringFunctions();
        String numbers = getDatabaseMetaData().getNumericFunctions();
        String system = getDatabaseMetaData().getSystemFunctions();
        String timeDate = getDatabaseMetaData().getTimeDateFunctions();
        String aggregates = "";
        try
        {
          CallableStatement ps = this._connection.prepareCall("select property( 'AggregateFunctions' )");
          
          ResultSet rs = ps.executeQuery();
          if (rs.next()) {
            // The leading comma lets the aggregate list join the others, so tokenizing on commas
            // splits them all into names.
            aggregates = new StringBuffer().append(",").append(rs.getString(1)).toString();
          }
          ps.close();
          ps = null;
        }
        catch (SQLException e) {}
        String list = new StringBuffer().append(strings).append(",").append(numbers).append(",").append(system).append(",").append(timeDate).append(aggregates).toString();
        

        StringTokenizer functions = new StringTokenizer(list, ",");
        while (functions.hasMoreTokens())
        {
          String function = new StringBuffer().append(functions.nextToken()).append("()").toString();
          
          functionList.add(function);
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    return functionList.toArray();
  }
  
  /**
   * Parses major.minor.sub from the product version, with the sub part ending at the next dot,
   * space or parenthesis, so 9.0.1.1234 gives 9, 0, 1. Parsing stops at the first failure and the
   * later parts stay 0: 9.0 gives 9, 0, 0 because there is no second dot. A metadata error gives
   * 0, 0, 0.
   */
  public DatabaseVersion getDatabaseVersion(DatabaseMetaData md)
  {
    DatabaseVersion returnVersion = null;
    int major = 0;int minor = 0;int sub = 0;
    try
    {
      String version = md.getDatabaseProductVersion();
      int firstDot = version.indexOf('.');
      major = Integer.parseInt(version.substring(0, firstDot));
      int startOfMinor = firstDot + 1;
      int secondDot = version.indexOf('.', startOfMinor);
      minor = Integer.parseInt(version.substring(startOfMinor, secondDot));
      int startOfSub = secondDot + 1;
      
      int endOfSub = version.indexOf('.', startOfSub);
      if (endOfSub == -1) {
        endOfSub = version.indexOf(' ', startOfSub);
      }
      if (endOfSub == -1) {
        endOfSub = version.indexOf('(', startOfSub);
      }
      sub = Integer.parseInt(version.substring(startOfSub, endOfSub));
    }
    catch (NumberFormatException e) {}catch (StringIndexOutOfBoundsException e) {}catch (SQLException e) {}
    returnVersion = new DatabaseVersion(major, minor, sub);
    return returnVersion;
  }
  
  /**
   * START AT is offered only for the expected product at major version 9 or later.
   */
  public boolean showStartAtRow()
  {
    if ((getDatabaseVersion(getDatabaseMetaData()).majorVersion > 8) && (isASADatabase())) {
      return true;
    }
    return false;
  }
  
  /**
   * Row limits are offered for the expected product at any version.
   */
  public boolean showRowLimitation()
  {
    if (isASADatabase()) {
      return true;
    }
    return false;
  }
  
  /**
   * CUBE, ROLLUP and grouping sets need the expected product past 9.0.0: 9.0.1, 9.1.0 and 10.0.0
   * qualify, while 9.0.0 and any 8.x do not.
   */
  public boolean showCubeRollupSet()
  {
    DatabaseVersion version = getDatabaseVersion(getDatabaseMetaData());
    if ((isASADatabase()) && (((version.majorVersion == 9) && (version.patchVersion > 0)) || ((version.majorVersion == 9) && 
      (version.minorVersion > 0)) || (version.majorVersion > 9))) {
      return true;
    }
    return false;
  }
  
  public boolean showGroupByAll()
  {
    return false;
  }
  
  /**
   * Returns false, so every table grid here uses the heading vectors and column indexes without
   * the database column.
   */
  public boolean showDatabaseOnTablesPage()
  {
    return false;
  }
  
  /**
   * Join operators offered on the join page, ending with a plain comma for a comma-separated FROM
   * list; each call returns a new array.
   */
  public String[] getJoinTypes()
  {
    String[] joinTypes = {
      "JOIN", 
      "INNER JOIN", 
      "LEFT OUTER JOIN", 
      "RIGHT OUTER JOIN", 
      "FULL OUTER JOIN", 
      "KEY JOIN", 
      "KEY INNER JOIN", 
      "KEY LEFT OUTER JOIN", 
      "KEY RIGHT OUTER JOIN", 
      "KEY FULL OUTER JOIN", 
      "NATURAL JOIN", 
      "NATURAL INNER JOIN", 
      "NATURAL LEFT OUTER JOIN", 
      "NATURAL RIGHT OUTER JOIN", 
      "NATURAL FULL OUTER JOIN", 
      "CROSS JOIN", 
      "," };
    
    return joinTypes;
  }
  
  /**
   * True when the product name equals one of two fixed names or contains Beta; a metadata error
   * gives false.
   */
  private boolean isASADatabase()
  {
    boolean isASA = false;
    try
    {
      String productName = getDatabaseMetaData().getDatabaseProductName();
      if ((productName.equals("Adaptive Server Anywhere")) || (productName.equals("Sybase SQL Anywhere")) || 
        (productName.indexOf("Beta") > -1)) {
        isASA = true;
      }
    }
    catch (SQLException e)
    {
      isASA = false;
    }
    return isASA;
  }
  
  /**
   * Model factories. The timer and editDerivedTable build models from SQL through the text form,
   * which throws ParseException on text it cannot parse.
   */
  public QueryModel newQueryModel()
  {
    return new DefaultQueryModel();
  }
  
  public QueryModel newQueryModel(String sql)
    throws ParseException
  {
    return new DefaultQueryModel(sql);
  }
  
  /**
   * Returns true, so showHelp always proceeds.
   */
  public boolean isShowingHelp()
  {
    return true;
  }
  
  /**
   * Decides whether an SQL error means the connection is gone, using its SQL state alone or a
   * state paired with a vendor error code from the fixed list. If so, it drops the connection and
   * warns the user, and callers then return quietly. An error without a SQL state gives false.
   */
  private boolean isConnectionClosed(SQLException ex)
  {
    boolean isClosed = false;
    String state = ex.getSQLState();
    if (state != null)
    {
      int errorCode = ex.getErrorCode();
      if ((state.equals("08S01")) || (state.equals("JZ0PA")) || (state.equals("JZ0C0")) || ((state
        .equals("HY000")) && (errorCode == -308)) || ((state
        .equals("08001")) && (errorCode == -100)) || ((state
        .equals("08S01")) && (errorCode == -85)))
      {
        isClosed = true;
        this._connection = null;
        SybOptionPane.showMessageDialog(this, 
          getI18NMessage("queryeditor.broken_connection_message"), 
          getI18NMessage("queryeditor.broken_connection_title"), JOptionPane.WARNING_MESSAGE);
      }
    }
    return isClosed;
  }
  
  /**
   * Live editor count; destroy releases shared help state when it reaches zero.
   */
  private static int _instanceCount = 0;
  /**
   * Localized column headings shared by all editors, filled once by the static block below. The
   * Without variants drop the database heading for when showDatabaseOnTablesPage is false.
   */
  static Vector _selectedTableListColumnNames = new Vector(4);
  static Vector _selectedTableListColumnNamesWithoutDatabase = new Vector(3);
  static Vector _tableListColumnNames = new Vector(3);
  static Vector _tableListColumnNamesWithoutDatabase = new Vector(2);
  static Vector _columnListColumnNames = new Vector(2);
  static Object[] _intoColumnNames = new Object[2];
  
  /**
   * Runs when the class initializes, after the vectors above are created, since static
   * initializers run in textual order.
   */
  static
  {
    _selectedTableListColumnNames.add(getI18NMessage("queryeditor.tableTitle"));
    _selectedTableListColumnNames.add(getI18NMessage("queryeditor.owner"));
    _selectedTableListColumnNames.add(getI18NMessage("queryeditor.databaseTitle"));
    _selectedTableListColumnNames.add(getI18NMessage("queryeditor.correlationName"));
    _selectedTableListColumnNamesWithoutDatabase.add(getI18NMessage("queryeditor.tableTitle"));
    _selectedTableListColumnNamesWithoutDatabase.add(getI18NMessage("queryeditor.owner"));
    _selectedTableListColumnNamesWithoutDatabase.add(getI18NMessage("queryeditor.correlationName"));
    _tableListColumnNames.add(getI18NMessage("queryeditor.tableTitle"));
    _tableListColumnNames.add(getI18NMessage("queryeditor.owner"));
    _tableListColumnNames.add(getI18NMessage("queryeditor.databaseTitle"));
    _tableListColumnNamesWithoutDatabase.add(getI18NMessage("queryeditor.tableTitle"));
    _tableListColumnNamesWithoutDatabase.add(getI18NMessage("queryeditor.owner"));
    _columnListColumnNames.add(getI18NMessage("queryeditor.columns"));
    _columnListColumnNames.add(getI18NMessage("queryeditor.alias"));
    _intoColumnNames[0] = getI18NMessage("intopage.columns");
    _intoColumnNames[1] = getI18NMessage("intopage.into_variables");
  }
  
  /**
   * Shared insets named by top, left, bottom and right; _insets_0_5_5_0 is 0 top, 5 left, 5 bottom
   * and 0 right.
   */
  static final Insets _insets_0_0_0_0 = new Insets(0, 0, 0, 0);
  static final Insets _insets_0_0_0_5 = new Insets(0, 0, 0, 5);
  static final Insets _insets_0_5_0_0 = new Insets(0, 5, 0, 0);
  static final Insets _insets_0_5_5_0 = new Insets(0, 5, 5, 0);
  static final Insets _insets_0_5_0_5 = new Insets(0, 5, 0, 5);
  static final Insets _insets_0_5_5_5 = new Insets(0, 5, 5, 5);
  static final Insets _insets_5_0_5_0 = new Insets(5, 0, 5, 0);
  static final Insets _insets_5_0_5_5 = new Insets(5, 0, 5, 5);
  static final Insets _insets_5_5_0_0 = new Insets(5, 5, 0, 0);
  static final Insets _insets_5_5_0_5 = new Insets(5, 5, 0, 5);
  static final Insets _insets_5_5_5_5 = new Insets(5, 5, 5, 5);
  static final Insets _insets_5_5_5_0 = new Insets(5, 5, 5, 0);
  static final Insets _insets_2_2_2_2 = new Insets(2, 2, 2, 2);
  static final Insets _insets_0_10_0_0 = new Insets(0, 10, 0, 0);
  static final Insets _insets_2_14_2_14 = new Insets(2, 14, 2, 14);
  /**
   * Icons loaded once for all editors by name through QueryEditorImageLoader, each with the same
   * second argument.
   */
  static final ImageIcon ADD_ICON = QueryEditorImageLoader.getImageIcon("add", 1001);
  static final ImageIcon ADD_ROLLOVER_ICON = QueryEditorImageLoader.getImageIcon("add_rollover", 1001);
  static final ImageIcon COLUMN_ICON = QueryEditorImageLoader.getImageIcon("column", 1001);
  static final ImageIcon COMPUTED_ICON = QueryEditorImageLoader.getImageIcon("expression_editor", 1001);
  static final ImageIcon COMPUTED_ROLLOVER_ICON = QueryEditorImageLoader.getImageIcon("expression_editor_rollover", 1001);
  static final ImageIcon CUBE_ICON = QueryEditorImageLoader.getImageIcon("cube", 1001);
  static final ImageIcon CUBE_ROLLOVER_ICON = QueryEditorImageLoader.getImageIcon("cube_rollover", 1001);
  static final ImageIcon DELETE_ICON = QueryEditorImageLoader.getImageIcon("delete", 1001);
  static final ImageIcon DELETE_ROLLOVER_ICON = QueryEditorImageLoader.getImageIcon("delete_rollover", 1001);
  static final ImageIcon JOINED_TABLE_ICON = QueryEditorImageLoader.getImageIcon("joined_table", 1001);
  static final ImageIcon MOVE_UP_ICON = QueryEditorImageLoader.getImageIcon("move_up", 1001);
  static final ImageIcon MOVE_UP_ROLLOVER_ICON = QueryEditorImageLoader.getImageIcon("move_up_rollover", 1001);
  static final ImageIcon MOVE_DOWN_ICON = QueryEditorImageLoader.getImageIcon("move_down", 1001);
  static final ImageIcon MOVE_DOWN_ROLLOVER_ICON = QueryEditorImageLoader.getImageIcon("move_down_rollover", 1001);
  static final ImageIcon PRIMARY_KEY_ICON = QueryEditorImageLoader.getImageIcon("pkey", 1001);
  static final ImageIcon QUERY_EDITOR_ICON = QueryEditorImageLoader.getImageIcon("queryeditor", 1001);
  static final ImageIcon QUERY_EDITOR_ROLLOVER_ICON = QueryEditorImageLoader.getImageIcon("query_editor_rollover", 1001);
  static final ImageIcon ROLLUP_ICON = QueryEditorImageLoader.getImageIcon("rollup", 1001);
  static final ImageIcon ROLLUP_ROLLOVER_ICON = QueryEditorImageLoader.getImageIcon("rollup_rollover", 1001);
  static final ImageIcon SET_ICON = QueryEditorImageLoader.getImageIcon("set", 1001);
  static final ImageIcon SET_ROLLOVER_ICON = QueryEditorImageLoader.getImageIcon("set_rollover", 1001);
  static final ImageIcon TABLE_ICON = QueryEditorImageLoader.getImageIcon("table", 1001);
  /**
   * Cell borders: a 1-pixel empty border for unfocused cells and the look-and-feel focus border
   * for focused ones.
   */
  static final Border NO_FOCUS_BORDER = BorderFactory.createCompoundBorder(new EmptyBorder(1, 1, 1, 1), null);
  static final Border FOCUS_BORDER = BorderFactory.createCompoundBorder(UIManager.getBorder("Table.focusCellHighlightBorder"), null);
  /**
   * Renderer and editor instances kept per editor, one per grid, since each editor remembers the
   * value being edited.
   */
  EditorPanelTableTipRenderer _editorPanelTipRendererColumn = new EditorPanelTableTipRenderer();
  EditorPanelTableCellRenderer _editorPanelCellRendererColumn = new EditorPanelTableCellRenderer();
  EditorPanelTableCellRenderer _editorPanelCellRendererOrder = new EditorPanelTableCellRenderer();
  EditorPanelTableCellRenderer _editorPanelCellRendererGroup = new EditorPanelTableCellRenderer();
  EditorPanelTableCellRenderer _editorPanelCellRendererGroupDialog = new EditorPanelTableCellRenderer();
  EditorPanelTableCellEditor _editorPanelCellEditorColumn = new EditorPanelTableCellEditor(this);
  EditorPanelTableCellEditor _editorPanelCellEditorGroup = new EditorPanelTableCellEditor(this);
  EditorPanelTableCellEditor _editorPanelCellEditorGroupDialog = new EditorPanelTableCellEditor(this);
  EditorPanelTableCellEditor _editorPanelCellEditorOrder = new EditorPanelTableCellEditor(this);
  TableEditorPanelMatchingTableRenderer _matchingTableRenderer = new TableEditorPanelMatchingTableRenderer();
  TableEditorPanelTableTipCellRenderer _tableTipRenderer = new TableEditorPanelTableTipCellRenderer();
  TableEditorPanelTableCellRenderer _tableImageRenderer = new TableEditorPanelTableCellRenderer();
  TableEditorPanelTableCellEditor _tableImageEditor = new TableEditorPanelTableCellEditor(this);
  
  /**
   * Model for the selected-columns grid, whose first cell in each row holds the ColumnModel.
   */
  static class ColumnPageTableModel
    extends javax.swing.table.DefaultTableModel
  {
    ColumnPageTableModel(Vector data, Vector columnNames)
    {
      super(data, columnNames);
    }
    
    /**
     * * rows are never editable. The column cell is editable only for computed columns, so the
     * expression button appears, and the alias cell is editable for every column other than *.
     */
    public boolean isCellEditable(int row, int column)
    {
      ColumnModel col = (ColumnModel)getValueAt(row, 0);
      if ((col.getName().equals("*")) || ((column == 0) && (!col.isComputed()))) {
        return false;
      }
      return true;
    }
    
    /**
     * Finds the first row whose column text equals the given text, ignoring case, or -1; callers
     * search for table.* text to find a star row.
     */
    int contains(String tableName)
    {
      int size = this.dataVector.size();
      for (int i = 0; i < size; i++) {
        if (((Vector)this.dataVector.get(i)).get(0).toString().equalsIgnoreCase(tableName)) {
          return i;
        }
      }
      return -1;
    }
  }
  
  /**
   * Renders the alias cell of the column grid, with a tool tip built from the row's column object
   * in cell 0: table, column and the alias in cell 1. Rows whose first cell is none of the known
   * types return the renderer unchanged.
   */
  static class EditorPanelTableTipRenderer
    extends DefaultTableCellRenderer
  {
    public EditorPanelTableTipRenderer()
    {
      setBorder(QueryEditor.NO_FOCUS_BORDER);
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      ColumnModel col = null;GroupByModel grp = null;
      Object obj = table.getValueAt(row, 0);
      if ((obj instanceof OrderModel)) {
        col = ((OrderModel)obj).getColumnModel();
      } else if ((obj instanceof SimpleGroupByModel)) {
        col = ((SimpleGroupByModel)obj).getColumnModel();
      } else if ((obj instanceof ColumnModel)) {
        col = (ColumnModel)obj;
      } else if ((obj instanceof CubeGroupByModel)) {
        grp = (GroupByModel)obj;
      } else if ((obj instanceof RollupGroupByModel)) {
        grp = (GroupByModel)obj;
      } else if ((obj instanceof SetGroupByModel)) {
        grp = (GroupByModel)obj;
      } else {
        return this;
      }
      setText(value.toString());
      if (col != null)
      {
        StringBuffer tip = new StringBuffer(100);
        String tableName = col.getTableModel().toString();
        String columnName = col.getName();
        if ((tableName != null) && (tableName.length() > 0)) {
          tip.append(QueryEditor.getI18NMessage("queryeditor.column")).append(":\t").append(tableName).append(".").append(columnName);
        } else {
          tip.append(QueryEditor.getI18NMessage("queryeditor.column")).append(":\t").append(columnName);
        }
        // The alias is read from the row's second cell, so this renderer expects at least two
        // columns.
        String alias = table.getValueAt(row, 1).toString();
        if (alias.length() > 0) {
          tip.append("\n").append(QueryEditor.getI18NMessage("queryeditor.alias")).append(":\t").append(alias);
        }
        setToolTipText(QueryEditor.toHTML(tip.toString()));
      }
      if (hasFocus) {
        setBorder(QueryEditor.FOCUS_BORDER);
      } else {
        setBorder(QueryEditor.NO_FOCUS_BORDER);
      }
      if (isSelected)
      {
        setForeground(table.getSelectionForeground());
        setBackground(table.getSelectionBackground());
      }
      else
      {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }
      return this;
    }
  }
  
  /**
   * Cell editor component: a label filling the width, with a ... button at its right. The button
   * cannot take focus, so keyboard focus stays in the table, and accessibility reads the label.
   */
  static class EditorPanel
    extends JPanel
  {
    SybLabel label = new SybLabel();
    JButton button;
    
    public EditorPanel()
    {
      this.button = new JButton("...");
      


















      this.button.setMargin(new Insets(2, 1, 2, 1));
      this.button.setFocusable(false);
      

















      this.label.setOpaque(true);
      
      GridBagLayout gbl = new GridBagLayout();
      setLayout(gbl);
      
      add(this.label);
      add(this.button);
      
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0D;
      gbc.weighty = 1.0D;
      
      gbl.setConstraints(this.label, gbc);
      
      gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.EAST;
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbl.setConstraints(this.button, gbc);
    }
    
    public AccessibleContext getAccessibleContext()
    {
      return this.label.getAccessibleContext();
    }
  }
  
  /**
   * Renders column-page, GROUP BY and ORDER BY cells with an icon, a table-qualified name and a
   * tool tip. When a computed column, or a CUBE, ROLLUP or set cell, gains focus, the renderer
   * stops any current edit and starts editing that cell, so its ... button appears without a
   * click.
   */
  static class EditorPanelTableCellRenderer
    extends DefaultTableCellRenderer
  {
    public EditorPanelTableCellRenderer()
    {
      setBorder(QueryEditor.NO_FOCUS_BORDER);
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      ColumnModel col = null;GroupByModel grp = null;
      Object obj = value;
      if ((obj instanceof OrderModel)) {
        col = ((OrderModel)obj).getColumnModel();
      } else if ((obj instanceof SimpleGroupByModel)) {
        col = ((SimpleGroupByModel)obj).getColumnModel();
      } else if ((obj instanceof ColumnModel)) {
        col = (ColumnModel)obj;
      } else if ((obj instanceof CubeGroupByModel)) {
        grp = (GroupByModel)obj;
      } else if ((obj instanceof RollupGroupByModel)) {
        grp = (GroupByModel)obj;
      } else if ((obj instanceof SetGroupByModel)) {
        grp = (GroupByModel)obj;
      } else {
        return this;
      }
      if (col != null)
      {
        StringBuffer tip = new StringBuffer(100);
        if (col.isComputed()) {
          setIcon(QueryEditor.COMPUTED_ICON);
        } else {
          setIcon(QueryEditor.COLUMN_ICON);
        }
        String tableName = col.getTableModel().toString();
        String columnName = col.getName();
        if ((tableName != null) && (tableName.length() > 0))
        {
          setText(new StringBuffer().append(tableName).append(".").append(columnName).toString());
          tip.append(QueryEditor.getI18NMessage("queryeditor.column")).append(":\t").append(tableName).append(".").append(columnName);
        }
        else
        {
          setText(columnName);
          tip.append(QueryEditor.getI18NMessage("queryeditor.column")).append(":\t").append(columnName);
        }
        String alias = col.getAlias();
        if (alias.length() > 0) {
          tip.append("\n").append(QueryEditor.getI18NMessage("queryeditor.alias")).append(":\t").append(alias);
        }
        setToolTipText(QueryEditor.toHTML(tip.toString()));
        if (hasFocus)
        {
          setBorder(QueryEditor.FOCUS_BORDER);
          if (col.isComputed())
          {
            // Only one cell edits at a time: the current edit is stopped before the focused
            // computed cell starts.
            if (table.isEditing()) {
              table.getCellEditor().stopCellEditing();
            }
            table.editCellAt(row, column);
          }
        }
        else
        {
          setBorder(QueryEditor.NO_FOCUS_BORDER);
        }
      }
      else if (grp != null)
      {
        if ((grp instanceof CubeGroupByModel)) {
          setIcon(QueryEditor.CUBE_ICON);
        } else if ((grp instanceof RollupGroupByModel)) {
          setIcon(QueryEditor.ROLLUP_ICON);
        } else if ((grp instanceof SetGroupByModel)) {
          setIcon(QueryEditor.SET_ICON);
        }
        setText(grp.toString());
        if (hasFocus)
        {
          setBorder(QueryEditor.FOCUS_BORDER);
          if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
          }
          table.editCellAt(row, column);
        }
        else
        {
          setBorder(QueryEditor.NO_FOCUS_BORDER);
        }
      }
      if (isSelected)
      {
        setForeground(table.getSelectionForeground());
        setBackground(table.getSelectionBackground());
      }
      else
      {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }
      return this;
    }
  }
  
  /**
   * Cell editor that shows the item in an EditorPanel and opens the matching editor dialog from
   * the button, by click or key. getCellEditorValue returns the value it was given, so the cell
   * keeps the same object. clickCountToStart is 0 unless set, so any mouse click starts editing.
   */
  static class EditorPanelTableCellEditor
    extends AbstractCellEditor
    implements TableCellEditor
  {
    final QueryEditor queryEditor;
    protected EditorDelegate delegate;
    protected int clickCountToStart;
    QueryEditor.EditorPanel editorPanel;
    Object _value;
    
    EditorPanelTableCellEditor(QueryEditor editor)
    {
      this.queryEditor = editor;
      this.editorPanel = new QueryEditor.EditorPanel();
      this.editorPanel.setBorder(QueryEditor.FOCUS_BORDER);
      // The delegate, an empty anonymous subclass of EditorDelegate, serves as both the action
      // listener and the key listener of the button.
      this.delegate = new EditorDelegate() {};
      this.editorPanel.button.addActionListener(this.delegate);
      this.editorPanel.button.addKeyListener(this.delegate);
    }
    
    public Component getComponent()
    {
      return this.editorPanel;
    }
    
    public void setClickCountToStart(int count)
    {
      this.clickCountToStart = count;
    }
    
    public int getClickCountToStart()
    {
      return this.clickCountToStart;
    }
    
    public Object getCellEditorValue()
    {
      return this.delegate.getCellEditorValue();
    }
    
    public boolean isCellEditable(EventObject anEvent)
    {
      return this.delegate.isCellEditable(anEvent);
    }
    
    public boolean shouldSelectCell(EventObject anEvent)
    {
      return this.delegate.shouldSelectCell(anEvent);
    }
    
    /**
     * The label shows the bare column name, without the table prefix the renderer adds; an
     * editable cell is drawn in highlight colours.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      this.delegate.setValue(value);
      if ((value instanceof OrderModel)) {
        this.editorPanel.label.setText(((OrderModel)value).getColumnModel().getName());
      } else if ((value instanceof SimpleGroupByModel)) {
        this.editorPanel.label.setText(((SimpleGroupByModel)value).getColumnModel().getName());
      } else if ((value instanceof ColumnModel)) {
        this.editorPanel.label.setText(((ColumnModel)value).getName());
      } else {
        this.editorPanel.label.setText(String.valueOf(value));
      }
      if (table.isCellEditable(row, column))
      {
        this.editorPanel.setForeground(SystemColor.textHighlight);
        this.editorPanel.setBackground(SystemColor.textHighlightText);
        this.editorPanel.label.setForeground(SystemColor.textHighlight);
        this.editorPanel.label.setBackground(SystemColor.textHighlightText);
      }
      table.requestFocusInWindow();
      return this.editorPanel;
    }
    
    protected class EditorDelegate
      implements ActionListener, KeyListener, Serializable
    {
      protected EditorDelegate() {}
      
      public Object getCellEditorValue()
      {
        return QueryEditor.EditorPanelTableCellEditor.this._value;
      }
      
      public void setValue(Object value)
      {
        QueryEditor.EditorPanelTableCellEditor.this._value = value;
      }
      
      public boolean isCellEditable(EventObject anEvent)
      {
        if ((anEvent instanceof MouseEvent)) {
          // A mouse event starts editing once its click count reaches clickCountToStart; any other
          // event starts it at once.
          return ((MouseEvent)anEvent).getClickCount() >= QueryEditor.EditorPanelTableCellEditor.this.clickCountToStart;
        }
        return true;
      }
      
      public boolean shouldSelectCell(EventObject anEvent)
      {
        return true;
      }
      
      public boolean startCellEditing(EventObject anEvent)
      {
        return true;
      }
      
      /**
       * Opens the editor for the item. Computed columns, including those inside ORDER BY and
       * simple GROUP BY items, open the expression editor, and plain columns do nothing. CUBE,
       * ROLLUP and set items open the group dialog.
       */
      public void actionPerformed(ActionEvent e)
      {
        if ((QueryEditor.EditorPanelTableCellEditor.this._value instanceof OrderModel)) {
          ColumnModel columnModel = ((OrderModel)QueryEditor.EditorPanelTableCellEditor.this._value).getColumnModel();
          if (columnModel.isComputed()) {
            QueryEditor.EditorPanelTableCellEditor.this.queryEditor.editComputedColumn(columnModel);
          }
        } else if ((QueryEditor.EditorPanelTableCellEditor.this._value instanceof SimpleGroupByModel)) {
          ColumnModel columnModel = ((SimpleGroupByModel)QueryEditor.EditorPanelTableCellEditor.this._value).getColumnModel();
          
          if (columnModel.isComputed()) {
            QueryEditor.EditorPanelTableCellEditor.this.queryEditor.editComputedColumn(columnModel);
          }
        } else if ((QueryEditor.EditorPanelTableCellEditor.this._value instanceof ColumnModel)) {
          ColumnModel columnModel = (ColumnModel)QueryEditor.EditorPanelTableCellEditor.this._value;
          if (columnModel.isComputed()) {
            QueryEditor.EditorPanelTableCellEditor.this.queryEditor.editComputedColumn(columnModel);
          }
        } else if ((QueryEditor.EditorPanelTableCellEditor.this._value instanceof CubeGroupByModel)) {
          QueryEditor.EditorPanelTableCellEditor.this.queryEditor.editCubeGroupBy((CubeGroupByModel)QueryEditor.EditorPanelTableCellEditor.this._value);
        } else if ((QueryEditor.EditorPanelTableCellEditor.this._value instanceof RollupGroupByModel)) {
          QueryEditor.EditorPanelTableCellEditor.this.queryEditor.editRollupGroupBy((RollupGroupByModel)QueryEditor.EditorPanelTableCellEditor.this._value);
        } else if ((QueryEditor.EditorPanelTableCellEditor.this._value instanceof SetGroupByModel)) {
          QueryEditor.EditorPanelTableCellEditor.this.queryEditor.editSetGroupBy((SetGroupByModel)QueryEditor.EditorPanelTableCellEditor.this._value);
        }
      }
      
      /**
       * F2, Enter and Space act like the button; these keys are consumed even when nothing opens.
       */
      public void keyPressed(KeyEvent event)
      {
        switch (event.getKeyCode())
        {
        case KeyEvent.VK_F2: 
        case KeyEvent.VK_ENTER: 
        case KeyEvent.VK_SPACE: 
          if ((QueryEditor.EditorPanelTableCellEditor.this._value instanceof OrderModel)) {
            ColumnModel columnModel = ((OrderModel)QueryEditor.EditorPanelTableCellEditor.this._value).getColumnModel();
            if (columnModel.isComputed()) {
              QueryEditor.EditorPanelTableCellEditor.this.queryEditor.editComputedColumn(columnModel);
            }
          } else if ((QueryEditor.EditorPanelTableCellEditor.this._value instanceof SimpleGroupByModel)) {
            ColumnModel columnModel = ((SimpleGroupByModel)QueryEditor.EditorPanelTableCellEditor.this._value).getColumnModel();
            
            if (columnModel.isComputed()) {
              QueryEditor.EditorPanelTableCellEditor.this.queryEditor.editComputedColumn(columnModel);
            }
          } else if ((QueryEditor.EditorPanelTableCellEditor.this._value instanceof ColumnModel)) {
            ColumnModel columnModel = (ColumnModel)QueryEditor.EditorPanelTableCellEditor.this._value;
            if (columnModel.isComputed()) {
              QueryEditor.EditorPanelTableCellEditor.this.queryEditor.editComputedColumn(columnModel);
            }
          } else if ((QueryEditor.EditorPanelTableCellEditor.this._value instanceof CubeGroupByModel)) {
            QueryEditor.EditorPanelTableCellEditor.this.queryEditor.editCubeGroupBy((CubeGroupByModel)QueryEditor.EditorPanelTableCellEditor.this._value);
          } else if ((QueryEditor.EditorPanelTableCellEditor.this._value instanceof RollupGroupByModel)) {
            QueryEditor.EditorPanelTableCellEditor.this.queryEditor.editRollupGroupBy((RollupGroupByModel)QueryEditor.EditorPanelTableCellEditor.this._value);
          } else if ((QueryEditor.EditorPanelTableCellEditor.this._value instanceof SetGroupByModel)) {
            QueryEditor.EditorPanelTableCellEditor.this.queryEditor.editSetGroupBy((SetGroupByModel)QueryEditor.EditorPanelTableCellEditor.this._value);
          }
          event.consume();
        }
      }
      
      public void keyReleased(KeyEvent event) {}
      
      public void keyTyped(KeyEvent event) {}
    }
  }
  
  /**
   * Renders matching-tables cells with a tool tip of the row's table name and owner, taken from
   * its first two cells.
   */
  static class TableEditorPanelMatchingTableRenderer
    extends DefaultTableCellRenderer
  {
    public TableEditorPanelMatchingTableRenderer()
    {
      setBorder(QueryEditor.NO_FOCUS_BORDER);
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      StringBuffer tip = new StringBuffer(100);
      tip.append(QueryEditor.getI18NMessage("queryeditor.tableTitle")).append(":\t").append(table.getValueAt(row, 0));
      tip.append("\n").append(QueryEditor.getI18NMessage("queryeditor.owner")).append(":\t").append(table.getValueAt(row, 1));
      

      setToolTipText(QueryEditor.toHTML(tip.toString()));
      setText(value.toString());
      if (isSelected)
      {
        setForeground(table.getSelectionForeground());
        setBackground(table.getSelectionBackground());
      }
      else
      {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }
      if (hasFocus) {
        setBorder(QueryEditor.FOCUS_BORDER);
      } else {
        setBorder(QueryEditor.NO_FOCUS_BORDER);
      }
      return this;
    }
  }
  
  /**
   * Renders the owner, database and alias cells of the selected-tables grid. The tool tip comes
   * from the TableModel in the row's first cell and lists only non-empty parts; a derived table
   * shows its full name.
   */
  static class TableEditorPanelTableTipCellRenderer
    extends DefaultTableCellRenderer
  {
    TableEditorPanelTableTipCellRenderer()
    {
      setBorder(QueryEditor.NO_FOCUS_BORDER);
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      TableModel model = (TableModel)table.getModel().getValueAt(row, 0);
      
      if (model.isComputed())
      {
        setToolTipText(QueryEditor.toHTML(model.getFullName()));
      }
      else
      {
        StringBuffer tip = new StringBuffer(100);
        tip.append(QueryEditor.getI18NMessage("queryeditor.tableTitle")).append(":\t").append(model.getName());
        
        String owner = model.getOwner();
        if (owner.length() > 0) {
          tip.append("\n").append(QueryEditor.getI18NMessage("queryeditor.owner")).append(":\t").append(owner);
        }
        String database = model.getDatabase();
        if ((database != null) && (database.length() > 0)) {
          tip.append("\n").append(QueryEditor.getI18NMessage("queryeditor.databaseTitle")).append(":\t").append(database);
        }
        String alias = model.getAlias();
        if (alias.length() > 0) {
          tip.append("\n").append(QueryEditor.getI18NMessage("queryeditor.correlationName")).append(":\t").append(alias);
        }
        setToolTipText(QueryEditor.toHTML(tip.toString()));
      }
      // Empty cells, such as a missing alias, show as blank text.
      if (value == null) {
        value = "";
      }
      setText(value.toString());
      if (isSelected)
      {
        setForeground(table.getSelectionForeground());
        setBackground(table.getSelectionBackground());
      }
      else
      {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }
      if (hasFocus) {
        setBorder(QueryEditor.FOCUS_BORDER);
      } else {
        setBorder(QueryEditor.NO_FOCUS_BORDER);
      }
      return this;
    }
  }
  
  /**
   * Renders the first cell of the selected-tables grid. A derived table shows the editor icon and
   * its full text, and starts editing when focused so its ... button appears; a stored table shows
   * the table icon and its name.
   */
  static class TableEditorPanelTableCellRenderer
    extends DefaultTableCellRenderer
  {
    public TableEditorPanelTableCellRenderer()
    {
      setBorder(QueryEditor.NO_FOCUS_BORDER);
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      TableModel model = (TableModel)table.getModel().getValueAt(row, 0);
      
      if (model.isComputed())
      {
        setToolTipText(QueryEditor.toHTML(model.getFullName()));
        
        setIcon(QueryEditor.QUERY_EDITOR_ICON);
        
        setText(model.getFullName());
      }
      else
      {
        StringBuffer tip = new StringBuffer(100);
        tip.append(QueryEditor.getI18NMessage("queryeditor.tableTitle")).append(":\t").append(model.getName());
        
        String owner = model.getOwner();
        if (owner.length() > 0) {
          tip.append("\n").append(QueryEditor.getI18NMessage("queryeditor.owner")).append(":\t").append(owner);
        }
        String database = model.getDatabase();
        if ((database != null) && (database.length() > 0)) {
          tip.append("\n").append(QueryEditor.getI18NMessage("queryeditor.databaseTitle")).append(":\t").append(database);
        }
        String alias = model.getAlias();
        if (alias.length() > 0) {
          tip.append("\n").append(QueryEditor.getI18NMessage("queryeditor.correlationName")).append(":\t").append(alias);
        }
        setToolTipText(QueryEditor.toHTML(tip.toString()));
        
        setIcon(QueryEditor.TABLE_ICON);
        
        setText(model.getName());
      }
      if (isSelected)
      {
        setForeground(table.getSelectionForeground());
        setBackground(table.getSelectionBackground());
      }
      else
      {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }
      if (hasFocus)
      {
        setBorder(QueryEditor.FOCUS_BORDER);
        if (model.isComputed()) {
          table.editCellAt(row, column);
        }
      }
      else
      {
        setBorder(QueryEditor.NO_FOCUS_BORDER);
      }
      return this;
    }
  }
  
  /**
   * Cell editor for the selected-tables first cell; its button and keys call editDerivedTable,
   * which acts only on derived tables.
   */
  static class TableEditorPanelTableCellEditor
    extends AbstractCellEditor
    implements TableCellEditor
  {
    final QueryEditor queryEditor;
    protected EditorDelegate delegate;
    protected int clickCountToStart;
    QueryEditor.EditorPanel editorPanel;
    Object _value;
    
    TableEditorPanelTableCellEditor(QueryEditor editor)
    {
      this.queryEditor = editor;
      this.editorPanel = new QueryEditor.EditorPanel();
      this.editorPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1), 
        BorderFactory.createEmptyBorder(1, 1, 1, 1)));
      this.delegate = new EditorDelegate() {};
      this.editorPanel.button.addActionListener(this.delegate);
      this.editorPanel.button.addKeyListener(this.delegate);
    }
    
    public Component getComponent()
    {
      return this.editorPanel;
    }
    
    /**
     * Focus requests go to the selected-tables grid, keeping keyboard focus out of the editor
     * panel.
     */
    public boolean requestFocusInWindow()
    {
      return this.queryEditor._tablePage._selectedTables.requestFocusInWindow();
    }
    
    public void setClickCountToStart(int count)
    {
      this.clickCountToStart = count;
    }
    
    public int getClickCountToStart()
    {
      return this.clickCountToStart;
    }
    
    public Object getCellEditorValue()
    {
      return this.delegate.getCellEditorValue();
    }
    
    public boolean isCellEditable(EventObject anEvent)
    {
      return this.delegate.isCellEditable(anEvent);
    }
    
    public boolean shouldSelectCell(EventObject anEvent)
    {
      return this.delegate.shouldSelectCell(anEvent);
    }
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      this.delegate.setValue(value);
      // The label shows the table's full name.
      this.editorPanel.label.setText(((TableModel)value).getFullName());
      if (table.isCellEditable(row, column))
      {
        this.editorPanel.setForeground(SystemColor.textHighlight);
        this.editorPanel.setBackground(SystemColor.textHighlightText);
        this.editorPanel.label.setForeground(SystemColor.textHighlight);
        this.editorPanel.label.setBackground(SystemColor.textHighlightText);
      }
      table.requestFocusInWindow();
      return this.editorPanel;
    }
    
    protected class EditorDelegate
      implements ActionListener, KeyListener, Serializable
    {
      protected EditorDelegate() {}
      
      public Object getCellEditorValue()
      {
        return QueryEditor.TableEditorPanelTableCellEditor.this._value;
      }
      
      public void setValue(Object value)
      {
        QueryEditor.TableEditorPanelTableCellEditor.this._value = value;
      }
      
      public boolean isCellEditable(EventObject anEvent)
      {
        if ((anEvent instanceof MouseEvent)) {
          return ((MouseEvent)anEvent).getClickCount() >= QueryEditor.TableEditorPanelTableCellEditor.this.clickCountToStart;
        }
        return true;
      }
      
      public boolean shouldSelectCell(EventObject anEvent)
      {
        return true;
      }
      
      public boolean startCellEditing(EventObject anEvent)
      {
        return true;
      }
      
      public void actionPerformed(ActionEvent e)
      {
        if ((QueryEditor.TableEditorPanelTableCellEditor.this._value instanceof TableModel)) {
          QueryEditor.TableEditorPanelTableCellEditor.this.queryEditor.editDerivedTable((TableModel)QueryEditor.TableEditorPanelTableCellEditor.this._value);
        }
      }
      
      public void keyPressed(KeyEvent event)
      {
        switch (event.getKeyCode())
        {
        case KeyEvent.VK_F2: 
        case KeyEvent.VK_ENTER: 
        case KeyEvent.VK_SPACE: 
          if ((QueryEditor.TableEditorPanelTableCellEditor.this._value instanceof TableModel)) {
            QueryEditor.TableEditorPanelTableCellEditor.this.queryEditor.editDerivedTable((TableModel)QueryEditor.TableEditorPanelTableCellEditor.this._value);
          }
          event.consume();
        }
      }
      
      public void keyReleased(KeyEvent event) {}
      
      public void keyTyped(KeyEvent event) {}
    }
  }
}

/*
 * Runs a modal dialog in which the user builds an SQL expression by typing or by clicking
 * calculator-style buttons for digits, operators and keywords. Enter, Space or a double click on
 * the parent's column tree or function and stored-procedure lists also inserts text at the caret.
 * showExpressionEditor loads the starting text, shows the dialog and blocks until a close path
 * stores OK or CANCEL in _returnValue; getExpression then reads the text. The subquery button
 * opens the parent's sub-query editor on the selected text and puts the SQL it returns in place of
 * the selection. The tree and lists belong to parentForm, so init attaches listeners and a
 * renderer to them, and destroy must take them off again before the dialog is thrown away.
 */
package com.sybase.asa.QueryEditor;

import com.sybase.util.DialogUtils;
import com.sybase.util.Platform;
import com.sybase.util.SybButton;
import com.sybase.util.SybLabel;
import com.sybase.util.UIUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.Keymap;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The dialog registers itself as the listener for window, button, key and mouse events. Each
 * handler works out what happened by comparing event.getSource() by identity against its own
 * fields and the parent's shared components.
 */
class ExpressionEditor extends JDialog implements WindowListener, ActionListener, KeyListener, MouseListener {

  /**
   * Supplies localized strings, the shared column tree, the function and stored-procedure lists,
   * the sub-query editor and query models. destroy sets it to null, and after that
   * setVisible(false) skips the parent help call.
   */
  QueryEditor parentForm;

  // Form Variables

  private JPanel mainPanel = new JPanel();
  private SybLabel expressionLabel = new SybLabel();
  private JScrollPane expressionScrollPane = new JScrollPane();
  /**
   * Holds either a QESCEditor or, if constructing that throws an Error, a QETextArea. Both are
   * used through TextEditor and are cast to Component wherever Swing needs a component.
   */
  private TextEditor expression = null;
  private JPanel buttonPanel = new JPanel();
  private SybButton okButton = new SybButton();
  private SybButton cancelButton = new SybButton();
  private SybButton clearButton = new SybButton();
  private JPanel columnsAndFunctionsPanel = new JPanel();
  private JPanel columnPanel = new JPanel();
  private SybLabel columnLabel = new SybLabel();
  private JScrollPane columnScrollPane = new JScrollPane();
  private JPanel functionPanel = new JPanel();
  private SybLabel functionLabel = new SybLabel();
  private JScrollPane functionScrollPane = new JScrollPane();
  private SybLabel storedProcedureLabel = new SybLabel();
  private JScrollPane storedProcedureScrollPane = new JScrollPane();
  private JPanel calculatorPanel = new JPanel();
  private JPanel digitsPanel = new JPanel();
  private SybButton seven = new SybButton();
  private SybButton eight = new SybButton();
  private SybButton nine = new SybButton();
  private SybButton divide = new SybButton();
  private SybButton four = new SybButton();
  private SybButton five = new SybButton();
  private SybButton six = new SybButton();
  private SybButton multiply = new SybButton();
  private SybButton one = new SybButton();
  private SybButton two = new SybButton();
  private SybButton three = new SybButton();
  private SybButton minus = new SybButton();
  private SybButton zero = new SybButton();
  private SybButton dot = new SybButton();
  private SybButton plus = new SybButton();
  private JPanel operatorsPanel = new JPanel();
  private SybButton lessThan = new SybButton();
  private SybButton lessThanEqualTo = new SybButton();
  private SybButton doubleQuote = new SybButton();
  private SybButton greaterThan = new SybButton();
  private SybButton greaterThanEqualTo = new SybButton();
  private SybButton singleQuote = new SybButton();
  private SybButton leftBracket = new SybButton();
  private SybButton rightBracket = new SybButton();
  private SybButton percent = new SybButton();
  private SybButton equal = new SybButton();
  private SybButton notEqual = new SybButton();
  private JPanel keywordsPanel = new JPanel();
  private SybButton subquery = new SybButton();
  private SybButton not = new SybButton();
  private SybButton between = new SybButton();
  private SybButton is = new SybButton();
  private SybButton in = new SybButton();
  private SybButton like = new SybButton();
  private SybButton and = new SybButton();
  private SybButton or = new SybButton();
  /**
   * CANCEL (0) and OK (1) are the two values showExpressionEditor can hand back to its caller.
   */
  static final int CANCEL = 0;
  static final int OK = 1;

  /**
   * Set just before the dialog hides, and read by showExpressionEditor once the modal
   * setVisible(true) returns. It starts at 0, which is CANCEL, and keeps its last value between
   * showings, so each close handler in this class assigns it.
   */
  int _returnValue;
  /**
   * True only when the QESCEditor constructor succeeded in init. destroy checks it before casting
   * the editor back to QESCEditor.
   */
  private boolean _usingQESCEditor;
  /**
   * Installed on the parent's column tree in init. destroy clears the tree's renderer first and
   * then destroys this one.
   */
  private QueryEditorTreeCellRenderer _queryEditorTreeCellRenderer;

  /**
   * Tears the dialog down for good. It takes this object off every button and off the parent's
   * shared tree and lists, which outlive the dialog and would otherwise keep sending events here.
   * The shared components are only reachable through parentForm, so they must be detached before
   * parentForm is set to null. After this call every field is null, and the dialog cannot be shown
   * or queried again.
   */
  void destroy() {
    removeWindowListener(this);
    okButton.removeActionListener(this);
    cancelButton.removeActionListener(this);
    clearButton.removeActionListener(this);
    parentForm._expressionEditorColumns.removeKeyListener(this);
    parentForm._expressionEditorColumns.removeMouseListener(this);
    parentForm._expressionEditorFunctions.removeKeyListener(this);
    parentForm._expressionEditorFunctions.removeMouseListener(this);
    parentForm._expressionEditorStoredProcedures.removeKeyListener(this);
    parentForm._expressionEditorStoredProcedures.removeMouseListener(this);
    seven.removeActionListener(this);
    eight.removeActionListener(this);
    nine.removeActionListener(this);
    divide.removeActionListener(this);
    four.removeActionListener(this);
    five.removeActionListener(this);
    six.removeActionListener(this);
    multiply.removeActionListener(this);
    one.removeActionListener(this);
    two.removeActionListener(this);
    three.removeActionListener(this);
    minus.removeActionListener(this);
    zero.removeActionListener(this);
    dot.removeActionListener(this);
    plus.removeActionListener(this);
    lessThan.removeActionListener(this);
    lessThanEqualTo.removeActionListener(this);
    doubleQuote.removeActionListener(this);
    greaterThan.removeActionListener(this);
    greaterThanEqualTo.removeActionListener(this);
    singleQuote.removeActionListener(this);
    leftBracket.removeActionListener(this);
    rightBracket.removeActionListener(this);
    percent.removeActionListener(this);
    equal.removeActionListener(this);
    notEqual.removeActionListener(this);
    subquery.removeActionListener(this);
    not.removeActionListener(this);
    between.removeActionListener(this);
    is.removeActionListener(this);
    in.removeActionListener(this);
    like.removeActionListener(this);
    and.removeActionListener(this);
    or.removeActionListener(this);
    // The renderer is taken off the tree before it is destroyed, so the tree no longer refers to
    // it.
    parentForm._expressionEditorColumns.setCellRenderer(null);
    _queryEditorTreeCellRenderer.destroy();
    _queryEditorTreeCellRenderer = null;
    // Only the QESCEditor variant gets a destroy call; the QETextArea fallback is simply dropped.
    if(_usingQESCEditor) ((QESCEditor)expression).destroy();
    DialogUtils.removeComponents(this);
    parentForm = null;

    // Unhooks the layout and the four viewports. Those viewports hold the editor and the parent's
    // shared tree and lists, so this disconnects them from this dialog's scroll panes.
    getContentPane().setLayout(null);
    expressionScrollPane.setViewport(null);
    columnScrollPane.setViewport(null);
    functionScrollPane.setViewport(null);
    storedProcedureScrollPane.setViewport(null);
    mainPanel = null;
    expressionLabel = null;
    expressionScrollPane = null;
    expression = null;
    buttonPanel = null;
    okButton = null;
    cancelButton = null;
    clearButton = null;
    columnsAndFunctionsPanel = null;
    columnPanel = null;
    columnLabel = null;
    columnScrollPane = null;
    functionPanel = null;
    functionLabel = null;
    functionScrollPane = null;
    storedProcedureLabel = null;
    storedProcedureScrollPane = null;
    calculatorPanel = null;
    digitsPanel = null;
    seven = null;
    eight = null;
    nine = null;
    divide = null;
    four = null;
    five = null;
    six = null;
    multiply = null;
    one = null;
    two = null;
    three = null;
    minus = null;
    zero = null;
    dot = null;
    plus = null;
    operatorsPanel = null;
    lessThan = null;
    lessThanEqualTo = null;
    doubleQuote = null;
    greaterThan = null;
    greaterThanEqualTo = null;
    singleQuote = null;
    leftBracket = null;
    rightBracket = null;
    percent = null;
    equal = null;
    notEqual = null;
    keywordsPanel = null;
    subquery = null;
    not = null;
    between = null;
    is = null;
    in = null;
    like = null;
    and = null;
    or = null;
    // The root pane is dropped and focus is moved off the dialog before dispose releases its
    // window resources.
    setRootPane(null);
    this.transferFocus();
    dispose();
  }

  // Window Listener Methods
  
  public void windowClosed(WindowEvent event) {}

  /**
   * Only closing needs handling; the other window events are deliberately empty.
   */
  public void windowOpened(WindowEvent event) {}
  
  /**
   * Closing from the title bar counts as Cancel. The source check makes it act only on events for
   * this dialog.
   */
  public void windowClosing(WindowEvent event) {
    if(event.getSource() == this) {
        _returnValue = CANCEL;
        this.setVisible(false);
    }
  }

  public void windowIconified(WindowEvent event) {}

  public void windowActivated(WindowEvent event) {}

  public void windowDeiconified(WindowEvent event) {}

  public void windowDeactivated(WindowEvent event) {}

  /**
   * Dispatches on the source of the event. OK and Cancel record the result and hide the dialog,
   * Clear empties the text, and subquery opens the sub-query editor. Every other button inserts a
   * fixed string at the caret position. Comparison operators, plus, minus and keywords are padded
   * with spaces, while digits, dot, quotes, brackets, percent, divide and multiply go in bare. For
   * example, pressing 3, dot and 5 builds 3.5 with no gaps.
   */
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();

    if (source == okButton) {
      _returnValue = OK;
      this.setVisible(false);
    }
    else if (source == cancelButton) {
      _returnValue = CANCEL;
      this.setVisible(false);
    }
    else if (source == clearButton) {
      // Clear only empties the text; the dialog stays open and _returnValue is left alone.
      expression.setText("");
    }
    else if (source == seven) {
      expression.insert("7", expression.getCaretPosition());
    }
    else if (source == eight) {
      expression.insert("8", expression.getCaretPosition());
    }
    else if (source == nine) {
      expression.insert("9", expression.getCaretPosition());
    }
    else if (source == divide) {
      expression.insert("/", expression.getCaretPosition());
    }
    else if (source == four) {
      expression.insert("4", expression.getCaretPosition());
    }
    else if (source == five) {
      expression.insert("5", expression.getCaretPosition());
    }
    else if (source == six) {
      expression.insert("6", expression.getCaretPosition());
    }
    else if (source == multiply) {
      expression.insert("*", expression.getCaretPosition());
    }
    else if (source == one) {
      expression.insert("1", expression.getCaretPosition());
    }
    else if (source == two) {
      expression.insert("2", expression.getCaretPosition());
    }
    else if (source == three) {
      expression.insert("3", expression.getCaretPosition());
    }
    else if (source == minus) {
      // Unlike divide and multiply, minus is padded with spaces, so pressing 5, minus, 3 gives "5
      // - 3".
      expression.insert(" - ", expression.getCaretPosition());
    }
    else if (source == zero) {
      expression.insert("0", expression.getCaretPosition());
    }
    else if (source == dot) {
      expression.insert(".", expression.getCaretPosition());
    }
    else if (source == plus) {
      expression.insert(" + ", expression.getCaretPosition());
    }
    else if (source == lessThan) {
      expression.insert(" < ", expression.getCaretPosition());
    }
    else if (source == lessThanEqualTo) {
      expression.insert(" <= ", expression.getCaretPosition());
    }
    else if (source == doubleQuote) {
      expression.insert("\"", expression.getCaretPosition());
    }
    else if (source == greaterThan) {
      expression.insert(" > ", expression.getCaretPosition());
    }
    else if (source == greaterThanEqualTo) {
      expression.insert(" >= ", expression.getCaretPosition());
    }
    else if (source == singleQuote) {
      expression.insert("'", expression.getCaretPosition());
    }
    else if (source == leftBracket) {
      expression.insert("(", expression.getCaretPosition());
    }
    else if (source == rightBracket) {
      expression.insert(")", expression.getCaretPosition());
    }
    else if (source == percent) {
      expression.insert("%", expression.getCaretPosition());
    }
    else if (source == equal) {
      expression.insert(" = ", expression.getCaretPosition());
    }
    else if (source == notEqual) {
      expression.insert(" <> ", expression.getCaretPosition());
    }
    else if (source == subquery) {
      // Opens the parent's sub-query editor. It is seeded from the selected text, or with an empty
      // model when nothing is selected or the text cannot be turned into a model. On return, the
      // resulting SQL goes in place of the selection. Any Exception is printed, and the expression
      // is left as it was.
      try {
        QueryEditorDialog sqe = parentForm.getSubQueryEditor();
        String str;
        QueryModel model;
        boolean bracket;
        // A non-empty selection seeds the sub-query. Selecting " (SELECT a FROM t) " trims to
        // "(SELECT a FROM t)". That starts and ends with brackets, so it is reduced to "SELECT a
        // FROM t" and bracket stays true, which puts brackets back around the result.
        if ((str = expression.getSelectedText()) != null && str.length() > 0) {
          bracket = true;
          if (str.trim().startsWith("(") && str.trim().endsWith(")")) {
            str = str.trim().substring(1, str.trim().length() - 1).trim();
          } else {
            // A selection that is not wrapped in brackets is passed on untrimmed, and the result
            // is inserted without brackets.
            bracket = false;
          }
          try {
            model = parentForm.newQueryModel(str);
          }
          catch (Error e) {
            model = parentForm.newQueryModel();
          }
        }
        else {
          // With no selection, the result is always wrapped in brackets.
          bracket = true;
          model = parentForm.newQueryModel();
        }
        sqe.setModel(model);
        // Only a return of 0 from open() applies the result; any other value leaves the expression
        // untouched.
        if (sqe.open() == 0) {
          str = sqe.getModel().getSQLQuery();
          // A blank query inserts nothing, so the original selection survives.
          if (str.trim().length() > 0) {
            if (bracket) {
              StringBuffer sb = new StringBuffer("(");
              sb.append(str).append(")");
              str = sb.toString();
            }
            // Puts the text in place of the current selection. With no selection and a query of
            // "SELECT 1", bracket is true, so "(SELECT 1)" is inserted.
            expression.replaceSelection(str);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    else if (source == not) {
      expression.insert(" NOT ", expression.getCaretPosition());
    }
    else if (source == between) {
      expression.insert(" BETWEEN ", expression.getCaretPosition());
    }
    else if (source == is) {
      expression.insert(" IS ", expression.getCaretPosition());
    }
    else if (source == in) {
      expression.insert(" IN ", expression.getCaretPosition());
    }
    else if (source == like) {
      expression.insert(" LIKE ", expression.getCaretPosition());
    }
    else if (source == and) {
      expression.insert(" AND ", expression.getCaretPosition());
    }
    else if (source == or) {
      expression.insert(" OR ", expression.getCaretPosition());
    }
  }

  /**
   * Enter or Space on the parent's column tree inserts the selected column's quoted name. On the
   * function or procedure list it inserts the selected entry's toString text and then clears that
   * list's selection. All other keys, and keys on any other source, are ignored.
   */
  public void keyPressed(KeyEvent event) {
    Object source = event.getSource();
    
    if (source == parentForm._expressionEditorColumns) {
      int keyCode = event.getKeyCode();
      if (keyCode != KeyEvent.VK_ENTER && keyCode != KeyEvent.VK_SPACE)
        return;

      // Works from the current selection path, so nothing happens when no node is selected.
      TreePath treePath = parentForm._expressionEditorColumns.getSelectionPath();
      if (treePath == null)
        return;

      DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
      // Non-leaf nodes, which init draws with the table icon, are skipped. Only leaves are turned
      // into column names.
      if(!parentForm._expressionEditorColumnsTreeModel.isLeaf(node))
         return;

      // The cast assumes each leaf's user object is a ColumnModel; any other object there would
      // throw a ClassCastException.
      ColumnModel col = (ColumnModel)node.getUserObject();
      expression.insert(col.getQuotedName(), expression.getCaretPosition());
    }

    else if (source == parentForm._expressionEditorFunctions) {
      int keyCode = event.getKeyCode();
      if (keyCode != KeyEvent.VK_ENTER && keyCode != KeyEvent.VK_SPACE)
        return;

      // An index of -1 means nothing is selected, so nothing is inserted.
      int index = parentForm._expressionEditorFunctions.getSelectedIndex();
      if (index < 0)
        return;

      expression.insert(parentForm._expressionEditorFunctions.getSelectedValue().toString(), expression
          .getCaretPosition());
      // Resetting the selection to none means a repeated Enter or Space hits the index check and
      // inserts nothing until another entry is chosen.
      parentForm._expressionEditorFunctions.setSelectedIndex(-1);
    }

    else if (source == parentForm._expressionEditorStoredProcedures) {
      int keyCode = event.getKeyCode();
      if (keyCode != KeyEvent.VK_ENTER && keyCode != KeyEvent.VK_SPACE)
        return;

      int index = parentForm._expressionEditorStoredProcedures.getSelectedIndex();
      if (index < 0)
        return;

      expression.insert(parentForm._expressionEditorStoredProcedures.getSelectedValue().toString(), expression
          .getCaretPosition());
      // Same reset as for functions, so one procedure name is not inserted again by a second key
      // press.
      parentForm._expressionEditorStoredProcedures.setSelectedIndex(-1);
    }
  }

  public void keyReleased(KeyEvent event) {}

  public void keyTyped(KeyEvent event) {}

  // MouseListener Methods 
  public void mouseExited(MouseEvent e) {}

  /**
   * Gives mouse users the same insertions as keyPressed: a double click inserts the same text. On
   * the tree the click must land on a row, but the node that gets inserted is taken from the
   * tree's selection path rather than from that row.
   */
  public void mouseClicked(MouseEvent event) {
    Object source = event.getSource();

    if (source == parentForm._expressionEditorColumns) {
      int x = event.getX();
      int y = event.getY();
      // getRowForLocation returns -1 when the point is not on any row, so clicks on empty space
      // are ignored.
      int row = parentForm._expressionEditorColumns.getRowForLocation(x, y);
      if (row == -1)
        return;

      // Only a double click on a row inserts anything.
      if (event.getClickCount() != 2)
        return;

      TreePath treePath = parentForm._expressionEditorColumns.getSelectionPath();
      if (treePath == null)
        return;

      DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
      if(!parentForm._expressionEditorColumnsTreeModel.isLeaf(node))
         return;

      ColumnModel col = (ColumnModel)node.getUserObject();

      expression.insert(col.getQuotedName(), expression.getCaretPosition());
    }

    else if (source == parentForm._expressionEditorFunctions) {
      // Only a double click inserts anything.
      if (event.getClickCount() != 2)
        return;

      // As with the keys, there must be a selected entry before anything is inserted.
      int index = parentForm._expressionEditorFunctions.getSelectedIndex();
      if (index < 0)
        return;

      expression.insert(parentForm._expressionEditorFunctions.getSelectedValue().toString(), expression
          .getCaretPosition());
      // Clearing the selection after insertion matches the key path, so the next double click
      // needs a freshly selected entry.
      parentForm._expressionEditorFunctions.setSelectedIndex(-1);
    }

    else if (source == parentForm._expressionEditorStoredProcedures) {
      // Only a double click inserts anything.
      if (event.getClickCount() != 2)
        return;

      int index = parentForm._expressionEditorStoredProcedures.getSelectedIndex();
      if (index < 0)
        return;

      expression.insert(parentForm._expressionEditorStoredProcedures.getSelectedValue().toString(), expression
          .getCaretPosition());
      parentForm._expressionEditorStoredProcedures.setSelectedIndex(-1);
    }
  }

  public void mouseEntered(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

  /**
   * Two constructors cover a Frame or a Dialog as owner; both pass the owner on to init, which
   * also centres the dialog on it.
   */
  ExpressionEditor(Frame owner, QueryEditor parentForm) {
    super(owner);
    init(owner, parentForm);
  }

  /**
   * Same as the Frame form, for a Dialog owner.
   */
  ExpressionEditor(Dialog owner, QueryEditor parentForm) {
    super(owner);
    init(owner, parentForm);
  }
  
  /**
   * Builds the whole dialog in a fixed order. It sets up key bindings, creates the editor, builds
   * the component tree, then attaches listeners, labels and icons. After that it sets the GridBag
   * constraints, and finally packs, locks the size and centres on owner. It attaches itself to the
   * parent's shared tree and lists, which is what destroy later undoes.
   */
  private void init(Window owner, QueryEditor parentForm) {
    // Set the parent form to the query object
    this.parentForm = parentForm;

    // modal
    setModal(true);

    // Title
    setTitle(parentForm.getI18NMessage("expressioneditor.edit_expression"));

    // F1 opens the expression editor help page. The binding sits on the root pane with
    // WHEN_IN_FOCUSED_WINDOW, so it works whichever component in the dialog has focus.
    Action helpAction = new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        String helpNode = "HELP_QUERY_EDITOR_EXPRESSION_EDITOR";
        QueryEditor.showHelp(helpNode, ExpressionEditor.this);
      }
    };
    // Bind help to the f1 key
    KeyStroke helpKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
    InputMap rootIm = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    ActionMap rootAm = getRootPane().getActionMap();
    if (rootIm != null && rootAm != null) {
      rootIm.put(helpKeyStroke, "help");
      rootAm.put("help", helpAction);
    }

    // Define the cancel event
    Action escapeAction = new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        _returnValue = CANCEL;
        setVisible(false);
      }
    };
    
    KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0); 
    
    // QESCEditor is tried first. If its construction throws an Error, a QETextArea is used instead
    // and _usingQESCEditor stays false.
    try {
      expression = (TextEditor)(new QESCEditor());
      _usingQESCEditor = true;
    } catch (Error e) {    
      expression = (TextEditor)(new QETextArea());
    }
    
    Keymap km = expression.getKeymap();
    km.addActionForKeyStroke(escapeKeyStroke, escapeAction);
    
    expression.setAccessibleName(parentForm.getI18NMessage("expressioneditor.editor_description"));

    // set layout.
    Container contentPane = getContentPane();
    // Ten GridBagLayouts, one for each panel. Components are added here, and their constraints are
    // set further down on the same layout objects. Each component therefore has to be added to the
    // panel whose layout later receives its constraints, or those constraints are never used.
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    contentPane.setLayout(gridBagLayout1);
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    mainPanel.setLayout(gridBagLayout2);
    contentPane.add(mainPanel);
    mainPanel.add(expressionLabel);
    mainPanel.add(expressionScrollPane);
    expressionScrollPane.getViewport().add((Component)expression);
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    buttonPanel.setLayout(gridBagLayout3);
    mainPanel.add(buttonPanel);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(clearButton);
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    columnsAndFunctionsPanel.setLayout(gridBagLayout4);
    mainPanel.add(columnsAndFunctionsPanel);
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    columnPanel.setLayout(gridBagLayout5);
    columnsAndFunctionsPanel.add(columnPanel);
    columnPanel.add(columnLabel);
    columnPanel.add(columnScrollPane);
    // Add the columns tree to the scroll pane viewport
    columnScrollPane.getViewport().add(parentForm._expressionEditorColumns);
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    functionPanel.setLayout(gridBagLayout6);
    columnsAndFunctionsPanel.add(functionPanel);
    functionPanel.add(functionLabel);
    functionPanel.add(functionScrollPane);
    // Add the function list to the scroll pane viewport
    functionScrollPane.getViewport().add(parentForm._expressionEditorFunctions);
    functionPanel.add(storedProcedureLabel);
    functionPanel.add(storedProcedureScrollPane);
    storedProcedureScrollPane.getViewport().add(parentForm._expressionEditorStoredProcedures);
    GridBagLayout gridBagLayout7 = new GridBagLayout();
    calculatorPanel.setLayout(gridBagLayout7);
    mainPanel.add(calculatorPanel);
    GridBagLayout gridBagLayout8 = new GridBagLayout();
    digitsPanel.setLayout(gridBagLayout8);
    calculatorPanel.add(digitsPanel);
    digitsPanel.add(seven);
    digitsPanel.add(eight);
    digitsPanel.add(nine);
    digitsPanel.add(divide);
    digitsPanel.add(four);
    digitsPanel.add(five);
    digitsPanel.add(six);
    digitsPanel.add(multiply);
    digitsPanel.add(one);
    digitsPanel.add(two);
    digitsPanel.add(three);
    digitsPanel.add(minus);
    digitsPanel.add(zero);
    digitsPanel.add(dot);
    digitsPanel.add(plus);
    GridBagLayout gridBagLayout9 = new GridBagLayout();
    operatorsPanel.setLayout(gridBagLayout9);
    calculatorPanel.add(operatorsPanel);
    operatorsPanel.add(lessThan);
    operatorsPanel.add(lessThanEqualTo);
    operatorsPanel.add(doubleQuote);
    operatorsPanel.add(greaterThan);
    operatorsPanel.add(greaterThanEqualTo);
    operatorsPanel.add(singleQuote);
    operatorsPanel.add(leftBracket);
    operatorsPanel.add(rightBracket);
    operatorsPanel.add(percent);
    operatorsPanel.add(equal);
    operatorsPanel.add(notEqual);
    GridBagLayout gridBagLayout10 = new GridBagLayout();
    keywordsPanel.setLayout(gridBagLayout10);
    calculatorPanel.add(keywordsPanel);
    keywordsPanel.add(subquery);
    keywordsPanel.add(not);
    keywordsPanel.add(between);
    keywordsPanel.add(is);
    keywordsPanel.add(in);
    keywordsPanel.add(like);
    keywordsPanel.add(and);
    keywordsPanel.add(or);

    // Set listeners
    this.addWindowListener(this);

    // Main Panel Components.
    expressionLabel.setText(parentForm.getI18NMessage("expressioneditor.expression"));
    expressionLabel.setLabelFor((Component)expression);

    // set the scroll bar policies
    if(Platform.isMacOS()) {
      expressionScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      expressionScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    } else {
      expressionScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      expressionScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    
    // Button Panel Components.
    okButton.addActionListener(this);
    okButton.setText(parentForm.getI18NMessage("expressioneditor.ok"));
    okButton.getAccessibleContext().setAccessibleDescription(parentForm.getI18NMessage("expressioneditor.ok_description"));

    cancelButton.addActionListener(this);
    cancelButton.setText(parentForm.getI18NMessage("expressioneditor.cancel"));
    
    // Escape is bound on the Cancel button with WHEN_IN_FOCUSED_WINDOW, so it fires wherever focus
    // is in the dialog, not only on the button itself.
    InputMap im = (cancelButton).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    ActionMap am = (cancelButton).getActionMap();
    if (im != null && am != null) {
      im.put(escapeKeyStroke, "cancel");
      am.put("cancel", escapeAction);
    }
    
    cancelButton.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.cancel_description"));

    clearButton.addActionListener(this);
    clearButton.setText(parentForm.getI18NMessage("expressioneditor.clear"));
    clearButton.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.clear_description"));

    // Column Panels Components
    columnLabel.setText(parentForm.getI18NMessage("expressioneditor.columns"));
    columnLabel.setLabelFor(parentForm._expressionEditorColumns);

    // set the scroll bar policies
    if(Platform.isMacOS()) {
      columnScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      columnScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    } else {
      columnScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      columnScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    // Tables show the table icon whether they are expanded or collapsed, and leaves show the
    // column icon. The key and mouse handlers rely on this leaf and non-leaf split.
    _queryEditorTreeCellRenderer = new QueryEditorTreeCellRenderer(parentForm);

    _queryEditorTreeCellRenderer.setClosedIcon(QueryEditor.TABLE_ICON);
    _queryEditorTreeCellRenderer.setLeafIcon(QueryEditor.COLUMN_ICON);
    _queryEditorTreeCellRenderer.setOpenIcon(QueryEditor.TABLE_ICON);

    // Add listeners for mouse and key events
    parentForm._expressionEditorColumns.addKeyListener(this);
    parentForm._expressionEditorColumns.addMouseListener(this);
    // Root handles let the top-level table nodes be expanded and collapsed.
    parentForm._expressionEditorColumns.setShowsRootHandles(true);
    parentForm._expressionEditorColumns.setCellRenderer(_queryEditorTreeCellRenderer);

    functionLabel.setText(parentForm.getI18NMessage("expressioneditor.functions"));
    functionLabel.setLabelFor(parentForm._expressionEditorFunctions);

    // set the scroll bar policies
    if(Platform.isMacOS()) {
      functionScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      functionScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    } else {
      functionScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      functionScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    // Listen for keyboard events so we know when to insert the functions.
    parentForm._expressionEditorFunctions.addKeyListener(this);
    parentForm._expressionEditorFunctions.addMouseListener(this);
    // Single selection keeps getSelectedIndex and getSelectedValue pointing at the one entry the
    // handlers insert. The procedure list below gets the same setting.
    parentForm._expressionEditorFunctions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Placed next to Function Label
    storedProcedureLabel.setText(parentForm.getI18NMessage("expressioneditor.stored_procedures"));
    storedProcedureLabel.setLabelFor(parentForm._expressionEditorStoredProcedures);
    storedProcedureLabel.setEnabled(true);
    storedProcedureLabel.setVisible(true);

    if(Platform.isMacOS()) {
      storedProcedureScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      storedProcedureScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    } else {
      storedProcedureScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      storedProcedureScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    storedProcedureScrollPane.setEnabled(true);
    storedProcedureScrollPane.setVisible(true);
    // Listen for keyboard events so we know when to insert the procedures.
    parentForm._expressionEditorStoredProcedures.addKeyListener(this);
    parentForm._expressionEditorStoredProcedures.addMouseListener(this);
    parentForm._expressionEditorStoredProcedures.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Each button gets its label, its listener and a localized accessible description. The label
    // set here is what the macOS sizing below measures. The text inserted on a press is coded
    // separately in actionPerformed, so changing one does not change the other.
    seven.addActionListener(this);
    seven.setText("7");
    seven.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.seven_description"));

    eight.addActionListener(this);
    eight.setText("8");
    eight.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.eight_description"));

    nine.addActionListener(this);
    nine.setText("9");
    nine.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.nine_description"));

    divide.addActionListener(this);
    divide.setText("/");
    divide.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.divide_description"));

    four.addActionListener(this);
    four.setText("4");
    four.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.four_description"));

    five.addActionListener(this);
    five.setText("5");
    five.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.five_description"));

    six.addActionListener(this);
    six.setText("6");
    six.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.six_description"));

    multiply.addActionListener(this);
    multiply.setText("*");
    multiply.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.multiply_description"));

    one.addActionListener(this);
    one.setText("1");
    one.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.one_description"));

    two.addActionListener(this);
    two.setText("2");
    two.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.two_description"));

    three.addActionListener(this);
    three.setText("3");
    three.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.three_description"));

    minus.addActionListener(this);
    minus.setText("-");
    minus.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.minus_description"));

    zero.addActionListener(this);
    zero.setText("0");
    zero.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.zero_description"));

    dot.addActionListener(this);
    dot.setText(".");
    dot.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.dot_description"));

    plus.addActionListener(this);
    plus.setText("+");
    plus.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.plus_description"));
    lessThan.addActionListener(this);
    lessThan.setText("<");
    lessThan.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.lessThan_description"));

    lessThanEqualTo.addActionListener(this);
    lessThanEqualTo.setText("<=");
    lessThanEqualTo.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.lessThanEqualTo_description"));

    doubleQuote.addActionListener(this);
    doubleQuote.setText("\"");
    doubleQuote.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.doubleQuote_description"));

    greaterThan.addActionListener(this);
    greaterThan.setText(">");
    greaterThan.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.greaterThan_description"));

    greaterThanEqualTo.addActionListener(this);
    greaterThanEqualTo.setText(">=");
    greaterThanEqualTo.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.greaterThanEqualTo_description"));

    singleQuote.addActionListener(this);
    singleQuote.setText("'");
    singleQuote.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.singleQuote_description"));

    leftBracket.addActionListener(this);
    leftBracket.setText("(");
    leftBracket.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.leftBracket_description"));

    rightBracket.addActionListener(this);
    rightBracket.setText(")");
    rightBracket.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.rightBracket_description"));

    percent.addActionListener(this);
    percent.setText("%");
    percent.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.percent_description"));

    equal.addActionListener(this);
    equal.setText("=");
    equal.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.equal_description"));
    notEqual.addActionListener(this);
    notEqual.setText("<>");
    notEqual.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.notEqual_description"));

    // The subquery button shows an icon and a tooltip instead of a text label. It sits in the
    // keywords panel, which the macOS width sizing does not touch.
    subquery.addActionListener(this);
    subquery.setText("");
    subquery.setIcon(QueryEditor.QUERY_EDITOR_ICON);
    subquery.setRolloverIcon(QueryEditor.QUERY_EDITOR_ROLLOVER_ICON);
    subquery.setToolTipText(parentForm.getI18NMessage("expressioneditor.subquery_tip"));

    not.addActionListener(this);
    not.setText("NOT");
    not.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.not_description"));

    between.addActionListener(this);
    between.setText("BETWEEN");
    between.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.between_description"));

    is.addActionListener(this);
    is.setText("IS");
    is.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.is_description"));

    in.addActionListener(this);
    in.setText("IN");
    in.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.in_description"));

    like.addActionListener(this);
    like.setText("LIKE");
    like.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.like_description"));

    and.addActionListener(this);
    and.setText("AND");
    and.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.and_description"));

    or.addActionListener(this);
    or.setText("OR");
    or.getAccessibleContext().setAccessibleDescription(
        parentForm.getI18NMessage("expressioneditor.or_description"));

    // Main Form GridBag constraints.
    GridBagConstraints gridBagConstraints;
    // The main panel fills the whole content pane, inside 5-pixel insets.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = QueryEditor._insets_5_5_5_5;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagLayout1.setConstraints(mainPanel, gridBagConstraints);

    // Main Panel GridBag constraints.
    gridBagConstraints = new GridBagConstraints();
    // One constraints object is reused and changed between setConstraints calls. GridBagLayout
    // copies the constraints on each call, so every call keeps the fields as they stand at that
    // moment. Fields that are not reset carry over; for example, the fill BOTH and gridwidth 2 set
    // for calculatorPanel still apply to columnsAndFunctionsPanel.
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.weightx = 1.0;
    gridBagLayout2.setConstraints(expressionLabel, gridBagConstraints);

    // Rows run top to bottom: label, expression with buttons, columns and functions, calculator.
    // The calculator takes row 3 across both columns.
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.weightx = 0;
    gridBagLayout2.setConstraints(calculatorPanel, gridBagConstraints);

    gridBagConstraints.gridy = 2;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagLayout2.setConstraints(columnsAndFunctionsPanel, gridBagConstraints);

    // The expression pane covers only column 0 of row 1, which leaves column 1 for the button
    // panel. Its weighty lets it share extra height with row 2.
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 1;
    gridBagLayout2.setConstraints(expressionScrollPane, gridBagConstraints);

    // The button panel sits at the top right of row 1, at its preferred size and with no weight,
    // so the expression pane gets any extra width.
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.gridx = 1;
    gridBagConstraints.ipadx = 0;
    gridBagConstraints.ipady = 0;
    gridBagConstraints.insets = QueryEditor._insets_0_5_0_0;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.weighty = 0;
    gridBagLayout2.setConstraints(buttonPanel, gridBagConstraints);

    // Button Panel GridBag constraints.
    gridBagConstraints = new GridBagConstraints();
    // OK, Cancel and Clear are stacked in one column. Horizontal fill gives them a common width,
    // and the varying insets keep the spacing between them even.
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = QueryEditor._insets_0_5_5_0;
    gridBagConstraints.weightx = 1.0;
    gridBagLayout3.setConstraints(okButton, gridBagConstraints);

    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = QueryEditor._insets_5_5_5_0;
    gridBagLayout3.setConstraints(cancelButton, gridBagConstraints);

    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = QueryEditor._insets_5_5_0_0;
    gridBagLayout3.setConstraints(clearButton, gridBagConstraints);

    // Columns And Functions Panel GridBag constraints.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    // The columns panel on the left and the functions panel on the right have equal weights, so
    // they split any spare width evenly.
    gridBagConstraints.insets = QueryEditor._insets_5_0_5_5;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagLayout4.setConstraints(columnPanel, gridBagConstraints);

    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.gridx = 1;
    gridBagConstraints.insets = QueryEditor._insets_5_0_5_0;
    gridBagLayout4.setConstraints(functionPanel, gridBagConstraints);

    // Column Panel
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.weightx = 1.0;
    gridBagLayout5.setConstraints(columnLabel, gridBagConstraints);

    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridy = 1;
    // The ipadx and ipady values enlarge the space the layout gives the column scroll pane beyond
    // the tree's own size, so the area stays usable even when the tree is small.
    gridBagConstraints.ipadx = 100;
    gridBagConstraints.ipady = 100;
    gridBagConstraints.weighty = 1.0;
    gridBagLayout5.setConstraints(columnScrollPane, gridBagConstraints);

    // Function Panel
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.weightx = 1.0;
    gridBagLayout6.setConstraints(functionLabel, gridBagConstraints);

    // Place the Stored Procedure label next to Function label
    gridBagConstraints.gridx = 1;
    gridBagConstraints.insets = QueryEditor._insets_0_5_0_0;
    gridBagLayout6.setConstraints(storedProcedureLabel, gridBagConstraints);

    // put both JScrollPanes on the same line in the grid bag layout
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.ipadx = 50;
    gridBagConstraints.ipady = 50;
    // Both scroll panes sit in row 1. A GridBag row takes the largest weighty among its cells, so
    // this row's weight is 1.0 and both panes fill it.
    gridBagConstraints.weighty = 0.5;
    gridBagConstraints.insets = QueryEditor._insets_0_0_0_0;
    gridBagLayout6.setConstraints(functionScrollPane, gridBagConstraints);

    gridBagConstraints.gridx = 1;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = QueryEditor._insets_0_5_0_0;
    gridBagLayout6.setConstraints(storedProcedureScrollPane, gridBagConstraints);

    // Calculator Panel GridBag constraints
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    // The explicit insets leave 10 pixels of gap on each side between the digits, operators and
    // keywords panels.
    gridBagConstraints.insets = new Insets(5, 0, 5, 10);
    gridBagLayout7.setConstraints(digitsPanel, gridBagConstraints);

    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.gridx = 1;
    gridBagConstraints.insets = new Insets(5, 10, 5, 10);
    gridBagLayout7.setConstraints(operatorsPanel, gridBagConstraints);

    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints.gridx = 2;
    gridBagConstraints.insets = new Insets(5, 10, 5, 0);
    gridBagLayout7.setConstraints(keywordsPanel, gridBagConstraints);

    // On macOS, the digit buttons and then the operator buttons each get one shared width per
    // group. That width is the widest label in the group, measured in the dialog's font, plus 28
    // pixels. For example, if the widest digit label measured 7 pixels, every digit button would
    // be 35 wide.
    if (Platform.isMacOS()) {
      FontMetrics fm = getFontMetrics(getFont());
      int padding = 28;
      int maxStringWidth = 0;
      // One height, the seven button's preferred height, is used for both groups.
      int preferredHeight = (seven).getPreferredSize().height;
      
      // get the maximum button string width.
      maxStringWidth = Math.max(fm.stringWidth((seven).getText()), fm.stringWidth((eight)
          .getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((nine).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((divide).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((four).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((five).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((six).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((multiply).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((one).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((two).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((three).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((minus).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((zero).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((dot).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((plus).getText()));
      
      maxStringWidth += padding;
      
      (seven).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (eight).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (nine).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (divide).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (four).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (five).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (six).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (multiply).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (one).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (two).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (three).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (minus).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (zero).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (dot).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (plus).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      
      // normalize width for second panel.
      // get the maximum button string width.
      maxStringWidth = Math.max(fm.stringWidth((lessThan).getText()), fm.stringWidth((greaterThan).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((doubleQuote).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((lessThanEqualTo).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((greaterThanEqualTo).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((singleQuote).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((leftBracket).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((rightBracket).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((percent).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((equal).getText()));
      maxStringWidth = Math.max(maxStringWidth, fm.stringWidth((notEqual).getText()));

      maxStringWidth += padding;
      
      (lessThan).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (greaterThan).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (doubleQuote).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (lessThanEqualTo).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (greaterThanEqualTo).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (singleQuote).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (leftBracket).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (rightBracket).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (percent).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (equal).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
      (notEqual).setPreferredSize(new Dimension(maxStringWidth, preferredHeight));
    }
    
    // Digits Panel GridBag constraints
    gridBagConstraints = new GridBagConstraints();
    // A four-column keypad: 7 8 9 /, then 4 5 6 *, then 1 2 3 -, and finally 0 spanning two
    // columns, dot and plus.
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = QueryEditor._insets_2_2_2_2;
    gridBagLayout8.setConstraints(seven, gridBagConstraints);

    gridBagConstraints.gridx = 1;
    gridBagLayout8.setConstraints(eight, gridBagConstraints);

    gridBagConstraints.gridx = 2;
    gridBagLayout8.setConstraints(nine, gridBagConstraints);

    gridBagConstraints.gridx = 3;
    gridBagLayout8.setConstraints(divide, gridBagConstraints);

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagLayout8.setConstraints(four, gridBagConstraints);

    gridBagConstraints.gridx = 1;
    gridBagLayout8.setConstraints(five, gridBagConstraints);

    gridBagConstraints.gridx = 2;
    gridBagLayout8.setConstraints(six, gridBagConstraints);

    gridBagConstraints.gridx = 3;
    gridBagLayout8.setConstraints(multiply, gridBagConstraints);

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagLayout8.setConstraints(one, gridBagConstraints);

    gridBagConstraints.gridx = 1;
    gridBagLayout8.setConstraints(two, gridBagConstraints);

    gridBagConstraints.gridx = 2;
    gridBagLayout8.setConstraints(three, gridBagConstraints);

    gridBagConstraints.gridx = 3;
    gridBagLayout8.setConstraints(minus, gridBagConstraints);

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 2;
    gridBagLayout8.setConstraints(zero, gridBagConstraints);

    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridwidth = 1;
    gridBagLayout8.setConstraints(dot, gridBagConstraints);

    gridBagConstraints.gridx = 3;
    // Giving weighty only to the last row lets it take any extra height, so the rows above stay at
    // their natural size.
    gridBagConstraints.weighty = 1.0;
    gridBagLayout8.setConstraints(plus, gridBagConstraints);

    // Operators Panel GridBag constraints
    gridBagConstraints = new GridBagConstraints();
    // A three-column grid: < > and double quote, then <= >= and single quote, then ( ) %, and
    // finally = across two columns and <>.
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = QueryEditor._insets_2_2_2_2;
    gridBagLayout9.setConstraints(lessThan, gridBagConstraints);

    gridBagConstraints.gridx = 1;
    gridBagLayout9.setConstraints(greaterThan, gridBagConstraints);

    gridBagConstraints.gridx = 2;
    gridBagLayout9.setConstraints(doubleQuote, gridBagConstraints);

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagLayout9.setConstraints(lessThanEqualTo, gridBagConstraints);

    gridBagConstraints.gridx = 1;
    gridBagLayout9.setConstraints(greaterThanEqualTo, gridBagConstraints);

    gridBagConstraints.gridx = 2;
    gridBagLayout9.setConstraints(singleQuote, gridBagConstraints);

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagLayout9.setConstraints(leftBracket, gridBagConstraints);

    gridBagConstraints.gridx = 1;
    gridBagLayout9.setConstraints(rightBracket, gridBagConstraints);

    gridBagConstraints.gridx = 2;
    gridBagLayout9.setConstraints(percent, gridBagConstraints);

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 2;
    gridBagLayout9.setConstraints(equal, gridBagConstraints);

    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.weighty = 1.0;
    gridBagLayout9.setConstraints(notEqual, gridBagConstraints);

    // Keywords Panel GridBag constraints
    gridBagConstraints = new GridBagConstraints();
    // Keyword rows: the subquery icon, then NOT across three cells; BETWEEN across three, then IS;
    // IN, then LIKE; AND across three, then OR.
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.insets = QueryEditor._insets_2_2_2_2;
    gridBagLayout10.setConstraints(subquery, gridBagConstraints);

    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagLayout10.setConstraints(not, gridBagConstraints);

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 3;
    gridBagLayout10.setConstraints(between, gridBagConstraints);

    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridwidth = 1;
    gridBagLayout10.setConstraints(is, gridBagConstraints);

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagLayout10.setConstraints(in, gridBagConstraints);

    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagLayout10.setConstraints(like, gridBagConstraints);

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 3;
    gridBagLayout10.setConstraints(and, gridBagConstraints);

    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridwidth = 1;
    gridBagLayout10.setConstraints(or, gridBagConstraints);

    // pack calls the overridden getPreferredSize, so the dialog comes out at 600 by 550 whatever
    // its contents need. Resizing is then switched off so that size stays fixed.
    pack();

    // prevent the dialog from being resized.
    setResizable(false);

    // set the dialog default location - center on the parent window
    setLocationRelativeTo(owner);
  }

  /**
   * Convenience form that opens the dialog with empty text.
   */
  int showExpressionEditor(String name) {
    return showExpressionEditor(name, "");
  }

  /**
   * Returns only when the modal dialog is hidden, and gives back whatever the closing handler
   * stored. The name is added to the title, so "Price" gives the localized title followed by " -
   * Price". The text e replaces anything left over from a previous showing.
   */
  int showExpressionEditor(String name, String e) {
    setTitle(parentForm.getI18NMessage("expressioneditor.edit_expression") + " - " + name);
    expression.setText(e);
    expression.requestFocus();
    setVisible(true);
    return _returnValue;
  }

  /**
   * Showing moves the help viewer, if there is one, to this dialog's page and makes sure the
   * window is on screen before the modal show. Hiding switches help back to the parent, but only
   * while parentForm is still set, because destroy clears it.
   */
  public void setVisible(boolean b) {
    if(b) {
      if(QueryEditor._helpViewer != null)
        QueryEditor._helpViewer.turnPageSilent("HELP_QUERY_EDITOR_EXPRESSION_EDITOR", parentForm._parentWindow);
      UIUtils.ensureWindowIsVisible(this);
      super.setVisible(true);
    } else {
      super.setVisible(false);
      if(parentForm != null)
        parentForm.showHelpSilent();
    }
  }
  
  /**
   * Returns the editor text as it stands, whatever result the dialog returned. It must be called
   * before destroy, which sets the editor to null.
   */
  String getExpression() {
    return expression.getText();
  }

  /**
   * Preferred size is tied to the minimum, which fixes what pack produces.
   */
  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  /**
   * A fixed 600 by 550 size; because getPreferredSize returns this too, it is the size the dialog
   * is packed to.
   */
  public Dimension getMinimumSize() {
    return new Dimension(600, 550);
  }
}

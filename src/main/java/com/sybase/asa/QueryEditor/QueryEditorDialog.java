package com.sybase.asa.QueryEditor;

import com.sybase.customization.CustomizeDialog;
import com.sybase.treeTable.TreeTableModel;
import com.sybase.util.ExceptionHandler;
import com.sybase.util.Platform;
import com.sybase.util.SybButton;
import com.sybase.util.SybLabel;
import com.sybase.util.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/** The dialog class for the query editor.
 **/
public class QueryEditorDialog extends JDialog
    implements WindowListener, ActionListener, ComponentListener
{
    private SybButton _okButton = new SybButton();
    private SybButton _cancelButton = new SybButton();
    private SybButton _customizeButton = new SybButton();
    private SybButton _helpButton = new SybButton();
    private QueryEditor _qe;
    private QueryModel _qm;
    private Connection _connection;
    private boolean _derived;
    /**
     * Holds the result returned by open(): 0 after OK; 1 after Cancel, Escape or closing the
     * window.
     */
    int _whichButtonClicked;

    /** Construct a QueryEditorDialog with the specified parent, 
     ** connection and help folder.  The dialog is not shown as a 
     ** derived table.
     **/
    public QueryEditorDialog(Frame     parent, 
			     Connection connection,
                             String    helpFolder)
    {
	super(parent);
	init(parent, connection, false, "", helpFolder, null) ;
    }

    /** Construct a QueryEditorDialog with the specified parent, 
     ** connection, derived table flag and name.
     **/
    public QueryEditorDialog(Frame     parent, 
                             Connection connection,
                             boolean    derived, 
                             String     name)
    {
        super(parent);
        init(parent, connection, derived, name, null, null);
    }

    /** Construct a QueryEditorDialog with the specified parent, 
     ** connection and help folder.  The dialog is not shown as a 
     ** derived table.
     **/
    public QueryEditorDialog(Dialog parent, 
			     Connection connection,
                             String    helpFolder)
    {
	super(parent);
	init(parent, connection, false, "", helpFolder, null) ;
    }

    /** Construct a QueryEditorDialog with the specified parent, 
     ** connection, derived table flag and name.
     **/
    public QueryEditorDialog(Dialog     parent, 
                             Connection connection,
                             boolean   derived, 
                             String    name)
    {
        super(parent);
        init(parent, connection, derived, name, null, null);
    }

    /** Construct a QueryEditorDialog with the specified parent, 
     ** connection, help folder and query editor class.  The dialog
     ** is not shown as a derived table.
     **/
    public QueryEditorDialog(Frame     parent, 
			     Connection connection,
                             String    helpFolder,
                             Class qeClass)
    {
	super(parent);
	init(parent, connection, false, "", helpFolder, qeClass) ;
    }

    /** Construct a QueryEditorDialog with the specified parent, 
     ** connection, derived table flag, name and query editor class.
     **/
    public QueryEditorDialog(Frame     parent, 
                             Connection connection,
                             boolean    derived, 
                             String     name,
                             Class      qeClass)
    {
        super(parent);
        init(parent, connection, derived, name, null, qeClass);
    }

    /** Construct a QueryEditorDialog with the specified parent, 
     ** connection, help folder and query editor class.  The dialog
     ** is not shown as a derived table.
     **/
    public QueryEditorDialog(Dialog parent, 
			     Connection connection,
                             String    helpFolder,
                             Class qeClass)
    {
	super(parent);
	init(parent, connection, false, "", helpFolder, qeClass) ;
    }

    /** Construct a QueryEditorDialog with the specified parent, 
     ** connection, derived table flag, name and query editor class.
     **/
    public QueryEditorDialog(Dialog     parent, 
                             Connection connection,
                             boolean   derived, 
                             String    name,
                             Class     qeClass)
    {
        super(parent);
        init(parent, connection, derived, name, null, qeClass);
    }

    /** Finish constructing the query editor dialog.
     **/
    private void init(Window parent, Connection connection,
		      boolean derived, String name,
                      String helpFolder, Class qeClass)
    {
        // Modal, so the setVisible(true) call in open() blocks until hideDialog() hides the
        // dialog, and only then is the result read.
        setModal(true);
        setTitle(derived, name);
	_connection = connection;
        _derived = derived;
        // Escape performs the same steps as the Cancel button: result 1, then hideDialog().
        Action cancelAction = new AbstractAction() {
            public final void actionPerformed(ActionEvent e) {
                _whichButtonClicked = 1;
                hideDialog();
            }
        };
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        // Create the query editor to put in the dialog.
        // If they have given a class to use use this.
        // otherwise just take the default.
        if (qeClass == null) {
            _qe = new QueryEditor(this, _connection);
        } else {
            Constructor constructor = null;
            // Find the Constructor with the correct signature we need.
            try {
                // A supplied class must declare a public constructor taking (Dialog, Connection)
                // and must be a QueryEditor subclass; this dialog is passed as the Dialog.
                Class[] formalArgs = new Class[2];
                formalArgs[0] =  Dialog.class;
                formalArgs[1] =  Connection.class;
                constructor = qeClass.getConstructor(formalArgs);
            } catch (NoSuchMethodException e) {
                ExceptionHandler.handleException(e);
            } catch (SecurityException e) {
                ExceptionHandler.handleException(e);
            }

            // Create an instance of the class we want.
            try {
                // Reflection failures are passed to ExceptionHandler rather than thrown out of the
                // constructor.
                _qe = (QueryEditor)constructor.newInstance(this, _connection);
            } catch (InstantiationException e) {
                ExceptionHandler.handleException(e);
            } catch (IllegalAccessException e) {
                ExceptionHandler.handleException(e);
            } catch (IllegalArgumentException e) {
                ExceptionHandler.handleException(e);
            } catch (InvocationTargetException e) {
                ExceptionHandler.handleException(e);
            }
        }

	Container      contentPane = getContentPane();
	contentPane.setLayout(new BorderLayout());

	GridBagLayout  layout = new GridBagLayout();
	Container      buttons = new JPanel();
	buttons.setLayout(layout);
	contentPane.add(buttons, BorderLayout.SOUTH);

	// Just lay the buttons out in order...
	buttons.add(_okButton);
	buttons.add(_cancelButton);
	buttons.add(_customizeButton);
        // The help button is added only when the editor shows help. Its constraints and listener
        // are still set below, and the other buttons keep their columns either way.
        if (_qe.isShowingHelp()) {
	    buttons.add(_helpButton);
        }
        // Add in a filler glue thing.
        SybLabel fillerLabel = new SybLabel(" ");
        // The filler takes column 0 with weightx 1, so it absorbs the spare width and the buttons
        // stay at the right.
        buttons.add(fillerLabel);

	// Configure the buttons...
	_okButton.setText(QueryEditor.getI18NMessage("queryeditordialog.ok"));
        ((AbstractButton)_okButton).addActionListener(this);
	_cancelButton.setText(QueryEditor.getI18NMessage("queryeditordialog.cancel"));
	((AbstractButton)_cancelButton).addActionListener(this);
        // WHEN_IN_FOCUSED_WINDOW lets Escape cancel from whichever component in the dialog has
        // focus, not only from the Cancel button.
        InputMap inputMap = ((JComponent)_cancelButton).getInputMap(
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = ((JComponent)_cancelButton).getActionMap();
        if (inputMap != null && actionMap != null) {
            inputMap.put(escape, "cancel");
            actionMap.put("cancel", cancelAction);
        }
	if (Platform.isMacOS()) {
	    _customizeButton.setText(QueryEditor.getI18NMessage(
	        "queryeditordialog.customize_Mac"));
	} else {
	    _customizeButton.setText(QueryEditor.getI18NMessage(
		"queryeditordialog.customize"));
	}
        ((AbstractButton)_customizeButton).addActionListener(this);

	_helpButton.setText(QueryEditor.getI18NMessage("queryeditordialog.help"));
        ((AbstractButton)_helpButton).addActionListener(this);

	// One constraints object is reused. GridBagLayout.setConstraints keeps its own copy, so later
	// changes do not alter buttons already set.
	GridBagConstraints c = new GridBagConstraints();
	c.anchor = GridBagConstraints.EAST;
	c.gridx = 1;
	c.gridy = 0;
        c.insets = QueryEditor._insets_5_5_5_5;
        // OK is padded 30 pixels wider; the other buttons get 10.
        c.ipadx = 30;
	layout.setConstraints(_okButton, c);

	c.gridx = 2;
	c.ipadx = 10;
	layout.setConstraints(_cancelButton, c);

	c.gridx = 3;
	c.ipadx = 10;
	layout.setConstraints(_customizeButton, c);

	c.gridx = 4;
	c.ipadx = 10;
	layout.setConstraints(_helpButton, c);

	// Anchor, fill and weight are changed last, so only the filler label gets them.
	c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
	c.gridx = 0;
        c.weightx = 1;
	layout.setConstraints(fillerLabel, c);

        // If we have not been given any help folder then just go with
        // the default QueryEditor one.
        if (helpFolder != null) {
	    _qe.setHelpFolder(helpFolder);
        }

        /* Set the type of the tables that we want to show in the table page. */
        _qe.setInitialTableType("TABLE");

        /* Add in the query editor. */
	contentPane.add(_qe, BorderLayout.CENTER);

        /* Sort out the model stuff. */
        if (_qm == null) {
            _qm = _qe.newQueryModel();
        }
        _qe.setModel(_qm);
        // The join page's tree table must be given the model's join model, and its columns set up
        // again, whenever the model changes.
        _qe._joinPage._treeTable.setTreeTableModel((TreeTableModel)_qm.getJoinModel());
        _qe._joinPage.setupColumns();

        /* Add in to listen for events in this dialog */
	addWindowListener(this);

	/* Let the dialog pick its own preferred size. */
	pack();
        setLocationRelativeTo(parent);	// parent may be null

	// If we are showing a derived table then just move it along
        // a little to give the new title room and then leave it
        // alone.
        if (_derived) {
            // A derived table is shifted 20 pixels right and down from its centred position. No
            // properties are loaded or stored for it.
            Point p = getLocation();
            p.x = p.x + 20;
            p.y = p.y + 20;
            setLocation(p);
        } else {

            // Otherwise for a main query editor we want to restore all the
            // things like location and size and divider positions.
            _qe.loadProperties();

            // Store the final positions so we can tidy them up if
            // they end up offscreen while being loaded.
            int x = _qe.getFrameX();
            int y = _qe.getFrameY();
            int width = _qe.getFrameWidth();
            int height = _qe.getFrameHeight();

            // Get the current bounds; where a property is unset (-1)
            // these are used instead.
            Rectangle bounds = getBounds();

            // Find out how big the screen is so we can make sure we are not
            // off screen.
            Dimension screenSize = getToolkit().getScreenSize();
            // -1 marks a property that was never stored; the packed, centred bounds fill in for
            // it.
            if (x == -1) {
                x = bounds.x;
            }
            if (y == -1) {
                y = bounds.y;
            }
            if (width == -1) {
                width = bounds.width;
            }
            if (height == -1) {
                height = bounds.height;
            }

            // If it looks like we are off the screen then move it back onto the screen.
            if ((x + 60) > screenSize.width) {
                x = screenSize.width - (width / 2);
            }
            if ((y + 60) > screenSize.height) {
                y = screenSize.height - (height / 2);
            }
            // Set the bounds now so we can finish setting up the divider location and
            // start listenning for new bounds.
            setBounds(x, y, width, height);
        }

        // Set the divider position now that the properties are loaded.
        _qe._splitPane.setDividerLocation(_qe.getDividerLocation());

        // If we resize it lets quickly store the properties
        addComponentListener(this);
    }

    /** Set the title of the dialog. */
    void setTitle(boolean derived, String name)
    {
	// name must not be null. An empty name selects the message without the name appended.
	if (derived) {
            if (name.length() > 0) {
                setTitle(QueryEditor.getI18NMessage(
                    "queryeditordialog.derived_table:") + name);
            } else {
                setTitle(QueryEditor.getI18NMessage(
                    "queryeditordialog.derived_table"));
            }
        } else {
            if (name.length() > 0) {
                setTitle(QueryEditor.getI18NMessage(
                    "queryeditordialog.subquery:") + name);
            } else {
                setTitle(QueryEditor.getI18NMessage(
                    "queryeditordialog.subquery"));
            }
        }
    }
    
    /** Make the query editor dialog visible.
     **/
    public int open()
    {
        // Refresh the matching tables for the selected table type.
        if (_qe._tablePage != null) {
            // Refreshes the table list for the selected table type before showing. This is skipped
            // when there is no table page or nothing is selected.
            if (_qe._tablePage._tableType.getSelectedItem() != null) {
                _qe.updateMatchingTables(_qe._tablePage._tableType.getSelectedItem().toString());
            }
        }

        UIUtils.ensureWindowIsVisible(QueryEditorDialog.this);
        // Returns only once the dialog is hidden, because the dialog is modal.
        setVisible(true);
	return _whichButtonClicked;
    }

    /** Return a vector of all the columns that
     ** are displayed in this dialog.  Asterisks
     ** are expanded.
     **/
    public Vector getColumnStrings()
    {
        // Each column is listed by its alias, or by its name when the alias is empty, and is
        // wrapped in double quotes.
        Vector columnStrings = new Vector();
        List columns = getModel().getColumns();
        int size = columns.size();
        for (int i = 0; i < size; i++) {
            ColumnModel cm = (ColumnModel)columns.get(i);
            String name = cm.getAlias();
            if (name.length() == 0) {
                name = cm.getName();
            }
            if (name.equals("*")) {
                // "*" expands to every column of its table; element 0 of each returned row is
                // taken as the column name.
                List cols = _qe.getColumns(
                                        cm.getTableModel().getDatabase(),
                                        cm.getTableModel().getOwner(),
                                        cm.getTableModel().getName());
                int csize = cols.size();
                for (int j = 0; j < csize; j++) {
                    Object objs[] = (Object[])cols.get(j);
                    columnStrings.add("\"" + objs[0] + "\"");
                }
            } else {
                columnStrings.add('"' + name + '"');
            }
        }
        return columnStrings;
    }

    /** Does nothing. 
     */
    public void windowClosed(WindowEvent e) {}

    /** Does nothing. 
     */
    public void windowOpened(WindowEvent e) {}

    /** Hide the dialog when the window is closed.
     */
    public void windowClosing(WindowEvent e)
    {
	// Closing the window counts as Cancel.
	_whichButtonClicked = 1;
	hideDialog();
    }

    /** Does nothing. 
     */
    public void windowIconified(WindowEvent e) {}

    /** Does nothing. 
     */
    public void windowActivated(WindowEvent e) {}

    /** Does nothing. 
     */
    public void windowDeiconified(WindowEvent e) {}

    /** Does nothing. 
     */
    public void windowDeactivated(WindowEvent e) {}


    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

	if (source == _okButton) {
	    _whichButtonClicked = 0;
	    hideDialog();
	} else if (source == _cancelButton) {
	    _whichButtonClicked = 1;
	    hideDialog();
	} else if (source == _customizeButton) {
	    // Customize opens a separate dialog and leaves this one open.
	    CustomizeDialog cd = _qe.getCustomizeDialog(QueryEditorDialog.this);
	    cd.selectComponent(_qe);
            UIUtils.ensureWindowIsVisible(cd);
	    ((Component)cd).setVisible(true);
	} else if (source == _helpButton) {
	    _qe.showContextHelp();
	}

    }

    public void componentHidden(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}

    // Whenever we resize the window we need to store the properties so they get stored correctly.
    public void componentResized(ComponentEvent e) {

        // Make sure we don't go less then the normal min.
        int width = getWidth();
        int height = getHeight();
        if (width < _qe.getMinimumSize().width) {
            width = _qe.getMinimumSize().width;
        }
        if (height < _qe.getMinimumSize().height) {
            height = _qe.getMinimumSize().height;
        }
        setBounds(getX(), getY(), width, height);

        // If we are the actual main query editor then store the size.
        if (_derived == false) {
            // Only the main editor stores its size, and it does so on every resize. Position is
            // stored in hideDialog().
            _qe.setFrameWidth(width);
            _qe.setFrameHeight(height);
            _qe.storeProperties();
        }

        // Keep the divider within its limits.
        if (_qe._splitPane.getDividerLocation() < _qe._splitPane.getMinimumDividerLocation()) {
            _qe._splitPane.setDividerLocation(_qe._splitPane.getMinimumDividerLocation());
        }
        if (_qe._splitPane.getDividerLocation() > _qe._splitPane.getMaximumDividerLocation()) {
            _qe._splitPane.setDividerLocation(_qe._splitPane.getMaximumDividerLocation());
        }
    }
    public void componentShown(ComponentEvent e) {}

    final void hideDialog()
    {
        // The editor's statement is closed on every path that hides the dialog.
        _qe.closeStatement();

        // Save away all the information so we can reload it next time we start.
        // We do not save anything for a derived table.
        if (_derived == false) {
            // The main editor saves the divider and position here, because its size is already
            // saved on each resize.
            _qe.setDividerLocation(_qe._splitPane.getDividerLocation());
            // Only store the x,y positions.
            _qe.setFrameX(getX());
            _qe.setFrameY(getY());
            _qe.storeProperties();
        }

	// Hiding ends the modal wait in open().
	setVisible(false);
    }
    
    /** Set the query model which is shown in this dialog.
     **/
    public void setModel(QueryModel qm)
    {
	// This can be called after construction; the join page is rewired in the same way as in
	// init().
	_qm = qm;
	if (_qe != null) {
	    _qe.setModel(_qm);
	    _qe._joinPage._treeTable.setTreeTableModel((TreeTableModel)_qm.getJoinModel());
	    _qe._joinPage.setupColumns();
	}
    }

    /** Get the query model which is shown in this dialog.
     **/
    public QueryModel getModel()
    {
	// Reads the model from the editor, not from the _qm field.
	return _qe.getModel();
    }

    /** Get the query editor contained within this dialog.
     **/
    public QueryEditor getQueryEditor()
    {
	return _qe;
    }

    /** Set the connection for the embedded query editor.
     */
    public void setConnection(Connection conn)
    {
	_connection = conn;
	if (_qe != null) {
	    _qe.setConnection(_connection);
	}
    }

    /** When the time comes to tidy up lets destroy everything we can think of.
     **/
    public void destroy()
    {
        // Afterwards the editor, buttons, model and connection are released, and the dialog must
        // not be used again.
        _qe.destroy();
	((AbstractButton)_okButton).removeActionListener(this);
        ((AbstractButton)_cancelButton).removeActionListener(this);
        ((AbstractButton)_customizeButton).removeActionListener(this);
        ((AbstractButton)_helpButton).removeActionListener(this);
	removeWindowListener(this);
        removeComponentListener(this);
	_okButton = null;
        _cancelButton = null;
        _customizeButton = null;
        _helpButton = null;
	_qe = null;
	_qm = null;
	_connection = null;
	transferFocus();
    }
}

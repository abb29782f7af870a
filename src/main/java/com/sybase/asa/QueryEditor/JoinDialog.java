package com.sybase.asa.QueryEditor;

import com.sybase.util.SybButton;
import com.sybase.util.SybLabel;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 *  <p>A modal dialog that edits a nested join (the side of a join that is
 *  itself a join) in a tree table like the Joins page, and shows the
 *  resulting join expression.</p>
 */
class JoinDialog extends JDialog implements ActionListener, QueryModelListener, PropertyChangeListener
{
	static final int CANCEL = 0;
	static final int OK = 1;

	private QueryEditor __parentForm;
	private DefaultJoinModel _joinModel;
	private JoinPage _joinPage = new JoinPage();
	private JTextField _joinCondition = new JTextField();
	private SybButton _okButton = new SybButton();
	private SybButton _cancelButton = new SybButton();
	private int _returnValue = CANCEL;

	/**
	 *  Constructor for a dialog owned by a dialog.
	 *
	 *@param  parent      the owner
	 *@param  parentForm  the query editor
	 *@param  joinModel   the nested join to edit
	 */
	JoinDialog( Dialog parent, QueryEditor parentForm, DefaultJoinModel joinModel )
	{
		super( parent, true );
		init( parent, parentForm, joinModel );
	}

	/**
	 *  Constructor for a dialog owned by a frame.
	 *
	 *@param  parent      the owner, may be null
	 *@param  parentForm  the query editor
	 *@param  joinModel   the nested join to edit
	 */
	JoinDialog( Frame parent, QueryEditor parentForm, DefaultJoinModel joinModel )
	{
		super( parent, true );
		init( parent, parentForm, joinModel );
	}

	private void init( Window parent, QueryEditor parentForm, DefaultJoinModel joinModel )
	{
		__parentForm = parentForm;
		_joinModel = joinModel;
		setTitle( QueryEditor.getI18NMessage( "joinpage.editing" ) );

		_joinPage.create( parentForm, joinModel );
		// nodes added or removed and tables chosen are told to the query model;
		// a cell edit ends with the tree table's editor being removed
		__parentForm.getModel().addQueryModelListener( this );
		_joinPage._treeTable.addPropertyChangeListener( "tableCellEditor", this );

		SybLabel joinsLabel = new SybLabel();
		joinsLabel.setText( QueryEditor.getI18NMessage( "joinpage.joins" ) );
		joinsLabel.setLabelFor( _joinPage._treeTable );
		SybLabel conditionLabel = new SybLabel();
		conditionLabel.setText( QueryEditor.getI18NMessage( "joinpage.joinCondition" ) );
		conditionLabel.setLabelFor( _joinCondition );
		_joinCondition.setEditable( false );
		updateJoinCondition();

		_okButton.setText( QueryEditor.getI18NMessage( "queryeditordialog.ok" ) );
		_okButton.addActionListener( this );
		_cancelButton.setText( QueryEditor.getI18NMessage( "queryeditordialog.cancel" ) );
		_cancelButton.addActionListener( this );
		getRootPane().setDefaultButton( _okButton );
		getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "cancel" );
		getRootPane().getActionMap().put( "cancel", new AbstractAction()
		{
			public void actionPerformed( ActionEvent e )
			{
				close( CANCEL );
			}
		} );
		addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				close( CANCEL );
			}
		} );

		Container pane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		pane.setLayout( layout );
		JPanel buttons = new JPanel();
		buttons.add( _okButton );
		buttons.add( _cancelButton );
		pane.add( joinsLabel );
		pane.add( _joinPage );
		pane.add( conditionLabel );
		pane.add( _joinCondition );
		pane.add( buttons );

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.weightx = 1.0;
		c.insets = QueryEditor._insets_5_5_0_5;
		c.gridy = 0;
		layout.setConstraints( joinsLabel, c );
		c.gridy = 2;
		layout.setConstraints( conditionLabel, c );
		c.gridy = 3;
		c.insets = QueryEditor._insets_0_5_5_5;
		layout.setConstraints( _joinCondition, c );
		c.gridy = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		layout.setConstraints( _joinPage, c );
		c.gridy = 4;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.weighty = 0.0;
		layout.setConstraints( buttons, c );

		pack();
		setSize( 640, 420 );
		setLocationRelativeTo( parent );
	}

	/**
	 *  Shows the dialog until OK or Cancel.
	 *
	 *@return    1 for OK, 0 for Cancel
	 */
	int showJoinDialog()
	{
		_returnValue = CANCEL;
		setVisible( true );
		return _returnValue;
	}

	/**
	 *  Destroys the dialog.
	 */
	void destroy()
	{
		_okButton.removeActionListener( this );
		_cancelButton.removeActionListener( this );
		__parentForm.getModel().removeQueryModelListener( this );
		_joinPage._treeTable.removePropertyChangeListener( "tableCellEditor", this );
		_joinPage.destroy();
		dispose();
		__parentForm = null;
		_joinModel = null;
		_joinPage = null;
	}

	private void close( int returnValue )
	{
		if( _joinPage._treeTable.isEditing() )
		{
			_joinPage._treeTable.getCellEditor().stopCellEditing();
		}
		_returnValue = returnValue;
		setVisible( false );
	}

	// shows the join expression being edited
	private void updateJoinCondition()
	{
		_joinCondition.setText( _joinModel.getJoinStatement() );
	}

	public void actionPerformed( ActionEvent e )
	{
		close( e.getSource() == _okButton ? OK : CANCEL );
	}

	public void queryChanged( QueryModelEvent e )
	{
		updateJoinCondition();
	}

	public void propertyChange( PropertyChangeEvent e )
	{
		updateJoinCondition();
	}
}

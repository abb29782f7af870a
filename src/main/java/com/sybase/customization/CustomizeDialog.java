package com.sybase.customization;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  <p>A CustomizeDialog is the modal dialog in which the user changes the
 *  settings of Customizables.  The left side lists a group (title and icon)
 *  for each Customizable; the right side shows the pages of the selected
 *  group.  Every time the dialog is shown it takes new pages from the
 *  Customizables and initializes them.  OK validates every page and then
 *  lets every Customizable accept the changes; Cancel lets them reject the
 *  changes.  Either way the pages are then destroyed.</p>
 */
public class CustomizeDialog extends JDialog implements ActionListener, ListSelectionListener, ChangeListener {
	private final List<Group> _groups = new ArrayList<Group>();
	private final DefaultListModel<Group> _groupListModel = new DefaultListModel<Group>();
	private final JList<Group> _groupList = new JList<Group>( _groupListModel );
	private final CardLayout _cards = new CardLayout();
	private final JPanel _pagePanel = new JPanel( _cards );
	private final JButton _okButton = new JButton( "OK" );
	private final JButton _cancelButton = new JButton( "Cancel" );
	private final JButton _helpButton = new JButton( "Help" );


	/**
	 *  The pages of one Customizable.
	 */
	private static class Group {
		final Customizable customizable;
		final JTabbedPane tabs = new JTabbedPane();
		CustomizationPage[] pages;

		Group( Customizable customizable ) {
			this.customizable = customizable;
		}

		public String toString() {
			return customizable.getCustomizationGroupTitle();
		}
	}


	/**
	 *  Constructor for the CustomizeDialog object.
	 *
	 *@param  owner  the dialog it belongs to
	 */
	public CustomizeDialog( Dialog owner ) {
		super( owner, true );
		init();
	}


	/**
	 *  Constructor for the CustomizeDialog object.
	 *
	 *@param  owner  the frame it belongs to, may be null
	 */
	public CustomizeDialog( Frame owner ) {
		super( owner, true );
		init();
	}


	private void init() {
		setTitle( "Customize" );
		_groupList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		_groupList.setCellRenderer( new DefaultListCellRenderer() {
			public Component getListCellRendererComponent( JList<?> list, Object value, int index,
														   boolean isSelected, boolean cellHasFocus ) {
				super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
				setIcon( ( ( Group ) value ).customizable.getCustomizationGroupIcon() );
				return this;
			}
		} );
		_groupList.addListSelectionListener( this );

		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		JButton[] all = { _okButton, _cancelButton, _helpButton };
		for( int i = 0; i < all.length; i++ ) {
			all[ i ].getAccessibleContext().setAccessibleName( all[ i ].getText() );
			all[ i ].addActionListener( this );
			buttons.add( all[ i ] );
		}
		getRootPane().setDefaultButton( _okButton );
		getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put(
			KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "cancel" );
		getRootPane().getActionMap().put( "cancel", new AbstractAction() {
			public void actionPerformed( ActionEvent e ) {
				cancel();
			}
		} );

		JPanel content = new JPanel( new BorderLayout( 8, 8 ) );
		content.setBorder( BorderFactory.createEmptyBorder( 8, 8, 0, 8 ) );
		content.add( new JScrollPane( _groupList ), BorderLayout.WEST );
		content.add( _pagePanel, BorderLayout.CENTER );
		getContentPane().add( content, BorderLayout.CENTER );
		getContentPane().add( buttons, BorderLayout.SOUTH );

		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e ) {
				cancel();
			}
		} );
	}


	/**
	 *  Adds the group of pages of a Customizable.
	 *
	 *@param  customizable  the Customizable
	 */
	public void addCustomizationPages( Customizable customizable ) {
		Group group = new Group( customizable );
		group.tabs.addChangeListener( this );
		_groups.add( group );
		_pagePanel.add( group.tabs, String.valueOf( _groups.size() - 1 ) );
		loadPages( group );
		_groupListModel.addElement( group );
		if( _groupList.getSelectedIndex() < 0 ) {
			_groupList.setSelectedIndex( 0 );
		}
	}


	/**
	 *  Selects the group of a Customizable.
	 *
	 *@param  customizable  the Customizable, added before
	 */
	public void selectComponent( Customizable customizable ) {
		for( int i = 0; i < _groups.size(); i++ ) {
			if( _groups.get( i ).customizable == customizable ) {
				_groupList.setSelectedIndex( i );
			}
		}
	}


	/**
	 *  Shows or hides the dialog; shown, it has new, initialized pages and
	 *  blocks until the user closes it.
	 *
	 *@param  visible  true to show
	 */
	public void setVisible( boolean visible ) {
		if( visible ) {
			for( int i = 0; i < _groups.size(); i++ ) {
				loadPages( _groups.get( i ) );
			}
			if( getWidth() == 0 || getHeight() == 0 ) {
				pack();
			}
		}
		super.setVisible( visible );
	}


	/**
	 *  Releases the pages and the dialog.
	 */
	public void destroy() {
		releasePages();
		_groups.clear();
		_groupListModel.clear();
		_pagePanel.removeAll();
		dispose();
	}


	private void loadPages( Group group ) {
		if( group.pages != null ) {
			return;
		}
		group.pages = group.customizable.getCustomizationPages();
		for( int i = 0; i < group.pages.length; i++ ) {
			group.pages[ i ].initialize();
			group.tabs.addTab( group.pages[ i ].getTitle(), group.pages[ i ].getComponent() );
		}
	}


	private void releasePages() {
		for( int i = 0; i < _groups.size(); i++ ) {
			Group group = _groups.get( i );
			if( group.pages != null ) {
				for( int j = 0; j < group.pages.length; j++ ) {
					group.pages[ j ].destroy();
				}
				group.pages = null;
				group.tabs.removeAll();
			}
		}
	}


	private CustomizationPage currentPage() {
		int g = _groupList.getSelectedIndex();
		if( g < 0 ) {
			return null;
		}
		Group group = _groups.get( g );
		int p = group.tabs.getSelectedIndex();
		return ( group.pages == null || p < 0 ) ? null : group.pages[ p ];
	}


	private void ok() {
		for( int i = 0; i < _groups.size(); i++ ) {
			Group group = _groups.get( i );
			for( int j = 0; group.pages != null && j < group.pages.length; j++ ) {
				if( !group.pages[ j ].validateChanges() ) {
					_groupList.setSelectedIndex( i );
					group.tabs.setSelectedIndex( j );
					return;
				}
			}
		}
		for( int i = 0; i < _groups.size(); i++ ) {
			_groups.get( i ).customizable.acceptChanges();
		}
		close();
	}


	private void cancel() {
		for( int i = 0; i < _groups.size(); i++ ) {
			_groups.get( i ).customizable.rejectChanges();
		}
		close();
	}


	private void close() {
		releasePages();
		super.setVisible( false );
	}


	/**
	 *  Handles the OK, Cancel and Help buttons.
	 *
	 *@param  e  the action event
	 */
	public void actionPerformed( ActionEvent e ) {
		if( e.getSource() == _okButton ) {
			ok();
		}
		else if( e.getSource() == _cancelButton ) {
			cancel();
		}
		else if( currentPage() != null ) {
			currentPage().showHelp();
		}
	}


	/**
	 *  Shows the pages of the selected group.
	 *
	 *@param  e  the list selection event
	 */
	public void valueChanged( ListSelectionEvent e ) {
		int g = _groupList.getSelectedIndex();
		if( g >= 0 ) {
			_cards.show( _pagePanel, String.valueOf( g ) );
			stateChanged( null );
		}
	}


	/**
	 *  Makes the help of the page that became current the current help.
	 *
	 *@param  e  the change event of a group's tabs
	 */
	public void stateChanged( ChangeEvent e ) {
		CustomizationPage page = currentPage();
		if( page != null ) {
			page.updateHelp();
		}
	}
}

package com.sybase.storedProcedureParameterTable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.plaf.basic.ComboPopup;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sybase.resultSetTable.OnEdt;

import sastandin.SAServer;

/**
 *  The parameter table of the stand-in's sample procedure, filled in through
 *  its combo box editor.
 */
class StoredProcedureParameterTableTest {
	private Connection connection;
	private JFrame frame;
	private StoredProcedureParameterTable table;

	@BeforeEach
	void open() throws Exception {
		connection = SAServer.connect( "spt" );
		edt( () -> {
			table = new StoredProcedureParameterTable( connection, null, null, "sp_customer_orders" );
			frame = new JFrame();
			frame.getContentPane().add( new JScrollPane( table ) );
			frame.setSize( 500, 200 );
			frame.setVisible( true );
			return null;
		} );
	}

	@AfterEach
	void close() throws Exception {
		edt( () -> {
			frame.dispose();
			return null;
		} );
		connection.close();
	}

	@Test
	void callStatementCarriesTheValuesAndLeavesOutDefaultArguments() throws Exception {
		// Column 0 holds the parameter names in procedure order.
		assertEquals( "customer_state min_quantity", edt( () -> table.getValueAt( 0, 0 ) + " " + table.getValueAt( 1, 0 ) ) );
		type( 0, "NJ" );
		type( 1, "30" );
		String call = edt( () -> table.getCallStatement() );
		// The string value is quoted as a literal and the number is left bare.
		assertEquals( "CALL \"dba\".\"sp_customer_orders\"(\"customer_state\" = 'NJ',\"min_quantity\" = 30)", call );
		try( Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery( call ) ) {
			rs.next();
			// Exactly one row matches NJ with at least 30: its column 1 is 2001 and its column 4
			// is 36.
			assertEquals( "2001 36", rs.getInt( 1 ) + " " + rs.getInt( 4 ) );
			assertEquals( false, rs.next() );
		}

		// A parameter set back to its default leaves the argument list, down to empty parentheses
		// once both are default.
		chooseDefault( 1 );
		assertEquals( "CALL \"dba\".\"sp_customer_orders\"(\"customer_state\" = 'NJ')", edt( () -> table.getCallStatement() ) );
		chooseDefault( 0 );
		assertEquals( "CALL \"dba\".\"sp_customer_orders\"()", edt( () -> table.getCallStatement() ) );
		type( 1, "25" );
		// The quote is doubled in the literal, giving 'O''Brien'. Parameters still come out in row
		// order, though row 1 was typed first.
		type( 0, "O'Brien" );
		assertEquals( "CALL \"dba\".\"sp_customer_orders\"(\"customer_state\" = 'O''Brien',\"min_quantity\" = 25)",
			edt( () -> table.getCallStatement() ) );
	}

	/**
	 *  Types the text into the value cell of the row.
	 */
	private void type( int row, String text ) throws Exception {
		edt( () -> {
			table.editCellAt( row, 1 );
			( (JTextField) ( (JComboBox) table.getEditorComponent() ).getEditor().getEditorComponent() ).setText( text );
			return null;
		} );
	}

	/**
	 *  Opens the value cell's combo box and clicks "(Default)" in its list.
	 */
	private void chooseDefault( int row ) throws Exception {
		edt( () -> {
			table.editCellAt( row, 1 );
			JComboBox combo = (JComboBox) table.getEditorComponent();
			combo.setPopupVisible( true );
			// The popup is the UI's first accessible child, and the entry clicked is item 0 of its
			// list.
			JList list = ( (ComboPopup) combo.getUI().getAccessibleChild( combo, 0 ) ).getList();
			Rectangle item = list.getCellBounds( 0, 0 );
			// A press and a release, 2 pixels inside the item, are dispatched straight to the list
			// and act as a left click.
			for( int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED } ) {
				list.dispatchEvent( new MouseEvent( list, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
					item.x + 2, item.y + 2, 1, false, MouseEvent.BUTTON1 ) );
			}
			return null;
		} );
	}

	/**
	 * Runs the task on the event dispatch thread through OnEdt and returns its value to the test
	 * thread.
	 */
	private static <T> T edt( Callable<T> task ) throws Exception {
		return OnEdt.call( task );
	}
}

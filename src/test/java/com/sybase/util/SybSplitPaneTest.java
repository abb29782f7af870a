/*
 * Checks that a SybSplitPane nested in another loses its border, and that moving the outer divider
 * shifts the inner one so it keeps its absolute position.
 */
package com.sybase.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JLabel;
import javax.swing.JSplitPane;

import org.junit.jupiter.api.Test;

class SybSplitPaneTest {
	@Test
	void nestedSplitPaneLosesItsBorderAndKeepsItsDividerInPlace() {
		SybSplitPane right = new SybSplitPane( JSplitPane.HORIZONTAL_SPLIT, new JLabel( "a" ), new JLabel( "b" ) );
		assertNotNull( right.getBorder() );
		SybSplitPane outer = new SybSplitPane( JSplitPane.HORIZONTAL_SPLIT, new JLabel( "left" ), right );
		assertNull( right.getBorder() );

		outer.setDividerLocation( 200 );
		right.setDividerLocation( 150 );
		// The inner divider stays 350 pixels from the outer's left edge: 200+150, then 260+90,
		// then 220+130.
		outer.setDividerLocation( 260 );
		assertEquals( 90, right.getDividerLocation() );
		outer.setDividerLocation( 220 );
		assertEquals( 130, right.getDividerLocation() );
	}
}

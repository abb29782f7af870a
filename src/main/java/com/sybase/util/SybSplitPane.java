package com.sybase.util;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

/**
 *  <p>A SybSplitPane is a JSplitPane that keeps nested split panes tidy.  If
 *  one of its components is also a JSplitPane, the constructor will set its
 *  border property to null.</p>
 */
public class SybSplitPane extends JSplitPane implements PropertyChangeListener {
	/**
	 *  Constructor for the SybSplitPane object. A new JSplitPane is
	 *  constructed with
	 *      orientation set to JSplitPane.HORIZONTAL_SPLIT
	 *      continuousLayout set to false
	 *      newLeftComponent set to a JButton with the look and feel's left button text
	 *      newRightComponent set to a JButton with the look and feel's right button text
	 *
	 */
	public SybSplitPane() {
		// The default buttons are JButtons, not split panes, so the border stripping in the main
		// constructor never applies to them.
		this( HORIZONTAL_SPLIT, false,
			  new JButton( UIManager.getString( "SplitPane.leftButtonText" ) ),
			  new JButton( UIManager.getString( "SplitPane.rightButtonText" ) ) );
	}


	/**
	 *  Constructor for the SybSplitPane object. A new JSplitPane is
	 *  constructed with
	 *      continuousLayout set to false
	 *      no left and no right component
	 *
	 *@param  newOrientation  <code>JSplitPane.HORIZONTAL_SPLIT</code> or
	 *      <code>JSplitPane.VERTICAL_SPLIT</code>
	 */
	public SybSplitPane( int newOrientation ) {
		this( newOrientation, false );
	}


	/**
	 *  Constructor for the SybSplitPane object. A new JSplitPane is
	 *  constructed with no left and no right component.
	 *
	 *@param  newOrientation      <code>JSplitPane.HORIZONTAL_SPLIT</code> or
	 *      <code>JSplitPane.VERTICAL_SPLIT</code>
	 *@param  newContinuousLayout a boolean, true for continuous
	 */
	public SybSplitPane( int newOrientation, boolean newContinuousLayout ) {
		this( newOrientation, newContinuousLayout, null, null );
	}


	/**
	 *  Constructor for the SybSplitPane object. A new JSplitPane is
	 *  constructed with
	 *      continuousLayout set to false
	 *
	 *@param  newOrientation     <code>JSplitPane.HORIZONTAL_SPLIT</code> or
	 *      <code>JSplitPane.VERTICAL_SPLIT</code>
	 *@param  newLeftComponent   the <code>Component</code>
	 *      that will appear on the left of a horizontally-split pane, or at
	 *      the top of a vertically-split pane
	 *@param  newRightComponent  the <code>Component</code>
	 *      that will appear on the right of a horizontally-split pane, or at
	 *      the bottom of a vertically-split pane
	 */
	public SybSplitPane( int newOrientation, Component newLeftComponent,
						 Component newRightComponent ) {
		this( newOrientation, false, newLeftComponent, newRightComponent );
	}


	/**
	 *  Constructor for the SybSplitPane object.
	 *
	 *@param  newOrientation      <code>JSplitPane.HORIZONTAL_SPLIT</code> or
	 *      <code>JSplitPane.VERTICAL_SPLIT</code>
	 *@param  newContinuousLayout a boolean, true for continuous layout
	 *@param  newLeftComponent    the <code>Component</code>
	 *      that will appear on the left of a horizontally-split pane, or at
	 *      the top of a vertically-split pane
	 *@param  newRightComponent   the <code>Component</code>
	 *      that will appear on the right of a horizontally-split pane, or at
	 *      the bottom of a vertically-split pane
	 */
	public SybSplitPane( int newOrientation, boolean newContinuousLayout,
						 Component newLeftComponent, Component newRightComponent ) {
		// Every other constructor ends up here, so the nested-pane handling below applies however
		// the pane is built. Components added later through setLeftComponent or setRightComponent
		// keep their borders.
		super( newOrientation, newContinuousLayout, newLeftComponent, newRightComponent );

		//
		// If the left component is a JSplitPane, set its border to null
		//
		if( newLeftComponent instanceof JSplitPane ) {
			( ( JSplitPane )newLeftComponent ).setBorder( null );
		}

		//
		// If the right component is a JSplitPane, set its border to null
		//
		if( newRightComponent instanceof JSplitPane ) {
			( ( JSplitPane )newRightComponent ).setBorder( null );
		}

		// The pane listens to itself, so only its own divider moves reach propertyChange. The
		// listener stays registered for the pane's whole lifetime.
		addPropertyChangeListener( this );
	}


	/**
	 *  propertyChange method passed on changes of dividerLocation properties
	 *
	 *@param  event  PropertyChangeEvent for this
	 *
	 */
	public void propertyChange( PropertyChangeEvent event ) {
		// Only divider moves are handled; every other bound property is ignored. Equal old and new
		// values match neither branch below, so nothing changes.
		if( event.getPropertyName().equals( "dividerLocation" ) ) {
			// The values arrive as boxed ints and are read back through their string form.
			int oldVal = Integer.parseInt( event.getOldValue().toString() );
			int newVal = Integer.parseInt( event.getNewValue().toString() );

			// divider moves left/up: compensate the nested split pane on the right
			if( newVal < oldVal && this.getRightComponent() instanceof JSplitPane ) {
				// The nested divider moves the other way so it keeps its on-screen position. For
				// example, if the outer divider goes from 300 to 250, diff is 50 and the nested
				// divider goes from 200 to 250.
				int diff = oldVal - newVal;

				// Only modify dividerLocation if right component is a JSplitPane
				if( this.getRightComponent() instanceof JSplitPane ) {
					JSplitPane rghtsp = ( JSplitPane )this.getRightComponent();
					rghtsp.setDividerLocation( rghtsp.getDividerLocation() + diff );
					// This re-lays out the nested pane at once, so its children follow the new
					// divider location.
					rghtsp.validate();
				}
			}
			// divider moves right/down: compensate the nested split pane on the right
			else if( newVal > oldVal ) {
				// This mirrors the branch above. For example, if the outer divider goes from 250
				// to 300, diff is 50 and the nested divider goes from 250 to 200.
				int diff = newVal - oldVal;

				// Only modify dividerLocation if right component is a JSplitPane
				if( this.getRightComponent() instanceof JSplitPane ) {
					JSplitPane rghtsp = ( JSplitPane )this.getRightComponent();
					rghtsp.setDividerLocation( rghtsp.getDividerLocation() - diff );
					rghtsp.validate();
				}
			}
		}
	}
}

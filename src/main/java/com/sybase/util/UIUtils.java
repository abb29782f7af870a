package com.sybase.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JPopupMenu;

/**
 *  <p>UIUtils places windows and popup menus on the screen.</p>
 */
public class UIUtils {
	/**
	 *  Positions and sizes a window, before it is shown, so that it is fully
	 *  on the screen: a window that has no size yet is packed, a window that
	 *  has not been placed yet is centered on its owner, and a window larger
	 *  than the screen is shrunk to it.
	 *
	 *@param  window  the window
	 */
	public static void ensureWindowIsVisible( Window window ) {
		if( window.getWidth() == 0 || window.getHeight() == 0 ) {
			window.pack();
		}
		if( !window.isShowing() && window.getX() == 0 && window.getY() == 0 ) {
			Window owner = window.getOwner();
			window.setLocationRelativeTo( ( owner != null && owner.isShowing() ) ? owner : null );
		}
		GraphicsConfiguration gc = window.getGraphicsConfiguration();
		Rectangle screen = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets( gc );
		screen.x += insets.left;
		screen.y += insets.top;
		screen.width -= insets.left + insets.right;
		screen.height -= insets.top + insets.bottom;
		Dimension size = window.getSize();
		size.width = Math.min( size.width, screen.width );
		size.height = Math.min( size.height, screen.height );
		window.setSize( size );
		Point p = window.getLocation();
		p.x = Math.max( screen.x, Math.min( p.x, screen.x + screen.width - size.width ) );
		p.y = Math.max( screen.y, Math.min( p.y, screen.y + screen.height - size.height ) );
		window.setLocation( p );
	}


	/**
	 *  Shows a popup menu at a point of its invoker; Swing moves it so that
	 *  it stays on the screen.
	 *
	 *@param  menu     the popup menu
	 *@param  invoker  the component the point is relative to
	 *@param  point    the point, usually where the mouse was pressed
	 */
	public static void showJPopupMenu( JPopupMenu menu, Component invoker, Point point ) {
		menu.show( invoker, point.x, point.y );
	}
}

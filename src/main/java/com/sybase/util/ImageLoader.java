package com.sybase.util;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 *  <p>An ImageLoader loads images by name as resources beside an anchor
 *  class; the name is tried with the extensions .png and .gif.  Components
 *  subclass it to name their images.</p>
 */
public class ImageLoader {
	private static final String[] EXTENSIONS = { ".png", ".gif" };


	/**
	 *  Constructor for the ImageLoader object.
	 */
	public ImageLoader() {
	}


	/**
	 *  Loads an image as an ImageIcon.
	 *
	 *@param  anchor              the class the image lies beside
	 *@param  name                the image name, without extension
	 *@param  preferredDimension  the size the caller prefers; the image is
	 *      given in the size it is stored in
	 *@return                     the icon, null when there is no such image
	 */
	public static ImageIcon getImageIcon( Class anchor, String name, int preferredDimension ) {
		for( int i = 0; i < EXTENSIONS.length; i++ ) {
			URL url = anchor.getResource( name + EXTENSIONS[ i ] );
			if( url != null ) {
				return new ImageIcon( url );
			}
		}
		return null;
	}


	/**
	 *  Loads an image.
	 *
	 *@param  anchor              the class the image lies beside
	 *@param  name                the image name, without extension
	 *@param  preferredDimension  the size the caller prefers
	 *@return                     the image, null when there is no such image
	 */
	public static Image getImage( Class anchor, String name, int preferredDimension ) {
		ImageIcon icon = getImageIcon( anchor, name, preferredDimension );
		return ( icon == null ) ? null : icon.getImage();
	}
}

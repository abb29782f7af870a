package com.sybase.customization;

import java.awt.Window;

/**
 *  <p>A CustomizerHost owns the CustomizeDialog that the Customizables it
 *  holds show their pages in.</p>
 */
public interface CustomizerHost {
	/**
	 *  Gives the dialog, creating it the first time.
	 *
	 *@param  parentWindow  the window the dialog belongs to
	 *@return               the dialog
	 */
	CustomizeDialog getCustomizeDialog( Window parentWindow );
}

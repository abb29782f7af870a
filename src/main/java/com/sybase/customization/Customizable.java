package com.sybase.customization;

import javax.swing.Icon;

/**
 *  <p>A Customizable is a component whose settings the user changes in a
 *  CustomizeDialog: it gives a group (title and icon) of
 *  CustomizationPages, and is told whether the changes made on them were
 *  accepted or rejected.</p>
 */
public interface Customizable {
	/**
	 *  Gives new pages for the dialog, on every call.
	 *
	 *@return  the pages
	 */
	CustomizationPage[] getCustomizationPages();


	/**
	 *  Gives the icon of the group of pages.
	 *
	 *@return  the icon, may be null
	 */
	Icon getCustomizationGroupIcon();


	/**
	 *  Gives the title of the group of pages.
	 *
	 *@return  the title
	 */
	String getCustomizationGroupTitle();


	/**
	 *  Called when the user accepted the changes (OK).
	 */
	void acceptChanges();


	/**
	 *  Called when the user rejected the changes (Cancel).
	 */
	void rejectChanges();


	/**
	 *  Gives the host that shows this component's dialog.
	 *
	 *@return  the host, null when the component has its own dialog
	 */
	CustomizerHost getCustomizerHost();


	/**
	 *  Sets the host that shows this component's dialog.
	 *
	 *@param  host  the host, may be null
	 */
	void setCustomizerHost( CustomizerHost host );
}

package com.sybase.customization;

import java.awt.Component;

/**
 *  <p>A CustomizationPage is one page of settings in a CustomizeDialog.</p>
 */
public interface CustomizationPage {
	/**
	 *  Loads the current settings into the page.
	 */
	void initialize();


	/**
	 *  Checks, and may correct, the settings before they are accepted.
	 *
	 *@return  true when they may be accepted
	 */
	boolean validateChanges();


	/**
	 *  Gives the title of the page.
	 *
	 *@return  the title
	 */
	String getTitle();


	/**
	 *  Releases the page: removes its listeners and drops unsaved state.
	 */
	void destroy();


	/**
	 *  Shows the help of the page.
	 */
	void showHelp();


	/**
	 *  Makes the page's help the current help, without showing it.
	 */
	void updateHelp();


	/**
	 *  Gives the component that shows the page.
	 *
	 *@return  the component
	 */
	Component getComponent();
}

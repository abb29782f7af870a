package com.sybase.asa.QueryEditor;

/**
 *  <p>The query editor's page in the customize (Options) dialog: fully
 *  qualify names, quote names and get the list of tables on start-up.  It is
 *  the ASE page with the settings read from and stored in
 *  QueryEditorProperties (~/.QueryEditor9).</p>
 */
public class QueryEditorCustomizationPage extends ASEQueryEditorCustomizationPage
{
	/**
	 *  Initialize the page with the current options.
	 */
	public void initialize()
	{
		fullyQualifyNames.setSelected( QueryEditorProperties.getFullyQualifyNames() );
		quoteNames.setSelected( QueryEditorProperties.getQuoteNames() );
		getListOfTablesOnStartup.setSelected( QueryEditorProperties.getListOfTablesOnStartup() );
	}

	/**
	 *  Reads the check boxes into the properties and stores them.
	 *
	 *@return    true
	 */
	public boolean validateChanges()
	{
		QueryEditorProperties.setFullyQualifyNames( fullyQualifyNames.isSelected() );
		QueryEditorProperties.setQuoteNames( quoteNames.isSelected() );
		QueryEditorProperties.setListOfTablesOnStartup( getListOfTablesOnStartup.isSelected() );
		QueryEditorProperties.store();
		return true;
	}
}

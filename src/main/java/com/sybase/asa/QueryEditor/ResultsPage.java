/*
 * Builds the results tab: a label over a card panel that switches between a read-only result set
 * table and a wrapped, read-only error text area. create must run before destroy, which releases
 * the table and then removes every child component.
 */
package com.sybase.asa.QueryEditor;

import com.sybase.resultSetTable.ResultSetTable;
import com.sybase.util.DialogUtils;
import com.sybase.util.SybLabel;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class ResultsPage extends JPanel
{
	private QueryEditor __parentForm = null;

	SybLabel _queryResultsLabel;
	JTextArea _errorMessage;
	JScrollPane _errorMessageSQLScrollPane;
	JPanel _resultPanel;
	CardLayout _resultPanelLayout;
	ResultSetTable _queryResults;

	void create(QueryEditor parent)
	{
		__parentForm = parent;

		_queryResultsLabel = new SybLabel();
		add(_queryResultsLabel);
		_queryResultsLabel.setText(QueryEditor.getI18NMessage("resultspage.query_results"));

		_queryResults = new ResultSetTable();
		_queryResults.setEditable(false);
		((JLabel) _queryResultsLabel).setLabelFor(_queryResults);

		_errorMessage = new JTextArea();
		_errorMessage.setEditable(false);
		_errorMessage.setLineWrap(true);
		_errorMessage.setWrapStyleWord(true);
		_errorMessage.getAccessibleContext().setAccessibleName(QueryEditor.getI18NMessage("resultspage.error_message"));
		_errorMessageSQLScrollPane = new JScrollPane(_errorMessage);

		// The cards are keyed "DATA" and "ERROR", and show() takes these names to switch between
		// result rows and an error message.
		_resultPanelLayout = new CardLayout();
		_resultPanelLayout.addLayoutComponent(_queryResults, "DATA");
		_resultPanelLayout.addLayoutComponent(_errorMessageSQLScrollPane, "ERROR");
		_resultPanel = new JPanel(_resultPanelLayout);
		_resultPanel.add(_queryResults, "DATA");
		_resultPanel.add(_errorMessageSQLScrollPane, "ERROR");
		add(_resultPanel);

		// One constraints object is reused, so the label's gridx of 0 and weightx of 1.0 carry
		// over to the card panel. The panel also gets a weighty of 1.0 and so takes all extra
		// height.
		GridBagLayout ourLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = QueryEditor._insets_0_5_0_5;
		c.weightx = 1.0;
		ourLayout.setConstraints(_queryResultsLabel, c);

		c.fill = GridBagConstraints.BOTH;
		c.gridy = 1;
		c.insets = QueryEditor._insets_0_5_5_5;
		c.weighty = 1.0;
		ourLayout.setConstraints(_resultPanel, c);

		setLayout(ourLayout);

		// Results are shown first, and the error card stays hidden until it is switched to.
		_resultPanelLayout.show(_resultPanel, "DATA");
	}

	void destroy()
	{
		_queryResults.destroy();

		DialogUtils.removeComponents(this);
		__parentForm = null;
	}
}

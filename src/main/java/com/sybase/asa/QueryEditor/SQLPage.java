/*
 * Builds the SQL tab, which shows the model's generated SQL in an editor under a label. It prefers
 * the styled QESCEditor and records whether that worked, because destroy and the style
 * reapplication in updateResultingSQL apply only to that editor. updateResultingSQL reloads the
 * text from the model unless the parent form marks the SQL as changed by hand.
 */
package com.sybase.asa.QueryEditor;

import com.sybase.util.DialogUtils;
import com.sybase.util.JREUtils;
import com.sybase.util.SybLabel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class SQLPage extends JPanel
{
	private QueryEditor __parentForm = null;

	private SybLabel _resultingSQLLabel;
	TextEditor _resultingSQL;
	JScrollPane _resultingSQLScrollPane;
	private boolean _usingQESCEditor;

	void create(QueryEditor owner)
	{
		__parentForm = owner;

		GridBagLayout ourLayout = new GridBagLayout();
		setLayout(ourLayout);

		try
		{
			_resultingSQL = new QESCEditor();
			// This is set only after the constructor returns, so it stays false whenever the
			// fallback text area is in use.
			_usingQESCEditor = true;
		}
		catch (Error undlE)
		{
			// fall back to a plain text area if the styled editor can't be created
			_resultingSQL = new QETextArea();
		}

		_resultingSQL.setAccessibleName(QueryEditor.getI18NMessage("sqlpage.editor_description"));

		// wrap the editor in a scroll pane
		_resultingSQLScrollPane = new JScrollPane((Component)_resultingSQL);

		_resultingSQLLabel = new SybLabel();
		add(_resultingSQLLabel);
		((JLabel) _resultingSQLLabel).setLabelFor((Component)_resultingSQL);
		_resultingSQLLabel.setText(QueryEditor.getI18NMessage("sqlpage.resulting_sql"));
		add(_resultingSQLScrollPane);
		_resultingSQL.setText(__parentForm.getModel().getSQLQuery());

		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = QueryEditor._insets_0_5_0_5;
		c.ipadx = 0;
		c.ipady = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		ourLayout.setConstraints(_resultingSQLLabel, c);

		c.fill = GridBagConstraints.BOTH;
		c.gridy = 1;
		c.gridheight = 2;
		c.gridwidth = 1;
		c.insets = QueryEditor._insets_0_5_5_5;
		// This padding adds 200 by 100 pixels to the editor pane's minimum and preferred size.
		c.ipadx = 200;
		c.ipady = 100;
		c.weighty = 1.0;
		ourLayout.setConstraints(_resultingSQLScrollPane, c);
	}

	void destroy()
	{
		if (_usingQESCEditor)
		{
			((QESCEditor)_resultingSQL).destroy();
		}

		DialogUtils.removeComponents(this);

		__parentForm = null;
		_resultingSQL = null;
		_resultingSQLScrollPane = null;
		_resultingSQLLabel = null;
	}

	void updateResultingSQL()
	{
		if (__parentForm == null || __parentForm._sqlManuallyChanged)
			return;

		// Marks the text change as programmatic, so the parent's document handling can tell it
		// apart from a user edit. The flag is cleared again at the end.
		__parentForm._ignoreSQLChange = true;

		_resultingSQL.setText(__parentForm.getModel().getSQLQuery());

		// on older JREs the editor styles have to be reapplied after setting the text
		if (_usingQESCEditor && JREUtils.getFullJDKVersion() < 13100)
		{
			// The parent form is detached as document listener while styles are reapplied, so the
			// restyling does not reach it as a document change.
			_resultingSQL.getDocument().removeDocumentListener(__parentForm);

			((QESCEditor) _resultingSQL).setEditorStyles();

			_resultingSQL.getDocument().addDocumentListener(__parentForm);
		}

		__parentForm._ignoreSQLChange = false;
	}
}

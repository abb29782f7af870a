/*
 * A Swing panel for typing WHERE-clause criteria into a text editor, with a button that opens the
 * parent form's expression editor. create must run before the panel is used. It chooses QESCEditor
 * as the editor, or QETextArea if building QESCEditor throws an Error, then lays out a label, a
 * scrolling editor and the button in a GridBagLayout. actionPerformed sends the selected text, if
 * any, to the expression editor. On confirmation it replaces that selection, or appends the result
 * on a new line. destroy detaches the listener, tears down the editor when it is a QESCEditor, and
 * drops the parent reference.
 */
package com.sybase.asa.QueryEditor;

import com.sybase.util.DialogUtils;
import com.sybase.util.Platform;
import com.sybase.util.SybButton;
import com.sybase.util.SybLabel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class WherePage extends JPanel implements ActionListener {
    /**
     * Assigned in create and cleared in destroy; actionPerformed dereferences it, so button events
     * are only handled between those two calls.
     */
    private QueryEditor parentForm = null;

    // Instance variables
    private SybLabel _criteriaLabel = new SybLabel();
    private JScrollPane _criteriaScrollPane = new JScrollPane();
    /**
     * This initial QETextArea is always replaced in create before the component is laid out.
     */
    TextEditor _criteria = new QETextArea();
    private SybButton _insertButton = new SybButton(QueryEditor.COMPUTED_ICON);
    /**
     * Records which editor create chose, so destroy knows whether the cast to QESCEditor and its
     * destroy call apply.
     */
    private boolean _usingQESCEditor;

    // Methods

    /**
     * Builds the page's components and lays them out
     */
    void create(QueryEditor parentForm) {
        this.parentForm = parentForm;
	// Catching Error rather than Exception means a failure while building QESCEditor, such as a
	// linkage error, leaves a plain QETextArea in use and this flag false.
	try {
	    _criteria = new QESCEditor();
	    _usingQESCEditor = true;
	}
	catch (Error e) {
	    _criteria = new QETextArea();
	}

	_criteria.setAccessibleName(
	    QueryEditor.getI18NMessage("wherepage.editor_description"));

        GridBagLayout gbLayout = new GridBagLayout();
        setLayout(gbLayout);

        add(_criteriaLabel);
        add(_criteriaScrollPane);
        // The editor goes into the scroll pane's viewport rather than onto the panel, so long
        // criteria scroll instead of stretching the layout.
        _criteriaScrollPane.getViewport().add((Component) _criteria);
        add(_insertButton);

        // Set text Labels
        _criteriaLabel.setText(QueryEditor.getI18NMessage("wherepage.criteria"));
        ((JLabel) _criteriaLabel).setLabelFor((Component) _criteria);
        // On macOS both scroll bars are always shown; on other platforms they appear only when the
        // text overflows the view.
        if (Platform.isMacOS()){
            _criteriaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            _criteriaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        }else{
            _criteriaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            _criteriaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }
        _insertButton.addActionListener(this);
        _insertButton.setRolloverIcon(QueryEditor.COMPUTED_ROLLOVER_ICON);
        // Only the first character of the localized mnemonic string is used, so that message must
        // be non-empty.
        _insertButton.setMnemonic(QueryEditor.getI18NMessage("wherepage.insert_button_mnemonic").charAt(0));
        ((JComponent) _insertButton).setToolTipText(QueryEditor.toHTML(QueryEditor.getI18NMessage("wherepage.build_where_expression")));
        ((JButton) _insertButton).getAccessibleContext().setAccessibleDescription(QueryEditor.getI18NMessage("wherepage.build_where_expression"));


        // Set up Component locations
        GridBagConstraints gbConstraints = new GridBagConstraints();

        gbConstraints.anchor = GridBagConstraints.NORTHWEST;
        gbConstraints.fill = GridBagConstraints.HORIZONTAL;
        gbConstraints.gridheight = 1;
        gbConstraints.gridwidth = 1;
        gbConstraints.gridx = 0;
        // The label sits at column 0, row 3 with zero vertical weight, so it keeps its height
        // while the editor below absorbs resizing.
        gbConstraints.gridy = 3;
        gbConstraints.insets = QueryEditor._insets_5_5_0_5;
        gbConstraints.ipadx = 0;
        gbConstraints.ipady = 0;
        gbConstraints.weightx = 1.0;
        gbConstraints.weighty = 0.0;
        gbLayout.setConstraints(_criteriaLabel, gbConstraints);

        gbConstraints.fill = GridBagConstraints.BOTH;
        gbConstraints.gridy = 4;
        // The scroll pane spans rows 4 to 7 and both columns, and is the only component with
        // weighty 1.0, so it takes all extra height. ipadx 200 and ipady 100 add that many pixels
        // to its size.
        gbConstraints.gridheight = 4;
        gbConstraints.gridwidth = 2;
        gbConstraints.insets = QueryEditor._insets_0_5_5_5;
        gbConstraints.ipadx = 200;
        gbConstraints.ipady = 100;
        gbConstraints.weighty = 1.0;
        gbLayout.setConstraints(_criteriaScrollPane, gbConstraints);

        gbConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gbConstraints.fill = GridBagConstraints.NONE;
        gbConstraints.gridheight = 1;
        gbConstraints.gridwidth = 1;
        // The button sits in column 1, row 8, directly below the scroll pane, anchored to the
        // bottom-right corner of its cell and not stretched.
        gbConstraints.gridx = 1;
        gbConstraints.gridy = 8;
        gbConstraints.insets = QueryEditor._insets_5_5_5_5;
        gbConstraints.ipadx = 0;
        gbConstraints.ipady = 0;
        gbConstraints.weightx = 1.0;
        gbConstraints.weighty = 0.0;
        gbLayout.setConstraints(_insertButton, gbConstraints);
    }

    /**
     * Destroys this object
     */
    void destroy() {
        _insertButton.removeActionListener(this);

	if (_usingQESCEditor) {
	    ((QESCEditor)_criteria).destroy();
	}

        DialogUtils.removeComponents(this);
        parentForm = null;
    }

    /**
     * Event handler
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _insertButton) {
	    // check for a selection in the _criteria text component
	    String selection = _criteria.getSelectedText();
	    boolean hasSelection = false;
	    int dialogRetval;

	    // if there is a selection, edit it and replace it with the
	    // results, otherwise append the results to the end of the
	    // text in the _criteria component

	    if (selection != null && selection.length() > 0) {
		hasSelection = true;
		dialogRetval =
		    parentForm.getExpressionEditor().showExpressionEditor(QueryEditor.getI18NMessage("queryeditor.where"), selection);
            } else {
		dialogRetval =
		    parentForm.getExpressionEditor().showExpressionEditor(QueryEditor.getI18NMessage("queryeditor.where"));
	    }

            // 1 means the expression editor was confirmed
            if(dialogRetval == 1) {
		if (hasSelection) {
		    _criteria.replaceSelection(parentForm.getExpressionEditor().getExpression());
		}
		else {
		    // A separator newline is added only when there is text that does not already end in
		    // one. For example, "a > 1" becomes "a > 1\n" followed by the expression, while empty
		    // text receives the expression alone.
		    if (_criteria.getText().length() != 0 &&
			!_criteria.getText().endsWith("\n"))
			_criteria.append("\n");

		    _criteria.append(parentForm.getExpressionEditor().getExpression());
		}
            }
        }
    }
}

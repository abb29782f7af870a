/*
 * Builds a panel for editing criteria text and inserting expressions made in the parent
 * QueryEditor's expression editor. create must run before use: it picks the editor component, lays
 * out a label, the scrolling editor and an insert button with GridBagLayout, and registers the
 * page as the button's listener. actionPerformed opens the expression editor, seeded with any
 * selected text. On result 1 it replaces the selection or appends the expression. destroy removes
 * the listener, releases the QESCEditor if one was made, and clears the parent reference.
 */
package com.sybase.asa.QueryEditor;

import com.sybase.util.SybButton;
import com.sybase.util.SybLabel;

import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class HavingPage
    extends JPanel
    implements java.awt.event.ActionListener
{
    private QueryEditor __parentForm = null;
    private SybLabel _criteriaLabel = new SybLabel();
    private JScrollPane _criteriaScrollPane = new JScrollPane();
    /**
     * The initializer keeps the field non-null before create runs; create replaces this instance.
     */
    TextEditor _criteria =  new QETextArea();
    private SybButton _insertButton = new SybButton(QueryEditor.COMPUTED_ICON);

    /**
     * destroy relies on this flag both to decide whether the editor needs its own destroy call and
     * to know the cast is valid.
     */
    private boolean _usingQESCEditor = false;

    void create(QueryEditor parentForm)
    {
        __parentForm = parentForm;
        // Fall back to a plain text area if the QESCEditor cannot be created.
        try
        {
            _criteria =  new QESCEditor ();
            // Set only after construction succeeds, so it stays false when the fallback runs; only
            // an Error, not an Exception, triggers that fallback.
            _usingQESCEditor = true;
        }
        catch (java.lang.Error  e)
        {
            _criteria =  new QETextArea();
        }
        _criteria.setAccessibleName(QueryEditor.getI18NMessage( "havingpage.editor_description" ));

        // this
        GridBagLayout gridBagLayout1 = new GridBagLayout();
        this.setLayout(gridBagLayout1);
        this.add(_criteriaLabel, null);
        this.add(_criteriaScrollPane, null);
        // _criteria is typed as TextEditor, so it is cast to Component to sit in the viewport and
        // to serve as the label's target.
        _criteriaScrollPane.getViewport().add((java.awt.Component)_criteria, null);
        this.add(_insertButton, null);
        _criteriaLabel.setText(QueryEditor.getI18NMessage( "havingpage.criteria" ));
        _criteriaLabel.setLabelFor((java.awt.Component)_criteria);
                // On macOS both scroll bars are always shown; elsewhere they appear only when
                // needed.
                if(com.sybase.util.Platform.isMacOS())
                {
                    _criteriaScrollPane.setVerticalScrollBarPolicy (javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                    _criteriaScrollPane.setHorizontalScrollBarPolicy (javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                }
                else
                {
                    _criteriaScrollPane.setVerticalScrollBarPolicy (javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                    _criteriaScrollPane.setHorizontalScrollBarPolicy (javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                }
        _insertButton.addActionListener(this);
                _insertButton.setRolloverIcon(QueryEditor.COMPUTED_ROLLOVER_ICON);
        // The mnemonic is the first character of the localized message, so that message must not
        // be empty.
        _insertButton.setMnemonic(QueryEditor.getI18NMessage( "havingpage.insert_button_mnemonic").charAt(0));
        _insertButton.setToolTipText(QueryEditor.toHTML(QueryEditor.getI18NMessage( "havingpage.build_having_expression" )));
        _insertButton.getAccessibleContext().setAccessibleDescription(QueryEditor.getI18NMessage( "havingpage.build_having_expression" ));

        // _criteriaLabel
        // _criteriaScrollPane
        // _criteria
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        // One constraints object is reused; setConstraints copies its current values, so later
        // changes affect only components set afterwards. The label sits in row 3.
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.gridheight = 1;
        gridBagConstraints3.gridwidth = 1;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.insets = QueryEditor._insets_5_5_0_5;
        gridBagConstraints3.ipadx = 0;
        gridBagConstraints3.ipady = 0;
        gridBagConstraints3.weighty = 0.0D;
        gridBagLayout1.setConstraints( this._criteriaLabel, gridBagConstraints3);
        // The scroll pane spans rows 4 to 7 and two columns, fills both ways and takes all extra
        // height. ipadx 200 and ipady 100 enlarge its minimum size.
        gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints3.gridy = 4;
        gridBagConstraints3.gridheight = 4;
        gridBagConstraints3.gridwidth = 2;
        gridBagConstraints3.insets = QueryEditor._insets_0_5_5_5;
        gridBagConstraints3.ipadx = 200;
        gridBagConstraints3.ipady = 100;
        gridBagConstraints3.weighty = 1.0D;
        gridBagLayout1.setConstraints( this._criteriaScrollPane, gridBagConstraints3);
        // The button sits in column 1, row 8. weightx 1.0 gives that column the extra width, and
        // SOUTHEAST keeps the button in the lower right of its cell.
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints3.gridheight = 1;
        gridBagConstraints3.gridwidth = 1;
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 8;
        gridBagConstraints3.insets = QueryEditor._insets_5_5_5_5;
        gridBagConstraints3.ipadx = 0;
        gridBagConstraints3.ipady = 0;
        gridBagConstraints3.weightx = 1.0D;
        gridBagConstraints3.weighty = 0.0D;
        gridBagLayout1.setConstraints( this._insertButton, gridBagConstraints3);
    }		// end of function 'HavingPage.create(QueryEditor)'.

    void destroy()
    {
        // The listener is removed first so no button event reaches actionPerformed after
        // __parentForm is cleared.
        _insertButton.removeActionListener(this);
                if (_usingQESCEditor)
                    ((com.sybase.asa.QueryEditor.QESCEditor)_criteria).destroy();
                com.sybase.util.DialogUtils.removeComponents(this);
        __parentForm = null;
    }		// end of function 'HavingPage.destroy()'.

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        if ( event.getSource() == _insertButton)
        {
            int result;
            // Selected text, if any, seeds the expression editor and marks the selection to be
            // replaced.
            String selectedText = _criteria.getSelectedText();
            boolean isTextSelected = false;

            if ( selectedText != null && selectedText.length() > 0)
            {
                isTextSelected = true;
                result = __parentForm.getExpressionEditor().showExpressionEditor( QueryEditor.getI18NMessage("queryeditor.having" ), selectedText);
            }
            else
            {
                result = __parentForm.getExpressionEditor().showExpressionEditor( QueryEditor.getI18NMessage("queryeditor.having" ));
            }

            // 1 means the expression editor was confirmed.
            if ( result == 1)
            {
                if ( isTextSelected)
                    _criteria.replaceSelection( __parentForm.getExpressionEditor().getExpression());
                else
                {
                    // A newline is added only when the text is non-empty and does not already end
                    // with one, so each appended expression starts on its own line.
                    if (_criteria.getText().length() != 0 && !_criteria.getText().endsWith("\n"))
                        _criteria.append("\n");
                    _criteria.append( __parentForm.getExpressionEditor().getExpression());
                }
            }
        }
    }		// end of function 'HavingPage.actionPerformed(ActionEvent)'.



}		// end of class 'HavingPage'.

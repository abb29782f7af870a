/*
 * Builds a Swing panel with three check boxes bound to the static options held in
 * ASEQueryEditorProperties: whether names are fully qualified, whether they are quoted, and
 * whether the table list is fetched at startup. The constructor lays the boxes out one per row,
 * seeds them from the current option values and sets their localized labels and tooltips. Changes
 * reach the property file either per box through itemStateChanged or all at once through
 * validateChanges. Both paths call the setters, which mark the options dirty, and then store,
 * which writes the file.
 */
package com.sybase.asa.QueryEditor;

import com.sybase.customization.CustomizationPage;
import com.sybase.util.SybCheckBox;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Customization panel for the ASEQueryEditor
 */
public class ASEQueryEditorCustomizationPage extends JPanel implements CustomizationPage {

    public ASEQueryEditorCustomizationPage() {

        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);

        // The boxes are added before their constraints are set. GridBagLayout reads the
        // constraints registered for each component when it lays them out, so this order works as
        // long as setConstraints runs before the panel is displayed.
        this.add(fullyQualifyNames);
        this.add(quoteNames);
        this.add(getListOfTablesOnStartup);

        // Selection comes from the static fields as they are now. Load is not called here, so
        // until ASEQueryEditorProperties.load has run, the boxes show the built-in defaults.
        initialize();

        fullyQualifyNames.setText(
                QueryEditor.getI18NMessage("customizer.fullyQualifyNames"));
        fullyQualifyNames.setToolTipText(
                QueryEditor.getI18NMessage("customizer.fullyQualifyNamesTip"));

        quoteNames.setText(
                QueryEditor.getI18NMessage("customizer.quoteNames"));
        quoteNames.setToolTipText(
                QueryEditor.getI18NMessage("customizer.quoteNamesTip"));

        getListOfTablesOnStartup.setText(
                QueryEditor.getI18NMessage("customizer.getListOfTablesOnStartup"));
        getListOfTablesOnStartup.setToolTipText(
                QueryEditor.getI18NMessage("customizer.getListOfTablesOnStartupTip"));

        // One constraints object is reused for all three rows. The anchor, fill, gridx 0 and the
        // 5-pixel top and left insets carry over, and only gridy changes per row.
        GridBagConstraints g = new GridBagConstraints();
        g.anchor = GridBagConstraints.NORTHWEST;
        g.fill = GridBagConstraints.HORIZONTAL;

        g.gridx = 0;
        g.gridy = 0;
        g.insets = new Insets(5,5,0,0);
        g.weightx = 1.0D;
        layout.setConstraints(fullyQualifyNames,g);

        g.gridy = 1;
        layout.setConstraints(quoteNames,g);

        g.gridy = 2;
        g.weightx = 1.0D;
        // Only the last row gets weighty 1.0, so it absorbs all spare height. With the NORTHWEST
        // anchor, the three boxes stay at the top-left instead of being centred vertically.
        g.weighty = 1.0D;
        layout.setConstraints(getListOfTablesOnStartup,g);
    }

    /**
     * Initialize the property page with the current options.
     **/
    public void initialize(){

        fullyQualifyNames.setSelected(ASEQueryEditorProperties.getFullyQualifyNames());
        quoteNames.setSelected(ASEQueryEditorProperties.getQuoteNames());
        getListOfTablesOnStartup.setSelected(ASEQueryEditorProperties.getListOfTablesOnStartup());
    }

    /**
    * Called when the selection state of one of the check boxes has changed.
    *
    * Stores the new state of the changed check box in the properties.
    *
    * @param e ItemEvent from one of the check boxes.
    *
    */
    public void itemStateChanged(ItemEvent e){

        // The source is matched by identity against the three boxes. Any other source falls
        // through with no option changed and nothing stored.
        Object object = e.getSource();
        if ( object == fullyQualifyNames){
            ASEQueryEditorProperties.setFullyQualifyNames(fullyQualifyNames.isSelected());
            ASEQueryEditorProperties.store();
        }
        else if(object == quoteNames){
            ASEQueryEditorProperties.setQuoteNames(quoteNames.isSelected());
            ASEQueryEditorProperties.store();
        }
        else if (object == getListOfTablesOnStartup){
            ASEQueryEditorProperties.setListOfTablesOnStartup(getListOfTablesOnStartup.isSelected());
            ASEQueryEditorProperties.store();
        }
    }

    public void destroy(){ }

    public void onActivation(){ }

    public boolean validateChanges(){

        //read UI and set internal format variables
        ASEQueryEditorProperties.setFullyQualifyNames(fullyQualifyNames.isSelected());
        ASEQueryEditorProperties.setQuoteNames(quoteNames.isSelected());
        ASEQueryEditorProperties.setListOfTablesOnStartup(getListOfTablesOnStartup.isSelected());
        // Store writes only when the options are dirty. The three setters above always mark them
        // dirty, so every call rewrites the file even if nothing was changed. Returning true means
        // no input is ever rejected.
        ASEQueryEditorProperties.store();
        return true;
    }

    /**
     * Returns the title for this customization page.
     *
     * @return A localized string.
     */
    public String getTitle() {
        return QueryEditor.getI18NMessage("queryeditor.customizationGroupTitle");
    }

    public void showHelp() {
        QueryEditor.showHelp("HELP_QUERY_EDITOR_CUSTOMIZATION",SwingUtilities.windowForComponent(this));

    }
    public void updateHelp() {
    QueryEditor.showHelpSilent("HELP_QUERY_EDITOR_CUSTOMIZATION",SwingUtilities.windowForComponent(this));
}

/**
 * Return the Visual Component associated with this page.
 */
public Component getComponent(){ return this; }

SybCheckBox fullyQualifyNames = new SybCheckBox();
SybCheckBox quoteNames = new SybCheckBox();
SybCheckBox getListOfTablesOnStartup = new SybCheckBox();
}

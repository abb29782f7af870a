/*
 * A customization page that writes each change into DBMessageViewerProperties as soon as it is
 * made. The two display radio buttons and the refresh-rate field report through this page's
 * ItemListener and DocumentListener methods, so validateChanges has nothing left to check.
 * initialize copies the stored values into the controls, and destroy detaches the listeners and
 * resets the properties. All instances share one help viewer, which is looked up lazily and at
 * most once.
 */
package com.sybase.asa.messageViewer;

import com.sybase.asa.common.IntegerTextField;
import com.sybase.customization.CustomizationPage;
import com.sybase.helpManager.FactoryHelp;
import com.sybase.helpManager.HelpNotFoundException;
import com.sybase.helpManager.HelpViewer;
import com.sybase.util.SybLabel;
import com.sybase.util.SybRadioButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A CustomizationPage for the DBMessageViewer. Allows the user to choose
 * whether messages are shown with their times, and the refresh rate.
 * The choices go to DBMessageViewerProperties; the viewer reads them back
 * when the changes are accepted.
 *
 * @see com.sybase.customization.CustomizationPage
 */
class DBMessageViewerCustomizationPage extends JPanel implements ItemListener,
        DocumentListener, CustomizationPage {

    /**
     * Construct a DBMessageViewerCustomizationPage instance.
     */
    public DBMessageViewerCustomizationPage() {
        super();

        // The display panel holds the two radio buttons. Putting them in one ButtonGroup means
        // selecting one deselects the other.
        Container display = new JPanel();
        display.setLayout(new GridBagLayout());
        ((JPanel) display).setBorder(
            BorderFactory.createTitledBorder(DBMessageViewer.getI18NMessage(DBMessageViewer.CUSTOMIZER_DISPLAY)));
        _messagesOnly.setText(DBMessageViewer.getI18NMessage(DBMessageViewer.CUSTOMIZER_MESSAGES_ONLY));
        _messagesOnly.setToolTipText(DBMessageViewer.getI18NMessage(DBMessageViewer.CUSTOMIZER_MESSAGES_ONLY_TIP));
        _timeAndMessages.setText(DBMessageViewer.getI18NMessage(DBMessageViewer.CUSTOMIZER_TIME_AND_MESSAGES));
        _timeAndMessages.setToolTipText(DBMessageViewer.getI18NMessage(DBMessageViewer.CUSTOMIZER_TIME_AND_MESSAGES_TIP));
        ButtonGroup group = new ButtonGroup();
        group.add(_messagesOnly);
        group.add(_timeAndMessages);

        // gridx 0 with the default relative gridy stacks each added component under the previous
        // one in a single column.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.insets = new Insets(0, 5, 0, 5);
        constraints.weightx = 1.0;
        display.add(_messagesOnly, constraints);
        display.add(_timeAndMessages, constraints);

        Container refresh = new JPanel();
        refresh.setLayout(new GridBagLayout());
        SybLabel refreshLabel = new SybLabel(DBMessageViewer.getI18NMessage(DBMessageViewer.CUSTOMIZER_REFRESH_RATE));
        // Links the label to the refresh-rate field it describes.
        refreshLabel.setLabelFor(_refreshRate);
        refreshLabel.setToolTipText(DBMessageViewer.getI18NMessage(DBMessageViewer.CUSTOMIZER_REFRESH_RATE_TIP));
        JLabel secondsLabel = new JLabel(DBMessageViewer.getI18NMessage(DBMessageViewer.CUSTOMIZER_SECONDS));

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(5, 5, 5, 5);
        refresh.add(refreshLabel, constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // ipadx widens the field past its preferred width by twice its preferred height; a height
        // of 20 gives 40 extra pixels. The constraints object is reused, so fill and anchor carry
        // over to the seconds label.
        constraints.ipadx = _refreshRate.getPreferredSize().height * 2;
        refresh.add(_refreshRate, constraints);
        // A zero left inset keeps "seconds" right next to the field. weightx 1.0 gives the label
        // all spare width, so the label and field stay at the left.
        constraints.insets = new Insets(5, 0, 5, 5);
        constraints.ipadx = 100;
        constraints.weightx = 1.0;
        refresh.add(secondsLabel, constraints);

        setLayout(new GridBagLayout());
        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.insets = new Insets(5, 5, 0, 5);
        constraints.weightx = 1.0;
        add(display, constraints);
        // The refresh panel takes all extra height, and the NORTH anchor keeps it just under the
        // display panel instead of centred.
        constraints.weighty = 1.0;
        constraints.anchor = GridBagConstraints.NORTH;
        add(refresh, constraints);

        _messagesOnly.addItemListener(this);
        _timeAndMessages.addItemListener(this);
        _refreshRate.getDocument().addDocumentListener(this);
    }

    /**
     * @see com.sybase.customization.CustomizationPage#initialize
     */
    public void initialize() {
        // The item listeners are detached so that selecting the stored choice does not call
        // setShowTimeAndMessage, which would mark the preferences changed.
        _messagesOnly.removeItemListener(this);
        _timeAndMessages.removeItemListener(this);
        if (DBMessageViewerProperties.getShowTimeAndMessage()) {
            _timeAndMessages.setSelected(true);
        } else {
            _messagesOnly.setSelected(true);
        }
        _messagesOnly.addItemListener(this);
        _timeAndMessages.addItemListener(this);

        // The properties hold milliseconds and the field shows seconds. This is integer division,
        // so 4000 ms shows as 4.
        _refreshRate.setValue(DBMessageViewerProperties.getRefreshRate() / 1000);
    }

    /**
     * @see com.sybase.customization.CustomizationPage#validateChanges
     */
    public boolean validateChanges() {
        // Every change was already applied by the listeners, so there is nothing to reject.
        return true;
    }

    /**
     * @see com.sybase.customization.CustomizationPage#getTitle
     */
    public String getTitle() {
        return DBMessageViewer.getI18NMessage(DBMessageViewer.MESSAGE_VIEWER);
    }

    /**
     * @see com.sybase.customization.CustomizationPage#destroy
     */
    public void destroy() {
        // These are the listeners added in the constructor.
        _messagesOnly.removeItemListener(this);
        _timeAndMessages.removeItemListener(this);
        _refreshRate.getDocument().removeDocumentListener(this);
        // Drops changes that were not stored, rereading the refresh rate and time choice from the
        // System properties.
        DBMessageViewerProperties.reset();
    }

    /**
     * @see com.sybase.customization.CustomizationPage#showHelp
     */
    public void showHelp() {
        // getHelpViewer returns null when no help could be found, and then nothing is shown.
        if (getHelpViewer() != null) {
            _helpViewer.turnPage(HELP_DBMESSAGE_VIEWER_CUSTOMIZATION, SwingUtilities.windowForComponent(this));
        }
    }

    /**
     * @see com.sybase.customization.CustomizationPage#updateHelp
     */
    public void updateHelp() {
        if (getHelpViewer() != null) {
            _helpViewer.turnPageSilent(HELP_DBMESSAGE_VIEWER_CUSTOMIZATION, SwingUtilities.windowForComponent(this));
        }
    }

    /**
     * The help viewer, looked for once, as the other viewers' pages do.
     */
    private static HelpViewer getHelpViewer() {
        // After a failed lookup, _notFound is set, so later calls return null without retrying.
        // Both fields are static and shared by every page.
        if (_helpViewer == null && _notFound == null) {
            try {
                // With a help folder set, the viewer is looked up by folder, "dbma" and "9".
                // Otherwise it uses the "dbma.hs" help set.
                if (DBMessageViewer._helpFolder != null)
                    _helpViewer = FactoryHelp.getViewer(DBMessageViewer._helpFolder, "dbma", Long.toString(9));
                else
                    _helpViewer = FactoryHelp.getViewer("dbma.hs");
            } catch (HelpNotFoundException err) {
                _notFound = err;
            }
        }
        return _helpViewer;
    }

    /**
     * @see com.sybase.customization.CustomizationPage#getComponent
     */
    public Component getComponent() {
        return this;
    }

    /**
     * A display radio button was chosen.
     *
     * @see java.awt.event.ItemListener#itemStateChanged
     */
    public void itemStateChanged(ItemEvent evt) {
        // Switching buttons fires DESELECTED for the old one and SELECTED for the new one, and
        // only SELECTED is handled. The source decides the value: _timeAndMessages gives true,
        // _messagesOnly gives false.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            DBMessageViewerProperties.setShowTimeAndMessage(evt.getSource() == _timeAndMessages);
        }
    }

    /**
     * Notification that the refresh rate has changed.
     *
     * @see javax.swing.event.DocumentListener#changedUpdate
     */
    public void changedUpdate(DocumentEvent evt) {
        // Converts the field's seconds to the stored milliseconds, so 5 becomes 5000. This runs on
        // every edit, so each keystroke updates the property.
        DBMessageViewerProperties.setRefreshRate(_refreshRate.getValue() * 1000);
    }

    /**
     * @see javax.swing.event.DocumentListener#insertUpdate
     */
    public void insertUpdate(DocumentEvent evt) {
        // Typing and deleting both reach the same conversion in changedUpdate.
        changedUpdate(evt);
    }

    /**
     * @see javax.swing.event.DocumentListener#removeUpdate
     */
    public void removeUpdate(DocumentEvent evt) {
        // Removing text, as when the field is cleared before new digits are typed, updates the
        // rate too.
        changedUpdate(evt);
    }

    /** Help topic of this page. */
    static final String HELP_DBMESSAGE_VIEWER_CUSTOMIZATION = "HELP_DBMESSAGE_VIEWER_CUSTOMIZATION";

    /** Show the messages without their times. */
    SybRadioButton _messagesOnly = new SybRadioButton();

    /** Show the messages with their times. */
    SybRadioButton _timeAndMessages = new SybRadioButton();

    /** The refresh rate, in seconds. */
    IntegerTextField _refreshRate = new IntegerTextField();

    /** The HelpViewer instance for this CustomizationPage. */
    private static HelpViewer _helpViewer = null;

    /** Set if an attempt to find a HelpViewer failed. */
    private static HelpNotFoundException _notFound = null;
}

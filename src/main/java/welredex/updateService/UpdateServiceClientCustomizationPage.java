/*
 * Builds a settings panel for update checks: five mutually exclusive radio buttons choose how
 * often to check, and three check boxes choose what to check for. The constructor only lays the
 * controls out; initialize loads them from the Preferences node, and every later toggle is written
 * straight back through itemStateChanged. validateChanges turns all check boxes on when none is
 * set, and destroy detaches the listeners and syncs the node. The help methods lazily create one
 * viewer held in static fields shared by every instance.
 */
package welredex.updateService;

import com.sybase.customization.CustomizationPage;
import com.sybase.helpManager.FactoryHelp;
import com.sybase.helpManager.HelpNotFoundException;
import com.sybase.helpManager.HelpViewer;
import com.sybase.util.SybCheckBox;
import com.sybase.util.SybRadioButton;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class UpdateServiceClientCustomizationPage extends JPanel implements 
                                                             ItemListener,
                                                             CustomizationPage
{
    /**
     * Takes the Preferences node the page reads and writes; every control stays unselected until
     * initialize runs.
     */
    UpdateServiceClientCustomizationPage(Preferences preferences)
    {
        super();
        
        // save our preferences
        _preferences = preferences;
        
        // initialize the customization UI
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints gbc;
        
        // The page is one column: the frequency panel in row 0, the check-for panel in row 1 and a
        // blank pad label in row 2.
        setLayout(gridBag);
        
        // create our button group
        ButtonGroup buttons = new ButtonGroup();
        
        // create the first panel and place the frequencies on it
        JPanel frequency = new JPanel();
        
        // create the second panel and place the areas on it
        JPanel areas = new JPanel();
        // The frequency panel gets its own GridBagLayout, kept in panelGBL so each radio button's
        // constraints can be set on it further down.
        GridBagLayout panelGBL = new GridBagLayout();
        frequency.setLayout(panelGBL);
        
        // Components are added before their constraints are set; GridBagLayout stores constraints
        // per component and reads them only when it lays the container out.
        add(frequency);
        
        // place the frequency components in the first panel
        frequency.add(_onApplicationStartup);
        frequency.add(_daily);
        frequency.add(_weekly);
        frequency.add(_monthly);
        frequency.add(_never);
        
        // give the second panel its own layout
        GridBagLayout areaGBL = new GridBagLayout();
        areas.setLayout(areaGBL);
        
        add(areas);
        
        // place the components in the area panel
        areas.add(_expressBugFix);
        areas.add(_maintenanceRelease);
        areas.add(_otherInformation);
        
        // pad at the bottom
        JLabel padLabel = new JLabel(" ");
        add(padLabel);
        
        // setup the first panel
        frequency.setBorder(
            BorderFactory.createTitledBorder(
                UpdateServiceClient.getI18NMessage("CUSTOMIZER_WHEN_TO_CHECK")));
        
        // Listeners are attached here, before initialize, so the setSelected calls made there also
        // reach itemStateChanged and write their values back to the preferences.
        _onApplicationStartup.addItemListener(this);
        // One ButtonGroup makes the five radio buttons exclusive: selecting one deselects the
        // previous one, which also fires a deselect event for it.
        buttons.add(_onApplicationStartup);
        _onApplicationStartup.setText(
            UpdateServiceClient.getI18NMessage("CUSTOMIZER_ON_APPLICATION_STARTUP"));
            
        _daily.addItemListener(this);
        buttons.add(_daily);
        _daily.setText(UpdateServiceClient.getI18NMessage("CUSTOMIZER_DAILY"));
        
        _weekly.addItemListener(this);
        buttons.add(_weekly);
        _weekly.setText(UpdateServiceClient.getI18NMessage("CUSTOMIZER_WEEKLY"));
        
        _monthly.addItemListener(this);
        buttons.add(_monthly);
        _monthly.setText(UpdateServiceClient.getI18NMessage("CUSTOMIZER_MONTHLY"));
        
        _never.addItemListener(this);
        buttons.add(_never);
        _never.setText(UpdateServiceClient.getI18NMessage("CUSTOMIZER_NEVER"));
        
        // setup the second panel
        areas.setBorder(
            BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0,0,0,0),
                UpdateServiceClient.getI18NMessage("CUSTOMIZER_WHAT_TO_CHECK_FOR")));  
         
        // The check boxes are in no button group, so each is on or off independently; the areas
        // panel above has an empty border with a title, showing the heading with no drawn outline.
        _expressBugFix.addItemListener(this);      
        _expressBugFix.setText(
            UpdateServiceClient.getI18NMessage("CUSTOMIZER_EXPRESS_BUG_FIX"));
        
        _maintenanceRelease.addItemListener(this);
        _maintenanceRelease.setText(
            UpdateServiceClient.getI18NMessage("CUSTOMIZER_MAINTENANCE_RELEASE"));
        
        _otherInformation.addItemListener(this);
        _otherInformation.setText(
            UpdateServiceClient.getI18NMessage("CUSTOMIZER_OTHER_INFORMATION"));
        
        // Main layout
        gbc = new GridBagConstraints();
        // The frequency panel spans the full width (weightx 1, fill HORIZONTAL) with a 5-pixel
        // margin on every side.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(5,5,5,5);
        gbc.weightx = 1.0;
        gridBag.setConstraints(frequency, gbc);
        
        // panel 1 frequencies
        gbc = new GridBagConstraints();
        // Radio buttons sit one per row, rows 0 to 4, left-aligned with a 5-pixel left inset.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0,5,0,0);
        panelGBL.setConstraints(_onApplicationStartup, gbc);
        
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(0,5,0,0);
        gbc.weightx = 1;
        panelGBL.setConstraints(_daily, gbc);
        
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(0,5,0,0);
        panelGBL.setConstraints(_weekly, gbc);
        
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.insets = new Insets(0,5,0,0);
        panelGBL.setConstraints(_monthly, gbc);
        
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.insets = new Insets(0,5,0,0);
        panelGBL.setConstraints(_never, gbc);
        
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(5,5,5,5);
        gbc.weightx = 1;
        gridBag.setConstraints(areas, gbc);
        
        // panel 2 areas
        gbc = new GridBagConstraints();
        // Check boxes take rows 0 to 2 of their panel with a 10-pixel left inset, twice the radio
        // buttons' indent.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0,10,0,0);
        areaGBL.setConstraints(_expressBugFix, gbc);
        
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(0,10,0,0);
        areaGBL.setConstraints(_maintenanceRelease, gbc);
        
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(0,10,0,0);
        gbc.weightx = 1;
        areaGBL.setConstraints(_otherInformation, gbc);
        
        gbc = new GridBagConstraints();
        // Fill BOTH with weightx and weighty 1 lets the pad label take all spare space, keeping
        // both panels at the top of a taller page.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gridBag.setConstraints(padLabel, gbc);
    }
    
    // ------------------ CustomizationPage interface methods -----------------------
    
    public void initialize()
    {
        // initialize the controls; frequency 0 = on startup, 1 = daily,
        // 2 = weekly, 3 = monthly, 4 = never
        switch(_preferences.getInt("frequency", 4))
        {
            // A stored frequency of 0 to 4 selects the matching button; a missing key reads as 4
            // (Never), and any other number matches no case and leaves all five unselected.
            case 0:
                _onApplicationStartup.setSelected(true);
                break;
            case 1:
                _daily.setSelected(true);
                break;
            case 2:
                _weekly.setSelected(true);
                break;
            case 3:
                _monthly.setSelected(true);
                break;
            case 4:
                _never.setSelected(true);
                break;
        }
        
        // Each box defaults to selected when its key is absent; since the listeners are attached,
        // these calls fire itemStateChanged, so a fresh node ends up holding frequency 4 and all
        // three flags true.
        _expressBugFix.setSelected(
            _preferences.getBoolean("expressBugFix",true));
        
        _maintenanceRelease.setSelected(
            _preferences.getBoolean("maintenanceRelease",true));
        
        _otherInformation.setSelected(
            _preferences.getBoolean("information", true));
    }
    
    /**
     * Always returns true; it only corrects the case where all three check boxes are off.
     */
    public boolean validateChanges()
    {
        // if nothing is selected to check for, select everything
        if( (!_expressBugFix.isSelected()) &&
            (!_maintenanceRelease.isSelected()) &&
            (!_otherInformation.isSelected()))
        {
            // Turning each box back on fires itemStateChanged, so the preferences are rewritten
            // with all three flags true too.
            _expressBugFix.setSelected(true);
            _maintenanceRelease.setSelected(true);
            _otherInformation.setSelected(true);
        }
        return true;
    }
    
    public String getTitle()
    {
        // return the title for this page
        return UpdateServiceClient.getI18NMessage("CUSTOMIZER_TITLE");
    }
    
    /**
     * Detaches the page from all eight controls so later toggles no longer write to the
     * preferences, then syncs the node.
     */
    public void destroy()
    {
        // remove any listeners
        _onApplicationStartup.removeItemListener(this);
        _daily.removeItemListener(this);
        _weekly.removeItemListener(this);
        _monthly.removeItemListener(this);
        _never.removeItemListener(this);
        _expressBugFix.removeItemListener(this);
        _maintenanceRelease.removeItemListener(this);
        _otherInformation.removeItemListener(this);
        
        // flush the preferences
        try
        {
            // sync pushes the writes made by itemStateChanged to the backing store; a
            // BackingStoreException is swallowed so destroy always returns normally.
            _preferences.sync();
        }
        catch(BackingStoreException bse)
        {
            // nothing we can do here
        }
    }
    
    /**
     * Creates the help viewer on first use; a recorded HelpNotFoundException stops any later
     * attempt, and if no viewer exists the call does nothing.
     */
    public void showHelp()
    {
        // load help viewer if needed
        if ((_helpViewer == null) && (_notFound == null)) 
        {
            // create the help viewer
            try 
            {
                // With a help folder set on UpdateServiceClient the viewer is built from that
                // folder, the help file name and a fixed third argument; otherwise it is found by
                // the file name with a .hs suffix.
                if (null != UpdateServiceClient._helpFolder)
                {
                    _helpViewer = FactoryHelp.getViewer(UpdateServiceClient._helpFolder,
                                                        UpdateServiceClientHelpConstants.UPDATE_SERVICE_CLIENT_HELP_FILE,
                                                        Long.toString(9));
                }
                else
                {
                    _helpViewer = FactoryHelp.getViewer(UpdateServiceClientHelpConstants.UPDATE_SERVICE_CLIENT_HELP_FILE + ".hs");
                } 
            } 
            catch (HelpNotFoundException e) 
            {
                _notFound = e;
            }
        }
        // windowForComponent gives this panel's first Window ancestor, or null when the page is
        // not inside one yet; that window goes along with the topic id.
        if (_helpViewer != null) 
        {
            // show the selected help
            _helpViewer.turnPage(UpdateServiceClientHelpConstants.HELP_UPDATE_SERVICE_CLIENT_CUSTOMIZATION,
                                 SwingUtilities.windowForComponent(this));
        }
    }
    
    /**
     * Shares showHelp's cached viewer and once-only creation, but calls turnPageSilent instead of
     * turnPage for the same topic.
     */
    public void updateHelp()
    {
        // load help viewer if needed
        if ((_helpViewer == null) && (_notFound == null)) 
        {
            // create the help viewer
            try 
            {
                if (null != UpdateServiceClient._helpFolder)
                {
                    _helpViewer = FactoryHelp.getViewer(UpdateServiceClient._helpFolder,
                                                        UpdateServiceClientHelpConstants.UPDATE_SERVICE_CLIENT_HELP_FILE,
                                                        Long.toString(9));
                }
                else
                {
                    _helpViewer = FactoryHelp.getViewer(UpdateServiceClientHelpConstants.UPDATE_SERVICE_CLIENT_HELP_FILE + ".hs");
                } 
            } 
            catch (HelpNotFoundException e) 
            {
                _notFound = e;
            }
        }
        
        if (_helpViewer != null) 
        {
            // synchronize to the selected help
            _helpViewer.turnPageSilent(UpdateServiceClientHelpConstants.HELP_UPDATE_SERVICE_CLIENT_CUSTOMIZATION,
                                 SwingUtilities.windowForComponent(this));
        }
    }
    
    /**
     * The panel itself is the page's UI, so hosts place this object directly.
     */
    public Component getComponent()
    {
        // return the UI panel
        return this;
    }
    
    // ------------------- ItemListener interface methods -------------------------
    
    public void itemStateChanged(ItemEvent e)
    {   
        // Dispatches on the control that fired and stores its new state at once, so the node
        // tracks every change before destroy syncs it.
        if(e.getSource() == _onApplicationStartup)
        {
            // The isSelected check ignores the deselect event of the button that lost selection,
            // so switching from Daily to Weekly writes frequency 2 exactly once.
            if(_onApplicationStartup.isSelected())
            {
                _preferences.putInt("frequency", 0);
            }
        }
        else if(e.getSource() == _daily)
        {
            if(_daily.isSelected())
            {
                _preferences.putInt("frequency", 1);
            }
        }
        else if(e.getSource() == _weekly)
        {
            if(_weekly.isSelected())
            {
                _preferences.putInt("frequency", 2);
            }
        }
        else if(e.getSource() == _monthly)
        {
            if(_monthly.isSelected())
            {
                _preferences.putInt("frequency", 3);
            }
        }
        else if(e.getSource() == _never)
        {
            if(_never.isSelected())
            {
                _preferences.putInt("frequency", 4);
            }
        }
        else if(e.getSource() == _expressBugFix)
        {
            // Check boxes store both states, true when ticked and false when cleared;
            // _otherInformation uses the key information, as initialize does.
            _preferences.putBoolean("expressBugFix", _expressBugFix.isSelected());
        }
        else if(e.getSource() == _maintenanceRelease)
        {
            _preferences.putBoolean("maintenanceRelease", _maintenanceRelease.isSelected());
        }
        else if(e.getSource() == _otherInformation)
        {
            _preferences.putBoolean("information", _otherInformation.isSelected());
        }
    }
    
    // ------------------- private member data -----------------------------------
 
    // holder for any exception generated while loading/finding help
    private static HelpNotFoundException _notFound = null;

    // help viewer, shared by all pages
    private static HelpViewer _helpViewer = null;
    
    // preferences for this customization page
    Preferences _preferences;
    
    /**
     * Button order matches the stored frequency codes: startup 0, daily 1, weekly 2, monthly 3,
     * never 4; initialize and itemStateChanged both rely on this mapping.
     */
    SybRadioButton _onApplicationStartup = new SybRadioButton();
    SybRadioButton _daily = new SybRadioButton();
    SybRadioButton _weekly = new SybRadioButton();
    SybRadioButton _monthly = new SybRadioButton();
    SybRadioButton _never = new SybRadioButton();
    /**
     * The check boxes persist under the keys expressBugFix, maintenanceRelease and information.
     */
    SybCheckBox    _expressBugFix = new SybCheckBox();
    SybCheckBox    _maintenanceRelease = new SybCheckBox();
    SybCheckBox    _otherInformation = new SybCheckBox();
}

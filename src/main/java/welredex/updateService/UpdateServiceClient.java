package welredex.updateService;

import com.sybase.asa.common.ASAComponentsImageLoader;
import com.sybase.customization.Customizable;
import com.sybase.customization.CustomizationPage;
import com.sybase.customization.CustomizerHost;
import com.sybase.util.HTMLWindow;
import com.sybase.util.UIUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/** 
 * The UpdateServiceClient class implements the update service client and provides an entry
 * point for clients to check if updates are available for the current software.<br>
 * <br>
 * This class sends information about currently installed software to an update server 
 * and asks if there are any updates to the software.  If there are updates then they are 
 * displayed in the default web browser. The client remembers when it last checked for 
 * updates so that it observes the specified frequency for checking for updates, ie.:
 * Never, Monthly, Weekly, Daily, On Application Start Up.
 * 
 * @see UpdateServiceClientListener
 */
public class UpdateServiceClient
{
	//constants for events
	/** Indicates that the check for updates completed successfully
	 * and there are some updates available. 
	 */
	public static final int UPDATES = 0;
	/** Indicates that the check for updates completed successfully
	 * but there are no updates available. 
	 */
	public static final int NO_UPDATES = 1;
	/** Indicates that the check for updates was cancelled. 
	 */
	public static final int CANCELLED = 2;
	/** Indicates that the check for updates was unable to complete successfully. 
	 */
	public static final int ERROR = 3;
	
	//values for how often to check for updates
	static final int ON_STARTUP = 0;
	static final int DAILY = 1;
	static final int WEEKLY = 2;
	static final int MONTHLY = 3;
	static final int NEVER = 4;

	private static CustomizableUpdateServiceClient _customizableUpdateServiceClient;
	boolean _busy;
	boolean _keepChecking = true;
	JComponent _updateComponent;
	private CheckingForUpdatesDialog _checkForUpdatesDialog;
	private EventListenerList _listenerList = new EventListenerList();
	Preferences _preferences;
	static String _preferenceID = "ianywhere/updateService/9";
	private String _applicationKey;

	String _vendor, _product;
	int _versionMajor, _versionMinor, _versionPatch, _versionBuild;
	String _operatingSystem;
	String _updateUrl;
	boolean _nogui;
	static String _helpFolder;

	static final String LAST_CHECK_DATE = "lastCheckDate";
	static final String FREQUENCY = "frequency";
	static final String EXPRESS_BUG_FIX = "expressBugFix";
	static final String VERIFIED_BUG_FIX = "verifiedBugFix";
	static final String MAINTENANCE_RELEASE = "maintenanceRelease";
	static final String INFORMATION = "information";
	//the keys for the update messages used to display information to the user
	static final String THERE_ARE_NO_UPDATES_AVAILABLE_AT_THIS_TIME = "THERE_ARE_NO_UPDATES_AVAILABLE_AT_THIS_TIME";
	static final String UNABLE_TO_CONTACT_UPDATE_SERVER_QUITING = "UNABLE_TO_CONTACT_UPDATE_SERVER_QUITING";
	static final String CHECKING_FOR_UPDATES = "CHECKING_FOR_UPDATES";
	static final String CONTACTING_SERVER = "CONTACTING_SERVER";
	static final String CHECKING_FOR_LATEST_VERSIONS = "CHECKING_FOR_LATEST_VERSIONS";
	static final String ERROR_MALFORMED_URL = "ERROR_MALFORMED_URL";
	static final String ERROR_COULD_NOT_ESTABLISH_CONNECTION = "ERROR_COULD_NOT_ESTABLISH_CONNECTION";
	static final String FETCHING_UPDATE_MESSAGE = "FETCHING_UPDATE_MESSAGE";
	//the message used for the browser window title
	static final String BROWSER_TITLE = "BROWSER_TITLE";
	static final String CANCEL_BUTTON = "CANCEL_BUTTON";
	static final String OK_BUTTON = "OK_BUTTON";
	//the key for the details text on the checking for updates dialog
	static final String DETAILS_LABEL = "DETAILS_LABEL";
	//customizer keys
	static final String CUSTOMIZER_TITLE = "CUSTOMIZER_TITLE";
	static final String CUSTOMIZER_WHEN_TO_CHECK = "CUSTOMIZER_WHEN_TO_CHECK";
	static final String CUSTOMIZER_ON_APPLICATION_STARTUP = "CUSTOMIZER_ON_APPLICATION_STARTUP";
	static final String CUSTOMIZER_DAILY = "CUSTOMIZER_DAILY";
	static final String CUSTOMIZER_WEEKLY = "CUSTOMIZER_WEEKLY";
	static final String CUSTOMIZER_MONTHLY = "CUSTOMIZER_MONTHLY";
	static final String CUSTOMIZER_NEVER = "CUSTOMIZER_NEVER";
	static final String CUSTOMIZER_WHAT_TO_CHECK_FOR = "CUSTOMIZER_WHAT_TO_CHECK_FOR";
	static final String CUSTOMIZER_EXPRESS_BUG_FIX = "CUSTOMIZER_EXPRESS_BUG_FIX";
	static final String CUSTOMIZER_VERIFIED_BUG_FIX = "CUSTOMIZER_VERIFIED_BUG_FIX";
	static final String CUSTOMIZER_MAINTENANCE_RELEASE = "CUSTOMIZER_MAINTENANCE_RELEASE";
	static final String CUSTOMIZER_OTHER_INFORMATION = "CUSTOMIZER_OTHER_INFORMATION";

	/**
	 * The UpdateServiceClient class.
	 * This is the entry point for the client.
	 *
	 * @param applicationKey a string representing the application, this needs to uniquely identify the application
	 * that is using this api.
	 * @param updateUrl The url of the update server.
	 * @param vendor Name of the vendor of the software that is run by this application.
	 * @param product Name of the software that is run by this application. eg. UltraLite
	 * @param versionMajor The version major of the software that is run by this application.
	 * @param versionMinor The version minor of the software that is run by this application.
	 * @param versionPatch The version patch of the software that is run by this application.
	 * @param versionBuild The version build of the software that is run by this application.
	 * @param noGUI a flag indicating whether to include a GUI in the UpdateServiceClient.
	 */	
	public UpdateServiceClient
		(String applicationKey
			, String updateUrl
			, String vendor
			, String product
			, int versionMajor
			, int versionMinor
			, int versionPatch
			, int versionBuild
			, boolean noGUI)
	{
		//work out the operating system
		String os = System.getProperty("os.name").toLowerCase();
		String arch = System.getProperty("os.arch").toLowerCase();
		if (os.indexOf("windows") > -1 && arch.equals("x86")) {
			_operatingSystem = "WIN32";
		} else if (os.indexOf("windows") > -1 && arch.equals("ia64")) {
			_operatingSystem = "WIN64";
		} else if (os.indexOf("windows") > -1 && os.indexOf("ce") > -1 && arch.equals("arm")) {
			_operatingSystem = "WINCE";
		} else if (os.indexOf("mac os x") > -1 && arch.equals("ppc")) {
			_operatingSystem = "MacOSX";
		} else if (os.indexOf("linux") > -1 && arch.equals("i386")) {
			_operatingSystem = "LINUX";
		} else if (os.indexOf("linux") > -1 && arch.equals("ia64")) {
			_operatingSystem = "?";
		} else if (os.indexOf("hp-ux") > -1 && (arch.equals("pa-risc") || arch.equals("pa_risc"))) {
			_operatingSystem = "HPUX";
		} else if (os.indexOf("hp-ux") > -1 && arch.equals("ia64")) {
			_operatingSystem = "?";
		} else if (os.indexOf("aix") > -1 && arch.equals("power_pc")) {
			_operatingSystem = "AIX";
		} else if (os.indexOf("digital unix") > -1 && arch.equals("alpha")) {
			_operatingSystem = "Tru64";
		} else if ((os.indexOf("solaris") > -1 || os.indexOf("sunos") > -1) && arch.equals("sparc")) {
			_operatingSystem = "Solaris";
		} else if (os.indexOf("solaris") > -1 && arch.equals("x86")) {
			_operatingSystem = "SolarisX86";
		} else {
			_operatingSystem = "";
		}
		_updateUrl = updateUrl;
		_vendor = vendor;
		_product = product;
        _versionMajor = versionMajor;
        _versionMinor = versionMinor;
        _versionPatch = versionPatch;
        _versionBuild = versionBuild;
		//we do not include in the GUI
		_nogui = noGUI;
		//we should try to rid of any spaces and replace with underscores
		//we should also replace . with _
		applicationKey = applicationKey.replace(' ', '_');
		applicationKey = applicationKey.replace('.', '_');
		//set the application key for the user preferences
		_applicationKey = applicationKey;
		_preferences = Preferences.userRoot().node(_preferenceID + "/" + _applicationKey);
	}

	/**
	 * Checks if the thread is busy.
	 * This just returns the status of the _busy flag.
	 * This is used by the class when calling from multiple threads.
	 *
	 * @return a boolean to indicate if Checking For Updates is currently in progress.
	 */
	public boolean isBusy()
	{
		return _busy;
	}

	/**
	 * Checks if the dialog is displayed.
	 *
	 * @return a boolean to indicate if the Checking For Updates Dialog is currently displayed.
	 */
	public boolean isShowingDialog()
	{
		//if the checking for updates dialog is visible
		if (_checkForUpdatesDialog != null && _checkForUpdatesDialog.isVisible())  {
			//we must be showing the progress dialog
			return true;
		}
		return false;
	}

	//used by the button on the dialog and by callers that do not create the gui
	/**
	 * This method cancels any update checks that are currently
	 * in progress or that are sleeping.  It will not remove the 
	 * check for updates gui component from the display.
	 */
	public void cancelCheckForUpdates()
	{
		_keepChecking = false;
	}

	/**
	 * Method to get a JComponent used to update the user on the
	 * status of the check for updates process.  This client can be used inside
	 * or outside of a dialog.
	 *
	 * @return the JComponent for the updating the user.
	 */
	public JComponent getCheckForUpdatesComponent()
	{
		if (_updateComponent == null) {
			_updateComponent = new UpdateComponent();
		}
		return _updateComponent;
	}

	/**
	 * Method to create and show a check for updates dialog.
	 *
	 * @param owner the parent <code>Frame</code>.
	 */
	public void showCheckForUpdatesDialog(Frame owner)
	{
		_checkForUpdatesDialog = new CheckingForUpdatesDialog(this, owner);
		UIUtils.ensureWindowIsVisible(_checkForUpdatesDialog);
		_checkForUpdatesDialog.setVisible(true);
		checkForUpdates(true);
	}

	/**
	 * Method to create and show a check for updates dialog.
	 *
	 * @param owner the parent <code>Dialog</code>.
	 */
	public void showCheckForUpdatesDialog(Dialog owner)
	{
		_checkForUpdatesDialog = new CheckingForUpdatesDialog(this, owner);
		UIUtils.ensureWindowIsVisible(_checkForUpdatesDialog);
		_checkForUpdatesDialog.setVisible(true);
		checkForUpdates(true);
	}
	
	/**
	 * Method to add <code>UpdateServiceClientListener</code>s
	 * to this client.
	 *
	 * @param listener the listener to be added.
	 */
	public void addUpdateServiceClientListener
		(UpdateServiceClientListener listener)
	{
		_listenerList.add(UpdateServiceClientListener.class, listener);
	}
	
	/**
	 * Method to remove <code>UpdateServiceClientListener</code>s
	 * from this client.
	 *
	 * @param listener the listener to be removed.
	 */
	public void removeUpdateServiceClientListener
		(UpdateServiceClientListener listener)
	{
		_listenerList.remove(UpdateServiceClientListener.class, listener);
	}
	
	void fireCheckForUpdatesComplete(final Object source, final int status)
	{
		_busy = false;

		//update the last check date only when the check got an answer
		if (status == UPDATES || status == NO_UPDATES) {
			_preferences.putLong(LAST_CHECK_DATE, System.currentTimeMillis());
			try {
				_preferences.flush();
			} catch (BackingStoreException bse) {
			}
		}

		//the rest happens in the user interface's thread when there is one
		Runnable notifier = new Runnable() {
			public void run() {
				//if we have a gui
				if (!_nogui) {	
					//lets update the user interface
					switch (status) {
					case UPDATES:
						//we opened the browser so nothing to do
						break;
					case NO_UPDATES:
						//we should update the labels to let the user know there are no updates this time
						//the dialog will get the cancel button and change it to be an ok button then they can click ok to close the dialog
						//the update component will need to set the progress bar display a message to say that there were no updates
						//the update component will need to remove the oscillating progress bar
						//and change it to be 100% done
						((UpdateComponent) _updateComponent).getProgressBar().setIndeterminate(false);
						((UpdateComponent) _updateComponent).getProgressBar().setValue(100);
						((UpdateComponent) _updateComponent).getDetailsLabel().setText(getI18NMessage(THERE_ARE_NO_UPDATES_AVAILABLE_AT_THIS_TIME));
						break;
					case ERROR:
						//the dialog will get the cancel button and change it to be an ok button then they can click ok to close the dialog
						//the update component will need to set the progress bar display a message to say that there was an error
						//the update component will need to remove the oscillating progress bar
						//and change it to be 100% done
						((UpdateComponent) _updateComponent).getProgressBar().setIndeterminate(false);
						((UpdateComponent) _updateComponent).getProgressBar().setValue(100);
						((UpdateComponent) _updateComponent).getDetailsLabel().setText(getI18NMessage(UNABLE_TO_CONTACT_UPDATE_SERVER_QUITING));
						break;
					default:
						break;
					}
				}
				//notify registered listeners that the check for updates is complete
				//Note: the cancel operation will use the fireCheckForUpdatesComplete method
				//to say that the Check has been complete.
				Object[] listeners = _listenerList.getListenerList();
				UpdateServiceClientEvent UpdateServiceClientEvent = new UpdateServiceClientEvent(source, status);
				// Process the listeners last to first, notifying
				// those that are interested in this event
				for (int i = listeners.length-2; i>=0; i-=2) {
					if (listeners[i] == UpdateServiceClientListener.class) {
						((UpdateServiceClientListener)listeners[i+1]).checkForUpdatesComplete(UpdateServiceClientEvent);
					}          
				}
			}
		};
		if (_nogui) {
			notifier.run();
		} else {
			SwingUtilities.invokeLater(notifier);
		}
	}

	/**
	 * This method is the entry point for the client.
	 * If there should be any updates since the client
	 * last CHECKED for updates then connect to the
	 * Update service and ask it for available updates.
	 * If there are updates then they are displayed in
	 * the default web browser. The client remembers when
	 * it last checked for updates so that it obeys the
	 * specified frequency for checking for updates
	 * ie. Never, Monthly, Weekly, Daily, On Application Start Up.
	 * An equivalent to calling checkForUpdates(false)
	 */
	public void checkForUpdates()
	{
		checkForUpdates(false);
	}
	
	/**
	 * This method is the entry point for the client.
	 * If there should be any updates since the client
	 * last CHECKED for updates then connect to the
	 * Update service and ask it for available updates.
	 * If there are updates then they are displayed in
	 * the default web browser. The client remembers when
	 * it last checked for updates so that it obeys the
	 * specified frequency for checking for updates
	 * ie. Never, Monthly, Weekly, Daily, On Application Start Up.
	 * When checkNow is true the frequency is ignored and
	 * the client always goes to the web server.
	 *
	 * @param checkNow this is to over ride the how often to check for updates
	 */
	public void checkForUpdates(boolean checkNow)
	{
		UpdateChecker checker = new UpdateChecker(this, checkNow);
		checker.start();
	}

	private static final class UpdateChecker extends Thread
	{
		private final UpdateServiceClient $outer;

		UpdateChecker(UpdateServiceClient $owner, boolean checkNow)
		{
			$outer = $owner;
			this.setPriority(Thread.MIN_PRIORITY);
			_checkNow = checkNow;
		}
		boolean _checkNow;

		public void run()
		{
			//if we have a gui
			if (!$outer._nogui && $outer._updateComponent == null) {
				$outer._updateComponent = new UpdateComponent();
			}
					   
			//you are only allowed to go to the web to check for updates if
			//you are allowed to and we have not already recently done it
			//see if we can get the user preference in a class variable
			if (!_checkNow) {
				int frequency = $outer._preferences.getInt(UpdateServiceClient.FREQUENCY, NEVER);
				long lastCheckTime = $outer._preferences.getLong(UpdateServiceClient.LAST_CHECK_DATE, 0);
				Calendar lastCheckCalendar = new GregorianCalendar();
				lastCheckCalendar.setTime(new Date(lastCheckTime));
				Calendar todayCalendar = new GregorianCalendar();	
				
				//see if it is time to check for updates
				switch (frequency) {
				case DAILY:
					//if they are in the same year and same day then just leave
					if (lastCheckCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) &&
						(lastCheckCalendar.get(Calendar.YEAR) != todayCalendar.get(Calendar.YEAR) || 
					      lastCheckCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR))) {
						$outer.fireCheckForUpdatesComplete($outer, NO_UPDATES);
						return;
					}
					break;
				case WEEKLY:
					//if they are in the same year and same week then just leave
					if (lastCheckCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) &&
						(lastCheckCalendar.get(Calendar.YEAR) != todayCalendar.get(Calendar.YEAR) || 
					      lastCheckCalendar.get(Calendar.WEEK_OF_YEAR) == todayCalendar.get(Calendar.WEEK_OF_YEAR))) {
						$outer.fireCheckForUpdatesComplete($outer, NO_UPDATES);
						return;
					}
					break;
				case MONTHLY:
					//if they are in the same year and same month then just leave
					if (lastCheckCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) &&
						(lastCheckCalendar.get(Calendar.YEAR) != todayCalendar.get(Calendar.YEAR) || 
					      lastCheckCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH))) {
						$outer.fireCheckForUpdatesComplete($outer, NO_UPDATES);
						return;
					}
					break;
				case NEVER:
					$outer.fireCheckForUpdatesComplete($outer, NO_UPDATES);
					return;
				}
			}

			$outer._busy = true;
			$outer._keepChecking = true;

			//if we have a gui
			if (!$outer._nogui) {	
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						//let the user know what is going to happen
						((UpdateComponent) $outer._updateComponent).getHeaderLabel().setText(getI18NMessage(CHECKING_FOR_UPDATES));
						((UpdateComponent) $outer._updateComponent).getProgressBar().setStringPainted(false);
						((UpdateComponent) $outer._updateComponent).getDetailsLabel().setText(getI18NMessage(CONTACTING_SERVER));
						((UpdateComponent) $outer._updateComponent).getProgressBar().setValue(1);
						((UpdateComponent) $outer._updateComponent).getProgressBar().setIndeterminate(true);
					}
				});
			}
			
			//we should include the vendor, so we know where to send the update question too
			//we should include the product so we know what product to send the update question for
			// we should include the version info so we know what version of the product needs and update
			// we should include the operating system info so we know what version of the operating system needs an update
			String updateAddress = null;
			try {
				updateAddress = $outer._updateUrl 
						  + "?vendor=" + URLEncoder.encode($outer._vendor, "UTF-8")
						  + "&product=" + URLEncoder.encode($outer._product, "UTF-8")
						  + "&version_major=" + $outer._versionMajor
						  + "&version_minor=" + $outer._versionMinor
						  + "&version_patch=" + $outer._versionPatch
						  + "&version_build=" + $outer._versionBuild
						  + "&operating_system=" + URLEncoder.encode($outer._operatingSystem, "UTF-8")
					 	  + ($outer._preferences.getBoolean(UpdateServiceClient.EXPRESS_BUG_FIX, true) ? "" : "&show_ebf=false")
					 	  + ($outer._preferences.getBoolean(UpdateServiceClient.VERIFIED_BUG_FIX, true) ? "" : "&show_vbf=false")
					 	  + ($outer._preferences.getBoolean(UpdateServiceClient.MAINTENANCE_RELEASE, true) ? "" : "&show_maint=false")
					 	  + ($outer._preferences.getBoolean(UpdateServiceClient.INFORMATION, true) ? "" : "&show_info=false");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			//if we have not been cancelled
			checking:
			if ($outer._keepChecking) {	
				//check to see if there are any pending messages
				boolean hasMessages = false;
				//if we have a gui
				if (!$outer._nogui) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							//update the gui to say what we are doing
							((UpdateComponent) $outer._updateComponent).getProgressBar().setValue(25);
							((UpdateComponent) $outer._updateComponent).getDetailsLabel().setText(getI18NMessage(CHECKING_FOR_LATEST_VERSIONS));
						}
					});
				}
				//if we have not been cancelled
				if ($outer._keepChecking) {	
					try {
						//just ask the server whether there are any messages (ie. confirm=true)
						//we will go back to the server again if there are messages
						URL url = new URL(updateAddress + "&confirm=true");	
						URLConnection urlConnection = url.openConnection();
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);
						urlConnection.setUseCaches (false);
						urlConnection.setRequestProperty ("Content-Type", "plain/text");
						InputStream responseInputStream = urlConnection.getInputStream();
						BufferedReader reader = new BufferedReader (new InputStreamReader (responseInputStream));
						//the server answers hasMessages if there are updates
						String response = reader.readLine();
						if ("hasMessages".equals(response)) {
							hasMessages = true;
						}
						reader.close();
					} catch (MalformedURLException ex) {
						System.err.println(UpdateServiceClient.getI18NMessage(UpdateServiceClient.ERROR_MALFORMED_URL) + updateAddress);
						//notify that we were unable to complete because we could not reach the update site
						$outer.fireCheckForUpdatesComplete($outer, ERROR);
						break checking;
					} catch (IOException ex) {
						System.err.println(UpdateServiceClient.getI18NMessage(UpdateServiceClient.ERROR_COULD_NOT_ESTABLISH_CONNECTION) + updateAddress);
						ex.printStackTrace();
						//notify that we were unable to complete because we could not reach the update site
						$outer.fireCheckForUpdatesComplete($outer, ERROR);
						break checking;
					}
					//if we have not been cancelled
					if ($outer._keepChecking) {	
						//if there are messages
						if (hasMessages == true) {	
							//if we do not have a gui
							if ($outer._nogui) {
								try {
									URL url = new URL(updateAddress);
									URLConnection urlConnection = url.openConnection();
									urlConnection.setDoInput(true);
									urlConnection.setDoOutput(true);
									urlConnection.setUseCaches (false);
									urlConnection.setRequestProperty ("Content-Type", "plain/text");
									InputStream responseInputStream = urlConnection.getInputStream();
									BufferedReader reader = new BufferedReader (new InputStreamReader (responseInputStream));
									String updateMessage;
									//put out what ever we found to the console
									System.out.println();
									while ((updateMessage = reader.readLine()) != null) {
										System.out.println(updateMessage);
									}
									reader.close();
								} catch (MalformedURLException ex) {
									System.err.println(UpdateServiceClient.getI18NMessage(UpdateServiceClient.ERROR_MALFORMED_URL) + updateAddress);
									$outer.fireCheckForUpdatesComplete($outer, ERROR);
									break checking;
								} catch (IOException ex) {
									System.err.println(UpdateServiceClient.getI18NMessage(UpdateServiceClient.ERROR_COULD_NOT_ESTABLISH_CONNECTION) + updateAddress);
									ex.printStackTrace();
									$outer.fireCheckForUpdatesComplete($outer, ERROR);
									break checking;
								}
								//notify that we have finished and had some updates
								$outer.fireCheckForUpdatesComplete($outer, UPDATES);
							} else {
								final String address = updateAddress;
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										//update the gui to say what we are doing
										((UpdateComponent) $outer._updateComponent).getProgressBar().setValue(50);
										((UpdateComponent) $outer._updateComponent).getDetailsLabel().setText(getI18NMessage(FETCHING_UPDATE_MESSAGE));
										//show the update in the default web browser
										((UpdateComponent) $outer._updateComponent).getProgressBar().setIndeterminate(false);
										((UpdateComponent) $outer._updateComponent).getProgressBar().setValue(100);
										HTMLWindow.open(address
														, UpdateServiceClient.getI18NMessage(UpdateServiceClient.BROWSER_TITLE)
														, null
														, 400
														, 400);
									}
								});
								//notify that we have finished and had some updates
								$outer.fireCheckForUpdatesComplete($outer, UPDATES);
							}
						} else {
							//notify that we have finished and did not have any updates
							$outer.fireCheckForUpdatesComplete($outer, NO_UPDATES);
						}
					}
				}
			}		
			//we have finished
			$outer._busy = false;
			//if we did not finish because the user cancelled the process
			if (!$outer._keepChecking) {
				$outer.fireCheckForUpdatesComplete($outer, CANCELLED);
			}
		}
	}

	public void destroy()
	{
	}

	/**
	 * Customizable is the way for a client application to integrate
	 * the UpdateServiceClient's preferences into their own customizer.
	 *
	 * @return the UpdateServiceClient host for customization.
	 */
	public static Customizable getCustomizable(String applicationKey)
	{
		if (_customizableUpdateServiceClient == null) {
			_customizableUpdateServiceClient = new CustomizableUpdateServiceClient(applicationKey);
		}
		return _customizableUpdateServiceClient;
	}

	static class CustomizableUpdateServiceClient implements Customizable
	{
		static String _applicationKey;
		static Preferences _preferences;
		static byte[] _preferenceBackup;

		CustomizableUpdateServiceClient(String applicationKey)
		{
			super();
			//we should try to rid of any spaces and replace with underscores
			//we should also replace . with _
			applicationKey = applicationKey.replace(' ', '_');
			applicationKey = applicationKey.replace('.', '_');
			//set the application key for the user preferences
			_preferences = Preferences.userRoot().node(_preferenceID + "/" + applicationKey);
			backup();
		}

		//keeps the preferences as they are, for rejectChanges to restore
		private static void backup()
		{
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				_preferences.exportNode(buffer);
				_preferenceBackup = buffer.toByteArray();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			} catch (BackingStoreException bse) {
				bse.printStackTrace();
			}
		}

		public CustomizationPage[] getCustomizationPages()
		{
			return new CustomizationPage[] { new UpdateServiceClientCustomizationPage(_preferences) };
		}
		
		/**
		 * The icon used when displaying the customization group
		 */
		public Icon getCustomizationGroupIcon()
		{
			return ASAComponentsImageLoader.getImageIcon("update_service", 1001);
		}

		/**
		 * The Title of the customization group
		 */
		public String getCustomizationGroupTitle()
		{
			return getI18NMessage(CUSTOMIZER_TITLE);
		}

		/**
		 * acceptChanges is called when the user chooses to persist
		 * the settings they have made in the customizer.
		 * This is done using Preference.flush().
		 */
		public void acceptChanges()
		{
			try {
				_preferences.flush();
			} catch (BackingStoreException bse) {
			}
			backup();
		}

		/**
		 * rejectChanges is called when the user chooses not to
		 * persist any of the settings they have changed in the customizer.
		 * Once this has happened the application should return all the settings
		 * to what they were before the user started changing them.
		 */
		public void rejectChanges()
		{
			try {
				//the last check date is not an option, keep it
				long lastCheckDate = _preferences.getLong(LAST_CHECK_DATE, 0);
				_preferences.clear();
				Preferences.importPreferences(new ByteArrayInputStream(_preferenceBackup));
				_preferences.putLong(LAST_CHECK_DATE, lastCheckDate);
			} catch (BackingStoreException bse) {
				bse.printStackTrace();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			} catch (InvalidPreferencesFormatException e) {
				e.printStackTrace();
			}
		}

		public CustomizerHost getCustomizerHost()
		{
			return null;
		}

		public void setCustomizerHost(CustomizerHost customizerHost)
		{
		}
	}
	
	static class CheckingForUpdatesDialog extends JDialog
		implements WindowListener, ActionListener, UpdateServiceClientListener
	{
		private final UpdateServiceClient $outer;

		CheckingForUpdatesDialog(UpdateServiceClient $owner, Frame owner)
		{
			super(owner, false);
			$outer = $owner;
			_cancelButton = new JButton();
			init(owner);
		}
		
		CheckingForUpdatesDialog(UpdateServiceClient $owner, Dialog owner)
		{
			super(owner, false);
			$outer = $owner;
			_cancelButton = new JButton();
			init(owner);
		}
		
		//run some common initialisation code
		private void init(Window owner)
		{
			//register to recieve notification from the update service client
			$outer.addUpdateServiceClientListener(this);
			//register to recieve notification from this dialog
			addWindowListener(this);
			_cancelButton.addActionListener(this);
			//now let us style the cancel button if we have a cancel button
			_cancelButton.setText(getI18NMessage(CANCEL_BUTTON));
			Action escapeAction = new AbstractAction() {
                                public void actionPerformed(ActionEvent evt)
                          		{
					//make the frame go away
					setVisible(false);
                          		}
                                      };
			KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			InputMap iMap = _cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			ActionMap aMap = _cancelButton.getActionMap();
			if (iMap != null && aMap != null) {
			    iMap.put(escapeKeyStroke, "cancel");
			    aMap.put("cancel", escapeAction);
			}
		
			setTitle(getI18NMessage(CHECKING_FOR_UPDATES));
			//now lets build this durn panel
			getContentPane().add($outer.getCheckForUpdatesComponent());
			getContentPane().add(_cancelButton);
			
			GridBagLayout gridBagLayout = new GridBagLayout();
			getContentPane().setLayout(gridBagLayout);
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1;
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.ipadx = 200;
			constraints.insets = new Insets(5, 5, 5, 5);
			gridBagLayout.setConstraints($outer.getCheckForUpdatesComponent(), constraints);
			constraints.gridy = 1;
			constraints.weightx = 0;
			constraints.ipadx = 0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.insets = new Insets(10, 10, 10, 10);
			gridBagLayout.setConstraints(_cancelButton, constraints);

			pack();
			setLocationRelativeTo(owner);
		}
		
		//ensure we clean up after ourselves
		void destroy()
		{
			//we should deregister as a listener
			$outer.removeUpdateServiceClientListener(this);
			removeWindowListener(this);
			_cancelButton.removeActionListener(this);
		}
		
		public void windowClosed(WindowEvent we)
		{
			//ignore
		}
		
		public void windowOpened(WindowEvent we)
		{
			//we do not really care about this
		}

		public void windowClosing(WindowEvent we)
		{
			//don't cancel the check, just make the dialog disappear
			setVisible(false);
		}
		
		public void windowIconified(WindowEvent we)
		{
			//ignore
		}
		
		public void windowActivated(WindowEvent we)
		{
			//ignore
		}
		
		public void windowDeiconified(WindowEvent we)
		{
			//ignore
		}
		
		public void windowDeactivated(WindowEvent we)
		{
			//ignore
		}

		//we have to handle the cancel button from the dialog
		public void actionPerformed(ActionEvent actionEvent)
		{
			Object source = actionEvent.getSource();
			if (source == _cancelButton) {
				//make the dialog disappear
				$outer.cancelCheckForUpdates();
                setVisible(false);
			}
		}

		//we have to handle the result of a check for updates
		//this is registered as a listener to the update service client
		public void checkForUpdatesComplete(UpdateServiceClientEvent event)
		{
			int result = event.getStatus();
			//if we cancelled or opened the default web browser
			if (result == UPDATES || result == CANCELLED) {
                //make the dialog disappear
                setVisible(false);
			//else we need to update the cancel button and leave the dialog there for the user to click the 'ok' button
			//because we got no updates
			} else if (result == NO_UPDATES || result == UpdateServiceClient.ERROR) {
				_cancelButton.setText(getI18NMessage(OK_BUTTON));
			}
		}

		private JButton _cancelButton;
	}

	//either the dialog or the progress panel will use this
	static class UpdateComponent extends JPanel
	{
		UpdateComponent()
		{
			super();
			JPanel detailsPanel = new JPanel();
			detailsPanel.setBorder(BorderFactory.createTitledBorder(getI18NMessage(DETAILS_LABEL)));
			_headerLabel.setText(getI18NMessage(CHECKING_FOR_UPDATES));
			_progress.setStringPainted(true);
			_progress.setString(getI18NMessage(CONTACTING_SERVER));
			_progress.setValue(1);
			_progress.setIndeterminate(true);

			//now lets build this durn panel
			GridBagLayout gridBagLayout = new GridBagLayout();
			setLayout(gridBagLayout);
			add(_headerLabel);
			add(_progress);
			add(detailsPanel);
			detailsPanel.add(_detailsLabel);

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1;
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.insets = new Insets(5, 5, 0, 5);
			gridBagLayout.setConstraints(_headerLabel, constraints);
			constraints.gridy = 1;
			gridBagLayout.setConstraints(_progress, constraints);
			constraints.gridy = 2;
			gridBagLayout.setConstraints(detailsPanel, constraints);

			GridBagLayout gridBagLayout2 = new GridBagLayout();
			detailsPanel.setLayout(gridBagLayout2);
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.WEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1;
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.insets = new Insets(5, 5, 5, 5);
			gridBagLayout2.setConstraints(_detailsLabel, constraints);
		}

		JProgressBar getProgressBar()
		{
			return _progress;
		}

		JLabel getHeaderLabel()
		{
			return _headerLabel;
		}

		JLabel getDetailsLabel()
		{
			return _detailsLabel;
		}

		JProgressBar _progress = new JProgressBar();
		JLabel _headerLabel = new JLabel();
		JLabel _detailsLabel = new JLabel();
	}

	//
	// Utility methods.
	//

	//Returns the correct resource bundle.
	private static final ResourceBundle getResourceBundle()
	{
		ResourceBundle resources = null;

		// Note: now we have to have a fall back. The system properties can be set
		// in code so that the following resource bundle will be found and if they
		// are not set, then cool we do the fall back find mechanism.
		String lang = System.getProperty("language", System.getProperty("user.language", null));
		String country = System.getProperty("country", System.getProperty("user.region", null));
		
		// Support legacy system properties.
		if (lang != null && country != null) {
			try {
				resources = ResourceBundle.getBundle("welredex.updateService.UpdateServiceClientResourceBundle", new Locale(lang, country), (ClassLoader) null);
			} catch(Exception exc) {
				;
			}
		}

		// Support System locale first.
		if (resources == null) {
			try {
				resources = ResourceBundle.getBundle("welredex.updateService.UpdateServiceClientResourceBundle", Locale.getDefault(), (ClassLoader) null);
			} catch(Exception exc) {
				;
			}
		}	

		// Support the default.
		if (resources == null) {
			try {
				resources = ResourceBundle.getBundle("welredex.updateService.UpdateServiceClientResourceBundle");
			} catch(Exception exc) {
				;
			}
		}

		if (resources == null) {
			throw new MissingResourceException("Can't find resource for base name welredex.updateService.UpdateServiceClientResourceBundle", "", "");
		}
		
		return resources;
	}

	//Returns the internationalised message.
	static final String getI18NMessage(String key)
	{
		String message = "";
		try {
			message = (String) getResourceBundle().getObject(key);
		} catch (MissingResourceException mre) {
			mre.printStackTrace();
		}
		return message;
	}

	/**
	 * a helper method for communicating a help folder
	 *
	 * @param helpFolder the folder containing the help files.
	 */
	public static void setHelpFolder(String helpFolder)
	{
		_helpFolder = helpFolder;
	}

}

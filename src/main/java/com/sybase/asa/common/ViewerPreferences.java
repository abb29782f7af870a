package com.sybase.asa.common;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 *  <p>The user preferences of a viewer: its file in the user's home folder
 *  (such as <code>~/.DBMessageViewer9</code>), read into and written from
 *  the System properties as DBConnectionViewerProperties does for the
 *  connection viewer, and the refresh rate every viewer keeps there.  The
 *  viewer's own properties class holds the other values and marks them
 *  changed.</p>
 */
public class ViewerPreferences {
	/**
	 *  Constructor for the ViewerPreferences object.
	 *
	 * @param  viewerName  the viewer's name, such as "DBMessageViewer": the
	 *      file is <code>~/.&lt;viewerName&gt;9</code> and the keys start with
	 *      <code>&lt;viewerName&gt;.</code>
	 */
	public ViewerPreferences(String viewerName) {
		_viewerName = viewerName;
		_fileName = System.getProperty("user.home") + System.getProperty("file.separator") + "." + viewerName + "9";
	}


	/**
	 *  Loads the preferences file into the System properties, the first time
	 *  only.  A file that can't be read leaves them as they are.
	 *
	 * @return    true the first time, when the caller must reset its values
	 */
	public boolean load() {
		if (_loaded) {
			return false;
		}
		_loaded = true;
		final Properties localProperties = new Properties(System.getProperties());
		try (InputStream in = new BufferedInputStream(new FileInputStream(_fileName))) {
			localProperties.load(in);
		}
		catch (Exception ex) {
		}
		System.setProperties(localProperties);
		return true;
	}


	/**
	 *  Returns a stored value.
	 *
	 * @param  key           the key, without the viewer's name
	 * @param  defaultValue  the value when none is stored
	 * @return               the value
	 */
	public String get(String key, String defaultValue) {
		return System.getProperty(_viewerName + "." + key, defaultValue);
	}


	/**
	 *  Sets the refresh rate back to the stored one (4000 ms when none is
	 *  stored) and forgets the changes.
	 */
	public void reset() {
		_refreshRate = Integer.getInteger(_viewerName + "." + REFRESH_RATE, 4000).intValue();
		_dirty = false;
	}


	/**
	 *  Notes that a value has changed, so that store() writes the file.
	 */
	public void changed() {
		_dirty = true;
	}


	/**
	 *  Puts the refresh rate and the given values into the System properties
	 *  and writes them to the preferences file, if anything has changed.  If
	 *  the file can't be written an error message is shown.
	 *
	 * @param  keys        the keys, without the viewer's name
	 * @param  values      the values, one a key
	 * @param  error       the error message, with <code>{0}</code> for the file
	 * @param  errorTitle  the error message's title
	 */
	public void store(String[] keys, String[] values, String error, String errorTitle) {
		if (!_dirty) {
			return;
		}
		_dirty = false;
		final Properties localProperties = new Properties(System.getProperties());
		for (int i = -1; i < keys.length; i++) {
			String key = _viewerName + "." + (i < 0 ? REFRESH_RATE : keys[i]);
			String value = i < 0 ? String.valueOf(_refreshRate) : values[i];
			System.setProperty(key, value);
			localProperties.setProperty(key, value);
		}
		try (FileOutputStream fos = new FileOutputStream(_fileName)) {
			localProperties.store(fos, _viewerName + " user preferences");
		}
		catch (IOException ex) {
			JOptionPane.showConfirmDialog(null,
										   MessageFormat.format(error, new Object[] { _fileName }),
										   errorTitle,
										   JOptionPane.DEFAULT_OPTION,
										   JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 *  Returns the refresh rate.
	 *
	 * @return    the refresh rate, in milliseconds
	 */
	public int getRefreshRate() {
		return _refreshRate;
	}


	/**
	 *  Sets the refresh rate.
	 *
	 * @param  value  the refresh rate, in milliseconds
	 */
	public void setRefreshRate(int value) {
		_refreshRate = value;
		_dirty = true;
	}

	private static final String REFRESH_RATE = "refreshRate";

	private final String _viewerName;
	private final String _fileName;
	private boolean _loaded;
	private boolean _dirty;
	private int _refreshRate;
}

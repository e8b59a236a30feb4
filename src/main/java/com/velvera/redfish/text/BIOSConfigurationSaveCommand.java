/*
 * Saves BIOS attributes to a Java properties file, keyed by each attribute's command name.
 * preValidate takes an optional file name (default biosConfiguration.properties) and a mode digit,
 * then deletes any existing file at that path. runCommand fills the shared properties field in one
 * of three ways: all current values, all pending values, or only pending values that differ from
 * the current ones. It writes the file only when at least one entry was collected, and any failure
 * gives status 149.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class BIOSConfigurationSaveCommand extends BIOSConfigurationBaseCommand {

	private int fileOption;

	private File file = null;

	private String filename = null;

	private Properties properties = null;

	/**
	 * The three modes match the option strings "0", "1" and "2" parsed in preValidate.
	 */
	private final int SAVE_MODE_DEFAULT = 0;

	private final int SAVE_MODE_PENDING = 1;

	private final int SAVE_MODE_PENDING_DIFF = 2;

	private final String DEFAULT_FILE_NAME = "biosConfiguration.properties";

	@Override
	public boolean preValidate() {

		this.filename = null;
		this.fileOption = SAVE_MODE_DEFAULT;

		// redfish biosConfiguration save <filename> <option>

		usage();

		// For example, "save" alone gives the default file in mode 0, "save my.properties 2" gives
		// my.properties in diff mode, and "save f 3" prints "Invalid parameters" and fails.
		if (this.parameters == null || this.parameters.length <= 0) {
			filename = DEFAULT_FILE_NAME;
		} else {
			this.filename = this.parameters[0];
			if (this.parameters.length > 1) {
				if (parameters[1].equals("0"))
					fileOption = SAVE_MODE_DEFAULT;
				else if (parameters[1].equals("1"))
					fileOption = SAVE_MODE_PENDING;
				else if (parameters[1].equals("2"))
					fileOption = SAVE_MODE_PENDING_DIFF;
				else {
					MOut.getForCommand(this).println("Invalid parameters");
					return false;
				}
			}
		}

		// The old file is removed during validation, so a later failure or an empty result leaves
		// no file at that path.
		if (createFile(this.filename) == false) {
			MOut.getForCommand(this).println("Create file failed");
			return false;
		}

		return true;
	}

	@Override
	public void runCommand() throws Exception {

		if (!super.isCommandAvailable())
			return;

		boolean isOK = false;

		switch (fileOption) {
		case SAVE_MODE_PENDING:
			isOK = setPropertyFromSD();
			break;
		case SAVE_MODE_PENDING_DIFF:
			isOK = setPropertyFromDiffSD();
			break;
		case SAVE_MODE_DEFAULT:
		default:
			isOK = setPropertyFromAttributes();
			break;
		}

		if (isOK) {

			// An empty result skips the write and still sets status 0.
			if (properties == null || properties.isEmpty()) {
				MOut.getForCommand(this).println("No attributes saved to file");
			} else {
				if (!writeFile()) {
					MOut.getForCommand(this).println("Failed");
					statusCode = 149;
					return;
				}
				MOut.getForCommand(this).println(
						"\"" + filename + "\" file saved");
			}
			statusCode = 0;
		} else {
			MOut.getForCommand(this).println("Failed");
			statusCode = 149;
		}
	}

	/**
	 * Values come from a new helper built from the config, while the schema comes from the
	 * inherited helper.
	 */
	private boolean setPropertyFromAttributes() {

		BIOSConfigurationHelper helper = new BIOSConfigurationHelper(
				super.getConfig());

		Map mapBIOS;
		try {
			mapBIOS = helper.getAttributeMap();
			if (mapBIOS == null)
				return false;
		} catch (Exception ex) {
			return false;
		}

		Map<String, BIOSAttributeSchema> schemaHashMap;
		try {
			schemaHashMap = super.getHelper().getSchemaHashMap();
			if (schemaHashMap == null)
				return false;
		} catch (Exception ex) {
			return false;
		}

		Set set = new TreeMap(mapBIOS).keySet();

		Iterator it = set.iterator();

		String strName = null;
		String strLocalName = null;
		String strValue1 = null;
		// Clearing drops entries from any earlier build. setProperty creates the Properties object
		// on its first call.
		this.clearProperty();
		while (it.hasNext()) {
			strName = it.next().toString();
			strLocalName = helper.convertNonAsciiSymbol(strName);
			strValue1 = (String) mapBIOS.get(strName);

			BIOSAttributeSchema BIOSAttributeSchema_item = schemaHashMap
					.get(strLocalName);
			// setProperty silently skips a pair whose command name or value is null.
			this.setProperty(BIOSAttributeSchema_item.getCommandName(),
					strValue1);
		}

		return true;
	}

	private boolean setPropertyFromSD() {

		BIOSConfigurationHelper helper = new BIOSConfigurationHelper(
				super.getConfig());

		Map mapSD;
		try {
			mapSD = helper.getAttributeSDCollection();
			if (mapSD == null)
				return false;
		} catch (Exception ex) {
			return false;
		}

		Map<String, BIOSAttributeSchema> schemaHashMap;
		try {
			schemaHashMap = super.getHelper().getSchemaHashMap();
			if (schemaHashMap == null)
				return false;
		} catch (Exception ex) {
			return false;
		}

		Set set = new TreeMap(mapSD).keySet();

		Iterator it = set.iterator();

		String strName = null;
		String strLocalName = null;
		String strValue1 = null;
		this.clearProperty();
		while (it.hasNext()) {
			strName = it.next().toString();
			strLocalName = helper.convertNonAsciiSymbol(strName);
			strValue1 = (String) mapSD.get(strName);

			BIOSAttributeSchema BIOSAttributeSchema_item = schemaHashMap
					.get(strLocalName);
			this.setProperty(BIOSAttributeSchema_item.getCommandName(),
					strValue1);
		}
		return true;
	}

	private boolean setPropertyFromDiffSD() {

		BIOSConfigurationHelper helper = new BIOSConfigurationHelper(
				super.getConfig());

		Map mapSD;
		try {
			mapSD = helper.getAttributeSDCollection();
			if (mapSD == null)
				return false;
		} catch (Exception ex) {
			return false;
		}

		Map<String, BIOSAttributeSchema> schemaHashMap;
		try {
			schemaHashMap = super.getHelper().getSchemaHashMap();
			if (schemaHashMap == null)
				return false;
		} catch (Exception ex) {
			return false;
		}

		Map<String, String> mapBIOS;
		try {
			mapBIOS = helper.getAttributeMap();
			if (mapBIOS == null)
				return false;
		} catch (Exception ex) {
			return false;
		}

		Set set = new TreeMap(mapSD).keySet();

		Iterator it = set.iterator();

		String strName = null;
		String strLocalName = null;
		String strValue1 = null;
		String strValue2 = null;
		this.clearProperty();
		while (it.hasNext()) {
			strName = it.next().toString();
			strLocalName = helper.convertNonAsciiSymbol(strName);
			strValue1 = (String) mapSD.get(strName);

			strValue2 = mapBIOS.get(strName);

			// A key missing from the current map gives a null strValue2, and equals(null) is
			// false, so that pending value is saved.
			if (strValue1.equals(strValue2) == false) {
				BIOSAttributeSchema BIOSAttributeSchema_item = schemaHashMap
						.get(strLocalName);
				this.setProperty(BIOSAttributeSchema_item.getCommandName(),
						strValue1);
			}
		}

		return true;
	}

	/**
	 * Only deletes any existing file and records the File. The file itself is created when
	 * writeFile opens its stream.
	 */
	private boolean createFile(String filename) {
		try {
			Files.deleteIfExists(Paths.get(filename));
		} catch (IOException e) {
			return false;
		}

		this.file = new File(filename);
		return true;
	}

	/**
	 * The Properties object is created even when the pair is then rejected, so runCommand may find
	 * it non-null but empty.
	 */
	private boolean setProperty(String key, String value) {
		if (properties == null) {
			properties = new Properties();
		}

		if (key == null || value == null) {
			return false;
		}

		properties.put(key, value);
		return true;
	}

	private void clearProperty() {
		if (properties != null) {
			properties.clear();
		}
	}

	/**
	 * try-with-resources closes the stream. An IOException prints a stack trace and returns false.
	 * store writes the "BIOS Configuration" comment line before the entries.
	 */
	private boolean writeFile() {
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (properties != null) {
				properties.store(out, "BIOS Configuration");
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void usage() {
		// redfish biosConfiguration save <filename> <option>
		MOut.getForCommand(this).println(
				"Usage: redfish biosConfiguration save [<filename> [option]]");
		MOut.getForCommand(this).println("Options:");
		MOut.getForCommand(this).println(
				" 0 - Save all current settings to file (default)");
		MOut.getForCommand(this).println(
				" 1 - Save all settings in the pending list to file");
		MOut.getForCommand(this)
				.println(
						" 2 - Only save settings with different values from current BIOS in the pending list to file");
		MOut.getForCommand(this).println("");
	}
}

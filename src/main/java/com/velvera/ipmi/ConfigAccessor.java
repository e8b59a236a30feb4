package com.velvera.ipmi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes one properties file (folder/fileName); a missing file reads as empty, and
 * every setProperty saves the file at once.
 */
public class ConfigAccessor {

	private final File file;
	private final Properties properties = new Properties();

	public ConfigAccessor(String folder, String fileName) {
		file = new File(folder, fileName);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				// an unreadable file counts as empty
			}
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
		save();
	}

	private void save() {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException e) {
			// a read-only folder leaves the settings in memory only
		}
	}
}

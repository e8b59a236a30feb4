package com.velvera.ipmi.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a link in the desktop's web browser.
 */
public class OpenURI {

	public static void openURL(String url) throws Exception {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			throw new UnsupportedOperationException("No web browser to open " + url);
		Desktop.getDesktop().browse(new URI(url));
	}
}

package com.velvera.ipmi.util;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a web page and picks links out of it.
 */
public class HTMLUtils {

	private static final Pattern IMG = Pattern.compile("<img[^>]*\\ssrc\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

	/** The first picture of the page, as an absolute link; null when it has none. */
	public static String extractPicLink(String pageLink) throws Exception {
		URL page = new URL(pageLink);
		String html;
		try (InputStream in = page.openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = IMG.matcher(html);
		if (!m.find())
			return null;
		return new URL(page, m.group(1)).toString();
	}
}

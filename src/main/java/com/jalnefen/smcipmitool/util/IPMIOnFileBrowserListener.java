/*
 * Callback pair for a click on a file entry and a click on a directory path.
 */
package com.jalnefen.smcipmitool.util;

public interface IPMIOnFileBrowserListener {
	public void onFileItemClick(String file);
	public void onDirItemClick(String path);
}

/*
 * Indexes ECO files by board ID. load lists the .eco files of one directory, with this object as
 * the FileFilter, parses each with ECOInfo and stores it under its boardID. A later file with the
 * same boardID replaces an earlier one, so the winner depends on listFiles order, and a file
 * without boardID is stored under the null key. A file that fails to parse stops the load with its
 * exception.
 */
package com.velvera.ipmi.task.mbtauto;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;

public class ECOInfoList implements FileFilter {
	HashMap<String, ECOInfo> ecoInfoLists;
	String searchExtname;
	
	public ECOInfoList() {
		ecoInfoLists = new HashMap<String, ECOInfo> ();
		searchExtname = "eco";
	}
	
	public void putECOInfo(String boardID, ECOInfo ecoInfo) {
		ecoInfoLists.put(boardID, ecoInfo);
	}
	
	public ECOInfo getECOInfo(String boardID) {
		return ecoInfoLists.get(boardID);
	}

	public boolean isContain(String boardID) {
		return ecoInfoLists.containsKey(boardID);
	}
	
	/*
	 * Load all ECO files
	 */
	public void load(String path) throws Exception {
		File[] files;
		ECOInfo ecoInfo;

		files = findECOFiles(path);
		// listFiles returns null when the path is not a readable directory, and the null check
		// then turns load into a no-op.
		for(int x=0; files != null && x<files.length; x++) {
			ecoInfo = new ECOInfo();
			ecoInfo.load(files[x].toString());
			System.out.println(files[x].toString());
			System.out.println("-------------");
			System.out.println(ecoInfo.toString());
			ecoInfoLists.put(ecoInfo.boardID, ecoInfo);
		}
	}

	public File[] findECOFiles(String searchPath) {
		File file = new File(searchPath);
		return file.listFiles(this);
	}

	@Override
	public boolean accept(File file) {
		String extension = getExtname(file.getName());
		// A name without a dot gives null, and equalsIgnoreCase(null) is false, so it is rejected.
		// Case is ignored, so "A.ECO" is accepted.
		if (searchExtname.equalsIgnoreCase(extension)) {
			return true;
		}
		
		return false;
	}
	
	/*
	 *  Return "dd" if file name like "mom.dd"
	 */
	public String getExtname(String name) {
		// Uses the last dot, so "a.tar.eco" gives "eco" and a trailing dot gives "".
		int index = name.lastIndexOf(".");
		if (index == -1) {
			return null;
		}
		return name.substring(index+1, name.length());
	}

	
	public static void main(String[] args) throws Exception {
		ECOInfoList s = new ECOInfoList();
		s.load("c:\\");
	}
}

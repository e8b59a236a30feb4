/*
 * Reads one ECO description file as Java properties, fills the public fields and checks that each
 * named BIOS, BMC, CPLD or script file exists. getLicenseType turns the licenseType text into the
 * number InitialTask uses to pick the key-server path. load leaves the IPMI username, password and
 * version fields unset.
 */
package com.velvera.ipmi.task.mbtauto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Properties;

public class ECOInfo {
	public String licenseType;
	public String boardID;
	public String biosFile;
	public String bmcFile;
	public String cpldFile;
	public String script;
	public String note;
	public String ecoNumber;
	public String ipmiUsername;
	public String ipmiPassword;
	public String bmcVer;
	public String biosVer;
	
	public void load(String path) throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(path));
        String strLine;
        String buffer = "";
        while((strLine = br.readLine()) != null){
        	buffer += strLine + "\n";
        }
        Properties prop = new Properties();
        // Properties.load treats a backslash as an escape, so "C:\dir\a.bin" would load as
        // "C:dira.bin". Doubling every backslash first keeps paths as written, but it also
        // disables backslash line continuation.
        StringReader sr = new StringReader(buffer.replace("\\", "\\\\"));
		prop.load(sr);
		sr.close();
		
		boardID = prop.getProperty("boardID");
		biosFile = prop.getProperty("biosFile");
		bmcFile = prop.getProperty("bmcFile");
		cpldFile = prop.getProperty("cpldFile");
		script = prop.getProperty("script");
		note = prop.getProperty("note");
		licenseType = prop.getProperty("licenseType");
		ecoNumber = prop.getProperty("ecoNumber");
		
		// A missing or empty entry is allowed. A named file must exist as a regular file, or load
		// throws with the ECO path in the message.
		if(biosFile != null && biosFile.length() != 0) {
			if(new File(biosFile).isFile() == false) {
				throw new Exception(path + ": " + "BIOS file " + biosFile + " is not exist !");
			}
		}
		
		if(bmcFile != null && bmcFile.length() != 0) {
			if(new File(bmcFile).isFile() == false) {
				throw new Exception(path + ": " + "BMC file " + bmcFile + " is not exist !");
			}
		}
		
		if(cpldFile != null && cpldFile.length() != 0) {
			if(new File(cpldFile).isFile() == false) {
				throw new Exception(path + ": " + "CPLD file " + cpldFile + " is not exist !");
			}
		}
		else {
			// Only cpldFile is set to "" when absent; the other missing entries stay null.
			cpldFile = "";
		}
		
		if(script != null && script.length() != 0) {
			if(new File(script).isFile() == false) {
				throw new Exception(path + ": " + "Script file " + script + " is not exist !");
			}
		}
		
		br.close();
	}
	
	/**
	 * Case-insensitive mapping: OOB 0, DCMS 1, HSM-OOB 2, HSM-DCMS 3. Null or any other text gives
	 * -1, which getFullServerUrl treats the same as 2.
	 */
	public int getLicenseType() {
		if(licenseType != null) {
			if(licenseType.equalsIgnoreCase("OOB")) {
				return 0;
			} else if(licenseType.equalsIgnoreCase("DCMS")) {
				return 1;
			}
			else if(licenseType.equalsIgnoreCase("HSM-OOB")) {
				return 2;
			}
			else if(licenseType.equalsIgnoreCase("HSM-DCMS")) {
				return 3;
			}			
		}
		return -1;
	}
	
	/**
	 * Leaves out cpldFile, licenseType and the IPMI and version fields.
	 */
	@Override
	public String toString() {
		String s = "";
		s += "boardID  = " + boardID + "\n";
		s += "biosFile = " + biosFile + "\n";
		s += "bmcFile  = " + bmcFile + "\n";
		s += "script   = " + script + "\n";
		s += "note     = " + note + "\n";
		s += "ecoNumber = " + ecoNumber + "\n";
		return s;
	}

	public static void main(String[] args) throws Exception {
		ECOInfo ecoInfo = new ECOInfo();
		ecoInfo.load("c:\\test.eco");
		System.out.println(ecoInfo.toString());
	}
	
}

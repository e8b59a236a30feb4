/*
 * Reads and writes a location tag kept as an SDR record on the BMC. A read fetches the record
 * through IPMISDRCommand and sets the BMC IP from IPMILanCommand on the returned object. A write
 * deletes the record by its recordID and then adds the re-encoded raw record. Each setter reads
 * (creating a default record first if none exists), changes fields, and rewrites, so one call
 * makes several round trips; main runs that cycle inside an opened and closed session.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.loc.TagLoc;
import com.velvera.ipmi.loc.TagLocSDR;
import com.velvera.ipmi.stunnel.StunnelUtility;

public class IPMIOEMLocCommand extends IPMICommand {

	public IPMIOEMLocCommand(IPMIInterface i) {
		super(i);
	}
	

	public void addTagLocSDR(TagLocSDR ccSDR) throws IPMIException {
		IPMISDRCommand sdrCmd = new IPMISDRCommand(getIPMIInterface());
		sdrCmd.addSDR(ccSDR.toRaw());
	}
	
	/**
	 * When no record exists, getTagLocSDR's result makes setIP throw a NullPointerException, which
	 * the empty catch swallows, so null is returned; forceGetTagLocSDR depends on that null.
	 */
	public TagLocSDR getTagLocSDR() throws IPMIException {
		IPMISDRCommand sdrCmd = new IPMISDRCommand(getIPMIInterface());
		TagLocSDR tagLocSDR = sdrCmd.getTagLocSDR();

		// assign bmc ip for loc
		IPMILanCommand lanCmd =  new IPMILanCommand(getIPMIInterface());
		String ip = lanCmd.getIP();
		try {
			tagLocSDR.tagLoc.setIP(ip);
		}catch(Exception e) {
		}
		return tagLocSDR;
	}
	
	/**
	 * After adding a default record it reads again, so the returned object comes from the stored
	 * record with its recordID; that second read can still return null.
	 */
	public TagLocSDR forceGetTagLocSDR() throws IPMIException {
		TagLocSDR tagLocSDR = getTagLocSDR();
		if (tagLocSDR == null) {
			addTagLocSDR(new TagLocSDR());
		}
		return getTagLocSDR();
	}
	
	/**
	 * Delete comes before add and uses tagLocSDR.recordID, which must match the stored record; if
	 * addSDR throws after the delete, no record is left.
	 */
	public void updateTagLocSDR(TagLocSDR tagLocSDR) throws IPMIException {
		IPMISDRCommand sdrCmd = new IPMISDRCommand(getIPMIInterface());
		
		sdrCmd.deleteSDRRecord(tagLocSDR.recordID);
		sdrCmd.addSDR(tagLocSDR.toRaw());
		
	}
	
	public void removeTagLocSDR(TagLocSDR tagLoc) throws IPMIException {
		IPMISDRCommand sdrCmd = new IPMISDRCommand(getIPMIInterface());
		sdrCmd.deleteSDRRecord(tagLoc.recordID);

	}
	
	/**
	 * Each single-field setter runs one force-read, one field change and one delete-plus-add.
	 */
	public void setTagLocDataCenter(int i) throws IPMIException {
		TagLocSDR tagLocSDR = forceGetTagLocSDR();
		tagLocSDR.tagLoc.dataCenter = i;
		updateTagLocSDR(tagLocSDR);
	}
	
	public void setTagLocRoom(int i) throws IPMIException {
		TagLocSDR tagLocSDR = forceGetTagLocSDR();
		tagLocSDR.tagLoc.room = i;
		updateTagLocSDR(tagLocSDR);
	}

	public void setTagLocRow(int i) throws IPMIException {
		TagLocSDR tagLocSDR = forceGetTagLocSDR();
		tagLocSDR.tagLoc.row = i;
		updateTagLocSDR(tagLocSDR);
	}

	public void setTagLocRack(int i) throws IPMIException {
		TagLocSDR tagLocSDR = forceGetTagLocSDR();
		tagLocSDR.tagLoc.rack = i;
		updateTagLocSDR(tagLocSDR);
	}

	/**
	 * Both numbers change in one rewrite instead of two.
	 */
	public void setTagLocNumber(byte majorNumber, byte minorNumber) throws IPMIException {
		TagLocSDR tagLocSDR = forceGetTagLocSDR();
		tagLocSDR.tagLoc.majorNumber = majorNumber;
		tagLocSDR.tagLoc.minorNumber = minorNumber;
		updateTagLocSDR(tagLocSDR);
	}
	
	public void setTagLocMBType(byte type) throws IPMIException {
		TagLocSDR tagLocSDR = forceGetTagLocSDR();
		tagLocSDR.tagLoc.mbType = type;
		updateTagLocSDR(tagLocSDR);
	}

	
	public void setTagLocChassisType(byte type) throws IPMIException {
		TagLocSDR tagLocSDR = forceGetTagLocSDR();
		tagLocSDR.tagLoc.chassisType = type;
		updateTagLocSDR(tagLocSDR);
	}
	
	public void setTagLocPowerType(byte type) throws IPMIException {
		TagLocSDR tagLocSDR = forceGetTagLocSDR();
		tagLocSDR.tagLoc.powerType = type;
		updateTagLocSDR(tagLocSDR);
	}
	

	public void setTagLocOSType(byte type) throws IPMIException {
		TagLocSDR tagLocSDR = forceGetTagLocSDR();
		tagLocSDR.tagLoc.osType = type;
		updateTagLocSDR(tagLocSDR);
	}
	
	public void setTagLocOEMString(String s) throws IPMIException {
		TagLocSDR tagLocSDR = forceGetTagLocSDR();
		tagLocSDR.tagLoc.setOEMString(s);
		updateTagLocSDR(tagLocSDR);
	}

	/**
	 * Copies nine fields; the OEM string and OS type are not passed, so the stored record keeps
	 * its own values for them.
	 */
	public void setTagLoc(TagLoc loc) throws IPMIException {
		setTagLoc(loc.dataCenter
				, loc.room
				, loc.row
				, loc.rack
				, loc.majorNumber
				, loc.minorNumber
				, loc.mbType
				, loc.chassisType
				, loc.powerType
				);
	}
	
	/**
	 * All nine fields are written with one read and one delete-plus-add, rather than nine
	 * rewrites.
	 */
	public void setTagLoc(int dc,int room,int row,int rack,byte major,byte minor,byte mbType, byte chassisType, byte powerType) throws IPMIException{
		TagLocSDR tagLocSDR = forceGetTagLocSDR();
		tagLocSDR.tagLoc.dataCenter = dc;
		tagLocSDR.tagLoc.room = room;
		tagLocSDR.tagLoc.row = row;
		tagLocSDR.tagLoc.rack = rack;
		tagLocSDR.tagLoc.majorNumber = major;
		tagLocSDR.tagLoc.minorNumber = minor;
		tagLocSDR.tagLoc.mbType = mbType;
		tagLocSDR.tagLoc.chassisType = chassisType;
		tagLocSDR.tagLoc.powerType = powerType;
		updateTagLocSDR(tagLocSDR);
	}
	
	private void API____________() {}

	private void CLASS____________() {}

	private void CMD____________() {}

	private void MAIN____________() {}
	
	public static void main(String[]  args) {
		main_TagLocSDR(args);
	}

	public static void main_TagLocSDR(String[] args) {
		IPMIInterfaceConfig cfg = new IPMIInterfaceConfig();
		cfg.setIp("203.0.113.93");
		cfg.setUserName(StunnelUtility.testADMIN());
		cfg.setPassword(StunnelUtility.testADMIN());
		cfg.setPrivilege((byte) 4);
		// The command starts with a null interface and is given to the session factory with the
		// config; a null controller ends the run.
		IPMIOEMLocCommand locCmd = new IPMIOEMLocCommand(null);
		
		ISessionController sc = SessionControllerFactory.createSessionController(cfg, locCmd);
		if (sc == null) {
			return;
		}
		try {
			TagLocSDR t;
			t = locCmd.getTagLocSDR();
			t.tagLoc.dataCenter = 2012;
			t.tagLoc.room = 2013;
			t.tagLoc.row = 2014;
			t.tagLoc.rack = 2016;
			locCmd.updateTagLocSDR(t);
			System.out.println(t.toString());
		}catch(IPMIException e) {
			e.printStackTrace();
			System.out.println("completion code = " + ByteUtility.byteToHex(e.getIPMIMessage().completionCode));
		} finally {
			// The session is closed in finally, so it is closed whether the update succeeds or
			// throws.
			sc.closeSession();
		}
	}

	
	
	
}

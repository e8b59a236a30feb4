/*
 * Reads status, telemetry, identity and firmware data from devices behind the controller's I2C
 * buses. Each request goes out as an IPMIMessagingCommand master write-read or, when
 * isUseOEMPsuCmd is set, as an OEM PSU info request. Most sends target the shared busID plus one
 * of three current addresses (slaveAddr, slaveAddrFRU, slaveAddrFRUBBP), so callers set or detect
 * the bus and address first; the detect methods overwrite those fields while probing and record
 * hits in the available arrays. getAll, getAllFRU and getAllBBP collect readings into the inner
 * PMBusHealth, FRUHealth and BBPHealth classes, which decode and format them, and PMBusHealth
 * status decoding calls back into the outer object for more bus reads. The bootloader, VRM and
 * configuration-flash methods are single steps whose order is left to the caller.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.text.pmbusStatus.Status;
import com.velvera.ipmi.text.pmbusStatus.StatusManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Requests are addressed from instance fields that the detection, probing and version methods
 * overwrite as they run, and nothing here is synchronized, so two callers sharing one instance
 * would change each other's target.
 */
public  class IPMII2CPMBusCommand extends IPMICommand
{

	/**
	 * When set, sendPMBusCommand sends getOEMGetPSUInfoCommand with psuIndex instead of a plain
	 * master write-read, the three identity getters switch to their UseOEMCmd forms, and getAll
	 * skips both FRU substitution steps.
	 */
	public boolean isUseOEMPsuCmd;
	/**
	 * Passed to PMBusHealth.getStatusDescription by toFormatedString, and only when
	 * isShowPWSFullStatus is set.
	 */
	public boolean isSimpleStatus;
	public boolean isShowPWSFullStatus;
	
	/**
	 * Probe order for detectSlaveAddress and detectSlaveAddressWithPsuIndex. matchPsuIndex has a
	 * case for each of these eight values, so an address added here also needs a case there, or
	 * the psu-index detection skips it.
	 */
	public byte slaveAddrs[] = {(byte)0xB0, (byte)0xB2, (byte)0xB4, (byte)0xB6, 0x78, 0x7A, 0x7C, 0x7E};
	/**
	 * Each entry is a PMBus address shifted down. 0x70..0x76 are 0x78..0x7E minus 0x08, the shift
	 * checkFRU uses, and 0xA0..0xA6 are 0xB0..0xB6 minus 0x10, the shift used by isB0Addr and
	 * replaceMODULE_SN_REVISION_fromFRU.
	 */
	public byte slaveAddrsFRU[] = {0x70, 0x72, 0x74, 0x76, (byte)0xA0, (byte)0xA2, (byte)0xA4, (byte)0xA6};
	public byte slaveAddrsFRUBBP[] = {0x70, 0x72, 0x74, 0x76};
	/**
	 * Results of the detect methods. They stay null until a detection pass finds at least one
	 * device, and a pass that finds none leaves the previous array in place.
	 */
	byte [] availablePsuIndexs;
	byte [] availableSlaveAddrs;
	byte [] availableSlaveAddrsFRU;
	byte [] availableSlaveAddrsFRUBBP;
	
	/**
	 * Substrings searched for in the module number by
	 * PMBusHealth.checkNoneStandardSMCPowerSupplies, in array order.
	 */
	String noneStandardSMCPowerSupplies[] = {"", "", "", "", "", "", "", "", "", ""};
	
	// for psu set
	int psuSet = 2;
	
	public byte [] getAvailablePsuIndexs()
	{
		return availablePsuIndexs;
	}
	/**
	 * Sent to the device only on the OEM path; on the plain master write-read path it has no
	 * effect on the request.
	 */
	byte psuIndex;

	public void setPsuIndex(byte psuIndex)
	{
		this.psuIndex = psuIndex;
	}
	
	/**
	 * Built on the same IPMIInterface as this command. setIPMIInterface swaps both, so they keep
	 * sharing one link.
	 */
	IPMIMessagingCommand ipmiMessageCommand;
	/**
	 * Current target of the sends. A busID of 0 makes the detection methods return without
	 * probing.
	 */
	byte busID, slaveAddr, slaveAddrFRU,  slaveAddrFRUBBP;
	
	/**
	 * Created only by the constructor that takes a bus and a slave address. The MFR_ bootloader
	 * methods read their register codes from it, so it must not be null when they run.
	 */
	public PSUBootLoader bootLoader;
	
	//slave address to power supply module name.
	HashMap slaveAddrsToModuleName;
	//slave address fru to battery module name.
	HashMap slaveAddrsFruToModuleName;
	//slave address fru bbp to battery module name.
	HashMap slaveAddrsFruBBPToModuleName;
	
	/**
	 * Sets no bus or address, so all stay 0, and creates no bootLoader; callers run detectBusID
	 * and a detection method, or the setters, before reading. It is the only constructor that
	 * fills the three address-to-name maps used by the get...Name methods.
	 */
	public IPMII2CPMBusCommand(IPMIInterface ipmiinterface)
	{
		super(ipmiinterface);
		ipmiMessageCommand = new IPMIMessagingCommand(ipmiinterface);
		
		// init slaveaddr to psu & battery 
		slaveAddrsToModuleName = new HashMap();
		slaveAddrsFruToModuleName = new HashMap();
		slaveAddrsFruBBPToModuleName = new HashMap();
		
		// Keys are boxed Byte values. The name lookups box the address the same way, so a plain
		// byte or an Integer key would not match.
		slaveAddrsToModuleName.put(new Byte((byte)0xb0), "");
		slaveAddrsToModuleName.put(new Byte((byte)0xb2), "");
		slaveAddrsToModuleName.put(new Byte((byte)0xb4), "");
		slaveAddrsToModuleName.put(new Byte((byte)0xb6), "");
		slaveAddrsToModuleName.put(new Byte((byte)0x78), "");
		slaveAddrsToModuleName.put(new Byte((byte)0x7a), "");
		slaveAddrsToModuleName.put(new Byte((byte)0x7c), "");
		slaveAddrsToModuleName.put(new Byte((byte)0x7e), "");
		
		slaveAddrsFruToModuleName.put(new Byte((byte)0x70), "");
		slaveAddrsFruToModuleName.put(new Byte((byte)0x72), "");
		slaveAddrsFruToModuleName.put(new Byte((byte)0x74), "");
		slaveAddrsFruToModuleName.put(new Byte((byte)0x76), "");
		
		slaveAddrsFruToModuleName.put(new Byte((byte)0xa0), "");
		slaveAddrsFruToModuleName.put(new Byte((byte)0xa2), "");
		slaveAddrsFruToModuleName.put(new Byte((byte)0xa4), "");
		slaveAddrsFruToModuleName.put(new Byte((byte)0xa6), "");
		
		slaveAddrsFruBBPToModuleName.put(new Byte((byte)0x70), "");
		slaveAddrsFruBBPToModuleName.put(new Byte((byte)0x72), "");
		slaveAddrsFruBBPToModuleName.put(new Byte((byte)0x74), "");
		slaveAddrsFruBBPToModuleName.put(new Byte((byte)0x76), "");
	}
	
	/**
	 * Targets one device directly and builds its bootLoader register set from slaveAddr; the
	 * address-to-name maps stay null.
	 */
	public IPMII2CPMBusCommand(IPMIInterface ipmiinterface, byte busID, byte slaveAddr)
	{
		super(ipmiinterface);
		ipmiMessageCommand = new IPMIMessagingCommand(ipmiinterface);
		this.busID = busID;
		this.slaveAddr = slaveAddr;
		bootLoader = new PSUBootLoader(slaveAddr);
	}
	
	/**
	 * Targets one device by bus, address and PSU index for the OEM path. Neither bootLoader nor
	 * the name maps are created.
	 */
	public IPMII2CPMBusCommand(IPMIInterface ipmiinterface, byte busID, byte slaveAddr, byte psuIndex)
	{
		super(ipmiinterface);
		ipmiMessageCommand = new IPMIMessagingCommand(ipmiinterface);
		this.busID = busID;
		this.slaveAddr = slaveAddr;
		this.psuIndex  = psuIndex;
	}
	
	@Override
	public void setIPMIInterface(IPMIInterface ipmiinterface)
	{
		this.ipmiInterface = ipmiinterface;
		ipmiMessageCommand.setIPMIInterface(ipmiinterface);
	}
	
	/**
	 * Holds the register codes that the bootloader methods send, chosen once from the slave
	 * address. Addresses 0x78, 0x7A, 0x7C and 0x7E get one set, and every other address gets the
	 * other.
	 */
	public class PSUBootLoader {
		boolean isSlave7X = false;
		byte [] slave7X = new byte[] {0x78, 0x7A, 0x7C, 0x7E};
		byte [] slaveBX = new byte[] {};
		byte slave;			// slave addr
		
		public PSUBootLoader(byte slave) {
			this.slave = slave;
			// The loop only sets isSlave7X. An address outside slave7X keeps the false default and
			// takes the else branch below.
			for(int i = 0; i < this.slave7X.length; i++) {
				if(this.slave == slave7X[i]) {
					this.isSlave7X = true;
					break;
				}
			}
			
			// MFR_MODEL is 0x9A in both sets. Each of the other six codes is 0x22 higher here than
			// in the else branch, for example 0xF6 against 0xD4.
			if(this.isSlave7X) {
				this.MFR_MODEL = (byte) 0x9A;
				this.MFR_HW_COMPATIBILITY = (byte) 0xF6;
				this.MFR_FWUPLOAD_CAPABILITY = (byte) 0xF7;
				this.MFR_FWUPLOAD_MODE = (byte) 0xF8;
				this.MFR_FWUPLOAD = (byte) 0xF9;
				this.MFR_FWUPLOAD_STATUS = (byte) 0xFA;
				this.MFR_FW_REVISION = (byte) 0xFB;
			} else {
				this.MFR_MODEL = (byte) 0x9A;
				this.MFR_HW_COMPATIBILITY = (byte) 0xD4;
				this.MFR_FWUPLOAD_CAPABILITY = (byte) 0xD5;
				this.MFR_FWUPLOAD_MODE = (byte) 0xD6;
				this.MFR_FWUPLOAD = (byte) 0xD7;
				this.MFR_FWUPLOAD_STATUS = (byte) 0xD8;
				this.MFR_FW_REVISION = (byte) 0xD9;
			}
		}
		
		byte MFR_MODEL;
		public byte getMFR_MODEL() {
			return this.MFR_MODEL;
		}
		byte MFR_HW_COMPATIBILITY;
		public byte getMFR_HW_COMPATIBILITY() {
			return this.MFR_HW_COMPATIBILITY;
		}
		byte MFR_FWUPLOAD_CAPABILITY;
		public byte getMFR_FWUPLOAD_CAPABILITY() {
			return this.MFR_FWUPLOAD_CAPABILITY;
		}
		byte MFR_FWUPLOAD_MODE;
		public byte getMFR_FWUPLOAD_MODE() {
			return this.MFR_FWUPLOAD_MODE;
		}
		byte MFR_FWUPLOAD;
		public byte getMFR_FWUPLOAD() {
			return this.MFR_FWUPLOAD;
		}
		byte MFR_FWUPLOAD_STATUS;
		public byte getMFR_FWUPLOAD_STATUS() {
			return this.MFR_FWUPLOAD_STATUS;
		}
		byte MFR_FW_REVISION;
		public byte getMFR_FW_REVISION() {
			return this.MFR_FW_REVISION;
		}
	}

	/**
	 * Form without busy retry: a 0x83 reply throws at once.
	 */
	public byte[] sendPMBusCommand(byte command, byte[] data) throws Exception {
		return sendPMBusCommand(command, data, false);
	}
	
	/**
	 * Each pass sends one request: over the OEM PSU info command when isUseOEMPsuCmd is set,
	 * otherwise as a master write-read to busID and slaveAddr. It returns the reply data on
	 * completion code 0x00, and a null reply throws immediately. With isRetry, replies 0x83 then
	 * 0x00 return on the second send, while three 0x83 replies throw after the third send. The cmd
	 * value is passed through unchanged; callers such as getStatusHighByte pass 0x02 and read two
	 * bytes of the reply.
	 */
	public byte[] sendPMBusCommand(byte cmd, byte[] data, boolean isRetry) throws Exception
	{
		int retry = 0;
		while (true) {
			IPMIMessage resMessage = null;
			if(this.isUseOEMPsuCmd) {
				resMessage = ipmiMessageCommand.getOEMGetPSUInfoCommand(psuIndex, busID, slaveAddr, cmd, data);
			}else {
				resMessage = ipmiMessageCommand.masterWriteReadCommand(busID,slaveAddr,cmd,data);
			}
			if (resMessage == null)
				throw new IPMIException("Call MasterWriteReadCommand failed (PMBus)");
			if (resMessage.completionCode == 0x00)
				return resMessage.data;
			// only a busy response (0x83) is retried, and only when asked for
			if (resMessage.completionCode != (byte)0x83 || !isRetry)
				throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			// retry counts busy replies, so there are at most three requests and two 500 ms sleeps
			// before giving up.
			if (++retry >= 3)
				throw new IPMIException("Call MasterWriteReadCommand failed (PMBus)");
			// An interrupt during the wait is swallowed. The next attempt follows at once, and
			// because sleep clears the flag when it throws, the thread's interrupt status is lost.
			try { Thread.sleep(500); } catch (InterruptedException ex) { }
		}
	}

	/**
	 * Tests whether the OEM PSU info request works, always with PSU index 1 and address 0x78 on
	 * the current busID, ignoring psuIndex and slaveAddr. A 0x00 reply returns true at once, and
	 * any code other than 0x83, 0xCC or 0xC1 throws. Those three codes share one counter with 500
	 * ms sleeps, and the third such reply decides: 0x83 gives true, while 0xCC or 0xC1 gives
	 * false. For example, 0xCC, 0xC1, 0x83 returns true.
	 */
	public boolean checkOEMGetPSUInfoCommand(byte cmd, byte[] data) throws Exception
	{
		IPMIMessage resMessage = null;
		int retry = 0;
		while (true) {
			resMessage = ipmiMessageCommand.getOEMGetPSUInfoCommand((byte) 0x01, busID, (byte) 0x78, cmd, data);
			if (resMessage == null)
				throw new IPMIException("Call CheckOEMGetPSUInfoCommand failed (PMBus)");
			if (resMessage.completionCode == 0x00)
			{
				return true;
			}
			else if(resMessage.completionCode == (byte)0x83)//Busy
			{
				retry ++;
				if(retry >=3) {
					return true;
				}else {
					try { Thread.sleep(500); } catch (InterruptedException ex) { }
				}			
			}
			else if(resMessage.completionCode == (byte)0xCC)
			{
				retry ++;
				if(retry >=3) {
					return false;
				}else {
					try { Thread.sleep(500); } catch (InterruptedException ex) { }
				}			
			}
			else if(resMessage.completionCode == (byte)0xC1)//Invalid Command
			{
				retry ++;
				if(retry >=3) {
					return false;
				}else {
					try { Thread.sleep(500); } catch (InterruptedException ex) { }
				}			
			}else {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			}
		}
	}
	
	/**
	 * Single attempt to slaveAddrFRU on busID, with no busy retry and no OEM routing. A non-zero
	 * completion code throws with its description.
	 */
	public byte [] sendFRUCommand(byte cmd, byte[] data) throws Exception
	{
		byte[] res = null;
		
		IPMIMessage resMessage = null;
		resMessage = ipmiMessageCommand.masterWriteReadCommand(busID,slaveAddrFRU,cmd,data);
		
		if (resMessage != null)
		{
			if (resMessage.completionCode == 0x00)
			{
				res = resMessage.data;
			}
			else
			{
				throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			}
		}
		else
			throw new IPMIException("Call MasterWriteReadCommand failed (FRU)");
 
		return (byte[]) res;
	}
	
	/**
	 * Same single-attempt pattern as sendFRUCommand, addressed to slaveAddrFRUBBP.
	 */
	public byte [] sendFRUBBPCommand(byte cmd, byte[] data) throws Exception
	{
		byte[] res = null;
		
		IPMIMessage resMessage = null;
		resMessage = ipmiMessageCommand.masterWriteReadCommand(busID,slaveAddrFRUBBP,cmd,data);
		
		if (resMessage != null)
		{
			if (resMessage.completionCode == 0x00)
			{
				res = resMessage.data;
			}
			else
			{
				throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			}
		}
		else
			throw new IPMIException("Call MasterWriteReadCommand failed (BBP)");
 
		return (byte[]) res;
	}

	/**
	 * Sends to busID and slaveAddr with a plain master write-read, even when isUseOEMPsuCmd is
	 * set. A 0x83 reply is retried immediately, with no sleep, up to three sends; three busy
	 * replies throw with the 0x83 description, and any other non-zero code throws at once. Both
	 * failure paths print the same console line before throwing.
	 */
	public byte [] sendVRMUpdateCommandByStep(byte cmd, byte[] data) throws Exception
	{
		IPMIMessage resMessage = null;
		int retryCount = 0;
		byte lastCode = (byte)0x83;
		while ( retryCount < 3 ) {
			resMessage = ipmiMessageCommand.masterWriteReadCommand(busID,slaveAddr,cmd,data);
			
			if (resMessage == null)
				throw new IPMIException("Call MasterWriteReadCommand failed (VRM)");
			if (resMessage.completionCode == 0x00)
				return resMessage.data;
			if ( resMessage.completionCode != (byte)0x83 ) {
				System.out.println("255 = update/verify failed to complete (hex code 0xff: error 38 cause early exit)");
				throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			}
			// busy, try again
			retryCount ++;
			lastCode = resMessage.completionCode;
		} 
		System.out.println("255 = update/verify failed to complete (hex code 0xff: error 38 cause early exit)");
		throw new IPMIException(GlobalDefine.getCompletionCodeString(lastCode));
	}
	
	/**
	 * Picks the bus from the system GUID, stores it in busID and returns it. The tests run in
	 * order, so the first matching family wins, and any unmatched GUID gets 7.
	 */
	public byte detectBusID()
	{
		byte[] guid = ipmiMessageCommand.getSystemGUID();
		
		if ( IPMIMessagingCommand.isPepperconGUID(guid) || IPMIMessagingCommand.isPepperconNoneKVMGUID(guid) || IPMIMessagingCommand.isSIMBL(guid) ) {
			busID = (byte)5;
		}
		else if ( IPMIMessagingCommand.isCB3GUID(guid) ) {
			busID = (byte)3;
		}
		else if ( IPMIMessagingCommand.isSAS3_946E90GUID(guid)
				|| IPMIMessagingCommand.isMicroBladeCMMGUID(guid)
				|| IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid)
				|| IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid) ) {
			busID = (byte)23;
		}
		else if ( IPMIMessagingCommand.isX13AST2600ROT20LegoGUID(guid) || IPMIMessagingCommand.isG1AST2600ROT20LegoGUID(guid) ) {
			// For these two GUID families, the board model from IPMIOEMCommand decides whether 27
			// replaces 17, which adds an extra IPMI request to detection.
			busID = (byte)17;
			String boardModel="";
			IPMIOEMCommand ipmiOemCommand = new IPMIOEMCommand( ipmiInterface);
			boardModel = ipmiOemCommand.getBoardModel();
			if ( boardModel.contains("")  ) {
				busID = (byte)27;
			}
		}
		else {
			busID = (byte)7;
		}
		
		return busID;
	}
	
	/**
	 * Use this to check if a PMBus slave address works.
	 */
	public boolean checkIfPMBusSlaveAddrWorks(byte slaveAddr) {
		// Replaces whatever bus the caller set with the GUID-derived one before probing. The
		// address is then swapped in for one getVOUT_MODE read only, and true means that read
		// succeeded with a byte other than 0xFF.
		detectBusID();
		
		byte orgSlaveAddr = this.slaveAddr;
		this.slaveAddr = slaveAddr;
		
		boolean result = false;
		try { 
			byte vout_mode = getVOUT_MODE();
			if (vout_mode != (byte)0xFF) result = true;
		} catch (Exception ex) { }
		
		// Restored on both outcomes, because the read's exceptions are caught above.
		this.slaveAddr = orgSlaveAddr;
		return result;
	}
	
	/**
	 * Probes every address in slaveAddrs with getVOUT_MODE and counts a device as present when the
	 * read succeeds with a byte other than 0xFF. slaveAddr is left at whatever was probed last, so
	 * callers set the address they want afterwards.
	 */
	public void detectSlaveAddress()
	{
		if (busID == 0) return;

		Vector slaveAddrs = new Vector();

		for(int i=0; i<this.slaveAddrs.length; i++)
		{
			slaveAddr = this.slaveAddrs[i];
			try { 
				byte vout_mode = getVOUT_MODE();			
				if ( vout_mode != (byte)0xFF ) {

					// addresses 0x78..0x7e also query the FRU 8 below
					if ( this.slaveAddr >= (byte)0x78 && this.slaveAddr <= (byte)0x7e ) {
						// Compared as signed bytes, 0xB0..0xB6 are negative and fall outside
						// 0x78..0x7E, so only the 0x7X group takes this step. The read at the
						// lowered address (0x72 for 0x7A) throws past the add below when it fails,
						// which drops the address from this pass.
						this.slaveAddr -= (byte)0x08;
						getPSUPresentStatusbyFRU();
					}
					
					slaveAddrs.add(new Byte(this.slaveAddrs[i]));
				}
					
			} catch (Exception ex) { }
		}
		
		// nothing found: retry only the 0x78..0x7e addresses
		if (slaveAddrs.size() == 0)
			for(int i=0; i<this.slaveAddrs.length; i++) {
				// This pass probes without the lowered-address read. A 0x7X address dropped above
				// only because that read failed is accepted here.
				slaveAddr = this.slaveAddrs[i];
				if ( slaveAddr >= (byte)0x78 && slaveAddr <= (byte)0x7e) {
					try {
						byte vout_mode = getVOUT_MODE();
						if (vout_mode != (byte)0xFF)
							slaveAddrs.add(new Byte(this.slaveAddrs[i]));
					} catch (Exception ex) { }
				}
			}
		
		// An empty result leaves availableSlaveAddrs untouched rather than clearing it.
		if (slaveAddrs.size() != 0)
		{
			availableSlaveAddrs = new byte[slaveAddrs.size()];
			for(int i=0; i<slaveAddrs.size(); i++)
				availableSlaveAddrs[i] = ((Byte) slaveAddrs.get(i)).byteValue();
		}
	}

	/**
	 * Maps an address and a set number to a PSU index. Set 0 gives 1 to 4 and set 1 gives 5 to 8,
	 * by the address's position in its group of four, and the 0xBX and 0x7X groups share indexes:
	 * (1, 0x7C) gives 7. Any other set or address returns null.
	 */
	public Byte matchPsuIndex(int psSet, byte slaveAddr) {
		switch(slaveAddr) {
		case (byte)0xB0:
			if (psSet == 0) return 0x01;
			else if (psSet == 1) return 0x05;
			break;
		case (byte)0xB2:
			if (psSet == 0) return 0x02;
			else if (psSet == 1) return 0x06;
			break;
		case (byte)0xB4:
			if (psSet == 0) return 0x03;
			else if (psSet == 1) return 0x07;
			break;
		case (byte)0xB6:
			if (psSet == 0) return 0x04;
			else if (psSet == 1) return 0x08;
			break;
		case (byte)0x78:
			if (psSet == 0) return 0x01;
			else if (psSet == 1) return 0x05;
			break;
		case (byte)0x7A:
			if (psSet == 0) return 0x02;
			else if (psSet == 1) return 0x06;
			break;
		case (byte)0x7C:
			if (psSet == 0) return 0x03;
			else if (psSet == 1) return 0x07;
			break;
		case (byte)0x7E:
			if (psSet == 0) return 0x04;
			else if (psSet == 1) return 0x08;
			break;
		}
		return null;
	}
	/**
	 * Probes each address once per PSU set, setting slaveAddr and psuIndex before each read; after
	 * a failed read it waits 500 ms and tries once more. The two vectors grow together, so
	 * availablePsuIndexs[i] belongs to availableSlaveAddrs[i]. On the plain path psuIndex is not
	 * sent, so with two sets each answering address is recorded twice, for example 0xB0 with index
	 * 1 and again with index 5.
	 */
	public void detectSlaveAddressWithPsuIndex()
	{
		if (busID == 0) return;

		// get slave addr, and psu index
		Vector slaveAddrs = new Vector();
		Vector psuIndexs = new Vector();
		
		for(int i=0; i<psuSet; i++) {
			for(int j=0; j<this.slaveAddrs.length; j++) {
				// get matched psu index
				Byte psuIdx = matchPsuIndex(i, this.slaveAddrs[j]);  
				if(psuIdx != null) {
					slaveAddr = this.slaveAddrs[j];
					psuIndex = psuIdx;
					try {
						byte vout_mode = getVOUT_MODE();
						if (vout_mode != (byte)0xFF) {
							slaveAddrs.add(new Byte(this.slaveAddrs[j]));
							psuIndexs.add(new Byte(psuIndex));
						}
					} catch (Exception ex) {
						try {
							Thread.sleep(500);
							byte vout_mode = getVOUT_MODE();
							if (vout_mode != (byte)0xFF) {
								slaveAddrs.add(new Byte(this.slaveAddrs[j]));
								psuIndexs.add(new Byte(psuIndex));
							}
						}
						catch (Exception ex1){ }
					}
				}
			}
		}
		if (slaveAddrs.size() != 0)
		{
			availableSlaveAddrs = new byte[slaveAddrs.size()];
			availablePsuIndexs = new byte[psuIndexs.size()];
			for(int i=0; i<slaveAddrs.size(); i++) {
				availableSlaveAddrs[i] = ((Byte) slaveAddrs.get(i)).byteValue();
				availablePsuIndexs[i] = ((Byte) psuIndexs.get(i)).byteValue();
			}
		}
	}
	
	/**
	 * Runs the OEM check with the same 0x01, {0x20} request that getVOUT_MODE sends.
	 */
	public boolean checkOEMGetPSUInfoCommand() throws Exception
	{
		return checkOEMGetPSUInfoCommand((byte) 0x01, new byte[] {(byte) 0x20});
	}
	
	/**
	 * One-byte read with no busy retry. The detect and probe methods use it as a presence test and
	 * treat 0xFF as no device.
	 */
	public byte getVOUT_MODE() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x01, new byte[]{0x20});
		return res[0];
	}

	public byte getStatusByte() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x01, new byte[]{0x78});
		return res[0];
	}

	/**
	 * Returns res[1], the second byte of the two-byte reply, so a one-byte reply throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte getStatusHighByte() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x02, new byte[]{0x79});
		return res[1];
	}

	/**
	 * cmd: PSU operation command
	 * psuIdx: PSU index sent as data
	 * dataIdx: index of the returned byte in the response data
	 */
	public byte getStatusDetail(byte cmd, byte psuIdx, int dataIdx) throws Exception
	{
		byte[] res = null;
		// No busy retry. A dataIdx past the reply length throws ArrayIndexOutOfBoundsException.
		res = sendPMBusCommand(cmd, new byte[]{psuIdx});
		return res[dataIdx];
	}
	
	/**
	 * This reader and the ones down to readACInputPower each make one two-byte read without busy
	 * retry and return the raw reply for PMBusHealth to decode.
	 */
	public byte[] readACInputVoltage() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x02, new byte[]{(byte)0x88});
		return res;
	}

	public byte[] readACInputCurrent() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x02, new byte[]{(byte)0x89});
		return res;
	}

	public byte[] readDC12VOutputVoltage() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x02, new byte[]{(byte)0x8B});
		return res;
	}

	public byte[] readDC12VOutputCurrent() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x02, new byte[]{(byte)0x8C});
		return res;
	}

	public byte[] readTemperature1() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x02, new byte[]{(byte)0x8D});
		return res;
	}

	public byte[] readTemperature2() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x02, new byte[]{(byte)0x8E});
		return res;
	}

	public byte[] readFan1() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x02, new byte[]{(byte)0x90});
		return res;
	}

	public byte[] readFan2() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x02, new byte[]{(byte)0x91});
		return res;
	}

	public byte[] readDC12VOutputPower() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x02, new byte[]{(byte)0x96});
		return res;
	}

	public byte[] readACInputPower() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x02, new byte[]{(byte)0x97});
		return res;
	}

	/**
	 * Unlike the telemetry readers above, this read retries busy replies.
	 */
	public byte[] getPMBusRevision() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x01, new byte[]{(byte)0x98},true);
		return res;
	}
	
	//Power Supply Serial Number 15 blocks
	public byte[] getPWSSerialNumber() throws Exception
	{
		// With the OEM flag, the whole serial number comes from one OEM request instead of
		// per-register reads.
		if(isUseOEMPsuCmd) {
			return getPWSSerialNumberUseOEMCmd();
		}
		// isB0Addr also repoints slaveAddrFRU and makes an FRU read. When it reports true, this
		// returns null, and getAll later takes the identity from FRU data.
		if(isB0Addr()){
			return null;
		}
		// Registers 0xD0 to 0xDE are read one byte each with busy retry. Slots whose byte is 0x00
		// or 0xFF stay zero, and any failed read throws out of the method.
		byte[] res = new byte[15];
		byte[] datas =  {(byte)0xD0,
				(byte)0xD1,(byte)0xD2,(byte)0xD3,
				(byte)0xD4,(byte)0xD5,(byte)0xD6,
				(byte)0xD7,(byte)0xD8,(byte)0xD9,
				(byte)0xDA,(byte)0xDB,(byte)0xDC,
				(byte)0xDD,(byte)0xDE,};
		
		for(int i = 0;i<15;i++){
			byte[] data = sendPMBusCommand((byte)0x01, new byte[]{datas[i]},true);
			if(data[0] != (byte)0xFF && data[0] != (byte)0x00 && data.length != 0){
				res[i] = data[0];
			}
		}
		return res;	
	}
	
	//Power Supply Module Number 13 block
	public byte[] getPWSModuleNumber() throws Exception
	{
		if(isUseOEMPsuCmd) {
			return getPWSModuleNumberUseOEMCmd();
		}
		if(isB0Addr()){
			return null;
		}
		byte[] res = new byte[13];
		byte[] datas =  {(byte)0xE0,
				(byte)0xE1,(byte)0xE2,(byte)0xE3,
				(byte)0xE4,(byte)0xE5,(byte)0xE6,
				(byte)0xE7,(byte)0xE8,(byte)0xE9,
				(byte)0xEA,(byte)0xEB,(byte)0xEC};
		
		// Same scheme over 0xE0 to 0xEC, except that a failed read of 0xEC leaves slot 12 at zero
		// instead of throwing.
		for(int i = 0;i<13;i++){
			byte[] data;
			try {
			data = sendPMBusCommand((byte)0x01, new byte[]{datas[i]},true);
			}catch(Exception e) {
				if(datas[i] == (byte)0xEC) {
					continue;
				}else {
					throw e;
				}
			}
			if(data[0] != (byte)0xFF && data[0] != (byte)0x00 && data.length != 0){
				res[i] = data[0];
			}
		}
		return res;	
	}
	
	//Power Supply Revision 3 block
	public byte[] getPWSRevision() throws Exception
	{
		if(isUseOEMPsuCmd) {
			return getPWSRevisionUseOEMCmd();
		}
		if(isB0Addr()){
			return null;
		}
		byte[] res = new byte[3];
		byte[] datas =  {(byte)0xF3,
						(byte)0xF4,(byte)0xF5};
		
		// Same scheme over 0xF3 to 0xF5, but these reads do not retry busy replies.
		for(int i = 0;i<3;i++){
			byte[] data = sendPMBusCommand((byte)0x01, new byte[]{datas[i]});
			if(data[0] != (byte)0xFF && data[0] != (byte)0x00 && data.length != 0){
				res[i] = data[0];
			}
		}
		return res;	
	}

	//FRU
	public byte getPSUPresentStatusbyFRU() throws Exception
	{
		// Sent through sendPMBusCommand to the current slaveAddr, not through sendFRUCommand;
		// detectSlaveAddress lowers slaveAddr by 0x08 before calling it.
		byte[] res = null;
		res = sendPMBusCommand((byte)0x01, new byte[]{});
		return res[0];
	}
	
	/**
	 * Returns the OEM reply as received, with busy retry.
	 */
	public byte[] getPWSSerialNumberUseOEMCmd() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x0F, new byte[]{},true);
		return res;
	}
	
	public byte[] getPWSModuleNumberUseOEMCmd() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x0D, new byte[]{},true);
		return res;
	}
	
	public byte[] getPWSRevisionUseOEMCmd() throws Exception
	{
		byte[] res = null;

		res = sendPMBusCommand((byte)0x06, new byte[]{},true);
		// The reply passes through ByteUtility.arrayTrimZero before it is returned, unlike the
		// serial and module OEM getters.
		res = ByteUtility.arrayTrimZero(res);
		return res;
	}
	/**
	 * Same request shape as getPSUPresentStatusbyFRU; PMBusHealth.isDCInput decodes the returned
	 * byte.
	 */
	public byte getInputTypeFlag() throws Exception
	{
		byte[] res = null;
		res = sendPMBusCommand((byte)0x01, new byte[]{});
		return res[0];
	}
	
	/**
	 * Requires bootLoader. The CRC8 covers the slave address followed by the register code, but
	 * only the code and the CRC are sent. At address 0xB0 with code 0xD4, the CRC is taken over
	 * {0xB0, 0xD4} and the request data is {0xD4, crc}.
	 */
	public byte [] getMFR_HW_COMPATIBILITY() throws Exception {
		byte [] data = {bootLoader.getMFR_HW_COMPATIBILITY()};

		byte [] dataWithAddr = new byte[data.length+1];
    	dataWithAddr[0] = slaveAddr;		// combine addr
		System.arraycopy(data, 0, dataWithAddr, 1, data.length);
    	byte RBC = CRC8.crc8(dataWithAddr);	// Do CRC8
    	// The buffer is reused: the data bytes move down over the address and the CRC takes the
    	// last slot, so the address is checked but not transmitted.
    	System.arraycopy(data, 0, dataWithAddr, 0, data.length);
		dataWithAddr[data.length] = RBC;
    	
		return sendPMBusCommand((byte)0x02, dataWithAddr);
	}
	
	/**
	 * Same address-plus-CRC framing as getMFR_HW_COMPATIBILITY; returns the first reply byte.
	 */
	public byte getMFR_FWUPLOAD_CAPABILITY() throws Exception {
		byte [] data = {bootLoader.getMFR_FWUPLOAD_CAPABILITY()};

		byte [] dataWithAddr = new byte[data.length+1];
    	dataWithAddr[0] = slaveAddr;		// combine addr
		System.arraycopy(data, 0, dataWithAddr, 1, data.length);
    	byte RBC = CRC8.crc8(dataWithAddr);	// Do CRC8
    	System.arraycopy(data, 0, dataWithAddr, 0, data.length);
		dataWithAddr[data.length] = RBC;
    	
		return sendPMBusCommand((byte)0x01, dataWithAddr)[0];
	}
	/**
	 * Writes mode 1 through setMFR_FWUPLOAD_MODE, and exitFWUpdateMode writes 0 the same way.
	 */
	public void enterFWUpdateMode() throws Exception {
		setMFR_FWUPLOAD_MODE((byte)1);
	}
	public void exitFWUpdateMode() throws Exception {
		setMFR_FWUPLOAD_MODE((byte)0);
	}
	/**
	 * With two data bytes, the buffer is {addr, code, mode} for the CRC and {code, mode, crc} when
	 * sent. The reply is discarded.
	 */
	public void setMFR_FWUPLOAD_MODE(byte mode) throws Exception {
		byte [] data = {bootLoader.getMFR_FWUPLOAD_MODE(), mode};

		byte [] dataWithAddr = new byte[data.length+1];
    	dataWithAddr[0] = slaveAddr;		// combine addr
		System.arraycopy(data, 0, dataWithAddr, 1, data.length);
    	byte RBC = CRC8.crc8(dataWithAddr);	// Do CRC8
    	System.arraycopy(data, 0, dataWithAddr, 0, data.length);
		dataWithAddr[data.length] = RBC;
    	
    	sendPMBusCommand((byte)0x00, dataWithAddr);
	}
	/**
	 * Same framing as getMFR_FWUPLOAD_CAPABILITY, with the upload-mode register code.
	 */
	public byte getMFR_FWUPLOAD_MODE() throws Exception {
		byte [] data = {bootLoader.getMFR_FWUPLOAD_MODE()};

		byte [] dataWithAddr = new byte[data.length+1];
    	dataWithAddr[0] = slaveAddr;		// combine addr
		System.arraycopy(data, 0, dataWithAddr, 1, data.length);
    	byte RBC = CRC8.crc8(dataWithAddr);	// Do CRC8
    	System.arraycopy(data, 0, dataWithAddr, 0, data.length);
		dataWithAddr[data.length] = RBC;
    	
		return sendPMBusCommand((byte)0x01, dataWithAddr)[0];
	}
	/**
	 * An n-byte block goes out as n+2 bytes (code, block, CRC), with the CRC taken over address,
	 * code and block; a 32-byte block sends 34 bytes. Busy replies are not retried.
	 */
	public void setMFR_FWUPLOAD(byte[] programData) throws Exception {
		byte [] data = new byte[programData.length+1];
		data[0] = bootLoader.getMFR_FWUPLOAD();
		System.arraycopy(programData, 0, data, 1, programData.length);

		byte [] dataWithAddr = new byte[data.length+1];
    	dataWithAddr[0] = slaveAddr;		// combine addr
		System.arraycopy(data, 0, dataWithAddr, 1, data.length);
    	byte RBC = CRC8.crc8(dataWithAddr);	// Do CRC8
    	System.arraycopy(data, 0, dataWithAddr, 0, data.length);
		dataWithAddr[data.length] = RBC;
    	
    	sendPMBusCommand((byte)0x00, dataWithAddr);
	}
	/**
	 * Same framing as the other one-byte bootloader reads.
	 */
	public byte getMFR_FWUPLOAD_STATUS() throws Exception {
		byte [] data = {bootLoader.getMFR_FWUPLOAD_STATUS()};

		byte [] dataWithAddr = new byte[data.length+1];
    	dataWithAddr[0] = slaveAddr;		// combine addr
		System.arraycopy(data, 0, dataWithAddr, 1, data.length);
    	byte RBC = CRC8.crc8(dataWithAddr);	// Do CRC8
    	System.arraycopy(data, 0, dataWithAddr, 0, data.length);
		dataWithAddr[data.length] = RBC;
    	
		return sendPMBusCommand((byte)0x01, dataWithAddr)[0];
	}

	/**
	 * Unlike its neighbours, this sends no address CRC. It reads with 0x05 and returns reply bytes
	 * 1 to 3, so a reply shorter than four bytes throws.
	 */
	public byte[] getMFR_FW_REVISION() throws Exception {
		byte[] newData = new byte[]{
				bootLoader.getMFR_FW_REVISION()
		};
		
		byte [] res = new byte[3];
		
		byte[] data = sendPMBusCommand((byte)0x05, newData);
		System.arraycopy(data, 1, res, 0, 3);

		return res;
	}

	/**
	 * Treats reply byte 0 as a length and copies that many bytes from index 1, capped at 13, into
	 * a zero-filled array. A length of 10 copies bytes 1..10 and leaves three zeros; a length of
	 * 20 copies 13.
	 */
	public byte[] getMFR_MODEL() throws Exception {
		byte[] newData = new byte[]{
				bootLoader.getMFR_MODEL()
		};
		
		byte [] res = new byte[13];
		byte[] data = sendPMBusCommand((byte)0x0F, newData);
		if(data[0] <= 13)
			System.arraycopy(data, 1, res, 0, data[0]);
		else
			System.arraycopy(data, 1, res, 0, 13);
		
		return res;
	}

	/**
	 * Uses the fixed register 0x9B rather than a bootLoader code, and returns reply bytes 1 to 6.
	 */
	public byte[] getMFR_REVISION() throws Exception {
		byte[] newData = new byte[]{
				(byte)0x9B
		};
		
		byte [] res = new byte[6];
		
		byte[] data = sendPMBusCommand((byte)0x08, newData);
		System.arraycopy(data, 1, res, 0, 6);

		return res;
	}
	
	/**
	 * Calls each reader in a fixed order, each in its own try, so a failure leaves only that
	 * item's is flag false and its value at the default (a null array or 0). Afterwards, the
	 * identity fields may be replaced from FRU data. For module numbers that pass the test further
	 * down, statusByte is rewritten from the output voltage.
	 */
	public PMBusHealth getAll() throws Exception
	{
		PMBusHealth rv = new PMBusHealth();

		try { rv.VOUT_MODE = getVOUT_MODE(); rv.isVOUT_MODE = true; } catch(Exception ex) { } 
		delay();

		try { rv.statusByte = getStatusByte(); rv.isStatusByte = true; } catch(Exception ex) { }
		delay();

		try { rv.statusHighByte = getStatusHighByte(); rv.isStatusHighByte = true; } catch(Exception ex) { }	
		delay();
		
		try { rv.acInputVoltage = readACInputVoltage(); rv.isAcInputVoltage = true; } catch(Exception ex) { }
		delay();
		
		try { rv.acInputCurrent = readACInputCurrent(); rv.isAcInputCurrent = true; } catch(Exception ex) { }
		delay();

		try { rv.dc12VOutputVoltage = readDC12VOutputVoltage(); rv.isDc12VOutputVoltage = true; } catch(Exception ex) { }	
		delay();

		try { rv.dc12VOutputCurrent = readDC12VOutputCurrent(); rv.isDc12VOutputCurrent = true; } catch(Exception ex) { }
		delay();

		try { rv.temperature1 = readTemperature1(); rv.isTemperature1 = true; } catch(Exception ex) { }
		delay();

		try { rv.temperature2 = readTemperature2(); rv.isTemperature2 = true; } catch(Exception ex) { }	
		delay();

		try { rv.fan1 = readFan1(); rv.isFan1 = true; } catch(Exception ex) { }
		delay();

		try { rv.fan2 = readFan2(); rv.isFan2 = true; } catch(Exception ex) { }
		delay();

		try { rv.dc12VOutputPower = readDC12VOutputPower(); rv.isDc12VOutputPower = true; } catch(Exception ex) { }
		delay();

		try { rv.acInputPower = readACInputPower(); rv.isAcInputPower = true; } catch(Exception ex) { }
		delay();

		try { rv.pmBusRevision = getPMBusRevision(); rv.isPmBusRevision = true; } catch(Exception ex) { }
		delay();
		
		try { rv.pwsSerialNumber = getPWSSerialNumber(); rv.isPwsSerialNumber = true; } catch(Exception ex) { }	
		delay();
		
		try { rv.pwsModuleNumber = getPWSModuleNumber(); rv.isPwsModuleNumber = true; } catch(Exception ex) { }
		delay();
		
		try { rv.pwsRevision = getPWSRevision(); rv.isPwsRevision = true; } catch(Exception ex) { }	
		delay();
		
		try { rv.inputType = getInputTypeFlag(); rv.isInputType = true; } catch(Exception ex) { }
		delay();
		
		// statusManager was built with the PMBusHealth itself. A failure here is ignored and
		// leaves statusInsts null.
		try { rv.statusInsts=rv.statusManager.getAllStatusFromPMBus(); } catch(Exception ex) { }
		

		// For 0xBX addresses whose FRU status bit 7 is clear, the FRU product area replaces
		// module, serial and revision. If that fails, all three are marked unread.
		if ( isB0Addr()  && !isUseOEMPsuCmd ) {
			try { replaceMODULE_SN_REVISION_fromFRU(rv); } catch(Exception ex) {  rv.isPwsModuleNumber=false; rv.isPwsSerialNumber=false; rv.isPwsRevision=false;}
		}
		
		// checkFRU is attempted only when the module number read succeeded and passes the text
		// test on the next line.
		if ( !isB0Addr() && rv.isPwsModuleNumber && !isUseOEMPsuCmd ) {
			if ( rv.pwsModuleNumber != null && new String(rv.pwsModuleNumber).indexOf("")==-1 ) {
				checkFRU(rv);
			}
		}
		// For module numbers that pass this test, statusByte becomes 1 when the decoded output
		// voltage is above 10.0 and 0 otherwise; getStatus and getSimpleStatus then read that
		// value.
		if ( rv.isPwsModuleNumber ) {
			if ( new String(rv.pwsModuleNumber).indexOf("") != -1 ) {
				if (rv.getDC12VOutputVoltage()>10.0) {
					rv.statusByte=1;
				}
				else
					rv.statusByte=0;
			}
		}
		
		return rv;
	}
	
	/**
	 * Thread.sleep(0) gives no real pause, so the reads in getAll and getAllFRU run back to back;
	 * raising the value spaces them out.
	 */
	public void delay() {
		try { Thread.sleep(0); } catch(InterruptedException ex) { }		
	}
	
	/**
	 * True only for 0xB0..0xBA addresses whose FRU at slaveAddr minus 0x10 answers with bit 7 of
	 * readStatusByFRU clear; a failed read gives false. Each call points slaveAddrFRU at that FRU
	 * (0xB4 to 0xA4) and makes a bus request, and PMBusHealth.getStatus and getSimpleStatus call
	 * it again.
	 */
	public boolean isB0Addr() {
		if ( slaveAddr==(byte)0xb0 || slaveAddr==(byte)0xb2 || slaveAddr==(byte)0xb4 || slaveAddr==(byte)0xb6 ||
				slaveAddr==(byte)0xb8 || slaveAddr==(byte)0xba ) {
			slaveAddrFRU = (byte)(slaveAddr-0x10);
			try {
				if (  ((byte) ( readStatusByFRU() & 0x80) ) != (byte)0x80 )
					return true;
			}catch(Exception ex) { }
		}
		return false;
	}
	/**
	 * Reads FRU bytes 0 to 216, one request each, into a 256-byte buffer whose remaining bytes
	 * stay zero, then parses the buffer with BBPHealth. Any failed read throws out. The is flags
	 * are not set here, and without parsed FRU info all three fields share one array.
	 */
	public void replaceMODULE_SN_REVISION_fromFRU(PMBusHealth rv) throws Exception
	{
		slaveAddrFRU = (byte) (slaveAddr-0x10);
		byte [] ba = new byte[256];
		for(int i=0; i<217; i++) {
			byte [] tmp = sendFRUCommand((byte)0x01, new byte[]{(byte)i});
			System.arraycopy(tmp, 0, ba, i, 1);
		}
		BBPHealth bbpHealth = new BBPHealth();
		bbpHealth.fromRaw(ba);
		if ( bbpHealth.fruInfo == null ) {
			rv.pwsModuleNumber = new String("").getBytes();
			rv.pwsSerialNumber = rv.pwsModuleNumber;
			rv.pwsRevision = rv.pwsModuleNumber;
		}
		else {
			rv.pwsModuleNumber = bbpHealth.fruInfo.fru.product.productName;
			rv.pwsSerialNumber = bbpHealth.fruInfo.fru.product.productSerialNumber;
			rv.pwsRevision = bbpHealth.fruInfo.fru.product.productVersion;  
		}
	}
	/**
	 * Reads 196 FRU bytes from slaveAddr minus 0x08, for example 0x72 for 0x7A. An IPMIException
	 * on any read, a parse failure or missing FRU info returns with rv unchanged; other exception
	 * types propagate. On success the three identity fields are overwritten, and each flag is set
	 * only for a non-empty string and never cleared.
	 */
	public void checkFRU(PMBusHealth rv) throws Exception
	{
		slaveAddrFRU = (byte)(slaveAddr-0x08);
		byte [] ba = new byte[256];
		for(int i=0; i<196; i++) {
			byte [] tmp;
			try {
				tmp = sendFRUCommand((byte)0x01, new byte[]{(byte)i});
			} catch(IPMIException ex) {
				return;
			}
			
			System.arraycopy(tmp, 0, ba, i, 1);
		}
		BBPHealth bbpHealth = new BBPHealth();
		try {
			bbpHealth.fromRaw(ba);
		}
		catch(Exception ex) {
			return;
		}
		if ( bbpHealth.fruInfo == null ) {
			return;
		}
		else {
			rv.pwsModuleNumber = bbpHealth.fruInfo.fru.product.productName;
			rv.pwsSerialNumber = bbpHealth.fruInfo.fru.product.productSerialNumber;
			rv.pwsRevision = bbpHealth.fruInfo.fru.product.productVersion;  
			if(new String(rv.pwsModuleNumber).length() !=0){
				 rv.isPwsModuleNumber = true;
			}
			if(new String(rv.pwsSerialNumber).length() !=0){
				 rv.isPwsSerialNumber = true;
			}
			
			if(new String(rv.pwsRevision).length() !=0){
				 rv.isPwsRevision = true;
			}
		}
	}
	
	/**
	 * Probes each slaveAddrsFRU entry with readStatusByFRU and keeps those whose bit 7 is clear,
	 * leaving slaveAddrFRU at the last address tried.
	 */
	public void detectSlaveAddressFRU()
	{
		if (busID == 0) return;

		Vector slaveAddrs = new Vector();

		for(int i=0; i<this.slaveAddrsFRU.length; i++)
		{
			slaveAddrFRU = this.slaveAddrsFRU[i];

			try { 
				// Both sides are bytes, so the test is exact: status 0x01 passes and 0x81 fails.
				if (  ((byte) ( readStatusByFRU() & 0x80) ) != (byte)0x80 )
				{
					slaveAddrs.add(new Byte(this.slaveAddrsFRU[i]));
				}
			} catch (Exception ex) { }
		}
		
		if (slaveAddrs.size() != 0)
		{
			availableSlaveAddrsFRU = new byte[slaveAddrs.size()];
			for(int i=0; i<slaveAddrs.size(); i++)
				availableSlaveAddrsFRU[i] = ((Byte) slaveAddrs.get(i)).byteValue();
		}
	}

	/**
	 * Each FRU reader from here to readFan2ByFRU makes one single-attempt, one-byte read at a
	 * fixed offset: 0x0C here, 0x09 for temperature, 0x0A and 0x0B for the fans.
	 */
	public byte readStatusByFRU() throws Exception
	{
		byte[] res = null;

		res = sendFRUCommand((byte)0x01, new byte[]{(byte)0x0C});
		return res[0];
	}

	public byte readTemperatureByFRU() throws Exception
	{
		byte[] res = null;

		res = sendFRUCommand((byte)0x01, new byte[]{(byte)0x09});
		return res[0];
	}

	public byte readFan1ByFRU() throws Exception
	{
		byte[] res = null;

		res = sendFRUCommand((byte)0x01, new byte[]{(byte)0x0A});
		return res[0];
	}

	public byte readFan2ByFRU() throws Exception
	{
		byte[] res = null;

		res = sendFRUCommand((byte)0x01, new byte[]{(byte)0x0B});
		return res[0];
	}
	
	/**
	 * Like getAll, each read has its own try and sets its is flag only on success.
	 */
	public FRUHealth getAllFRU() throws Exception
	{
		FRUHealth rv = new FRUHealth();

		try { rv.statusByte = readStatusByFRU(); rv.isStatusByte = true; } catch(Exception ex) { }
		delay();
		
		try { rv.temperature = readTemperatureByFRU(); rv.isTemperature = true; } catch(Exception ex) { }	
		delay();
		
		try { rv.fan1 = readFan1ByFRU(); rv.isFan1 = true; } catch(Exception ex) { }
		delay();
		
		try { rv.fan2 = readFan2ByFRU(); rv.isFan2 = true; } catch(Exception ex) { }
		delay();
		
		return rv;
	}

	/**
	 * This and the next two return the raw reply of one FRU read, with a different first argument
	 * per item (0x0F, 0x0C, 0x03).
	 */
	public byte[] readSerialNumberFRU() throws Exception
	{
		byte[] res = null;

		res = sendFRUCommand((byte)0x0F, new byte[]{(byte)0x45});
		return res;
	}

	public byte[] readModuleNumberFRU() throws Exception
	{
		byte[] res = sendFRUCommand((byte)0x0C, new byte[]{(byte)0x27});
		return res;
	}

	public byte[] readRevisionFRU() throws Exception
	{
		byte[] res = null;

		res = sendFRUCommand((byte)0x03, new byte[]{(byte)0x41});
		return res;
	}

	/**
	 * For FRU addresses 0xA0..0xA6, points slaveAddr at the FRU address plus 0x10 (0xA2 to 0xB2).
	 * It returns true when getVOUT_MODE does not throw, whatever byte it returns. slaveAddr stays
	 * changed even when the result is false.
	 */
	public boolean isA0Addr() {
		if ( slaveAddrFRU==(byte)0xa0 || slaveAddrFRU==(byte)0xa2 || slaveAddrFRU==(byte)0xa4 || slaveAddrFRU==(byte)0xa6 ) {
			slaveAddr = (byte)(slaveAddrFRU+0x10);
			try {
				getVOUT_MODE();
				return true;
			}catch(Exception  ex) { }
		}
		return false;
	}
	
	/**
	 * Probes the four BBP addresses with readStatusByFRUBBP. Unlike detectSlaveAddressFRU, a set
	 * bit marks presence here: status 0x40 or 0x80 keeps the address, while 0x3F drops it.
	 */
	public void detectSlaveAddressFRUBBP()
	{
		if (busID == 0) return;

		Vector slaveAddrs = new Vector();

		for(int i=0; i<this.slaveAddrsFRUBBP.length; i++)
		{
			slaveAddrFRUBBP = this.slaveAddrsFRUBBP[i];
			
			try { 
				byte bbpStatus = readStatusByFRUBBP();
				
				// present when bit 7 or bit 6 is set
				if ((bbpStatus & ((byte) 0x80)) == (byte) 0x80)
				{
					slaveAddrs.add(new Byte(this.slaveAddrsFRUBBP[i]));
				}else if ((bbpStatus & ((byte) 0x40)) == (byte) 0x40){
					slaveAddrs.add(new Byte(this.slaveAddrsFRUBBP[i]));
				}
				
			} catch (Exception ex) { }
		}
		
		if (slaveAddrs.size() != 0)
		{
			availableSlaveAddrsFRUBBP = new byte[slaveAddrs.size()];
			for(int i=0; i<slaveAddrs.size(); i++)
				availableSlaveAddrsFRUBBP[i] = ((Byte) slaveAddrs.get(i)).byteValue();
		}
	}

	/**
	 * Reads the 256-byte image in eight 32-byte chunks at offsets 0x00, 0x20 and so on up to 0xE0,
	 * then parses it. Offsets from 0x80 upward are negative as Java bytes but go out as the same
	 * raw byte. A reply shorter than 32 bytes makes arraycopy throw.
	 */
	public BBPHealth getAllBBP() throws Exception
	{
		byte [] ba = new byte[256];
		for(int i=0; i<8; i++) {
			byte [] tmp= read32bytesFRUBBP((byte)(0x20*i));
			System.arraycopy(tmp, 0, ba, 0x20*i, 32);
		}
		BBPHealth rv = new BBPHealth();
		rv.fromRaw(ba);
		return rv;
	}

	public byte readStatusByFRUBBP() throws Exception
	{
		byte[] res = null;

		res = sendFRUBBPCommand((byte)0x01, new byte[]{(byte)0x0C});

		return res[0];
	}

	public byte []  read32bytesFRUBBP(byte offset_) throws Exception
	{
		byte[] res = null;

		res = sendFRUBBPCommand((byte)0x20, new byte[]{offset_ });
		return res;
	}

	/**
	 * Writes offset 0xEA with bit 7 set and the argument in the low bits: 7 days gives 0x87.
	 */
	public void setAutoDischargeCommand(byte auto_discharge_days) throws Exception {
		sendFRUBBPCommand((byte)0x00, new byte[]{(byte)0xEA, (byte)( ((byte)0x80) | (auto_discharge_days&0xFF) ) } );
	}

	/**
	 * Reads offset 0xE9, keeps its low six bits, clears bit 7 and sets bit 6, then writes the
	 * result to 0xEA. A read of 0x8A writes 0x4A.
	 */
	public void setUserDischargeCommand() throws Exception{
		byte e9 = read0xE9Offset();
		sendFRUBBPCommand((byte)0x00, new byte[]{(byte)0xEA, (byte)( ((byte)0x00) |((byte) ( e9  & 0x3F)) | ((byte)0x40) ) } );
	}
	public byte  read0xE9Offset() throws Exception{
		byte[] res = null;
		res = sendFRUBBPCommand((byte)0x01, new byte[]{(byte)0xE9 });
		return res[0];
	}	

	/**
	 * Two-byte write of any offset and value to the current BBP address, with no readback.
	 */
	public void setBBPCommand(byte offset_, byte value) throws Exception {
		sendFRUBBPCommand((byte)0x00, new byte[]{offset_, value});
	}
	
	/**
	 * Builds a raw request, passing 0xC0 and 0x70 to setCommandAndData, and sends it directly on
	 * ipmiInterface, so busID and the slave addresses play no part. Layout 1 inserts a 0x00 after
	 * the leading 0xEF, giving six bytes instead of five. Any other nType gives six bytes with
	 * only the first one set. The reply may be null.
	 */
	public IPMIMessage getBBPThrottleStatusCommand(byte nType)
	{
		IPMIMessage resMessage = new IPMIMessage();
		byte[] data = new byte[(nType == 0) ? 5 : 6];

		data[0] = (byte) 0xEF;
		if (nType == (byte) 0x0) {
			data[1] = (byte) 0x0D;
			data[2] = (byte) 0x88;
			data[3] = (byte) 0x01;
			data[4] = (byte) 0x01;
		}
		else if ( nType == (byte)0x01 ) {
			data[1] = (byte) 0x00;
			data[2] = (byte) 0x0D;
			data[3] = (byte) 0x88;
			data[4] = (byte) 0x01;
			data[5] = (byte) 0x01;
		}
		
		resMessage.setCommandAndData((byte)0xC0, (byte)0x70, data);
		resMessage = ipmiInterface.send(resMessage);
		return resMessage;
	}
	/**
	 * nType = 0 or 1 selects the request layout
	 */
	public IPMIMessage setBBPThrottleStatusCommand(byte nType, byte nStatus)
	{
		// Same layouts as getBBPThrottleStatusCommand, except that the byte after 0x88 changes
		// from 0x01 to 0x00 and nStatus is appended. Type 0 sends EF 0D 88 00 01 followed by the
		// status.
		IPMIMessage resMessage = new IPMIMessage();
		byte[] data = new byte[( nType == (byte)0x0) ? 6 : 7];

		data[0] = (byte) 0xEF;
		if (nType == (byte) 0x0) {
			data[1] = (byte) 0x0D;
			data[2] = (byte) 0x88;
			data[3] = (byte) 0x00;
			data[4] = (byte) 0x01;
			data[5] = nStatus;
		}
		else if ( nType == (byte)0x01 ) {
			data[1] = (byte) 0x00;
			data[2] = (byte) 0x0D;
			data[3] = (byte) 0x88;
			data[4] = (byte) 0x00;
			data[5] = (byte) 0x01;
			data[6] = nStatus;
		}

		resMessage.setCommandAndData((byte)0xC0, (byte)0x70, data);
		resMessage = ipmiInterface.send(resMessage);
		return resMessage;
	}

	// --- BEGIN TI PMBUS FIRMWARE UPDATE ---------------------------------------

	public void updateVRMdataCommand(byte[] firmwareImage) throws Exception
	{
		// The whole image goes out as one request, through the immediate-retry VRM sender.
		sendVRMUpdateCommandByStep((byte)0x00, firmwareImage);
	}
	
	/**
	 * Sends the single operation byte with 0x02 and returns the raw reply.
	 */
	public byte[] checkVRMdata(byte bApiOp) throws Exception
	{
		byte[] res = null;
		
		res = sendVRMUpdateCommandByStep((byte)0x02, new byte[]{bApiOp});
		
		return res;
	}

	/**
	 * Single request with empty data and no busy retry; the configuration-flash steps below are
	 * ordered only by the caller.
	 */
	public void enableConfigurationMode() throws Exception
	{
		sendPMBusCommand((byte)0x00, new byte[]{});
	}

	/**
	 * Reads four bytes and compares them in order to 01 2B D0 43; a shorter reply throws.
	 */
	public boolean checkLCMCDeviceID() throws Exception
	{
		byte[] data = null;

		data = sendPMBusCommand((byte)0x04, new byte[]{});
		
		return (data[0] == (byte)0x01 && data[1] == (byte)0x2B && data[2] == (byte)0xD0 && data[3] == (byte)0x43);
	}

	public void CFGFlashErase() throws Exception
	{
		sendPMBusCommand((byte)0x00, new byte[]{});
	}

	/**
	 * Busy means bit 7 of the first reply byte is set: 0x80 or 0xC3 counts as busy, 0x7F does not.
	 */
	public boolean checkLCMCBusy() throws Exception
	{
		byte[] data = null;

		data = sendPMBusCommand((byte)0x01, new byte[]{});
		
		return ((data[0] & 0x80) == 0x80);
	}

	/**
	 * Sends two requests back to back, with no check between them.
	 */
	public void disableConfigurationModeAndBypass() throws Exception
	{
		sendPMBusCommand((byte)0x00, new byte[]{});
		sendPMBusCommand((byte)0x00, new byte[]{});
	}

	/**
	 * Streams the file one line at a time. Each line's bytes from ByteUtility.hexToBytes get the
	 * fixed prefix 70 00 00 01 and are sent with busy retry, so a line yielding {0x0A, 0x0B} sends
	 * 70 00 00 01 0A 0B. After each line it waits until the device is no longer busy, then returns
	 * false as soon as bit 5 of byte 1 of a four-byte read is set; true means every line passed.
	 */
	public boolean CFGFlashWrite(String fileName) throws Exception
	{
		String line = "";
		byte[] byteData = null;
		FileReader fr = new FileReader(fileName);
		BufferedReader br = new BufferedReader(fr);

		// The loop ends when the reader reports nothing ready, and a null line also stops it.
		while (br.ready())
		{
			line = br.readLine();

			if (line == null)
				break;

			byteData = ByteUtility.hexToBytes(line);
			
			byte[] virtualAddr = new byte[]{
					(byte)0x70,
					(byte)0x00,
					(byte)0x00,
					(byte)0x01
				};
			
			byte[] realData = new byte[byteData.length + virtualAddr.length];
			
			System.arraycopy(virtualAddr, 0, realData, 0, virtualAddr.length);
			System.arraycopy(byteData, 0, realData, virtualAddr.length, byteData.length);
			
			sendPMBusCommand((byte)0x00, realData, true);
			// Spins with no sleep and no limit, one IPMI request per pass. It exits only when the
			// busy bit clears or a request throws.
			while (checkLCMCBusy()) {  }

			// Index 1 of the reply is tested, so this read must return at least two bytes.
			if ((sendPMBusCommand((byte)0x04, new byte[]{}, true)[1] & 0x20) == (byte)0x20) {
				br.close();
				fr.close();
				return false;
			}
		}

		br.close();
		fr.close();
		return true;
	}
	
	public void resetCFGAddress() throws Exception
	{
		sendPMBusCommand((byte)0x00, new byte[]{});
	}

	/**
	 * For each file line, one busy-retried read with 0x10 is compared byte by byte with the line's
	 * bytes, and the first difference returns false. No address is sent with the read, and a reply
	 * shorter than the line throws.
	 */
	public boolean CFGFlashCompare(String fileName) throws Exception
	{
		String line = "";
		byte[] byteData = null;
		byte[] byteVer = null;
		FileReader fr = new FileReader(fileName);
		BufferedReader br = new BufferedReader(fr);

		while (br.ready())
		{
			line = br.readLine();

			if (line == null)
				break;


			byteData = ByteUtility.hexToBytes(line);
			byteVer = sendPMBusCommand((byte)0x10, new byte[]{}, true);
			
			for(int i=0; i<byteData.length; i++)			
				if ( byteData[i] != byteVer[i] ) {					
					br.close();
					fr.close();
					return false;
				}
		}

		br.close();
		fr.close();
		return true;
	}

	public void programCFGDone() throws Exception
	{
		sendPMBusCommand((byte)0x00, new byte[]{});
	}

	public void deviceRefresh() throws Exception
	{
		sendPMBusCommand((byte)0x00, new byte[]{});
	}

	// --- END TI PMBUS FIRMWARE UPDATE ---------------------------------------	

	public void test()
	{
		// Decodes {0x00, 0x04}, taking byte 1 as the high byte. The exponent is 0x04 >> 3 = 0, so
		// the scale is 1, and the mantissa 0x0400 = 1024 wraps to 1024 - 2048, so -1024.0 is
		// printed.
		PMBusHealth obj = new PMBusHealth();
		byte []data = new byte[] {(byte)0x00, (byte)0x04};
		double dLm = obj.linearDataFormat(data);
		System.out.println("" + dLm);
		
	}
	public static void main(String argv[])
	{
		IPMII2CPMBusCommand obj = new IPMII2CPMBusCommand(null);
		obj.test();
	}
	/**
	 * Raw PMBus readings with is flags, filled by getAll, plus decoders for display. As an inner
	 * class it calls outer methods such as isB0Addr and getStatusDetail, which make bus requests
	 * and change the outer's addresses, so decoding status is not a pure computation.
	 */
	public class PMBusHealth
	{
		public StatusManager statusManager = new StatusManager(this);
		
		public byte[] pmBusRevision;
		public byte[] pwsSerialNumber;
		public boolean isPwsSerialNumber;
		public byte[] pwsModuleNumber;
		public boolean isPwsModuleNumber;
		public byte[] pwsRevision;
		public boolean isPwsRevision;
		public boolean isPmBusRevision;
		//--------------------------------------------------
		public byte VOUT_MODE;
		public boolean isVOUT_MODE;
		
		public byte statusByte;
		public boolean isStatusByte;
		
		public byte[] acInputVoltage;
		public boolean isAcInputVoltage;
		
		public byte[] acInputCurrent;
		public boolean isAcInputCurrent;
		
		public byte[] dc12VOutputVoltage;
		public boolean isDc12VOutputVoltage;
		
		public byte[] dc12VOutputCurrent;
		public boolean isDc12VOutputCurrent;
		
		public byte[] temperature1;
		public boolean isTemperature1;
		
		public byte[] temperature2;
		public boolean isTemperature2;
		
		public byte[] fan1;
		public boolean isFan1;
		
		public byte[] fan2;
		public boolean isFan2;
		
		public byte[] dc12VOutputPower;
		public boolean isDc12VOutputPower;
		
		public byte[] acInputPower;
		public boolean isAcInputPower;
		
		public byte statusHighByte;
		public boolean isStatusHighByte;
		
		public byte inputType;
		public boolean isInputType;
		
		public Map<String,Status> statusInsts;
		
		/**
		 * The decoders copy the two raw bytes first, because linearDataFormat masks byte 1 in
		 * place; passing the field itself would corrupt it for the next call. A null field left by
		 * a failed read throws, so check the is flag first.
		 */
		public double getACInputVoltage() {
			return linearDataFormat(new byte[]{acInputVoltage[0], acInputVoltage[1]});
		}

		public double getACInputCurrent() {
			return linearDataFormat(new byte[]{acInputCurrent[0], acInputCurrent[1]});
		}

		/**
		 * VOUT_MODE 0 uses the linear format. Otherwise the two bytes are an unsigned mantissa and
		 * the low five bits of VOUT_MODE are an exponent, negative when bit 4 is set and
		 * sign-extended by OR with 0xE0. VOUT_MODE 0x17 gives (byte)0xF7 = -9, so a reading of
		 * 0x1800 = 6144 becomes 6144 / 512 = 12.0.
		 */
		public double getDC12VOutputVoltage() {
			double dRet;
			byte []data = new byte[]{dc12VOutputVoltage[0], dc12VOutputVoltage[1]};
			if ( VOUT_MODE == 0 )
				return linearDataFormat(data);
			dRet = ByteUtility.twoBytesToIntLSB(data);

			if ( (VOUT_MODE&0x10)==0x10 )
				//2s comp exponent
			{	
				dRet *=Math.pow(2, (byte)(0xE0|VOUT_MODE));
			}
			else
				dRet *=Math.pow(2, 0x1F&VOUT_MODE);

			
			return dRet;
		}

		public double getDC12VOutputCurrent() {
			return linearDataFormat(new byte[]{dc12VOutputCurrent[0], dc12VOutputCurrent[1]});
		}

		public int getTemperature1() {
			return (int)linearDataFormat(new byte[]{temperature1[0], temperature1[1]});
		}

		public int getTemperature2() {
			return (int)linearDataFormat(new byte[]{temperature2[0], temperature2[1]});
		}

		/**
		 * Module numbers containing 721 use a count scale instead of the linear format. Byte 1
		 * loses its top two bits, and the count is multiplied by 30 and then divided by 0.262, so
		 * {0x10, 0x00} gives 480 / 0.262, about 1832.06.
		 */
		public double getFan1() {
			double dRet;
			byte [] bChecking = new byte[]{fan1[0], fan1[1]};
			if ( isSMCOldPower() ) {
				bChecking[1] &= (byte)0x3F;		
				dRet = ByteUtility.twoBytesToIntLSB(bChecking) * 30/0.262;
			}
			else
			{
				dRet = linearDataFormat(bChecking);
			}
			return dRet;
		}

		public double getFan2() {
			double dRet;
			byte [] bChecking = new byte[]{fan2[0], fan2[1]};
			if ( isSMCOldPower() ) {
				bChecking[1] &= (byte)0x3F;		
				dRet = ByteUtility.twoBytesToIntLSB(bChecking) * 30/0.262;
			}
			else
			{
				dRet = linearDataFormat(bChecking);
			}
			return dRet;
		}

		/**
		 * The mantissa is unsigned here, and the result is truncated to int.
		 */
		public int getDC12VOutputPower() {
			return (int)unsignedLinearDataFormat(new byte[]{dc12VOutputPower[0], dc12VOutputPower[1]});
		}

		public int getACInputPower() {
			return (int)unsignedLinearDataFormat(new byte[]{acInputPower[0], acInputPower[1]});
		}
		
		/**
		 * Only the first reply byte is shown, in hex.
		 */
		public String getPMBusRevision() {
			return "" + ByteUtility.byteToHex(pmBusRevision[0]);
		}
		/**
		 * The bytes become a String in the platform default charset and are trimmed; a null array
		 * throws.
		 */
		public String getPWSSerialNumber() {
			return new String(pwsSerialNumber).trim();
		}
		
		public String getPWSModuleNumber() {
			return new String(pwsModuleNumber).trim();
		}
		
		public String getPWSRevision() {
			return new String(pwsRevision).trim();
		}
		
		/**
		 * The non-standard check runs first. Only after it is isB0Addr consulted, which makes an
		 * FRU read through the outer object.
		 */
		public String getStatus() {
			if ( checkNoneStandardSMCPowerSupplies() ) {
				// change to non-standard algorithm
				return getStatus_old_PS();
			}
			else if (isB0Addr())
				return getStatus_B0Addr_PM1_2();
			else
				return getStatus_PM1_2();
		}

		/**
		 * For non-standard supplies, only bit 0 of statusByte counts. Otherwise, bit 6 set gives
		 * false at once, and true needs statusManager's description to pass isStatusOK. Both
		 * remaining branches apply this same test; the first runs after isB0Addr's bus read.
		 */
		public boolean getSimpleStatus() {
			if ( checkNoneStandardSMCPowerSupplies() ) {
				return (this.statusByte&(byte)0x01)==(byte)0x01;
			}
			else if ( isB0Addr() ) {
				if ( ((byte)(statusByte&0x40)) == (byte)0x40 )	// unit is off
					return false;
					
				if ( isStatusOK(this.statusManager.getStatusDescription(true)) ) {
					return true;
				}
					
			}
			else {
				if ( ((byte)(statusByte&0x40)) == (byte)0x40 )	// unit is off
					return false;
					
				if ( isStatusOK(this.statusManager.getStatusDescription(true)) ) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * False until a module number was read. The first list entry found inside the module
		 * number decides the result: true unless the module number ends with 2. No match gives
		 * false.
		 */
		public boolean checkNoneStandardSMCPowerSupplies() {
			if ( !isPwsModuleNumber )
				return false;
			
			String pwsModuleNumberString = this.getPWSModuleNumber();
			for(int i=0; i<noneStandardSMCPowerSupplies.length; i++) {
				if ( pwsModuleNumberString.indexOf(noneStandardSMCPowerSupplies[i])!=-1 )
					return pwsModuleNumberString.endsWith("2") ? false : true;
			}
			return false;
		}
		
		/**
		 * Only bit 3 of statusHighByte is decoded. When it is set, the text is [OFF] followed by
		 * the high and low status bytes in hex; otherwise it is an empty string.
		 */
		public String getStatus_B0Addr_PM1_2() {
			if ( (statusHighByte&(byte)0x08) == (byte)0x08 ) {
				return "[OFF] (" + ByteUtility.byteToHex(statusHighByte) + " " + ByteUtility.byteToHex(statusByte) + ")";
			}
			return "";
		}
		
		/**
		 * Bit 0, or bit 1 without bit 6, ends decoding at once. Otherwise one label is appended
		 * per set bit from 2 to 7 in rising order, and the byte is added in hex when non-zero. So
		 * 0x48 yields [VIN_UV_FAULT][UNIT IS OFF] followed by 48 in hex.
		 */
		public String getStatus_PM1_2() {
			if ( (statusByte&(byte)0x01)==(byte)0x01 )
				return "";
			
			if ( ((byte)(statusByte&0x02)) == (byte)0x02 && ((byte)(statusByte&0x40)) != (byte)0x40 )
				return "";
			
			String s = "";
			if ( ((byte)(statusByte&0x04)) == (byte)0x04 )
				s += "[TEMPERATURE FAULT OR WARNING]";
			if ( ((byte)(statusByte&0x08)) == (byte)0x08 )
				s += "[VIN_UV_FAULT]";
			if ( ((byte)(statusByte&0x10)) == (byte)0x10 )
				s += "[IOUT_OC_FAULT]";
			if ( ((byte)(statusByte&0x20)) == (byte)0x20 )
				s += "[VOUT_OV_FAULT]";
			if ( ((byte)(statusByte&0x40)) == (byte)0x40 )
				s += "[UNIT IS OFF]";
			if ( ((byte)(statusByte&0x80)) == (byte)0x80 )
				s += "[UNIT WAS BUSY]";
			if ( statusByte == 0 )
				s += "";
			else
				s += " (" + ByteUtility.byteToHex(statusByte) + ")" ;
			return s;
		}
		
		/**
		 * Uses a different bit layout from getStatus_PM1_2: bits 1 to 4 and bit 6 are labelled,
		 * bits 5 and 7 add nothing, and the hex byte is appended even when it is 0.
		 */
		public String getStatus_old_PS() {
			if ( (statusByte&(byte)0x01)==(byte)0x01 )
				return "";
			
			
			String s = "";
			if ( ((byte)(statusByte&0x02)) == (byte)0x02 )
				s += "[Over Temperature Fault]";
			if ( ((byte)(statusByte&0x04)) == (byte)0x04 )
				s += "[Under Voltage Fault]";
			if ( ((byte)(statusByte&0x08)) == (byte)0x08 )
				s += "[Over Current Fault]";
			if ( ((byte)(statusByte&0x10)) == (byte)0x10 )
				s += "[Over Voltage Fault]";
			if ( ((byte)(statusByte&0x40)) == (byte)0x40 )
				s += "[UNIT IS OFF]";


			s += " (" + ByteUtility.byteToHex(statusByte)  + ")" ;
			
			return s;
		}
		
		/**
		 * False when the input-type read failed. Otherwise ByteUtility.checkBit must report
		 * positions 7 and 6 as 1 and position 5 as 0.
		 */
		public boolean isDCInput() {
			return isInputType && ((ByteUtility.checkBit(inputType, 7)==1) & (ByteUtility.checkBit(inputType, 6)==1) & (ByteUtility.checkBit(inputType, 5)==0));
		}
		
		/**
		 * The decoded half calls every decoder regardless of the is flags, so it throws after any
		 * failed read in getAll.
		 */
		@Override
		public String toString() {
			String sRet = "";
			sRet += "VOUT_MODE = " + ByteUtility.byteToHex(VOUT_MODE) + "\n";
			sRet += "statusByte = " + ByteUtility.byteToHex(statusByte) + "\n";
			sRet += "acInputVoltage = " + ByteUtility.bytesToHex(acInputVoltage) + "\n";
			sRet += "acInputCurrent = " + ByteUtility.bytesToHex(acInputCurrent) + "\n";
			sRet += "dc12VOutputVoltage = " + ByteUtility.bytesToHex(dc12VOutputVoltage) + "\n";
			sRet += "dc12VOutputCurrent = " + ByteUtility.bytesToHex(dc12VOutputCurrent) + "\n";
			sRet += "temperature1 = " + ByteUtility.bytesToHex(temperature1) + "\n";
			sRet += "temperature2 = " + ByteUtility.bytesToHex(temperature2) + "\n";
			sRet += "fan1 = "+ ByteUtility.bytesToHex(fan1) + "\n";
			sRet += "fan2 = "+ ByteUtility.bytesToHex(fan2) + "\n";
			sRet += "dc12VOutputPower = " + ByteUtility.bytesToHex(dc12VOutputPower) + "\n";
			sRet += "acInputPower = " + ByteUtility.bytesToHex(acInputPower) + "\n";
			sRet += "pmBusRevision = " + ByteUtility.bytesToHex(pmBusRevision) + "\n";
			sRet += "pwsSerialNumber = " + ByteUtility.bytesToHex(pwsSerialNumber) + "\n";
			sRet += "";
			sRet += "acInputVoltage(F) = " + getACInputVoltage() + "\n";
			sRet += "acInputCurrent(F) = " + getACInputCurrent() + "\n";
			sRet += "dc12vOutputVoltage(F) = " + getDC12VOutputVoltage() + "\n";
			sRet += "dc12vOutputCurrent(F) = " + getDC12VOutputCurrent() + "\n";
			sRet += "temperature1(F) = " + getTemperature1() + "\n";
			sRet += "temperature2(F) = " + getTemperature2() + "\n";
			sRet += "fan1(F) = "+ getFan1() + "\n";
			sRet += "fan2(F) = "+ getFan2() + "\n";
			sRet += "dc12VOutputPower(F) = " + getDC12VOutputPower() + "\n";
			sRet += "acInputPower(F) = " + getACInputPower() + "\n";
			sRet += "pmBusRevision(F) = " + getPMBusRevision() + "\n";
			sRet += "PWS Serial Number(F) = " + getPWSSerialNumber() + "\n";
			sRet += "PWS Module Number(F) = " + getPWSModuleNumber() + "\n";
			sRet += "PWS Revision(F) = " + getPWSRevision() + "\n";
			return sRet;
		}
		
		/**
		 * The column widths 30 and 20 match the rows written by toFormatedString.
		 */
		public String toFormatedHeader()
		{
			StringBuffer result = new StringBuffer();
			result.append(String.format(" %-30s | %20s \n", "Item", "Value"));
			result.append(String.format(" %-30s | %20s \n", "----", "-----"));
			return result.toString();			
		}
		
		/**
		 * Writes one row per item, with an empty value for items whose read failed. The Fan 2 row
		 * appears only when a module number was read and it lacks 721, and the outer
		 * isShowPWSFullStatus adds the status description block.
		 */
		public String toFormatedString()
		{
			StringBuffer result = new StringBuffer();

			String inputTxt = "";
			if(isDCInput()) {
				inputTxt = "";
			}
			result.append(String.format(" %-30s | %20s \n", "Status", (isStatusByte)?getStatus():""));
			result.append(String.format(" %-30s | %20s \n", "Input Voltage" + inputTxt, (isAcInputVoltage)?doubleToString(getACInputVoltage())+"":""));
			result.append(String.format(" %-30s | %20s \n", "Input Current"+ inputTxt,(isAcInputCurrent)?doubleToString(getACInputCurrent())+"":""));
			result.append(String.format(" %-30s | %20s \n", "Main Output Voltage",(isDc12VOutputVoltage)?doubleToString(getDC12VOutputVoltage())+"":""));
			result.append(String.format(" %-30s | %20s \n", "Main Output Current",(isDc12VOutputCurrent)?doubleToString(getDC12VOutputCurrent())+"":""));
			result.append(String.format(" %-30s | %20s \n", "Temperature 1",(isTemperature1)?showCandF(getTemperature1()):""));
			result.append(String.format(" %-30s | %20s \n", "Temperature 2",(isTemperature2)?showCandF(getTemperature2()):""));
			result.append(String.format(" %-30s | %20s \n", "Fan 1",(isFan1)?(int)getFan1()+"":""));
			// second fan is not shown for "721" modules
			if( isPwsModuleNumber && getPWSModuleNumber().indexOf("721") == -1 ) {
				result.append(String.format(" %-30s | %20s \n", "Fan 2",(isFan2)?(int)getFan2()+"":""));
			}
			result.append(String.format(" %-30s | %20s \n", "Main Output Power",(isDc12VOutputPower)?getDC12VOutputPower()+"":""));
			result.append(String.format(" %-30s | %20s \n", "Input Power" + inputTxt, (isAcInputPower)?getACInputPower()+"":""));
			result.append(String.format(" %-30s | %20s \n", "PMBus Revision", (isPmBusRevision)?getPMBusRevision():""));
			
			result.append(String.format(" %-30s | %20s \n", "PWS Serial Number", (isPwsSerialNumber)?getPWSSerialNumber():""));
			result.append(String.format(" %-30s | %20s \n", "PWS Module Number", (isPwsModuleNumber)?getPWSModuleNumber():""));
			result.append(String.format(" %-30s | %20s \n", "PWS Revision", (isPwsRevision)?getPWSRevision():""));
			
			if ( isShowPWSFullStatus ) {
				result.append( getStatusDescription(isSimpleStatus) );
			}
			
			return result.toString();			
		}
		
		/**
		 * Each ui getter returns an empty string for an unread item instead of throwing, and uses
		 * the same formatting as toFormatedString.
		 */
		public String uiGetStatus() {
			return (isStatusByte)?getStatus():"";
		}
		public String uiGetACInputVoltage() {
			return isAcInputVoltage ? doubleToString(getACInputVoltage())+"" : "";
		}
		public String uiGetACInputCurrent() {
			return isAcInputCurrent ? doubleToString(getACInputCurrent())+"" : "";
		}
		public String uiGetDC12VOutputVoltage() {
			return isDc12VOutputVoltage ? doubleToString(getDC12VOutputVoltage())+"" : "";
		}
		public String uiGetDC12VOutputCurrent() {
			return isDc12VOutputCurrent ? doubleToString(getDC12VOutputCurrent())+"" : "";
		}
		public String uiGetTemperature1() {
			return (isTemperature1)?showCandF(getTemperature1()):"";
		}
		public String uiGetTemperature2() {
			return (isTemperature2)?showCandF(getTemperature2()):"";
		}
		public String uiGetFan1() {
			return isFan1 ?(int)getFan1()+"":"";
		}
		public String uiGetFan2() {
			return isFan2 ?(int)getFan2()+"":"";
		}
		public String uiGetDC12VOutputPower() {
			return isDc12VOutputPower ? getDC12VOutputPower()+"": "";
		}
		public String uiGetACInputPower() {
			return isAcInputPower ? getACInputPower()+"":"";
		}
		public String uiGetPMBusRevision() {
			return isPmBusRevision ? getPMBusRevision(): "";
		}
		public String uiGetPWSSerialNumber() {
			return isPwsSerialNumber ? getPWSSerialNumber(): "";
		}
		public String uiGetPWSModuleNumber() {
			return isPwsModuleNumber ? getPWSModuleNumber(): "";
		}
		public String uiGetPWSRevision() {
			return isPwsRevision ? getPWSRevision(): "";
		}
		
		/**
		 * 0 is shown as an empty string, so a real reading of 0 C looks the same as no reading. 25
		 * gives 25C/77F, and -40 gives -40C/-40F.
		 */
		public String showCandF(int temperC)
		{
			if ( temperC == 0 )
				return "";
			
			return temperC + "C/" + Math.round((temperC*1.8+32)) + "F";
		}
		
		/**
		 * Truncates toward zero at two decimals through an int: 12.349 becomes 1234 and prints
		 * 12.34, and -1.239 prints -1.23.
		 */
		public String doubleToString(double f)
		{
			int i = (int)(f * 100);
			return (i/100.0) + "";
		}
		
		/**
		 * Byte 1 is the high byte: its top five bits are a two's-complement exponent, and the
		 * remaining eleven bits are a two's-complement mantissa. For {0x30, 0xF0}, 0xF0 >> 3 is
		 * -2, so the scale is 0.25; the mantissa is 0x030 = 48, giving 12.0. Byte 1 of the
		 * caller's array is masked in place.
		 */
		public double linearDataFormat(byte [] twoBytesLSB)
		{
			double dExp;
			int nA;
			
			if ( ((byte)(twoBytesLSB[1]&0x80)) == (byte)0x80 ) {		// negative, byte[1] is MSB
				// Shifting a byte promotes it with sign extension, so the OR only reasserts the
				// sign bits, and the cast keeps the exponent in -16..-1.
				dExp = Math.pow(2, (byte)( (twoBytesLSB[1]>>3) | 0xE0 ));
			}
			else 
				dExp = Math.pow(2, twoBytesLSB[1]>>3);
			
			twoBytesLSB[1] &= 0x07;
			nA = ByteUtility.twoBytesToIntLSB(twoBytesLSB);
			
			// Mantissas from 1024 to 2047 are negative, so 0x7FF becomes -1.
			if ( nA >= 1024 )
				nA = nA - 2048;
			
			return nA * dExp;
		}
		
		/**
		 * Same exponent handling, but the eleven-bit mantissa stays in 0..2047: {0xFF, 0x07} gives
		 * 2047 here and -1 from linearDataFormat. This also masks byte 1 in place.
		 */
		public double unsignedLinearDataFormat(byte [] twoBytesLSB)
		{
			double dExp;
			int nA;
			
			if ( ((byte)(twoBytesLSB[1]&0x80)) == (byte)0x80 ) {		// negative, byte[1] is MSB
				dExp = Math.pow(2, (byte)( (twoBytesLSB[1]>>3) | 0xE0 ));
			}
			else 
				dExp = Math.pow(2, twoBytesLSB[1]>>3);
			
			
			twoBytesLSB[1] &= 0x07;
			nA = ByteUtility.twoBytesToIntLSB(twoBytesLSB);
			
			
			return nA * dExp;
		}
		
		/**
		 * Decides the fan scale in getFan1 and getFan2; false until a module number was read.
		 */
		public boolean isSMCOldPower() {
			if ( !isPwsModuleNumber )
				return false;
			
			String pwsModuleNumberString = new String(pwsModuleNumber);
			return (pwsModuleNumberString.indexOf("721")!=-1);
		}
		
		/**
		 * cmd: PSU operation command
		 * psuIdx: PSU index sent as data
		 * dataIdx: index of the returned byte in the response data
		 */
		public byte getStatusDetailByte(byte cmd, byte psuIdx, int dataIdx) throws Exception
		{
			// Makes a fresh bus read through the outer object on each call, with no retry.
			return getStatusDetail(cmd, psuIdx, dataIdx);
		}		
		
		/**
		 * When isStatusOK accepts the map, a single Status row with an empty value is written.
		 * Otherwise there is one row per description, labelled with its group name.
		 */
		public String getStatusDescription(boolean isSimpleStatus)
		{
			Map<String, Map<Integer, String>> isDetectItems = this.statusManager.getStatusDescription(isSimpleStatus);
			
			StringBuffer result = new StringBuffer();
			if(isStatusOK(isDetectItems)){
				result.append(String.format(" %-30s | %20s \n", "Status", ""));
			}else {
				for(String key : isDetectItems.keySet()){
					for (String data: isDetectItems.get(key).values()){
						result.append(String.format(" %-30s | %20s \n", key, data));
					}
				}
			}
			return result.toString();
		}
		// OK when no status group carries a non-blank description, or only "Status CML" is present
		private boolean isStatusOK(Map<String, Map<Integer, String>> isDetectItems) {
			if(isDetectItems == null || isDetectItems.isEmpty()){
				return true;
			}
			
			if(isDetectItems.size()==1 && isDetectItems.containsKey("Status CML")) {
				return true;
			}
			for(String key : isDetectItems.keySet()){
				for (String data: isDetectItems.get(key).values()){
					if(data!= null 
							&& !data.trim().equals("")
							&& !data.isEmpty()) {
						return false;
					}
				}
			}
			return true;
		}
	}
	/**
	 * Single-byte FRU readings with is flags, filled by getAllFRU.
	 */
	public class FRUHealth
	{
		public byte statusByte;
		public boolean isStatusByte;
		
		public byte temperature;
		public boolean isTemperature;
		
		public byte fan1;
		public boolean isFan1;
		
		public byte fan2;
		public boolean isFan2;
		
		public byte[] pwsModuleNumber;
		public boolean isPwsModuleNumber;
		
		public byte[] pwsSerialNumber;
		public boolean isPwsSerialNumber;
		
		public byte getStatus() {
			return statusByte;
		}
		
		public byte getTemperature() {
			return temperature;
		}
		
		/**
		 * The unsigned byte times 114.50381679389312, which equals 30 / 0.262, the same scale
		 * PMBusHealth uses for 721 modules. 0x10 gives about 1832.06, and 0xFF about 29198.47.
		 */
		public double getFan1() {
			return (fan1&0xFF)*114.50381679389312;
		}
		public double getFan2() {
			return (fan2&0xFF)*114.50381679389312;
		}
		@Override
		public String toString() {
			String sRet = "";
			sRet += "statusByte = " + ByteUtility.byteToHex(statusByte) + "\n";
			sRet += "temperature = " + ByteUtility.byteToHex(temperature) + "\n";
			sRet += ""+ ByteUtility.byteToHex(fan1) + "\n";
			sRet += ""+ ByteUtility.byteToHex(fan2) + "\n";
			sRet += "";
			sRet += "statusByte(F) = " + (statusByte==0?"off":"") + "\n";
			sRet += "temperature1(F) = " + getTemperature() + "\n";
			sRet += ""+ getFan1() + "\n";
			sRet += ""+ getFan2() + "\n";
			return sRet;
		}
		public String toFormatedHeader()
		{
			StringBuffer result = new StringBuffer();
			result.append(String.format(" %-30s | %20s \n", "Item", "Value"));
			result.append(String.format(" %-30s | %20s \n", "----", "-----"));
			return result.toString();			
		}
		
		/**
		 * Temperature is blanked whenever statusByte is 0, even when its own read succeeded. The
		 * Fan 2 row is written only when the decoded fan2 value is not zero.
		 */
		public String toFormatedString()
		{
			StringBuffer result = new StringBuffer();
			
			// Status shows Off only for a successfully read 0; any other value leaves the cell
			// empty.
			if (isStatusByte)
				result.append(String.format(" %-30s | %20s \n", "Status", (statusByte==0)?"Off":""));
			else
				result.append(String.format(" %-30s | %20s \n", "Status", ""));
			
			result.append(String.format(" %-30s | %20s \n", "Temperature",  (statusByte==0)?"":showCandF(getTemperature())));
			result.append(String.format(" %-30s | %20s \n", "Fan 1",(isFan1)?(int)getFan1()+"":""));
			if ( getFan2() != 0 )
			result.append(String.format(" %-30s | %20s \n", "Fan 2",(isFan2)?(int)getFan2()+"":""));
			return result.toString();			
		}
		
		public String uiGetTemperature() {
			return (statusByte==0?"":showCandF(getTemperature()));
		}
		public String uiGetFan()
		{
			return isFan1 ? ((int)getFan1())+"":"";
		}
		protected String showCandF(int temperC)
		{
			if ( temperC == 0 )
				return "";
			
			return temperC + "C/" + Math.round((temperC*1.8+32)) + "F";
		}
		
		public String doubleToString(double f)
		{
			int i = (int)(f * 100);
			return (i/100.0) + "";
		}
	}
	
	/**
	 * Views a 256-byte battery pack image in two ways: product fields through the parsed FRUInfo,
	 * and telemetry through fixed offsets of the raw bytes. fromRaw must run first, since before
	 * that every getter throws. The product getters also throw when parsing yielded no fruInfo.
	 */
	public class BBPHealth
	{
		public void fromRaw(byte [] ba) {
			// The internal area size is a static shared setting, raised to 16 only for this parse.
			// The reset to 8 runs only when FRUInfo.fromRaw returns normally.
			FRU_Internal.fixedInternalAreaSize = 16;
			fruInfo = FRUInfo.fromRaw(ba);
			FRU_Internal.fixedInternalAreaSize = 8;
			orgRaw = ba;
		}
		
		FRUInfo fruInfo;
		
		/**
		 * With an empty product name, the value comes from raw offset 239, the same byte
		 * getBoardTemperature reads; otherwise it comes from internal use byte 0.
		 */
		public byte getBatteryPackTemperature() {
			if (getProductName().equals("")){
				return orgRaw[239];
			}
			
			return fruInfo.fru.internal.useData[0];
		}
		
		/**
		 * Zero and negative readings show as an empty string.
		 */
		public String getBatteryPackTemperatureDisplay() {
			if ( getBatteryPackTemperature() == 0 || getBatteryPackTemperature()<0 )
				return "";			
			return showCandF(getBatteryPackTemperature());
		}
		
		public byte getBatteryPowerStatus() {
			return fruInfo.fru.internal.useData[3];
		}
		
		/**
		 * Only bit 0 matters: 0x01 or 0xFF gives Normal, and 0x02 gives Not Operational.
		 */
		public String getBatteryPowerStatusDisplay() {
			if ( (getBatteryPowerStatus()&0x01) ==  0x01 )
				return "Normal";
			
			return "Not Operational";
		}
		
		public byte getBatteryPackTemperatureLimit() {
			return fruInfo.fru.internal.useData[4];
		}

		public byte getFirmwareVersion() {
			return fruInfo.fru.internal.useData[13];
		}
		
		/**
		 * Values below 0x20 show as 1.0, and so do bytes from 0x80 upward, since they are
		 * negative; 0x23 shows as 2.3.
		 */
		public String getFirmwareVersionDisplay() {
			String result = "";
			if(getFirmwareVersion()<0x20) {
				result = "1.0";
			}
			else {
				result = "" + (getFirmwareVersion()>>4) + "." + (getFirmwareVersion()&0x0f);
			}
			
			return result;
		}
		
		public byte getFRUFileRevision() {
			return fruInfo.fru.internal.useData[14];
		}
		
		public String getProductManufacturer() {
			return new String(fruInfo.fru.product.productManufacturerName);
		}
		
		public String getProductName() {	
			return new String(fruInfo.fru.product.productName);			
		}
		
		public String getProductVersion() {		
			return new String(fruInfo.fru.product.productVersion);			
		}
		
		public String getProductSerialNumber() {	
			return new String(fruInfo.fru.product.productSerialNumber);			
		}
		
		/**
		 * The telemetry below comes from fixed raw offsets 224 to 243, independent of the FRU
		 * parse.
		 */
		public byte getRemainingRelativeBatteryEnergy() {
			return orgRaw[224];
		}
		
		/**
		 * The byte is signed, so 0x64 shows 100% and 0xC8 shows -56%.
		 */
		public String getRemainingRelativeBatteryEnergyDisplay() {
			return "" + (int)getRemainingRelativeBatteryEnergy() + "%";
		}
		public int getBatteryVoltage() {
			return ByteUtility.twoBytesToIntLSB(new byte[]{orgRaw[225], orgRaw[226]});
		}
		
		/**
		 * Above 1000, the value is divided by 1000 and truncated to two decimals, so 12345 gives
		 * 12.34; up to 1000 it is shown unscaled.
		 */
		public String getBatteryVoltageDisplay() {
			if (getBatteryVoltage()>1000 ) {
				return this.doubleToString(getBatteryVoltage()/1000.0)+"";
			}
			return "" + getBatteryVoltage();
		}
		/**
		 * Offsets 227 and 228 are read as a signed value, unlike the voltage.
		 */
		public  int getBatteryCurrent() {
			return ByteUtility.twoBytesToIntLSBSigned(new byte[]{orgRaw[227], orgRaw[228]});
		}
		/**
		 * Beyond plus or minus 100, the value is divided by 100: 250 gives 2.5 and -150 gives
		 * -1.5. In between it is multiplied by 10, so 50 gives 500.
		 */
		public String getBatteryCurrentDisplay() {
			if ( getBatteryCurrent()>100 ) {
				return this.doubleToString(getBatteryCurrent()/100.0) + "";
			}
			else if ( getBatteryCurrent()<-100 ) {
				return this.doubleToString(getBatteryCurrent()/100.0) + "";
			}
			return "" + getBatteryCurrent()*10;
		}
		
		public int getBatteryStatus() {
			return ByteUtility.twoBytesToIntLSB(new byte[]{orgRaw[229], orgRaw[230]});
		}
		
		/**
		 * Tests the sixteen bits of the status word from low to high and adds a label for each set
		 * bit that getBatteryStatusDescription knows. 0x0060 yields FULLY CHARGED, then
		 * DISCHARGING, and unknown bits are skipped.
		 */
		public ArrayList getBatteryStatusDisplay() {
			int batteryStatus = getBatteryStatus();
			
			ArrayList oAl = new ArrayList();
			
			String s = "";
			for(int i=1, nCheckingFlag=1; i<=16; i++, nCheckingFlag = nCheckingFlag<<1) {
				
				if ( (batteryStatus&nCheckingFlag) == nCheckingFlag ) {
					s = getBatteryStatusDescription(nCheckingFlag);
					if ( s!= null )
						oAl.add(s);
				}
					
			}
			
			return oAl;
		}
		
		public int  getCycleCount() {
			return ByteUtility.twoBytesToIntLSB(new byte[]{orgRaw[231], orgRaw[232]});
		}
		// discharge bytes: bit 7 = auto discharge, bit 6 = user discharge, bits 0-5 = days
		public byte getBatteryDischargeTimerResponse() {
			return orgRaw[233];
		}
		
		public byte getBatteryDischargeTimerCommand()
		{
			return orgRaw[234];
		}
		/**
		 * Auto when bit 7 of the command byte is set, with the day count taken from bits 0 to 5:
		 * 0x87 gives Auto (7 days).
		 */
		public String getBatteryDischargeSettingDisplay() {
			boolean bEnableAutoDischarge = (byte)(getBatteryDischargeTimerCommand()&0x80)==(byte)0x80;
			int dayOfDisCharge  = getBatteryDischargeTimerCommand()&0x3f;
			if ( bEnableAutoDischarge )
				return "Auto (" + (dayOfDisCharge) + " days)";
			else
				return "User";
		}
		/**
		 * The days come from the response byte at offset 233, not from the command byte the
		 * setting display uses.
		 */
		public String getBatteryDischargeRemainingDaysDisplay() {
			boolean bEnableAutoDischarge = (byte)(getBatteryDischargeTimerCommand()&0x80)==(byte)0x80;
			int dayOfDisCharge  = getBatteryDischargeTimerResponse()&0x3f;
			
			if ( bEnableAutoDischarge )
				return  (dayOfDisCharge) + " days";
			else
				return  (dayOfDisCharge) + " days";
		}
		
		/**
		 * Bit 7 is tested first, so a byte with both bits set reports auto.
		 */
		public String getBatteryDischargeStatusDisplay() {
			
			if ( (byte)(getBatteryDischargeTimerResponse()&0x80)==(byte)0x80 ) {
				return "Discharging (auto)";
			}
			else if ( (byte)(getBatteryDischargeTimerResponse()&0x40)==(byte)0x40 ) {
				return "Discharging (user)";
			}
			else
				return "None";

		}
		
		public byte getBoardTemperature() {
			return orgRaw[239];
		}
		
		public String getBoardTemperatureDisplay () {
				if ( getBoardTemperature()==0 || getBoardTemperature() < 0 )
					return "";			
				return showCandF(getBoardTemperature());
		}
		
		public int getBatteryOutputWattage() {
			return ByteUtility.twoBytesToIntLSB(new byte[]{orgRaw[242], orgRaw[243]});
		}
		public String getBatteryOutputWattageDisplay() {
			return getBatteryOutputWattage() + "";
		}
		/**
		 * The high byte, at offset 230, is printed first.
		 */
		public String getBatteryStatusNumberDisplay() {
			return "" + ByteUtility.byteToHex(orgRaw[230]) + ByteUtility.byteToHex(orgRaw[229]);
		}
		
		/**
		 * Labels are joined without separators; an empty list gives None.
		 */
		public String getBatteryStatusDescriptionsDisplay() {
			String result = "";
			ArrayList oAl = getBatteryStatusDisplay();
			if ( oAl.size()!=0 ) {
				for(int i=0; i<oAl.size(); i++) {
					result += (String)oAl.get(i);
				}
			}
			else
				result = "None";
			return result;
		}
		/**
		 * Only the eight listed single-bit flags have labels. Any other flag returns null, and the
		 * caller skips it.
		 */
		public String getBatteryStatusDescription(int nCheckingFlag) {
			
			switch(nCheckingFlag) {
			case 0x40:
				return "[DISCHARGING]";
			case 0x20:
				return "[FULLY CHARGED]";
			case 0x10:
				return "[FULLY DISCHARGED]";
			case 0x800:
				return "[TERMINATE DISCHARGE]";
			case 0x4000:
				return "[TERMINATE CHARGE]";
			case 0x1000:
				return "[OVER TEMP]";
			case 0x200:
				return "[REMAINING CAPACITY]";
			case 0x100:
				return "[REMAINING TIME]";
			default:
				return null;
			}
		}
		
		/**
		 * Raw image kept by fromRaw for the offset-based getters.
		 */
		byte[] orgRaw;
		@Override
		public String toString() {
			String sRet = "";
			return sRet;
		}
		
		public String toFormatedHeader()
		{
			StringBuffer result = new StringBuffer();
			result.append(String.format(" %-30s | %20s \n", "Item", "Value"));
			result.append(String.format(" %-30s | %20s \n", "----", "-----"));
			return result.toString();			
		}
		
		/**
		 * Builds the full battery table. The Board Temp row is skipped when the product name is
		 * empty, because the pack temperature row already shows offset 239 in that case.
		 */
		public String toFormatedString()
		{
			StringBuffer result = new StringBuffer();
			result.append(String.format(" %-30s | %20s \n", "Manufacturer", getProductManufacturer()));
			result.append(String.format(" %-30s | %20s \n", "Model Name", getProductName()));			
			result.append(String.format(" %-30s | %20s \n", "Serial Number", getProductSerialNumber()));
			result.append(String.format(" %-30s | %20s \n", "Product Version", getProductVersion()));
			result.append(String.format(" %-30s | %20s \n", "Firmware version", getFirmwareVersionDisplay()));
			result.append(String.format(" %-30s | %20s \n", "-----", ""));
			result.append(String.format(" %-30s | %20s \n", "Battery Voltage", getBatteryVoltageDisplay()));	
			result.append(String.format(" %-30s | %20s \n", "Battery Current", getBatteryCurrentDisplay()));
			result.append(String.format(" %-30s | %20s \n", "Battery Pack Temp", getBatteryPackTemperatureDisplay()));
			if ( getBoardTemperature()>0 && !this.getProductName().equals("") )
				result.append(String.format(" %-30s | %20s \n", "Board Temp", getBoardTemperatureDisplay()));
			result.append(String.format(" %-30s | %20s \n", "Power Wattage", getBatteryOutputWattageDisplay()));
			result.append(String.format(" %-30s | %20s \n", "Cycle Count", getCycleCountDisplay()));
			result.append(String.format(" %-30s | %20s \n", "-----", ""));
			result.append(String.format(" %-30s | %20s \n", "Battery Power Status", getBatteryPowerStatusDisplay()));
			result.append(String.format(" %-30s | %20s \n", "Remaining Energy", getRemainingRelativeBatteryEnergyDisplay()));
			result.append(String.format(" %-30s | %20s \n", "Discharge Status", getBatteryDischargeStatusDisplay()));
			result.append(String.format(" %-30s | %20s \n", "Discharge Setting", getBatteryDischargeSettingDisplay()));
			result.append(String.format(" %-30s | %20s \n", "Discharge Remaining Days", getBatteryDischargeRemainingDaysDisplay()));
			result.append(String.format(" %-30s | %20s \n", "Battery Status", getBatteryStatusNumberDisplay()));
			ArrayList oAl = getBatteryStatusDisplay();
			if ( oAl.size()!=0 ) {
				for(int i=0; i<oAl.size(); i++) {
					result.append(String.format(" %-30s | %20s \n", "", (String)oAl.get(i)));
				}
			}
			else
				result.append(String.format(" %-30s | %20s \n", "", "None"));
			
			
			
			return result.toString();			
		}

		/**
		 * Negative counts show as 0.
		 */
		public  String getCycleCountDisplay() {
			if ( getCycleCount()<0 )
				return "0";
			else
		 		return "" + getCycleCount();
		}
		
		
		public String showCandF(int temperC)
		{
			if ( temperC == 0 )
				return "";
			
			return temperC + "C/" + Math.round((temperC*1.8+32)) + "F";
		}
		
		public String doubleToString(double f)
		{
			int i = (int)(f * 100);
			return (i/100.0) + "";
		}
	}

	public byte getBusID() {
		return busID;
	}

	public byte getSlaveAddr() {
		return slaveAddr;
	}
	public byte[] getAvailableSlaveAddrs()
	{
		return availableSlaveAddrs;
	}
	/**
	 * Returns an empty list before any successful detection. Otherwise there is one name per
	 * detected address from the map, and null for an address without an entry; the map exists only
	 * after the one-argument constructor.
	 */
	public ArrayList getAvailableSlaveAddrsName()
	{
		ArrayList oAlRet = new ArrayList();
		
		if ( availableSlaveAddrs == null ) {
			return oAlRet;
		}
		for(int i=0; i<availableSlaveAddrs.length; i++) {
			Byte x = new Byte(availableSlaveAddrs[i]);
			String s = (String)slaveAddrsToModuleName.get(x);
			oAlRet.add(s);
		}
		
		return oAlRet;
	}
	public byte getSlaveAddrFRU() {
		return slaveAddrFRU;
	}
	public byte[] getAvailableSlaveAddrsFRU() {
		return availableSlaveAddrsFRU;
	}
	public ArrayList getAvailableSlaveAddrsFRUName()
	{
		ArrayList oAlRet = new ArrayList();
		
		if ( availableSlaveAddrsFRU == null ) {
			return oAlRet;
		}
		for(int i=0; i<availableSlaveAddrsFRU.length; i++) {
			Byte x = new Byte(availableSlaveAddrsFRU[i]);
			String s = (String)slaveAddrsFruToModuleName.get(x);
			oAlRet.add(s);
		}
		
		return oAlRet;
	}
	public byte[] getAvailableSlaveAddrsFRUBBP() {
		return availableSlaveAddrsFRUBBP;
	}
	public ArrayList getAvailableSlaveAddrsFRUBBPName()
	{
		ArrayList oAlRet = new ArrayList();
		
		if ( availableSlaveAddrsFRUBBP == null ) {
			return oAlRet;
		}
		for(int i=0; i<availableSlaveAddrsFRUBBP.length; i++) {
			Byte x = new Byte(availableSlaveAddrsFRUBBP[i]);
			String s = (String)slaveAddrsFruBBPToModuleName.get(x);
			oAlRet.add(s);
		}
		
		return oAlRet;
	}
	
	public void setBusID(byte busID) {
		this.busID = busID;
	}

	public void setSlaveAddr(byte slaveAddr) {
		this.slaveAddr = slaveAddr;
	}

	public void setSlaveAddrFRU(byte slaveAddrFRU) {
		this.slaveAddrFRU = slaveAddrFRU;
	}

	public void setSlaveAddrFRUBBP(byte slaveAddrFRUBBP) {
		this.slaveAddrFRUBBP = slaveAddrFRUBBP;
	}
	

	/**
	 * Retargets the instance to bus 3, address 0x72, and does not restore the previous target.
	 * Offsets 0, 1 and 2 are read one byte each and joined in reverse order in lower-case hex, and
	 * any failed read returns null. On the OEM path these reads also go through the OEM command.
	 */
	public String getCPLDversion(){
		busID = (byte)3;
		slaveAddr = (byte)0x72;
		
		byte[] verionInfo = new byte[3];
		int iIndex = 0 ;
		while ( iIndex < verionInfo.length) {
			try{
				byte regOffset = (byte)(iIndex);
				byte[] res = sendPMBusCommand((byte)0x01, new byte[]{regOffset});
				verionInfo[iIndex] = res[0];
			} catch(Exception e) {return null;}
			iIndex++;
		}

		return (ByteUtility.byteToHex(verionInfo[2])+"."+ByteUtility.byteToHex(verionInfo[1])+"."+ByteUtility.byteToHex(verionInfo[0])).toLowerCase();
	};
	
	/**
	 * Retargets to bus 5, address 0x84, without restoring. It makes one three-byte read at offset
	 * 5 and prints the bytes in reverse order; a failure returns null.
	 */
	public String getHGICarrierBoardCPLDVersion(){
		busID = (byte)5;
		slaveAddr = (byte)(0x84);
		
		byte[] verionInfo = new byte[3];
		byte regOffset = (byte)(5);
		byte[] res;
		try{
			res = sendPMBusCommand((byte)0x03, new byte[]{regOffset});
		} catch(Exception e) {return null;}
		
		verionInfo[0] = res[0];
		verionInfo[1] = res[1];
		verionInfo[2] = res[2];
		return (ByteUtility.byteToHex(verionInfo[2])+"."+ByteUtility.byteToHex(verionInfo[1])+"."+ByteUtility.byteToHex(verionInfo[0]));
	};
	/**
	 * Bus 0x15, address 0x70, offsets 5 to 7, joined in reverse order and not lower-cased; the
	 * target is not restored.
	 */
	public String getTatlowCPLDVersion(){
		busID = (byte)0x15;
		slaveAddr = (byte)0x70;
		
		byte[] verionInfo = new byte[3];
		int iIndex = 0 ;
		while ( iIndex < verionInfo.length) {
			try{
				byte regOffset = (byte)(0x5 +iIndex);
				byte[] res = sendPMBusCommand((byte)0x01, new byte[]{regOffset});
				verionInfo[iIndex] = res[0];
			} catch(Exception e) {return null;}
			iIndex++;
		}

		return (ByteUtility.byteToHex(verionInfo[2])+"."+ByteUtility.byteToHex(verionInfo[1])+"."+ByteUtility.byteToHex(verionInfo[0]));
	};
	
	/**
	 * Same reads as getTatlowCPLDVersion but on bus 3, with the result lower-cased.
	 */
	public String getPLLDversion2500(){
		busID = (byte)3;
		slaveAddr = (byte)0x70;
		
		byte[] verionInfo = new byte[3];
		int iIndex = 0 ;
		while ( iIndex < verionInfo.length) {
			try{
				byte regOffset = (byte)(0x5 +iIndex);
				byte[] res = sendPMBusCommand((byte)0x01, new byte[]{regOffset});
				verionInfo[iIndex] = res[0];
			} catch(Exception e) {return null;}
			iIndex++;
		}

		return (ByteUtility.byteToHex(verionInfo[2])+"."+ByteUtility.byteToHex(verionInfo[1])+"."+ByteUtility.byteToHex(verionInfo[0])).toLowerCase();
	};
	
	/**
	 * Returns the first reply byte on success. On a null reply, a failure code or null data, it
	 * posts a note to MessageCenter and returns 0, which callers cannot tell apart from a real 0.
	 */
	public byte getBBPThrottleStatus(byte nType) {
		IPMIMessage resMessage = this.getBBPThrottleStatusCommand(nType);
		
		if ( resMessage != null ) {
			if ( resMessage.completionCode == 0 ) {
				if ( resMessage.data != null )
					return resMessage.data[0];
				else {
					MessageCenter.getInstance().put(this, "resMessage data is empty");
				}
			}
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
		}
		else {
			MessageCenter.getInstance().put(this, "Can't execute getBBPThrottleStatus.");
		}
		
		return 0;
	}
	
	
	/**
	 * True only on completion code 0; failures are posted to MessageCenter.
	 */
	public boolean setBBPThrottleStatus(byte nType, byte nStatus) {
		IPMIMessage resMessage = this.setBBPThrottleStatusCommand(nType, nStatus);
		
		if ( resMessage != null ) {
			if ( resMessage.completionCode == 0 ) {
				return true;
			}
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
		}
		else {
			MessageCenter.getInstance().put(this, "Can't execute setBBPThrottleStatus");
		}
		
		return false;
	}
	
	/**
	 * Slot number from a PMBus address: 0x78..0x7E and 0xB0..0xB6 map to 1 to 4, and 0xB8 and 0xBA
	 * to 5 and 6. For example, 0x7C gives 3, and anything unlisted gives 0.
	 */
	public int getModule(byte slaveAddr)
	{
		if ( slaveAddr==(byte)0x78 ) return 1;
		else if ( slaveAddr==(byte)0x7a ) return 2;
		else if ( slaveAddr==(byte)0x7c ) return 3;
		else if ( slaveAddr==(byte)0x7e ) return 4;
		else if ( slaveAddr==(byte)0xb0 ) return 1;
		else if ( slaveAddr==(byte)0xb2 ) return 2;
		else if ( slaveAddr==(byte)0xb4 ) return 3;
		else if ( slaveAddr==(byte)0xb6 ) return 4;
		else if ( slaveAddr==(byte)0xb8 ) return 5;
		else if ( slaveAddr==(byte)0xba ) return 6;
		
		return 0;
	}
	
	/**
	 * Same numbering for FRU addresses: 0x70..0x76 and 0xA0..0xA6 give 1 to 4, and 0xA8 and 0xAA
	 * give 5 and 6.
	 */
	public int getModuleByFRU(byte slaveAddr)
	{
		if ( slaveAddr==(byte)0x70 ) return 1;
		else if ( slaveAddr==(byte)0x72 ) return 2;
		else if ( slaveAddr==(byte)0x74 ) return 3;
		else if ( slaveAddr==(byte)0x76 ) return 4;
		else if ( slaveAddr==(byte)0xa0 ) return 1;
		else if ( slaveAddr==(byte)0xa2 ) return 2;
		else if ( slaveAddr==(byte)0xa4 ) return 3;
		else if ( slaveAddr==(byte)0xa6 ) return 4;
		else if ( slaveAddr==(byte)0xa8 ) return 5;
		else if ( slaveAddr==(byte)0xaa ) return 6;
		
		return 0;
	}
	
	/**
	 * Only the four BBP addresses map, 0x70 to 1 through 0x76 to 4; anything else gives 0.
	 */
	public int getModuleByFRUBBP(byte slaveAddr)
	{
		if ( slaveAddr==(byte)0x70 ) return 1;
		else if ( slaveAddr==(byte)0x72 ) return 2;
		else if ( slaveAddr==(byte)0x74 ) return 3;
		else if ( slaveAddr==(byte)0x76 ) return 4;
		
		return 0;
	}
}

package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

/**
 * The checks and messages of one MCU update; IPMITwinProNXMCUUpdater does the upload itself.
 */
public interface MCUUpdateInterface {

	public void setIpmiTwinProComm(IPMITwinProCommand ipmiTwinProComm);

	public void setMCUFirmware(byte[] mcuFirmware);

	public void setMout(MOut mout);

	public boolean verifyFileFormat() throws Exception;

	public boolean validatePrerequisites() throws Exception;

	public boolean isNodesShutdown() throws Exception;

	public void setMcuType(String mcuType);

	public String getMcuType();

	public String notifiyMessage(String mcuType);
}

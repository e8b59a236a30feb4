/*
 * Flashes a power-supply firmware image over IPMI after checking its RSA signature. preValidate
 * requires exactly a hex slave address and an existing file path. runCommand verifies the package,
 * detects the PSU bus and addresses, parses the file and finds the supply whose address matches
 * the one given. It then checks that supply's module number and drives a fixed sequence of
 * ROM-mode, erase, program, checksum and reconfigure calls on IPMIeBayPSUUpdateCommand. The steps
 * run straight through with no retry, so an exception in any step ends the command part way
 * through the update.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMII2CPMBusCommand;
import com.velvera.ipmi.IPMIeBayPSUUpdateCommand;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

public class PSUeBayUpdateCommand extends SuperBladeCommand {
	private String file;
	private byte slaveAddr;

	@Override
	public boolean preValidate() {
		if (this.parameters == null) {
			usage();
			this.statusCode = 147;
			return false;
		}

		// Any parameter count other than two, including one or three, prints usage and fails with
		// 147.
		if (this.parameters.length == 2) {
			try {
				// Hex text is cast to byte, e.g. "b2" gives 0xB2; it is later compared with
				// detected addresses, and its low nibble becomes the bus ID.
				slaveAddr = (byte)Integer.parseInt(this.parameters[0], 16);
			} catch (NumberFormatException e) {
				MOut.getForCommand(this).println(e.getMessage());
				this.statusCode = 147;
				return false;
			}
			file = this.parameters[1];
			// Only existence is checked here; reading and parsing happen in runCommand.
			if (!new File(file).exists()) {
				MOut.getForCommand(this).println("File does not exist.");
				this.statusCode = 147;
				return false;
			}
		} else {
			usage();
			this.statusCode = 147;
			return false;
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		String publickey_hex = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100dfdb963c5b3ae94d6dcbeaa4f6492d6c6dad0ef6fd778235fc4a088cb42ea9dc66d7b9906c1c7147ab24bf511e3bbb4c94d1642b93f8225d46d5e7caceef5d34bb4c4c4f3f012b1614af6b3ea87d46f32d4887c91a94a772da51a10f85c7fffdfaba38190f44e044d29dcd9a5ae0da4f8af7ec94465e550269b699d2cedad5d28cff07d41b6b80794a7cdf7f85ce829947bc14474dcfb1e17799fdb09ac42fcb13b108225b1307bdce2e2026b5fa8f97b5b7e707b87ab9896039fe2681547cf0a39ca3b695b63c8e1074159bb70eccee983e4a59746fc5e708fd707469736d578f3fda371855241371d1cd7730a6b81c20eebc0d163faf1673ffeb372b9cecfb0203010001";
		
		// The hex text is decoded to DER bytes in X.509 SubjectPublicKeyInfo form and turned into
		// an RSA public key.
		X509EncodedKeySpec pkSpec = new X509EncodedKeySpec(DatatypeConverter.parseHexBinary(publickey_hex));
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(pkSpec);
        byte upkg[] = Files.readAllBytes(Paths.get(file));
        // A package must hold at least the 1416-byte tail, so shorter files are rejected before
        // any slicing.
        if (upkg.length < 1416) {
        	MOut.getForCommand(this).println("Update package verification failed");
        	return;
        }
        
        // Signed data is everything before the final 1416 bytes, and the signature is the final
        // 256 bytes; for a 10,000-byte file that is bytes 0–8583 and 9744–9999.
        byte data[] = Arrays.copyOfRange(upkg, 0, upkg.length - 1416);
        byte signature[] = Arrays.copyOfRange(upkg, upkg.length - 256, upkg.length);
        
		// SHA-256 digest with an RSA PKCS#1 v1.5 signature, checked against the embedded key.
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initVerify(publicKey);
		s.update(data);
		
		if(s.verify(signature)) {
			MOut.getForCommand(this).println("Update package verified");
			
			IPMII2CPMBusCommand ipmiI2CPMBusCMD = new IPMII2CPMBusCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
			IPMIeBayPSUUpdateCommand ipmiPSUeBayCMD = new IPMIeBayPSUUpdateCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
			
			// Same discovery as the PMBus info command, needed so the loop below can match the
			// requested address.
			ipmiI2CPMBusCMD.detectBusID();
			ipmiI2CPMBusCMD.isUseOEMPsuCmd = ipmiI2CPMBusCMD.checkOEMGetPSUInfoCommand();
			
			if (ipmiI2CPMBusCMD.isUseOEMPsuCmd) {
				ipmiI2CPMBusCMD.detectSlaveAddressWithPsuIndex();
			} else {
				ipmiI2CPMBusCMD.detectSlaveAddress();
			}
      
			if (ipmiI2CPMBusCMD.getBusID() == 0) {
				MOut.getForCommand(this).println("Cannot detect BusID");
				this.statusCode = 147;
				return;
			}
      
			if (ipmiI2CPMBusCMD.getAvailableSlaveAddrs() == null) {
				MOut.getForCommand(this).println("Cannot detect slave address");
				this.statusCode = 147;
				return;				
			}
			
			// The file is parsed before any device is touched, so a bad file stops the update
			// early with 149.
			if(!ipmiPSUeBayCMD.parseFile(file)) {
				MOut.getForCommand(this).println("File error.");
				this.statusCode = 149;
				return;
			}
			
			for (int adCount = 0; adCount < ipmiI2CPMBusCMD.getAvailableSlaveAddrs().length; adCount++) {
				// Address and PSU index are set on the shared command object before the match
				// test, so getPWSModuleNumber reads the matching supply.
				ipmiI2CPMBusCMD.setSlaveAddr(ipmiI2CPMBusCMD.getAvailableSlaveAddrs()[adCount]);
				if (ipmiI2CPMBusCMD.getAvailablePsuIndexs() != null) 
					ipmiI2CPMBusCMD.setPsuIndex(ipmiI2CPMBusCMD.getAvailablePsuIndexs()[adCount]);
				
				if(ipmiI2CPMBusCMD.getAvailableSlaveAddrs()[adCount]==slaveAddr) {
					
					String PWSModuleNumber=new String(ipmiI2CPMBusCMD.getPWSModuleNumber()).trim();
					// Only two module numbers are accepted; any other sets 153 before ROM mode is
					// entered.
					if(!(PWSModuleNumber.contains("PWS-2K04A") || PWSModuleNumber.contains("PWS-2K20A"))) {
						MOut.getForCommand(this).println("Not support " + PWSModuleNumber + ".");
						this.statusCode = 153;
						return;
					}
					
					// Takes the low nibble of the slave address: 0xB2 gives bus 0x02.
					byte busID = (byte)(slaveAddr & 0x0F);
					
					MOut.getForCommand(this).print("Enter ROM Mode .. ");
					ipmiPSUeBayCMD.enterRomMode(busID);
					MOut.getForCommand(this).println("Done");
					
					MOut.getForCommand(this).print("Determin Device Type and ROM Version\t");
					byte[] temp = ipmiPSUeBayCMD.determineDeviceTypeAndROMVersion();
					// temp[2] and temp[1] form the ROM version (major as BCD, minor as hex), and
					// temp[4] and temp[3] form the IC version the same way.
					MOut.getForCommand(this).println("ROM Version: " + ByteUtility.bcdToInt(temp[2]) + "." + ByteUtility.byteToHex(temp[1]) +
													 ", IC Version: " + ByteUtility.bcdToInt(temp[4]) + "." + ByteUtility.byteToHex(temp[3]));
					
					MOut.getForCommand(this).print("Enable Access To Control Registers .. \t");
					ipmiPSUeBayCMD.enableAccessToControlRegisters();
					MOut.getForCommand(this).println("Done");
					
					MOut.getForCommand(this).print("Enable Access to Trim Flash .. \t\t");
					ipmiPSUeBayCMD.enableAccessToTrimFlash();
					MOut.getForCommand(this).println("Done");
					
					MOut.getForCommand(this).print("Clear The Info Block Enable Bit .. \t");
					ipmiPSUeBayCMD.clearTheInfoBlockEnableBit();
					MOut.getForCommand(this).println("Done");
					
					MOut.getForCommand(this).print("Set RAM Location Replace With Zero .. \t");
					ipmiPSUeBayCMD.setRAMLocationReplaceWithZero();
					MOut.getForCommand(this).println("Done");
					
					MOut.getForCommand(this).print("Erase All of Program Flash Start .. \t");
					ipmiPSUeBayCMD.eraseAllOfProgramFlashStart();
					MOut.getForCommand(this).println("Done");
					
					MOut.getForCommand(this).print("Start to Program 1 .. \t\t\t");
					ipmiPSUeBayCMD.startToProgram();
					MOut.getForCommand(this).println("Done");
					
					MOut.getForCommand(this).print("Erase All of Program Flash End .. \t");
					ipmiPSUeBayCMD.eraseAllOfProgramFlashEnd();
					MOut.getForCommand(this).println("Done");
					
					MOut.getForCommand(this).print("Start to Program 2 .. \t\t\t");
					ipmiPSUeBayCMD.startToProgram2();
					MOut.getForCommand(this).println("Done");
					
					MOut.getForCommand(this).print("Require Calcurate Checksum .. \t\t");
					ipmiPSUeBayCMD.requiredCalculateCheckSum();
					MOut.getForCommand(this).println("Done");
					
					MOut.getForCommand(this).print("Checksum\t\t\t\t");
					// The checksum read back from the device is written back unchanged before
					// reconfigure.
					byte[] checksum = ipmiPSUeBayCMD.getCheckSum();
					MOut.getForCommand(this).println("[ " + ByteUtility.bytesToHex(checksum) + " ]");
					
					MOut.getForCommand(this).print("Set Checksum\t\t\t\t");
					ipmiPSUeBayCMD.writeCheckSum(checksum);
					MOut.getForCommand(this).println("Done");
					
					MOut.getForCommand(this).print("Reconfigure .. \t\t\t\t");
					ipmiPSUeBayCMD.reconfigure();
					MOut.getForCommand(this).println("Done");
									
					MOut.getForCommand(this).println("Update Completed.");
					
					this.statusCode = 0;
					return;
				}
			}
			// Reached only when no detected address equals the requested one.
			MOut.getForCommand(this).println("Slave Address failed.");
			this.statusCode = 147;
			return;
		}else {
			MOut.getForCommand(this).println("Update package verification failed");
			return;
		}
        
	}
	
	public void usage() {
		MOut.getForCommand(this).println("Usage: psu ebayupdate <slaveAddr> < file>");
	}
}

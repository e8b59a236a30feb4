/*
 * Updates power supply firmware at a given slave address from a package file, but only after an
 * RSA SHA-256 signature inside the package verifies against a public key built into the command.
 * preValidate parses the hex slave address and the file name into fields that runCommand then
 * uses.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIPowerSupplyFWUpdater;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

public class IPMIPSUUpdateCommand extends SuperBladeCommand {
	byte slaveAddr;
	String filename;
	@Override
	public boolean preValidate() {
		if (parameters != null && parameters.length >= 2){
			try{
				// The address is read as hex and narrowed to a byte, so "b0" gives 176, stored as
				// -80 (0xB0); values above ff keep only their low eight bits.
				slaveAddr = (byte) Integer.parseInt(parameters[0], 16);
			} catch (NumberFormatException ne){
				MOut.getForCommand(this).println(ne.getMessage());
				statusCode = 0x93;
				return false;
			} 
			filename = parameters[1];
		} else {
			MOut.getForCommand(this).println("Usage: psu update <slaveAddr> < file>");
			statusCode = 0x93;
			return false;
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		// The hex constant is turned into bytes and used as an X.509-encoded RSA public key.
		BigInteger bigInt = new BigInteger("30820122300d06092a864886f70d01010105000382010f003082010a0282010100dfdb963c5b3ae94d6dcbeaa4f6492d6c6dad0ef6fd778235fc4a088cb42ea9dc66d7b9906c1c7147ab24bf511e3bbb4c94d1642b93f8225d46d5e7caceef5d34bb4c4c4f3f012b1614af6b3ea87d46f32d4887c91a94a772da51a10f85c7fffdfaba38190f44e044d29dcd9a5ae0da4f8af7ec94465e550269b699d2cedad5d28cff07d41b6b80794a7cdf7f85ce829947bc14474dcfb1e17799fdb09ac42fcb13b108225b1307bdce2e2026b5fa8f97b5b7e707b87ab9896039fe2681547cf0a39ca3b695b63c8e1074159bb70eccee983e4a59746fc5e708fd707469736d578f3fda371855241371d1cd7730a6b81c20eebc0d163faf1673ffeb372b9cecfb0203010001", 16);
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(bigInt.toByteArray());		
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKey = keyFactory.generatePublic(publicKeySpec );
		
		byte[] encoded = Files.readAllBytes(Paths.get(filename)); 		
		// A file shorter than 1416 bytes cannot hold the layout described below, so it is rejected
		// without changing statusCode.
		if (encoded.length < 1416) {
			MOut.getForCommand(this).println("Update package verification failed");
			return;
		}
		// The signed data is the file minus its last 1416 bytes, and the signature is the last 256
		// bytes. For a 10,000-byte file the data is bytes 0..8583 and the signature is bytes
		// 9744..9999.
		byte[] packageData = Arrays.copyOfRange(encoded, 0, ((encoded.length) - 1416)); 
		byte[] packageSignature = Arrays.copyOfRange(encoded, (encoded.length - 256), (encoded.length));
		
		// Only when the signature over packageData verifies is the updater created and run; on
		// failure nothing is sent to the power supply.
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initVerify(publicKey);
		sig.update(packageData);
		if (sig.verify(packageSignature)) {
			MOut.getForCommand(this).println("Update package verified");
			MOut.getForCommand(this).println("**************************************************************");
			MOut.getForCommand(this).println("WARNING!");
			MOut.getForCommand(this).println("**************************************************************");
			
			IPMIPowerSupplyFWUpdater updater = new IPMIPowerSupplyFWUpdater(ipmiCMMOEMCommand.getIPMIInterface());
			// The updater writes its progress to this command's output.
			updater.setMOut(MOut.getForCommand(this));
			updater.setFirmwareName(filename);
			updater.update(slaveAddr);
			statusCode = 0;
		} else {
			MOut.getForCommand(this).println("Update package verification failed");
		}
	}

}

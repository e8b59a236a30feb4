/*
 * Checks that a firmware image fits the board at a given address and pushes it through the Redfish
 * UpdateService, drawing a text progress bar while it waits. The flash entry point reads the
 * system GUID over IPMI, picks the matching checkFirmwareVersion scanner to confirm the image's
 * tag bytes and read its version, reads the running version over IPMI, and then hands off to
 * flashWorker. flashWorker uploads the file, follows the Location header to a task, polls that
 * task, and waits until the BMC answers reachability probes again. flashBIOS and flashCPLD reuse
 * the same upload and task path without any scan, while flashBIOSLegacy drives three fixed action
 * URLs and reads the task path from the reply body. Each entry point creates a fresh instance that
 * is its own Progress and shares this instance's MOut, so a worker's progress calls land in
 * setValue and message, which share valueBak as the bar's high-water mark; setProgress must run
 * before a worker, and resetValue before each new bar.
 */
package com.velvera.redfish;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.text.MOut;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Acts as its own Progress: setValue draws the bar, message starts a new output line and left does
 * nothing, so an instance can be handed to the upload call and to the workers as the progress
 * sink.
 */
public class RedfishFlash implements IPMIDCMOEMCommand.Progress {
	/**
	 * Receiver of every progress call the worker methods make. It stays null until setProgress
	 * runs, so calling a worker on a new instance without it throws a NullPointerException at the
	 * worker's first progress.message call.
	 */
	IPMIDCMOEMCommand.Progress progress;
	/**
	 * Sink for the bar, messages and timings; the public entry points copy it into the worker
	 * instance they create, so all output from one call goes to the same place.
	 */
	MOut mout = MOut.getDefault();
	/**
	 * Highest progress value drawn so far in the current bar; setValue only draws the gap above
	 * it, and printPercentage tests it for exactly 100.
	 */
	int valueBak = 0;
	
	/**
	 * Runs the full BMC update: board check, file scan, live version read, upload and reset wait.
	 * Returns false after printing the reason when no GUID predicate matches, the scan throws, the
	 * IPMI version read fails or flashWorker throws. Otherwise it prints the total time and
	 * returns true, including when the BMC never answered again after the reset, because
	 * flashWorker reports that case only by message.
	 */
	public boolean flash(IPMIInterfaceConfig cfg, String filePath, String target){
		long startTime = System.currentTimeMillis();
		// The work runs on a new instance whose progress is itself, so its valueBak starts at zero
		// and its bar state is separate from this one's, while setMOut keeps both writing to the
		// same sink.
		RedfishFlash rf = new RedfishFlash();
		rf.setProgress(rf);
		rf.setMOut(mout);
		String targetHost = cfg.getIp();
		String targetUser = cfg.getUserName();
		String targetPass = cfg.getPassword();
		String ver = null;
		// The board type comes only from the system GUID read over IPMI from this address, so the
		// image is checked against the board that actually answers.
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(targetHost);
		mout.print("Check firmware file...");
		try{
			// Predicates are tried top to bottom and the first true one picks the scanner, so a
			// GUID accepted by two predicates goes to the earlier branch, and a new branch placed
			// below an existing predicate that also accepts its GUID is never reached.
			if(IPMIMessagingCommand.isX12GUID(guid)){//X12
				// Each scanner returns the image's version string or throws an exception whose
				// text names the image type it expected; the catch below prints that text, and
				// flash returns false before any network update starts.
				ver = rf.checkFirmwareVersionX12(filePath);	
			}else if(IPMIMessagingCommand.isX12RoTGUID(guid)){//X12-RoT 1.0
				ver = rf.checkFirmwareVersionX12RoT(filePath);	
				
			}else if(IPMIMessagingCommand.isX12RoTHW1GUID(guid)){//X12-RoT HW1
				ver = rf.checkFirmwareVersionX12RoTHW1(filePath);					
			}else if(IPMIMessagingCommand.isX12RoTHW2GUID(guid)){//X12-RoT HW2
				ver = rf.checkFirmwareVersionX12RoTHW2(filePath);
			}
			
			
			else if(IPMIMessagingCommand.isH12RoTGUID(guid)){//H12-RoT
				ver = rf.checkFirmwareVersionH12RoT(filePath);		
				
			//AST2600
			}else if (IPMIMessagingCommand.isH13ROTMAC12GUID(guid)) {
				ver = rf.checkFirmwareVersionH13RoTMAC12(filePath);
			}else if (IPMIMessagingCommand.isH13ROTMAC34GUID(guid)) {
				ver = rf.checkFirmwareVersionH13RoTMAC34(filePath);
			}else if (IPMIMessagingCommand.isAST2600GUID(guid)) {
				ver = rf.checkFirmwareVersionAST2600(filePath);
			}else if (IPMIMessagingCommand.isAST2600HW1GUID(guid)){
				ver = rf.checkFirmwareVersionAST2600HW1(filePath);
			}else if (IPMIMessagingCommand.isAST2600NonRoTGUID(guid)){
				ver = rf.checkFirmwareVersionAST2600NonRoT(filePath);
			}
			
			else if(IPMIMessagingCommand.isB12RoTHW1GUID(guid)){//B12-AST2600 RoT HW1
				ver = rf.checkFirmwareVersionB12RoTHW1(filePath);	
				
				
			//B12-AST2600
			}else if(IPMIMessagingCommand.isB12AST2600GUID(guid)){//B12-AST2600 RoT HW1
				ver = rf.checkFirmwareVersionB12AST2600RoTHW1(filePath);
			}else if(IPMIMessagingCommand.isB13AST2600RoTGUID(guid)){//B13-AST2600 RoT
				ver = rf.checkFirmwareVersionB13ROT(filePath);
			}else if(IPMIMessagingCommand.isB14AST2600RoT20GUID(guid)){//B14 AST2600 ROT 2.0
				ver = rf.checkFirmwareVersionB14ROT(filePath);
				
				
				
			}else if(IPMIMessagingCommand.isB3SD1GUID(guid)){//B3-AST2600
				ver = rf.checkFirmwareVersionB3AST2600(filePath);
			}else if(IPMIMessagingCommand.isB3ST1GUID(guid)){//B3-AST2500
				ver = rf.checkFirmwareVersionB3AST2500(filePath);
			}else if(IPMIMessagingCommand.isB4SA1GUID(guid)){//B4-AST2600
				ver = rf.checkFirmwareVersionB4AST2600(filePath);
				
			}else if(IPMIMessagingCommand.isX12DGOGUID(guid)){//X12DGO
				ver = rf.checkFirmwareVersionX12DGO(filePath);						
			}else if(IPMIMessagingCommand.isH12SSFFGUID(guid)){//H12SSFF
				ver = rf.checkFirmwareVersionH12SSFF(filePath);	
			}else if(IPMIMessagingCommand.isH12SSFRGUID(guid)){//H12SSFR
				ver = rf.checkFirmwareVersionH12SSFR(filePath);	
			}else if(IPMIMessagingCommand.isH12SSGGUID(guid)){//H12SSG
				ver = rf.checkFirmwareVersionH12SSG(filePath);	
			}else if(IPMIMessagingCommand.isAST2600HW1ROT20GUID(guid)){//X12-SMC_X12IPMI2600
				ver = rf.checkFirmwareVersionAST2600HW1ROT20(filePath);	
			}else if(IPMIMessagingCommand.isB12AST2600MAC1GUID(guid)){//X12-B12AST2600MAC1
				ver = rf.checkFirmwareVersionB12AST2600MAC1(filePath);		
			}else if(IPMIMessagingCommand.isM12GUID(guid)){//M12
				ver = rf.checkFirmwareVersionM12(filePath);			
			}else if(IPMIMessagingCommand.isH13GUID(guid)){//H13
				ver = rf.checkFirmwareVersionH13(filePath);	
			}else if(IPMIMessagingCommand.isX12AST2600NonRoT(guid)){//X12-NonROT
				ver = rf.checkFirmwareVersionX12SDV(filePath);					
			}else if(IPMIMessagingCommand.isX12AST2600NonRoTHW1(guid)){//X12-NonROT HW1 STW
				ver = rf.checkFirmwareVersionX12STW(filePath);		
			}else if(IPMIMessagingCommand.isX12DSCGUID(guid)){//X12-AST2600NMI
				ver = rf.checkFirmwareVersionX12DSC(filePath);		
			}else if(IPMIMessagingCommand.isX12DGQGUID(guid)){//X12DGQ-NonRot
				ver = rf.checkFirmwareVersionX12DGQ(filePath);	
			}else if(IPMIMessagingCommand.isH12DSGGUID(guid)){//H12DSG-O-NonRot
				ver = rf.checkFirmwareVersionH12DSG(filePath);	
			}else if(IPMIMessagingCommand.isHGIMEZZGUID(guid)){//HGI-MEZZ-NonRot
				ver = rf.checkFirmwareVersionHGIMEZZ(filePath);		
			}else if(IPMIMessagingCommand.isX13ROTGUID(guid)){//X13-AST2600RoT
				ver = rf.checkFirmwareVersionX13ROT(filePath);	
			}else if(IPMIMessagingCommand.isX13ROTMAC1GUID(guid)){//X13-AST2600RoT MAC 1
				ver = rf.checkFirmwareVersionX13ROTMAC1(filePath);					
			}else if(IPMIMessagingCommand.isX13ROTHW1GUID(guid)){//X13-AST2600RoT HW1
				ver = rf.checkFirmwareVersionX13ROTHW1(filePath);					
			}else if(IPMIMessagingCommand.isX13ROT8WAYSGUID(guid)){//X13-AST2600RoT 8-Ways
				ver = rf.checkFirmwareVersionX13ROT8WAYS(filePath);	
			}else if(IPMIMessagingCommand.isX12SPTGUID(guid)){//X12SPT-RoT 1.0
				ver = rf.checkFirmwareVersionX12SPT(filePath);	
			}else if(IPMIMessagingCommand.isX12DGUGUID(guid)){//X12DGU-RoT 1.0				
				ver = rf.checkFirmwareVersionX12DGU(filePath);
			}else if(IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid)){//MicroBlade CMM AST2600
				ver = rf.checkFirmwareVersionMicroBladeCMMAST2600(filePath);
			}else if(IPMIMessagingCommand.isX13DeltaNextGUID(guid)){//X13 Delta next
				ver = rf.checkFirmwareVersionX13DeltaNext(filePath);	
			}else if(IPMIMessagingCommand.isH13DeltaNextGUID(guid)){//H13 Delta next
				ver = rf.checkFirmwareVersionH13DeltaNext(filePath);	
			}else if(IPMIMessagingCommand.isH13DeltaNextHW1GUID(guid)){//H13 Delta next HW1
				ver = rf.checkFirmwareVersionH13DeltaNextHW1(filePath);	
			}else if(IPMIMessagingCommand.isH13AST2600HW1Rot20GUID(guid)){//H13 AST2600 Rot20
				ver = rf.checkFirmwareVersionH13AST2600HW1Rot20(filePath);	
			}else if(IPMIMessagingCommand.isH13AST2600NonRoTGUID(guid)){//H13 Non Rot
				ver = rf.checkFirmwareVersionH13AST2600NonROT(filePath);
			}else if(IPMIMessagingCommand.isH14AST2600ROT20HW2GUID(guid)){//H14 AST2600 Rot20
				ver = rf.checkFirmwareVersionH14AST2600ROT20HW2(filePath);
			}else if(IPMIMessagingCommand.isX13AST2600NonRoTGUID(guid)){//X13 Non Rot
				ver = rf.checkFirmwareVersionX13AST2600NonRoT(filePath);
			}else if(IPMIMessagingCommand.isX13AST2600NonRoTHW1GUID(guid)){//X13 Non Rot HW1 STW
				ver = rf.checkFirmwareVersionX13AST2600NonRoTHW1(filePath);
			}else if(IPMIMessagingCommand.isX13AST2600ROT20LegoGUID(guid)){//X13 AST2600RoT20 Lego
				ver = rf.checkFirmwareVersionX13AST2600ROT20Lego(filePath);
			}else if(IPMIMessagingCommand.isX13AST2600RoTSBBGUID(guid)){//X13 AST2600RoT SBB
				ver = rf.checkFirmwareVersionX13AST2600ROT20SBB(filePath);
			}else if(IPMIMessagingCommand.isG1AST2600ROT20LegoGUID(guid)){//G1 AST2600RoT20 Lego
				ver = rf.checkFirmwareVersionG1AST2600ROT20Lego(filePath);
			}else if(IPMIMessagingCommand.isJBOF2600GUID(guid)){//JBOF AST2600RoT
				ver = rf.checkFirmwareVersionJBOFAST2600(filePath);
			}else if(IPMIMessagingCommand.isX14AST2600ROT20HW1GUID(guid)){//X14 AST2600RoT20 HW1
				ver = rf.checkFirmwareVersionX14AST2600ROT20(filePath);
			}else if(IPMIMessagingCommand.isX14AST2600RoT20HW2GUID(guid)){//X14 AST2600RoT20 HW2
				ver = rf.checkFirmwareVersionX14AST2600ROT20HW2(filePath);
			}else if(IPMIMessagingCommand.isX14AST2600RoT20GD3GUID(guid)){//X14 AST2600RoT20 GD3
				ver = rf.checkFirmwareVersionX14AST2600ROT20GD3(filePath);
			}else if(IPMIMessagingCommand.isX14AST2600RoT20DCMHSGUID(guid)){//X14 AST2600RoT20 DCMHS
				ver = rf.checkFirmwareVersionX14AST2600ROT20DCMHS(filePath);
			}else if(IPMIMessagingCommand.isX14AST2600RoT20MAC1GUID(guid)){//X14 AST2600RoT20 MAC1
				ver = rf.checkFirmwareVersionX14AST2600ROT20MAC1(filePath);
			}
			
			else{
				// No predicate matched, so nothing is uploaded and no IPMI session is opened for
				// the version read.
				mout.println("Target BMC type error");
				return false;
			}
		}catch(Exception fe){
			mout.println(fe.getMessage());
			return false;
		}
		// ver still holds the image version from the scanner here; the next step overwrites it
		// with the version the BMC is running.
		mout.println(" Done (ver:" + ver + ")");
		mout.print("Check BMC status...");
		try {
			// Opens its own IPMI session with the same address and credentials; if no session can
			// be created it throws "Connect failed", which stops the flash before any upload.
			ver = rf.getCurrentFWVersion(targetHost, targetUser, targetPass);
		} catch (Exception e) {
			mout.println(e.getMessage());
			return false;
		}
		mout.print(" Done (ver:" + ver + ")");
		
		try {
			// reset=true makes the worker wait for the BMC to drop off and come back, instead of
			// only confirming the task state for a few seconds.
			rf.flashWorker(cfg,filePath,target,true);
			
		} catch (Exception e) {
			mout.println(e.getMessage());
			return false;
		}

		long timeTaken = System.currentTimeMillis() - startTime;
		// Timing started before the GUID read, so it covers the file scan, upload, task polling
		// and the whole reset wait.
		printTimeString("\nTotal Elapsed Time", timeTaken);		
		return true;
	}
	
	
	/**
	 * Returns false when the worker throws or when flashLegacyWorker returns false, whose
	 * failure text is already printed. Only a successful update prints the update time.
	 */
	public boolean flashBIOSLegacy(IPMIInterfaceConfig cfg, String filePath, String target) {
		long startTime = System.currentTimeMillis();
		// A fresh worker instance reports to itself through this instance's MOut, so its bar state
		// cannot carry over from an earlier call.
		RedfishFlash rf = new RedfishFlash();
		rf.setProgress(rf);
		rf.setMOut(mout);
		try {
			// flashLegacyWorker returns false after printing "...failed" for a rejected POST or
			// "Failed" when the last task state read was not Completed. It throws when polling
			// fails before any progress was seen or when the Update reply body cannot be parsed.
			if(!rf.flashLegacyWorker(cfg,filePath,target)){
				return false;
			}
			
		} catch (Exception e) {
			mout.println(e.getMessage());
			return false;
		}

		long timeTaken = System.currentTimeMillis() - startTime;
		printTimeString("\nUpdate Time", timeTaken);		
		return true;
	}
	
	
	/**
	 * Uploads and polls like flash but with reset=false, so no GUID check, no file scan and no
	 * version read happen first. After polling, the worker only rechecks the task state for about
	 * 5 seconds, and this method returns true whenever the worker does not throw.
	 */
	public boolean flashBIOS(IPMIInterfaceConfig cfg, String filePath, String target) {
		long startTime = System.currentTimeMillis();
		RedfishFlash rf = new RedfishFlash();
		rf.setProgress(rf);
		rf.setMOut(mout);
		try {
			rf.flashWorker(cfg,filePath,target,false);
			
		} catch (Exception e) {
			mout.println(e.getMessage());
			return false;
		}

		long timeTaken = System.currentTimeMillis() - startTime;
		printTimeString("\nUpdate Time", timeTaken);		
		return true;
	}
	
	//CPLD Flash
	public boolean flashCPLD(IPMIInterfaceConfig cfg, String filePath, String target) {
		long startTime = System.currentTimeMillis();
		RedfishFlash rf = new RedfishFlash();
		rf.setProgress(rf);
		rf.setMOut(mout);
		try {
			rf.flashCPLDWorker(cfg,filePath,target);
			
		} catch (Exception e) {
			mout.println(e.getMessage());
			return false;
		}

		long timeTaken = System.currentTimeMillis() - startTime;
		printTimeString("\nUpdate Time", timeTaken);		
		return true;
	}
	
	/**
	 * Uploads the image, follows the Location header to a task, polls it to completion, and then
	 * either waits for the BMC to come back (reset) or briefly rechecks the task state. Failure
	 * reaches the caller only as an exception; a BMC that never comes back after a reset is
	 * reported by message and a normal return.
	 */
	public void flashWorker(IPMIInterfaceConfig cfg,String filePath, String target, boolean reset) throws Exception{
		// Clears valueBak so the upload bar draws from zero even if this instance drew a bar
		// before.
		resetValue();
		progress.message("Uploading file ");
		String tmp = RedfishHttpUtils.getUrlIP(cfg.getIp());
		String slash = "/";
		String uri = slash + "redfish" + slash + "v1" + slash + "UpdateService" +
				slash + "upload";
		// uri1 receives the Location path of the upload reply, and uri2 the task path read from
		// that location.
		String uri1 = "";
		String uri2 = "";
		// The upload always goes to /redfish/v1/UpdateService/upload on the address returned by
		// getUrlIP; urlAddr is reused later for the Location target.
		String urlAddr = "https://" + tmp + uri;
	
		BasicAuthClient bac = new BasicAuthClient(cfg);
		// The progress sink is passed into the upload call, and reduced holds the status code of
		// the upload reply, which decides the branch below.
		int reduced = bac.post_https_Update_multipart(urlAddr, filePath, target, progress);
		String response= null;
		// Codes 200 to 210 count as success and 400 to 499 go to the body parse below; every other
		// code throws here. For example 202 passes, 500 gets the busy message, and 302 or 503 get
		// the generic completion-code text.
		if((reduced<200 || reduced>210)&&(reduced<400 || reduced>=500)){
			if(reduced == 500){
				throw new Exception("Error: 500 Internal Server Error. \nBMC is busy, please try again later");
			}else{
				throw new Exception("...Failed upload file, completion code " + reduced);
			}
		}else if (reduced>=400 && reduced<500){
			ObjectMapper objectMapper = new ObjectMapper();
			response = bac.getResponseString();
			JsonNode tasksNode = objectMapper.readTree(response);
			JsonNode messageExtendNode = tasksNode.path("error").path("@Message.ExtendedInfo");
			
			//check nodes array
			if (messageExtendNode.isArray()) { // Check if nodes is an array
				Iterator<JsonNode> itr = messageExtendNode.iterator();
				while (itr.hasNext()) {
					JsonNode msgArg = itr.next();
	                JsonNode msgArgValues = msgArg.path("MessageArgs");
	                if (msgArgValues.isArray()) {
	                	Iterator<JsonNode> msgValueItr = msgArgValues.iterator();
	                	if (msgValueItr.hasNext()){
	                		JsonNode msg = msgValueItr.next();
	                		throw new Exception("Error: " + msg.asText());	                		
	                	}
	                }
	            }
	        }
			// Reached when no entry had a usable MessageArgs array, so the 4xx code is still
			// reported.
			throw new Exception("...Failed upload file, completion code " + reduced);
		}
		// Prints " 100%" only if the upload pushed valueBak to 100; valueBak is then cleared so
		// the task bar starts again from zero.
		printPercentage();
		resetValue();
		progress.message("Updating       ");
		// No other request has run on bac since the upload, so these are the upload reply's
		// headers.
		Header[] h = bac.getResponseHeader();

		// The first header named Location, compared case-insensitively after trimming, replaces
		// urlAddr; with no such header urlAddr stays the upload URL and the GET below goes there.
		for(Header header:h){
			if(header.getName().trim().equalsIgnoreCase("Location")){
				uri1 = header.getValue().trim(); 
				urlAddr = "https://" + tmp + uri1;
				break;
			}
		}
		// Only the body of this GET is used; its status code is not checked before the Task field
		// is read.
		reduced = bac.send_https_get(urlAddr);
		ObjectMapper objectMapper = new ObjectMapper();
		response = bac.getResponseString();
		JsonNode tasksNode = objectMapper.readTree(response);
		uri2 = tasksNode.path("Task").asText();	
		String taskUrl = "https://" + tmp + uri2;
		
		// percentage holds the last value read successfully, errCount counts consecutive failed
		// polls and is cleared after each good one, and taskFailed marks that the task itself
		// reported Exception.
		int percentage = 0;
		int errCount = 0;
		boolean taskFailed = false;
		// The loop ends only at exactly 100, on a rethrown error, or on the break after repeated
		// failures. A task that never sends PercentComplete reads as 0 through asInt and keeps
		// being polled once a second.
		while(percentage != 100){
			try{
				reduced = bac.send_https_get(taskUrl);
				response = bac.getResponseString();
				tasksNode = objectMapper.readTree(response);
				JsonNode percentNode = tasksNode.path("PercentComplete");
				JsonNode stateNode = tasksNode.path("TaskState");
				// A TaskState of "Exception" prints the first Message and Resolution found
				// anywhere under Messages and then throws. That throw lands in the catch below,
				// which passes it on to the caller at any percentage. A missing Message or
				// Resolution makes asText throw, and that goes to the same catch.
				if (stateNode.asText().equalsIgnoreCase("Exception")) {
					taskFailed = true;
					JsonNode messageNode = tasksNode.path("Messages");
					JsonNode message = messageNode.findValue("Message");
					JsonNode resolution = messageNode.findValue("Resolution");
					progress.message(message.asText() + " " + resolution.asText() + "\n");
					throw new Exception("Update failed");
				}
				percentage = percentNode.asInt();
				// setValue draws only the increase over valueBak, so a lower reported value draws
				// nothing and the bar never moves backwards.
				progress.setValue(percentage);
				// The one-second pause follows only a good poll.
				Thread.sleep(1000);
				errCount = 0;
			}catch(Exception e){
				// A reported Exception state is always fatal and propagates to the caller.
				// Before the task reports any progress, every error is fatal and propagates to the
				// caller. Once progress is above zero, up to 5 failures in a row are retried at
				// once, with no one-second pause, because the sleep sits inside the try. The sixth
				// failure in a row sets the bar to 100 and leaves the loop with percentage still
				// below 100.
				if(percentage == 0 || taskFailed){
					throw e;
				}else{
					if(errCount != 5){
						errCount++;
						continue;
					}else{
						progress.setValue(100);
						break;
					}
				}
			} 
		}
		// After a normal exit valueBak is 100, either from a real 100 or from the forced
		// setValue(100), so " 100%" is printed in both cases.
		printPercentage();
		if(reset){
			// A percentage below 100 means the loop ended on repeated failures. The wait then
			// grows by 3 seconds for each missing percent: stopping at 40 waits (100 - 40) × 3000
			// = 180000 ms, three minutes.
			if(percentage == 100){ 
				progress.message("Resetting BMC");
			}else {
				progress.message("Wait for BMC reset["+percentage+"] ...");
				long waitTime = (100 - percentage) * 3000 ;
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
					//do nothing
				}
			}
			try {
				// A fixed 60-second pause follows in both cases before the first reachability
				// probe.
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				//do nothing
			}
			// Each round probes with a 3-second timeout, and a first success counts only if a
			// second probe 25 seconds later also succeeds. Unconfirmed rounds add a 1-second
			// pause, so 250 rounds take at least 250 s of pauses and up to about 250 × 32 s.
			int retry = 250;
			while(retry > 0){
				// The address is resolved again every round; if resolution fails,
				// UnknownHostException leaves flashWorker and the caller reports failure.
				InetAddress target1 = InetAddress.getByName(cfg.getIp());
				if(target1.isReachable(3000)) {
					// An InterruptedException from the 25-second sleep or an IOException from the
					// second probe is swallowed, and the round falls through to the one-second
					// pause and the retry count.
					try{
						Thread.sleep(25000);
						if(target1.isReachable(3000)){
							break;
						}
					}catch(Exception e){
						//network error
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					//do nothing
				}
				retry--;
			}
			// retry reaches 0 only when all 250 rounds ended without two good probes in a row. The
			// method then returns without throwing, so flash still returns true and prints the
			// total time.
			if(retry == 0){
				progress.message("BMC IP is unavailable currently. Please check after 2 minutes later");
				progress.message("RoT devices will perform system backup, may need up to 8 minutes to recover.");
				return;
			}
			progress.message("Done");			
		}else{
			// Without reset, the task is rechecked for up to about 5 seconds for a Completed
			// state; the outcome is not checked, and "Done" is printed either way.
			checkTaskState(bac, taskUrl);
			progress.message("Done");
		}
		return;	
	}	
	
	/**
	 * Drives three fixed action URLs in order: EnterUpdateMode, Upload and Update. The task path
	 * comes from the Update reply body, and the task is then polled. Returns true only when the
	 * last successful poll reported Completed; a rejected POST returns false, and some failures
	 * throw.
	 */
	public boolean flashLegacyWorker(IPMIInterfaceConfig cfg, String filePath, String target) throws Exception{
		resetValue();
		String tmp = RedfishHttpUtils.getUrlIP(cfg.getIp());
		String slash = "/";
		String enterModeURI = slash + "redfish" + slash + "v1" + slash + "UpdateService" +
				slash + "SmcFirmwareInventory" + slash + "BIOS" + slash + "Actions" +
				slash + "SmcFirmwareInventory.EnterUpdateMode";
		String enterModeUrlAddr = "https://" + tmp + enterModeURI;
		
		String uploadURI = slash + "redfish" + slash + "v1" + slash + "UpdateService" +
				slash + "SmcFirmwareInventory" + slash + "BIOS" + slash + "Actions" +
				slash + "SmcFirmwareInventory.Upload";
		String uploadUrlAddr = "https://" + tmp + uploadURI;
		
		String updateURI = slash + "redfish" + slash + "v1" + slash + "UpdateService" +
				slash + "SmcFirmwareInventory" + slash + "BIOS" + slash + "Actions" +
				slash + "SmcFirmwareInventory.Update";
		String updateUrlAddr = "https://" + tmp + updateURI;
		
		String taskURI = "";
		
		// bac and objectMapper are shared by every step below, including the polling loop.
		BasicAuthClient bac = new BasicAuthClient(cfg);
		ObjectMapper objectMapper = new ObjectMapper();
		progress.message("Enter update mode");
		// EnterUpdateMode is posted with an empty body. Any code outside 200 to 210 stops the
		// sequence with "...failed" and false before anything is uploaded.
		int reduced = bac.send_https_post( enterModeUrlAddr, "");
		if(reduced<200 || reduced>210){
			progress.message("...failed");
			return false;
		}
		progress.message("Uploading file ");
		// The upload goes to its own action URL with an empty target; the caller's target is sent
		// later in the Update request instead.
		reduced = bac.post_https_Update_multipart(uploadUrlAddr, filePath, "", progress);
		if(reduced<200 || reduced>210){
			progress.message("...failed");
			return false;
		}
		printPercentage();
	
		progress.message("Updating       ");
		// The Update action sends target as the body with a multipart/form-data content type, and
		// its code is checked with the same 200 to 210 range.
		reduced = bac.send_https_post(updateUrlAddr, target, "multipart/form-data");
		if(reduced<200 || reduced>210){
			progress.message("...failed");
			return false;
		}else{
			// valueBak is cleared only after all three requests succeeded, so the task bar starts
			// from zero; the upload's " 100%" was printed just above.
			resetValue();
			String response = bac.getResponseString();
			JsonNode tasksNode = objectMapper.readTree(response);
			
			JsonNode messageExtendNode = tasksNode.path("Accepted").path("@Message.ExtendedInfo");
			//check nodes array
			if (messageExtendNode.isArray()) { // Check if nodes is an array
				Iterator<JsonNode> itr = messageExtendNode.iterator();
				while (itr.hasNext()) {
					JsonNode msgArg = itr.next();
	                JsonNode msgArgValues = msgArg.path("MessageArgs");
	                if (msgArgValues.isArray()) {
	                	Iterator<JsonNode> msgValueItr = msgArgValues.iterator();
	                	while (msgValueItr.hasNext()){
	                		taskURI += msgValueItr.next().asText();
	                	}
	                }
	            }
	        }
			taskURI = "https://" + tmp + taskURI ;
		}
		
		// status records whether the latest successful poll reported Completed, and it alone
		// decides the return value after the loop.
		int percentage = 0;
		int errCount = 0;
		boolean status = false;
		// Unlike flashWorker there is no taskFailed flag. An Exception state seen after progress
		// is above zero counts as an ordinary failure and is retried; the sixth failure in a row
		// forces the bar to 100 and ends the loop, and status keeps its value from the last good
		// poll.
		while(percentage != 100){
			try{
				bac.send_https_get(taskURI);
				String response = bac.getResponseString();
				JsonNode tasksNode = objectMapper.readTree(response);
				JsonNode percentNode = tasksNode.path("PercentComplete");
				JsonNode stateNode = tasksNode.path("TaskState");
				if (stateNode.asText().equalsIgnoreCase("Exception")) {
					JsonNode messageNode = tasksNode.path("Messages");
					JsonNode message = messageNode.findValue("Message");
					// Only the Message text is printed, not a Resolution; if Messages holds no
					// Message, findValue returns null and asText throws a NullPointerException
					// into the catch below.
					progress.message(message.asText() + "\n");
					throw new Exception("Update failed");
				}
				// Overwritten on every good poll, so only the latest state counts, not an earlier
				// Completed.
				status = stateNode.asText().equalsIgnoreCase("Completed");
				percentage = percentNode.asInt();
				progress.setValue(percentage);
				Thread.sleep(1000);
				errCount = 0;
			}catch(Exception e){
				// Before any progress, every error is rethrown, including a reported Exception
				// state, so flashBIOSLegacy prints its message and returns false.
				if(percentage == 0){
					throw e;
				}else{
					if(errCount != 5){
						errCount++;
						continue;
					}else{
						progress.setValue(100);
						break;
					}
				}
			} 
		}
		printPercentage();
	
		// Either exit of the loop can land here: Completed from the last good poll prints "Done"
		// and returns true, anything else prints "Failed" and returns false.
		if(status){
			progress.message("Done");
			return true;
		}else{
			progress.message("Failed");
			return false;
		}
	}
	
	/**
	 * Uses the same upload and Location/Task lookup as flashWorker, then polls with looser rules
	 * that treat a lost connection or a non-success reply as the end of the task. It then always
	 * waits for the BMC to answer again and reports a BMC that never comes back by message, not by
	 * exception.
	 */
	public void flashCPLDWorker(IPMIInterfaceConfig cfg,String filePath, String target) throws Exception{
		resetValue();
		progress.message("Uploading file ");
		String tmp = RedfishHttpUtils.getUrlIP(cfg.getIp());
		String slash = "/";
		String uri = slash + "redfish" + slash + "v1" + slash + "UpdateService" +
				slash + "upload";
		String uri1 = "";
		String uri2 = "";
		String urlAddr = "https://" + tmp + uri;
	
		BasicAuthClient bac = new BasicAuthClient(cfg);
		// The upload matches flashWorker's, including the 200 to 210 success range, the busy
		// message for 500 and the 4xx body parse below.
		int reduced = bac.post_https_Update_multipart(urlAddr, filePath, target, progress);
		if((reduced<200 || reduced>210)&&(reduced<400 || reduced>=500)){
			if(reduced == 500){
				throw new Exception("Error: 500 Internal Server Error. \nBMC is busy, please try again later");
			}else{
				throw new Exception("...Failed upload file, completion code " + reduced);
			}
		}else if (reduced>=400 && reduced<500){
			JsonNode errorNode = new ObjectMapper().readTree(bac.getResponseString());
			JsonNode messageExtendNode = errorNode.path("error").path("@Message.ExtendedInfo");
			if (messageExtendNode.isArray()) {
				Iterator<JsonNode> itr = messageExtendNode.iterator();
				while (itr.hasNext()) {
					JsonNode msgArg = itr.next();
					JsonNode msgArgValues = msgArg.path("MessageArgs");
					if (msgArgValues.isArray()) {
						Iterator<JsonNode> msgValueItr = msgArgValues.iterator();
						if (msgValueItr.hasNext()){
							JsonNode msg = msgValueItr.next();
							throw new Exception("Error: " + msg.asText());
						}
					}
				}
			}
			throw new Exception("...Failed upload file, completion code " + reduced);
		}
		printPercentage();
		resetValue();
		progress.message("Updating       ");
		// Location handling matches flashWorker: the first Location header wins, and without one
		// the GET repeats on the upload URL.
		Header[] h = bac.getResponseHeader();
		for(Header header:h){
			if(header.getName().trim().equalsIgnoreCase("Location")){
				uri1 = header.getValue().trim(); 
				urlAddr = "https://" + tmp + uri1;
				break;
			}
		}
		reduced = bac.send_https_get(urlAddr);
		ObjectMapper objectMapper = new ObjectMapper();
		String response = bac.getResponseString();
		JsonNode tasksNode = objectMapper.readTree(response);
		uri2 = tasksNode.path("Task").asText();	
		
		int percentage = 0;
		int errCount = 0;
		boolean taskFailed = false;
		while(percentage != 100){
			try{
				// send_https_get here takes an extra argument of 30. Any reply code outside 200 to
				// 210 ends polling at once, at any percentage, as though the task had finished,
				// with the bar forced to 100.
				reduced = bac.send_https_get("https://" + tmp + uri2, 30);
				if(reduced<200 || reduced>210){
					progress.setValue(100);
					break;
				}
				response = bac.getResponseString();
				tasksNode = objectMapper.readTree(response);
				JsonNode percentNode = tasksNode.path("PercentComplete");
				JsonNode stateNode = tasksNode.path("TaskState");
				// A reported Exception prints the first Message and Resolution and throws into the
				// general catch, where taskFailed forces a rethrow at any percentage.
				if (stateNode.asText().equalsIgnoreCase("Exception")) {
					taskFailed = true;
					JsonNode messageNode = tasksNode.path("Messages");
					JsonNode message = messageNode.findValue("Message");
					JsonNode resolution = messageNode.findValue("Resolution");
					progress.message(message.asText() + " " + resolution.asText() + "\n");
					throw new Exception("Update failed");
				}
				percentage = percentNode.asInt();
				progress.setValue(percentage);
				Thread.sleep(1000);
				errCount = 0;
			}catch(HttpHostConnectException e){
				progress.setValue(100);
				break;
			}catch(ConnectTimeoutException e){
				if(errCount == 3){
					progress.setValue(100);
					break;
				}else{
					errCount++;
					continue;
				}
			}
			catch(Exception e){
				// Other errors follow flashWorker's rule with a limit of 3: they are rethrown at 0
				// percent or after a reported Exception state, and otherwise retried until
				// errCount is already 3. No continue is needed because the loop body ends here
				// anyway.
				if(percentage == 0 || taskFailed){
					throw e;
				}else{
					if(errCount == 3){
						progress.setValue(100);
						break;
					}else{
						errCount++;					
					}
				}
			} 
		}
		printPercentage();
		// "Resetting BMC" is printed however polling ended, followed by a fixed 15-second pause;
		// there is no extra wait based on the last percentage as in flashWorker.
		progress.message("Resetting BMC");
		try {
			Thread.sleep(15000);
		} catch (InterruptedException e) {
			//do nothing
		}
		// Up to 20 rounds, each accepting the BMC only after a second good probe 15 seconds after
		// the first. Using them all up prints the unavailable messages and returns normally, so
		// flashCPLD still reports success.
		int retry = 20;
		while(retry > 0){
			InetAddress target1 = InetAddress.getByName(cfg.getIp());
			if(target1.isReachable(3000)) {
				try{
					Thread.sleep(15000);
					if(target1.isReachable(3000)){
						break;
					}
				}catch(Exception e){
					//network has error
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				//do nothing
			}
			retry--;
		}
		if(retry == 0){
			progress.message("BMC IP is unavailable currently. Please check after 2 minutes later");
			progress.message("RoT devices will perform system backup, may need up to 8 minutes to recover.");
			return;
		}
		progress.message("Done");
		return;	
	}	
	
	
	/**
	 * Looks for a 32-byte header at block boundaries in the upper half of the image and returns
	 * the version stored in it. A header matches when its first eight bytes equal the signature
	 * and bytes 30 and 31 equal this method's tag pair. The search starts with 4096-byte blocks
	 * and halves the block size after each pass that finds nothing, down to 64. It throws "File
	 * error" on a short read and an "Invalid file" exception naming the expected image when no
	 * pass matches; a missing file fails earlier, in the RandomAccessFile constructor.
	 */
	public String checkFirmwareVersionX12RoT(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			// Probing starts one block past the midpoint. For a 32 MiB file (33554432 bytes) at
			// 4096-byte blocks there are 8192 blocks, position starts at 4096, and the probes run
			// from block 4097 (offset 16781312) to block 8191 (offset 33550336).
			position = (int)(file.length()/blockSize/2);
			// The bound is one below the whole-block count, so a pass probes only when the file
			// holds at least three whole blocks of that size; a file under 192 bytes is never
			// probed and ends in the Invalid-file exception.
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				// The last probe starts at least a full block before the end measured by File, so
				// 32 bytes fit; a short read means the file changed or the read stopped early, and
				// the file is closed before the throw.
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				// Only bytes 0 to 7 and 30 to 31 are compared. Any block that differs in either
				// part is skipped, so an image with the right signature but another board's tag
				// never matches.
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xF1
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					// The cast to int keeps the sign, so a byte 8 of 0x05 prints as 5 but 0x81
					// would print as -127; byte 9 is formatted by ByteUtility.byteToHex.
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				// Byte 29 is an optional third part that is left out when it is 0xFF. buffer still
				// holds the matched header here, because the inner loop broke right after reading
				// it.
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				// A miss halves the step, giving seven passes at 4096, 2048, 1024, 512, 256, 128
				// and 64. Finer passes revisit offsets already probed and add the ones between
				// them, so a header is found only if it starts on a 64-byte boundary past the
				// midpoint.
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X12 RoT BMC *.bin required)");
		}
		return ver;
	}
	/**
	 * Same probe as checkFirmwareVersionX12RoT, but the header must carry 0x02 in byte 30 with
	 * 0x01 in byte 31. flash uses it for GUIDs accepted by isX12RoTHW1GUID, and a miss throws the
	 * HW1-specific text.
	 */
	public String checkFirmwareVersionX12RoTHW1(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x02
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X12 RoT HW1 BMC *.bin required)");
		}
		return ver;
	}
	/**
	 * Scans like checkFirmwareVersionX12RoT and accepts only a byte 30 of 0xB3. The cast
	 * (byte)0xB3 is -77, the same value a Java byte read from that file byte holds, so the plain
	 * == comparison works for a tag above 0x7F.
	 */
	public String checkFirmwareVersionX12RoTHW2(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xB3
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X12 RoT HW2 BMC *.bin required)");
		}
		return ver;
	}
	/**
	 * Called by the first dispatch branch, for isX12GUID. It uses the shared upper-half probe with
	 * byte 30 of 0x32, so an image carrying any other board's tag fails here even when its eight
	 * signature bytes match.
	 */
	public String checkFirmwareVersionX12(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x32
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}	
		}while(blockSize >= 64);
		
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X12 BMC *.bin required)");
		}
		return ver;
	}
		
		
		
	/**
	 * The mask (byte)0xff widens to -1 as an int, so buffer[30] & (byte)0xff equals buffer[30]
	 * itself and the test is a plain signed compare against 0x22; otherwise the scan matches
	 * checkFirmwareVersionX12RoT.
	 */
	public String checkFirmwareVersionH12RoT(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& (buffer[30] & (byte)0xff)== (byte)0x22
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (H12RoT BMC *.bin required)");
		}
		return ver;
	}
	/**
	 * Uses the same masked form as checkFirmwareVersionH12RoT. For a byte 30 read as 0xB2 both
	 * sides are -78, so the masked and plain comparisons accept the same byte; a miss throws the
	 * M12 text.
	 */
	public String checkFirmwareVersionM12(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& (buffer[30] & (byte)0xff)== (byte)0xB2
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (M12 BMC *.bin required)");
		}
		return ver;
	}
	/**
	 * Chosen for isH13GUID. The masked comparison against 0xF4 reduces to a signed compare (both
	 * sides -12), and the version is built from bytes 8, 9 and an optional byte 29, as in the
	 * other scanners.
	 */
	public String checkFirmwareVersionH13(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& (buffer[30] & (byte)0xff)== (byte)0xF4
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}	
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (H13 BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Handles the isAST2600GUID branch. It accepts a byte 30 of 0x52 with a byte 31 of 0x01, and
	 * its failure text names the X12 AST2600RoT image type.
	 */
	public String checkFirmwareVersionAST2600(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x52
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X12 AST2600RoT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Unlike the other scanners shown, this one wants 0x02 in byte 31 instead of 0x01, paired with
	 * 0x62 in byte 30. It therefore rejects headers the other AST2600 scanners accept, and the
	 * other way round.
	 */
	public String checkFirmwareVersionAST2600HW1(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x62
						&& buffer[31] == (byte)0x02
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X12 AST2600RoT HW1 BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Used for isAST2600NonRoTGUID boards. Tag 0x94 is above 0x7F, so, like the other high tags,
	 * it relies on (byte)0x94 and the byte read from the file both being -108.
	 */
	public String checkFirmwareVersionAST2600NonRoT(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x94
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}	
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (AST2600NonRoT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Selected by isB12RoTHW1GUID, with tag 0x12 in byte 30. Small images get fewer probes per
	 * pass, and a file under 192 bytes is never probed and ends in the B12 RoT Invalid-file
	 * exception.
	 */
	public String checkFirmwareVersionB12RoTHW1(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x12
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (B12 RoT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Reached from the isB12AST2600GUID branch, not from the RoT HW1 branch above it. It requires
	 * 0x72 in byte 30 and throws the B12 AST2600RoT text when no pass finds that header.
	 */
	public String checkFirmwareVersionB12AST2600RoTHW1(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x72
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (B12 AST2600RoT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Masks byte 30 to its unsigned value and compares it with the int 0xD2 (210). That accepts
	 * exactly the same file byte as the signed form (byte)0xD2 used by the other scanners.
	 */
	public String checkFirmwareVersionX12DGO(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& (int)(buffer[30] & 0xFF) == (int)(0xD2)
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (X12 DGO BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Serves the isX12AST2600NonRoT branch. A header with byte 30 of 0xF2 is accepted, and its
	 * bytes 8, 9 and optional 29 become the version that flash prints as "Done (ver:...)".
	 */
	public String checkFirmwareVersionX12SDV(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xF2
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (X12 SDV BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isH12SSFFGUID boards, tag 0x92. As in the other scanners shown, the file is closed on
	 * the short-read path and again after the last pass, before either the result or the
	 * Invalid-file exception.
	 */
	public String checkFirmwareVersionH12SSFF(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x92
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (H12SSFF BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Accepts only a byte 30 of 0xe2 (the lowercase literal is the same value as 0xE2); selected
	 * by isH12SSFRGUID, it throws the H12SSFR text on a miss.
	 */
	public String checkFirmwareVersionH12SSFR(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xe2
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (H12SSFR BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Chosen for isAST2600HW1ROT20GUID, tag 0xc2. It uses the usual search: blocks past the
	 * midpoint at 4096-byte steps first, then ever finer steps down to 64.
	 */
	public String checkFirmwareVersionAST2600HW1ROT20(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xc2
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (SMT_X12IPMI2600 BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Used for isB12AST2600MAC1GUID, with tag 0x03 in byte 30 and 0x01 in byte 31. A match on the
	 * first pass stops at once, so finer passes run only when the 4096-byte grid misses the
	 * header.
	 */
	public String checkFirmwareVersionB12AST2600MAC1(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x03
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2; 
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (B12AST2600 BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Serves the isX12AST2600NonRoTHW1 branch with tag 0x63; otherwise it has the same probe,
	 * version format and failure handling as checkFirmwareVersionX12RoT.
	 */
	public String checkFirmwareVersionX12STW(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x63
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (X12 STW BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isX12DSCGUID, tag 0x83 (-125 as a Java byte on both sides). The first matching block
	 * wins, so a second header later in the file is never read.
	 */
	public String checkFirmwareVersionX12DSC(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x83
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (X12 DSC BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Selected by isH12SSGGUID. It wants 0x93 in byte 30, reads bytes 8 and 9 for the first two
	 * parts, and appends byte 29 unless it is 0xFF.
	 */
	public String checkFirmwareVersionH12SSG(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x93				 
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (H12 SSG BMC *.bin required)");
		}
		return ver;
	}
	/**
	 * Reached from the isB3ST1GUID branch with tag 0xA3; its failure text names a B3 AST2500
	 * image.
	 */
	public String checkFirmwareVersionB3AST2500(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xA3
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (B3 AST2500 BMC *.bin required)");
		}
		return ver;
	}
	/**
	 * Reached from isB3SD1GUID with tag 0x23, so B3 boards are split between this scanner and
	 * checkFirmwareVersionB3AST2500 by GUID alone.
	 */
	public String checkFirmwareVersionB3AST2600(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x23
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (B3 AST2600 BMC *.bin required)");
		}
		return ver;
	}

	/**
	 * For isB4SA1GUID boards, tag 0xD4. With a 64 MiB image (67108864 bytes) the first pass probes
	 * blocks 8193 to 16383 before any halving.
	 */
	public String checkFirmwareVersionB4AST2600(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xD4
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}
				break;
			}else{
				blockSize/=2;
			}
		}while(blockSize >= 64);
		raf.close();
		
		if(ver == null){
			throw new Exception("Invalid file (B4SA1 AST2600 BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Selected by isX12DGQGUID, tag 0x13. Probe offsets are position × blockSize, so even the
	 * finest pass only reads at 64-byte boundaries.
	 */
	public String checkFirmwareVersionX12DGQ(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x13
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X12 DGQ BMC *.bin required)");
		}
		return ver;
	}
	
	
	/**
	 * For isH12DSGGUID, tag 0x43. The search covers only blocks past the midpoint, so a header
	 * placed in the first half of the file is not found at any block size.
	 */
	public String checkFirmwareVersionH12DSG(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x43
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (H12 DSG BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Selected by isHGIMEZZGUID with tag 0x53 in byte 30; the rest of the probe and the version
	 * building follow checkFirmwareVersionX12RoT.
	 */
	public String checkFirmwareVersionHGIMEZZ(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x53
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (H12 DSG BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isX13ROTGUID boards, tag 0xc3; the exception text names the X13 AST2600RoT image type.
	 */
	public String checkFirmwareVersionX13ROT(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xc3
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X13 AST2600RoT BMC *.bin required)");
		}
		return ver;
	}
	/**
	 * Serves isX13ROTHW1GUID with tag 0xd3 and throws the same text as checkFirmwareVersionX13ROT,
	 * so only the tag byte tells the two apart.
	 */
	public String checkFirmwareVersionX13ROTHW1(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xd3
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X13 AST2600RoT BMC *.bin required)");
		}
		return ver;
	}
	/**
	 * Chosen for isX13ROT8WAYSGUID, tag 0x24. A byte 29 of 0xFF yields a two-part version made
	 * only of byte 8 and the hex of byte 9.
	 */
	public String checkFirmwareVersionX13ROT8WAYS(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x24
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X13 AST2600RoT 8-Ways BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isX12SPTGUID, tag 0x54. The same 32-byte read, eight signature bytes and two tag bytes
	 * decide a match.
	 */
	public String checkFirmwareVersionX12SPT(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x54
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X12 SPT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Used for isB13AST2600RoTGUID, tag 0x44, with the B13 AST2600ROT failure text.
	 */
	public String checkFirmwareVersionB13ROT(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x44
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (B13 AST2600ROT BMC *.bin required)");
		}
		return ver;
	}
	/**
	 * Selected by isH13ROTMAC34GUID, which the dispatch tests after isH13ROTMAC12GUID. Tag 0x04
	 * sets its images apart from the MAC1/2 ones, which need 0x14.
	 */
	public String checkFirmwareVersionH13RoTMAC34(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x04
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (H13 ROT2.0 MAC3/4 BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Tag 0x14; picked when isH13ROTMAC12GUID matches, which the dispatch tests ahead of the
	 * MAC3/4 and plain AST2600 branches.
	 */
	public String checkFirmwareVersionH13RoTMAC12(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x14
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (H13 ROT2.0 MAC1/2 BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isX13ROTMAC1GUID, tag 0x34. A header found on any pass gives the same version text,
	 * since only the block grid changes between passes.
	 */
	public String checkFirmwareVersionX13ROTMAC1(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x34
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X13 AST2600RoT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Chosen for isX12DGUGUID, tag 0xa4 (-92 as a Java byte on both sides of the comparison).
	 */
	public String checkFirmwareVersionX12DGU(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xa4
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X12 AST2600RoT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isMicroBladeCMMAST2600GUID, tag 0xb4; its failure text names an X12 AST2600RoT image.
	 */
	public String checkFirmwareVersionMicroBladeCMMAST2600(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xb4
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X12 AST2600RoT BMC *.bin required)");
		}
		return ver;
	}
	
	
	
	/**
	 * Picked by isH13AST2600HW1Rot20GUID, tag 0xe4; same probe and version format as
	 * checkFirmwareVersionX12RoT.
	 */
	public String checkFirmwareVersionH13AST2600HW1Rot20(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xe4
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X13 AST2600RoT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isX13DeltaNextGUID, tag 0x55; the rest matches the shared upper-half probe.
	 */
	public String checkFirmwareVersionX13DeltaNext(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x55
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X13 AST2600RoT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isH13DeltaNextGUID, tag 0x65, with the H13 AST2600 Delta Next failure text.
	 */
	public String checkFirmwareVersionH13DeltaNext(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x65
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (H13 AST2600 Delta Next BMC *.bin required)");
		}
		return ver;
	}
	/**
	 * For isH13DeltaNextHW1GUID, tag 0x85. It throws the same text as
	 * checkFirmwareVersionH13DeltaNext, so only the tag tells them apart.
	 */
	public String checkFirmwareVersionH13DeltaNextHW1(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x85
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (H13 AST2600 Delta Next BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isX13AST2600NonRoTGUID, tag 0x05; a miss throws the X13 AST2600NonRoT text.
	 */
	public String checkFirmwareVersionX13AST2600NonRoT(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x05
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X13 AST2600NonRoT BMC *.bin required)");
		}
		return ver;
	}
	/**
	 * For isX13AST2600NonRoTHW1GUID, tag 0x15, sharing its failure text with
	 * checkFirmwareVersionX13AST2600NonRoT.
	 */
	public String checkFirmwareVersionX13AST2600NonRoTHW1(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x15
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X13 AST2600NonRoT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isX13AST2600ROT20LegoGUID, tag 0x25; same probe and version building as the other
	 * scanners.
	 */
	public String checkFirmwareVersionX13AST2600ROT20Lego(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x25
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X13 AST2600RoT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isG1AST2600ROT20LegoGUID, tag 0x35, with the G1 AST2600RoT20 failure text.
	 */
	public String checkFirmwareVersionG1AST2600ROT20Lego(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x35
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (G1 AST2600RoT20 BMC *.bin required)");
		}
		return ver;
	}
	
	
	/**
	 * For isJBOF2600GUID, tag 0xc4 (-60 as a Java byte on both sides).
	 */
	public String checkFirmwareVersionJBOFAST2600(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xc4
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (JBOF AST2600RoT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Reached from the isX14AST2600ROT20HW1GUID branch, tag 0x45; the X14 AST2600RoT20 failure
	 * text is shared with the other X14 scanners.
	 */
	public String checkFirmwareVersionX14AST2600ROT20(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x45
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X14 AST2600RoT20 BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isH14AST2600ROT20HW2GUID, tag 0x95; a miss throws the H14 AST2600RoT20 text.
	 */
	public String checkFirmwareVersionH14AST2600ROT20HW2(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x95
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (H14 AST2600RoT20 BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isH13AST2600NonRoTGUID, tag 0xA5; same search order and version format as the others.
	 */
	public String checkFirmwareVersionH13AST2600NonROT(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xA5
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (H13 AST2600 NonRoT20 BMC *.bin required)");
		}
		return ver;
	}
	/**
	 * For isX14AST2600RoT20HW2GUID, tag 0xD5; only the tag separates it from the other X14
	 * scanners.
	 */
	public String checkFirmwareVersionX14AST2600ROT20HW2(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xD5
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X14 AST2600RoT20 BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Reached from isX13AST2600RoTSBBGUID, tag 0xE5; a miss throws the X13 AST2600RoT text.
	 */
	public String checkFirmwareVersionX13AST2600ROT20SBB(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0xE5
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X13 AST2600RoT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isX14AST2600RoT20GD3GUID, tag 0x16.
	 */
	public String checkFirmwareVersionX14AST2600ROT20GD3(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x16
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X14 AST2600RoT20 BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isB14AST2600RoT20GUID, tag 0x26, with the B14 AST2600ROT failure text.
	 */
	public String checkFirmwareVersionB14ROT(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x26
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (B14 AST2600ROT BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * For isX14AST2600RoT20DCMHSGUID, tag 0x46.
	 */
	public String checkFirmwareVersionX14AST2600ROT20DCMHS(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x46
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X14 AST2600RoT20 BMC *.bin required)");
		}
		return ver;
	}
	
	/**
	 * Used by the last dispatch branch, isX14AST2600RoT20MAC1GUID, with tag 0x76.
	 */
	public String checkFirmwareVersionX14AST2600ROT20MAC1(String filePath) throws Exception{
		File file = new File(filePath);
		byte[] buffer = new byte[32];
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		int blockSize = 4096;
		int position;
		int count;
		String ver = null;
		do{
			position = (int)(file.length()/blockSize/2);
			while (position < file.length()/blockSize - 1){
				position++;
				raf.seek(position*blockSize);
				count = raf.read(buffer);
				if(count != 32){
					raf.close();
					throw new Exception("File error");
				}
				if (!(buffer[0] == (byte)0x53    //Signature word = "SMCIs_FW"
						&& buffer[1] == (byte)0x4D
						&& buffer[2] == (byte)0x43
						&& buffer[3] == (byte)0x49
						&& buffer[4] == (byte)0x73
						&& buffer[5] == (byte)0x5F
						&& buffer[6] == (byte)0x46
						&& buffer[7] == (byte)0x57
						&& buffer[30] == (byte)0x76
						&& buffer[31] == (byte)0x01
						)){
					continue;
				}else{
					ver = (int)buffer[8] + "."
									+ ByteUtility.byteToHex(buffer[9]);
					break;
				}
			}	
			if(ver!= null){
				if(buffer[29] != (byte)0xFF){
					ver += "." + ByteUtility.byteToHex(buffer[29]);
				}				
				break;
			}else{
				blockSize/=2;
			}						
		}while(blockSize >= 64);
		raf.close();
		if(ver == null){
			throw new Exception("Invalid file (X14 AST2600RoT20 BMC *.bin required)");
		}
		return ver;
	}	
	/**
	 * Ignored; only setValue moves the bar.
	 */
	@Override
	public void left(long left){
	}

	/**
	 * Draws one ">" for each step i from valueBak up to v where i + v is even, so the bar grows by
	 * about one mark per two percent. From 0, setValue(5) prints two marks (i = 1, 3) and then
	 * setValue(10) prints three (i = 0, 2, 4); a single jump from 0 to 100 prints 50. Values at or
	 * below valueBak print nothing.
	 */
	@Override
	public void setValue(int v){
		if(v > valueBak){
			for(int i=0; i<v-valueBak; i++){
				if((i+v)%2 == 0){
					mout.print(">");
				}
			}
			valueBak = v;
		}
		
	}
	
	/**
	 * Must run before each new bar. Otherwise, after a bar reached 100, later values up to 100
	 * would draw nothing at all.
	 */
	public void resetValue(){
		valueBak = 0;
	}
	
	/**
	 * Prints " 100%" only when the bar actually reached 100, whether from real progress or from a
	 * forced setValue(100); a bar that stopped lower gets no percentage.
	 */
	public void printPercentage(){
		if(valueBak == 100)
			mout.print(" 100%");
	}
	
	/**
	 * Starts each message on a new line without ending it, so bar marks drawn next land on the
	 * same line, as in "Uploading file >>>>> 100%".
	 */
	public void message(String msg) {
		mout.print("\n" + msg);
	}
	
	/**
	 * Opens a one-off IPMI session at privilege 4 with the given credentials, reads the device
	 * info from igc after the factory has run with it, and closes the session. It formats the
	 * running version the way the scanners format the image's: signed major from
	 * firmwareRevision1, byteToHex of firmwareRevision2, and byteToHex of the first auxiliary byte
	 * when usingAuxiliaryFWVesion is set. A null session throws "Connect failed".
	 */
	public String getCurrentFWVersion(String targetHost, String targetUser, String targetPass) throws Exception{
		IPMIInterfaceConfig cfg = new IPMIInterfaceConfig();
		cfg.setIp(targetHost);
		cfg.setUserName(targetUser);
		cfg.setPassword(targetPass);
		cfg.setPrivilege((byte) 4);
		IPMIGlobalCommand igc = new IPMIGlobalCommand(null);
		ISessionController ipmiSession = SessionControllerFactory.createSessionController(
				cfg, igc);
		if (ipmiSession == null) {
			throw new Exception("Connect failed");
		}
		DeviceInfo device = igc.getDevice();
		ipmiSession.closeSession();
		if(device.usingAuxiliaryFWVesion){
			return (int)device.firmwareRevision1 + "."
					+ ByteUtility.byteToHex(device.firmwareRevision2) + "."
					+ ByteUtility.byteToHex(device.auxiliaryFirmwareRevisionInfo[0]);
		}else{
			return (int)device.firmwareRevision1 + "."
						+ ByteUtility.byteToHex(device.firmwareRevision2);
		}
	}
	
	/**
	 * Days and hours are printed only when nonzero. For example, 125000 ms prints "2 min 5 sec(s)",
	 * and 3725000 ms prints "1 hr(s) 2 min 5 sec(s)". Zero prints nothing.
	 */
	public void printTimeString(String str, long timeTaken) {
 		// Zero prints nothing, while any positive value under one second still prints "0 min 0
 		// sec(s)".
 		if (timeTaken == 0) {
 			return;
 		}
 		long timeDays, timeHours, timeMin, timeSec;
 		// The parts come from 86400000 ms per day, 3600000 per hour, 60000 per minute and 1000 per
 		// second, each taken from the remainder of the larger unit. For 90061000 ms this gives 1
 		// day, 1 hour, 1 minute and 1 second.
 		timeDays = (timeTaken / 86400000);
 		timeHours = (timeTaken % 86400000) / 3600000;
 		timeMin = ((timeTaken % 86400000) % 3600000) / 60000;
 		timeSec = (((timeTaken % 86400000) % 3600000) % 60000 / 1000);
 		// Hours are printed whenever days are, even when zero, so 86400000 ms prints "1 day(s) 0
 		// hr(s) 0 min 0 sec(s)"; minutes and seconds are always printed.
 		mout.println(str + ": "+ (timeDays > 0 ? timeDays + " day(s) " : "") + (timeDays > 0 || timeHours > 0 ? timeHours + " hr(s) " : "") + timeMin + " min " + timeSec + " sec(s)");
	}
	
	public IPMIDCMOEMCommand.Progress getProgress() {
		return progress;
	}

	
	
	/**
	 * Must be called before any worker method; the entry points pass the instance itself, so
	 * progress calls reach its own setValue and message.
	 */
	public void setProgress(IPMIDCMOEMCommand.Progress progress) {
		this.progress = progress;
	}
	
	
	/**
	 * The entry points pass their own sink, so the worker instance prints where the caller does.
	 */
	public void setMOut(MOut mout) {
		this.mout = mout;
	}
	
	// Polls the task for up to 5 seconds until it reports "Completed"
	private void checkTaskState(BasicAuthClient bac, String config) {
		// config is the full task URL that flashWorker built.
		String teskUri=config;
		long startTime =System.currentTimeMillis();
		ObjectMapper objectMapper = new ObjectMapper();
		// Neither Completed nor a time-out is reported back. A failed request or unreadable body
		// is swallowed and retried at once, skipping the one-second sleep; the 5000 ms limit is
		// checked after each attempt, so the call lasts at most about 5 seconds plus one request
		// and one sleep.
		while(true){
			try{
				bac.send_https_get(teskUri);
				String response= bac.getResponseString();
				JsonNode tasksNode = objectMapper.readTree(response);
				JsonNode taskNode = tasksNode.path("TaskState");
				if(taskNode.asText().equalsIgnoreCase("Completed")){
					long currentTime=System.currentTimeMillis();
					break;
				}
				else{
					Thread.sleep(1000);
				}
			}catch(Exception e){
				//do nothing
			}
			long currentTime=System.currentTimeMillis();
			if(currentTime-startTime>=5000){
				break;		
			}
			
		}
		
	}
	
	/**
	 * Runs the Accepted-reply parsing on a fixed sample without any network access. It prints each
	 * MessageArgs string on its own line, here the single task path, whereas flashLegacyWorker
	 * joins the same strings into one URL path.
	 */
	public static void main(String[] args) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();
		String teskUrl="{\r\n"
				+ "    \"Accepted\": {\r\n"
				+ "        \"code\": \"Base.v1_4_0.Accepted\",\r\n"
				+ "        \"Message\": \"Successfully Accepted Request. Please see the location header and ExtendedInfo for more information.\",\r\n"
				+ "        \"@Message.ExtendedInfo\": [\r\n"
				+ "            {\r\n"
				+ "                \"MessageId\": \"SMC.v1.0.OemSimpleupdateAcceptedMessage\",\r\n"
				+ "                \"Severity\": \"Ok\",\r\n"
				+ "                \"Resolution\": \"No resolution was required.\",\r\n"
				+ "                \"Message\": \"Please also check Task Resource /redfish/v1/TaskService/Tasks/1 to see more information.\",\r\n"
				+ "                \"MessageArgs\": [\r\n"
				+ "                    \"/redfish/v1/TaskService/Tasks/1\"\r\n"
				+ "                ],\r\n"
				+ "                \"RelatedProperties\": [\r\n"
				+ "                    \"BmcUpdateAccepted\"\r\n"
				+ "                ]\r\n"
				+ "            }\r\n"
				+ "        ]\r\n"
				+ "    }\r\n"
				+ "}";
		JsonNode tasksNode = objectMapper.readTree(teskUrl);
		JsonNode atNode = tasksNode.path("Accepted").path("@Message.ExtendedInfo");
		if (atNode.isArray()) { // Check if nodes is an array
            for (JsonNode node : atNode) {
                // Access individual elements of the array
                JsonNode argsNode = node.path("MessageArgs");
                if (argsNode.isArray()) {
                    for (JsonNode arg : argsNode) {
                    	System.out.println(arg.asText());
                    }                
                }
            }
        }
	}
	
}

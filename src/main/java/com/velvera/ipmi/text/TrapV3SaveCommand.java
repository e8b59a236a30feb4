/*
 * Validates the command options, then writes every collected SNMPv3 trap to a text file, decoding
 * each trap with user security entries. preValidate clears the fields through init and fills them
 * from one of two forms: a filename alone, or a filename plus username, auth protocol number, auth
 * password, privacy protocol number and privacy password. runCommand builds the candidate list
 * from the user table file and appends the command-line user when all its values were given. For
 * each trap it tries users in list order until one matches, authenticates, decrypts and loads. The
 * status ends as 0 when there are no traps or the file is saved, and 149 otherwise.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.trap.Receiver;
import com.velvera.ipmi.trap.auth.AuthGeneric;
import com.velvera.ipmi.trap.parser.SNMPv3Parser;
import com.velvera.ipmi.trap.privacy.PrivacyGeneric;
import com.velvera.ipmi.trap.traps.SNMPv3Trap;
import com.velvera.ipmi.trap.usm.AuthProtocol;
import com.velvera.ipmi.trap.usm.PrivProtocol;
import com.velvera.ipmi.trap.usm.UserTable;
import com.velvera.ipmi.trap.usm.UserTableUtils;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.List;

public class TrapV3SaveCommand extends SuperBladeCommand {
	/**
	 * preValidate accepts only 0 or 1 for both protocol numbers, and getUsertableList turns them
	 * into protocol names through AuthGeneric and PrivacyGeneric.
	 */
	private int authProtocolEnum = 0; // 0 is MD5
	private int privProtocolEnum = 0; // 0 is DES
	private String filename = null;
	private String username = null;
	private String authPassword = null;
	private String privPassword = null;
	@Override
	public boolean preValidate() {
		boolean isTrapV3saveIsValid = false;
		// Clearing the fields first keeps a reused instance from carrying a user or filename over
		// from a previous call.
		init();
		
		if(parameters != null && parameters.length != 0){
			// Counts of two to five land here, because exactly six is the only full form; five
			// values, for example, print this message and then usage.
			if(parameters != null && parameters.length > 1 && parameters.length < 6){
				MOut.getForCommand(this).println("Not enough parameters.");
			}else if(parameters.length > 6){
				MOut.getForCommand(this).println("Too many parameters.");
			}else if(parameters != null && parameters.length == 1){
				filename = parameters[0];
				isTrapV3saveIsValid = true;
				
			}else{
				// Positions 2 and 4 are checked before Integer.valueOf, so non-numeric text prints
				// a message instead of throwing; for example "f.txt u 1 pw 0 pw2" gives auth 1 and
				// privacy 0, and both pass the range checks.
				if(!isInteger(parameters[2])){
					MOut.getForCommand(this).println("Authentication Protocol Enum should be a integer.");
				}else if(!isInteger(parameters[4])){
					MOut.getForCommand(this).println("Decryption Protocol Enum should be a integer.");
				}else{
					filename = parameters[0];
					username = parameters[1];
					authProtocolEnum = Integer.valueOf(parameters[2]);
					authPassword     = parameters[3];
					privProtocolEnum = Integer.valueOf(parameters[4]);
					privPassword     = parameters[5];
					
					if(authProtocolEnum < 0 || authProtocolEnum > 1){
						MOut.getForCommand(this).println("Authentication Protocol Enum is out of range.");
					}else if(privProtocolEnum < 0 || privProtocolEnum > 1){
						MOut.getForCommand(this).println("Decryption Protocol Enum is out of range.");
					}else{
						isTrapV3saveIsValid = true;
					}
				}
			}
		}else{
			MOut.getForCommand(this).print("Filename required");
		}
		// Every rejected form, including an empty or null parameter array, prints the usage text
		// and returns false.
		if(!isTrapV3saveIsValid){
			usage();
		}
		return isTrapV3saveIsValid;
	}

	@Override
	public void runCommand() throws Exception {
		int iTrapCounter, iStrLength;
		String strParsed;
		byte[] parsed;
		PrintStream out;
		SNMPv3Parser parser;
		boolean isSuccessful;
		AuthProtocol auth = null;
		PrivProtocol priv = null;
		List<UserTable> usertablelist = null;
		
		// The count is read once and bounds the trap loop below; with no traps, the user table is
		// not read and no file is created.
		iStrLength = Receiver.getInstance().getTrapCollector().getTrapV3Count();
		if(!(iStrLength == 0)){
			//we will read the table every time before saving SNMPv3 traps.
			usertablelist = getUsertableList();
			if(usertablelist.isEmpty()){//didn't get any specific username and there is no user in the UserTable file.
				MOut.getForCommand(this).println("There is no enough information to parse SNMPv3 Trap.");
				MOut.getForCommand(this).println("Please input parameters or add the configuration to user table.");
				statusCode = 149;
				return;
			}
		}else{
			MOut.getForCommand(this).println("No trap received");
			statusCode = 0;
			return;
		}
		try {
			// PrintStream(String) creates or truncates the file; when it cannot be opened, the
			// command only sets 149 and prints nothing.
			out = new PrintStream(filename);
		} catch (FileNotFoundException e) {
			statusCode = 149;
			return;
		}

		parser = new SNMPv3Parser();
		for (iTrapCounter = 0; iTrapCounter < iStrLength; iTrapCounter++) {
			
			SNMPv3Trap trap = (SNMPv3Trap) Receiver.getInstance().getTrapCollector().getSNMPv3Traps().get(iTrapCounter);
			out.println(System.getProperty("line.separator") + "-------------------------------------------------------------------------");
			out.print("Trap (" + (iTrapCounter + 1) + ")"); // print Trap number
			// setup runs once per trap, before any user entry is tried, and the same parser is
			// queried for isLoadSuccessful and getErrorMessage after the user loop.
			parser.setup();
			
			// Entries are tried in list order, so users from the table file come before the
			// command-line user appended at the end; a failure in matching, authentication,
			// decryption or PDU loading just moves on to the next entry.
			for(UserTable ut : usertablelist){
				if(parser.isUsernameMatch(trap, ut.getName())){
					auth = ut.getAuthProtocol();
					priv = ut.getPrivProtocol();
					if(parser.isAuthenticated(trap, ut.getAuthPassword().getBytes(), AuthGeneric.getProtocolEnum(auth.getProtocol()))){
						// Decryption receives the privacy password bytes, the privacy protocol
						// number and also the authentication protocol number.
						if((parsed = parser.decrypt(trap, ut.getPrivPassword().getBytes(), PrivacyGeneric.getProtocolEnum(priv.getProtocol()), AuthGeneric.getProtocolEnum(auth.getProtocol()))) != null){
							if(parser.loadPDU(trap, parsed)){
								// The dump is written before the success check, so the file also
								// holds output from a load that the parser does not report as
								// successful.
								strParsed = trap.dumpFormatTrap();
								out.print(strParsed + System.getProperty("line.separator"));
								trap.flushTrap();
								isSuccessful = parser.isLoadSuccessful();
								if(isSuccessful){
									break;
								}
							}
						}
					}
				}
			}
			// Only the parser state decides whether an error line follows the trap header; when no
			// entry matched, the parser's own message is written.
			isSuccessful = parser.isLoadSuccessful();
			if(isSuccessful == false){
				out.print(System.getProperty("line.separator") + parser.getErrorMessage() + System.getProperty("line.separator"));
			}
		}
		out.close();
		// PrintStream swallows IOExceptions, so checkError after close is what turns a failed
		// write or close into status 149 and a failure message.
		if(out.checkError()){
			MOut.getForCommand(this).println("save \"" + filename + "\" file failed");
			statusCode = 149;
			return;
		}
		MOut.getForCommand(this).println("\"" + filename + "\" file saved");
		statusCode = 0;
		return;
	}
	
	private List<UserTable> getUsertableList(){
		UserTable ut;
		List<UserTable> usertablelist = null;
		
		usertablelist = UserTableUtils.readPropertyFile(UserTableUtils.DEFAULT_FILE_PATH);
		
		// preValidate sets all three values together only in the six-parameter form, so a
		// filename-only call uses the table file alone.
		if((username != null) && (authPassword != null) && (privPassword != null)){//got a specific username
			ut = new UserTable(username, new AuthProtocol(AuthGeneric.getProtocolStr(authProtocolEnum)), authPassword, new PrivProtocol(PrivacyGeneric.getProtocolStr(privProtocolEnum)), privPassword);
			
			// The command-line user is appended to the list returned by readPropertyFile, so that
			// list must accept add.
			usertablelist.add(ut);
		}
		
		return usertablelist;
	}
	
	/**
	 * Catching NullPointerException makes a null argument return false; signed text such as "-1"
	 * returns true and is then rejected by the range checks.
	 */
	private boolean isInteger(String str){
		try{  
			int i = Integer.parseInt(str);  
			return true;
		}catch(NumberFormatException | NullPointerException nfe){
			return false;
		}
	}
	
	private void init(){
		authProtocolEnum = 0; // 0 is MD5
		privProtocolEnum = 0; // 0 is DES
		filename = null;
		username = null;
		authPassword = null;
		privPassword = null;
	}
	
	private void usage(){
		MOut.getForCommand(this).println("");
		MOut.getForCommand(this).println("Usage: trap saveV3 <filename> [<username> <authenticationProtocol> <authenticationPassword> <decryptionProtocol> <decryptionPassword>]");
		MOut.getForCommand(this).println("authenticationProtocol: ");
		MOut.getForCommand(this).println(" MD5   : 0");
		// A global build flag picks the label shown for authentication option 1.
		MOut.getForCommand(this).println(" " + (GlobalDefine.THALES_PROJECT ? "SHA96" : "SHA-1") + " : 1");
		MOut.getForCommand(this).println("decryptionProtocol: ");
		MOut.getForCommand(this).println(" DES    : 0");
		MOut.getForCommand(this).println(" AES128 : 1");
		MOut.getForCommand(this).println("authenticationPassword/decryptionPassword: ");
		MOut.getForCommand(this).println(" Need lowercase, uppercase and numbers. Should be in the range of 8-64 characters.");
	}
}

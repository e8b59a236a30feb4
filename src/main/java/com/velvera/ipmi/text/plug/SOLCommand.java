/*
 * Implements the "sol" text command, which runs a serial-over-LAN console and its settings.
 * execute first checks system lockdown, then dispatches on the first parameter. "activate" starts
 * a SOLSessionController and a SOLPacketSender thread that shares a Storage buffer with getInput.
 * It also registers this object as an Observer, so incoming byte arrays are printed while the
 * calling thread turns key presses into bytes until F12. The settings subcommands each open a
 * short session through SessionControllerFactory, make one IPMI call, print Done or Failed and
 * close the session. isLinux comes from the properties file at construction and can be changed by
 * "sol key"; the key map reads it when activateSOL calls setKeyMapping.
 */
package com.velvera.ipmi.text.plug;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.ConfigAccessor;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIPayloadCommand;
import com.velvera.ipmi.IPMISOLCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SOLSessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.SystemLockdownCommand;
import com.velvera.ipmi.sol.SOLFrameForSuperBladeTool;
import com.velvera.ipmi.sol.SOLPacketSender;
import com.velvera.ipmi.sol.Storage;
import com.velvera.ipmi.text.CommandPlugIn;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.SuperBladeTool;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import jcurses.system.InputChar;

public class SOLCommand extends CommandPlugIn implements Observer
{
    /**
     * Created and started on each activation with the same storage and session controller that
     * getInput and the network interface use.
     */
    SOLPacketSender      solPacketSender;
    /**
     * Set only by activateSOL; getInput checks it for null before closing the session on F12.
     */
    SOLSessionController solSessionController;
    /**
     * Byte buffer that getInput fills with translated key presses and that is handed to the packet
     * sender; a new one is made on each activation.
     */
    Storage              storage;
    /**
     * Raw map keyed by the decimal text of a jcurses key code (code + ""), with byte[] values.
     * getInput looks keys up in the same string form, so keys must stay strings. A key mapped to
     * an empty array is still found, so its raw code is not sent.
     */
    HashMap              javaKeyCodeToSOLKeyCode = new HashMap();
    /**
     * True when the properties file holds sol_key_linux=yes or after "sol key linux"; it picks the
     * F1–F4 and editing-key sequences in setKeyMapping.
     */
    boolean              isLinux                 = false;
    /**
     * Holds the last window opened by activateSOLWindow; it is not used elsewhere in this class.
     */
    SOLFrameForSuperBladeTool solFrame = null;

    /**
     * Reads the key setting before any subcommand runs, so isLinux is already set when "sol key"
     * or "sol activate" first reads it; background mode for task-run use is turned off.
     */
    public SOLCommand()
    {
        configSOLKeyMapping();
        this.isSupportBackgroundModeForTaskRunCommand = false;
    }

    /**
     * Clears the map and rebuilds the base set. Up, Down, Left and Right become ESC [ A, B, D and
     * C. Enter (code 10) becomes a single 0x0D carriage return. F1–F12, the editing keys and code
     * 263 get empty arrays. Clearing first drops any sequences set by an earlier activation.
     */
    private void setDefaultKeyMapping()
    {
        this.javaKeyCodeToSOLKeyCode.clear();
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_UP + "", new byte[] {0x1B, 0x5B, 0x41});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_DOWN + "", new byte[] {0x1B, 0x5B, 0x42});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_LEFT + "", new byte[] {0x1B, 0x5B, 0x44});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_RIGHT + "", new byte[] {0x1B, 0x5B, 0x43});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F1 + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F2 + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F3 + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F4 + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F5 + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F6 + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F7 + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F8 + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F9 + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F10 + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F11 + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F12 + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_IC + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_DC + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_HOME + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_END + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_NPAGE + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_PPAGE + "", new byte[] {});
        this.javaKeyCodeToSOLKeyCode.put("10", new byte[] {0x0D});
        this.javaKeyCodeToSOLKeyCode.put("263", new byte[] {});
    }

    /**
     * Overlays the base map and must run after setDefaultKeyMapping, because that method clears
     * the map. In Linux mode F1–F4 become ESC [ [ A to D. Home, Insert, Delete, End, PageUp and
     * PageDown become ESC [ n ~ with n = 1, 2, 3, 4, 5, 6; for example Delete sends 1B 5B 33 7E.
     * Otherwise the same ten keys are set back to empty arrays. F5–F12 stay empty in both modes.
     */
    public void setKeyMapping()
    {
        if (isLinux)
        {
            this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F1 + "", new byte[]{0x1B, 0x5B, 0x5B, 0x41});
            this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F2 + "", new byte[]{0x1B, 0x5B, 0x5B, 0x42});
            this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F3 + "", new byte[]{0x1B, 0x5B, 0x5B, 0x43});
            this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F4 + "", new byte[]{0x1B, 0x5B, 0x5B, 0x44});
            this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_IC + "", new byte[]{0x1B, 0x5B, 0x32, 0x7E});
            this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_DC + "", new byte[]{0x1B, 0x5B, 0x33, 0x7E});
            this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_HOME + "", new byte[]{0x1B, 0x5B, 0x31, 0x7E});
            this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_END + "", new byte[]{0x1B, 0x5B, 0x34, 0x7E});
            this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_PPAGE + "", new byte[]{0x1B, 0x5B, 0x35, 0x7E});
            this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_NPAGE + "", new byte[]{0x1B, 0x5B, 0x36, 0x7E});
        }
        else
        {
           this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F1 + "", new byte[]{} ); 
           this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F2 + "", new byte[]{} ); 
           this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F3 + "", new byte[]{} ); 
           this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_F4 + "", new byte[]{} ); 
           this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_IC + "", new byte[]{} ); 
           this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_DC + "", new byte[]{} ); 
           this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_HOME + "", new byte[]{} ); 
           this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_END + "", new byte[]{} ); 
           this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_NPAGE + "", new byte[]{} ); 
           this.javaKeyCodeToSOLKeyCode.put(InputChar.KEY_PPAGE + "", new byte[]{} ); 
        }
    }

    /**
     * Looks for "<softwareName>.properties" in the current directory. Only a case-insensitive
     * "yes" sets isLinux; a missing or other value leaves it at its default of false.
     */
    private void configSOLKeyMapping()
    {
        ConfigAccessor configAccessor = new ConfigAccessor(".", SuperBladeTool.softwareName + ".properties");
        String solKeyLinux = configAccessor.getProperty("sol_key_linux");
        if (solKeyLinux != null && solKeyLinux.equalsIgnoreCase("yes"))
        {
            this.isLinux = true;
        }
    }

    /**
     * Offered for tab completion; execute compares case-insensitively, so "retryCount" here
     * matches its "retrycount" branch.
     */
    @Override
    public String[] getSubCommandsForTabCompletion()
    {
        return new String[]
        {
                "activate", "deactivate", "window", "key", "bitrate", "retryCount", "retryInterval"
        };
    }

    @Override
    public void execute()
    {
        // No parameters, or an empty array, falls through to usage.
        if (this.parameters != null && this.parameters.length != 0)
        {
            // Opens a throwaway session with a SystemLockdownCommand to ask whether the system is
            // locked. If no controller can be made, the check is skipped and each subcommand
            // reports its own connection failure.
            SystemLockdownCommand systemLockDown = new SystemLockdownCommand(null);
            ISessionController tempController = SessionControllerFactory.createSessionController(this.config, systemLockDown);
            if ( tempController != null )
            {
                if ( systemLockDown.isSystemLocked() )
                {
                    MOut.G( this ).println( "System is in lock down mode. This action is forbidden." );
                    // Status 156 marks the lockdown refusal; no subcommand runs.
                    this.statusCode = 156;
                    return;
                }
                // The check session is closed before dispatch because every subcommand opens its
                // own.
                tempController.closeSession();
            }
            
            String command = this.parameters[0];
            // All subcommand names are matched ignoring case.
            if (command.equalsIgnoreCase("activate"))
            {
                this.activateSOL();
            }
            else if (command.equalsIgnoreCase("deactivate"))
            {
                this.deactivateSOL();
            }
            else if (command.equalsIgnoreCase("bitrate"))
            {
                this.bitrate();
            }
            else if (command.equalsIgnoreCase("key"))
            {
                this.key();
            }
            else if( command.equalsIgnoreCase("window") )
            {
                this.activateSOLWindow();
            }
            else if( command.equalsIgnoreCase("retrycount") )
            {
                /* set retry count or show retry count*/
                if ( this.parameters.length >2 )
                {
                    this.usage();
                }
                else if ( this.parameters.length == 2 )
                {
                    // The value is parsed with Integer.parseInt, which throws
                    // NumberFormatException on non-numeric text; the accepted range is 0 to 7.
                    if ( Integer.parseInt(this.parameters[1]) < 0)
                    {
                        MOut.G().println("retry count can not set negitave number");  
                        return;
                    }
                    if ( Integer.parseInt(this.parameters[1]) > 7)
                    {
                        MOut.G().println("retry count can not bigger than 7");  
                        return;
                    }
                    // Reads the current settings first so the stored interval is written back
                    // unchanged. For example, "sol retryCount 3" with an interval of 20 sends (3,
                    // 20). If the read fails, getSOLRetry has already printed why and nothing is
                    // written.
                    byte[] retry = this.getSOLRetry();
                    if ( retry != null){
                    byte retryInterval = retry[Retry.INTERVAL.getValue()];
                    this.setSOLRetry((byte)Integer.parseInt(this.parameters[1]), retryInterval);
                    }
                }
                else 
                {
                    byte[] retry = this.getSOLRetry();
                    if ( retry != null){
                        // With one parameter the current count is shown. The byte is turned into
                        // hex text and parsed base 16 to print it as a decimal number.
                        int actualValue = Integer.parseInt(ByteUtility.byteToHex( retry[ Retry.COUNT.getValue() ]),16);
                        MOut.G().println( new String(actualValue+""));
                    }
                }
            }
            
            else if( command.equalsIgnoreCase( "retryinterval" ) )
            {
                /* set retry interval or show retry interval */
                if ( this.parameters.length >2 )
                {
                    this.usage();
                }
                else if ( this.parameters.length == 2 )
                {
                    // The interval accepts 0 to 255. The byte cast keeps the bit pattern, so 200
                    // is sent as (byte) -56, which is 0xC8.
                    if ( Integer.parseInt(this.parameters[1]) < 0)
                    {
                        MOut.G().println("retry interval can not set negitave number");  
                        return;
                    }
                    if ( Integer.parseInt(this.parameters[1]) > 255)
                    {
                        MOut.G().println("retry interval can not bigger than 255");  
                        return;
                    }
                    byte[] retry = this.getSOLRetry();
                    if ( retry != null){
                    // Keeps the stored count and replaces only the interval.
                    this.setSOLRetry( retry[Retry.COUNT.getValue()], (byte)Integer.parseInt(this.parameters[1]));
                    }
                }
                else 
                {
                    byte[] retry = this.getSOLRetry();
                    if ( retry != null){
                        // Same hex round trip as for the count, here reading the interval slot.
                        int actualValue = Integer.parseInt(ByteUtility.byteToHex( retry[ Retry.INTERVAL.getValue() ]),16);
                        MOut.G().println( new String(actualValue+""));
                    }
                }
            }
            else
            {
                this.usage();
            }
        }
        else
        {
            this.usage();
        }
    }

    /**
     * Prints one padded row per subcommand; F12 is the key getInput watches to leave an active
     * session.
     */
    public void usage()
    {
        MOut.G().printf("Available commands:\n");
        MOut.G().printf("%-40s \t %-20s \n", "sol activate", "Activate SOL (Press F12 to exit)");
        MOut.G().printf("%-40s \t %-20s \n", "sol deactivate", "Deactivate SOL");
        MOut.G().printf("%-40s \t %-20s \n", "sol window", "Open SOL window GUI and activate SOL");
        MOut.G().printf("%-40s \t %-20s \n", "sol key [linux|windows]", "Key mapping for linux or windows");
        MOut.G().printf("%-40s \t %-20s \n", "sol bitrate [9.6|19.2|38.4|57.6|115.2]", "Configure SOL bit rate");
        MOut.G().printf("%-40s \t %-20s \n", "sol retryCount [count]", "Configure SOL retry count");
        MOut.G().printf("%-40s \t %-20s \n", "sol retryInterval [interval]", "Configure SOL interval in millisecond");
    }

    private void activateSOLWindow()
    {
        // Refuses to run without a display.
        if (GraphicsEnvironment.isHeadless())
        {
            MOut.G().print("No graphic environment here !");
            return;
        }
        
        // Refuses to run unless the parser is in interactive shell mode.
        if ( getOriginalParser().shellMode == false )
        {
            MOut.G().print( "Not supported in command mode" );
            return;
        }
        
        try
        {
            // The frame gets the address, password and user name from this command's config. Its
            // toolbar is removed before it starts.
            solFrame = new SOLFrameForSuperBladeTool();
            solFrame.setIP( this.config.getIp() );
            solFrame.setPassword( this.config.getPassword() );
            solFrame.setUsername( this.config.getUserName() );
            solFrame.removeToolBar();
            solFrame.startSOLNoThread();

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = solFrame.getSize();
            // Clamps the frame size to the screen so the centering offsets below are never
            // negative.
            if (frameSize.height > screenSize.height)
            {
                frameSize.height = screenSize.height;
            }
            if (frameSize.width > screenSize.width)
            {
                frameSize.width = screenSize.width;
            }

            // Centers the frame; for example, a 1920x1080 screen and an 800x600 frame give
            // location (560, 240).
            solFrame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
            solFrame.setVisible(true);
            MOut.G().println("SOL Window Started");
        }
        catch( Exception ex)
        {
            // Any failure is only printed as a stack trace; no status code is set.
            ex.printStackTrace();
        }
        
    }
    
    private void activateSOL()
    {
	this.solSessionController = new SOLSessionController();
        this.storage = new Storage();
        // startup returns the network interface. The failure branch checks it for null, so it may
        // be absent when activation fails.
        IPMINetworkInterface ipmiNI = this.solSessionController.startup(this.config);
        if ( this.solSessionController.isSOLActivated )
        {
            MOut.G().println("SOL start OK. Press F12 to exit");
            
            try
            {
                // Waits half a second after the start message before jcurses takes over the
                // terminal; an interrupt just ends the wait early.
                Thread.sleep(500);
            }
            catch ( InterruptedException ex)
            {
                
            }
            
            jcurses.system.Toolkit.init();
            // The base map is applied first, then the Linux or Windows overlay picked by isLinux.
            this.setDefaultKeyMapping();
            this.setKeyMapping();
            this.storage.reset();
            
            this.solPacketSender = new SOLPacketSender(this.storage, this.solSessionController);
            this.solPacketSender.start();
            // Both the session controller and this object observe the interface; update prints the
            // byte arrays it delivers.
            ipmiNI.addObserver(this.solSessionController);
            ipmiNI.addObserver( this );
            
            // Clears the screen, then blocks in getInput until F12; activateSOL returns only after
            // that.
            this.clearScreen();
            this.getInput();
            return;
        }
        else
        {
            MOut.G().println("SOL start failed. Please try \"sol deactivate\" if SOL session was occupied");
            // On failure the session is closed only if an interface was obtained.
            if ( ipmiNI != null)
            {
                this.solSessionController.closeSession();
            }
        }
    }

    @Override
    public void update(Observable observable, Object receiveObject)
    {
        // Only byte[] notifications are printed, decoded with the platform default charset; any
        // other object is ignored. Output goes straight to System.out, not through MOut.
        if ( receiveObject instanceof byte[] )
        {
            byte[] sol_buf = (byte[]) receiveObject;
            System.out.print(new String(sol_buf));
        }
    }

    /**
     * Loops on a blocking jcurses read. F12 is checked before the map lookup, so its empty mapping
     * never reaches storage.
     */
    public void getInput()
    {
	for (;;)
	{
	    InputChar c = jcurses.system.Toolkit.readCharacter(); 
	    if (c.getCode() == InputChar.KEY_F12)
	    {
                if ( this.solSessionController != null)
                {
                    // jcurses is shut down before the session closes. A 200 ms pause follows, and
                    // an interrupt only shortens it.
                    jcurses.system.Toolkit.shutdown();
                    this.solSessionController.closeSession();
                    
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch ( InterruptedException ex)
                    {
                        
                    }
                }
		return;
	    }
            // Mapped keys send their sequence, which may be empty. Unmapped keys send their code
            // cast to a byte: 'a' (97) sends 0x61, and a code of 300 would be cut to 44.
            byte[] solData = (byte[]) this.javaKeyCodeToSOLKeyCode.get( c.getCode() +"" );
	    if ( solData != null)
	    {
	    	storage.puts(solData);
	    }
	    else
	    {
	    	storage.put((byte) c.getCode());  	
	    }
	}
    }

    public void clearScreen()
    {
    	// ESC followed by "[2J" is the ANSI erase-display sequence; println adds a newline after
    	// it.
    	System.out.print((char) 27); 
    	System.out.println("[2J");
    }
    
    /**
     * Uses its own session and an IPMIPayloadCommand, so it can release an occupied SOL payload
     * even when no local session is active. The activation failure message points users here.
     */
    private void deactivateSOL()
    {
        IPMIPayloadCommand ipmiCommand = new IPMIPayloadCommand(null);
        ISessionController controller = SessionControllerFactory.createSessionController(this.config, ipmiCommand);
        if ( controller == null)
        {
            MOut.G().println("cannot establish connection !");
            return;
        }
        
        if ( ipmiCommand.deactivateSOLPayload() )
        {
            MOut.G().println("Done");
        }
        else
        {
            MOut.G().println("Failed");
        }
        if(controller!=null)
        {
        	controller.closeSession();
        }
    }
    
    /**
     * With no value, only the current rate is shown.
     */
    private void bitrate()
    {
        if ( this.parameters.length == 1 )
        {
            this.showSOLBitRate();
            return;
        }
        
        String value = this.parameters[1];
        // Values must match the text exactly: 9.6→6, 19.2→7, 38.4→8, 57.6→9, 115.2→10. Anything
        // else, such as "115.20", just shows the current rate and reports no error; extra
        // parameters are ignored.
        if ( value.equals("9.6"))
        {
            this.setSOLBitRate( (byte) 6 );
        }
        else if( value.equals("19.2"))
        {
            this.setSOLBitRate( (byte) 7 );
        }
        else if( value.equals("38.4"))
        {
            this.setSOLBitRate( (byte) 8 );
        }
        else if( value.equals("57.6"))
        {
            this.setSOLBitRate( (byte) 9 );
        }
        else if( value.equals("115.2"))
        {
            this.setSOLBitRate( (byte) 10 );
        }
        else
        {
            this.showSOLBitRate();
        }
    }

    /**
     * Reads only the volatile rate and closes the session before printing. The switch reverses the
     * 6–10 table used by bitrate, and any other code prints "Unknown bitrate".
     */
    private void showSOLBitRate()
    {
        int bitRate = 0;
        IPMISOLCommand ipmiCommand = new IPMISOLCommand(null);
        ISessionController controller = SessionControllerFactory.createSessionController( config, ipmiCommand );
        if (controller == null )
        {
            MOut.G().println("cannot establish connection !");
            return;
        }
        
        bitRate = ipmiCommand.getSOLBitRateVolatile();
        if(controller!=null)
        {
        	controller.closeSession();
        }
        
        switch (bitRate)
        {
        case 6:
            MOut.G().println("9.6");
            break;
        case 7:
            MOut.G().println("19.2");
            break;
        case 8:
            MOut.G().println("38.4");
            break;
        case 9:
            MOut.G().println("57.6");
            break;
        case 10:
            MOut.G().println("115.2");
            break;
        default:
            MOut.G().println("Unknown bitrate");
        }
    }
    
    /**
     * Opens one session, sends the count and interval in a single call, prints Done or Failed and
     * closes the session.
     */
    public void setSOLRetry( byte retrycount, byte retryinterval )
    {
        IPMISOLCommand ipmiCommand = new IPMISOLCommand(null);
        ISessionController controller = SessionControllerFactory.createSessionController( this.config, ipmiCommand );
        if ( controller == null)
        {
            MOut.G().println("cannot establish connection !");
            return;
        }
        if ( ipmiCommand.setSOLRetry( retrycount, retryinterval ) )
        {
            MOut.G().println("Done");
        }
        else
        {
            MOut.G().println("Failed");
        }
        if(controller!=null)
        {
        	controller.closeSession();
        }
    }
    
    /**
     * Returns the raw reply, which callers index with Retry.COUNT (1) and Retry.INTERVAL (2), so
     * it needs at least three bytes. Null means no connection or no reply, and callers then skip
     * any write or display.
     */
    public byte[] getSOLRetry()
    {
        IPMISOLCommand ipmiCommand = new IPMISOLCommand(null);
        ISessionController controller = SessionControllerFactory.createSessionController( this.config, ipmiCommand );
        if ( controller == null)
        {
            MOut.G().println("cannot establish connection !");
            return null;
        }
        
        byte[] retry = ipmiCommand.getSOLRetry();
        
        if ( retry == null){
            MOut.G().println("Failed");
            return null;
        }
        
        if(controller!=null)
        {
        	controller.closeSession();
        }
        
        return retry;
    }
    
    /**
     * Sets isLinux from "linux" or "windows". Any other name leaves it unchanged but still prints
     * Done. The change is not written to the properties file; it reaches the key map on the next
     * activation.
     */
    private void key()
    {
        if ( this.parameters.length == 1 )
        {
            this.printKey();
            return;
        }
        
        String solKeyName = this.parameters[1];
        if (solKeyName.equalsIgnoreCase("linux"))
        {
            isLinux = true;
        }
        else if ( solKeyName.equalsIgnoreCase("windows"))
        {
            isLinux = false;
        }
        
        MOut.G().print("Done");
    }
    
    /**
     * Shows the current mode; false is reported as "windows".
     */
    private void printKey()
    {
        if ( this.isLinux)
        {
            MOut.G().println("linux");
        }
        else
        {
            MOut.G().println("windows");
        }
    }
    
    private void setSOLBitRate(byte bitRate)
    {
        IPMISOLCommand ipmiCommand = new IPMISOLCommand(null);
        ISessionController controller = SessionControllerFactory.createSessionController( this.config, ipmiCommand );
        if ( controller == null)
        {
            MOut.G().println("cannot establish connection !");
            return;
        }

        // Both calls are made before the result is tested, so the volatile rate is still written
        // if the non-volatile write fails. Done is printed only when both succeed.
        boolean isSetSolBitrateNonVolatileOK = ipmiCommand.setSOLBitRateNonVolatile(bitRate);
        boolean isSetSolBitrateVolatileOK = ipmiCommand.setSOLBitRateVolatile(bitRate);
        if ( isSetSolBitrateNonVolatileOK && isSetSolBitrateVolatileOK)
        {
            MOut.G().println("Done");
        }
        else
        {
            MOut.G().println("Failed");
        }
        if(controller!=null)
        {
        	controller.closeSession();
        }
        
    }

    @Override
    public String getComment() {
        return "SOL Commands";
    }
    
    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getValue() {
        return "";
    }

    @Override
    public String getAlternateValue()
    {
        return null;
    }
    
    /**
     * Both modes are accepted here, but "sol window" still refuses to run outside shell mode.
     */
    @Override
    public boolean isSupportCLIMode()
    {
        return true;
    }
    
    @Override
    public boolean isSupportShellMode()
    {
        return true;
    }
    /**
     * Offsets into the byte array from getSOLRetry: the count is read at index 1 and the interval
     * at index 2; index 0 is not read here.
     */
    enum Retry
    {
        COUNT(1),
        INTERVAL(2);

        private final int value;

        private Retry(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
}

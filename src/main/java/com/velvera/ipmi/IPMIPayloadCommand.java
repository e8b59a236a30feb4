package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

/**
 * Wraps the IPMI payload commands (Activate/Deactivate Payload, Set/Get User Payload Access) and
 * SOL helpers that turn their completion codes into messages. Every request goes out through the
 * inherited ipmiInterface, so that interface must be set before any command is called.
 */
public class IPMIPayloadCommand extends IPMICommand {

   public IPMIPayloadCommand(IPMIInterface ipmiInterface) {
      super(ipmiInterface);
   }

   /**
    Activate Payload
    NetFn [06h]
    Cmd [48h]

    Request Data
    byte 1: [7:6] - reserved
            [00b]
            [7] All instances - 1b = all instances option [5:0] don't care.
            Use this option to deactivate all instances of the given payload
            type.
            [5:0] - Payload Type. This is the same number as used to enable
            or disable the payload
            00h - IPMI
            01h - SOL
            02h - reserved
            03h - OEM
            all other values reserved
    byte 2: Payload Instance [7:0]
            00h retrieves the number of supported instances of given payload
            type on the
            given channel for Serial/Modem.
            For LAN this parameter is Reserved on input, returns 00h.
            For Serial/Modem a value of 00h retrieves number, while a value of
            FFh applies
            that the setting to all supported sessions of given payload type.
    byte 3: [payload activation type] modem only
            [7:4] - reserved
            [3:1] - Format of payload input buffer
            This is used to inform the BMC how the serial data is going to be
            encoded going
            to the payload so that the payload can be built.
            000b - ASCII/Raw
            001b - RTC XON/XOFF ASCII/Raw
            010b - RTC XON/XOFF binary
            011b - RTC Modem flow control binary
            100b through 111b - reserved
            [0] - Default Payload.
            1b = When set, indicates that the requested payload type is the
            default payload
            for the given instance or for all instances if the "apply to all"
            setting is used.
    Use this to shift remainder of activation data for cases where 8-bit
    activation data is
    not supported.
    byte 4: If "Payload Active" = 0, reserved (0)
            If "Payload Active" = 1, must be 0 if "Payload Instance Selector"
            is
            00h, FFh or if only one payload instance of a payload is
            supported for the channel.
            If "Payload Active" = 1, must be the instance of the payload type
            (nonzero) if
            "Payload Instance Selector" is set to a specific instance and
            multiple instances of a payload are supported for the current
            channel.
            byte 5: [payload activation type] Serial/Modem only
            [7] - reserved
            Bits for
            "if bits are clear, set is request"
            bytes which
            things are enabled and
            accepted bytes ?
            [5] - Enable Management Console access
            [4] - Enable Management Console speed negotiation
            [3] - Enable Packet discards
            [2] - Enable Buffering
            [1] - Enable Modem Connect Mode
            [0] - Enable Default Power-up Mode
            byte 6: [payload activation type] Serial/Modem only
            RTCP Minimum Timeout value.
            Value in seconds, 01h = 1 sec...FFh = 255 secs, 00h –
            Timeout always (infinite)
            byte 7: [payload activation type] Serial/Modem only
            RTCP Status timer. Value in seconds, 01h = 1 second – FFh = 255
            seconds, 00h – RTCP Status timer disabled
            byte 8: payload activation type] Serial/Modem only
            RTCP Retry Count.
            00h = Infinite retries, 01h=1 retry...FEh = 254 retries, Value =
            255 reserved.
            byte 9: [payload activation type] Serial/Modem only
            RTCP Retry Interval.
            01h = 1 second...FFh=255 seconds, 00h=don't retry.

    Response Data
    byte 1: Completion code
            [7-0] - Completion Code
            80h - Payload already active on another session (required).
            This will be returned any time an attempt is made to activate a
            payload
            type when that type is already activated for another session, and
            when
            the BMC only supports one instance of that payload type running at a
            time.
            81h - Payload type is disabled (optional). Given payload type is not
            configured to be enabled for activation.
            82h - Payload activation limit reached. Cannot activate given
            payload
            type because the maximum number of simultaneous instances of that
            payload type are already running.
            83h - Cannot activate payload with encryption.
            84h - Cannot activate payload without encryption. BMC requires
            encryption for all payloads for given privilege level.
    byte 2: [if completion code = 82h]
            [7] - reserved.
            [6:0] - Number of instances currently active for requested payload
            type. Only needs to be returned if completion code returned is due
            to
            number of instances exceeded.
    byte 3: [for between 0 and max id]
            Maximum number of valid payload instance IDs.
            for SOL instance must be 01h.
    byte 4: Payload activation status [table index 3]
            [7:5] - reserved
            [4:0] - Payload instances. Total number of simultaneous payload
            instances activated. Returns a count between 00h and 1Fh. Returns
            00h if no new activation went into place.
    byte 5: Payload active activation type
            [7:5] - reserved
            [4:0] - bit mask for payload instances activated where bit 5 = 1
            payload instance 5 currently active for the channel.
            Note: Corresponds to bit mask for channel in offset 6.
    byte 6: Payload active Channel. From table index 1
 */
   public IPMIMessage activatePayloadCommand (
         byte activateType
         , byte active
         , byte[] data
   ) {
      IPMIMessage message = new IPMIMessage();
      byte[] payloadData = new byte[6];
      payloadData[0] = activateType;
      payloadData[1] = active;
      // Copies exactly four bytes, so data must hold at least four or arraycopy throws
      // IndexOutOfBoundsException. Anything past index 3 is dropped, and the request is always six
      // bytes.
      System.arraycopy(data, 0, payloadData, 2, 4);
      // 0x18 is NetFn 06h shifted left two bits (06h << 2 = 18h), which leaves LUN 0 in the low
      // bits.
      message.setCommandAndData((byte) 0x18, (byte) 0x48, payloadData);
      return ipmiInterface.send(message);
   }

/**
 * Deactivate Payload Command
 * =========================================================================
Function Deactivate Payload
NetFn [06h]
Cmd 49h
 *
P=Present /M=Mandatory for IPMIv2.0 Imp/O=Optional/N=Not Used/x=Unknown

Request Data
 byte 1: [7:6] - reserved
[00b]
[7]   All instances – 1b = all instances option [5:0] don’t care. Use this option to deactivate
all instances of the given payload type
[5:0] – Payload Type. This is the same number as used to enable or disable the
payload.
00h= IPMI
01h = SOL
02h = reserved
03h = OEM
all other values reserved.
byte 2:  Payload Instance
[7:0]
00h retrieves the number of supported instances of given payload type on the
given channel for Serial/Modem.
For LAN this parameter is Reserved on input, returns 00h.
For Serial/Modem a value of 00h retrieves number, while a value of FFh applies
that the setting to all supported sessions of given payload type.
bytes 3-6: Payload active Session ID. A payload instance is identified by its session
ID. For response data, if given instance is not active return 00000000h

Response Data
byte 1:  Completion code
[7-0] - Completion Code
00h - Deactivate Payload successfully
80h - Payload already deactivated.
81h - Payload type is disabled (optional). Given payload type is not
configured to be enabled for activation.
 */
   public IPMIMessage deactivatePayloadCommand (
         byte activateType
         , byte active
         , byte[] data
   ) {
      IPMIMessage message = new IPMIMessage();
      byte[] payloadData = new byte[6];
      payloadData[0] = activateType;
      payloadData[1] = active;
      System.arraycopy(data, 0, payloadData, 2, 4);
      // Same six-byte layout, four-byte minimum on data and 0x18 NetFn/LUN byte as
      // activatePayloadCommand, with command 49h.
      message.setCommandAndData((byte) 0x18, (byte) 0x49, payloadData);
      return ipmiInterface.send(message);
   }

   public IPMIMessage setUserPayloadAccessCommand (
         byte channelNumber
         , byte enableSet
         , byte payloadTypeEnables
         , byte payloadInstanceEnables
         , byte reserved5
         , byte reserved6
   ) {
      IPMIMessage message = new IPMIMessage();
      // The six bytes go out unchanged and in parameter order, under the same 0x18 NetFn/LUN byte.
      message.setCommandAndData((byte) 0x18, (byte) 0x4C, new byte[]
            {
                  channelNumber
                  , enableSet
                  , payloadTypeEnables
                  , payloadInstanceEnables
                  , reserved5
                  , reserved6
            }
      );
      return ipmiInterface.send(message);
   }

   public IPMIMessage getUserPayloadAccessCommand (
         byte channelNumber
         , byte userID
   ) {
      IPMIMessage message = new IPMIMessage();
      // The request is channel number, then user ID.
      message.setCommandAndData((byte) 0x18, (byte) 0x4D, new byte[]
            {
                  channelNumber
                  , userID
            }
      );
      return ipmiInterface.send(message);
   }

   // Activates the SOL payload; when encryption is set, the encryption and authentication bits are requested.
   public boolean activateSOLPayload (boolean encryption) {
      byte[] payloadData = new byte[]
            {
                  (byte) 0x00
                  , (byte) 0x00
                  , (byte) 0x00
                  , (byte) 0x00
            };
      if (encryption) {
         // 0xC0 sets bits 7 and 6 of the first auxiliary byte. Without encryption all four
         // auxiliary bytes go out as zero.
         payloadData[0] = (byte) 0xC0;
      }
      // Payload type 01h (SOL) with instance 01h, the instance the table above requires for SOL.
      IPMIMessage message = activatePayloadCommand(
            (byte) 0x01
            , (byte) 0x01
            , payloadData
      );
      // A null reply returns false without posting any message. Only a non-zero completion code is
      // reported.
      if (message != null) {
         if (message.completionCode == (byte) 0x00) {
            return true;
         } else {
            // Codes 80h to 84h get the Activate Payload meanings. Any other code falls back to the
            // generic completion-code text.
            switch (message.completionCode) {
               case (byte) 0x80:
                  MessageCenter.getInstance().put(
                        this
                        , "Payload already active on another session (required)."
                        + "This will be returned any time an attempt is made to activate a payload"
                        + "type when that type is already activated "
                        + "for another session, and when"
                        + "the BMC only supports one instance of "
                        + "that payload type running at a time."
                  );
                  break;
               case (byte) 0x81:
                  MessageCenter.getInstance().put(
                        this
                        , "Payload type is disabled (optional). "
                        + "Given payload type is not configured to be enabled for activation."
                  );
                  break;
               case (byte) 0x82:
                  MessageCenter.getInstance().put(
                        this
                        , "Payload activation limit reached. "
                        + "Cannot activate given payload type "
                        + "because the maximum number of simultaneous instances "
                        + "of that payload type are already running."
                  );
                  break;
               case (byte) 0x83:
                  MessageCenter.getInstance().put(
                        this
                        , "Cannot activate payload with encryption."
                  );
                  break;
               case (byte) 0x84:
                  MessageCenter.getInstance().put(
                        this
                        , "Cannot activate payload without encryption. "
                        + "BMC requires encryption for all payloads for given privilege level."
                  );
                  break;
               default:
                  MessageCenter.getInstance().put(
                        this
                        , GlobalDefine.getCompletionCodeString(
                        message.completionCode));
                  break;
            }
         }
      }
      return false;
   }

   public boolean deactivateSOLPayload () {
      // Targets SOL instance 01h with four zero trailing bytes. Only 00h returns true, so 80h
      // (already deactivated) also returns false.
      IPMIMessage message = deactivatePayloadCommand(
            (byte) 0x01
            , (byte) 0x01
            , new byte[]
            {
                  (byte) 0x00
                  , (byte) 0x00
                  , (byte) 0x00
                  , (byte) 0x00
            }
      );
      if (message != null) {
         if (message.completionCode == (byte) 0x00) {
            return true;
         } else {
            switch (message.completionCode) {
               case (byte) 0x80:
                  MessageCenter.getInstance().put(
                        this
                        , "Payload already deactivated."
                  );
                  break;
               case (byte) 0x81:
                  MessageCenter.getInstance().put(
                        this
                        , "Payload type is disabled (optional). Given payload type is not" +
                              "configured to be enabled for activation."
                  );
                  break;
               default:
                  MessageCenter.getInstance().put(
                        this
                        , GlobalDefine.getCompletionCodeString(
                         message.completionCode)
                  );
                  break;
            }
         }
      }
      return false;
   }

   public boolean setEnableUserPayloadForSOL (byte userID, boolean enable) {
      // Byte 2 holds the user ID in bits 5:0 and the operation in bits 7:6, where 0x40 means
      // disable and 0 means enable. For user 3 it is 0x03 to enable and 0x43 to disable. A user ID
      // above 0x3F reaches the operation bits, so it must stay below 40h. Byte 3 value 0x02 is bit
      // 1, the bit for payload type 01h (SOL), and the last three bytes stay zero.
      IPMIMessage message = setUserPayloadAccessCommand(
            (byte) 0x01
            , (byte) (userID| (enable?0:0x40))
            , (byte) 0x02
            , (byte) 0x00
            , (byte) 0x00
            , (byte) 0x00
      );
      // A null reply returns false without posting a message.
      if (message != null) {
         if (message.completionCode == (byte) 0x00) {
            return true;
         } else {
            MessageCenter.getInstance().put(
                  this
                  , GlobalDefine.getCompletionCodeString(
                  message.completionCode)
            );
         }
      }
      return false;
   }

   /**
    * Always requests enable, never disable.
    */
   public boolean setUserPayloadForSOL (byte userID) {
      return setEnableUserPayloadForSOL (userID, true);
   }

   /**
    * Reads user payload access on channel 1 for the given user.
    */
   public boolean isSOLEnabled(byte userID) {
      IPMIMessage message = getUserPayloadAccessCommand(
            (byte) 0x01
            ,userID
      );
      if (message != null) {
         if (message.completionCode == (byte) 0x00) {
            // Tests the same bit 1 that setEnableUserPayloadForSOL writes. A reply with an empty
            // data array throws here. A failed request and a disabled SOL both return false, so
            // callers cannot tell them apart.
            return(message.data[0] & 0x02)==0x02;
         } else {
            MessageCenter.getInstance().put(
                  this
                  , GlobalDefine.getCompletionCodeString(
                  message.completionCode)
            );
         }
      } else {
         MessageCenter.getInstance().put(
               this, "Can't execute Get User access");
      }
      return false;
   }

   public static void main_org(String[] args) {
      IPMIInterfaceConfig ipmiInterfaceConfig = new IPMIInterfaceConfig();
      ipmiInterfaceConfig.setIp("203.0.113.193");
      ipmiInterfaceConfig.setUserName(StunnelUtility.testADMIN());
      ipmiInterfaceConfig.setPassword(StunnelUtility.testADMIN());
      ipmiInterfaceConfig.setPrivilege((byte) 0x04);
      ISessionController sessionController = IPMIVersion.getSessionController(ipmiInterfaceConfig);
      // Built with a null interface. setIPMIInterface must run after startup succeeds and before
      // any command is sent.
      IPMIPayloadCommand payloadCommand = new IPMIPayloadCommand(null);
      IPMINetworkInterface ipminetworkInterface = sessionController.startup(ipmiInterfaceConfig);
      if (ipminetworkInterface != null) {
         MessageCenter.getInstance().put("RMCP Login successfully");
         payloadCommand.setIPMIInterface(ipminetworkInterface);
         boolean result= payloadCommand.activateSOLPayload(true);
         MessageCenter.getInstance().put("activate payload result : "+result);
         // Deactivation is attempted only after activation succeeded.
         if (result) {
            boolean r = payloadCommand.deactivateSOLPayload();
            if (r) MessageCenter.getInstance().put("sol payload has been "
                                                         + "deactivated");
         }
         sessionController.closeSession();
      } else {
         MessageCenter.getInstance().put("Network error");
      }
   }
   public static void main_(String[] args) {
      IPMIInterfaceConfig ipmiInterfaceConfig = new IPMIInterfaceConfig();
      ipmiInterfaceConfig.setIp("203.0.113.193");
      ipmiInterfaceConfig.setUserName(StunnelUtility.testADMIN());
      ipmiInterfaceConfig.setPassword(StunnelUtility.testADMIN());
      ipmiInterfaceConfig.setPrivilege((byte) 0x04);
      ISessionController sessionController = IPMIVersion.getSessionController(ipmiInterfaceConfig);
      IPMIPayloadCommand payloadCommand = new IPMIPayloadCommand(null);
      IPMINetworkInterface ipminetworkInterface = sessionController.startup(ipmiInterfaceConfig);
      if (ipminetworkInterface != null) {
         MessageCenter.getInstance().put("RMCP Login successfully");
         payloadCommand.setIPMIInterface(ipminetworkInterface);
         // Queries user IDs 1 to 9 on channel 1 and prints each raw response.
         for(byte i=1;i<10;i++) {
            IPMIMessage message = payloadCommand.getUserPayloadAccessCommand((byte) 0x01,i);
            if (message == null) {
               System.out.println("user id ="+i+" : no response");
               continue;
            }
            System.out.println("user id ="+i+" : "+ByteUtility.bytesToHex(message.data));
         }
         sessionController.closeSession();
      } else {
         MessageCenter.getInstance().put("Network error");
      }
   }
   public static void main(String[] args) {
      IPMIInterfaceConfig ipmiInterfaceConfig = new IPMIInterfaceConfig();
      ipmiInterfaceConfig.setIp("203.0.113.157");
      ipmiInterfaceConfig.setUserName(StunnelUtility.testADMIN());
      ipmiInterfaceConfig.setPassword(StunnelUtility.testADMIN());
      ipmiInterfaceConfig.setPrivilege((byte) 0x04);
      ISessionController sessionController = IPMIVersion.getSessionController(ipmiInterfaceConfig);
      IPMIPayloadCommand payloadCommand = new IPMIPayloadCommand(null);
      IPMIMessagingCommand ipmiMessagingCommand=new IPMIMessagingCommand(null);
      IPMINetworkInterface ipminetworkInterface = sessionController.startup(ipmiInterfaceConfig);
      if (ipminetworkInterface != null) {
         MessageCenter.getInstance().put("RMCP Login successfully");
         payloadCommand.setIPMIInterface(ipminetworkInterface);
         ipmiMessagingCommand.setIPMIInterface(ipminetworkInterface);
         // The cast assumes startup returned an RMCPPlus instance; any other type throws
         // ClassCastException.
         RMCPPlus rmcpPlus=(RMCPPlus)ipminetworkInterface;
         // Looks up the user of this session, so the SOL check applies to the logged-in account.
         byte userID=ipmiMessagingCommand.getCurrentlySessionInfo(rmcpPlus.rmcpPlusSession.sessionID).getUserID();
         boolean enabled =payloadCommand.isSOLEnabled(userID);
         System.out.println("isSOLEnabled ="+enabled);
         sessionController.closeSession();
      } else {
         MessageCenter.getInstance().put("Network error");
      }
   }

}

/*
 * Holds one rack-location tag and converts it between fields, a fixed 42-byte record, display text
 * and a small local file. toRaw packs the fields in a fixed order and fromRaw unpacks the same
 * offsets, so the two methods must change together. toRaw also stamps the current time into date
 * before packing, so every serialisation updates the timestamp. The four code fields index the
 * static name tables, and each lookup falls back when a code is past the end of its table. toFile
 * and fromFile wrap the raw record with a one-byte length prefix.
 */
package com.velvera.ipmi.loc;

import com.velvera.ipmi.ByteUtility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class TagLoc {
    /**
     * Tag identifier byte that TagLocSDR puts in every record it builds and that isTagLocSDR
     * checks to recognise one.
     */
    public static byte TAGLOC_ID = (byte) 0x80;

    /**
     * Index 0 of each name table is "unspecified", and the mbType, chassisType, powerType and
     * osType bytes are read as unsigned indexes into these tables.
     */
    public static String MB_TYPE[] = { "unspecified", "MB_X9_UP", "MB_X9_DP",
      "MB_X9_MP", "MB_X8_UP","MB_X8_DP","MB_X8_MP",
      "MB_X7_UP", "MB_X7_DP","MB_X7_MP","MB_A+_UP","MB_A+_DP","MB_A+_MP",
      "MB_B9_UP", "MB_B9_DP", "MB_B9_MP", "MB_B8_UP", "MB_B8_DP",
      "MB_B8_MP", "MB_B7_UP", "MB_B7_DP", "MB_B7_MP"};

    public static String CHASSIS_TYPE[] = { "unspecified", "1U", "2U", "3U",
      "4U", "5U", "6U", "7U", "Tower", "MidTower", "MicroCloud", "1U-Twin",
      "2U-Twin", "2U-Twin2", "2U-Twin3", "SuperBlade", "CMM", "SBB", "DSS",
      "GPU Integrated"};

    public static String POWER_TYPE[] = { "unspecified", "PWS-1K01-1R",
      "PWS-1K22-1R", "PWS-1K21P-1R", "PWS-1K25P-PQ", "PWS-1K41P-1R",
      "PWS-1K41F-1R", "PWS-1K62P-1R", "PWS-1K81P-1R", "PWS-0020",
      "PWS-0043", "PWS-0043-20", "PWS-201-1H",
      "PWS-202-1H", "PWS-0019", "PWS-0021", "PWS-0055", "PWS-281-1H",
      "PWS-0054", "PWS-333-1H", "PWS-333-1H20", "PWS-0042-20", "PWS-0042-24",
      "PWS-351-1H", "PWS-361-1H", "PWS-361-1H20", "PWS-0036", "PWS-0064",
      "PWS-401-1R", "PWS-406P-1R", "PWS-0061", "PWS-0053", "PWS-0053-20",
      "PWS-451-1R", "PWS-0048", "PWS-501P-1R", "PWS-503P-1R",
      "PWS-504P-1R", "PWS-521-1H", "PWS-521-1H20", "PWS-0057",
      "PWS-561-1H", "PWS-561-1H20", "PWS-562-1H", "PWS-562-1H20",
      "PWS-563-1H", "PWS-563-1H20", "PWS-601-1H", "PWS-605P-1H",
      "PWS-651-1R", "PWS-702A-1R", "PWS-703P-1R", "PWS-704P-1R",
      "PWS-707-1S", "PWS-781-1S", "PWS-711-1R", "PWS-721P-1R",
      "PWS-741P-1R", "PWS-1K11P-1R", "PWS-920P-1R", "PWS-981-1S"};

    public static String OS_TYPE[] = { "unspecified", "Microsoft Windows",
      "Linux", "Solaris", "BSD", "IBM OS/2", "Mac OS", "Other" };


    /**
     * Each location number is packed into two bytes of the raw record, so only its low 16 bits
     * survive a round trip.
     */
    public int  dataCenter;
    public int  room;
    public int  row;
    public int  rack;

    /**
     * Single-byte fields, which toString and the formatters show as unsigned values from 0 to 255.
     */
    public byte majorNumber;
    public byte minorNumber;
    public byte mbType;
    public byte chassisType;
    public byte powerType;
    public byte osType;

    public byte[] date = new byte[4];   ///< UNIX time in
                         ///< Ascending format and
                         ///< "LSB First"

    public byte[] reserveIP = new byte[4];  ///< The IP could be dynamic and
                              ///< not reliable.
    public byte[] oemString = new byte[20];


    public void  setIP(String ip) throws Exception
    {
        StringTokenizer st= new StringTokenizer(ip, ".");
        // Bytes are written as they are parsed, so an input with too few parts still overwrites
        // the leading bytes before the exception is thrown.
        for (int i = 0; i < 4; i++)
        {
            if(st.hasMoreTokens())
            {
                // The cast keeps only the low eight bits, so "300" is stored as 44 and "256" as 0,
                // with no error.
                reserveIP[i] = (byte) Integer.parseInt(st.nextToken());
            }
            else
            {
                throw new Exception("IP format error!");
            }
        }
    }

    public String getIPString()
    {
        // Masking with 0xFF undoes sign extension, so a stored byte of -64 prints as 192.
        return (reserveIP[0]&0xFF) + "." + (reserveIP[1]&0xFF) + "." + (reserveIP[2]&0xFF) + "." + (reserveIP[3]&0xFF);
    }

    /**
     * Packs the fields into a 42-byte record: four 2-byte location numbers (0-7), six single bytes
     * (8-13), date (14-17), IP (18-21) and the 20-byte OEM string (22-41).
     */
    public byte[] toRaw(){

        byte[] raw = new byte[42];
        byte[] temp;

        temp =  new byte[2];
        ByteUtility.intTo2Bytes(temp, 0, dataCenter);
        raw[0] = temp[0];
        raw[1] = temp[1];

        temp =  new byte[2];
        ByteUtility.intTo2Bytes(temp, 0, room);
        raw[2] = temp[0];
        raw[3] = temp[1];

        temp =  new byte[2];
        ByteUtility.intTo2Bytes(temp, 0, row);
        raw[4] = temp[0];
        raw[5] = temp[1];

        temp =  new byte[2];
        ByteUtility.intTo2Bytes(temp, 0, rack);
        raw[6] = temp[0];
        raw[7] = temp[1];

        raw[8] = majorNumber;
        raw[9] = minorNumber;
        raw[10] = mbType;
        raw[11] = chassisType;
        raw[12] = powerType;
        raw[13] = osType;


        // Overwrites date with the current time before packing, so any value loaded through
        // fromRaw is replaced.
        setCurrentDateTime();
        raw[14] = date[0];
        raw[15] = date[1];
        raw[16] = date[2];
        raw[17] = date[3];

        raw[18] = reserveIP[0];
        raw[19] = reserveIP[1];
        raw[20] = reserveIP[2];
        raw[21] = reserveIP[3];

        // Copies oemString.length bytes; setOEMString always allocates 20, which is what fills the
        // record exactly up to 42.
        System.arraycopy(oemString, 0, raw, 22, oemString.length);

        return raw;
    }

    /**
     * Reads the same offsets that toRaw writes, so the input needs at least 42 bytes.
     */
    public void fromRaw(byte[] raw) {
        // A short array makes an index or copy call throw, which is caught and ignored; fields set
        // before that point keep their new values, the rest keep their old ones, and raw is not
        // updated.
        try {
            dataCenter = ByteUtility.twoBytesToInt(ByteUtility.getBytes(raw, 0, 2));
            room = ByteUtility.twoBytesToInt(ByteUtility.getBytes(raw, 2, 2));
            row = ByteUtility.twoBytesToInt(ByteUtility.getBytes(raw, 4, 2));
            rack = ByteUtility.twoBytesToInt(ByteUtility.getBytes(raw, 6, 2));

            majorNumber = raw[8];
            minorNumber = raw[9];
            mbType = raw[10];
            chassisType = raw[11];
            powerType = raw[12];
            osType = raw[13];

            date[0] = raw[14];
            date[1] = raw[15];
            date[2] = raw[16];
            date[3] = raw[17];

            reserveIP[0] = raw[18];
            reserveIP[1] = raw[19];
            reserveIP[2] = raw[20];
            reserveIP[3] = raw[21];

            System.arraycopy(raw, 22, oemString, 0, oemString.length);
            int len = oemString.length;

            // Keeps the caller's array itself, which toString prints as the last loaded record.
            this.raw = raw;
        } catch (Exception e) {
        }
    }

    @Override
    public String toString(){

        String str = "";

        str += "dataCenter    = " + dataCenter + "\n";
        str += "room          = " + room + "\n";
        str += "row           = " + row + "\n";
        str += "rack          = " + rack + "\n";
        // unsignedByte keeps a byte such as 0x80 from printing as -128.
        str += "majorNumber   = " + unsignedByte(majorNumber) + "\n";
        str += "minorNumber   = " + unsignedByte(minorNumber) + "\n";
        str += "mbType        = " + unsignedByte(mbType) + "\n";
        str += "chassisType   = " + unsignedByte(chassisType) + "\n";
        str += "powerType     = " + unsignedByte(powerType) + "\n";
        str += "osType        = " + unsignedByte(osType) + "\n";

        str += "date          = " + ByteUtility.bytesToHex(date) + "\n";
        str += "ip            = " + ByteUtility.bytesToHex(reserveIP) + "\n";
        str += "iDString      = " + ByteUtility.bytesToHex(oemString) + "\n";

        str += "raw           = " + ByteUtility.bytesToHex(raw) + "\n";

        return str;
    }

    public String toShortFormatedString() {

        String str = "";


        // Uses %2d for the location numbers and the chassis name from the lookup table, which is
        // empty for an unknown code.
        str += String.format("DC:%2d |Room:%2d |Row:%2d |Rack:%2d |Num:%s |Type: %s", dataCenter, room, row, rack, getNumberString(), getChassisTypeString()) + "\n";
        str += "-----------------------------------------------------------" + "\n";
        str += "OS          | " + getOSTypeString() + "\n";
        // The OEM bytes are decoded with the platform default charset, so the zero bytes that pad
        // a short string become part of the text.
        str += "OEM String  | " + (new String(oemString)) + "\n";
        str += "Update Time | " + getDateTimeString();

        return str;
    }

    /**
     * Gives the major number alone when minor is 0 (major 5 gives " 5"), otherwise major.minor
     * (major 5, minor 2 gives " 5.2").
     */
    public String getNumberString()
    {
        String str = "";
        if (minorNumber != 0) {
            str = String.format("%2d.%d", unsignedByte(majorNumber), unsignedByte(minorNumber));
        }
        else {
            str = String.format("%2d", unsignedByte(majorNumber));
        }

        return str;
    }

    public String toFormatedString() {

        StringBuffer sb = new StringBuffer();


        sb.append(String.format(" %-15s | %-6s \n", "Tag Field", "ID"));
        sb.append(String.format(" %-15s | %-6s \n", "---------------", "------"));
        sb.append(String.format(" %-15s | %-6s \n", "Data Center", dataCenter));
        sb.append(String.format(" %-15s | %-6s \n", "Room", room));
        sb.append(String.format(" %-15s | %-6s \n", "Row", (row)));
        sb.append(String.format(" %-15s | %-6s \n", "Rack", rack));
        sb.append(String.format(" %-15s | %-6s \n", "Number major", unsignedByte(majorNumber)));
        sb.append(String.format(" %-15s | %-6s \n", "Number minor", unsignedByte(minorNumber)));

        // Only codes below the table length are looked up; a larger code is shown as its number
        // alone, with no name.
        if(unsignedByte(mbType) < MB_TYPE.length) {
            sb.append(String.format(" %-15s | %-6s \n", "MB Type", unsignedByte(mbType) + " (" + MB_TYPE[unsignedByte(mbType)] + ")"));
        }
        else {
            sb.append(String.format(" %-15s | %-6s \n", "MB Type", unsignedByte(mbType)));
        }

        if(unsignedByte(chassisType) < CHASSIS_TYPE.length) {
            sb.append(String.format(" %-15s | %-6s \n", "Chassis Type", unsignedByte(chassisType) + " (" + CHASSIS_TYPE[unsignedByte(chassisType)] + ")"));
        }
        else {
            sb.append(String.format(" %-15s | %-6s \n", "Chassis Type", unsignedByte(chassisType)));
        }

        if(unsignedByte(powerType) < POWER_TYPE.length) {
            sb.append(String.format(" %-15s | %-6s \n", "Power Type", unsignedByte(powerType) + " (" + POWER_TYPE[unsignedByte(powerType)] + ")"));
        }
        else {
            sb.append(String.format(" %-15s | %-6s \n", "Power Type", unsignedByte(powerType)));
        }

        if(unsignedByte(osType) < OS_TYPE.length) {
            sb.append(String.format(" %-15s | %-6s \n", "OS Type", unsignedByte(osType) + " (" + OS_TYPE[unsignedByte(osType)] + ")"));
        }
        else {
            sb.append(String.format(" %-15s | %-6s \n", "OS Type", unsignedByte(osType)));
        }

        sb.append(String.format(" %-15s | %-6s \n", "Update Time", getDateTimeString()));
        sb.append(String.format(" %-15s | %-6s \n", "OEM String", (new String(oemString))));
        sb.append(String.format(" %-15s | %-6s \n", "IP (Runtime)", getIPString()));


        return sb.toString();
    }

    /**
     * Returns an empty string, not an exception, when the code is past the end of its table.
     */
    public String getMBTypeString()
    {
        String result = "";

        if(unsignedByte(mbType) < MB_TYPE.length) {
            result = MB_TYPE[unsignedByte(mbType)];
        }

        return result;
    }

    public String getChassisTypeString()
    {
        String result = "";

        if(unsignedByte(chassisType) < CHASSIS_TYPE.length) {
            result = CHASSIS_TYPE[unsignedByte(chassisType)];
        }
        return result;
    }

    public String getPowerTypeString()
    {
        String result = "";

        if(unsignedByte(powerType) < POWER_TYPE.length) {
            result = POWER_TYPE[unsignedByte(powerType)];
        }

        return result;
    }

    public String getOSTypeString()
    {
        String result = "";

        if(unsignedByte(osType) < OS_TYPE.length) {
            result = OS_TYPE[unsignedByte(osType)];
        }
        return result;
    }


    /**
     * String bytes come from the platform default charset.
     */
    public void setOEMString(String string) {
        byte[] bytes = string.getBytes();

        // A fresh zeroed array pads a short string with zero bytes up to the fixed 20.
        oemString = new byte[20];

        // Longer input is cut at 20 bytes, which can split a multi-byte character.
        if (bytes.length > oemString.length) {
            System.arraycopy(bytes, 0, oemString, 0, oemString.length);
        } else {
            System.arraycopy(bytes, 0, oemString, 0, bytes.length);
        }
    }

    /**
     * Stores whole seconds since the epoch, which is the unit getDateTimeString multiplies back by
     * 1000.
     */
    public void setCurrentDateTime() {
        long current_time = Calendar.getInstance().getTime().getTime() / 1000;
        ByteUtility.longTo4Bytes(date, 0, current_time);
    }

    public String getDateTimeString() {
        // Reads date as an unsigned 32-bit seconds count, lowest byte first.
        long unsigned_int_time = ByteUtility.fourBytesToLongByLSBFirst(date);

        // SimpleDateFormat uses the default time zone, so the same bytes print differently on
        // hosts in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date d = new Date(unsigned_int_time * 1000);
        return sdf.format(d);
    }

    /**
     * Set only by a successful fromRaw; toRaw does not fill it.
     */
    public byte[] raw;

    /**
     *
     * Save to local file
     *
     * @param file
     * @throws IOException
     * @throws FileNotFoundException
     */
    public void toFile(String file) throws IOException, FileNotFoundException {

        File tag_locationFile = new File(file);
        FileOutputStream tag_locationOut = new FileOutputStream(tag_locationFile);
        DataOutputStream tag_locationDos = new DataOutputStream(tag_locationOut);

        try {
            // Writes a one-byte length (42) and then the record; each toRaw call stamps the
            // current time again.
            tag_locationDos.writeByte(toRaw().length);
            tag_locationDos.write(toRaw());
        } finally {
            tag_locationDos.close();
            tag_locationOut.close();
        }
    }

    /**
     *
     * Load from local file
     *
     * @param filename
     * @throws IOException
     * @throws FileNotFoundException
     */
    public void fromFile(String filename) throws IOException, FileNotFoundException {


        File file = new File(filename);
        FileInputStream fis = new FileInputStream(file);
        DataInputStream dis = new DataInputStream(fis);
        int bytes_len;
        byte[] sdr_raw;
        try {
            // The first byte gives how many record bytes follow, matching the prefix toFile
            // writes.
            bytes_len = dis.readByte();
            sdr_raw = new byte[bytes_len];
            dis.readFully(sdr_raw);

            fromRaw(sdr_raw);
        } finally {
            dis.close();
            fis.close();
        }
    }

    /**
     * Widens a byte to its 0-255 value, so (byte) 0x80 becomes 128.
     */
    public int unsignedByte(byte value){
        return value & 0xFF;
    }

}

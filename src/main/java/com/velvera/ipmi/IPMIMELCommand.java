package com.velvera.ipmi;

import com.velvera.ipmi.lang.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manages Management Event Log commands
 */
public class IPMIMELCommand extends IPMICommand {
  public static final byte MEL_DOWNLOAD_OPCODE = (byte) 0x16;
  private ArrayList<Object[]> melEntryArrayList = null;

  // common pattern for MELlog
  private final Pattern checkPattern = Pattern.compile("(\\ +\\d+\\ +\\d+)");

  // HW1's pattern for MELlog
  private final Pattern hw1Pattern = Pattern.compile(".*\\ (\\d{4}\\/\\d{2}\\/\\d{2},\\d{2}\\:\\d{2}\\:\\d{2})"
      + " (\\S+) (\\S+) (\\S+) (.*)");

  // HW2's pattern for MELlog
  private final Pattern hw2Pattern = Pattern.compile("(\\d{1,4}\\/\\d{1,2}\\/\\d{1,2} \\d{1,2}\\:\\d{1,2}\\:" +
      "\\d{1,2}) (\\S{4,15}\\(?\\w?\\)?):(.*):(.*):(.*) ([a-zA-Z0-9:.]+):(\\w+)");

  // HW2's pattern for MELlog extended
  private final Pattern hw2ExPattern = Pattern.compile("(\\d{1,4}\\/\\d{1,2}\\/\\d{1,2} \\d{1,2}\\:\\d{1,2}\\:" +
      "\\d{1,2}) (\\S{4,15}\\(?\\w?\\)?):(.*):(.*):(.*) ([a-zA-Z0-9:.]+):(\\w+):(\\w+)");

  public final static int MEL_FORMAT_HW1_NORMAL = 0;
  public final static int MEL_FORMAT_HW2_NORMAL = 1;
  public final static int MEL_FORMAT_HW2_EXTEND = 2;
  public final static int MEL_FORMAT_UNKNOWN = 3;

  /**
   * IPMIMELCommand Constructor.
   * 
   * @param ival
   *          is IPMI interface
   */
  public IPMIMELCommand(IPMIInterface ival) {
    super(ival);

    melEntryArrayList = new ArrayList<Object[]>();
  }

  /**
   * Update MEL.
   * 
   * @return true
   * @throws Exception
   */
  public boolean update() throws Exception {
    return update(null);
  }
  
  /**
   * Update MEL.
   * 
   * @return true
   * @throws Exception
   */
  public boolean update(String dateFormat) throws Exception {
    byte MELLogs[];

    IPMIBMCFileCommand bmcCmd = new IPMIBMCFileCommand(ipmiInterface);

    MessageCenter.getInstance().put(this, L.t("mel.Getting_MEL_entry"));
    MELLogs = bmcCmd.generalFileDownloadbyArray(MEL_DOWNLOAD_OPCODE, false, false);

    return melParser(MELLogs, dateFormat);
  }

  /**
   * Clear MEL(SEL).
   * 
   * @return true on success or false on failure.
   */
  public boolean clear() {
    return new IPMIOEMCommand(ipmiInterface).clearSyslog();
  }

  /**
   * Get ArrayList for MEL entry.
   * 
   * @return ArrayList
   */
  public ArrayList<Object[]> getEntryArrayList() {
    // Returns the live list itself, not a copy; the next successful update clears and refills it.
    return melEntryArrayList;
  }

  /**
   * Returns the last rowNum entries, or all of them when rowNum exceeds the size. With 10 entries
   * and rowNum 3, startNum is 8 and rows 8 to 10 come back. An empty list, or rowNum 0, gives a
   * start past the end and so an IllegalArgumentException.
   */
  public ArrayList<Object[]> getEntryArrayList(int rowNum) {
    int startNum = 1;
    if (rowNum <= melEntryArrayList.size()) {
      startNum = melEntryArrayList.size() - rowNum + 1;
    }

    return getEntryArrayList(startNum, melEntryArrayList.size());
  }

  /**
   * Rows are 1-based and inclusive. endRow is clamped to the size, and a startRow past the size
   * throws. The result is a new list, but the Object[] rows in it are shared.
   */
  public ArrayList<Object[]> getEntryArrayList(int startRow, int endRow) {
    if (startRow > melEntryArrayList.size()) {
      throw new IllegalArgumentException();
    }

    ArrayList<Object[]> tmpArrayList = new ArrayList<Object[]>();
    if (endRow > melEntryArrayList.size()) {
      endRow = melEntryArrayList.size();
    }

    // Turns 1-based inclusive rows into subList's 0-based half-open range, so rows 2 to 4 become
    // subList(1, 4).
    tmpArrayList.addAll(melEntryArrayList.subList(startRow-1, endRow));

    return tmpArrayList;
  }

  /**
   * Get MEL entry size.
   * 
   * @return MEL entry size
   */
  public int getEntrySize() {
    return melEntryArrayList.size();
  }

  /**
   * Only the first line decides the format; text without a '\n' is taken whole as that line. For
   * HW1 that line is consumed from the scanner so it is not parsed as an
   * entry; an HW2 first line is itself an entry and stays.
   */
  private int checkFormatPattern(String line, Scanner scanner) {
    int newline = line.indexOf('\n');
    String firstLine = newline < 0 ? line : line.substring(0, newline);
    Matcher matcher = checkPattern.matcher(firstLine);

    if (matcher.find()) {
      scanner.nextLine();
      return MEL_FORMAT_HW1_NORMAL;

    } else if (hw2ExPattern.matcher(firstLine).find()) {
      return MEL_FORMAT_HW2_EXTEND;

    } else if (hw2Pattern.matcher(firstLine).find()) {
      return MEL_FORMAT_HW2_NORMAL;

    } else {
      return MEL_FORMAT_UNKNOWN;
    }
  }

  /**
   * Returns null for MEL_FORMAT_UNKNOWN.
   */
  private Pattern selectFormatPattern(int format) {

    if (format == MEL_FORMAT_HW1_NORMAL) {
      return hw1Pattern;

    } else if (format == MEL_FORMAT_HW2_NORMAL) {
      return hw2Pattern;

    } else if (format == MEL_FORMAT_HW2_EXTEND) {
      return hw2ExPattern;
    }

    return null;
  }

  /**
   * Parser for hardware 1/2
   * 
   * @param MELLogs
   */
  private boolean melParser(byte[] MELLogs, String dateFormat) {
    // Null or empty input returns true and keeps the entries from the last update.
    if (MELLogs == null || MELLogs.length == 0) {
      return true;

    } else {
      String line = new String(MELLogs);

      Scanner scanner = new Scanner(line);
      int melFormat = checkFormatPattern(line, scanner);
      Pattern pattern = selectFormatPattern(melFormat);
      if (pattern == null) {
        scanner.close();
        return false;
      }

      int num = 1;
      Vector<Object> vector = new Vector<Object>();

      // Cleared only after the format check, so an exception there leaves the old entries in
      // place.
      melEntryArrayList.clear();

      while (scanner.hasNextLine()) {
        line = scanner.nextLine();

        Matcher matcher = pattern.matcher(line);

        // Non-matching lines are skipped and take no row number.
        if (matcher.find()) {
          vector.clear();

          vector.add(String.valueOf(num++));

          if (melFormat == MEL_FORMAT_HW1_NORMAL) {
            vector.add(getDateTime(matcher.group(1), dateFormat));
            vector.add(matcher.group(2));
            vector.add(matcher.group(3));
            vector.add(matcher.group(4));
            vector.add(matcher.group(5));

          } else if (melFormat == MEL_FORMAT_HW2_NORMAL || melFormat == MEL_FORMAT_HW2_EXTEND) {
            // HW2 fields are reordered into the same six-column layout as HW1. Groups 4 and 5, and
            // the extended group 8, are dropped.
            vector.add(getDateTime(matcher.group(1), dateFormat));
            vector.add(matcher.group(7));
            vector.add(matcher.group(2));
            vector.add(matcher.group(6));
            vector.add(matcher.group(3));
          }

          // toArray copies, so reusing the vector does not change rows already stored.
          melEntryArrayList.add(vector.toArray());
        }
      }

      scanner.close();

      return true;
    }
  }
  
  /**
   * A null format returns dateTime unchanged, as does text that fails to parse as "yyyy/MM/dd
   * HH:mm:ss" with a space or comma before the time.
   */
  private String getDateTime(String dateTime, String formatStr) {
    if (formatStr != null) {
      SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      // An invalid formatStr pattern throws IllegalArgumentException here, outside the try.
      SimpleDateFormat sdf2 = new SimpleDateFormat(formatStr);
      
      String dateStr = null;
      
      try {
        dateStr = sdf2.format(sdf1.parse(dateTime.replace(',', ' '))).toString();
      } catch (ParseException e) {
      }
      
      if (dateStr != null) {
        dateTime = dateStr;
      }
    }
    
    return dateTime;
  } 
}

/*
 * Lists the pending BIOS attribute settings as a three-column table of command name, current value
 * and pending value, sorted by attribute key. outputList gets three maps from the helper: the
 * pending values, the attribute schemas and the current values. It makes one pass over the pending
 * keys to size the columns and a second pass to print a row per key, then adds a total row.
 * runCommand turns its boolean into status 0, or 149 with "Failed" printed.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BIOSConfigurationPendingListCommand extends BIOSConfigurationBaseCommand {

	/**
	 * FIELD_NAME labels the closing total row, and the other three are the column headers.
	 */
	public final static String FIELD_NAME = "Total attributes";
	public final static String FIELD2_NAME = "Command name";
	public final static String FIELD3_NAME = "Current value";
	public final static String FIELD4_NAME = "Pending value";

	@Override
	public void runCommand() throws Exception {

		if (!super.isCommandAvailable())
			return;

		if (outputList() == true) {
			statusCode = 0;
		} else {
			statusCode = 149;
			MOut.getForCommand(this).println("Failed");
		}
	}

	/**
	 * Returns false when any of the three helper lookups throws or returns null. An empty pending
	 * map still returns true after the empty-list message is printed.
	 */
	private boolean outputList() {
		int total_attribute_count = 0;

		Map mapSD;
		try {
			mapSD = super.getHelper().getAttributeSDCollection();
			if (mapSD == null)
				return false;
		} catch (Exception ex) {
			return false;
		}

		Map<String, BIOSAttributeSchema> schemaHashMap;
		try {
			schemaHashMap = super.getHelper().getSchemaHashMap();
			if (schemaHashMap == null)
				return false;
		} catch (Exception ex) {
			return false;
		}

		Map<String, String> mapBIOS;
		try {
			mapBIOS = super.getHelper().getAttributeMap();
			if (mapBIOS == null)
				return false;
		} catch (Exception ex) {
			return false;
		}

		// Copying into a TreeMap sorts the keys in natural order, so both passes visit the
		// attributes in the same order.
		Set set = new TreeMap(mapSD).keySet();
		if (!set.isEmpty()) {

			Iterator it = set.iterator();

			StringBuffer sb = new StringBuffer();
			Object[] item = null;

			int max_len1 = 0;
			int max_len2 = 0;

			String strName = null;
			String strValue = null;

			while (it.hasNext()) {

				strName = it.next().toString();

				// The schema map is keyed by the converted name, while both value maps are keyed
				// by the raw name.
				BIOSAttributeSchema BIOSAttributeSchema_item = schemaHashMap
						.get(super.getHelper().convertNonAsciiSymbol(strName));

				max_len1 = Math.max(max_len1, BIOSAttributeSchema_item
						.getCommandName().length());

				// both value columns share one width
				strValue = (String) mapSD.get(strName);
				max_len2 = Math.max(max_len2, strValue.length());

				strValue = mapBIOS.get(strName);
				max_len2 = Math.max(max_len2, strValue.length());
			}

			// The minimum widths fit the labels: 16 is the length of "Total attributes", and 13 is
			// the length of "Current value" and "Pending value". For example, a longest command
			// name of 10 gives 16, and a longest value of 55 is capped at 40.
			int align_len = 16;
			if (max_len1 < align_len)
				max_len1 = align_len;

			align_len = 13;
			if (max_len2 < align_len)
				max_len2 = align_len;

			int max_align_size = 40;

			if (max_len2 > max_align_size)
				max_len2 = max_align_size;

			it = set.iterator();

			String div_format = "";
			for (int idx = 0; idx < max_len1; idx++)
				div_format += "-";
			String div_format2 = "";
			for (int idx = 0; idx < max_len2; idx++)
				div_format2 += "-";
			String div_format3 = div_format2;

			// With widths 20 and 13 this gives " %-20s | %-13s | %-13s \n". The dash rules are
			// built to the same widths so the borders line up.
			String format = " %-" + max_len1 + "s | %-" + max_len2 + "s | %-"
					+ max_len2 + "s \n";

			sb.append(String.format(format, div_format, div_format2,
					div_format3));

			sb.append(String.format(format, FIELD2_NAME, FIELD3_NAME,
					FIELD4_NAME));

			sb.append(String.format(format, div_format, div_format2,
					div_format3));

			while (it.hasNext()) {
				item = new Object[3];

				strName = it.next().toString();

				String strLocalName = super.getHelper().convertNonAsciiSymbol(
						strName);

				// The current value from mapBIOS goes in the middle column, and the pending value
				// from mapSD goes in the last column.
				String strValue1 = mapBIOS.get(strName);

				strValue1 = super.getHelper().getShortenValue(strValue1);

				String strValue2 = (String) mapSD.get(strName);

				strValue2 = super.getHelper().getShortenValue(strValue2);

				BIOSAttributeSchema BIOSAttributeSchema_item = schemaHashMap
						.get(strLocalName);

				String strCommandName = BIOSAttributeSchema_item
						.getCommandName();

				strCommandName = super.getHelper().convertNonAsciiSymbol(
						strCommandName);

				item[0] = strCommandName;
				item[1] = strValue1;
				item[2] = strValue2;

				sb.append(String.format(format, item));
				total_attribute_count++;
			}

			sb.append(String.format(format, div_format, div_format2,
					div_format3));

			// The total row leaves the middle column empty and puts the count in the pending
			// column.
			sb.append(String.format(format, FIELD_NAME, "",
					String.valueOf(total_attribute_count)));

			// The whole table is built in the buffer and printed to standard output in one call,
			// not through MOut.
			System.out.print(sb.toString());
		} else {
			System.out.println("Pending setting list is empty");
		}

		return true;
	}
}

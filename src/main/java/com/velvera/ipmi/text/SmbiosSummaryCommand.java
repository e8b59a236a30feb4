/*
 * Holds the rows and counts that SmbiosCommand gathers while walking records for the "summary"
 * command, then prints them as one table. Setters append label/value rows and the add methods
 * raise counters. printSummary prints the BIOS, processor, memory and storage sections in that
 * order, and reset clears the lists and counters before the next run.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmbiosSummaryCommand {
	
	String[] baseboard;
	/**
	 * Each entry is a label/value pair; the print methods read elements 0 and 1, so every row
	 * needs at least two elements.
	 */
	ArrayList<String[]> bios = new ArrayList<String[]>();
	ArrayList<String[]> processor = new ArrayList<String[]>();
	ArrayList<String[]> memoryDevice = new ArrayList<String[]>();
	ArrayList<String[]> storage = new ArrayList<String[]>();

	/**
	 * formatTemplate1 closes each section and formatTemplate2 underlines each section title.
	 */
	String formatTemplate1 = " =========================================================\n";
	String formatTemplate2 = " ---------------------------------------------------------\n";
	
	/**
	 * These counts feed the available/total figures in the titles: "Processor (1/2)" means one of
	 * two processor records reported cores.
	 */
	int totalProcessor;
	int availableProcessor;
	int totalMemory;
	int availableMemory;

	public void setBaseboard(String[] baseboard) {
		this.baseboard = baseboard;
	}

	public void setBios(String[] bios) {
		this.bios.add(bios);
	}
	
	public void setProcessor(String[] processor) {
		this.processor.add(processor);
	}
	
	public void setMemoryDevice(String[] memoryDevice) {
		this.memoryDevice.add(memoryDevice);
	}

	public void setStorage(String[] storage) {
		this.storage.add(storage);
	}
	
	// total processor count
	public void addTotalProcessor() {
		this.totalProcessor++;
	}
	
	// available processor count
	public void addAvailableProcessor() {
		this.availableProcessor++;
	}
	
	// total memory count
	public void addTotalMemory() {
		this.totalMemory++;
	}
	// available memory count
	public void addAvailableMemory() {
		this.availableMemory++;
	}
	
	/**
	 * Clears the four row lists and four counters; baseboard keeps its value.
	 */
	public void reset() {
		bios.clear();
		processor.clear();
		memoryDevice.clear();
		storage.clear();
		totalProcessor = 0;
		availableProcessor = 0;
		totalMemory = 0;
		availableMemory = 0;
	}
	
	public void printSummary() {
		MOut.G().print("\n");
		MOut.G().print(formatTemplate1);
		MOut.G().print(toFormatedHeader("BIOS"));
		MOut.G().print(toFormatedDualString(bios));
		// Processor rows use the single-field layout, matching its short socket label and long
		// value.
		MOut.G().print(toFormatedHeader("Processor" + " (" + availableProcessor + "/" + totalProcessor + ")"));
		MOut.G().print(toFormatedString(processor));
		MOut.G().print(toFormatedHeader("Memory Device" + " (" + availableMemory + "/" + totalMemory + ")"));
		MOut.G().print(toFormatedDualString(memoryDevice));
		MOut.G().print(toFormatedHeader("Storage"));
		// With no storage rows the closing line is printed here, because toFormatedDualString,
		// which would add it, is not called.
		if (storage.isEmpty()) {
			MOut.G().print(" None \n");
			MOut.G().print(formatTemplate1);
		} else {
			MOut.G().print(toFormatedDualString(storage));
		}
	}

	String toFormatedHeader(String title) {
		StringBuffer stringBuffer = new StringBuffer();
		// The title is passed with width 60 to StringUtil.center.
		stringBuffer.append(String.format(StringUtil.center(title, 60) + "\n"));
		stringBuffer.append(String.format(formatTemplate2));
		return stringBuffer.toString();
	}
	
	// one field
	String toFormatedString(List<String[]> input) {
		StringBuffer stringBuffer = new StringBuffer();
		Iterator<String[]> iterator = input.iterator();
		while (iterator.hasNext()) {
			String[] data = iterator.next();
			// The label is left-aligned in 7 columns and the value right-aligned in 49. These are
			// minimum widths, so longer text is not cut and makes the line wider.
			stringBuffer.append(String.format(" %-7s %49s \n", data[0], data[1]));
		}
		stringBuffer.append(String.format(formatTemplate1));
		return stringBuffer.toString();
	}
	
	// dual field
	String toFormatedDualString(List<String[]> input) {
		StringBuffer stringBuffer = new StringBuffer();
		Iterator<String[]> iterator = input.iterator();
		while (iterator.hasNext()) {
			String[] data = iterator.next();
			// Two 27-column fields around a bar, the left one left-aligned and the right one
			// right-aligned; longer text widens the line.
			stringBuffer.append(String.format(" %-27s | %27s \n", data[0], data[1]));
		}
		stringBuffer.append(String.format(formatTemplate1));
		return stringBuffer.toString();
	}

}

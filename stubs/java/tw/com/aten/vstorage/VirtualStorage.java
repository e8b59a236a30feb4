/*
 * Stand-in for the KVM vendor SDK's virtual storage of one BMC (tw.com.aten.vstorage), which no
 * package registry serves. Device 1 takes a removable drive of this machine, device 2 a CD/DVD
 * drive or an ISO image file. The real SDK streams the medium to the BMC; this plain stand-in
 * checks that the drive or file exists and is readable, keeps what is mounted, and reports it.
 */
package tw.com.aten.vstorage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import tw.com.aten.bean.InfoRepository;

public class VirtualStorage {

	private static final String NONE = "None";

	/**
	 * Index 0 is "None"; a mount index of 0 means nothing is mounted, -1 that device 2 holds an
	 * ISO file.
	 */
	private Object[] dev1Array;
	private Object[] dev2Array;
	private int dev1MountIndex = 0;
	private int dev2MountIndex = 0;
	private String dev2ISO;
	private String lastMessage = "";
	private final StringBuilder log = new StringBuilder();

	VirtualStorage() {
		dev1Array = listDrives(false);
		dev2Array = listDrives(true);
	}

	/**
	 * The real SDK loads its native library and checks the user against the list that the
	 * stunnel version supports. The stand-in has no such library, so it always answers false and
	 * the callers take their fallback.
	 */
	public static boolean loadLibraryAndValidateUser(int stunnelVer, InfoRepository info) {
		return false;
	}

	/**
	 * Block devices under /sys/block: CD/DVD drives (sr*) for device 2, other removable drives for
	 * device 1.
	 */
	private static Object[] listDrives(boolean optical) {
		List<String> drives = new ArrayList<String>();
		drives.add(NONE);
		File[] blocks = new File("/sys/block").listFiles();
		if (blocks != null) {
			for (File block : blocks) {
				boolean isOptical = block.getName().startsWith("sr");
				String removable = "";
				try {
					removable = new String(Files.readAllBytes(Paths.get(block.getPath(), "removable"))).trim();
				} catch (Exception e) {
				}
				if (optical ? isOptical : (!isOptical && "1".equals(removable))) {
					drives.add("/dev/" + block.getName());
				}
			}
		}
		return drives.toArray();
	}

	private static String list(Object[] array) {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i < array.length; i++) {
			s.append(i).append(": ").append(array[i]).append(System.lineSeparator());
		}
		return s.length() == 0 ? "No device found" + System.lineSeparator() : s.toString();
	}

	private void message(String text) {
		lastMessage = text + System.lineSeparator();
		log.append(text).append(System.lineSeparator());
	}

	private static boolean readable(String path) {
		File f = new File(path);
		return f.exists() && f.canRead() && !f.isDirectory();
	}

	public String dev1List() {
		dev1Array = listDrives(false);
		return list(dev1Array);
	}

	public String dev2List() {
		dev2Array = listDrives(true);
		return list(dev2Array);
	}

	public Object[] getDev1Array() {
		return dev1Array;
	}

	public Object[] getDev2Array() {
		return dev2Array;
	}

	public boolean checkIsDev1IndexValid(int index) {
		return index > 0 && index < dev1Array.length;
	}

	public boolean checkIsDev2IndexValid(int index) {
		return index > 0 && index < dev2Array.length;
	}

	public int getDev1MountIndex() {
		return dev1MountIndex;
	}

	public int getDev2MountIndex() {
		return dev2MountIndex;
	}

	public synchronized void dev1Mount(int index) {
		if (!checkIsDev1IndexValid(index) || !readable((String) dev1Array[index])) {
			message("Device 1: can't read " + (checkIsDev1IndexValid(index) ? dev1Array[index] : "index " + index));
			return;
		}
		dev1MountIndex = index;
		message("Device 1: mounted " + dev1Array[index]);
	}

	public synchronized void dev1Unmount() {
		message(dev1MountIndex == 0 ? "Device 1: nothing mounted" : "Device 1: unmounted " + dev1Array[dev1MountIndex]);
		dev1MountIndex = 0;
	}

	public synchronized void dev2CDMount(int index) {
		if (!checkIsDev2IndexValid(index) || !readable((String) dev2Array[index])) {
			message("Device 2: can't read " + (checkIsDev2IndexValid(index) ? dev2Array[index] : "index " + index));
			return;
		}
		dev2MountIndex = index;
		dev2ISO = null;
		message("Device 2: mounted " + dev2Array[index]);
	}

	public synchronized void dev2ISOMount(String path) {
		if (!readable(path)) {
			message("Device 2: can't read " + path);
			return;
		}
		dev2MountIndex = -1;
		dev2ISO = new File(path).getAbsolutePath();
		message("Device 2: mounted " + dev2ISO);
	}

	public synchronized void dev2Unmount() {
		message(dev2MountIndex == 0 ? "Device 2: nothing mounted" : "Device 2: unmounted " + mounted2());
		dev2MountIndex = 0;
		dev2ISO = null;
	}

	private String mounted2() {
		return dev2MountIndex == -1 ? dev2ISO : String.valueOf(dev2Array[dev2MountIndex]);
	}

	/**
	 * "Device N: <mounted medium>" or "Device N: None".
	 */
	public synchronized String mountStatus(int device) {
		if (device == 1) {
			return "Device 1: " + (dev1MountIndex == 0 ? NONE : dev1Array[dev1MountIndex]);
		}
		return "Device 2: " + (dev2MountIndex == 0 ? NONE : mounted2());
	}

	public String lastMessage() {
		return lastMessage;
	}

	public String getLog() {
		return log.toString();
	}
}

/*
 * Stand-in for the KVM vendor SDK's virtual-storage manager (tw.com.aten.vstorage), which no
 * package registry serves. The real SDK redirects local drives and image files to the BMC's
 * virtual USB devices over the vendor's protocol (optionally through stunnel); this plain
 * stand-in keeps one VirtualStorage per BMC address, with the mount state that the callers ask
 * about, and reports it. No device protocol is spoken and no stunnel is started.
 */
package tw.com.aten.vstorage;

import com.velvera.ipmi.IPMIInterfaceConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class VirtualStorageManager {

	/**
	 * BMC address to the stunnel folder of a mount that runs through stunnel. The stand-in starts
	 * no stunnel, so it stays empty.
	 */
	public static Map<String, String> mountedStunnelFolderMap = new HashMap<String, String>();

	private static VirtualStorageManager instance;

	private final Map<String, VirtualStorage> storages = new TreeMap<String, VirtualStorage>();

	public static synchronized VirtualStorageManager getInstance() {
		if (instance == null) {
			instance = new VirtualStorageManager();
		}
		return instance;
	}

	public VirtualStorage getVirtualStorage(IPMIInterfaceConfig config) {
		return getVirtualStorage(config, false);
	}

	/**
	 * The storage of the BMC at config's address, made on first use; null without an address.
	 * forceStunnelVer11 only chooses the real SDK's tunnel.
	 */
	public synchronized VirtualStorage getVirtualStorage(IPMIInterfaceConfig config, boolean forceStunnelVer11) {
		if (config == null || config.getIp() == null) {
			return null;
		}
		VirtualStorage storage = storages.get(config.getIp());
		if (storage == null) {
			storage = new VirtualStorage();
			storages.put(config.getIp(), storage);
		}
		return storage;
	}

	public synchronized boolean isVirtualStorageExist(IPMIInterfaceConfig config) {
		return config != null && storages.containsKey(config.getIp());
	}

	/**
	 * One line per BMC: its address and both devices.
	 */
	public synchronized String getMountStatus() {
		StringBuilder status = new StringBuilder();
		for (Map.Entry<String, VirtualStorage> entry : storages.entrySet()) {
			status.append(entry.getKey()).append(": ").append(entry.getValue().mountStatus(1)).append(", ")
					.append(entry.getValue().mountStatus(2)).append(System.lineSeparator());
		}
		return status.length() == 0 ? "No virtual storage" + System.lineSeparator() : status.toString();
	}

	/**
	 * "Device 1: ...|Device 2: ..." for the BMC at config's address; null when it has no storage.
	 */
	public synchronized String getMountStatus(IPMIInterfaceConfig config) {
		VirtualStorage storage = config == null ? null : storages.get(config.getIp());
		if (storage == null) {
			return null;
		}
		return storage.mountStatus(1) + "|" + storage.mountStatus(2);
	}
}

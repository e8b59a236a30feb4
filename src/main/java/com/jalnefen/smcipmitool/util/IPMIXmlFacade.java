/*
 * Keeps the saved BMCs and groups, stored in group.xml in the parent of the app's files directory,
 * as a list of IPMIXmlHelper entries in memory, and turns those entries into IPMITypeBmcUnit and
 * IPMITypeGroup objects. The constructor must run first. It creates the file through
 * IPMISqlDeviceXmlTree when the file is absent, then loads the "bmc" and "bmcgroup" entries into
 * mIpmiXmlHelpers. A group entry stores only the IPs of its members as keys, so the load methods
 * resolve each key against the "bmc" entries. Each change goes first to the in-memory list through
 * IPMISqlDeviceXml and then to the file through IPMISqlDeviceXmlTree.
 */
package com.jalnefen.smcipmitool.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalnefen.smcipmitool.GlobalVariable;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;

import java.io.File;
import java.util.ArrayList;

public class IPMIXmlFacade {
	private final static String PREFIX = "[IPMIXmlFacade]";

	/**
	 * Mixed list of device and group entries, told apart by getType. Every read below works from
	 * this list, not from the file.
	 */
	private ArrayList<IPMIXmlHelper> mIpmiXmlHelpers;
	private File mFile;

    private GlobalVariable globalVariable = GlobalVariable.getInstance();

	public IPMIXmlFacade(Context context) {
		File f = new File(context.getFilesDir(), "../");
		mFile = new File(f, "group.xml");
		mIpmiXmlHelpers = new ArrayList<IPMIXmlHelper>();
		init(context);
		loadXml(context);
	}

	private void init(Context context) {
		// Runs before loadXml so the read finds a file; an empty entry list is written as its
		// first content.
		if (!mFile.exists()) {
			IPMISqlDeviceXmlTree unit = new IPMISqlDeviceXmlTree();
			unit.generateXml(new ArrayList<IPMIXmlHelper>(), context);
		}
	}

	private void loadXml(Context context) {
		IPMISqlDeviceXml unit = new IPMISqlDeviceXml();
		ArrayList<IPMIXmlHelper> bmcs = unit.getXmlItems(context, "bmc");
		// A null result for either tag is skipped, so a missing section leaves the list shorter
		// instead of failing.
		if (bmcs != null)
			mIpmiXmlHelpers.addAll(bmcs);
		ArrayList<IPMIXmlHelper> groups = unit.getXmlItems(context, "bmcgroup");
		if (groups != null)
			mIpmiXmlHelpers.addAll(groups);
	}

	/**
	 * Copies every "bmc" entry into a new IPMITypeBmcUnit. Boolean.parseBoolean turns only "true",
	 * in any case, into true, so text such as "yes" or "" gives false.
	 */
	public ArrayList<IPMITypeBmcUnit> loadBMCXml() {

		ArrayList<IPMITypeBmcUnit> bmcs = new ArrayList<IPMITypeBmcUnit>();

		for (IPMIXmlHelper xmlunit : mIpmiXmlHelpers) {
			if (xmlunit.getType().equals("bmc")) {
				IPMITypeBmcUnit bmcunit = new IPMITypeBmcUnit();
				bmcunit.setIP(xmlunit.getIP());
				bmcunit.setAlias(xmlunit.getAlias());
				bmcunit.setUser(xmlunit.getUser());
				bmcunit.setPW(xmlunit.getPW());
				bmcunit.setPort(xmlunit.getPort());
				bmcunit.setIsDNS(Boolean.parseBoolean(xmlunit.getIsDNS()));
				bmcunit.setRAKP(Boolean.parseBoolean(xmlunit.isRAKP()));
				bmcs.add(bmcunit);
			}
		}

		return bmcs;

	}

	public ArrayList<IPMITypeGroup> loadGroupsXml() {

		ArrayList<IPMITypeGroup> groups = new ArrayList<IPMITypeGroup>();

		ArrayList<IPMIXmlHelper> xmlgroups = new ArrayList<IPMIXmlHelper>();
		ArrayList<IPMIXmlHelper> xmlbmcs = new ArrayList<IPMIXmlHelper>();

		if (mIpmiXmlHelpers != null) {
			for (IPMIXmlHelper xmlunit : mIpmiXmlHelpers) {
				if (xmlunit.getType().equals("bmc"))
					xmlbmcs.add(xmlunit);
				else if (xmlunit.getType().equals("bmcgroup")) {
					xmlgroups.add(xmlunit);
				}

			}
		}

		for (IPMIXmlHelper xmlgroup : xmlgroups) {
			IPMITypeGroup group = new IPMITypeGroup();
			ArrayList<IPMITypeBmcUnit> bmcunits = new ArrayList<IPMITypeBmcUnit>();
			for (int i = 0; i < xmlgroup.getAllKey().size(); ++i) {
				for (IPMIXmlHelper xmlbmc : xmlbmcs) {

					if (xmlbmc.getIP().equals(xmlgroup.getKey(i))) {
						IPMITypeBmcUnit bmcunit = new IPMITypeBmcUnit();
						bmcunit.setIP(xmlbmc.getIP());
						bmcunit.setAlias(xmlbmc.getAlias());
						bmcunit.setUser(xmlbmc.getUser());
						bmcunit.setPW(xmlbmc.getPW());
						bmcunit.setPort(xmlbmc.getPort());
						bmcunit.setIsDNS(Boolean.parseBoolean(xmlbmc.getIsDNS()));
						bmcunit.setRAKP(Boolean.parseBoolean(xmlbmc.isRAKP()));
						bmcunits.add(bmcunit);
						break;
					}
				}
			}

			group.addAllBMCUnit(bmcunits);
			group.setName(xmlgroup.getGroupname());
			group.setUser(xmlgroup.getUser());
			group.setPW(xmlgroup.getPW());

			groups.add(group);
		}

		return groups;
	}

	/**
	 * The loop does not break, so the last group with that name wins. If none matches, xmlgroup
	 * stays the blank new helper, so the returned group has an empty name and no members.
	 */
	public IPMITypeGroup loadGroupXml(String groupname) {

        IPMILog.LogD(PREFIX,"[loadGroupXml]");

		IPMIXmlHelper xmlgroup = new IPMIXmlHelper();
		ArrayList<IPMIXmlHelper> xmlbmcs = new ArrayList<IPMIXmlHelper>();

		if (mIpmiXmlHelpers != null) {
			for (IPMIXmlHelper xmlunit : mIpmiXmlHelpers) {
				if (xmlunit.getType().equals("bmc"))
					xmlbmcs.add(xmlunit);
				else if (xmlunit.getType().equals("bmcgroup")) {
					if (xmlunit.getGroupname().equals(groupname)) {
						xmlgroup = xmlunit;
					}
				}

			}
		}

		// Side effect: the shared GlobalVariable takes the resolved name, which is empty when no
		// group matched.
		globalVariable.groupName = xmlgroup.getGroupname();

		IPMITypeGroup group = new IPMITypeGroup();
		ArrayList<IPMITypeBmcUnit> bmcunits = new ArrayList<IPMITypeBmcUnit>();
		for (int i = 0; i < xmlgroup.getAllKey().size(); ++i) {
			for (IPMIXmlHelper xmlbmc : xmlbmcs) {
				if (xmlbmc.getIP().equals(xmlgroup.getKey(i))) {
					IPMITypeBmcUnit bmcunit = new IPMITypeBmcUnit();
					bmcunit.setIP(xmlbmc.getIP());
					bmcunit.setAlias(xmlbmc.getAlias());
					bmcunit.setUser(xmlbmc.getUser());
					bmcunit.setPW(xmlbmc.getPW());
					bmcunit.setPort(xmlbmc.getPort());
					bmcunit.setIsDNS(Boolean.parseBoolean(xmlbmc.getIsDNS()));
					bmcunit.setRAKP(Boolean.parseBoolean(xmlbmc.isRAKP()));
					bmcunits.add(bmcunit);
					break;
				}
			}
		}

		group.addAllBMCUnit(bmcunits);
		group.setName(xmlgroup.getGroupname());
		group.setUser(xmlgroup.getUser());
		group.setPW(xmlgroup.getPW());
		return group;
	}

	/**
	 * Only the first group with the name is checked, because of the break below. A duplicate key
	 * returns false before anything is written. Otherwise the IP is added as a key, and a device
	 * entry with IP, alias and DNS flag is written only when no device entry has that IP. Both of
	 * those paths return true.
	 */
	public boolean addBMCToGroupXml(Context context, IPMITypeBmcUnit bmc, IPMITypeGroup group) {
		IPMISqlDeviceXml unit = new IPMISqlDeviceXml();
		IPMISqlDeviceXmlTree unitTree = new IPMISqlDeviceXmlTree();

		for (IPMIXmlHelper xmlunit : mIpmiXmlHelpers) {
			if (xmlunit.getType().equals("bmcgroup")
					&& group.getName().equals(xmlunit.getGroupname())) {
				ArrayList<String> keylist = xmlunit.getAllKey();
				for (int i = 0, length = keylist.size(); i < length; ++i) {
					if (keylist.get(i).equals(bmc.getIP())) {
						IPMILog.LogD(PREFIX, context.getText(
								R.string.common_duplicate_ip)
								+ keylist.get(i));
						IPMILog.LogD(PREFIX, bmc.getIP() + "exist in Group "
								+ group.getName());
						return false;
					}
				}
				break;
			}
		}
		String[] keywords = new String[] { "group", group.getName() };
		String[] values = new String[] { "key", bmc.getIP() };
		IPMILog.LogD(PREFIX, "add bmc to group");
		unit.addItem(keywords, values, mIpmiXmlHelpers);
		unitTree.addItem(mFile, keywords, values);

		for (IPMIXmlHelper xmlunit : mIpmiXmlHelpers) {
			if (xmlunit.getType().equals("bmc")) {
				if (bmc.getIP().equals(xmlunit.getIP())) {// BMC has existed
					IPMILog.LogD(PREFIX, bmc.getIP() + " exist in xml");
					return true;
				}
			}
		}

		keywords = new String[] { "bmc" };
		values = new String[] { "ipalias", bmc.getIP(), bmc.getAlias(), String.valueOf(bmc.getIsDNS()) };

		IPMILog.LogD(PREFIX, "add bmc to xml");
		unit.addItem(keywords, values, mIpmiXmlHelpers);
		unitTree.addItem(mFile, keywords, values);

		return true;
	}

	public boolean addBMCsToGroupXml(Context context,
			ArrayList<IPMITypeBmcUnit> bmcs, IPMITypeGroup group) {
		IPMISqlDeviceXml unit = new IPMISqlDeviceXml();
		IPMISqlDeviceXmlTree unitTree = new IPMISqlDeviceXmlTree();
		// Duplicates are removed from this copy while bmcs is iterated, so the loop avoids a
		// ConcurrentModificationException.
		ArrayList<IPMITypeBmcUnit> copybmcs = new ArrayList<IPMITypeBmcUnit>();
		copybmcs.addAll(bmcs);
		for (IPMIXmlHelper xmlunit : mIpmiXmlHelpers) {
			if (xmlunit.getType().equals("bmcgroup")
					&& group.getName().equals(xmlunit.getGroupname())) {
				ArrayList<String> keylist = xmlunit.getAllKey();
				int sizeii = keylist.size();
				// drop every BMC that is already a member of the group
				for (IPMITypeBmcUnit bmc : bmcs) {
					for (int i = 0; i < sizeii; ++i) {
						if (keylist.get(i).equals(bmc.getIP())) {
							IPMILog.LogD(PREFIX, context.getText(
									R.string.common_duplicate_ip)
									+ keylist.get(i));
							IPMILog.LogD(PREFIX, bmc.getIP()
									+ "exist in Group " + group.getName());
							copybmcs.remove(bmc);
							break;
						}
					}
				}
				break;
			}
		}
		// When every given BMC is already a member, nothing is written and the method still
		// returns true.
		if (!copybmcs.isEmpty()) {
			ArrayList<String> ips = new ArrayList<String>();
			String[] keywords = new String[] { "group", group.getName() };
			// The first slot names the attribute and the rest hold IPs. For example, with A, B and
			// C given and A already a member, this becomes ["key", B, C].
			String[] values = new String[copybmcs.size() + 1];
			values[0] = "key";
			for (int i = 0; i < copybmcs.size(); ++i) {
				values[i + 1] = copybmcs.get(i).getIP();
				ips.add(copybmcs.get(i).getIP());
			}
			IPMILog.LogD(PREFIX, "add bmcs to group");
			unit.addItem(keywords, values, mIpmiXmlHelpers);
			unitTree.addItem(mFile, keywords, values);

			// Narrows ips to the IPs that have no device entry yet. Continuing the example, if B
			// is already stored, ips becomes [C].
			for (IPMIXmlHelper xmlunit : mIpmiXmlHelpers) {
				if (xmlunit.getType().equals("bmc")) {
					for (int i = 0, length = values.length; i < length; ++i) {
						if (values[i].equals(xmlunit.getIP())) {
							// BMC has existed
							IPMILog.LogD(PREFIX, values[i] + " exist in xml");
							ips.remove(values[i]);
							break;
						}
					}
				}
			}

			// New device entries are written with only their IPs. Alias, port and DNS flag are not
			// included here, and updateBMC sets them afterwards.
			if (!ips.isEmpty()) {
				keywords = new String[] { "bmc" };
				values = new String[ips.size() + 1];
				values[0] = "ip";
				for (int i = 0; i < ips.size(); ++i) {
					values[i + 1] = ips.get(i);
				}
				IPMILog.LogD(PREFIX, "add bmcs to xml");
				unit.addItem(keywords, values, mIpmiXmlHelpers);
				unitTree.addItem(mFile, keywords, values);
			}

		}

		return true;
	}

	/**
	 * Any stored entry whose group name equals the new name stops the add. An OK-only dialog that
	 * just dismisses itself is shown, false is returned, and nothing is written.
	 */
	public boolean addGroupXml(final Context context, IPMITypeGroup group) {
		IPMISqlDeviceXml unit = new IPMISqlDeviceXml();
		IPMISqlDeviceXmlTree unitTree = new IPMISqlDeviceXmlTree();
		IPMIXmlHelper xmlunit = new IPMIXmlHelper();
		ArrayList<IPMITypeBmcUnit> bmcs = group.getAllBMCUnit();
		ArrayList<String> ips = new ArrayList<String>();

		for (IPMIXmlHelper existedunit : mIpmiXmlHelpers) {
			if (existedunit.getGroupname().equals(group.getName())) {
				new AlertDialog.Builder(context).setMessage(context.getText(R.string.common_duplicate_group) + group.getName())
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}})
						.show();
				return false;
			}
		}

		// Member IPs become the group's keys in the group's own order.
		for (IPMITypeBmcUnit bmc : bmcs) {
			ips.add(bmc.getIP());
		}
		xmlunit.setAllKey(ips);
		xmlunit.setGroupName(group.getName());
		xmlunit.setType("bmcgroup");
		xmlunit.setUser(group.getUser());
		xmlunit.setPW(group.getPW());

		unit.add("bmcgroup", xmlunit, mIpmiXmlHelpers);
		unitTree.add(mFile, "bmcgroup", xmlunit);
		return true;
	}

	/**
	 * Identifies the group by ["group", name] and lists the IPs to remove after the leading "key".
	 */
	public void delBMCsFromGroupXml(ArrayList<IPMITypeBmcUnit> bmcs,
			IPMITypeGroup group) {
		IPMISqlDeviceXml unit = new IPMISqlDeviceXml();
		IPMISqlDeviceXmlTree unitTree = new IPMISqlDeviceXmlTree();

		String[] keywords = new String[] { "group", group.getName() };

		String[] values = new String[bmcs.size() + 1];
		values[0] = "key";
		for (int i = 0; i < bmcs.size(); ++i) {
			values[i + 1] = bmcs.get(i).getIP();
		}
		unit.delItem(keywords, values, mIpmiXmlHelpers);
		unitTree.delItem(mFile, keywords, values);

	}

	public void delGroupsXml(ArrayList<IPMITypeGroup> groups) {
		IPMISqlDeviceXml unit = new IPMISqlDeviceXml();
		IPMISqlDeviceXmlTree unitTree = new IPMISqlDeviceXmlTree();

		// Groups are addressed under the "bmcgroup" tag, with their names listed after the leading
		// "group".
		String[] linkNames = new String[] { "bmcgroup" };
		String[] values = new String[groups.size() + 1];
		values[0] = "group";
		for (int i = 0; i < groups.size(); ++i) {
			values[i + 1] = groups.get(i).getName();
			mIpmiXmlHelpers.remove(groups.get(i));
		}

		unit.delItem(linkNames, values, mIpmiXmlHelpers);
		unitTree.delItem(mFile, linkNames, values);
	}

	/**
	 * The stored group is addressed by its current name. The passed IPMITypeGroup object itself
	 * keeps its old name.
	 */
	public void renameGroupXml(IPMITypeGroup selectedgroup, String newname) {
		IPMISqlDeviceXml unit = new IPMISqlDeviceXml();
		IPMISqlDeviceXmlTree unitTree = new IPMISqlDeviceXmlTree();
		String[] oldnames = new String[] { "group", selectedgroup.getName() };
		String[] newnames = new String[] { "name", newname };

		unit.updateItem(oldnames, newnames, mIpmiXmlHelpers);

		unitTree.updateItem(mFile, oldnames, newnames);
	}

	/**
	 * The caller's values array is passed through unchanged as the update pair for the group named
	 * ["group", name].
	 */
	public void updateGroupPref(IPMITypeGroup selectedgroup, String[] values) {
		IPMISqlDeviceXml unit = new IPMISqlDeviceXml();
		IPMISqlDeviceXmlTree unitTree = new IPMISqlDeviceXmlTree();
		String[] oldkey = new String[] { "group", selectedgroup.getName() };

		unit.updateItem(oldkey, values, mIpmiXmlHelpers);

		unitTree.updateItem(mFile, oldkey, values);

	}

	/**
	 * Updates the device entry with the new unit's IP (alias, port and DNS flag), then replaces
	 * the old IP with the new one in the group.
	 */
	public void updateBMC(Context context, IPMITypeGroup group, IPMITypeBmcUnit oldbmcunit, IPMITypeBmcUnit newbmcunit) {
		IPMISqlDeviceXml unit = new IPMISqlDeviceXml();
		IPMISqlDeviceXmlTree unitTree = new IPMISqlDeviceXmlTree();
		// Records whether a device entry with the new IP already existed before the group change.
		boolean tag = false;
		String[] keywords = new String[] { "device", newbmcunit.getIP() };
		String[] oldnames = new String[] { "alias", newbmcunit.getAlias() };
		String[] oldport = new String[] { "port", newbmcunit.getPort() };
		String[] oldisDNS = new String[] { "refreshIPByDNS", String.valueOf(newbmcunit.getIsDNS()) };

		for (IPMIXmlHelper xmlunit : mIpmiXmlHelpers) {
			if (xmlunit.getType().equals("bmc")) {
				if (newbmcunit.getIP().equals(xmlunit.getIP())) {// BMC has existed
					IPMILog.LogD(PREFIX, oldbmcunit.getIP()
							+ " Modify alias/port");
					unit.updateItem(keywords, oldnames, mIpmiXmlHelpers);
					unitTree.updateItem(mFile, keywords, oldnames);
					unit.updateItem(keywords, oldport, mIpmiXmlHelpers);
					unitTree.updateItem(mFile, keywords, oldport);
					unit.updateItem(keywords, oldisDNS, mIpmiXmlHelpers);
					unitTree.updateItem(mFile, keywords, oldisDNS);
					tag = true;
				}
			}
		}
		ArrayList<IPMITypeBmcUnit> bmcs = new ArrayList<IPMITypeBmcUnit>();
		bmcs.add(oldbmcunit);
		// Removes the old unit from the group first, then adds the new one through
		// addBMCsToGroupXml, reusing the same list.
		delBMCsFromGroupXml(bmcs, group);
		bmcs.remove(oldbmcunit);
		bmcs.add(newbmcunit);
		addBMCsToGroupXml(context, bmcs, group);

		// When no entry existed before, addBMCsToGroupXml has just created it with only the IP, so
		// alias, port and DNS flag are written now.
		if (!tag) {
			IPMILog.LogD(PREFIX, oldbmcunit.getIP()
					+ "Modify alias/port after added");
			unit.updateItem(keywords, oldnames, mIpmiXmlHelpers);
			unitTree.updateItem(mFile, keywords, oldnames);
			unit.updateItem(keywords, oldport, mIpmiXmlHelpers);
			unitTree.updateItem(mFile, keywords, oldport);
			unit.updateItem(keywords, oldisDNS, mIpmiXmlHelpers);
			unitTree.updateItem(mFile, keywords, oldisDNS);
		}

	}

	public void updateBMCPref(IPMITypeBmcUnit selectbmc, String[] values) {
		IPMISqlDeviceXml unit = new IPMISqlDeviceXml();
		IPMISqlDeviceXmlTree unitTree = new IPMISqlDeviceXmlTree();
		// The device entry is addressed by ["device", IP], and the caller's values are applied to
		// it as given.
		String[] key = new String[] { "device", selectbmc.getIP() };
		unit.updateItem(key, values, mIpmiXmlHelpers);
		unitTree.updateItem(mFile, key, values);
	}

}

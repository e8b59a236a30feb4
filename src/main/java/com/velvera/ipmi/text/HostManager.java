/*
 * Keeps the named hosts and host groups that the text shell works with, backed by a properties
 * file. Plain keys map to "ip" or "ip,username,encodedPassword", and keys prefixed with "*" map to
 * a comma-separated list of member names. The single instance is built eagerly and loads the file
 * in its constructor, and load() rebuilds both in-memory sets from disk again. The add and remove
 * methods update the sets and then rewrite the file through setProperty and removeProperty, each
 * of which reads and stores the whole file on every call. Passwords are stored as hex of AES-CBC
 * output keyed by the host name, so encode and decode must be given the same name.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.algo.AES_CBC_128;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class HostManager {

    /**
     * Built during class initialisation, so the file is created if absent and read the first time
     * the class is used.
     */
    private final static HostManager instance = new HostManager();
    /**
     * One cipher object is shared by encode and decode on the single instance.
     */
    private AES_CBC_128 aes = new AES_CBC_128();
    /**
     * Fixed IV used for both directions; changing it would stop passwords already in the file from
     * decoding to their stored text.
     */
    private byte iv[] = {0x08, 0x02, 0x02, 0x06, 0x03, 0x09, 0x09, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Relative path, resolved against the working directory; public and mutable, and every file
     * helper reads it at call time.
     */
    public String filename = "hosts.properties";
    /**
     * Hosts of type 0, kept in a TreeSet, so Host's natural ordering decides iteration order and
     * uniqueness.
     */
    public SortedSet hosts = new TreeSet();
    /**
     * Group entries, also Host objects (type 1), each holding its resolved members in subHosts.
     */
    public SortedSet hostGroups = new TreeSet();

    private HostManager() {
        load();
    }

    public static HostManager getInstance() {
        return instance;
    }

    /**
     * Rebuilds both sets from the file; any entry whose text fails to parse is skipped without a
     * message. Each getProperty call reopens the file, so a file with n keys is read roughly 2n+2
     * times per load.
     */
    public void load() {
        checkFile();
        hosts.clear();
        hostGroups.clear();

        // getPropertyNames returns null when the file cannot be opened or read, which leaves both
        // sets empty.
        for (Enumeration e = getPropertyNames(); e != null && e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String value = getProperty(key);
            if (!key.startsWith("*")) {
                Host host = createHostByText(key, value);
                if (host == null) {
                    continue;
                }
                hosts.add(host);
            }
        }

        // groups are resolved after all hosts are known
        for (Enumeration e = getPropertyNames(); e != null && e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String value = getProperty(key);
            if (key.startsWith("*")) {
                // Members that name another group resolve only against groups already added in
                // this loop, so a group whose entry comes later in the enumeration contributes
                // nothing.
                Host host = createHostGroupByText(key.substring(1, key.length()), value);
                if (host == null) {
                    continue;
                }
                hostGroups.add(host);
            }
        }

    }

    /**
     * Makes sure an empty file exists so the later FileInputStream opens succeed; a creation
     * failure is ignored, and the readers then log FileNotFoundException instead.
     */
    public void checkFile() {
        File f = new File(filename);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException ex) {
            }
        }
    }

    @Override
    public String toString() {
        // Headers are padded to 20 characters, but each row is Host.toString(), so row alignment
        // depends on that method.
        StringBuffer buff = new StringBuffer("Host:\n");
        buff.append(String.format("\t%-20s %-20s\n", "Host", "IP"));
        buff.append(String.format("\t%-20s %-20s\n", "----", "--"));
        Iterator iterator = hosts.iterator();
        while (iterator.hasNext()) {
            Host host = (Host) iterator.next();
            buff.append(host.toString() + "\n");
        }
        buff.append("\nHost Group:\n");
        buff.append(String.format("\t%-20s %-20s\n", "Group Name", "Host"));
        buff.append(String.format("\t%-20s %-20s\n", "----------", "----"));
        iterator = hostGroups.iterator();
        while (iterator.hasNext()) {
            Host host = (Host) iterator.next();
            buff.append(host.toString() + "\n");
        }
        return buff.toString();
    }

    /**
     * Rejects a name already used by a host or group, then persists the group as "*name" with
     * member names joined by commas. For example, members web1 and web2 of group rack give
     * "*rack=web1,web2". A group with no members is written as an empty value, which
     * createHostGroupByText reads back as an empty group.
     */
    public boolean addHostGroup(Host host) throws Exception {
        int error = isDuplicateHost(host);
        // isDuplicateHost only returns 0, 1 or 2, so every nonzero code ends in one of these two
        // throws.
        if (error != 0) {
            if (error == 1) {
                throw new Exception("Duplicated host name");
            } else if (error == 2) {
                throw new Exception("Duplicated hostGroup group name");
            }
        }
        hostGroups.add(host);

        Iterator it = host.subHosts.iterator();
        String p = "";
        // A comma is appended only while more members follow, so the list has no trailing comma.
        while (it.hasNext()) {
            Host subHost = (Host) it.next();
            p = p + subHost.getName();
            if (it.hasNext()) {
                p = p + ",";
            }
        }
        setProperty("*" + host.getName(), p);
        return true;
    }

    public boolean addHost(Host host) throws Exception {
        int error = isDuplicateHost(host);
        if (error != 0) {
            if (error == 1) {
                throw new Exception("Duplicated host name");
            } else if (error == 2) {
                throw new Exception("Duplicated host group name");
            }
        }
        hosts.add(host);

        String ip = host.getIp();
        if (host.getUsername() != null && host.getPassword() != null) {
            ip += "," + host.getUsername() + "," + encode(host.getName(), host.getPassword());
        }
        setProperty(host.getName(), ip);
        return true;
    }

    /**
     * Fails when oldName is not a host, or when newName belongs to a group or to a different host.
     * Renaming a host to its own current name is allowed, because other == host in that case.
     */
    public boolean updateHostname(String oldName, String newName) {

        Host host = findHost(oldName);
        ArrayList hgs = new ArrayList();
        Host other = findHost(newName);
        if (host == null || findHostGroup(newName) != null || (other != null && other != host)) {
            return false;
        } else {
            Iterator it = hostGroups.iterator();
            while (it.hasNext()) {
                Host hg = (Host) it.next();
                if (hg.findSubHost(oldName) != null) {
                    hgs.add(hg);
                }
            }
        }

        // The groups are gathered in the loop above, before the rename, while the host still
        // answers to oldName; after the rename each of them is asked to refresh through
        // updateProperties.
        host.updateHostName(newName);
        for (int i = 0; i < hgs.size(); ++i) {
            Host hg = (Host) hgs.get(i);
            hg.updateProperties();
        }
        return true;
    }

    /**
     * Mirrors updateHostname for groups: fails if oldName is not a group, or if newName belongs to
     * a host or to another group.
     */
    public boolean updateHostGroupname(String oldName, String newName) {
        Host host = findHostGroup(oldName);
        if (host == null) {
            return false;
        }
        Host other = findHostGroup(newName);
        if (findHost(newName) != null || (other != null && other != host)) {
            return false;
        }
        host.updateHostName(newName);
        return true;
    }

    /**
     * Strips the name from every group's members first, even when no host of that name exists. It
     * then drops the host and its key, and returns false only when no host matched.
     */
    public boolean removeHostByName(String name) {
        Iterator it = hostGroups.iterator();
        while (it.hasNext()) {
            Host hg = (Host) it.next();
            hg.removeSubHostsByName(name);
        }

        Host host = findHost(name);
        if (host != null) {
            hosts.remove(host);
            removeProperty(name);
            return true;
        }
        return false;
    }

    /**
     * Removes only the group and its "*" key; the member hosts and their entries stay.
     */
    public boolean removeGroupByName(String name) {
        Host host = findHostGroup(name);
        if (host != null) {
            hostGroups.remove(host);
            removeProperty("*" + name);
            return true;
        }
        return false;
    }

    /**
     * Returns 1 if the name is taken by a host, 2 if by a host group, else 0.
     */
    public int isDuplicateHost(Host host) {
        for (Iterator it = hosts.iterator(); it.hasNext();) {
            Host curr = (Host) it.next();
            if (curr.getName().equals(host.getName())) {
                return 1;
            }
        }

        for (Iterator it = hostGroups.iterator(); it.hasNext();) {
            Host curr = (Host) it.next();
            if (curr.getName().equals(host.getName())) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * Linear scan by exact name; returns null when no host matches.
     */
    public Host findHost(String name) {
        for (Iterator it = hosts.iterator(); it.hasNext();) {
            Host curr = (Host) it.next();
            if (curr.getName().equals(name)) {
                return curr;
            }
        }
        return null;
    }

    /**
     * Same lookup as findHost, but over the groups.
     */
    public Host findHostGroup(String name) {
        for (Iterator it = hostGroups.iterator(); it.hasNext();) {
            Host curr = (Host) it.next();
            if (curr.getName().equals(name)) {
                return curr;
            }
        }
        return null;
    }

    /**
     * Returns null for an empty name, and an empty group for an empty value. It also returns null
     * when the name already belongs to a host, a check made only for a non-empty value.
     */
    protected Host createHostGroupByText(String name, String value) {
        if (name == null || name.length() == 0) {
            return null;
        }
        if (value == null || value.length() == 0) {
            Host host = new Host();
            host.setName(name);
            host.setHostType(1);
            return host;
        }
        if (findHost(name) != null) {
            return null;
        }
        StringTokenizer tokenizer = new StringTokenizer(value, ",");
        Host host = new Host();
        host.setName(name);
        // Each trimmed token that names a host adds that Host object. A token naming an already
        // loaded group copies that group's members in, flattening rather than nesting, and unknown
        // names are dropped. For example, "web1, rack" with rack = {db1} gives {web1, db1}.
        while (tokenizer.hasMoreTokens()) {
            String hostName = tokenizer.nextToken().trim();
            Host curr = findHost(hostName);
            if (curr != null) {
                host.subHosts.add(curr);
            } else {
                curr = findHostGroup(hostName);
                if (curr != null) {
                    host.subHosts.addAll(curr.subHosts);
                }
            }
        }
        host.setHostType(1);
        return host;
    }

    /**
     * Splits the value into up to three comma tokens (ip, username, password) and ignores any
     * further tokens. StringTokenizer treats consecutive commas as a single separator, so the
     * fields after an empty one shift left.
     */
    protected Host createHostByText(String name, String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        if (name == null || name.length() == 0) {
            return null;
        }

        String ip, username, password;
        StringTokenizer tokenizer = new StringTokenizer(value, ",");
        ip = (tokenizer.hasMoreTokens()) ? tokenizer.nextToken().trim() : null;
        username = (tokenizer.hasMoreTokens()) ? tokenizer.nextToken().trim() : null;
        password = (tokenizer.hasMoreTokens()) ? tokenizer.nextToken().trim() : null;

        // The whole entry is rejected unless the first token passes IPMILanCommand.isIPAddress;
        // load then skips it.
        if (!IPMILanCommand.isIPAddress(ip)) {
            return null;
        }

        // A missing third token stays null, because decode returns null for a null password.
        password = decode(name, password);

        Host host = new Host();
        host.setName(name);
        host.setIp(ip);
        // Empty username or password fields are left unset, so HostRunCommand.helpRunCommand falls
        // back to the shell's own credentials.
        if (username != null && username.length() != 0) {
            host.setUsername(username);
        }
        if (password != null && password.length() != 0) {
            host.setPassword(password);
        }
        host.setHostType(0);
        return host;
    }

    /**
     * Builds the key from the first up to 16 bytes of the name in the default charset,
     * zero-padded, so "node1" fills 5 bytes followed by 11 zero bytes. The hex after the first
     * comma is used, or the whole string when there is no comma, because indexOf returns -1 and -1
     * + 1 is 0. If hex parsing fails or decrypt returns null, the stored text is returned
     * unchanged. The final trim removes the zero bytes that encode adds as padding.
     */
    public String decode(String name, String password) {
        if(password == null)    return null;
        byte[] key = new byte[16];
        int length = name.getBytes().length;
        System.arraycopy(name.getBytes(), 0, key, 0, length > 16 ? 16 : length);

        String hex = password.substring(password.indexOf(",") + 1, password.length());
        byte[] e;
        try {
            e = ByteUtility.toBinArray(hex);
        } catch (Exception ex) {
            return password;
        }

        byte[] d = aes.decrypt(iv, key, e);
        if (d == null) {
            return password;
        }
        return new String(d).trim();
    }

    /**
     * Zero-pads the password to a multiple of 16 bytes, and a length that is already a multiple
     * gets a full extra block. For example, 5 bytes become 16 and 16 bytes become 32. Encrypts the
     * result with the name-derived key and returns it as hex without spaces.
     */
    public String encode(String name, String password) {
        if(password == null)    return "";
        byte[] key = new byte[16];
        int length = name.getBytes().length;
        System.arraycopy(name.getBytes(), 0, key, 0, length > 16 ? 16 : length);

        int remain = (password.getBytes().length % 16);
        byte[] data = new byte[password.getBytes().length + (16 - remain)];
        System.arraycopy(password.getBytes(), 0, data, 0, password.getBytes().length);

        byte[] e = aes.encrypt(iv, key, data);
        return ByteUtility.bytesToHexNoSpace(e);
    }

    /**
     * Property names of the hosts file.
     */
    public Enumeration<String> getPropertyNames() {
        // Stays null when the file cannot be opened or read, which is why load checks for null.
        Enumeration<String> en = null;
        try {
            File file = new File(filename);
            Properties property = new SortedProperties();
            FileInputStream fis = new FileInputStream(file);
            property.load(fis);
            en = (Enumeration<String>) property.propertyNames();
            fis.close();
        } catch (FileNotFoundException e) {
            MOut.G().println(e.toString());
        } catch (IOException e) {
            MOut.G().println(e.toString());
        }
        return en;
    }

    /**
     * Reads the whole file, drops the key, and stores everything back; a key that is absent still
     * causes the file to be rewritten.
     */
    public void removeProperty(String key) {
        try {
            File file = new File(filename);
            Properties property = new SortedProperties();
            FileInputStream fis = new FileInputStream(file);

            try {
                property.load(fis);
            } finally {
                // The input must be closed before the file is reopened for writing below.
                fis.close();
            }
            property.remove(key);

            // Opening the FileOutputStream truncates the file, which is why the load has to finish
            // first.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                property.store(fos, null);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            MOut.G().println(e.toString());
        } catch (IOException e) {
            MOut.G().println(e.toString());
        }
    }

    /**
     * Same read-modify-write cycle as removeProperty; put replaces any existing value for the key.
     */
    public void setProperty(String key, String value) {
        try {

            File file = new File(filename);
            Properties property = new SortedProperties();
            FileInputStream fis = new FileInputStream(file);

            try {
                property.load(fis);
            } finally {
                fis.close();
            }
            property.put(key, value);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                property.store(fos, null);
            } finally {
                fos.close();
            }

        } catch (FileNotFoundException e) {
            MOut.G().println(e.toString());
        } catch (IOException e) {
            MOut.G().println(e.toString());
        }
    }

    /**
     * Reloads the file on each call and returns null when the key is absent or the file cannot be
     * read.
     */
    public String getProperty(String key) {
        try {
            File file = new File(filename);
            Properties property = new SortedProperties();
            FileInputStream fis = new FileInputStream(file);

            property.load(fis);
            String name = property.getProperty(key);

            fis.close();
            return name;

        } catch (FileNotFoundException e) {
            MOut.G().println(e.toString());
        } catch (IOException e) {
            MOut.G().println(e.toString());
        }
        return null;
    }

    public static void main(String[] args) {
        // This is the second load, since getInstance's constructor has already loaded the file
        // once.
        HostManager.getInstance().load();
        MOut.G().println(HostManager.getInstance().toString());
    }
}

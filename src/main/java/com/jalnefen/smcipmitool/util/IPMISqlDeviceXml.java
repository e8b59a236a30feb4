/*
 * Keeps an in-memory list of IPMIXmlHelper records that mirrors group.xml, where each record is
 * either a "bmc" device matched by IP or a "bmcgroup" matched by group name. getXmlItems parses
 * group.xml and passes the matching elements to getXmlItem, which builds one record per element.
 * add, addItem, del, delItem and updateItem then edit the caller's list in place and return that
 * same list. They take a labels array that picks the target (kind, then IP or group name) and a
 * keyValue array whose first entry names the field, with the values after it.
 */
package com.jalnefen.smcipmitool.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class IPMISqlDeviceXml {
    /**
     * Tag passed to every IPMILog call in this class.
     */
    final String PREFIX = "[SQLIPMIDeviceXml]";

    IPMISqlDeviceXml() {
    }
    //check is add type
    public ArrayList<IPMIXmlHelper> add(String type, IPMIXmlHelper item,
                                        ArrayList<IPMIXmlHelper> parseItems) {
        // Only these two types are appended; any other type returns the list unchanged, and the
        // item itself is not inspected.
        if (type.equals("bmc") ||
                type.equals("bmcgroup")) {
            parseItems.add(item);
        }
        return parseItems;
    }

    //add item to array list
    public ArrayList<IPMIXmlHelper> addItem(String[] labels, String[] keyValue,
                                            ArrayList<IPMIXmlHelper> parseItems) {
        // The size is read before anything is added, so the "group" search below only scans
        // records present on entry.
        int size = parseItems.size();
        IPMIXmlHelper item = new IPMIXmlHelper();

        if (labels[0].equals("bmc")) {
            // Each value after the field name becomes its own bmc record, e.g. {"ip","a","b"}
            // appends two records with only their IP set.
            if ("ip".equals(keyValue[0])) {
                for (int i = 1; i < keyValue.length; ++i) {
                    item = new IPMIXmlHelper();
                    item.setIP(keyValue[i]);
                    item.setType("bmc");
                    parseItems.add(item);
                }
            } else if ("ipalias".equals(keyValue[0])) {
                // The "ipalias" form needs at least four entries (name, IP, alias, DNS flag); a
                // shorter array throws ArrayIndexOutOfBoundsException.
                item.setIP(keyValue[1]);
                item.setAlias(keyValue[2]);
                item.setIsDNS(keyValue[3]);
                item.setType("bmc");
                parseItems.add(item);
            }
        } else if (labels[0].equals("bmcgroup")) {
            // keyValue[0] is not checked here; every later entry becomes a new bmcgroup record
            // holding only its name.
            for (int i = 1; i < keyValue.length; ++i) {
                item = new IPMIXmlHelper();
                item.setGroupName(keyValue[i]);
                item.setType("bmcgroup");
                parseItems.add(item);
            }
        } else if (labels[0].equals("group")) {
            for (int i = 0; i < size; ++i) {
                if (parseItems.get(i).getGroupname().equals(labels[1])) {
                    if (keyValue[0].equals("key")) {
                        for (int j = 1; j < keyValue.length; ++j) {
                            // The current key count is used as the index for each new key, so keys
                            // passed in one call get consecutive indices after the existing ones.
                            parseItems.get(i).setKey(parseItems.get(i).getAllKey().size(), keyValue[j]);
                        }
                    } else if (keyValue[0].equals("name")) {
                        parseItems.get(i).setGroupName(keyValue[1]);
                    }
                    // Only the first record with this group name is changed; later duplicates are
                    // left as they are.
                    break;
                }
            }
        }
        return parseItems;
    }
    //check is delete type
    public ArrayList<IPMIXmlHelper> del(String type, String[] labels,ArrayList<IPMIXmlHelper> parseItems){
        // At most one record is removed; breaking right after remove keeps the loop from reading
        // past the shortened list with the old size.
        int size = parseItems.size();
        if(type.equals("bmc") || type.equals("bmcgroup")){
            for (int i = 0; i < size; ++i) {
                // labels[0] chooses the match field: "device" compares IP and "group" compares
                // group name, each against labels[1].
                if (labels[0].equals("device") && parseItems.get(i).getIP().equals(labels[1])) {
                    parseItems.remove(i);
                    break;
                } else if (labels[0].equals("group") && parseItems.get(i).getGroupname().equals(labels[1])){
                    parseItems.remove(i);
                    break;
                }
            }
        }
        return parseItems;
    }


    //delete item from array list
    public ArrayList<IPMIXmlHelper> delItem(String[] labels,String[] keyValue, ArrayList<IPMIXmlHelper> parseItems) {
        if (labels[0].equals("group")) {
            int size = parseItems.size();
            for (int i = 0; i < size; ++i) {
                if (parseItems.get(i).getGroupname().equals(labels[1])) {
                    IPMIXmlHelper item;
                    item = parseItems.get(i);
                    // A group's name is its identity here, so deleting it is refused with a
                    // warning and the list is unchanged.
                    if (keyValue[0].equals("name")) {
                        IPMILog.LogW(PREFIX, "Cannot delete primary key");
                    } else if (keyValue[0].equals("key")) {
                        ArrayList<String> temp;
                        temp = item.getAllKey();
                        // For each key after the field name, only its first equal entry in the key
                        // list is removed; keys that are not present are skipped.
                        for (int k = 1; k < keyValue.length; ++k) {
                            for (int j = 0; j < temp.size(); ++j) {
                                if (temp.get(j).equals(keyValue[k])) {
                                    temp.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
            }
        } else if (labels[0].equals("bmcgroup")) {
            // Deletes every record whose group name equals keyValue[1], not only the first.
            if (keyValue[0].equals("group")) {
                for (int i = 0; i < keyValue.length; ++i) {
                    for (int j = 0; j < parseItems.size(); ++j) {
                        if (parseItems.get(j).getGroupname().equals(keyValue[1])) {
                            parseItems.remove(j);
                            // Stepping back after a removal makes the next pass check the element
                            // that shifted into this slot; without it, adjacent matches would be
                            // skipped.
                            --j;
                        }
                    }
                }
            }
        }
        return parseItems;
    }

    //update item from arraylist
    public ArrayList<IPMIXmlHelper> updateItem(String[] labels,String[] keyValue,
                                               ArrayList<IPMIXmlHelper> parseItems) {
        // Finds the first record whose IP ("device") or group name ("group") equals labels[1] and
        // sets the field named by keyValue[0] to keyValue[1].
        int size = parseItems.size();
        for (int i = 0; i < size; ++i) {
            if (labels[0].equals("device")) {
                if (parseItems.get(i).getIP().equals(labels[1])) {
                    if (keyValue[0].equals("ip")) {
                        parseItems.get(i).setIP(keyValue[1]);
                        break;
                    } else if (keyValue[0].equals("alias")) {
                        parseItems.get(i).setAlias(keyValue[1]);
                        break;
                    } else if (keyValue[0].equals("refreshIPByDNS")) {
                        parseItems.get(i).setIsDNS(keyValue[1]);
                        break;
                    } else if (keyValue[0].equals("user")) {
                        parseItems.get(i).setUser(keyValue[1]);
                        break;
                    } else if (keyValue[0].equals("password")) {
                        parseItems.get(i).setPW(keyValue[1]);
                        break;
                    } else if (keyValue[0].equals("port")) {
                        parseItems.get(i).setPort(keyValue[1]);
                        break;
                    } else if (keyValue[0].equals("rakp")) {
                        parseItems.get(i).setRAKP(keyValue[1]);
                        break;
                    }
                    // A matched device ends the search even when the field name is unknown, in
                    // which case nothing changes.
                    break;
                }
            } else if (labels[0].equals("group")) {
                if (parseItems.get(i).getGroupname().equals(labels[1])) {
                    if (keyValue[0].equals("name")) {
                        parseItems.get(i).setGroupName(keyValue[1]);
                    } else if (keyValue[0].equals("key")) {
                        // For "key", keyValue[1] is the old key and keyValue[2] its replacement;
                        // only the first equal key is replaced, and if none matches nothing
                        // changes.
                        ArrayList<String> temp = parseItems.get(i).getAllKey();
                        for (int j = 0; j < temp.size(); ++j) {
                            if (temp.get(j).equals(keyValue[1])) {
                                temp.set(j, keyValue[2]);
                                break;
                            }
                        }
                        break;
                    } else if (keyValue[0].equals("user")) {
                        parseItems.get(i).setUser(keyValue[1]);
                    } else if (keyValue[0].equals("password")) {
                        parseItems.get(i).setPW(keyValue[1]);
                    }
                }
            }
        }

        return parseItems;
    }
    //get all records of the given type from group.xml
    public ArrayList<IPMIXmlHelper> getXmlItems(Context context, String type) {

        // Resolves to the parent of the app's files directory, so the file read is
        // filesDir/../group.xml.
        File file = new File(context.getFilesDir(), "../");
        File newFile = new File(file, "group.xml");
        IPMILog.LogD(PREFIX, "getXmlItems file path = " + newFile.toString());

        //Create a new DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {

            DocumentBuilder db = dbf.newDocumentBuilder();
            // A missing or malformed file throws here and is handled by the catch below, which
            // logs it and returns null.
            Document doc = db.parse(newFile);
            Element root = doc.getDocumentElement();
            NodeList items = root.getChildNodes();
            if (items != null) {
                // Top-level children are scanned only to confirm that a bmc or bmcgroup element
                // exists; the records then come from getElementsByTagName, which returns every
                // device or group element anywhere under the root.
                for (int i = 0; i < items.getLength(); ++i) {
                    String temp = items.item(i).getNodeName().toString();
                    if (temp.equals("bmc") && type.equals("bmc") ) {
                        NodeList bmc;
                        bmc = root.getElementsByTagName("device");
                        return getXmlItem(bmc, "bmc");
                    } else if (temp.equals("bmcgroup") && type.equals("bmcgroup")) {
                        NodeList group;
                        group = root.getElementsByTagName("group");
                        return getXmlItem(group, "bmcgroup");
                    }
                }
            }

            // null, not an empty list, means no matching container, so callers have to handle both
            // null and an empty result.
            IPMILog.LogD(PREFIX, "not item in tree");
            return null;

        }catch (java.lang.Exception e){
        e.printStackTrace();
        IPMILog.LogW(PREFIX, e.toString());
        return null;
    }
    }
    //The subfunction to get the item field
    private ArrayList<IPMIXmlHelper> getXmlItem(NodeList items, String type){
        Node node;
        int rows = items.getLength();
        ArrayList<IPMIXmlHelper> item = new ArrayList<IPMIXmlHelper>();
        int index = 0;
        for (int i = 0; i < rows; ++i) {
            IPMIXmlHelper record = new IPMIXmlHelper();
            node = items.item(i);

            if(type.equals("bmc")){
                record.setType("bmc");
                NodeList list = node.getChildNodes();
                // A node with no children still yields a record, with only its type set.
                if (list.getLength() > 0) {
                    for (int j = 0; j < list.getLength(); ++j) {
                        Node child = list.item(j);
                        if (child.getNodeName().equals("ip")) {
                            record.setIP(child.getTextContent());
                        } else if (child.getNodeName().equals("alias")) {
                            record.setAlias(child.getTextContent());
                        } else if (child.getNodeName().equals("refreshIPByDNS")) {
                            record.setIsDNS(child.getTextContent());
                        } else if (child.getNodeName().equals("user")) {
                            record.setUser(child.getTextContent());
                        } else if (child.getNodeName().equals("password")) {
                            record.setPW(child.getTextContent());
                        } else if (child.getNodeName().equals("port")) {
                            record.setPort(child.getTextContent());
                        } else if (child.getNodeName().equals("rakp")) {
                            record.setRAKP(child.getTextContent());
                        }
                    }
                }
            }else if(type.equals("bmcgroup")){
                record.setType("bmcgroup");
                NodeList list = node.getChildNodes();
                if (list.getLength() > 0) {
                    // The key index restarts for each group, so <key>a</key><key>b</key> is stored
                    // at indices 0 and 1 in document order.
                    index = 0;
                    for (int j = 0; j < list.getLength(); ++j) {
                        Node child = list.item(j);
                        if (child.getNodeName().equals("key")) {
                            record.setKey(index, child.getTextContent());
                            index += 1;
                        } else if (child.getNodeName().equals("name")) {
                            record.setGroupName(child.getTextContent());
                        } else if (child.getNodeName().equals("user")) {
                            record.setUser(child.getTextContent());
                        } else if (child.getNodeName().equals("password")) {
                            record.setPW(child.getTextContent());
                        }
                    }
                }
            }

            // Every node adds a record even if none of its fields were found, so the result has
            // exactly as many entries as the node list.
            item.add(record); // add to arraylist
        }
        return item;
    }
}

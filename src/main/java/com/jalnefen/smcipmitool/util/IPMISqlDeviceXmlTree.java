/*
 * Keeps a device inventory as XML on disk: a root ipmi element holding a bmc section of device
 * entries and a bmcgroup section of group entries, each found by its key attribute. generateXml
 * writes a fresh file from a list of helpers. add, addItem, del, delItem and updateItem each parse
 * an existing file into a DOM, change it, and write the whole DOM back over the same file. One
 * static lock guards every parse-change-write cycle. The edit methods catch every Exception and
 * only log it, so a caller cannot tell whether a change reached the file.
 */
package com.jalnefen.smcipmitool.util;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

class IPMISqlDeviceXmlTree {
	private final static String PREFIX = "[SQLIPMIDeviceXmlTree]";
    /**
     * Static, so all instances share it; holding it from parse to write stops one edit from
     * reading the file between another edit's read and rewrite, which would drop one of the two
     * changes.
     */
    private static final Object sDataLock = new Object();    

	/**
	 * Has no body, so the list passed in is left as it was.
	 */
	public void Query(File xmlFile,ArrayList<IPMIXmlHelper> objxmlhelper)
	{
	}
	
	/**
	 * Appends one entry built from objhelper under the first element named Type, which must be
	 * "bmc" or "bmcgroup"; any other Type rewrites the file unchanged. A device's key attribute
	 * and ip text both come from getIP(), the value del and updateItem later match on. No rakp
	 * child is created here, unlike addItem and generateXml.
	 */
	public void add(File xmlFile, String Type , IPMIXmlHelper objhelper) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			synchronized (sDataLock) {
	 		DocumentBuilder builder = factory.newDocumentBuilder();
	 		Document document = builder.parse(xmlFile);
	 		// getElementsByTagName searches the whole document, so item(0) is the first such
	 		// section; if there is none, item(0) is null and the append throws, which is logged
	 		// before anything is written.
	 		NodeList list = document.getElementsByTagName(Type);
	 		
	 		if( Type.equals("bmc") ) {
	 			
	 			Element eledevice = document.createElement("device");
	 			Element eleip = document.createElement("ip");
	 			Element elealias = document.createElement("alias");
	 			Element eleuser = document.createElement("user");
	 			Element elepw = document.createElement("password");
	 			Element PortElement = document.createElement("port");
	 			Element elerefresh = document.createElement("refreshIPByDNS");
	 			
	 			eledevice.setAttribute("key", objhelper.getIP());			
	 			eleip.setTextContent(objhelper.getIP());
	 			elealias.setTextContent(objhelper.getAlias());
	 			eleuser.setTextContent(objhelper.getUser());
	 			elepw.setTextContent(objhelper.getPW());
	 			elerefresh.setTextContent(objhelper.getIsDNS());
	 			PortElement.setTextContent(objhelper.getPort());
	 			
	 			eledevice.appendChild(eleip);
	 			eledevice.appendChild(elealias);
	 			eledevice.appendChild(eleuser);
	 			eledevice.appendChild(elepw);
	 			eledevice.appendChild(PortElement);
	 			eledevice.appendChild(elerefresh);
	 			list.item(0).appendChild(eledevice);
	 			
	 		}else if ( Type.equals("bmcgroup")){
	 			
	 			Element elegroup = document.createElement("group");
	 			Element eleuser = document.createElement("user");
	 			Element elepw = document.createElement("password");
	 			
	 			elegroup.setAttribute("key", objhelper.getGroupname());
	 			
	 			Element elename = document.createElement("name");
	 			elename.setTextContent(objhelper.getGroupname());
	 			
	 			eleuser.setTextContent(objhelper.getUser());
	 			elepw.setTextContent(objhelper.getPW());
	 			
	 			elegroup.appendChild(elename);
	 			elegroup.appendChild(eleuser);
	 			elegroup.appendChild(elepw);
	 			// One key child per entry of getAllKey(), in list order; duplicates are written as
	 			// they are.
	 			for ( int i = 0 ; i < objhelper.getAllKey().size() ; i++ ) {
	 				
	 				Element eleiplist = document.createElement("key");	
	 				eleiplist.setTextContent(objhelper.getKey(i));
	 				elegroup.appendChild(eleiplist);	
	 				
	 			}
	 			
	 			list.item(0).appendChild(elegroup);
	 		}
	
	 		
	 		// A default Transformer does an identity copy, so the whole modified DOM replaces the
	 		// file's previous contents.
	 		TransformerFactory transfactory = TransformerFactory.newInstance();
	 		Transformer transformer = transfactory.newTransformer();
	 		
	 		StreamResult result = new StreamResult(xmlFile);
	 		DOMSource source = new DOMSource(document);
	 		transformer.transform(source, result);
			}
		}catch(Exception e)
		{		
			IPMILog.LogE(PREFIX, e.toString() );

		}
	}
	
	public void addItem(File xmlFile, String [] param, String[] value) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			synchronized (sDataLock) {
	 		DocumentBuilder builder = factory.newDocumentBuilder();
	 		Document document = builder.parse(xmlFile);
	 		// param[0] is the only tag used for lookup; in the "group" mode this list holds every
	 		// group element and param[1] picks one by key.
	 		NodeList list = document.getElementsByTagName(param[0]);
	 		int lsize = list.getLength();
	 		
	 		if( param[0].equals("bmc") ) {
	 			
	 			if( "ip".equals(value[0]) ) {
	 				for( int i = 1; i < value.length; i++ ) {
		 				Element eledevice = document.createElement("device");
			 			Element eleip = document.createElement("ip");
			 			Element elealias = document.createElement("alias");
			 			Element elerefresh = document.createElement("refreshIPByDNS");
			 			Element eleuser = document.createElement("user");
			 			Element elepw = document.createElement("password");
			 			Element PortElement = document.createElement("port");
			 			Element eleRakp = document.createElement("rakp");

			 			eledevice.setAttribute("key", value[i]);			
			 			eleip.setTextContent(value[i]);
			 			elealias.setTextContent("");
			 			elerefresh.setTextContent("");
			 			eleuser.setTextContent("");
			 			elepw.setTextContent("");
			 			PortElement.setTextContent("");
			 			eleRakp.setTextContent("");
			 			
			 			eledevice.appendChild(eleip);
			 			eledevice.appendChild(elealias);
			 			eledevice.appendChild(eleuser);
			 			eledevice.appendChild(elepw);
			 			eledevice.appendChild(PortElement);
			 			eledevice.appendChild(elerefresh);
			 			eledevice.appendChild(eleRakp);
			 			list.item(0).appendChild(eledevice);
	 				}
	 			}else if ("ipalias".equals(value[0])) {
	 				Element eledevice = document.createElement("device");
		 			Element eleip = document.createElement("ip");
		 			Element elealias = document.createElement("alias");
		 			Element elerefresh = document.createElement("refreshIPByDNS");
		 			Element eleuser = document.createElement("user");
		 			Element elepw = document.createElement("password");
		 			Element PortElement = document.createElement("port");
		 			Element eleRakp = document.createElement("rakp");

		 			eledevice.setAttribute("key", value[1]);			
		 			eleip.setTextContent(value[1]);
		 			elealias.setTextContent(value[2]);
		 			elerefresh.setTextContent(value[3]);
		 			eleuser.setTextContent("");
		 			elepw.setTextContent("");
		 			PortElement.setTextContent("");
		 			eleRakp.setTextContent("");
		 			
		 			eledevice.appendChild(eleip);
		 			eledevice.appendChild(elealias);
		 			eledevice.appendChild(eleuser);
		 			eledevice.appendChild(elepw);
		 			eledevice.appendChild(PortElement);
		 			eledevice.appendChild(elerefresh);
		 			eledevice.appendChild(eleRakp);
		 			list.item(0).appendChild(eledevice);
	 			}
	 			
	 		} else if( param[0].equals("bmcgroup") ) {
	 			
	 			// Each value[i] becomes a group whose key and name are that string, with empty
	 			// user and password and no key children.
	 			for( int i = 1; i < value.length; i++ ) {
	 				
	 				Element elegroup = document.createElement("group");
	 	 			Element elegrpname = document.createElement("name");
	 	 			Element eleuser = document.createElement("user");
	 			
		 			Element elepw = document.createElement("password");
	 				
	 			
	 				elegroup.setAttribute("key", value[i] );
	 			
	 				elegrpname.setTextContent(value[i]);
	 				eleuser.setTextContent("");
	 				elepw.setTextContent("");
	 				
	 				elegroup.appendChild(elegrpname);
	 				elegroup.appendChild(eleuser);
	 				elegroup.appendChild(elepw);
	 				list.item(0).appendChild(elegroup);
	 				
	 			}
	 			
	 		}	else if( param[0].equals("group")) {
	 			
	 			// Only the first group whose key equals param[1] is changed; an unknown key
	 			// changes nothing but still rewrites the file. Mode "key" appends one key child
	 			// per later value; "name" appends another name child without replacing the
	 			// existing one.
	 			for ( int i = 0 ; i < lsize ; i++ ) {
	 				
	 				// getNamedItem returns null for an element with no key attribute, so such an
	 				// element makes this line throw and aborts the whole edit.
	 				if( list.item(i).getAttributes().getNamedItem("key").getNodeValue().equals(param[1])) {
	 				
	 				
	 					if( value[0].equals("key")) {
	 						for ( int j = 1; j < value.length ; j++ ) {
	 							Element elekey = document.createElement("key");
	 							elekey.setTextContent(value[j]);
	 							
	 							list.item(i).appendChild(elekey);
	 						}
	 					} else if( value[0].equals("name")) {
	 						Element elename = document.createElement("name");
	 						elename.setTextContent(value[1]);
	 						list.item(i).appendChild(elename);
	 					}
	 					break;
	 				}
	 			}
	 		
	 		}
	 		
	 		TransformerFactory transfactory = TransformerFactory.newInstance();
	 		Transformer transformer = transfactory.newTransformer();
	 		
	 		StreamResult result = new StreamResult(xmlFile);
	 		DOMSource source = new DOMSource(document);
	 		transformer.transform(source, result);
			}
		}catch(Exception e)
		{		
			IPMILog.LogE(PREFIX, e.toString() );

		}
	}
	
	/**
	 * subtype[0] is the tag to search and subtype[1] the key to remove; Type only decides whether
	 * anything is done, both branches act the same, and the search spans the whole document, not
	 * one section.
	 */
	public void del(File xmlFile, String Type, String []subtype) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			synchronized (sDataLock) {
	 		DocumentBuilder builder = factory.newDocumentBuilder();
	 		Document document = builder.parse(xmlFile);
	 		
	 		if( Type.equals("bmc") ) {

	 			NodeList delnodelist = document.getElementsByTagName(subtype[0]);
				int lsize = delnodelist.getLength();
				// The list is live, so the loop stops right after the first removal; if several
				// entries share the key, only the first in document order goes.
				for ( int j = 0 ; j < lsize ; j++ ) {
					if( delnodelist.item(j).getAttributes().getNamedItem("key").getNodeValue().equals(subtype[1]) ){
						IPMILog.LogD(PREFIX, "del key = "+ delnodelist.item(j).getAttributes().getNamedItem("key").getNodeValue());
						
		 				delnodelist.item(j).getParentNode().removeChild(delnodelist.item(j));
						break;
					}
				}
	 			
	 		}else if ( Type.equals("bmcgroup") ){
	 			
	 			NodeList delnodelist = document.getElementsByTagName(subtype[0]);
				int lsize = delnodelist.getLength();
	 				
				for ( int j = 0 ; j < lsize ; j++ ) {
					if( delnodelist.item(j).getAttributes().getNamedItem("key").getNodeValue().equals(subtype[1]) ){
						IPMILog.LogD(PREFIX, "del key = "+ delnodelist.item(j).getAttributes().getNamedItem("key").getNodeValue());
						
		 				delnodelist.item(j).getParentNode().removeChild(delnodelist.item(j));
						break;
					}
				}
	 			
	 		}
	
	 		
	 		TransformerFactory transfactory = TransformerFactory.newInstance();
	 		Transformer transformer = transfactory.newTransformer();
	 		
	 		StreamResult result = new StreamResult(xmlFile);
	 		DOMSource source = new DOMSource(document);
	 		transformer.transform(source, result);
			}
		}catch(Exception e)
		{		
			IPMILog.LogE(PREFIX, e.toString() );

		}
	}
	
	public void delItem(File xmlFile, String[] Changed_id, String [] paramValue) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try	{
			synchronized (sDataLock) {
		 		DocumentBuilder builder = factory.newDocumentBuilder();
		 		Document document = builder.parse(xmlFile);
		 				 		
		 		if( Changed_id[0].equals("group") ) {
		 			NodeList list = document.getElementsByTagName(Changed_id[0]);
		 			int lsize = list.getLength();
		 			
		 			for ( int i = 0 ; i < lsize; i++ ) {
		 				/* Changed_id[0] = group, Changed_id[1] = key */
		 				if( list.item(i).getAttributes().getNamedItem("key").getNodeValue().equals(Changed_id[1]) ) {
			 				NodeList childlist = list.item(i).getChildNodes();
			 				
			 				// Walking the live child list from the end means removing child j
			 				// shifts only nodes already visited, so none is skipped.
			 				for ( int j = childlist.getLength() - 1 ; j >= 0 ; j-- ) {
			 					for ( int k = 1 ; k < paramValue.length; k++ ) { 
			 						// Name children are never deleted; when at least one value is
			 						// given, this logs a warning for each child visited and moves
			 						// on.
			 						if( paramValue[0].equals("name")) {
			 							IPMILog.LogW(PREFIX, "Cannot delete primary key");
			 							break;
			 						}
			 						else if( paramValue[0].equals(childlist.item(j).getNodeName() ) &&
		 								 paramValue[k].equals(childlist.item(j).getTextContent())) {
			 							IPMILog.LogD(PREFIX, "del = "+ childlist.item(j).getNodeName() + ", value="+ childlist.item(j).getTextContent() );
								 		childlist.item(j).getParentNode().removeChild(childlist.item(j));
								 		break;
			 						}
			 					}
			 				}
			 				break;
			 			}
		 			}
		 		}else if( Changed_id[0].equals("bmcgroup") ) {
		 			
		 			NodeList list = document.getElementsByTagName(paramValue[0]);
		 			
		 			// The same backward walk over a live list, here across the whole document, so
		 			// a removal does not skip the next element.
		 			for( int j = list.getLength() - 1 ; j >= 0 ; j-- ) {
		 				
		 				for ( int i = 0 ; i< paramValue.length ; i++ ) {
		 					
		 					if( list.item(j).getAttributes().getNamedItem("key").getNodeValue().equals(paramValue[i])) {
		 						
		 						IPMILog.LogD(PREFIX, "del = " + list.item(j).getNodeName() + ", value=" + list.item(j).getTextContent());
		 						// The break after removal keeps a removed node from being tested
		 						// against the remaining values.
		 						list.item(j).getParentNode().removeChild(list.item(j));

		 						break;
		 					}
		 				}
		 			}
		 			
		 		} 
		 		
		 		TransformerFactory transfactory = TransformerFactory.newInstance();
		 		Transformer transformer = transfactory.newTransformer();
		 		
		 		StreamResult result = new StreamResult(xmlFile);
		 		DOMSource source = new DOMSource(document);
		 		transformer.transform(source, result);
			}
		}catch(Exception e)
		{		
			IPMILog.LogE(PREFIX, e.toString() );

		}
	}
	
	public void updateItem(File xmlFile, String[] tag_arry, String [] value) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			
			synchronized (sDataLock) {
	 		DocumentBuilder builder = factory.newDocumentBuilder();
	 		Document document = builder.parse(xmlFile);
	 		
	 		if( tag_arry[0].equals("device")) {
	 			NodeList list = document.getElementsByTagName(tag_arry[0]);
	 			int lsize = list.getLength();
	 			
	 			out: for( int i = 0 ; i < lsize; i++ ) {
		 			
	 				if( list.item(i).getAttributes().getNamedItem("key").getNodeValue().equals(tag_arry[1]) ) {
	 					NodeList childlist = list.item(i).getChildNodes();
	 					int chsize = childlist.getLength();
	 					
	 					for( int j = 0 ; j < chsize; j++ ) {
	 						if( value[0].equals("ip") && childlist.item(j).getNodeName().equals("ip")) {
	 							// Changing ip also rewrites the key attribute, so later lookups in
	 							// del and updateItem find the device under its new address.
	 							list.item(i).getAttributes().getNamedItem("key").setNodeValue(value[1]);
	 							childlist.item(j).setTextContent(value[1]);
	 							break out;
	 						}else if( value[0].equals(childlist.item(j).getNodeName()) ) {
	 							childlist.item(j).setTextContent(value[1]);
	 							break out;
	 						}
	 					}
	 					// Reached only when no child matched; only the first device with that key
	 					// is changed.
	 					Element ele = document.createElement(value[0]);
	 					ele.setTextContent(value[1]);
	 					list.item(i).appendChild(ele);
	 					break;
	 				}
	 			}
	 		} else if( tag_arry[0].equals("group")) {
	 			NodeList list = document.getElementsByTagName(tag_arry[0]);
	 			int lsize = list.getLength();
	 			
	 			out: for( int i = 0 ; i < lsize; i++ ) {
		 			
	 				if( list.item(i).getAttributes().getNamedItem("key").getNodeValue().equals(tag_arry[1]) ) {
	 					NodeList childlist = list.item(i).getChildNodes();
	 					int chsize = childlist.getLength();
	 					
	 					for( int j = 0 ; j < chsize; j++ ) {
	 						if( value[0].equals("name") && childlist.item(j).getNodeName().equals("name")) {
	 							// Renaming a group keeps its key attribute equal to the new name.
	 							list.item(i).getAttributes().getNamedItem("key").setNodeValue(value[1]);
	 							childlist.item(j).setTextContent(value[1]);
	 							break out;
	 						}else if( value[0].equals("key") && childlist.item(j).getNodeName().equals("key")){
	 							
	 							// only the key whose text equals value[1] is replaced by value[2]
	 							if( value[1].equals(childlist.item(j).getTextContent())){
	 								childlist.item(j).setTextContent(value[2]);
		 							break out;
	 							}
	 							
	 						}else if( value[0].equals(childlist.item(j).getNodeName()) ) {
	 							childlist.item(j).setTextContent(value[1]);
	 							break out;
	 						}
	 					}
	 					Element ele = document.createElement(value[0]);
	 					ele.setTextContent(value[0].equals("key") && value.length > 2 ? value[2] : value[1]);
	 					list.item(i).appendChild(ele);
	 					break;
	 				}
	 			}
	 		}
	 		
	 		TransformerFactory transfactory = TransformerFactory.newInstance();
	 		Transformer transformer = transfactory.newTransformer();
	 		
	 		StreamResult result = new StreamResult(xmlFile);
	 		DOMSource source = new DOMSource(document);
	 		transformer.transform(source, result);
			}
		}catch(Exception e)
		{		
			IPMILog.LogE(PREFIX, e.toString() );

		}
		
	}

	/**
	 * Builds the inventory from elements alone and writes group.xml in the parent of the app's
	 * files directory, replacing earlier content. Entries with getType() "bmc" become devices,
	 * "bmcgroup" become groups, and any other type is dropped.
	 */
	public void generateXml(ArrayList<IPMIXmlHelper> elements, Context context) {
    	FileOutputStream fos = null;
    	
      File path = new File(context.getFilesDir(), "../");
      File poorFile = new File(path, "group.xml");
      
      ArrayList<IPMIXmlHelper> sectionDevice = new ArrayList<IPMIXmlHelper>();
      ArrayList<IPMIXmlHelper> sectionDeviceGrp = new ArrayList<IPMIXmlHelper>();
      
      try {
          IPMILog.LogD(PREFIX, "generate XML");
          // createNewFile does nothing if the file exists; FileOutputStream then truncates it
          // either way. If opening fails, fos stays null and the error is only printed.
          poorFile.createNewFile();
      } catch (IOException e1) {
          e1.printStackTrace();
      }
      
      try {
          fos = new FileOutputStream(poorFile);
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      }
      
      XmlSerializer serializer = Xml.newSerializer();
      
		synchronized (sDataLock) {
      
	      try {
	          serializer.setOutput(fos, "UTF-8");
	          serializer.startDocument("UTF-8", true);
	          serializer.startTag(null,"ipmi");
	          
	          // Partitioning first writes every device before every group, whatever their order in
	          // elements.
	          for (IPMIXmlHelper dataTemp : elements) {
	              if ( dataTemp.getType().equals("bmc")) {
	                  sectionDevice.add(dataTemp);
	              } else if (dataTemp.getType().equals("bmcgroup")) {
	                  sectionDeviceGrp.add(dataTemp);
	              }
	          } 
	          
	          serializer.startTag(null, "bmc");
	          serializer.attribute(null, "description", "device");
	          
	          // An empty list still yields an empty bmc element, so add can later find a section
	          // to append to.
	          if ( sectionDevice.size() > 0 ) {
	          	  for ( IPMIXmlHelper row : sectionDevice ) {
	          		  serializer.startTag(null, "device");
		          	  serializer.attribute(null, "key", row.getIP());
		          	  
		          	  serializer.startTag(null, "ip");
		          	  serializer.text(row.getIP());
		          	  serializer.endTag(null, "ip");
		          	  
		          	  serializer.startTag(null, "alias");
		          	  serializer.text(row.getAlias());
		          	  serializer.endTag(null, "alias");
		          	  
		          	  serializer.startTag(null, "user");
		          	  serializer.text(row.getUser());
		          	  serializer.endTag(null, "user");
		          	  
		          	  serializer.startTag(null, "password");
		          	  serializer.text(row.getPW());
		          	  serializer.endTag(null, "password");
		          	  
		          	  serializer.startTag(null, "port");
	          	      serializer.text(row.getPort());
		          	  serializer.endTag(null, "port");
	          	      
	          	      serializer.startTag(null, "refreshIPByDNS");
	          	      serializer.text(row.getIsDNS());
	          	      serializer.endTag(null, "refreshIPByDNS");
	          	      
	          	      serializer.startTag(null, "rakp");
	          	      serializer.text(row.isRAKP());
	          	      serializer.endTag(null, "rakp");
	          	      
	          	      serializer.endTag(null, "device");
	            	  
	          	  }
	          }
	          
	          serializer.endTag(null, "bmc");
	          
	          
	          serializer.startTag(null, "bmcgroup");
	          serializer.attribute(null, "description", "bmc group");
	          
	          if ( sectionDeviceGrp.size() > 0 ) {
	          	  for ( IPMIXmlHelper row : sectionDeviceGrp ) {
	          		  
	          		  serializer.startTag(null, "group");
		          	  serializer.attribute(null, "key", row.getGroupname());
		          	  
		          	  serializer.startTag(null, "name");
		          	  serializer.text(row.getGroupname());
		          	  serializer.endTag(null, "name");
		          	  
		          	  serializer.startTag(null, "user");
		          	  serializer.text(row.getUser());
		          	  serializer.endTag(null, "user");
		          	  
		          	  serializer.startTag(null, "password");
		          	  serializer.text(row.getPW());
		          	  serializer.endTag(null, "password");
		          	  
		          	  ArrayList<String> ipKeyList =  row.getAllKey();
		          	  for ( String key: ipKeyList) {
		          		  serializer.startTag(null, "key");
		          		  serializer.text(key.toString());
		          		  serializer.endTag(null, "key");
		          	  }
		          	  
		          	  serializer.endTag(null, "group");
	          	  }
	          }
	          
	          serializer.endTag(null, "bmcgroup");
	          serializer.endTag(null, "ipmi");
	          serializer.endDocument();
	          // flush pushes buffered output to fos before closing; the finally block closes it
	          // again, which has no effect on a closed stream.
	          serializer.flush();
			  fos.close();
	      } catch (IllegalArgumentException e) {
	          e.printStackTrace();
	      } catch (IllegalStateException e) {
	          e.printStackTrace();
	      } catch (IOException e) {
	          e.printStackTrace();
	      } finally {
	          if (fos != null) {
	              try {
	                  fos.close();
	              } catch (IOException e) {
	                  e.printStackTrace();
	              }
	          }
	      }
      }
   }
}

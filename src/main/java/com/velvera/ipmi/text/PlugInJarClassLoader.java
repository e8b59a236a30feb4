/*
 * Discovers and loads command plug-ins from the current working directory. A plug-in is a jar
 * whose base name also has a .properties file. load skips the one named after the tool itself,
 * loads each jar's classes through a fresh URLClassLoader, reads the class property and
 * instantiates it as a CommandPlugIn wrapped in an Argument. The classLoader field is shared
 * state: loadJarFile replaces it and load then uses it, so each jar must be loaded right before
 * its class is instantiated.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ConfigAccessor;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarFile;

public class PlugInJarClassLoader implements FileFilter {
	File jarFiles[];
	File PropertiesFiles[];
	String searchExtname = "jar";
	ClassLoader classLoader; 
	
	/**
	 * Returns the text after the last dot, or null with no dot: "a.b.jar" gives "jar", and ".jar"
	 * gives "jar".
	 */
	public String getExtname(String filename){
		int startIdx=0;
		startIdx = filename.lastIndexOf(".");
		if(startIdx==-1) return null;
		
		return filename.substring(startIdx+1, filename.length());
	}
	/**
	 * Returns the text before the last dot, or null with no dot: "a.b.jar" gives "a.b".
	 */
	public String getFilenameWithoutExt(String filename){
		int startIdx=0;
		startIdx = filename.lastIndexOf(".");
		if(startIdx==-1) return null;
		
		return filename.substring(0, startIdx);
	}

	/**
	 * find plugin jar file
	 */
	@Override
	public boolean accept(File f) {
		String ext = getExtname(f.getName());
		if (searchExtname.equalsIgnoreCase(ext)) {
			return true;
		}
		return false;
	}
	public File[] findJarFiles(){

		File dir = new File(".");
		// Reset so that accept matches jar files even if the field was changed.
		searchExtname = "jar";
		File files[] = dir.listFiles(this);

		return files;
	}

	public ArrayList<String> findPlugInFiles() {
		ArrayList<String> result = new ArrayList<String>();
		File[] files = findJarFiles();
		
		// listFiles returns null when the directory can't be read, and the null check keeps this
		// returning an empty list.
		for (int i = 0; (files != null) && (i < files.length); i++) {
			String jarFileName = getFilenameWithoutExt(files[i].getName());
			if (jarFileName != null) {
				// Resolved relative to the working directory, like the jar list.
				File propFile = new File(jarFileName +".properties");
				if (propFile.isFile()) {
					result.add(jarFileName);
				}
			}
		}
		return result;
	}
	public void loadJarFile(final String filename){
		
		try {
			AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
				@Override
				public Void run() throws Exception {
					URL myurl;
					
					myurl = (new File(filename)).toURL();
					URL urls[] = {myurl};
					// The parent is the system class loader, so plug-in classes can see classes on
					// the main classpath.
					classLoader = new URLClassLoader(urls,ClassLoader.getSystemClassLoader());
					JarFile jar = new JarFile(new File(filename));
					try {
					Enumeration enume = jar.entries();
					while(enume.hasMoreElements()){
						String classname = enume.nextElement().toString();
						// Every class entry is loaded eagerly except paths containing the listed
						// substring; "a/b/C.class" becomes "a.b.C".
						if(classname.endsWith(".class")&&classname.indexOf("nn/pp/rc/JSSE")==-1){
							classname = classname.replace('/', '.');
							classname= classname.substring(0, classname.length()-6);
							classLoader.loadClass(classname);
						}

					}
					} finally {
						jar.close();
					}
					return null;
				}
			});
		} catch (Exception e) {
			// Errors are only printed; classLoader then keeps whatever value was set before the
			// failure.
			System.out.println("Got the exception: " + e.toString());
		} 
	}
	public ArrayList<Argument> load(){
		ArrayList<Argument> result= new ArrayList<Argument>();
		// find plugin property files that have a matching jar file
		ArrayList<String> pluginNames = findPlugInFiles();
		
		for(int i =0;i<pluginNames.size();i++){
			// Compared case-insensitively against the tool's own name so its jar isn't loaded as a
			// plug-in.
			if(!SuperBladeTool.softwareName.equalsIgnoreCase(pluginNames.get(i))){
				loadJarFile(pluginNames.get(i)+".jar");
				ConfigAccessor p = new ConfigAccessor(".", pluginNames.get(i)+".properties");
				String cmdClass = p.getProperty("class");
				
				// Plug-ins without a class property are skipped.
				if(cmdClass==null||cmdClass.length()==0)continue;
				// instantiate the plugin command class
				try {
					// Uses the loader just created by loadJarFile for this jar.
					CommandPlugIn cm = (CommandPlugIn)classLoader.loadClass(cmdClass).newInstance();

					Argument arg= new Argument(cm.getName(), cm.getValue(), cm.getComment(), cm);
					// The alternate value is added only when the plug-in provides one.
					if(cm.getAlternateValue()!=null){
						arg.addAlternateValue(cm.getAlternateValue());
					}
					result.add(arg);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
	
			}
		}
		
		return result;
	}

	public static void main(String[] args) {
		
		ArrayList<Argument> arg = new PlugInJarClassLoader().load();
		
		System.out.println(arg.size());

	}

	/**
	 * Testing before using plugin loader
	 */
	public static void main_method_invoke_test(String[] args) {
		PlugInJarClassLoader dc = new PlugInJarClassLoader();
		ArrayList<String> list = dc.findPlugInFiles();
		System.out.println(list.size());
		
		dc.loadJarFile("IPMIUDPProxy.jar");
		Class cls;
		try {
			// Class.forName uses this class's own loader, not the plug-in loader created just
			// above.
			cls = Class.forName("com.velvera.ipmi.IPMIInterfaceConfig");
		
			Method method = null;
			Object classInstance = cls.newInstance();
			method = cls.getMethod("setIp",new Class[] { "".getClass() });
			method.invoke(classInstance, "123123123");
			method = cls.getMethod("getIp",new Class[] {});
			Object result = method.invoke(classInstance);
			System.out.println("return ="+result);
			System.out.println(classInstance.getClass().getName());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}
}

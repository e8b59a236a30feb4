/*
 * Builds and restores password-protected backup archives. zipDirWithPassword writes a plain zip of
 * the given files and folders to the output path, adds that zip as one AES-encrypted entry of a
 * sibling temp archive, and puts the temp archive in the output's place. unZipDirWithPassword
 * reverses this: it decrypts the entries into a sibling temp file, copies it to "tempZip" in the
 * parent of the app's files directory, and unpacks it there, skipping entries that would land
 * outside. restoreUserPrefs then reads the restored default preferences XML and writes three keys
 * back through a SharedPreferences editor.
 */
package com.jalnefen.smcipmitool.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import de.idyl.winzipaes.AesZipFileDecrypter;
import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESDecrypterBC;
import de.idyl.winzipaes.impl.AESEncrypterBC;
import de.idyl.winzipaes.impl.ExtZipEntry;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class IPMIBackUpAgentHelper {
    /**
     * Read size used by unZipWithNoPassword; addToZip declares a local constant of the same name
     * and value.
     */
    private static final int BUFFER_SIZE = 1024;
    private static final String PREFIX = "[IPMIBackUpAgentHelper]";
	/**
	 * Static, so extraction is serialized across all instances of this helper, not just one.
	 */
	private static final Object sDataLock = new Object();
    /**
     * Used only by unZipDir to find the directory that archives are unpacked into.
     */
    private final Context mContext;
    
    public IPMIBackUpAgentHelper(Context context) {
        mContext = context;
    }
    
    /**
     * Returns true once the encrypted archive has replaced the output; any exception gives false,
     * with its stack trace written to IPMIView_Log.txt under Downloads/Velvera, or to standard
     * error when that file cannot be opened.
     */
    public boolean zipDirWithPassword(File[] files, File output, String password) throws IOException {
    	String PATH = output.getAbsolutePath();
    	String PATHTMP = output.getAbsolutePath();
    	// The temp archive sits beside the output, cut at the last "/": for /sdcard/backup/a.zip
    	// it is /sdcard/backup/tempencrypted.zip.
    	PATHTMP = PATHTMP.substring(0, PATHTMP.lastIndexOf("/")) + File.separator + "tempencrypted.zip";
        AesZipFileEncrypter zip = null;

        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(PATH))) {
            zip(files, out);
            // the plain zip has to be complete before it is encrypted
            out.close();
            zip = new AesZipFileEncrypter(new File(PATHTMP), new AESEncrypterBC());
            // The whole plain zip becomes a single encrypted entry named after the output file, so
            // decryption yields a zip that must be unpacked again.
            zip.add(output, output.getName(), password);
            // The plain zip is removed and the encrypted temp file is renamed to the output's
            // name.
            output.delete();
            new File(PATHTMP).renameTo(output);
            return true;
        } catch (Exception e) {
        	PrintWriter pw = null;
            try {
                // FileOutputStream without append truncates, so the log holds only the latest
                // failure.
                pw=  new PrintWriter(new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Velvera","IPMIView_Log.txt")));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            if (pw != null) {
                e.printStackTrace(pw);
                pw.close();
            } else {
                e.printStackTrace();
            }
            return false;
        } finally {
            // The encrypter stays null when the failure came before it was created, as when
            // zipping itself throws.
            if (zip != null) {
                zip.close();
            }
        	IPMILog.LogD(PREFIX, "close ZipOutputStream and create zip " + PATH);
        }
    }

    /**
     * Files go in at the archive root under their own names; a folder gets a "name/" entry and its
     * children are added below that name, so a folder "prefs" holding "a.xml" yields "prefs/" and
     * "prefs/a.xml". Paths that are neither file nor folder are skipped, and a folder whose
     * listing fails throws NullPointerException.
     */
    public void zip(File[] file, ZipOutputStream out) throws IOException {
        for (File f : file) {
            if (f.isFile()) {
                addToZip("", f.getAbsolutePath(), out);
            } else if (f.isDirectory()) {
                out.putNextEntry(new ZipEntry(f.getName() + "/"));
                for (String subFile : Objects.requireNonNull(f.list())) {
                    addToZip(f.getName(), f.getAbsolutePath() + "/" + subFile, out);
                }
            }
        }
    }

    /**
     * The entry name is the file name alone when dir is empty, otherwise dir + "/" + name;
     * subfolders recurse with that longer prefix, so nesting of any depth is kept in entry names.
     */
    private void addToZip(String dir, String path, ZipOutputStream out) throws IOException {
        String WRITEDIR;

        final int BUFFER_SIZE = 1024;
        byte[] data = new byte[BUFFER_SIZE];

        File file = new File(path);


        if("".equals(dir)){
            WRITEDIR = file.getName();
        }else {
            WRITEDIR = dir + "/" + file.getName();
        }

        if (file.isFile()) {
            try (FileInputStream stream = new FileInputStream(file)) {
                out.putNextEntry(new ZipEntry(WRITEDIR));
                int length;
                // Only the count returned by each read is written, so the final short chunk adds
                // no stray bytes.
                while ((length = stream.read(data, 0, BUFFER_SIZE)) != -1) {
                    out.write(data, 0, length);
                }
            } finally {IPMILog.LogD(PREFIX, "close buffered input stream");}
        } else if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(WRITEDIR + "/"));
            for (String subFile : Objects.requireNonNull(file.list())) {
                addToZip(WRITEDIR, path + "/" + subFile, out);
            }
        }
    }

    /**
     * Returns the result of unpacking, or false on any exception; the decrypted temp file is
     * deleted in every case.
     */
    public boolean unZipDirWithPassword(String input, String password) throws IOException {
    	File file = new File(input);
    	String PATHTMP = file.getAbsolutePath();
    	PATHTMP = PATHTMP.substring(0, PATHTMP.lastIndexOf("/")) + File.separator + "tempdecrypted.zip";
    	File tmpFile = new File(PATHTMP);
    	IPMILog.LogD(PREFIX, "unzip " + input);
    	AesZipFileDecrypter zip = null;
    	try {
        	zip = new AesZipFileDecrypter(file, new AESDecrypterBC());

        	for(ExtZipEntry entry : zip.getEntryList()) {
        		// Each entry is decrypted with the same password into the single temp file
        		// tempdecrypted.zip.
        		zip.extractEntryWithTmpFile(entry, tmpFile, password);
        	}
        	// The decrypter is closed before unpacking starts.
        	zip.close();
            return unZipDir(PATHTMP);
    	} catch(Exception e) {
    		e.printStackTrace();
    		if (zip != null) {
    			zip.close();
    		}
    		return false;
    	} finally {
    		tmpFile.delete();
    	}

    }

    /**
     * Unpacks into the parent of getFilesDir(), the app's data directory, so an entry such as
     * "shared_prefs/x.xml" lands in the app's shared_prefs folder. The copy "tempZip" is what gets
     * unpacked and is deleted afterwards by unZipWithNoPassword.
     */
    private boolean unZipDir(String input) throws IOException {

        File folder = new File(mContext.getFilesDir(), "../");
        File tmp = new File(folder, "tempZip");

        copyFile(new File(input), tmp);
        // The trailing "/" is needed because entry names are later joined to PATH by plain string
        // concatenation.
        String PATH = folder.getAbsolutePath() + "/";
        return unZipWithNoPassword(new File(folder, "tempZip").getAbsolutePath(), PATH);

    }

    /**
     * Keeps going after a rejected or failed entry but then returns false; an I/O error outside a
     * single entry's copy ends the whole run with false. The input zip is deleted whether or not
     * it succeeds.
     */
    private boolean unZipWithNoPassword(String zipFile, String PATH) throws IOException {
        boolean result = true;
        ZipInputStream zipInputStream = null;

        try {
            FileInputStream fis = new FileInputStream(zipFile);
            zipInputStream = new ZipInputStream(new BufferedInputStream(fis));
            byte[] buffer = new byte[BUFFER_SIZE];
            synchronized (sDataLock) {
                ZipEntry ze;

                while ((ze = zipInputStream.getNextEntry()) != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int count;
                    // Entries whose resolved path leaves PATH, such as "../x", are skipped and not
                    // written.
                    if (!isInsideDir(PATH, ze.getName())) {
                        IPMILog.LogW(PREFIX, "skip zip entry outside of " + PATH);
                        result = false;
                        zipInputStream.closeEntry();
                        continue;
                    }
                    if (ze.isDirectory()) {
                        _dirChecker(ze.getName(), PATH);
                    } else {
                        String fileName = ze.getName();
                        // Opened outside the inner try, so a missing parent folder (no earlier
                        // directory entry for it) throws FileNotFoundException into the outer
                        // catch and stops all further entries.
                        FileOutputStream fout = new FileOutputStream(PATH + fileName);
                        try {
                            // Each chunk is staged in baos, written whole, then reset, so the
                            // output file receives exactly the bytes read.
                            while ((count = zipInputStream.read(buffer)) != -1) {
                                baos.write(buffer, 0, count);
                                byte[] bytes = baos.toByteArray();
                                fout.write(bytes);
                                baos.reset();
                            }

                            fout.close();
                            zipInputStream.closeEntry();
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = false;
                            fout.close();
                            zipInputStream.closeEntry();
                        }
                    }
                }
            }
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } finally {
        	zipInputStream.close();
        	new File(zipFile).delete();
        }
        return result;
    }
    
    /**
     * Canonical paths resolve "..", "." and symbolic links before the comparison. With base
     * /data/app, "a/b" resolves to /data/app/a/b and passes, while "../x" resolves to /data/x and
     * fails; the added separator keeps a sibling like /data/app2 from matching /data/app.
     */
    private static boolean isInsideDir(String base, String name) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String targetPath = new File(base, name).getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * mkdirs also creates any missing parent folders.
     */
    private void _dirChecker(String dir, String PATH) {
        File f = new File(PATH + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
    
    /**
     * Overwrites dst if it exists; the loop stops when read returns -1 at end of stream.
     */
    public void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Returns only whether deleting the source succeeded; if the copy throws, the source is left
     * in place.
     */
    public boolean renameFile(File src, File dst) throws IOException {
        copyFile(src, dst);
        return src.delete();
    }
    
    
    /**
     * Reads the default preferences file from the restored shared_prefs folder and walks only the
     * root element's direct children. Only names Hint, UserPref and PWPref are copied; other
     * names, and elements without a name attribute (which read as ""), are ignored. Returns false
     * without applying anything when the file is missing or cannot be parsed.
     */
    public boolean restoreUserPrefs(Context context) {
    	File folder = new File(context.getFilesDir(), "../");
    	File restoreSettings = new File(folder, "shared_prefs" + File.separator +"com.jalnefen.smcipmitool_preferences.xml");
    	try (InputStream fis = new FileInputStream(restoreSettings)) {
    		SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(context).edit();
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	    DocumentBuilder db = dbf.newDocumentBuilder();
    	    Document doc = db.parse(fis);
    	    Element root = doc.getDocumentElement();
    	    Node child = root.getFirstChild();
    	    while(child != null) {
    	    	if (child.getNodeType() == Node.ELEMENT_NODE) {
    	    		Element e = (Element) child;
    	    		String name = e.getAttribute("name");

    	    		switch (name) {
    	    		case "Hint":
    	    			// Hint becomes true only for the exact value "true"; any other value, or
    	    			// none, stores false.
    	    			editor.putBoolean(name, e.getAttribute("value").equals("true"));
    	    			break;
    	    			
    	    		case "UserPref":
    	    			editor.putString(name, e.getTextContent());
    	    			IPMILog.LogD(PREFIX, "user = " + e.getTextContent());
    	    			break;
    	    		case "PWPref":
    	    			editor.putString(name, e.getTextContent());
    	    			IPMILog.LogD(PREFIX, "pw restored");
    	    			break;
    	    		}      
    	    	}
    	        child = child.getNextSibling();
    	    }
    	    // apply updates the in-memory preferences at once and writes them to disk in the
    	    // background.
    	    editor.apply();
    	} catch (ParserConfigurationException | SAXException | IOException pce) {
    		String msg = pce.getMessage();
    		pce.printStackTrace();
    		IPMILog.LogW(PREFIX, "restore pref fail " + msg);
    		return false;
    	}
    	return true;
    }
}

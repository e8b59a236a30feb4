/*
 * Builds a spreadsheet workbook from one group's diagnostic results, in a folder under the public
 * Downloads directory, and then either shares it through a chooser or renames it with a time
 * suffix. exportFile shows a spinner and posts runExport to a background HandlerThread. runExport
 * writes the summary sheet into a new workbook, then reopens the file twice to append the sensor
 * sheet and then the event log sheet. It reports the outcome as a message to mHandler, which runs
 * on the constructing thread, closes the spinner and shows a dialog. mExportFrom and mGroupName
 * are set before the post and read by both the worker and the handler, and onDestroy tears
 * everything down.
 */
package com.jalnefen.smcipmitool.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.doctor.IPMIDiagnosticMessage;
import com.jalnefen.smcipmitool.type.IPMITypeDiagnosticResult.Report;
import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.type.IPMITypeSdr;
import com.jalnefen.smcipmitool.type.IPMITypeSel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * <ul>Manejador para la exportación del xls
 * <li>Comprobación de existencia de la carpeta destino
 * <li>Exportación del xls a carpeta destino
 * </ul>
 */
public class IPMIExportAgent {
	/**
	 * Tag put at the start of every log line from this class.
	 */
	private static final String PREFIX  	= "[IPMIExportAgent]";
	/**
	 * Static lock, so the share-or-report section of runExport is serialized across every instance
	 * of this class in the process.
	 */
	private static final Object sDataLock = new Object();
	
	/**
	 * Message codes for mHandler. runExport sends EXPORT_FAIL, EXPORT_DONE_SD or
	 * EXPORT_DONE_EMAIL, and handleMessage maps each code to its dialog. EXPORT_DONE_EMAIL only
	 * closes the spinner.
	 */
	private static final int EXPORT_DONE = 0;
	private static final int EXPORT_FAIL = 1;
	private static final int EMAIL_NO_ACCOUNT = 2;
	private static final int EXPORT_DONE_SD = 3;
	private static final int EXPORT_DONE_EMAIL = 4;
	
	/**
	 * Destination set by exportFile: 0 opens a share chooser with the file, and any other value
	 * keeps it on storage and renames it. It stays -1 until the first exportFile call.
	 */
	private int mExportFrom = -1;
	/**
	 * Group whose diagnostic results are exported, also used as the workbook's file name; string
	 * concatenation turns a null group into the name "null".
	 */
	private String mGroupName;
	
	/**
	 * Font family applied by every cell style builder below.
	 */
	private final String FONT_NAME = "Calibri";
		
	/**
	 * Used for strings, dialogs, the FileProvider URI and starting the chooser. It must be able to
	 * show dialogs.
	 */
	private final Context mContext;
	/**
	 * Spinner opened by exportFile and closed by mHandler or onDestroy.
	 */
	private ProgressDialog mPrgDialog;
	/**
	 * Used only to rename the saved file in the EXPORT_DONE_SD case; onDestroy sets it to null.
	 */
	private IPMIBackUpAgentHelper mIpmiBackUpAgentHelper;
		
    /**
     * Worker thread for runExport, so building the workbook and doing file I/O stay off the
     * caller's thread.
     */
    private HandlerThread mThread;
    private Handler mThreadHandler;
    
    /**
     * Prepara la carpeta destino y el hilo de exportación
     * 
     */	
	public IPMIExportAgent(Context context) {
		mContext = context;
		// Tries to create the destination folder now. Failure is only logged, because runExport
		// checks the folder again before writing.
		createDir();
		
		mIpmiBackUpAgentHelper = new IPMIBackUpAgentHelper(mContext);
		// The thread must be started before getLooper, which blocks until the looper exists. The
		// handler then queues work onto that thread.
		mThread = new HandlerThread("Export Agent");
		mThread.start();
		mThreadHandler = new Handler(mThread.getLooper());
	}
	
	/**
	 * Public entry point that records the destination and group, then queues the export.
	 * Precondition: it must not be called after onDestroy, because mThreadHandler is null by then.
	 */
	public void exportFile(int from, String group) {
		mExportFrom = from;
		mGroupName = group;
		
		// The spinner is shown before posting and dismissed by whichever result message mHandler
		// receives.
		showProgressDialog(mContext.getString(R.string.common_export));
		// runExport reads mExportFrom and mGroupName on the worker thread, which is why both are
		// assigned before this post.
		mThreadHandler.post(runExport);
	}
		
	public void onDestroy() {
		// Drops a queued export that has not started yet. A run already in progress continues, but
		// its result is not delivered once mHandler is null.
		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacks(runExport);
			mThreadHandler = null;
		}
	
		// Clears every pending result so no dialog opens after teardown. Setting the field to null
		// stops runExport from sending more.
		if (mHandler != null) {
			mHandler.removeMessages(EXPORT_DONE);
			mHandler.removeMessages(EXPORT_FAIL);
			mHandler.removeMessages(EMAIL_NO_ACCOUNT);
			mHandler.removeMessages(EXPORT_DONE_SD);
			mHandler.removeMessages(EXPORT_DONE_EMAIL);
			mHandler = null;
		}
	
		// quit stops the looper once its current message has finished. interrupt only affects
		// calls that respond to interruption.
		if (mThread != null) {
			mThread.interrupt();
			mThread.quit();
			mThread = null;
		}
		if (mIpmiBackUpAgentHelper != null) {
			mIpmiBackUpAgentHelper = null;
		}
		// Closes the spinner if it is still visible.
		dismissProgressDialog();
	}
	
	/**
	 * Crea la carpeta destino en la memoria externa si está montada
	 *
	 */
    private void createDir() {
    	IPMILog.LogD(PREFIX,"[createDir] ");
        // Folder creation is tried only when storage is mounted read-write. Read-only or missing
        // storage is just logged.
        final String state = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        	IPMILog.LogD(PREFIX,"Media Mounted");
            // We can read and write the media
            if (createDirIfNotExists()) {
            	IPMILog.LogD(PREFIX,"Create folder success");
            }
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can read the media
        	IPMILog.LogD(PREFIX,"Only read");
        } else {
        	IPMILog.LogD(PREFIX,"Neither read or write");
        }
    }
	
    /**
     * Crea la carpeta destino si no existe
     * @return boolean 	Verdadero si se ha creado, falso si ya existía o no se pudo crear
     */
	private boolean createDirIfNotExists() {
	    // The result cannot tell "already there" from "mkdirs failed". runExport calls this only
	    // after isDirectory is false, so there a false result means mkdirs failed or the path is a
	    // plain file.
	    boolean ret = false;

	    // The same path is rebuilt in runExport, in the three export methods and in mHandler, so
	    // any change must be made in all of them.
	    File file = new File(Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_DOWNLOADS), "Velvera");

	    if (!file.exists()) {
	        // mkdirs also creates any missing parent directories.
	        if (!file.mkdirs()) {
	        	IPMILog.LogE(PREFIX,"Problem creating folder");
	        } else {
	            ret = true;
	        }
	    } else {
	    	IPMILog.LogD(PREFIX,"Folder exist");
	    }
	    
	    return ret;
	}
	
	/** 
	 * <ul>Proceso de exportación de todas las hojas del fichero Excel, diferenciado en
	 * tres tipos:
	 * <li>{@link IPMIExportAgent#exportSummaryFile()} Resumen
	 * <li>{@link IPMIExportAgent#exportSDRFile()} Sensores
	 * <li>{@link IPMIExportAgent#exportSELFile()} SEL
	 * </ul>
	 */
	private final Runnable runExport = new Runnable() {
        // Runs on the worker thread. Each failing step sends EXPORT_FAIL and returns, so later
        // sheets are not written and nothing is shared.
        public void run() {
        	final File file = new File(Environment.getExternalStoragePublicDirectory(
    	            Environment.DIRECTORY_DOWNLOADS), "Velvera");
        	
        	// isDirectory is checked rather than exists: if a plain file sits at this path,
        	// createDirIfNotExists returns false and the export fails.
        	if(!file.isDirectory()) {
        		if (!createDirIfNotExists()) {
        	    	// mHandler is copied to a local first, so an onDestroy that nulls it between
        	    	// the check and the send cannot cause a NullPointerException.
        	    	Handler handler = mHandler;
        	    	if (handler != null) handler.sendEmptyMessage(EXPORT_FAIL);        			
        			return;
        		} 
        		else {
        	    	IPMILog.LogD(PREFIX,"Create folder success");        			
        		}
        	}
        	
			// The order matters. exportSummaryFile always starts a new workbook and overwrites the
			// file. exportSDRFile and exportSELFile then reopen it and append their sheets.
			// Running the summary later would erase the other two sheets.
			if (!exportSummaryFile()) {
		    	Handler handler = mHandler;
		    	if (handler != null) handler.sendEmptyMessage(EXPORT_FAIL);
		    	return;
			}
			if (!exportSDRFile()) {
		    	Handler handler = mHandler;
		    	if (handler != null) handler.sendEmptyMessage(EXPORT_FAIL);
		    	return;
			}
			if (!exportSELFile()) {
		    	Handler handler = mHandler;
		    	if (handler != null) handler.sendEmptyMessage(EXPORT_FAIL);
		    	return;
			}
						
			try {				
				// The static lock is held while the finished file is shared or reported.
				synchronized (sDataLock) {
					String backupFileLocation = Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS) + "/Velvera";
		            // Same path the three export methods wrote to.
		            File fileLocation = new File(backupFileLocation, mGroupName+"");
		            
		            // 0: envío por email
		            if (mExportFrom == 0) {
						// Share branch: wraps the workbook in a content URI from the app's
						// FileProvider, whose authority is the package name plus ".fileprovider".
						// It adds subject and body text taken from resources.
						Intent intent = new Intent(Intent.ACTION_SEND);     
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        		Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", fileLocation);						
						intent.putExtra(Intent.EXTRA_STREAM, contentUri);
		
		           		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that may
		           		// not be an activity.
		           		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            	intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.diagnostic_export_report));
		            	
						intent.setType("text/plain");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, mContext.getString(R.string.diagnostic_email_content));

				        Intent sendIntent = Intent.createChooser(intent, mContext.getString(R.string.choose_app));

		        		// Lists the activities that resolve the chooser intent. Each of their
		        		// packages is granted read and write access to the URI so the receiver can
		        		// open the file.
		        		List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
	
		        		for (ResolveInfo resolveInfo : resInfoList) {
	
		        		    String packageName = resolveInfo.activityInfo.packageName;
	
		        		    mContext.grantUriPermission(packageName, contentUri,
		        		    		Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        		}
		        		// Started from the worker thread; afterwards the EXPORT_DONE_EMAIL message
		        		// only closes the spinner.
		        		mContext.startActivity(sendIntent);
	
		        		Handler handler = mHandler;
		        		if (handler != null) handler.sendEmptyMessage(EXPORT_DONE_EMAIL);
		            }
		            else {
		            	// Storage branch: mHandler renames the file and shows where it is.
		            	Handler handler = mHandler;
		            	if (handler != null) handler.sendEmptyMessage(EXPORT_DONE_SD);
		            }
		        }
				
			} catch (Exception ex) {
				// Any exception in the share section ends here, for example the
				// IllegalArgumentException that getUriForFile throws for a file outside the
				// provider's configured paths.
				ex.printStackTrace();
				IPMILog.LogW(PREFIX, ex.toString());
				
		        Handler handler = mHandler;
		        if (handler != null) handler.sendEmptyMessage(EXPORT_FAIL);
			}
			
        }
	};
	
    /**
     * Created as a field during construction, so it delivers on the constructing thread's looper.
     * That lets results from the worker safely touch dialogs.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            IPMILog.LogD(PREFIX,  "handler Message what = " + msg.what);
            // Every result closes the spinner first, whatever its code.
            dismissProgressDialog();

            switch (msg.what) {
            case EXPORT_DONE:
            	new AlertDialog.Builder(mContext)
            			.setTitle(R.string.common_export)
            			.setMessage(R.string.export_done)
            			.setPositiveButton(android.R.string.ok, null)
            			.show();
                break;
            case EXPORT_FAIL:
            	new AlertDialog.Builder(mContext)
            			.setTitle(R.string.common_export)
            			.setMessage(R.string.export_fail)
            			.setPositiveButton(android.R.string.ok, null)
            			.show();
            	break;
            case EMAIL_NO_ACCOUNT:
            	new AlertDialog.Builder(mContext)
            			.setTitle(R.string.common_setup_account_waring)
            			.setMessage(R.string.no_accounts)
            			.setPositiveButton(android.R.string.ok, null)
            			.show();
            	break;
            case EXPORT_DONE_SD:
            	// The workbook just written by runExport, at the same path.
            	final File file = new File(Environment.getExternalStoragePublicDirectory(
    		            Environment.DIRECTORY_DOWNLOADS) + "/Velvera", mGroupName+"");
            	
            	@SuppressLint("SimpleDateFormat")
				final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
            	// calendarTime is the current time formatted with simpleDateFormat. It is appended
            	// after "_" to form the new file name.
            	final Calendar calendar = Calendar.getInstance();
            	final String calendarTime = simpleDateFormat.format(calendar.getTime());
            	
        		try {
					// The helper gets the written file and the target path ending in "_" plus
					// calendarTime. The dialog shows that path, and the file at the original path
					// is then deleted.
					mIpmiBackUpAgentHelper.renameFile(file, new File(file.getAbsolutePath().replace("", "")+"_"+calendarTime+""));
		        	new AlertDialog.Builder(mContext)
        				.setTitle(R.string.common_export)
        				.setMessage(mContext.getString(R.string.export_done_in)+"\n"+file.toString().replace("", "")+"_"+calendarTime+"")
        				.setPositiveButton(android.R.string.ok, null)
        				.setCancelable(false)
        				.show();
	        		file.delete();
				} catch (IOException e) {
					e.printStackTrace();
		        	new AlertDialog.Builder(mContext)
		        		.setTitle(R.string.common_export)
		        		.setMessage(R.string.export_fail)
		        		.setPositiveButton(android.R.string.ok, null)
		        		.show();
				}
            	break;
            case EXPORT_DONE_EMAIL:
            	// The spinner was already closed above, and nothing else is shown for the share
            	// branch.
            	break;
            }
       }
    };
    
    private void showProgressDialog(String title) {
    	// A new dialog is built on each call. A touch outside does not close it; only
    	// setCanceledOnTouchOutside is changed, so Back still can.
    	mPrgDialog = new ProgressDialog(mContext);
    	mPrgDialog.setCanceledOnTouchOutside(false);
    	mPrgDialog.setTitle(title);
    	mPrgDialog.setMessage(mContext.getResources().getText(R.string.backup_restore_process));
    	mPrgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	mPrgDialog.show();
    }
    
    private void dismissProgressDialog() {
        // The reference is set to null only when the dialog was showing. A hidden dialog keeps its
        // reference until the next showProgressDialog replaces it.
        if (mPrgDialog != null && mPrgDialog.isShowing()) {
        	mPrgDialog.dismiss();
        	mPrgDialog = null;
        }
    }
    
	/**
	 * Exportación de los sensores (SDR)
	 * @return boolean	TRUE exportación correcta, 
	 * 					FALSE exportación fallida
	 */
	private boolean exportSDRFile() {
		// Reopens the workbook that exportSummaryFile wrote and appends a sensor sheet. A missing
		// file starts a new workbook instead.
		XSSFWorkbook fBook = null;
		InputStream fs = null;
		
		String backupFileLocation = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS) + "/Velvera";
        File fileLocation = new File(backupFileLocation, mGroupName+"");
			
		if (fileLocation.exists()) {
			try {
				fs = new FileInputStream(fileLocation);
				// The constructor reads the whole stream, so closing it in finally before the
				// sheet is added is fine. A load error is only printed.
				fBook = new XSSFWorkbook(fs);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				try {
					if (fs != null) fs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					IPMILog.LogW(PREFIX, ex.toString());
					return false;
				}
			}
		}
		else {
			fBook = new XSSFWorkbook();
		}
		
		Sheet sheet = fBook.createSheet(mContext.getString(R.string.common_sensors));
		
        // The same result list the summary used. Only entries with bReport false and type "Sensor"
        // are listed on this sheet.
        List<Report> reports = IPMIDiagnosticMessage.getInstance().get(mGroupName).getResult();

        // Cell styles belong to one workbook, so each export method builds its own set. errStyle
        // comes from getIPStyle and reportStyle from getErrorStyle.
        XSSFCellStyle headerStyle = getHeaderStyle(fBook);
        XSSFCellStyle errStyle = getIPStyle(fBook);
        XSSFCellStyle normalStyle = getNormalStyle(fBook);
        XSSFCellStyle reportStyle = getErrorStyle(fBook);
		
		if (reports != null) {
            // Row 0 is the header. i_row is always the index of the next row to create.
            int i_row = 0;
            Row row = sheet.createRow(i_row++);
            
            Cell rowCell0 = row.createCell(0);
            rowCell0.setCellValue(mContext.getString(R.string.sensor_name));
            rowCell0.setCellStyle(headerStyle);
            
            Cell rowCell1 = row.createCell(1);
            rowCell1.setCellValue(mContext.getString(R.string.sel_reading));
            rowCell1.setCellStyle(headerStyle);
            
            Cell rowCell2 = row.createCell(2);
            rowCell2.setCellValue(mContext.getString(R.string.sdr_low));
            rowCell2.setCellStyle(headerStyle);
            
            Cell rowCell3 = row.createCell(3);
            rowCell3.setCellValue(mContext.getString(R.string.sdr_high));
            rowCell3.setCellStyle(headerStyle);
            
            for (Report rp : reports) {
            	if (!rp.bReport && rp.type.equals("Sensor")) {
            		// Each matching report gets one row holding its IP, then one row per SDR,
            		// grouped and collapsed under it. Example: header at row 0 and IP at row 1
            		// give i_first = 2; three SDRs fill rows 2 to 4, so i_last ends at 4.
            		Row rowNode = sheet.createRow(i_row++);
            		Cell cellNodeIp = rowNode.createCell(0);
                    int i_first = i_row;
                    int i_last = i_row;
            		
            		cellNodeIp.setCellValue(rp.ip);
		    		cellNodeIp.setCellStyle(errStyle);
		    		
		    		// Sorts the report's own list in place, so the new order is also seen by any
		    		// later reader of this report. List.sort is stable, so SDRs of equal rank keep
		    		// their relative order.
		    		rp.ipmiTypeSdrs.sort(new SortSdrType());
            		
            		for (IPMITypeSdr sdrs : rp.ipmiTypeSdrs) {
                        row = sheet.createRow(i_row++);
                        // Sensores de estado: se muestra el código de evento en lugar de lectura y límites
                        if(sdrs.getSensorType() == 5 || 
                        		sdrs.getSensorType() == 8 ||
                        		sdrs.getEventReadingType() == 3 || 
	                			sdrs.getEventReadingType() == 6 || 
	                			sdrs.getEventReadingType() == 9 || 
	                			sdrs.getEventReadingType() == 111) {
                        	// An unsafe status selects the filled getErrorStyle style for the
                        	// whole row. Cells 2 and 3 get the style but no value, so all four
                        	// cells look the same.
                        	if(sdrs.getStatus() == IPMITypeEnum.READING.unsafe) {
                        		Cell cellSensor0 = row.createCell(0);
                                cellSensor0.setCellValue(sdrs.getSensorName());
                                cellSensor0.setCellStyle(reportStyle);
                                
                                Cell cellSensor1 = row.createCell(1);
                                cellSensor1.setCellValue(sdrs.getEventTypeCode());
                                cellSensor1.setCellStyle(reportStyle);

                                Cell cellSensor2 = row.createCell(2);
                                cellSensor2.setCellStyle(reportStyle);
                                
                                Cell cellSensor3 = row.createCell(3);
                                cellSensor3.setCellStyle(reportStyle);
                        	}
                        	else {
                        		Cell cellSensor0 = row.createCell(0);
                                cellSensor0.setCellValue(sdrs.getSensorName());
                                cellSensor0.setCellStyle(normalStyle);
                                
                                Cell cellSensor1 = row.createCell(1);
                                cellSensor1.setCellValue(sdrs.getEventTypeCode());
                                cellSensor1.setCellStyle(normalStyle);
                                
                                Cell cellSensor2 = row.createCell(2);
                                cellSensor2.setCellStyle(normalStyle);
                                
                                Cell cellSensor3 = row.createCell(3);
                                cellSensor3.setCellStyle(normalStyle);
                        	}
                        }
                        else {
                        	// Other sensors write the reading and both limits, with the same
                        	// choice between unsafe and normal style.
                        	if(sdrs.getStatus() == IPMITypeEnum.READING.unsafe) {
                        		Cell cellSensor0 = row.createCell(0);
                                cellSensor0.setCellValue(sdrs.getSensorName());
                                cellSensor0.setCellStyle(reportStyle);
                                
                                Cell cellSensor1 = row.createCell(1);
                                cellSensor1.setCellValue(sdrs.getReading());
                                cellSensor1.setCellStyle(reportStyle);
                                
                                Cell cellSensor2 = row.createCell(2);
                                cellSensor2.setCellValue(sdrs.getLowLimit());
                                cellSensor2.setCellStyle(reportStyle);
                                
                                Cell cellSensor3 = row.createCell(3);
                                cellSensor3.setCellValue(sdrs.getHighLimit());
                                cellSensor3.setCellStyle(reportStyle);
                        	}
                        	else {
                        		Cell cellSensor0 = row.createCell(0);
                                cellSensor0.setCellValue(sdrs.getSensorName());
                                cellSensor0.setCellStyle(normalStyle);
                                
                                Cell cellSensor1 = row.createCell(1);
                                cellSensor1.setCellValue(sdrs.getReading());
                                cellSensor1.setCellStyle(normalStyle);
                                
                                Cell cellSensor2 = row.createCell(2);
                                cellSensor2.setCellValue(sdrs.getLowLimit());
                                cellSensor2.setCellStyle(normalStyle);
                                
                                Cell cellSensor3 = row.createCell(3);
                                cellSensor3.setCellValue(sdrs.getHighLimit());
                                cellSensor3.setCellStyle(normalStyle);
                        	}
                        }
                        // Tracks the last SDR row written. With no SDRs, i_last stays equal to
                        // i_first, the index of a row not yet created.
                        i_last = i_row -1;
            		}
            		
                    // Puts rows i_first to i_last into one outline group and collapses it, so only
                    // the IP row above stays visible until expanded.
                    sheet.groupRow(i_first, i_last);
                	sheet.setRowGroupCollapsed(i_first, true);
            	}
            }
        }
				
		// Column width is in 1/256 of a character: 30 * 250 = 7500 units, about 29 characters.
		sheet.setColumnWidth(0, 30 * 250);
		sheet.setColumnWidth(1, 30 * 250);
		sheet.setColumnWidth(2, 30 * 250);
		sheet.setColumnWidth(3, 30 * 250);
        // Freezes row 0 so the header stays visible while scrolling.
        sheet.createFreezePane(0, 1);
        
        FileOutputStream fos = null;
        
        try {      
            // Writes the whole workbook back over the file, including the summary sheet that was
            // loaded from it.
            fos = new FileOutputStream(fileLocation);      
            
            fBook.write(fos);      
        } catch (IOException e) {      
        	IPMILog.LogW(PREFIX,"Error writing " +e.toString());
        	return false;      
        } catch (Exception e) {    
        	IPMILog.LogW(PREFIX,"Failed to save file " +e.toString());	  
            return false;  
        } finally {             
            try {      
                if(null != fos){      
                    // A failure to close is only logged; the method still returns true.
                    fos.close();      
                }               
            } catch (Exception e) {   
            	e.printStackTrace();
            	IPMILog.LogW(PREFIX, e.toString());  
            }       
        }
		return true;
	}
	
	/**
	 * Exportación de los mensajes de SEL
	 * @return boolean	TRUE exportación correcta, 
	 * 					FALSE exportación fallida
	 */
	private boolean exportSELFile() {	
		// Same reopen-and-append steps as exportSDRFile. This runs last and adds the event log
		// sheet.
		XSSFWorkbook fBook = null;
		InputStream fs = null;
		
		String backupFileLocation = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS) + "/Velvera";
        File fileLocation = new File(backupFileLocation, mGroupName+"");
			
		if (fileLocation.exists()) {
			try {
				fs = new FileInputStream(fileLocation);
				fBook = new XSSFWorkbook(fs);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				try {
					if (fs != null) fs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					IPMILog.LogW(PREFIX, ex.toString());
					return false;
				}
			}
		}
		else {
			fBook = new XSSFWorkbook();
		}
				
		Sheet sheet = fBook.createSheet(mContext.getString(R.string.common_event_log));
				
		// Only entries with bReport false and type "SEL" are listed. Their SEL records are written
		// in list order, without sorting.
		List<Report> reports = IPMIDiagnosticMessage.getInstance().get(mGroupName).getResult();
		
        XSSFCellStyle headerStyle = getHeaderStyle(fBook);
        XSSFCellStyle errStyle = getIPStyle(fBook);
        XSSFCellStyle normalStyle = getNormalStyle(fBook);
        XSSFCellStyle reportStyle = getErrorStyle(fBook);
		
		if (reports != null) {
            int i_row = 0;
            Row row = sheet.createRow(i_row++);
            
            Cell rowCell0 = row.createCell(0);
            rowCell0.setCellValue(mContext.getString(R.string.event_log_id));
            rowCell0.setCellStyle(headerStyle);
            
            Cell rowCell1 = row.createCell(1);
            rowCell1.setCellValue(mContext.getString(R.string.common_sensor));
            rowCell1.setCellStyle(headerStyle);
            
            Cell rowCell2 = row.createCell(2);
            rowCell2.setCellValue(mContext.getString(R.string.type));
            rowCell2.setCellStyle(headerStyle);
            
            Cell rowCell3 = row.createCell(3);
            rowCell3.setCellValue(mContext.getString(R.string.timestamp));
            rowCell3.setCellStyle(headerStyle);

            Cell rowCell4 = row.createCell(4);
            rowCell4.setCellValue(mContext.getString(R.string.description));
            rowCell4.setCellStyle(headerStyle);
            
            for (Report rp : reports) {
            	// Same layout as the sensor sheet: an IP row followed by a collapsed group, with
            	// the same i_first and i_last arithmetic.
            	if (!rp.bReport && rp.type.equals("SEL")) {
            		Row rowNode = sheet.createRow(i_row++);
            		Cell cellNodeIp = rowNode.createCell(0);
                    int i_first = i_row;
                    int i_last = i_row;
            		
            		cellNodeIp.setCellValue(rp.ip);
		    		cellNodeIp.setCellStyle(errStyle);
            		
            		for (IPMITypeSel sels : rp.ipmiTypeSels) {
                        row = sheet.createRow(i_row++);
                        
                        // sensorType holds getEventDir. A value of "true", "Critical" or
                        // "Warning", in any letter case, marks the row with getErrorStyle; any
                        // other value uses normal style.
                        String sensorType = sels.getEventDir();
                        if(sensorType.equalsIgnoreCase("true") || sensorType.equalsIgnoreCase("Critical") || sensorType.equalsIgnoreCase("Warning")) {
                        	Cell cellSel0 = row.createCell(0);
                        	cellSel0.setCellValue(sels.getRecordId());
                            cellSel0.setCellStyle(reportStyle);
                            
                            Cell cellSel1 = row.createCell(1);
                            cellSel1.setCellValue(sels.getSensorName());
                            cellSel1.setCellStyle(reportStyle);

                            Cell cellSel2 = row.createCell(2);
                            cellSel2.setCellValue(sels.getSensorType());
                            cellSel2.setCellStyle(reportStyle);
                            
                            Cell cellSel3 = row.createCell(3);
                            cellSel3.setCellValue(sels.getTimeStamp());
                            cellSel3.setCellStyle(reportStyle);
                            
                            Cell cellSel4 = row.createCell(4);
                            cellSel4.setCellValue(sels.getEventType());
                            cellSel4.setCellStyle(reportStyle);
                        }
                        else {
                        	Cell cellSel0 = row.createCell(0);
                        	cellSel0.setCellValue(sels.getRecordId());
                            cellSel0.setCellStyle(normalStyle);
                            
                            Cell cellSel1 = row.createCell(1);
                            cellSel1.setCellValue(sels.getSensorName());
                            cellSel1.setCellStyle(normalStyle);
                            
                            Cell cellSel2 = row.createCell(2);
                            cellSel2.setCellValue(sels.getSensorType());
                            cellSel2.setCellStyle(normalStyle);
                            
                            Cell cellSel3 = row.createCell(3);
                            cellSel3.setCellValue(sels.getTimeStamp());
                            cellSel3.setCellStyle(normalStyle);
                            
                            Cell cellSel4 = row.createCell(4);
                            cellSel4.setCellValue(sels.getEventType());
                            cellSel4.setCellStyle(normalStyle);
                        }
                        i_last = i_row -1;
            		}
            		
                    sheet.groupRow(i_first, i_last);
                	sheet.setRowGroupCollapsed(i_first, true);
            	}
            }
		}
		
		// Five columns of 7500 units each, about 29 characters, with the header frozen as on the
		// sensor sheet.
		sheet.setColumnWidth(0, 30 * 250);
		sheet.setColumnWidth(1, 30 * 250);
		sheet.setColumnWidth(2, 30 * 250);
		sheet.setColumnWidth(3, 30 * 250);
		sheet.setColumnWidth(4, 30 * 250);
        sheet.createFreezePane(0, 1);
        
        FileOutputStream fos = null;
        
        try {      
            fos = new FileOutputStream(fileLocation);      
                   
            fBook.write(fos);      
        } catch (IOException e) {      
        	IPMILog.LogW(PREFIX,"Error writing " +e.toString());
        	return false;      
        } catch (Exception e) {    
        	IPMILog.LogW(PREFIX,"Failed to save file " +e.toString());	  
            return false;  
        } finally {             
            try {      
                if(null != fos){      
                    fos.close();      
                }               
            } catch (Exception e) {   
            	e.printStackTrace();
            	IPMILog.LogW(PREFIX, e.toString());  
            }
        }
		return true;
	}
	
	/**
	 * Exportación del resumen
	 * @return boolean	TRUE exportación correcta, 
	 * 					FALSE exportación fallida
	 */
	private boolean exportSummaryFile() {
		// Always builds a new workbook. As the first step of runExport, it replaces any earlier
		// file for the same group.
		XSSFWorkbook fBook = null;
		String backupFileLocation = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS) + "/Velvera";
        File fileLocation = new File(backupFileLocation, mGroupName+"");
    	
    	fBook = new XSSFWorkbook();

		Sheet sheet = fBook.createSheet(mContext.getString(R.string.common_summary));
        List<Report> reports = IPMIDiagnosticMessage.getInstance().get(mGroupName).getResult();
        // Distinct IPs of all entries, kept in first-seen order.
        List<String> ipGroup = new ArrayList<>();

		XSSFCellStyle headerStyle = getHeaderStyle(fBook);
        XSSFCellStyle ipStyle = getIPStyle(fBook);
        XSSFCellStyle normalStyle = getNormalStyle(fBook);
        XSSFCellStyle reportStyle = getErrorValueStyle(fBook);

        Integer num = 0;

        if (reports != null) {
            Map<String, Integer> ipMap = new HashMap<>();

            // A linear search keeps each IP in ipGroup only once.
            for (Report rp : reports) {
                if (ipGroup.size() > 0) {
                    boolean same = false;

                    for (String ip : ipGroup) {
                        if (rp.ip.equals(ip)) {
                            same = true;
                            break;
                        }
                    }
                    if (!same) {
                        ipGroup.add(rp.ip);
                    }
                }
                else {
                    ipGroup.add(rp.ip);
                }
            }

            for (String ip : ipGroup) {
                // Seeds all three keys with 0, so the get calls below never return null for an IP
                // in the results.
                ipMap.put(ip + "SEL", num);
                ipMap.put(ip + "ACPI", num);
                ipMap.put(ip + "Sensor", num);
                int cntSdr = 0;
                int cntSel = 0;
                int cntAcpi = 0;

                for (Report rp : reports) {
                    if (rp.bReport && ip.equals(rp.ip)) {
                        if (rp.type.equals("SEL")) {
                            ipMap.put(ip + "SEL", ++cntSel);
                        }
                        else if (rp.type.equals("ACPI")) {
                            ipMap.put(ip + "ACPI", ++cntAcpi);
                        }
                        else {
                            ipMap.put(ip + "Sensor", ++cntSdr);
                        }
                    }
                }
            }

            int iRow = 0;
            Row row = sheet.createRow(iRow++);

            Cell rowCell0 = row.createCell(0);
            rowCell0.setCellValue(mContext.getString(R.string.common_ip));
            rowCell0.setCellStyle(headerStyle);

            Cell rowCell1 = row.createCell(1);
            rowCell1.setCellValue(mContext.getString(R.string.sdr_err));
            rowCell1.setCellStyle(headerStyle);

            Cell rowCell2 = row.createCell(2);
            rowCell2.setCellValue(mContext.getString(R.string.sel_err));
            rowCell2.setCellStyle(headerStyle);

            Cell rowCell3 = row.createCell(3);
            rowCell3.setCellValue(mContext.getString(R.string.acpi_power_status));
            rowCell3.setCellStyle(headerStyle);

            // ipCheck holds the IP of the previous listed entry. bCheck true means the current
            // entry continues that IP's row.
            String ipCheck = "";
            boolean bCheck;

            for (Report rp : reports) {
                bCheck = false;
                // Only entries with bReport false produce rows; flagged entries were already
                // counted above.
                if (rp.bReport) {
                    continue;
                }

                // An IP with no flagged entries of any type gets no row at all.
                if ((ipMap.get(rp.ip + "Sensor") == 0) && (ipMap.get(rp.ip + "SEL") == 0) && (ipMap.get(rp.ip + "ACPI") == 0)) {
                    continue;
                }
                if (ipCheck.equals(rp.ip)) {
                    bCheck = true;
                }
                else {
                    ipCheck = rp.ip;
                }

                // A new row starts when the IP differs from the previous listed entry. It shows
                // the Sensor and SEL counts in columns 1 and 2, in red when above 0.
                if (!bCheck) {
                    row = sheet.createRow(iRow++);
                    Cell cellIp = row.createCell(0);
                    cellIp.setCellValue(rp.ip);
                    cellIp.setCellStyle(ipStyle);

                    Cell cellSensor = row.createCell(1);
                    cellSensor.setCellValue(ipMap.get(rp.ip + "Sensor"));
                    int cnt = ipMap.get(rp.ip + "Sensor");
                    cellSensor.setCellStyle(cnt > 0 ? reportStyle : normalStyle);

                    Cell cellSel = row.createCell(2);
                    cellSel.setCellValue(ipMap.get(rp.ip + "SEL"));
                    cnt = ipMap.get(rp.ip + "SEL");
                    cellSel.setCellStyle(cnt > 0 ? reportStyle : normalStyle);

                    // La celda de estado se reutiliza para los informes siguientes de la misma IP
                    rowCell3 = row.createCell(3);
                }

                // ACPI entries write getAcpi and the on/off text into the current IP's column 3
                // cell; chassis off uses the red style.
                if (rp.type.equals("ACPI")) {
                    try {
                        String chassisStatus;

                        if (rp.ipmiTypeAcpi.getChassisStatus()) {
                            chassisStatus = mContext.getString(R.string.common_state_on);
                        }
                        else {
                            chassisStatus = mContext.getString(R.string.common_state_off);
                        }

                        rowCell3.setCellValue(rp.ipmiTypeAcpi.getAcpi() + ", " + chassisStatus);

                        if (rp.ipmiTypeAcpi.getChassisStatus()) {
                            rowCell3.setCellStyle(normalStyle);
                        }
                        else {
                        	rowCell3.setCellStyle(reportStyle);
                        }
                    } catch (Exception e) {
                        IPMILog.LogW(PREFIX, e.toString());
                        rowCell3.setCellStyle(normalStyle);
                    }
                }
            }
        }

        // Widths: 7500 units (about 29 characters) for the IP, 2250 (about 9) for each count and
        // 8250 (about 32) for the ACPI status.
        sheet.setColumnWidth(0, 30 * 250);
        sheet.setColumnWidth(1, 9 * 250);
        sheet.setColumnWidth(2, 9 * 250);
        sheet.setColumnWidth(3, 33 * 250);
        sheet.createFreezePane(0, 1);

        FileOutputStream fos = null;
        
        try {      
            fos  = new FileOutputStream(fileLocation);      
                    
            fBook.write(fos);      
        } catch (IOException e) {      
        	IPMILog.LogW(PREFIX,"Error writing " +e.toString());
        	return false;      
        } catch (Exception e) {    
        	IPMILog.LogW(PREFIX,"Failed to save file " +e.toString());	  
            return false;  
        } finally {             
            try {      
                if(null != fos){      
                    fos.close();      
                }               
            } catch (Exception e) {   
            	e.printStackTrace();
            	IPMILog.LogW(PREFIX, e.toString());  
            }       
        }
		return true;
	}
	
	/**
	 * Solid fill from an XSSFColor set through setRGB, with a bold white font; used for header
	 * rows on all three sheets.
	 */
	private XSSFCellStyle getHeaderStyle(XSSFWorkbook fBook) {
		XSSFCellStyle headerStyle = fBook.createCellStyle();

        final XSSFColor head_color = new XSSFColor(); 
        head_color.setRGB(new byte[]{});

        headerStyle.setFillForegroundColor(head_color);
        headerStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);

        Font whiteFont = fBook.createFont();
        whiteFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
        whiteFont.setColor(IndexedColors.WHITE.getIndex());
        whiteFont.setFontName(FONT_NAME);

        headerStyle.setFont(whiteFont);
        
		return headerStyle;
	}
	
	/**
	 * Built the same way as the header style. It marks IP cells on every sheet.
	 */
	private XSSFCellStyle getIPStyle(XSSFWorkbook fBook) {
		XSSFCellStyle ipStyle = fBook.createCellStyle();

        final XSSFColor ip_color = new XSSFColor(); 
        ip_color.setRGB(new byte[]{});

        ipStyle.setFillForegroundColor(ip_color);
        ipStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
         
        Font whiteFont = fBook.createFont();
        whiteFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
        whiteFont.setColor(IndexedColors.WHITE.getIndex());
        whiteFont.setFontName(FONT_NAME);

        ipStyle.setFont(whiteFont);

		return ipStyle;
	}
	
	/**
	 * No fill and regular weight; used for cells that are not flagged.
	 */
	private XSSFCellStyle getNormalStyle(XSSFWorkbook fBook) {
		XSSFCellStyle normalStyle = fBook.createCellStyle();
        
        Font nFont = fBook.createFont();
        nFont.setBoldweight(Font.BOLDWEIGHT_NORMAL);
        nFont.setFontName(FONT_NAME);
        normalStyle.setFont(nFont);
        
        return normalStyle;
	}
	
	/**
	 * Solid fill with a regular font; used for flagged rows on the sensor and event log sheets.
	 */
	private XSSFCellStyle getErrorStyle(XSSFWorkbook fBook) {
		XSSFCellStyle errStyle = fBook.createCellStyle();

        final XSSFColor color = new XSSFColor(); 
        color.setRGB(new byte[]{});

        errStyle.setFillForegroundColor(color);
        errStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
        
        Font rFont = fBook.createFont();
        rFont.setBoldweight(Font.BOLDWEIGHT_NORMAL);
        rFont.setFontName(FONT_NAME);
        errStyle.setFont(rFont);
        
        return errStyle;
	}
	
	/**
	 * Red font with no fill; used on the summary sheet for counts above 0 and for chassis off.
	 */
	private XSSFCellStyle getErrorValueStyle(XSSFWorkbook fBook) {
		XSSFCellStyle errStyle = fBook.createCellStyle();
		
		Font rFont = fBook.createFont();
		rFont.setColor(IndexedColors.RED.getIndex());
        rFont.setBoldweight(Font.BOLDWEIGHT_NORMAL);
        rFont.setFontName(FONT_NAME);
        errStyle.setFont(rFont);
        
        return errStyle;
	}

	/** Fans first, then temperatures, voltages and the other sensors. */
	private static class SortSdrType implements Comparator<IPMITypeSdr> {
		/**
		 * Ranks sensor types as 4 first, then 1 or -64, then 2, then any other value. It returns
		 * -1 when input0 ranks earlier, 1 when later and 0 for the same rank. Example: comparing
		 * type 2 with type 4 reaches the input1 == 4 branch and returns 1, so the type 4 sensor
		 * sorts first.
		 */
		@Override
		public int compare(IPMITypeSdr input0, IPMITypeSdr input1) {
			
			if (input0.getSensorType() == 4 &&
					input1.getSensorType() != 4)
				return -1;
			else if ((input0.getSensorType() == 1 || input0.getSensorType() == -64) &&
					input1.getSensorType() == 4)
				return 1;
			else if ((input0.getSensorType() == 1 || input0.getSensorType() == -64) &&
					input1.getSensorType() != 1 && input1.getSensorType() != -64)
				return -1;
			else if (input0.getSensorType() == 2 &&
					input1.getSensorType() == 1)
				return 1;
			else if (input0.getSensorType() == 2 &&
					input1.getSensorType() == -64)
				return 1;
			else if (input0.getSensorType() == 2 &&
					input1.getSensorType() == 4)
				return 1;
			else if (input0.getSensorType() == 2 &&
					input1.getSensorType() != 2)
				return -1;
			else if (input0.getSensorType() != 4 && input0.getSensorType() != 1 &&
					input0.getSensorType() != -64 && input0.getSensorType() != 2 &&
					(input1.getSensorType() == 4 || input1.getSensorType() == 1 ||
					input1.getSensorType() == -64 || input1.getSensorType() == 2))
				return 1;
			else
				return 0;
		}
	}
}

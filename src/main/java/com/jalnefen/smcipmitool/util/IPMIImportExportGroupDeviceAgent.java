/*
 * Runs .xlsx import and export on a background HandlerThread while a spinner dialog is shown, then
 * reports the outcome in an alert. onImport and onExport store their input, show the dialog and
 * post a Runnable to the worker. The Runnable runs readFile or writeFile under a static lock and
 * sends a result code to mHandler. mHandler dismisses the dialog and shows a success or failure
 * alert. onDestroy removes pending work and messages and stops the worker; after it, results are
 * dropped because each Runnable skips a null handler. readFile only logs cell values, and
 * writeFile writes a single header cell.
 */
package com.jalnefen.smcipmitool.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jalnefen.smcipmitool.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class IPMIImportExportGroupDeviceAgent {
	private Context mContext;
	private static final String PREFIX = "[IPMIImportAgent]";
	private Handler mThreadHandler;
	private HandlerThread mThread;
	private ProgressDialog mPrgDialog;
	private int mBackupFrom = -1;
	/**
	 * Static, so imports and exports from every agent instance run one at a time.
	 */
	private static final Object sDataLock = new Object();
	/**
	 * Written on the calling thread and read later by runImport on the worker thread.
	 */
	private String mImportFilePath;

	/**
	 * The worker thread is started here, so each agent owns one HandlerThread until onDestroy
	 * quits it.
	 */
	public IPMIImportExportGroupDeviceAgent(Context context) {
		mContext = context;
		mThread = new HandlerThread("Import Agent");
		mThread.start();
		mThreadHandler = new Handler(mThread.getLooper());
	}

	/**
	 * The dialog stays up until mHandler receives a result code, or until onDestroy dismisses it.
	 */
	public void onImport(String filePath) {
		mImportFilePath = filePath;
		showProgressDialog(ProgressDialog.STYLE_SPINNER,
				mContext.getString(R.string.common_restore));
		mThreadHandler.post(runImport);
	}

	public void onExport(int exportName) {
		mBackupFrom = exportName;
		showProgressDialog(ProgressDialog.STYLE_SPINNER, "Export");
		mThreadHandler.post(runExport);
	}

	/**
	 * Removes only tasks that have not started yet. A task already running finishes, but it reads
	 * a null mHandler and reports nothing.
	 */
	public void onDestroy() {
		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacks(runImport);
			mThreadHandler.removeCallbacks(runExport);
			mThreadHandler = null;
		}

		if (mHandler != null) {
			mHandler.removeMessages(IMPORT_DONE);
			mHandler.removeMessages(IMPORT_FAIL);
			mHandler.removeMessages(EXPORT_DONE_MAIL);
			mHandler.removeMessages(EXPORT_DONE_SD);
			mHandler.removeMessages(EXPORT_FAIL);
			mHandler = null;
		}

		if (mThread != null) {
			mThread.interrupt();
			mThread.quit();
			mThread = null;
		}
		dismissProgressDialog();
	}

	/**
	 * Consecutive result codes 0 to 4, matched in mHandler.handleMessage.
	 */
	private static final int IMPORT_DONE = 0;
	private static final int IMPORT_FAIL = IMPORT_DONE + 1;
	private static final int EXPORT_DONE_MAIL = IMPORT_FAIL + 1;
	private static final int EXPORT_DONE_SD = EXPORT_DONE_MAIL + 1;
	private static final int EXPORT_FAIL = EXPORT_DONE_SD + 1;

	private Runnable runImport = new Runnable() {

		@Override
		public void run() {
			synchronized (sDataLock) {
				boolean ok = readFile(mImportFilePath);
				// The field is copied to a local so that onDestroy nulling it between the check
				// and the send cannot cause a NullPointerException.
				Handler handler = mHandler;
				if (ok) {
					if (handler != null)
						handler.sendEmptyMessage(IMPORT_DONE);
				} else {
					if (handler != null)
						handler.sendEmptyMessage(IMPORT_FAIL);
				}
			}
		}
	};

	private Runnable runExport = new Runnable() {

		@Override
		public void run() {
			synchronized (sDataLock) {

				boolean ok = writeFile();
				Handler handler = mHandler;
				if (ok) {
					if (handler != null) {
						handler.sendEmptyMessage(EXPORT_DONE_SD);
					}
				} else {
					if (handler != null) {
						handler.sendEmptyMessage(EXPORT_FAIL);
					}
				}
			}
		}
	};

	/**
	 * Returns false if the file is missing, if parsing throws, or if closing the stream throws;
	 * otherwise it returns true after logging every cell.
	 */
	public boolean readFile(String filePath) {
		File file = null;
		InputStream input = null;

		file = new File(filePath);
		IPMILog.LogD(PREFIX, "[readFile] ");
		if (!file.exists())
			return false;
		try {
			try {
				input = new FileInputStream(file);
				// Get whole file to workbook
				XSSFWorkbook workbook = new XSSFWorkbook(input);
				// Get number of sheet
				int countSheets = workbook.getNumberOfSheets();
				// Read each sheets
				for (int i = 0; i < countSheets; i++) {
					XSSFSheet fSheet = workbook.getSheetAt(i);
					IPMILog.LogD(PREFIX, "sheet name : " + fSheet.getSheetName());
					// getLastRowNum is zero-based, so a sheet with rows 0 to 9 gives 10
					// iterations.
					int rows = fSheet.getLastRowNum() + 1;

					for (int r = 0; r < rows; r++) {
						Row row = fSheet.getRow(r);
						// Rows that were never defined come back as null and are skipped.
						if (row == null)
							continue;
						// Loops over cell indexes 0 to count-1; a missing cell at one of these
						// indexes is logged as an empty string.
						int cells = row.getPhysicalNumberOfCells();
						for (int c = 0; c < cells; c++) {
							IPMILog.LogD(PREFIX, "value : "
									+ getCellAsString(row, c));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Only string, numeric and boolean cells produce text; any other cell type yields an empty
	 * string. Numbers pass through a double, so 5 becomes "5.0".
	 */
	protected String getCellAsString(Row row, int c) {
		String value = "";
		try {
			Cell cell = row.getCell(c);
			switch (cell.getCellType()) {

			case Cell.CELL_TYPE_STRING:
				value = cell.getStringCellValue();
				break;
			case Cell.CELL_TYPE_NUMERIC:
				value = "" + cell.getNumericCellValue();
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				value = "" + cell.getBooleanCellValue();
			}
		} catch (NullPointerException e) {
			// a missing cell yields an empty string
		}
		return value;
	}

	/**
	 * Writes Downloads/Velvera/test.xlsx, adding or reusing a sensors sheet with one header cell in
	 * the existing workbook or in a new one. Returns false when reading, writing or saving fails.
	 */
	public boolean writeFile() {
		XSSFWorkbook workbook = null;
		Sheet sheet = null;
		Row row = null;
		Cell sensorName = null;
		// Read export file
		File file = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
						+ "/Velvera",
				"test.xlsx");
		if (file.exists()) {
			FileInputStream input = null;
			try {
				try {
					input = new FileInputStream(file);
					workbook = new XSSFWorkbook(input);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
						IPMILog.LogW(PREFIX, e.toString());
						return false;
					}
				}
			}

			// Reuses the existing sheet of that name, so repeated exports do not add more sheets.
			sheet = workbook.getSheet(mContext
					.getString(R.string.common_sensors));
			if (sheet == null)
				sheet = workbook.createSheet(mContext
						.getString(R.string.common_sensors));
		} else {
			workbook = new XSSFWorkbook();
			sheet = workbook.createSheet(mContext
					.getString(R.string.common_sensors));
		}

		// The header always goes into row 0, cell 0 of the chosen sheet.
		row = sheet.createRow(0);
		sensorName = row.createCell(0);
		sensorName.setCellValue(mContext.getString(R.string.sensor_name));

		FileOutputStream fileOut = null;
		try {
			try {
				// Creates the folder on the first export, when it does not exist yet.
				file.getParentFile().mkdirs();
				fileOut = new FileOutputStream(file);
				workbook.write(fileOut);
			} catch (IOException e) {
				IPMILog.LogW(PREFIX, "Error writing " + e.toString());
				return false;
			} catch (Exception e1) {
				IPMILog.LogW(PREFIX, "Failed to save file " + e1.toString());
				return false;
			}
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (Exception e) {
					e.printStackTrace();
					IPMILog.LogW(PREFIX, e.toString());
				}
			}
		}
		return true;
	}

	/**
	 * Creates a new dialog on each call and replaces the stored reference; touching outside the
	 * dialog does not dismiss it.
	 */
	private void showProgressDialog(int style, String title) {
		mPrgDialog = new ProgressDialog(mContext);
		mPrgDialog.setCanceledOnTouchOutside(false);
		mPrgDialog.setTitle(title);
		mPrgDialog.setMessage(mContext.getResources().getText(
				R.string.backup_restore_process));
		mPrgDialog.setProgressStyle(style);
		mPrgDialog.show();
	}

	/**
	 * Dismiss progress dialog
	 */
	private void dismissProgressDialog() {
		// The reference is cleared only when a dialog was actually showing.
		if (mPrgDialog != null && mPrgDialog.isShowing()) {
			mPrgDialog.dismiss();
			mPrgDialog = null;
		}
	}

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * this agent; that thread must be able to show dialogs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
			dismissProgressDialog();
			// All three success codes share one alert, and both failure codes share another.
			switch (msg.what) {
			case IMPORT_DONE:
			case EXPORT_DONE_MAIL:
			case EXPORT_DONE_SD: {
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.common_backup)
						.setMessage(R.string.backup_done)
						.setPositiveButton(android.R.string.ok, null).show();
				break;
			}
			case IMPORT_FAIL:
			case EXPORT_FAIL: {
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.common_backup)
						.setMessage(R.string.backup_fail)
						.setPositiveButton(android.R.string.ok, null).show();
				break;
			}
			}
		}
	};

}

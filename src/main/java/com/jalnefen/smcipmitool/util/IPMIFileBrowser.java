/*
 * init fills an ArrayAdapter from mNames and lists the storage root, and browseTo rebuilds mNames
 * for a folder and refreshes the adapter. onItemClick turns the tapped row back into a File from
 * mCurrent and the row text, so mNames and mCurrent must always describe the same folder.
 */
package com.jalnefen.smcipmitool.util;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of the folders and files of shared storage. Tapping a folder opens it ("..", the first
 * row below the top, goes up) and tells the listener; tapping a file hands its absolute path to
 * the listener.
 */
public class IPMIFileBrowser extends ListView implements AdapterView.OnItemClickListener {

	private static final String UP = "..";

	/**
	 * The top level: browseTo adds no ".." row here, so browsing can't go above it.
	 */
	private final File mRoot = Environment.getExternalStorageDirectory();
	private File mCurrent;
	private final List<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private IPMIOnFileBrowserListener mListener;

	public IPMIFileBrowser(Context context) {
		super(context);
		init(context);
	}

	public IPMIFileBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mNames);
		setAdapter(mAdapter);
		setOnItemClickListener(this);
		browseTo(mRoot);
	}

	public void setOnFileBrowserListener(IPMIOnFileBrowserListener listener) {
		mListener = listener;
	}

	private void browseTo(File dir) {
		mCurrent = dir;
		mNames.clear();
		if (!dir.equals(mRoot))
			mNames.add(UP);
		// listFiles returns null for a folder that can't be read, and the list then holds only the
		// ".." row.
		File[] files = dir.listFiles();
		if (files != null) {
			// File sorts by path, which within one folder orders the rows by name.
			Arrays.sort(files);
			for (File f : files)
				mNames.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = mNames.get(position);
		// Folder rows end in "/", which is cut off before the File is built, e.g. "Download/"
		// becomes mCurrent/Download.
		File target = UP.equals(name) ? mCurrent.getParentFile() : new File(mCurrent, name.endsWith("/") ? name.substring(0, name.length() - 1) : name);
		// getParentFile returns null at the file-system top, and the tap is then ignored.
		if (target == null)
			return;
		if (target.isDirectory()) {
			browseTo(target);
			if (mListener != null)
				mListener.onDirItemClick(target.getAbsolutePath());
		} else if (mListener != null) {
			mListener.onFileItemClick(target.getAbsolutePath());
		}
	}
}

/*
 * Lists the saved groups and lets the user add, rename and delete them, keeping the adapter, an
 * IPMITypeGroupManager and the XML store in step. Loading and XML deletion run on a private
 * HandlerThread through runLoadGroup and runDelGroup. Results return through mHandler, which is
 * bound to the looper of the thread that constructs the fragment, and it refills the adapter and
 * dismisses the progress dialog. Each resume, and each change from hidden to shown, shows a
 * spinner and reposts runLoadGroup, which rebuilds the manager and facade from scratch. The
 * adapter reports checkbox changes and renames through the checkCallBack methods isChecked and
 * rename.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMIGroupAdapter;
import com.jalnefen.smcipmitool.doctor.IPMIDiagnosticMessage;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;
import com.jalnefen.smcipmitool.type.IPMITypeGroupManager;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.jalnefen.smcipmitool.util.IPMIXmlFacade;

import java.util.ArrayList;
import java.util.List;

public class IPMIGroupFragment extends Fragment implements IPMIGroupAdapter.checkCallBack{
    private static final String PREFIX = "[IPMIGroupFragment]" ;
    /**
     * GET_GROUP and FOCUS_ITEM are mHandler message codes.
     */
    private static final int GET_GROUP = 0;
    private static final int FOCUS_ITEM = 1;
    private static final int DEL_GROUP = 1;
    /**
     * CLEAN_SEARCH and HOSTNAME_SEARCH are used as menu positions, not ids, so they depend on the
     * order of items in the inflated menu.
     */
    private static final int CLEAN_SEARCH = 2;
    private static final int HOSTNAME_SEARCH = 4;

    private Context mContext;

    private ListView mGrpList;
    private IPMIGroupAdapter mGrpAdapter;
    private IPMIXmlFacade mIpmiXmlFacade;

    /**
     * Replaced on every load; add, remove and rename act on whichever instance the last load
     * created.
     */
    private IPMITypeGroupManager mIpmiGroupManager;
    private AlertDialog mAddGroupDialog;
    /**
     * Filled by removeGroup on the UI thread, read by runDelGroup on the worker, then set back to
     * null there.
     */
    private ArrayList<IPMITypeGroup> mDelGroups;

    /**
     * Kept from onCreateOptionsMenu so isChecked can toggle position 1 later; it stays null until
     * the menu has been created.
     */
    private Menu mMenu;
    private ProgressDialog mPrgDialog;

    private HandlerThread mThread;
    private Handler mThreadHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(mContext == null) {
            mContext = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // One worker thread per fragment instance, started here and quit in onDestroy.
        mThread = new HandlerThread("GroupFragment");
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu must hold at least five items because position 4 is accessed. Position 1 starts
        // disabled until isChecked sees a checked row.
        menu.getItem(1).setEnabled(false);
        menu.getItem(CLEAN_SEARCH).setVisible(false);
        menu.getItem(HOSTNAME_SEARCH).setVisible(false);
        mMenu = menu;

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if( id == R.id.menu_add_group){
            // The add dialog opens only while this fragment is visible. Both handled ids return
            // false without calling super.
            if(this.isVisible() == true){
                addGroupDialog();
            }
            return false;
        }else if( id == R.id.menu_del_group){
            showDeleteDialog();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_ipmi_list, container, false);
        mGrpAdapter = new IPMIGroupAdapter(mContext,this);
        mGrpList = (ListView) view.findViewById(R.id.group_list);
        mGrpList.setFocusable(true);
        mGrpList.setItemsCanFocus(true);
        mGrpList.setAdapter(mGrpAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        IPMILog.LogD(PREFIX, "onResume()");
        // A hidden fragment skips the reload here; onHiddenChanged performs it once the fragment
        // is shown.
        if(!isHidden()) {
            showProgressDialog(ProgressDialog.STYLE_SPINNER);
            mThreadHandler.post(runLoadGroup);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IPMILog.LogD(PREFIX, "onDestroy start");

        if(mAddGroupDialog != null) {
            if(mAddGroupDialog.isShowing()) {
                mAddGroupDialog.dismiss();
            }
            mAddGroupDialog = null;
        }

        if(mGrpAdapter != null) {
            mGrpAdapter = null;
        }

        if(mThreadHandler != null) {
            // Pending worker tasks are dropped so they do not run after the fields below are
            // cleared. A task that is already running continues.
            mThreadHandler.removeCallbacks(runLoadGroup);
            mThreadHandler.removeCallbacks(runDelGroup);
            mThreadHandler = null;
        }

        if(mHandler != null) {
            if(mHandler.hasMessages(GET_GROUP)) {
                mHandler.removeMessages(GET_GROUP);
            }

            if(mHandler.hasMessages(FOCUS_ITEM)) {
                mHandler.removeMessages(FOCUS_ITEM);
            }
        }

        if(mIpmiXmlFacade != null) {
            mIpmiXmlFacade = null;
        }

        if(mThread != null) {
            // quit stops the looper after the current message, so no later posts are processed.
            mThread.interrupt();
            mThread.quit();
            mThread = null;
        }
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        IPMILog.LogD(PREFIX, "hidden = " + hidden);

        if(!hidden) {
            showProgressDialog(ProgressDialog.STYLE_SPINNER);
            // The handler is null once onDestroy has run, so nothing is posted after destruction,
            // though the spinner is still shown.
            if(mThreadHandler != null) {
                mThreadHandler.post(runLoadGroup);
            }
        }
    }

    private void addGroupDialog(){
        final LinearLayout groupLayout = (LinearLayout)((Activity)mContext).getLayoutInflater().inflate(R.layout.common_add_group, null);
        mAddGroupDialog = new AlertDialog.Builder(mContext)
        .setView(groupLayout)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TextView groupNameTV = (TextView) groupLayout.findViewById(R.id.txtGroupName);
                String name;
                // An empty name does nothing; the dialog still closes because AlertDialog buttons
                // dismiss it on click.
                if(groupNameTV.getText().length()!=0){
                    name = groupNameTV.getText().toString();
                    if(mGrpAdapter != null) {
                        IPMITypeGroup group = new IPMITypeGroup();
                        group.createGroup(name);

                        // Relies on runLoadGroup having already created the facade and the
                        // manager. The group reaches the manager and the adapter only if the XML
                        // write reports success.
                        if(mIpmiXmlFacade.addGroupXml(mContext,group)){
                            mIpmiGroupManager.addGroup(group);
                            mGrpAdapter.addItem(group);
                            mGrpAdapter.notifyDataSetChanged();
                        }

                        if(mHandler != null) {
                            // FOCUS_ITEM scrolls to the last row, where addItem appended the
                            // group. The message is sent whether or not the save succeeded.
                            mHandler.sendEmptyMessage(FOCUS_ITEM);
                        }
                    }
                }
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .show();
    }

    private Runnable runLoadGroup = new Runnable() {
        @Override
        public void run() {
            try {
                IPMILog.LogD(PREFIX, "[runLoadGroup]");
                if(mIpmiGroupManager != null) {
                    mIpmiGroupManager = null;
                }
                mIpmiGroupManager = new IPMITypeGroupManager();
                if(mIpmiXmlFacade != null) {
                    mIpmiXmlFacade = null;
                }
                mIpmiXmlFacade = new IPMIXmlFacade(mContext);
                ArrayList<IPMITypeGroup> groups = new ArrayList<>();
                // The empty list is replaced by the loader's result. If that result is null, the
                // manager stays empty and GET_GROUP clears the list.
                groups = mIpmiXmlFacade.loadGroupsXml();
                if(groups !=null) {
                    IPMILog.LogD(PREFIX, "group size:" + groups.size());
                    mIpmiGroupManager.addAllGroup(groups);
                }
                if(mHandler != null) {
                    mHandler.sendEmptyMessage(GET_GROUP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void removeGroup(){
        mDelGroups = new ArrayList<IPMITypeGroup>();
        // Each checked row is collected for XML deletion, removed from the manager, and has its
        // diagnostic results deleted by group name.
        for (int i=0; i<mGrpAdapter.getCount(); i++){
            if(mGrpAdapter.getChecked(i)){
                mDelGroups.add(mGrpAdapter.getItem(i));
                mIpmiGroupManager.delGroup(mGrpAdapter.getItem(i));
                IPMIDiagnosticMessage ipmiDiagnosticMessage = IPMIDiagnosticMessage.getInstance();
                ipmiDiagnosticMessage.delete(mGrpAdapter.getItem(i).getName());
            }
        }

        if(mDelGroups != null && mDelGroups.size() > 0) {
            // Deleting from the XML file happens later on the worker, while the in-memory list and
            // the adapter are rebuilt right away below.
            mThreadHandler.post(runDelGroup);
        }
        // The adapter is refilled from the manager so that it shows only the groups that remain.
        int size = mIpmiGroupManager.getGroupList().size();
        mGrpAdapter.emptyList();
        for(int i=0;i<size;i++){
            mGrpAdapter.addItem((IPMITypeGroup) mIpmiGroupManager.getGroupList().get(i));
        }
        mGrpAdapter.notifyDataSetChanged();
        // Re-evaluates the checked rows so the delete menu item matches the rebuilt list.
        isChecked();
    }

    private Runnable runDelGroup = new Runnable() {
        @Override
        public void run() {
            try {
                IPMILog.LogD(PREFIX, "[runDelGroup]");
                if(mDelGroups != null && mDelGroups.size() > 0) {
                    mIpmiXmlFacade.delGroupsXml(mDelGroups);
                }
                mDelGroups = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showDeleteDialog(){
        if(mGrpAdapter != null) {
            int i;
            int count = 0;
            // With one checked group, such as "lab", the title is dialog_del_group formatted with
            // "lab". With three checked, the per-name title is replaced by dialog_del_groups
            // formatted with 3.
            String data = " ";

            for (i=0; i<mGrpAdapter.getCount(); i++){
                if(mGrpAdapter.getChecked(i)){
                    data = String.format(mContext.getString(R.string.dialog_del_group),mGrpAdapter.getItem(i).getName());
                    count ++;
                }
            }

            // No dialog is shown when nothing is checked.
            if(count>0){
                if(count>1){
                        data = String.format(mContext.getString(R.string.dialog_del_groups),count);
                }
                new AlertDialog.Builder(mContext)
                    .setTitle(data)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeGroup();
                        }
                    })
                    .show();
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            switch(msg.what) {
                case GET_GROUP:
                    List<IPMITypeGroup> list = mIpmiGroupManager.getGroupList();
                    int size = 0;
                    // A null or empty list gives size 0, which leaves the adapter emptied.
                    if(list != null && list.size() > 0) {
                        size = mIpmiGroupManager.getGroupList().size();
                    }
                    IPMILog.LogD(PREFIX, "group size = " + size);
                    if(mGrpAdapter != null) {
                        mGrpAdapter.emptyList();
                        if(size > 0) {
                            for (int i=0; i<size; i++){
                                mGrpAdapter.addItem((IPMITypeGroup) mIpmiGroupManager.getGroupList().get(i));
                            }
                            mGrpAdapter.notifyDataSetChanged();
                        }
                    }
                    // Dismissed even when the adapter is gone, so the spinner from onResume or
                    // onHiddenChanged always closes on GET_GROUP.
                    dismissProgressDialog();
                    break;
                case FOCUS_ITEM:
                    if(mGrpList != null) {
                        mGrpList.setSelectionAfterHeaderView();
                        mGrpList.setSelected(true);
                        // Selects the last row; with an empty list this passes -1.
                        mGrpList.setSelection(mGrpList.getCount()-1);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void isChecked() {
        boolean bCheck = false;

        // The loop stops at the first checked row, so bCheck ends true exactly when some row is
        // checked. With no rows it stays false.
        for ( int i = 0 ; i < mGrpAdapter.getCount() ;i++) {
            bCheck = mGrpAdapter.getChecked(i);
            if(bCheck) {
                break;
            }
        }
        if(mMenu != null) {
            if(bCheck){
                // Position 1 is the same item disabled in onCreateOptionsMenu; nothing changes if
                // the menu has not been created yet.
                mMenu.getItem(1).setEnabled(true);
            }else{
                mMenu.getItem(1).setEnabled(false);
            }
        }
    }

    @Override
    public void rename(IPMITypeGroup group, String newName) {
        // Writes the new name to the XML store first, then to the in-memory manager; both need a
        // completed load.
        mIpmiXmlFacade.renameGroupXml(group, newName);
        mIpmiGroupManager.renameGroup(group, newName);
    }

    private void showProgressDialog(int style) {
        // A fresh dialog is made on each call, and the field then points to the newest one.
        mPrgDialog = new ProgressDialog(mContext);
        mPrgDialog.setCanceledOnTouchOutside(false);
        mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_loading));
        mPrgDialog.setProgressStyle(style);
        mPrgDialog.show();
    }

    private void dismissProgressDialog() {
        // The null and isShowing check makes repeated calls harmless; the reference is cleared
        // only when a showing dialog is dismissed.
        if(mPrgDialog != null && mPrgDialog.isShowing()) {
            mPrgDialog.dismiss();
            mPrgDialog = null;
        }
    }
}

/*
 * Backs the list of server groups, keeping mGroupList and mCheckList as parallel lists where the
 * same index holds a group and its checkbox state; every add, remove and clear touches both. Each
 * row binds four interactions: the checkbox updates its state and notifies the owning
 * IPMIGroupFragment, a tap opens IPMIGroupActivity, a long press renames the group through a
 * dialog, and the diagnose button runs diagnostics. Diagnosis either offers the last stored report
 * from IPMIDiagnosticMessage or asks which suite to run, then builds an IPMIDiagnosticExecutor
 * with the chosen cases. A shared timestamp debounces the tap and diagnose actions.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnefen.smcipmitool.IPMIDiagnosticActivity;
import com.jalnefen.smcipmitool.IPMIGroupActivity;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.doctor.IPMIAcpiDiagnosticCase;
import com.jalnefen.smcipmitool.doctor.IPMIDiagnosticExecutor;
import com.jalnefen.smcipmitool.doctor.IPMIDiagnosticMessage;
import com.jalnefen.smcipmitool.doctor.IPMISdrDiagnosticCase;
import com.jalnefen.smcipmitool.doctor.IPMISelDiagnosticCase;
import com.jalnefen.smcipmitool.fragment.IPMIGroupFragment;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;

import java.util.ArrayList;

public class IPMIGroupAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owning fragment; it gets isChecked after a checkbox change or a rename, and rename when a
     * group receives a new name.
     */
    private IPMIGroupFragment mObject;
    private ArrayList<IPMITypeGroup> mGroupList;
    /**
     * Group whose diagnose button was last tapped; the dialog callbacks and DiagnosticOptions read
     * it later, after getView has returned.
     */
    private IPMITypeGroup mIpmiTypeGroup;
    /**
     * Parallel to mGroupList: entry i holds the checked state of group i.
     */
    private ArrayList<listChecked> mCheckList;
    /**
     * Chooser labels in the same order as the cases of addDiagnosticCase: 0 all, 1 sensors, 2
     * event log, 3 ACPI.
     */
    private String mDiagnosies[];
	/**
	 * Shared by the group tap and the diagnose button, so a tap on either blocks both for one
	 * second.
	 */
	private long mLastClickTime = 0;

    public IPMIGroupAdapter(Context context, IPMIGroupFragment obj) {
        super();
        mContext = context;
        mObject = obj;
        mGroupList = new ArrayList<IPMITypeGroup>();
        mCheckList = new ArrayList<listChecked>();
        mDiagnosies = new String[]{mContext.getString(R.string.common_all), mContext.getString(R.string.common_sensors),
                mContext.getString(R.string.common_event_log), mContext.getString(R.string.common_acpi)};
    }

    public void addItem(IPMITypeGroup item) {
        listChecked tmp;
        mGroupList.add(item);
        tmp = new listChecked();
        tmp.checked = false;
        tmp.group = item.getName();
        mCheckList.add(tmp);
        notifyDataSetChanged();
    }

    /**
     * Inserts at index and shifts later entries in both lists; rename uses it to put the group
     * back where it was, with a new unchecked state.
     */
    private void addItem(IPMITypeGroup item, int index) {
        listChecked tmp;
        mGroupList.add(index, item);
        tmp = new listChecked();
        tmp.checked = false;
        tmp.group = item.getName();
        mCheckList.add(index, tmp);
        notifyDataSetChanged();
    }

    /**
     * Removes the group and its check state together so the two lists stay aligned; on a non-empty
     * list position must be in range.
     */
    public void removeItem(int position) {
        if (!mGroupList.isEmpty()) {
            mGroupList.remove(position);
            mCheckList.remove(position);
            notifyDataSetChanged();
        }
    }

    public void emptyList() {
        if (!mGroupList.isEmpty()) {
            mGroupList.clear();
            mCheckList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Callback contract for checkbox changes and renames; the adapter calls these methods on
     * mObject.
     */
    public interface checkCallBack {
        void isChecked();

        void rename(IPMITypeGroup group, String newname);
    }

    class ViewHolder {
        TextView group = null;
        CheckBox chk = null;
        ImageButton img = null;
        TextView size = null;

        ViewHolder(View row) {
            this.group = (TextView) row.findViewById(R.id.group_info_detail);
            this.chk = (CheckBox) row.findViewById(R.id.chk_group);
            this.img = (ImageButton) row.findViewById(R.id.btnDiagnose);
            this.size = (TextView) row.findViewById(R.id.group_member_size);
        }
    }

    /**
     * Updates only the adapter's state; the checkbox view already shows the new value when this is
     * called.
     */
    private void setChecked(int position, boolean checked) {
        if (mCheckList != null)
            mCheckList.get(position).checked = checked;

    }

    /**
     * Lets the fragment read, by position, which groups are ticked.
     */
    public boolean getChecked(int position) {
        if (mCheckList != null)
            return mCheckList.get(position).checked;

        return false;
    }

    @Override
    public int getCount() {
        if (mGroupList != null)
            return mGroupList.size();
        else
            return 0;
    }

    @Override
    public IPMITypeGroup getItem(int position) {

        if (mGroupList != null)
            return mGroupList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.group_ipmi_detail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The state comes from mCheckList, not the recycled view, so a reused row does not keep
        // another group's tick.
        holder.chk.setChecked(mCheckList.get(position).checked);
        // A click listener rather than a change listener: the programmatic setChecked above does
        // not fire it, so binding does not write back into mCheckList.
        holder.chk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChecked(position, ((CheckBox) v).isChecked());
                mObject.isChecked();
            }
        });

        holder.group.setText(mGroupList.get(position).getName());

        holder.group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignore repeated taps within one second
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                    return;
                }
                // Example: a tap at 10.0 s elapsed time sets the mark; a second tap at 10.4 s is
                // ignored, one at 11.0 s goes through. elapsedRealtime is monotonic, so wall-clock
                // changes do not affect this.
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(mContext, IPMIGroupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The group is passed by name only; the target activity gets no other data through
                // this intent.
                intent.putExtra("IPMIGroup", mGroupList.get(position).getName());
                mContext.startActivity(intent);
            }
        });

        holder.group.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                View myview = inflater.inflate(R.layout.change_group_name, null);
                final EditText grpName = (EditText) myview.findViewById(R.id.txtChangeName);

                // Prefills the current name so the user edits it rather than retyping it.
                grpName.setText(mGroupList.get(position).getName());

                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getText(R.string.change_group_name))
                        .setView(myview)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String tempName = grpName.getText().toString();

                        // An empty name closes the dialog without any change.
                        if (!tempName.isEmpty()) {

                            int index = 0;
                            // index tracks the position so the group's own unchanged name is not
                            // counted as a duplicate. Example: renaming group 2 to its current
                            // name matches only at index 2 and passes.
                            for (IPMITypeGroup grp : mGroupList) {
                                if (grp.getName().equals(tempName) && position != index) {
                                    new AlertDialog.Builder(mContext).setMessage(mContext.getText(R.string.common_duplicate_group) + tempName)
                                            .setPositiveButton(android.R.string.ok, null).show();
                                    return;
                                }
                                index++;
                            }

                            // Moves any stored diagnostic report from the old name to the new one,
                            // while the old name can still be read from the group.
                            IPMIDiagnosticMessage.getInstance().move(mGroupList.get(position).getName(), tempName);
                            mObject.rename(mGroupList.get(position), tempName);

                            IPMITypeGroup mtmp = new IPMITypeGroup();
                            mtmp = mGroupList.get(position);
                            // Removing and re-inserting at the same position refreshes the row and
                            // resets its checkbox to unchecked, which is why the fragment is told
                            // via isChecked afterwards.
                            removeItem(position);
                            addItem(mtmp, position);
                            mObject.isChecked();
                        }
                    }
                }).show();

                return true;
            }
        });
        holder.img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Kept in a field because the dialogs opened below call back after this listener
                // has returned.
                mIpmiTypeGroup = mGroupList.get(position);

                // A stored report exists for this group: OK shows it in IPMIDiagnosticActivity,
                // Cancel goes on to choosing a new diagnosis.
                if (IPMIDiagnosticMessage.getInstance().get(mIpmiTypeGroup.getName()) != null) {
                    new AlertDialog.Builder(mContext).setTitle(R.string.common_diagnosis_title).setMessage(R.string.confirm_last_report)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mContext, IPMIDiagnosticActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("IPMIGroup", mIpmiTypeGroup.getName());
                                    mContext.startActivity(intent);
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Starts at 0, matching the preselected first choice, so pressing OK
                            // without picking runs all cases.
                            DiagnosticOptions types = new DiagnosticOptions(0);
                            new AlertDialog.Builder(mContext).setTitle(R.string.choose_diagnose_item)
                                    .setSingleChoiceItems(mDiagnosies, 0, types).setPositiveButton(android.R.string.ok, types)
                                    .setNegativeButton(android.R.string.cancel, types).show();
                        }
                    }).show();
                } else {
                    DiagnosticOptions types = new DiagnosticOptions(0);
                    new AlertDialog.Builder(mContext).setTitle(R.string.choose_diagnose_item).setSingleChoiceItems(mDiagnosies, 0, types)
                            .setPositiveButton(android.R.string.ok, types).setNegativeButton(android.R.string.cancel, types).show();
                }
            }
        });

        holder.size.setText("(" + mGroupList.get(position).getAllBMCUnit().size() + ")");
        return convertView;
    }

    /**
     * which is the chooser index; any value outside 0 to 3 runs all three cases like 0. The
     * executor is built for the given group and started at once.
     */
    private void addDiagnosticCase(IPMITypeGroup group, int which) {

        IPMIDiagnosticExecutor executor = new IPMIDiagnosticExecutor(mContext, group);

        switch (which) {
            case 0:
                // Add all suit diagnosis cases
                executor.addDiagnosis(IPMISdrDiagnosticCase.class);
                executor.addDiagnosis(IPMISelDiagnosticCase.class);
                executor.addDiagnosis(IPMIAcpiDiagnosticCase.class);
                break;
            case 1:
                executor.addDiagnosis(IPMISdrDiagnosticCase.class);
                break;
            case 2:
                executor.addDiagnosis(IPMISelDiagnosticCase.class);
                break;
            case 3:
                executor.addDiagnosis(IPMIAcpiDiagnosticCase.class);
                break;
            default:
                executor.addDiagnosis(IPMISdrDiagnosticCase.class);
                executor.addDiagnosis(IPMISelDiagnosticCase.class);
                executor.addDiagnosis(IPMIAcpiDiagnosticCase.class);
                break;
        }
        // Runs only the cases added above for this group.
        executor.runDiagnosis();
    }

    /**
     * One instance serves as the list, OK and Cancel listener of the chooser: item clicks report
     * their index (0 or more) and buttons report negative constants, so the sign tells them apart.
     */
    private class DiagnosticOptions implements DialogInterface.OnClickListener {

        private int index;

        public DiagnosticOptions(int index) {
            this.index = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Example: tapping the event log choice gives which 2 and stores it; OK then arrives
            // as BUTTON_POSITIVE (-1) and runs case 2.
            if (which >= 0)
                index = which;
            else if (which == DialogInterface.BUTTON_POSITIVE) // Start diagnosis
                addDiagnosticCase(mIpmiTypeGroup, index);
            else if (which == DialogInterface.BUTTON_NEGATIVE)
                dialog.dismiss();
        }
    }

    /**
     * One checkbox state, with the group name copied at insertion time.
     */
    private class listChecked {
        boolean checked;
        String group;

        public listChecked() {
            super();
        }
    }
}

/*
 * Backs a list view of BMC user slots, one IPMITypeUser per row, and runs the dialogs that change
 * them. Each row shows a name and a privilege. Tapping a row opens a dialog that checks the name,
 * password and privilege and then passes the result to the fragment's addUser or editUser. A long
 * press asks for confirmation and passes the slot to the fragment's clearUser. The adapter's own
 * addUser, editUser and clearUser rewrite the entry at a given position, so the slot order stays
 * fixed. The row dialogs share state through mSelectedPrivilege and isError.
 */
package com.jalnefen.smcipmitool.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.command.IPMIUserCommand;
import com.jalnefen.smcipmitool.fragment.IPMIUserFragment;
import com.jalnefen.smcipmitool.type.IPMITypeUser;
import com.jalnefen.smcipmitool.util.SegmentedGroup;

import java.util.ArrayList;

public class IPMIUserAdapter extends BaseAdapter {

    private ArrayList<IPMITypeUser> mIpmiTypeUsers;
    private Context mContext;
    /**
     * Privilege level sent with the dialog result: 2 for user, 3 for operator and 4 for
     * administrator, as mapped from the segmented buttons. Every row's dialog shares this field,
     * so it holds whatever value was set last.
     */
    private int mSelectedPrivilege;

    private IPMIUserCommand mIpmiUserCommand;
    private IPMIUserFragment mObject;
    /**
     * Set by the OK handler when a check fails, so that the dismiss listener reopens the dialog
     * and then resets the flag; Cancel clears it so that dismissing does not reopen.
     */
    boolean isError;

    /**
     * getView casts the context to Activity to get a layout inflater, so the context must be an
     * Activity.
     */
    public IPMIUserAdapter(Context context, IPMIUserFragment call) {
        mContext = context;
        mIpmiTypeUsers = new ArrayList<IPMITypeUser>();
        mObject = call;
        isError = false;
    }

    public void addItem(IPMITypeUser group) {
        mIpmiTypeUsers.add(group);
        notifyDataSetChanged();
	}

    /**
     * Inserts at an index instead of appending, which puts a rewritten entry back into its own
     * slot.
     */
    private void addItem(IPMITypeUser group, int position){
        mIpmiTypeUsers.add(position, group);
        notifyDataSetChanged();

    }

	/**
	 * Guards only against an empty list; an index outside the list still throws from ArrayList.
	 */
	public void removeItem(int position){
		if(!mIpmiTypeUsers.isEmpty()) {
			mIpmiTypeUsers.remove(position);
			notifyDataSetChanged();
		}
	}

	public void emptyList() {
		if (!mIpmiTypeUsers.isEmpty()) {
			mIpmiTypeUsers.clear();
			notifyDataSetChanged();
        }
	}

	@Override
	public int getCount() {
		if (mIpmiTypeUsers != null) {
			return mIpmiTypeUsers.size();
		}
		return 0;
	}

	@Override
	public IPMITypeUser getItem(int position) {
		if (mIpmiTypeUsers != null) {
			return mIpmiTypeUsers.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
		// Only new rows are inflated and given a holder; recycled rows reuse the holder stored in
		// their tag.
		if (convertView == null) {
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.user_ipmi_detail, null);
            ViewHolder vh = new ViewHolder(view);
			view.setTag(vh);
		} else {
			view = convertView;
		}

        final ViewHolder holder = (ViewHolder) view.getTag();
        // Restores the default colors first, because a recycled row may still be red from an
        // earlier login-user row.
        holder.username.setTextColor(holder.usernameColors);
        final String username = mIpmiTypeUsers.get(position).getUserName();
        final String privilege = mIpmiTypeUsers.get(position).getPrivilege();
        // A null or empty name marks an unused slot, which shows the no-user text and a blank
        // privilege.
        if(username != null && username.length() != 0) {
            holder.username.setText(username);
            holder.privilege.setText(privilege);
            // Highlights the row whose name matches the login name, ignoring case.
            if (username.equalsIgnoreCase(mIpmiTypeUsers.get(position).getLoginName())) {
                holder.username.setTextColor(mContext.getColor(R.color.red));
            }

        }else{
            holder.username.setText(mContext.getString(R.string.no_user));
            holder.privilege.setText("");
        }

        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new dialog view, so its fields start blank and are filled
                // from the row's current entry.
                final View authenticationDialog = ((Activity) mContext).getLayoutInflater().inflate(R.layout.bmc_user_pw_confirm, null);
                final EditText userName = (EditText) authenticationDialog.findViewById(R.id.txtUser);
                final EditText pw = (EditText) authenticationDialog.findViewById(R.id.txtPW);
                final SegmentedGroup mSegmentedGroup = (SegmentedGroup) authenticationDialog.findViewById(R.id.mSegmentedGroup);

                // A slot whose name equals the no-user text gets an empty name field, and neither
                // the radio check nor mSelectedPrivilege is set here. Otherwise the name is filled
                // in, and the radio choice and level follow the stored privilege text; any text
                // other than user or operator counts as administrator.
                if(mIpmiTypeUsers.get(position).getUserName().equals(mContext.getString(R.string.no_user))) {
                    userName.setText("");
                }else{
                    userName.setText(mIpmiTypeUsers.get(position).getUserName());
                    final String currentPrivilege = mIpmiTypeUsers.get(position).getPrivilege();
                    if(currentPrivilege.equals(mContext.getString(R.string.privilege_user))){
                        mSegmentedGroup.check(R.id.mRadioUser);
                        mSelectedPrivilege = 2;
                    }else if(currentPrivilege.equals(mContext.getString(R.string.privilege_operator))){
                        mSegmentedGroup.check(R.id.mRadioOperator);
                        mSelectedPrivilege = 3;
                    }else {
                        mSegmentedGroup.check(R.id.mRadioAdmin);
                        mSelectedPrivilege = 4;
                    }
                }
                mSegmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Reads the group's checked id instead of checkedId; any button other than
                        // operator or user maps to 4.
                        switch(mSegmentedGroup.getCheckedRadioButtonId()){
                            case R.id.mRadioOperator:
                                mSelectedPrivilege = 3;
                                break;

                            case R.id.mRadioUser:
                                mSelectedPrivilege = 2;
                                break;

                            default:
                                mSelectedPrivilege = 4;
                                break;
                        }



                    }
                });

                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                            .setTitle(mContext.getText(com.jalnefen.smcipmitool.R.string.common_authen))
                                            .setView(authenticationDialog)
                                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Clearing the flag stops the dismiss listener from
                                                    // reopening the dialog after Cancel.
                                                    isError = false;
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    String username = userName.getText().toString().trim();
                                                    String password = pw.getText().toString().trim();
                                                    // The checks run in order: empty name, then a name
                                                    // used by another slot, then name length, then
                                                    // password length. Each failure sets isError and
                                                    // shows a toast. The length checks still run after a
                                                    // duplicate is found, so two toasts can appear.
                                                    if(username.length() == 0){
                                                        isError = true;
                                                        Toast.makeText(mContext,
                                                                mContext.getString(R.string.user_empty_error),
                                                                Toast.LENGTH_SHORT).show();
                                                    } else if(username.length() > 0) {
                                                        // msgFlag tracks the index of the entry being
                                                        // compared, so the row's own name does not count as
                                                        // a duplicate. Example: with names [admin, bob, ""]
                                                        // and position 2, entering bob matches index 1, and
                                                        // since 1 != 2 it is flagged; editing position 1 as
                                                        // bob matches only index 1 and passes.
                                                        int msgFlag = 0;
                                                        for (IPMITypeUser user : mIpmiTypeUsers) {
                                                            if (user.getUserName().equals(username) && msgFlag != position) {
                                                                isError = true;
                                                                Toast.makeText(mContext,
                                                                        mContext.getString(R.string.duplicate_user),
                                                                        Toast.LENGTH_SHORT).show();
                                                                break;
                                                            }
                                                            msgFlag++;
                                                        }
                                                        // Bounds are inclusive and apply to trimmed text: a
                                                        // 3-character name such as abc fails while 4 to 15
                                                        // characters pass, and passwords need 8 to 19
                                                        // characters.
                                                        if(username.length() < 4 || username.length() > 15){
                                                            isError = true;
                                                            Toast.makeText(mContext,
                                                                    mContext.getString(R.string.invalid_username_length),
                                                                    Toast.LENGTH_SHORT).show();
                                                        } else if(password.length() < 8 || password.length() > 19){
                                                            isError = true;
                                                            Toast.makeText(mContext,
                                                                    mContext.getString(R.string.invalid_password_length),
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                        if (!isError) {
                                                            if(password.length() == 0){
                                                                Toast.makeText(mContext,
                                                                        mContext.getString(R.string.pw_empty_error),
                                                                        Toast.LENGTH_SHORT).show();
                                                                isError = true;
                                                            }else{
                                                                isError = false;
                                                                // A slot with an empty stored name goes to the
                                                                // fragment as an add, and any other slot as an edit.
                                                                // Both calls pass the slot's id, the trimmed name
                                                                // and password, the row position and the selected
                                                                // privilege level.
                                                                if(mIpmiTypeUsers.get(position).getUserName().equals("")){
                                                                    mObject.addUser(mIpmiTypeUsers.get(position).getUserId(),
                                                                            username, password, position,
                                                                            mSelectedPrivilege);
                                                                }else{
                                                                    mObject.editUser(mIpmiTypeUsers.get(position).getUserId(),
                                                                            username, password, position,
                                                                            mSelectedPrivilege);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }).create();



                alertDialog.show();
                // The listener is attached after show. The OK button dismisses the dialog either
                // way. When isError is set, the listener clears the password and shows the same
                // dialog again with the name and privilege kept, so the user can correct the
                // entry.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(isError){
                            pw.setText("");
                            alertDialog.show();
                            isError = false;
                        }
                    }
                });
            }
        });

        holder.username.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                // Only named slots whose user id is not 2 can be cleared; returning false for any
                // other slot leaves the long press unconsumed.
                if(mIpmiTypeUsers.get(position).getUserName().length() != 0 &&
                        mIpmiTypeUsers.get(position).getUserId() != 2) {
                    final String dialogMsg = String.format(mContext.getString(R.string.dialog_clear_user),
                            mIpmiTypeUsers.get(position).getUserName());

                    new AlertDialog.Builder(mContext)
                            .setTitle(dialogMsg)
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Hands the slot's id and position to the fragment, which
                                    // carries out the clear.
                                    mObject.clearUser(mIpmiTypeUsers.get(position).getUserId(), position);

                                }
                            }).show();
                    return true;
                }
                return false;
            }
        });

        return view;

    }

    /**
     * Writes the new name, password and privilege text into the entry at position, then removes it
     * and reinserts it at the same index. The list order does not change and the view is notified
     * twice. The enabled flag and id are set to their current values.
     */
    public void addUser(String name, String password, String privilege, int position){
        IPMITypeUser addUser = mIpmiTypeUsers.get(position);
        addUser.setUserName(name);
        addUser.setPassword(password);
        addUser.setPrivilege(privilege);
        addUser.setUserEnabled(mIpmiTypeUsers.get(position).getUserEnabled());
        addUser.setUserId(mIpmiTypeUsers.get(position).getUserId());
        removeItem(position);
        addItem(addUser,position);
    }

    /**
     * Performs the same in-place rewrite as addUser.
     */
    public void editUser(String name, String password, String privilege, int position){
        IPMITypeUser editUser = mIpmiTypeUsers.get(position);
        editUser.setUserName(name);
        editUser.setPassword(password);
        editUser.setPrivilege(privilege);
        editUser.setUserEnabled(mIpmiTypeUsers.get(position).getUserEnabled());
        editUser.setUserId(mIpmiTypeUsers.get(position).getUserId());
        removeItem(position);
        addItem(editUser, position);
    }

    /**
     * Replaces the entry with a new IPMITypeUser that keeps only the old user id, so the row
     * becomes an unused slot at the same position.
     */
    public void clearUser(int position){
        IPMITypeUser clearUser = new IPMITypeUser();
        clearUser.setUserId(mIpmiTypeUsers.get(position).getUserId());
        removeItem(position);
        addItem(clearUser, position);
    }

	/**
	 * Caches a row's views, plus the default colors of the name field captured when the row is
	 * first inflated.
	 */
	static class ViewHolder {
		TextView username;
        TextView privilege;
        ColorStateList usernameColors;
		ViewHolder(View view) {
			username = (TextView) view.findViewById(R.id.user_name);
            usernameColors = username.getTextColors();
            privilege = (TextView) view.findViewById(R.id.user_privilege);
		}

	}

    /**
     * Callback contract for the three user operations. It takes the user id as a byte and the
     * privilege as the level chosen in the dialog.
     */
    public interface userCallBack{
        void addUser(byte userId, String userName, String password, int position, int mSelectedPrivilege);
        void editUser(byte userId, String userName, String password, int position, int mSelectedPrivilege);
        void clearUser(byte userId, int position);
    }
}

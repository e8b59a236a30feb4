/*
 * Abstract base for search fragments: it answers the IPMIIpAdapter check callback with a no-op,
 * and subclasses must accept status prompt updates.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Fragment;

import com.jalnefen.smcipmitool.adapter.IPMIIpAdapter;
import com.jalnefen.smcipmitool.type.IPMITypeStatusPrompt;

public abstract class IPMISearchFragment extends Fragment implements IPMIIpAdapter.checkCallBack{
	@Override
	public void isChecked() {}
	
	public abstract void updateStatusPrompt(IPMITypeStatusPrompt ipmiTypeStatusPrompt) ;
}

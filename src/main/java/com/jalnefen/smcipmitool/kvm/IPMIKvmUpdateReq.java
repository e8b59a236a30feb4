package com.jalnefen.smcipmitool.kvm;

/**
 * IPMIKvmUpdateReq - This class is used to setup/get
 * 					update KVM frame parameters.
 *
 */
public class IPMIKvmUpdateReq {

	//To enable/disable update frame
	private boolean mUpdateFlag;
	private boolean mX10UpdateFlag;

	//Singleton
	private static final IPMIKvmUpdateReq mIpmiKvmUpdateReq = new IPMIKvmUpdateReq();

	private IPMIKvmUpdateReq() {
		// Frame updates start disabled and the X10 flag starts enabled until a caller changes
		// them.
		mUpdateFlag = false;
		mX10UpdateFlag = true;
	}

	public static IPMIKvmUpdateReq getInstance() {
		return mIpmiKvmUpdateReq;
	}

	/**
	 * setFlag - to enable/disable update frame
	 * @param flag
	 * 			flag = true(enable update frame)
	 * 			flag = false(disable update frame)
	 */
	public void setFlag(boolean flag) {
		mUpdateFlag = flag;
	}

	/**
	 * getFlag - return update frame flag
	 * @return mUpdateFlag
	 */
	public boolean getFlag() {
		return mUpdateFlag;
	}

	/**
	 * setX10Flag - set the X10 update flag
	 * @param flag
	 */
	public void setX10Flag(boolean flag) {
		mX10UpdateFlag = flag;
	}

	/**
	 * getX10Flag - return the X10 update flag
	 * @return mX10UpdateFlag
	 */
	public boolean getX10Flag() {
		return mX10UpdateFlag;
	}
}

/*
 * Drives the remote screen of a KVM session over the protocol's shared VNC stream. screenUpdate
 * and getCursorPos send requests. screenDecode reads one frame header and its payload, picks a
 * decoder from the first usable frame's type, and notifies observers with the decoded update
 * blocks. screenCursorPosProc reads a cursor reply and hands changed cursor blocks to the
 * activity. Each write is bracketed by writeStreamStart and flushStream, so the stream lock is
 * held for one whole message. setCallbackObject must run before any frame or cursor reply reaches
 * the paths that call the activity.
 */
package com.jalnefen.smcipmitool.kvm;

import android.content.Context;

import com.jalnefen.smcipmitool.IPMIKvmActivity;
import com.jalnefen.smcipmitool.type.IPMITypeDecodeInfo;
import com.jalnefen.smcipmitool.type.IPMITypeScrInfo;
import com.jalnefen.smcipmitool.type.IPMITypeUpdateBlock;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class IPMIRFBScreen extends Observable {
	private final static String PREFIX = "[IPMIRFBScreen]";
	private IPMIRMProtocol mIpmiRMProtocol;
	private IPMITypeScrInfo mIpmiTypeScrInfo;
	private IPMITypeDecodeInfo mIpmiTypeDecodeInfo;
	private IPMIRMDecode mIpmiRmDecode;
	/**
	 * A single instance shared by every screen; both of its flags are raised whenever a decoded
	 * frame's size differs from the previous frame.
	 */
	private static IPMIKvmUpdateReq mUpdateReq = IPMIKvmUpdateReq.getInstance();
	/**
	 * Set only when a decoder is chosen: true for types 87 and 88. When true, the 1280x1024 clamp
	 * is skipped and screenSetInfo remaps levels.
	 */
	private boolean mbIsX10 = false;
	/**
	 * Last cursor-enable value seen in a frame header. While it is 1, each cursor reply triggers a
	 * new position request.
	 */
	private int mQuickCursorEn;
	private IPMIKvmActivity mObject;
	/**
	 * Last cursor position passed to the activity, so that a repeated position sends no block.
	 */
	private int mCurCursorX = 0;
	private int mCurCursorY = 0;
	
	/**
	 * context is not stored. mIpmiTypeScrInfo starts as a fresh object, so the first screenSetInfo
	 * call compares against its initial level and mode.
	 */
	public IPMIRFBScreen(Context context, IPMIRMProtocol irmp) {
		mIpmiRMProtocol = irmp;
		mIpmiTypeScrInfo = new IPMITypeScrInfo();
		mQuickCursorEn = 0;
	}

	/**
	 * Sends a 10-byte message: the type byte, the update-type byte, then four big-endian 16-bit
	 * values. The reply is not read here, and the method always returns true.
	 */
	public boolean screenUpdate(int updateType) throws Exception {
		IPMILog.LogD(PREFIX, "[screenUpdate]");
		mIpmiRMProtocol.mIpmiVncStream.writeStreamStart();
		mIpmiRMProtocol.mIpmiVncStream.writeStream8((char)0x03);  // frame buffer update request
		mIpmiRMProtocol.mIpmiVncStream.writeStream8((char)updateType);
		mIpmiRMProtocol.mIpmiVncStream.writeStream16((short)0);  // x
		mIpmiRMProtocol.mIpmiVncStream.writeStream16((short)0);  // y
		mIpmiRMProtocol.mIpmiVncStream.writeStream16((short)639);  // w
		mIpmiRMProtocol.mIpmiVncStream.writeStream16((short)479);  // h
		mIpmiRMProtocol.mIpmiVncStream.flushStream();
		return true;
	}

	/**
	 * Header layout: 3 skipped bytes, x, y, w and h as signed 16-bit values, then the type, the
	 * cursor flag and the payload length as 32-bit values. It returns false after the header,
	 * without reading the payload, when the length or the size is not positive.
	 */
	synchronized public boolean screenDecode() throws Exception {
		IPMILog.LogD(PREFIX, "[screenDecode]");
		int wOver = 0;
		int hOver = 0;
		IPMITypeDecodeInfo di = new IPMITypeDecodeInfo();
		mIpmiRMProtocol.mIpmiVncStream.readSkip(3);
		di.x = mIpmiRMProtocol.mIpmiVncStream.readStream16();
		di.y = mIpmiRMProtocol.mIpmiVncStream.readStream16();
		di.w = mIpmiRMProtocol.mIpmiVncStream.readStream16();
		di.h = mIpmiRMProtocol.mIpmiVncStream.readStream16();
		final int type = (int) mIpmiRMProtocol.mIpmiVncStream.readStream32();
		int cursorEn = (int) mIpmiRMProtocol.mIpmiVncStream.readStream32();
		// Only a change to 1 sends a position request. While the flag stays at 1,
		// screenCursorPosProc issues the follow-up requests itself.
		if (mQuickCursorEn != cursorEn) {
			mQuickCursorEn = cursorEn;
			if (cursorEn == 1) {
				getCursorPos();
			}
		}
		int bufLen = (int) mIpmiRMProtocol.mIpmiVncStream.readStream32();
		if (bufLen == 0 || bufLen < 0) {
			return false;
		}
		if (di.w <= 0 || di.h <= 0 )
			return false;
		IPMILog.LogD(PREFIX, "[screenDecode]read data");
		byte[] data = new byte[bufLen];
		mIpmiRMProtocol.mIpmiVncStream.readStream(data, bufLen);
		IPMILog.LogD(PREFIX, "[screenDecode]read data done");
		// The decoder is chosen once. An unknown type leaves it null and mbIsX10 false, so a later
		// frame gets another chance to pick one.
		if(mIpmiRmDecode == null) {
			IPMILog.LogD(PREFIX, "[screenDecode]get decoder");
			switch (type) {
				case 87:
				case 88:
					mIpmiRmDecode = new IPMIAst2100Decode();
					mbIsX10 = true;
					break;
					
				case 89:
					mIpmiRmDecode = new IPMIHermonDecode();
					mbIsX10 = false;
					break;
				default:
					break;
			}
		}
		// Records an oversized dimension for a non-X10 decoder. For example, 1920x1080 gives wOver
		// 1920 and hOver 1080, which shows the resolution dialog.
		if(!mbIsX10) {
			wOver = di.w > 1280 ? di.w : 0;
			hOver = di.h > 1024 ? di.h : 0;
		}
		// The dialog appears on the first frame, or on a size change, but only when the frame is
		// oversized. The update flags are set only on a change, never on the first frame.
		if(mIpmiTypeDecodeInfo != null) {
			if(mIpmiTypeDecodeInfo.h != di.h || mIpmiTypeDecodeInfo.w != di.w){
				mUpdateReq.setFlag(true);
				mUpdateReq.setX10Flag(true);
				if(!mbIsX10 && (wOver != 0 || hOver != 0))
					mObject.showResolutionDialog(di.w, di.h);
			}
		} else {
			mIpmiTypeDecodeInfo = new IPMITypeDecodeInfo();
			if(!mbIsX10 && (wOver != 0 || hOver != 0))
				mObject.showResolutionDialog(di.w, di.h);
		}
		mIpmiTypeDecodeInfo.setDecodeInfo(di);
		if(!mbIsX10)
		{
			// Caps what the decoder sees at 1280x1024, so 1920x1080 becomes 1280x1024.
			if(di.w > 1280) {
				di.w = 1280;
			}
			if(di.h > 1024) {
				di.h = 1024;
			}
		}
		// Observers hear only non-empty results. The method still returns true when there is no
		// decoder and the payload is dropped.
		if (mIpmiRmDecode != null) {
			List<IPMITypeUpdateBlock> updateBlock = new ArrayList<IPMITypeUpdateBlock>();
			updateBlock = mIpmiRmDecode.decode(data, di);
			if (updateBlock != null && updateBlock.size() > 0) {
				setChanged();
				notifyObservers(updateBlock);
			}
		}		
		return true;
	}
	/**
	 * A one-byte request whose reply is read by screenCursorPosProc.
	 */
	public void getCursorPos() throws Exception {
		IPMILog.LogD(PREFIX, "[getCursorPos]");
		mIpmiRMProtocol.mIpmiVncStream.writeStreamStart();
		mIpmiRMProtocol.mIpmiVncStream.writeStream8((char)0x19);  // cursor position request
		mIpmiRMProtocol.mIpmiVncStream.flushStream();
	}
	/**
	 * The reply holds x, y, w, h and a flag as 32-bit values. When the flag is 1, a type and w*h*2
	 * image bytes follow; a 32x32 cursor gives 2048 bytes. Otherwise the image buffer stays all
	 * zero and the type stays 0.
	 */
	public IPMITypeDecodeInfo screenCursorPosProc() throws Exception {
		IPMITypeDecodeInfo di = new IPMITypeDecodeInfo();
		int dataLen = 0;
		byte[] tmpCursorRgb = null;
		int tmpCursorType = 0;
		di.x = (int)mIpmiRMProtocol.mIpmiVncStream.readStream32();
		di.y = (int)mIpmiRMProtocol.mIpmiVncStream.readStream32();
		di.w = (int)mIpmiRMProtocol.mIpmiVncStream.readStream32();
		di.h = (int)mIpmiRMProtocol.mIpmiVncStream.readStream32();
		dataLen = di.w * di.h * 2;
		tmpCursorRgb = new byte[dataLen];
		if (mIpmiRMProtocol.mIpmiVncStream.readStream32() == 1) {
			tmpCursorType = mIpmiRMProtocol.mIpmiVncStream.readStream32();
			mIpmiRMProtocol.mIpmiVncStream.readStream(tmpCursorRgb, dataLen);
		}
		// In quick-cursor mode a new position is always requested, even when this one is
		// unchanged. The requests keep looping until a frame header turns the flag off.
		if (mQuickCursorEn == 1) {
			if((mCurCursorX != di.x) || (mCurCursorY != di.y)) {
				ArrayList<IPMITypeUpdateBlock> blocks = new ArrayList<IPMITypeUpdateBlock>();
				IPMITypeUpdateBlock updateBlock = new IPMITypeUpdateBlock();
				mCurCursorX = di.x;
				mCurCursorY = di.y;
				updateBlock.x = di.x;
				updateBlock.y = di.y;
				updateBlock.w = di.w;
				updateBlock.h = di.h;
				updateBlock.cursorRgb = tmpCursorRgb;
				updateBlock.type = tmpCursorType;
				blocks.add(updateBlock);
				if (blocks.size() > 0) {
					mObject.addCursorBlocks(blocks);
				}
			}
			getCursorPos();
		}
		return di;
	}
	/**
	 * Sends only when the level or the mode differs from the last values sent. For X10, level 0
	 * goes out as 11 and level 1 as 0; other levels are sent as given.
	 */
	public void screenSetInfo(IPMITypeScrInfo screenInfo) throws Exception {
		IPMILog.LogD(PREFIX, "[screenSetInfo] level = " + screenInfo.level);
		if(screenInfo.level != mIpmiTypeScrInfo.level 
				|| screenInfo.mode != mIpmiTypeScrInfo.mode) {
			mIpmiRMProtocol.mIpmiVncStream.writeStreamStart();
			mIpmiRMProtocol.mIpmiVncStream.writeStream8((char)0x32);  // set screen info
			
			int level = screenInfo.level;
			if(mbIsX10 && screenInfo.level == 0) {
				level = 11;
			}
			if(mbIsX10 && screenInfo.level == 1) {
				level = 0;
			}
			mIpmiRMProtocol.mIpmiVncStream.writeStream16((short) level);
			mIpmiRMProtocol.mIpmiVncStream.writeStream16((short) screenInfo.mode);
			mIpmiRMProtocol.mIpmiVncStream.flushStream();
			
			// Stores the caller's unmapped level, so the next comparison uses the caller's values
			// rather than the wire values.
			mIpmiTypeScrInfo.level = screenInfo.level;
			mIpmiTypeScrInfo.mode = screenInfo.mode;
		}
	}

	/**
	 * Required before frames or cursor replies arrive, because both paths call this object.
	 */
	public void setCallbackObject(IPMIKvmActivity object) {
		mObject = object;
	}
}

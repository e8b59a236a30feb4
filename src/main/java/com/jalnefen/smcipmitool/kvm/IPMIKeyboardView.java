/*
 * Soft keyboard view that forwards taps to the remote host as HID key codes through the parent
 * IPMIKvmActivity. The mode-change key cycles through four layouts: qwerty, then symbols (or
 * shifted symbols if qwerty is shifted), then functions, then back to qwerty. Shift, ctrl, alt and
 * win are latched toggles, and each key release becomes a down/up stroke wrapped in the latched
 * modifiers. setParent must be called before any key is released or setModifierState is used,
 * because both send through mParent.
 */
package com.jalnefen.smcipmitool.kvm;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.jalnefen.smcipmitool.IPMIKvmActivity;
import com.jalnefen.smcipmitool.R;

public class IPMIKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {
	private static final String PREFIX = "[IPMIKeyboardView]";

	private boolean mbShiftPress, mbAltPress, mbCtrlPress, mbWinPress;
	private IPMIKeyboard mQwertyKeyboard, mSymbolsKeyboard, mSymbolsShiftKeyboard, mFnKeyboard;
	private Keyboard mCurKeyboard;
	private IPMIKvmActivity mParent;

	public IPMIKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IPMIKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor builds the layouts and registers the listener. The three-argument
		// constructor leaves the keyboards and listener unset.
		mSymbolsKeyboard = new IPMIKeyboard(context, R.xml.symbols);
		mQwertyKeyboard = new IPMIKeyboard(context, R.xml.qwerty);
		mSymbolsShiftKeyboard = new IPMIKeyboard(context, R.xml.symbols_shift);
        mFnKeyboard = new IPMIKeyboard(context, R.xml.functions);
		init();
		setOnKeyboardActionListener(this);
	}
	
	private void init() {
		mbShiftPress = false;
		mbAltPress = false;
		mbCtrlPress = false;
		mbWinPress = false;
		setKeyboard(mQwertyKeyboard);
		mCurKeyboard = getKeyboard();
	}
	
	@Override
	protected boolean onLongPress(Keyboard.Key popupKey) {
		// Returning true for the cancel key consumes the long press, so it opens no popup.
		if (popupKey.codes[0] == Keyboard.KEYCODE_CANCEL) {
			return true;
		}
		return super.onLongPress(popupKey);
	}
	
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// Layout switching reapplies the latched shift state, because setKeyboard installs a
		// keyboard with its own shift state.
		if (primaryCode == IPMIKeyboard.KEYCODE_MODE_CHANGE) {
			if (mCurKeyboard == mQwertyKeyboard) {
				if (mCurKeyboard.isShifted()) {
					mCurKeyboard = mSymbolsShiftKeyboard;
				} else {
					mCurKeyboard = mSymbolsKeyboard;
				}
			} else if ((mCurKeyboard == mSymbolsShiftKeyboard)
					|| (mCurKeyboard == mSymbolsKeyboard)){
				mCurKeyboard = mFnKeyboard;
			} else {
				mCurKeyboard = mQwertyKeyboard;
			}
			setKeyboard(mCurKeyboard);
			if(mbShiftPress == true){
				setShifted(true);
			}else{
				setShifted(false);
			}
		} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
			// Shift only swaps between the two symbol layouts and is ignored on the function
			// layout. On qwerty the same layout is set again and only its shifted look follows
			// mbShiftPress.
			if(mCurKeyboard == mFnKeyboard) {
				return;
			} else if (mCurKeyboard == mSymbolsShiftKeyboard) {
				mCurKeyboard = mSymbolsKeyboard;
			} else if (mCurKeyboard == mSymbolsKeyboard) {
				mCurKeyboard = mSymbolsShiftKeyboard;
			}
			setKeyboard(mCurKeyboard);
			if(mbShiftPress == true){
				setShifted(true);
			}else{
				setShifted(false);
			}
		}
	}
	
	@Override
	public void onPress(int primaryCode) {
		// Each shift press flips the latch, so two presses turn shift off again.
		if(primaryCode == Keyboard.KEYCODE_SHIFT){
			if(mbShiftPress){
				mbShiftPress = false;
			}else{
				mbShiftPress = true;
			}
		}
	}
	
	@Override
	public void onRelease(int primaryCode) {
		// shift key is sent as HID left shift (225)
		if(primaryCode == Keyboard.KEYCODE_SHIFT){
			primaryCode = 225;
		}
		// Keyboard's negative control codes, such as mode change, fall below the hidCode > 0 check
		// and send nothing.
		onKeyUpDown(primaryCode);
	}

	public void setParent (Activity activity) {
		mParent = (IPMIKvmActivity)activity; 
	}

	/**
	 * synchronized keeps strokes from overlapping callers from interleaving on the wire. Example:
	 * with ctrl and shift latched, key 4 sends 225 down, 224 down, 4 down, 4 up, 225 up, 224 up.
	 * Releases follow press order, not reverse order.
	 */
	private synchronized void onKeyUpDown(final int hidCode) {
		if (hidCode > 0) {
			try {
				// ctrl/shift/alt/win keys work in toggle state mode;
				// pressed modifiers wrap the key stroke.
				// HID codes: 224 = left ctrl, 225 = left shift, 226 = left alt, 227 = left GUI
				if (mbShiftPress) {
					mParent.keyAction(225, true);
					Thread.sleep(10);
				}
				if (mbCtrlPress) {
					mParent.keyAction(224, true);
					Thread.sleep(10);
				}
				if (mbAltPress) {
					mParent.keyAction(226, true);
					Thread.sleep(10);
				}
				if (mbWinPress) {
					mParent.keyAction(227, true);
					Thread.sleep(10);
				}

				// modifier codes themselves are not sent as a key stroke
				if ((hidCode != 225) && (hidCode != 224)
						&& (hidCode != 226) && (hidCode != 227)) {
					mParent.keyAction(hidCode, true);
					Thread.sleep(10);
					mParent.keyAction(hidCode, false);
				}

				if (mbShiftPress) {
					mParent.keyAction(225, false);
				}
				if (mbCtrlPress) {
					mParent.keyAction(224, false);
				}
				if (mbAltPress) {
					mParent.keyAction(226, false);
				}
				if (mbWinPress) {
					mParent.keyAction(227, false);
				}

			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * The state argument is not read. Each call flips the latch for ctrl, alt or win and then
	 * pulses it through onKeyUpDown. Shift (225) matches no case, so it is only pulsed if already
	 * latched.
	 */
	public void setModifierState(int hidCode, boolean state) {
		switch (hidCode) {
			case 224:
				if (mbCtrlPress) {
					mbCtrlPress = false;
				} else {
					mbCtrlPress = true;
				}
				break;
			case 226:
				if (mbAltPress) {
					mbAltPress = false;
				} else {
					mbAltPress = true;
				}
				break;
			case 227:
				if (mbWinPress) {
					mbWinPress = false;
				} else {
					mbWinPress = true;
				}
				break;
		}
		onKeyUpDown(hidCode);
	}

	@Override
	public void onText(CharSequence text) {
		
	}

	@Override
	public void swipeDown() {
		
	}

	@Override
	public void swipeLeft() {
		
	}

	@Override
	public void swipeRight() {
		
	}

	@Override
	public void swipeUp() {
		
	}
}

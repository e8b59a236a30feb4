/*
 * Holds six keyboard and mouse settings as raw bytes and converts them to and from a six-byte
 * array; the byte constants name the values each setting takes.
 */
package com.velvera.ipmi;

/**
 *
 * This class contains all load/set functions for keyboard/mouse settings
 */
public class KeyBoardMouseSetting
{

	public static final byte KEYBOARD_MODEL_PC104 = 0x00;
	public static final byte KEYBOARD_MODEL_PC109 = 0x01;
	public static final byte KEYBOARD_MODEL_MAC = 0x02;

	public static final byte KEYBOARD_RELEASE_TIMEOUT_DISABLE = 0x00;
	public static final byte KEYBOARD_RELEASE_TIMEOUT_ENABLE = 0x01;
	/**
	 * Each timeout value is the millisecond count itself: 0x19 is 25 and 0xC8 is 200. 200 exceeds
	 * a signed byte, hence the cast; it reads as -56 in Java but as 200 when treated as unsigned.
	 */
	public static final byte TIMEOUT_AFTER_25_MSEC = 0x19;
	public static final byte TIMEOUT_AFTER_50_MSEC = 0x32;
	public static final byte TIMEOUT_AFTER_100_MSEC = (byte) 0x64;
	public static final byte TIMEOUT_AFTER_200_MSEC = (byte) 0xC8;

	public static final byte USB_MOUSE_TYPE_ABSOLUTE = 0x00;
	public static final byte USB_MOUSE_TYPE_RELATIVE = 0x01;

	public static final byte MOUSE_MODE_AUTO = 0x00;
	public static final byte MOUSE_MODE_DIRECT = 0x01;

	public static final byte MOUSE_SCALE_0_25 = 0x00;
	public static final byte MOUSE_SCALE_0_5 = 0x01;
	public static final byte MOUSE_SCALE_1_0 = 0x02;
	public static final byte MOUSE_SCALE_2_0 = 0x03;
	public static final byte MOUSE_SCALE_4_0 = 0x04;

	private byte keyboardModel;
	private byte enableKeyboardReleaseTimeout;
	private byte keyboardReleaseTimeout;
	private byte usbMouseType;
	private byte mouseMode;
	private byte mouseScale;

	/**
	 * Accepts only an array of exactly six bytes; any other length returns false and leaves every
	 * field unchanged. Order: model, timeout enable, timeout, USB mouse type, mouse mode, scale.
	 */
	public boolean fromRaw(byte[] raw)
	{
		if (raw.length != 6)
		{
			return false;
		}
		keyboardModel = raw[0];
		enableKeyboardReleaseTimeout = raw[1];
		keyboardReleaseTimeout = raw[2];
		usbMouseType = raw[3];
		mouseMode = raw[4];
		mouseScale = raw[5];
		return true;
	}

	/**
	 * Produces the same six-byte order that fromRaw reads, so toRaw after a successful fromRaw
	 * returns an equal array.
	 */
	public byte[] toRaw()
	{
		byte[] data = new byte[6];
		data[0] = keyboardModel;
		data[1] = enableKeyboardReleaseTimeout;
		data[2] = keyboardReleaseTimeout;
		data[3] = usbMouseType;
		data[4] = mouseMode;
		data[5] = mouseScale;
		return data;
	}

	/**
	 * Setters store any byte without checking it against the constants.
	 */
	public void setKeyboardModel(byte keyboardModel)
	{
		this.keyboardModel = keyboardModel;
	}

	public void setEnableKeyboardReleaseTimeout(byte enableKeyboardReleaseTimeout)
	{
		this.enableKeyboardReleaseTimeout = enableKeyboardReleaseTimeout;
	}

	public void setKeyboardReleaseTimeout(byte keyboardReleaseTimeout)
	{
		this.keyboardReleaseTimeout = keyboardReleaseTimeout;
	}

	public void setUsbMouseType(byte usbMouseType)
	{
		this.usbMouseType = usbMouseType;
	}

	public void setMouseMode(byte mouseMode)
	{
		this.mouseMode = mouseMode;
	}

	public void setMouseScale(byte mouseScale)
	{
		this.mouseScale = mouseScale;
	}

	public byte getKeyboardModel()
	{
		return keyboardModel;
	}

	public byte getEnableKeyboardReleaseTimeout()
	{
		return enableKeyboardReleaseTimeout;
	}

	public byte getKeyboardReleaseTimeout()
	{
		return keyboardReleaseTimeout;
	}

	public byte getUsbMouseType()
	{
		return usbMouseType;
	}

	public byte getMouseMode()
	{
		return mouseMode;
	}

	public byte getMouseScale()
	{
		return mouseScale;
	}
}

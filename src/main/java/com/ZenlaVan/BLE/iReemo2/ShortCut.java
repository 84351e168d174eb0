/*
 * Turns desktop actions into HID keyboard reports sent through the shared dongle manager, picking
 * key combinations from the configured OS type and presentation software. Most actions send a
 * press report (modifier byte, key code) followed by an all-zero report that releases every key.
 * startApp and startAppNoEnter open a launcher, pause 1 s, then type the name. sendWordString
 * types each character either through the visible-key tables or as a hex code followed by Alt+X.
 */
package com.ZenlaVan.BLE.iReemo2;

import com.ZenlaVan.BLE.iReemo2.ui.THLApp;
import com.ZenlaVan.BT.Dongle.HIDKey;
import com.ZenlaVan.Util.Util;

public class ShortCut {

	/**
	 * Fetched once when the class initializes; THLApp must have a manager ready before ShortCut is
	 * first used, and later replacements are not seen.
	 */
	static BLEDongleManager BTDongleMgr = THLApp.getDongleManager();

	public static void enterKey() {
		BTDongleMgr.cmdKey((byte)0x00, HIDKey.KEY_ENTER);
		BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
	}
	
	/**
	 * Mac opens the launcher with Ctrl+Space; other OS types use Win+R.
	 */
	public static void startApp(String app) {
		if(THLConfig.OSType.APPLE_MAC == THLApp.Config.osType) {
			// Start App
			BTDongleMgr.cmdKey(HIDKey.KEY_MODIFIER_LCTRL, HIDKey.KEY_SPACE);
		}
		else {
			// Start App
			BTDongleMgr.cmdKey(HIDKey.KEY_MODIFIER_LGUI, HIDKey.KEY_R);
		}
		sleep(1000);
		
		// The name is typed with no modifier, then Enter is pressed and released.
		BTDongleMgr.cmdEngString((byte)0x00, app);
		BTDongleMgr.cmdKey((byte)0x00, HIDKey.KEY_ENTER);
		BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
	}
	
	/**
	 * Same as startApp without Enter, so the name is left typed in the launcher.
	 */
	public static void startAppNoEnter(String app) {
		
		if(THLConfig.OSType.APPLE_MAC == THLApp.Config.osType) {
			// Start App
			BTDongleMgr.cmdKey(HIDKey.KEY_MODIFIER_LCTRL, HIDKey.KEY_SPACE);
		}
		else {
			// Start App
			BTDongleMgr.cmdKey(HIDKey.KEY_MODIFIER_LGUI, HIDKey.KEY_R);
		}
		sleep(1000);

		BTDongleMgr.cmdEngString((byte)0x00, app);
		BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
	}
	
	/**
	 * With sendEnter false, only the text is sent.
	 */
	public static void sendString(String str, boolean sendEnter) {
		BTDongleMgr.cmdEngString((byte)0x00, str);
		if(sendEnter == true) {
			BTDongleMgr.cmdKey((byte)0x00, HIDKey.KEY_ENTER);		
			BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);		
		}
	}
	
	/**
	 * Mac sends the volume key as a keyboard usage with a release; other OS types send a media key
	 * through cmdMediaKey, with no release report from this code.
	 */
	public static void mediaVolUp() {
		if(THLConfig.OSType.APPLE_MAC == THLApp.Config.osType) {
			BTDongleMgr.cmdKey((byte)0x00, HIDKey.KEY_VOLUP);		
			BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);		
		}
		else {
			BTDongleMgr.cmdMediaKey(HIDKey.MEDIA_VOLUP);
		}
	}
	
	public static void mediaVolDown() {
		if(THLConfig.OSType.APPLE_MAC == THLApp.Config.osType) {
			BTDongleMgr.cmdKey((byte)0x00, HIDKey.KEY_VOLDOWN);		
			BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
		}
		else {
			BTDongleMgr.cmdMediaKey(HIDKey.MEDIA_VOLDOWN);
		}
	}
	
	public static void mediaVolMute() {
		if(THLConfig.OSType.APPLE_MAC == THLApp.Config.osType) {
			BTDongleMgr.cmdKey((byte)0x00, HIDKey.KEY_MUTE);		
			BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
		}
		else {
			BTDongleMgr.cmdMediaKey(HIDKey.MEDIA_MUTE);
		}
	}
	
	/**
	 * On Mac, LGUI is the Command key, so Cmd+Q is sent; other OS types get Alt+F4.
	 */
	public static void closeWindow() {
		// Close Window
		if(THLConfig.OSType.APPLE_MAC == THLApp.Config.osType) {
			BTDongleMgr.cmdKey(HIDKey.KEY_MODIFIER_LGUI, HIDKey.KEY_Q);		
			BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);		
		}
		else {
			BTDongleMgr.cmdKey(HIDKey.KEY_MODIFIER_LALT, HIDKey.KEY_F4);		
			BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);		
		}
		
	}

	/**
	 * An interruption is printed and swallowed, so the pause can end early.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	

	// Full Screen
	public static void toogleFullScr() {
		// Mac: Ctrl+Cmd+F; WIN_7: Win+Up; any other OS type (WIN_XP): Alt+Enter.
		if(THLConfig.OSType.APPLE_MAC == THLApp.Config.osType) {
			BTDongleMgr.cmdKey((byte)(HIDKey.KEY_MODIFIER_LCTRL | HIDKey.KEY_MODIFIER_LGUI), HIDKey.KEY_F);		
			BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
		}
		else if(THLConfig.OSType.WIN_7 == THLApp.Config.osType) {
			BTDongleMgr.cmdKey(HIDKey.KEY_MODIFIER_LGUI, HIDKey.KEY_UP);
			BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
		}
		else {
			BTDongleMgr.cmdKey(HIDKey.KEY_MODIFIER_LALT, HIDKey.KEY_ENTER);		
			BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);		
		}
	}
	
	
	public static void pptPlayFromStart() {
		
		// On Mac with OFFICE_2010, neither branch matches and no key is sent.
		if(THLConfig.OSType.APPLE_MAC == THLApp.Config.osType ) {
			if(THLConfig.OfficeVersion.OFFICE_2007 == THLApp.Config.officeVersion) {
				BTDongleMgr.cmdKey(HIDKey.KEY_MODIFIER_LGUI, HIDKey.KEY_ENTER);				
				BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);

			}
			else if(THLConfig.OfficeVersion.KEYNOTE == THLApp.Config.officeVersion) 
			{
				BTDongleMgr.cmdKey((byte)(HIDKey.KEY_MODIFIER_LALT | HIDKey.KEY_MODIFIER_LGUI), HIDKey.KEY_P);				
				BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
			}
		}
		else {
			// PPT Play From Start
			BTDongleMgr.cmdKey((byte)0x00, HIDKey.KEY_F5);				
			BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
		}
	}

	public static void pptPlayFromCurr() {
		if(THLConfig.OSType.APPLE_MAC == THLApp.Config.osType ) {
			if(THLConfig.OfficeVersion.OFFICE_2007 == THLApp.Config.officeVersion) {
				// The Keynote branch sends the same Option+Cmd+P as pptPlayFromStart.
				BTDongleMgr.cmdKey((byte)(HIDKey.KEY_MODIFIER_LSHIFT | HIDKey.KEY_MODIFIER_LGUI), HIDKey.KEY_ENTER);				
				BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
			}
			else if(THLConfig.OfficeVersion.KEYNOTE == THLApp.Config.officeVersion) {
				BTDongleMgr.cmdKey((byte)(HIDKey.KEY_MODIFIER_LALT | HIDKey.KEY_MODIFIER_LGUI), HIDKey.KEY_P);				
				BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
			}
		}
		else {
			// PPT Play From Current
			BTDongleMgr.cmdKey(HIDKey.KEY_MODIFIER_LSHIFT, HIDKey.KEY_F5);				
			BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
		}
	}
	
	public static void sendWordString(String strUnicode) {

		for (char char_c : strUnicode.toCharArray()) {
			if(Util.isUnicode(char_c)){
				// Non-ASCII characters are typed as their hex code point followed by Alt+X
				String unicodeStr = Integer.toHexString(char_c);
				for (byte b_in : unicodeStr.getBytes()) {
					BTDongleMgr.cmdKey((byte)0x00, HIDKey.getVisibleKeyCode(b_in));
					BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
				}
				// Alt+X in Word converts the hex digits before the cursor into that character.
				BTDongleMgr.cmdKey(HIDKey.KEY_MODIFIER_LALT, HIDKey.KEY_X);
				BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
			}
			else {
				// The char is cast to a byte; a key code of 0 means no mapping, and the character
				// is skipped.
				byte keyByte = (byte) char_c;
				byte modifier = HIDKey.getVisibleKeyModifier(keyByte);
				byte keyCode = HIDKey.getVisibleKeyCode(keyByte);
				if(keyCode != 0){
					BTDongleMgr.cmdKey(modifier, keyCode);
					BTDongleMgr.cmdKey((byte)0x00, (byte)0x00);
				}
			}
		}
		
	}
}

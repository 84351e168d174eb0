package com.ZenlaVan.BT.Dongle;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class HIDKey.<br>
 * Define HID keys and also contain function of encoding keyboard characters. <br>
 *
 */
public class HIDKey {

	/** The Constant KEY_MODIFIER_LCTRL. */
	public final static byte KEY_MODIFIER_LCTRL = 1 << 0;
	
	/** The Constant KEY_MODIFIER_LSHIFT. */
	public final static byte KEY_MODIFIER_LSHIFT = 1 << 1;
	
	/** The Constant KEY_MODIFIER_LALT. */
	public final static byte KEY_MODIFIER_LALT = 1 << 2;
	
	/** The Constant KEY_MODIFIER_LGUI. */
	public final static byte KEY_MODIFIER_LGUI = 1 << 3;
	
	/** The Constant KEY_MODIFIER_RCTRL. */
	public final static byte KEY_MODIFIER_RCTRL = 1 << 4;
	
	/** The Constant KEY_MODIFIER_RSHIFT. */
	public final static byte KEY_MODIFIER_RSHIFT = 1 << 5;
	
	/** The Constant KEY_MODIFIER_RALT. */
	public final static byte KEY_MODIFIER_RALT = 1 << 6;
	
	/** The Constant KEY_MODIFIER_RGUI. */
	public final static byte KEY_MODIFIER_RGUI = (byte) (1 << 7);

	// -------------------------------------------------
	/** The Constant MOUSE_LBUTTON. */
	// Mouse buttons
	public final static byte MOUSE_LBUTTON = 1;
	
	/** The Constant MOUSE_RBUTTON. */
	public final static byte MOUSE_RBUTTON = 2;
	
	/** The Constant MOUSE_MBUTTON. */
	public final static byte MOUSE_MBUTTON = 4;

	/** The Constant MOUSE_BUTTON3. */
	public final static byte MOUSE_BUTTON3 = 8;
	
	/** The Constant MOUSE_BUTTON4. */
	public final static byte MOUSE_BUTTON4 = 16;

	// -------------------------------------------------
	// mouse scroll up and scroll down
	/** The Constant MOUSE_SCROLL_UP. */
	public final static byte MOUSE_SCROLL_UP = 0x01;

	/** The Constant MOUSE_SCROLL_DOWN. */
	public final static byte MOUSE_SCROLL_DOWN = (byte) 0xFF;

	// -------------------------------------------------
	/** The Constant KEY_A. */
	// Key Usage Id
	public final static byte KEY_A = 0x04;
	
	/** The Constant KEY_B. */
	public final static byte KEY_B = (KEY_A + 1);
	
	/** The Constant KEY_C. */
	public final static byte KEY_C = (KEY_A + 2);
	
	/** The Constant KEY_D. */
	public final static byte KEY_D = (KEY_A + 3);
	
	/** The Constant KEY_E. */
	public final static byte KEY_E = (KEY_A + 4);
	
	/** The Constant KEY_F. */
	public final static byte KEY_F = (KEY_A + 5);
	
	/** The Constant KEY_G. */
	public final static byte KEY_G = (KEY_A + 6);
	
	/** The Constant KEY_H. */
	public final static byte KEY_H = (KEY_A + 7);
	
	/** The Constant KEY_I. */
	public final static byte KEY_I = (KEY_A + 8);
	
	/** The Constant KEY_J. */
	public final static byte KEY_J = (KEY_A + 9);
	
	/** The Constant KEY_K. */
	public final static byte KEY_K = (KEY_A + 10);
	
	/** The Constant KEY_L. */
	public final static byte KEY_L = (KEY_A + 11);
	
	/** The Constant KEY_M. */
	public final static byte KEY_M = (KEY_A + 12);
	
	/** The Constant KEY_N. */
	public final static byte KEY_N = (KEY_A + 13);
	
	/** The Constant KEY_O. */
	public final static byte KEY_O = (KEY_A + 14);
	
	/** The Constant KEY_P. */
	public final static byte KEY_P = (KEY_A + 15);
	
	/** The Constant KEY_Q. */
	public final static byte KEY_Q = (KEY_A + 16);
	
	/** The Constant KEY_R. */
	public final static byte KEY_R = (KEY_A + 17);
	
	/** The Constant KEY_S. */
	public final static byte KEY_S = (KEY_A + 18);
	
	/** The Constant KEY_T. */
	public final static byte KEY_T = (KEY_A + 19);
	
	/** The Constant KEY_U. */
	public final static byte KEY_U = (KEY_A + 20);
	
	/** The Constant KEY_V. */
	public final static byte KEY_V = (KEY_A + 21);
	
	/** The Constant KEY_W. */
	public final static byte KEY_W = (KEY_A + 22);
	
	/** The Constant KEY_X. */
	public final static byte KEY_X = (KEY_A + 23);
	
	/** The Constant KEY_Y. */
	public final static byte KEY_Y = (KEY_A + 24);
	
	/** The Constant KEY_Z. */
	public final static byte KEY_Z = (KEY_A + 25);

	/** The Constant KEY_1. */
	public final static byte KEY_1 = (KEY_Z + 1);
	
	/** The Constant KEY_2. */
	public final static byte KEY_2 = (KEY_Z + 2);
	
	/** The Constant KEY_3. */
	public final static byte KEY_3 = (KEY_Z + 3);
	
	/** The Constant KEY_4. */
	public final static byte KEY_4 = (KEY_Z + 4);
	
	/** The Constant KEY_5. */
	public final static byte KEY_5 = (KEY_Z + 5);
	
	/** The Constant KEY_6. */
	public final static byte KEY_6 = (KEY_Z + 6);
	
	/** The Constant KEY_7. */
	public final static byte KEY_7 = (KEY_Z + 7);
	
	/** The Constant KEY_8. */
	public final static byte KEY_8 = (KEY_Z + 8);
	
	/** The Constant KEY_9. */
	public final static byte KEY_9 = (KEY_Z + 9);
	
	/** The Constant KEY_0. */
	public final static byte KEY_0 = (KEY_Z + 10);

	/** The Constant KEY_ENTER. */
	public final static byte KEY_ENTER = (KEY_0 + 1);

	/** The Constant KEY_ESC. */
	public final static byte KEY_ESC = (KEY_ENTER + 1);

	/** The Constant KEY_BACKSPACE. */
	public final static byte KEY_BACKSPACE = (KEY_ESC + 1);

	/** The Constant KEY_TAB. */
	public final static byte KEY_TAB = (KEY_BACKSPACE + 1);

	/** The Constant KEY_SPACE. */
	public final static byte KEY_SPACE = (KEY_TAB + 1);

	/** The Constant KEY_MINUS. */
	public final static byte KEY_MINUS = (KEY_SPACE + 1);

	// +
	/** The Constant KEY_EQUAL. */
	public final static byte KEY_EQUAL = (KEY_MINUS + 1);

	// [
	/** The Constant KEY_OPENBRACKET. */
	public final static byte KEY_OPENBRACKET = (KEY_EQUAL + 1); // [{

	// ]
	/** The Constant KEY_CLOSEBRACKET. */
	public final static byte KEY_CLOSEBRACKET = (KEY_OPENBRACKET + 1); // ]}

	// \|
	/** The Constant KEY_BACKSLASH. */
	public final static byte KEY_BACKSLASH = (KEY_CLOSEBRACKET + 1); // \|

	/** The Constant KEY_BACKSLASH2. */
	public final static byte KEY_BACKSLASH2 = (KEY_BACKSLASH + 1);

	// ;:
	/** The Constant KEY_SEMICOLON. */
	public final static byte KEY_SEMICOLON = (KEY_BACKSLASH2 + 1);

	// '"
	/** The Constant KEY_SINGLEQUOTE. */
	public final static byte KEY_SINGLEQUOTE = (KEY_SEMICOLON + 1);

	/** The Constant KEY_GRAVE. */
	public final static byte KEY_GRAVE = (KEY_SINGLEQUOTE + 1);

	// ,<
	/** The Constant KEY_COMMA. */
	public final static byte KEY_COMMA = (KEY_GRAVE + 1);

	// .>
	/** The Constant KEY_DOT. */
	public final static byte KEY_DOT = (KEY_COMMA + 1);

	// ?/
	/** The Constant KEY_SLASH. */
	public final static byte KEY_SLASH = (KEY_DOT + 1);

	/** The Constant KEY_CAPSLOCK. */
	public final static byte KEY_CAPSLOCK = (KEY_SLASH + 1);

	// F1
	/** The Constant KEY_F1. */
	public final static byte KEY_F1 = (KEY_CAPSLOCK + 1);

	/** The Constant KEY_F2. */
	public final static byte KEY_F2 = (KEY_F1 + 1);
	
	/** The Constant KEY_F3. */
	public final static byte KEY_F3 = (KEY_F2 + 1);
	
	/** The Constant KEY_F4. */
	public final static byte KEY_F4 = (KEY_F3 + 1);
	
	/** The Constant KEY_F5. */
	public final static byte KEY_F5 = (KEY_F4 + 1);
	
	/** The Constant KEY_F6. */
	public final static byte KEY_F6 = (KEY_F5 + 1);
	
	/** The Constant KEY_F7. */
	public final static byte KEY_F7 = (KEY_F6 + 1);
	
	/** The Constant KEY_F8. */
	public final static byte KEY_F8 = (KEY_F7 + 1);
	
	/** The Constant KEY_F9. */
	public final static byte KEY_F9 = (KEY_F8 + 1);

	/** The Constant KEY_F10. */
	public final static byte KEY_F10 = (KEY_F9 + 1);
	
	/** The Constant KEY_F11. */
	public final static byte KEY_F11 = (KEY_F10 + 1);
	
	/** The Constant KEY_F12. */
	public final static byte KEY_F12 = (KEY_F11 + 1);

	/** The Constant KEY_SYSRQ. */
	public final static byte KEY_SYSRQ = (KEY_F12 + 1);

	/** The Constant KEY_SCROLLLOCK. */
	// Scroll Lock
	public final static byte KEY_SCROLLLOCK = (KEY_SYSRQ + 1);

	/** The Constant KEY_PAUSE. */
	// Pause Break
	public final static byte KEY_PAUSE = (KEY_SCROLLLOCK + 1);

	// insert
	/** The Constant KEY_INSERT. */
	public final static byte KEY_INSERT = (KEY_PAUSE + 1);

	/** The Constant KEY_HOME. */
	public final static byte KEY_HOME = (KEY_INSERT + 1);

	// Page Up
	/** The Constant KEY_PAGEUP. */
	public final static byte KEY_PAGEUP = (KEY_HOME + 1);

	// DEL
	/** The Constant KEY_DELETE. */
	public final static byte KEY_DELETE = (KEY_PAGEUP + 1);

	/** The Constant KEY_END. */
	public final static byte KEY_END = (KEY_DELETE + 1);

	// Page Down
	/** The Constant KEY_PAGEDOWN. */
	public final static byte KEY_PAGEDOWN = (KEY_END + 1);
	
	/** The Constant KEY_RIGHT. */
	public final static byte KEY_RIGHT = (KEY_PAGEDOWN + 1);
	
	/** The Constant KEY_LEFT. */
	public final static byte KEY_LEFT = (KEY_RIGHT + 1);
	
	/** The Constant KEY_DOWN. */
	public final static byte KEY_DOWN = (KEY_LEFT + 1);
	
	/** The Constant KEY_UP. */
	public final static byte KEY_UP = (KEY_DOWN + 1);

	/** The Constant KEY_KPNUMLOCK. */
	public final static byte KEY_KPNUMLOCK = (KEY_UP + 1);
	
	/** The Constant KEY_KPSLASH. */
	public final static byte KEY_KPSLASH = (KEY_KPNUMLOCK + 1);
	
	/** The Constant KEY_KPASTERISK. */
	public final static byte KEY_KPASTERISK = (KEY_KPSLASH + 1);
	
	/** The Constant KEY_KPMINUS. */
	public final static byte KEY_KPMINUS = (KEY_KPASTERISK + 1);
	
	/** The Constant KEY_KPPLUS. */
	public final static byte KEY_KPPLUS = (KEY_KPMINUS + 1);
	
	/** The Constant KEY_KPENTER. */
	public final static byte KEY_KPENTER = (KEY_KPPLUS + 1);
	
	/** The Constant KEY_KP1. */
	public final static byte KEY_KP1 = (KEY_KPENTER + 1);
	
	/** The Constant KEY_KP2. */
	public final static byte KEY_KP2 = (KEY_KP1 + 1);
	
	/** The Constant KEY_KP3. */
	public final static byte KEY_KP3 = (KEY_KP2 + 1);
	
	/** The Constant KEY_KP4. */
	public final static byte KEY_KP4 = (KEY_KP3 + 1);
	
	/** The Constant KEY_KP5. */
	public final static byte KEY_KP5 = (KEY_KP4 + 1);
	
	/** The Constant KEY_KP6. */
	public final static byte KEY_KP6 = (KEY_KP5 + 1);
	
	/** The Constant KEY_KP7. */
	public final static byte KEY_KP7 = (KEY_KP6 + 1);
	
	/** The Constant KEY_KP8. */
	public final static byte KEY_KP8 = (KEY_KP7 + 1);
	
	/** The Constant KEY_KP9. */
	public final static byte KEY_KP9 = (KEY_KP8 + 1);
	
	/** The Constant KEY_KP0. */
	public final static byte KEY_KP0 = (KEY_KP9 + 1);
	
	/** The Constant KEY_KPDOT. */
	public final static byte KEY_KPDOT = (KEY_KP0 + 1); // .

	/** The Constant KEY_102ND. */
	public final static byte KEY_102ND = (KEY_KPDOT + 1);

	// dropdown menu
	/** The Constant KEY_COMPOSE. */
	public final static byte KEY_COMPOSE = (KEY_102ND + 1);

	/** The Constant KEY_POWER. */
	public final static byte KEY_POWER = (KEY_COMPOSE + 1);

	/** The Constant KEY_KPEQUAL. */
	public final static byte KEY_KPEQUAL = (KEY_POWER + 1);

	/** The Constant KEY_F13. */
	public final static byte KEY_F13 = (KEY_KPEQUAL + 1);
	
	/** The Constant KEY_F14. */
	public final static byte KEY_F14 = (KEY_F13 + 1);
	
	/** The Constant KEY_F15. */
	public final static byte KEY_F15 = (KEY_F14 + 1);
	
	/** The Constant KEY_F16. */
	public final static byte KEY_F16 = (KEY_F15 + 1);
	
	/** The Constant KEY_F17. */
	public final static byte KEY_F17 = (KEY_F16 + 1);
	
	/** The Constant KEY_F18. */
	public final static byte KEY_F18 = (KEY_F17 + 1);
	
	/** The Constant KEY_F19. */
	public final static byte KEY_F19 = (KEY_F18 + 1);
	
	/** The Constant KEY_F20. */
	public final static byte KEY_F20 = (KEY_F19 + 1);
	
	/** The Constant KEY_F21. */
	public final static byte KEY_F21 = (KEY_F20 + 1);
	
	/** The Constant KEY_F22. */
	public final static byte KEY_F22 = (KEY_F21 + 1);
	
	/** The Constant KEY_F23. */
	public final static byte KEY_F23 = (KEY_F22 + 1);
	
	/** The Constant KEY_F24. */
	public final static byte KEY_F24 = (KEY_F23 + 1);

	/** The Constant KEY_OPEN. */
	public final static byte KEY_OPEN = (KEY_F24 + 1);

	/** The Constant KEY_HELP. */
	public final static byte KEY_HELP = (KEY_OPEN + 1);

	/** The Constant KEY_PROPS. */
	public final static byte KEY_PROPS = 0x76;

	/** The Constant KEY_FRONT. */
	public final static byte KEY_FRONT = 0x77;

	/** The Constant KEY_STOP. */
	public final static byte KEY_STOP = 0x78;

	/** The Constant KEY_AGAIN. */
	public final static byte KEY_AGAIN = 0x79;

	/** The Constant KEY_UNDO. */
	public final static byte KEY_UNDO = (KEY_AGAIN + 1);

	/** The Constant KEY_CUT. */
	public final static byte KEY_CUT = (KEY_UNDO + 1);

	/** The Constant KEY_COPY. */
	public final static byte KEY_COPY = (KEY_CUT + 1);

	/** The Constant KEY_PASTE. */
	public final static byte KEY_PASTE = (KEY_COPY + 1);

	/** The Constant KEY_FIND. */
	public final static byte KEY_FIND = (KEY_PASTE + 1);

	/** The Constant KEY_MUTE. */
	public final static byte KEY_MUTE = (KEY_FIND + 1);

	// volume
	/** The Constant KEY_VOLUP. */
	public final static byte KEY_VOLUP = (byte) 0x80;
	
	/** The Constant KEY_VOLDOWN. */
	public final static byte KEY_VOLDOWN = (KEY_VOLUP + 1);

	/** The Constant KEY_MUTE2. */
	public final static byte KEY_MUTE2 = (byte) 0xEF;

	/** The Constant KEY_WWW. */
	public final static byte KEY_WWW = (byte) 0xF0;

	/** The Constant KEY_BACK. */
	public final static byte KEY_BACK = (byte) 0xF1;

	/** The Constant KEY_FORWARD. */
	public final static byte KEY_FORWARD = (byte) 0xF2;

	/** The Constant KEY_STOP2. */
	public final static byte KEY_STOP2 = (byte) 0xF3;

	/** The Constant KEY_FIND2. */
	public final static byte KEY_FIND2 = (byte) 0xF4;

	/** The Constant KEY_SCROLLUP. */
	public final static byte KEY_SCROLLUP = (byte) 0xF5;

	/** The Constant KEY_SCROLLDOWN. */
	public final static byte KEY_SCROLLDOWN = (byte) 0xF6;

	/** The Constant KEY_EDIT. */
	public final static byte KEY_EDIT = (byte) 0xF7;

	/** The Constant KEY_SLEEP. */
	public final static byte KEY_SLEEP = (byte) 0xF8;

	/** The Constant KEY_REFRESH. */
	public final static byte KEY_REFRESH = (byte) 0xF9;

	/** The Constant KEY_CALC. */
	public final static byte KEY_CALC = (byte) 0xFB;

	/** The Constant KEY_VOLUP2. */
	public final static byte KEY_VOLUP2 = (byte) 0xED;

	/** The Constant KEY_VOLDOWN2. */
	public final static byte KEY_VOLDOWN2 = (byte) 0xEE;

	/** The Constant KEY_EJECTCD. */
	public final static byte KEY_EJECTCD = (byte) 0xEC;

	/** The Constant KEY_NEXTSONG. */
	public final static byte KEY_NEXTSONG = (byte) 0xEB;

	/** The Constant KEY_PREVIOUSSONG. */
	public final static byte KEY_PREVIOUSSONG = (byte) 0xEA;

	/** The Constant KEY_STOPCD. */
	public final static byte KEY_STOPCD = (byte) 0xE9;

	/** The Constant KEY_PLAYPAUSE. */
	public final static byte KEY_PLAYPAUSE = (byte) 0xE8;

	/** The Constant KEY_RIGHTCTRL. */
	public final static byte KEY_RIGHTCTRL = (byte) 0xE4; // Right Control
	
	/** The Constant KEY_RIGHTSHIFT. */
	public final static byte KEY_RIGHTSHIFT = (byte) 0xE5; // Right Shift
	
	/** The Constant KEY_RIGHTALT. */
	public final static byte KEY_RIGHTALT = (byte) 0xE6; // Right Alt
	
	/** The Constant KEY_RIGHTMETA. */
	public final static byte KEY_RIGHTMETA = (byte) 0xE7; // Right GUI

	/** The Constant KEY_LEFTCTRL. */
	public final static byte KEY_LEFTCTRL = (byte) 0xE0; // Left Control
	
	/** The Constant KEY_LEFTSHIFT. */
	public final static byte KEY_LEFTSHIFT = (byte) 0xE1; // Left Shift
	
	/** The Constant KEY_LEFTALT. */
	public final static byte KEY_LEFTALT = (byte) 0xE2; // Left Alt
	
	/** The Constant KEY_LEFTMETA. */
	public final static byte KEY_LEFTMETA = (byte) 0xE3; // Left GUI

	// MUSIC KEY
	public final static byte[] MEDIA_NONE = { 0x00, 0x00, 0x00 };

	/**
	 * Three-byte media bitmaps with one bit per function. Byte 0 bits 0..7 run from NEXT to VOLUP,
	 * byte 1 from VOLDOWN to CALCULATOR, and byte 2 from MYCOMPUTER to WWWFAVORITE. MEDIA_NONE is
	 * all zero and releases every function. Only the reference is final, so writing an element
	 * changes the shared array for every user.
	 */
	public final static byte[] MEDIA_NEXT = { 0x01, 0x00, 0x00 };

	public final static byte[] MEDIA_PREV = { 0x02, 0x00, 0x00 };

	public final static byte[] MEDIA_STOP = { 0x04, 0x00, 0x00 };

	public final static byte[] MEDIA_PLAYPAUSE = { 0x08, 0x00, 0x00 };

	public final static byte[] MEDIA_MUTE = { 0x10, 0x00, 0x00 };

	public final static byte[] MEDIA_BASSBOOST = { 0x20, 0x00, 0x00 };

	public final static byte[] MEDIA_LOUNDNESS = { 0x40, 0x00, 0x00 };

	/**
	 * -128 is bit 7 (0x80) of byte 0. A byte literal cannot be written as 0x80 without a cast.
	 */
	public final static byte[] MEDIA_VOLUP = { -128, 0x00, 0x00 };

	/**
	 * Byte 0 is full after VOLUP, so numbering continues at bit 0 of byte 1.
	 */
	public final static byte[] MEDIA_VOLDOWN = { 0x00, 0x01, 0x00 };

	public final static byte[] MEDIA_BASSUP = { 0x00, 0x02, 0x00 };

	public final static byte[] MEDIA_BASSDOWN = { 0x00, 0x04, 0x00 };

	public final static byte[] MEDIA_TREBLEUP = { 0x00, 0x08, 0x00 };

	public final static byte[] MEDIA_TREBLEDOWN = { 0x00, 0x10, 0x00 };

	public final static byte[] MEDIA_SELECT = { 0x00, 0x20, 0x00 };

	public final static byte[] MEDIA_MAIL = { 0x00, 0x40, 0x00 };

	/**
	 * This is bit 7 of byte 1, written as -128 for the same reason as MEDIA_VOLUP.
	 */
	public final static byte[] MEDIA_CALCULATOR = { 0x00, -128, 0x00 };

	public final static byte[] MEDIA_MYCOMPUTER = { 0x00, 0x00, 0x01 };

	public final static byte[] MEDIA_WWWSEARCH = { 0x00, 0x00, 0x02 };

	public final static byte[] MEDIA_WWWHOME = { 0x00, 0x00, 0x04 };

	public final static byte[] MEDIA_WWWBACK = { 0x00, 0x00, 0x08 };

	public final static byte[] MEDIA_WWWFORWARD = { 0x00, 0x00, 0x10 };

	public final static byte[] MEDIA_WWWSTOP = { 0x00, 0x00, 0x20 };

	public final static byte[] MEDIA_WWWREFRESH = { 0x00, 0x00, 0x40 };

	/**
	 * (byte) 0x80 has the same bit pattern as the -128 used above.
	 */
	public final static byte[] MEDIA_WWWFAVORITE = { 0x00, 0x00, (byte) 0x80 };

	/** The Constant KEY_INTERNAL_9. */
	public final static byte KEY_INTERNAL_9 = (byte) 0x8F;
	
	/** The Constant KEY_INTERNAL_8. */
	public final static byte KEY_INTERNAL_8 = (byte) 0x8E;
	
	/** The Constant KEY_INTERNAL_7. */
	public final static byte KEY_INTERNAL_7 = (byte) 0x8D;

	/**
	 * These values are given in decimal, and every value above 127 wraps when cast: 156 is stored
	 * as -100. Compare received bytes with the same cast, or mask both sides with 0xFF.
	 */
	public final static byte KEY_CLEAR = (byte) 156;
	public final static byte KEY_CLEAR_AGAIN = (byte) 162;
	
	public final static byte KEY_COFFEE = (byte) 249;
	public final static byte KEY_CANCEL = (byte) 155;
	
	public final static byte KEY_KPAND = (byte) 199;
	public final static byte KEY_KPANDOPERATOR = (byte) 200;
	public final static byte KEY_KPAT = (byte) 206;

	/**
	 * KEY_KPA to KEY_KPF are consecutive (188..193), so a hex digit A..F is KEY_KPA plus its
	 * offset. KEY_KPXOR and KEY_KPHAT follow at 194 and 195.
	 */
	public final static byte KEY_KPA = (byte) 188;
	public final static byte KEY_KPB = (byte) 189;
	public final static byte KEY_KPC = (byte) 190;
	public final static byte KEY_KPD = (byte) 191;
	public final static byte KEY_KPE = (byte) 192;
	public final static byte KEY_KPF = (byte) 193;
	public final static byte KEY_KPHAT = (byte) 195;
	public final static byte KEY_KPXOR = (byte) 194;

	public final static byte KEY_KPPERCENTAGE = (byte) 196;
	public final static byte KEY_KPLESS = (byte) 197;
	public final static byte KEY_KPLARGER = (byte) 198;

	public final static byte KEY_KPLEFTPAREN = (byte) 182;
	public final static byte KEY_KPRIGHTPAREN = (byte) 183;
	public final static byte KEY_KPLEFTBRACE = (byte) 184;
	public final static byte KEY_KPRIGHTBRACE = (byte) 185;
	public final static byte KEY_KPTAB = (byte) 186;
	public final static byte KEY_KPBACKSPACE = (byte) 187;

	public final static byte KEY_KPSEMICOLON = (byte) 203;
	public final static byte KEY_KPNUMSIGN = (byte) 204;
	public final static byte KEY_N_KPEQUALSIGN = (byte) 134;
	public final static byte KEY_KPSPACE = (byte) 205;
	public final static byte KEY_KPEXCLAMATION = (byte) 207;
	public final static byte KEY_KPCLEARENTRY = (byte) 217;
	public final static byte KEY_KPCLEAR = (byte) 216;
	public final static byte KEY_KPBINARY = (byte) 218;
	public final static byte KEY_KPOCTAL = (byte) 219;
	public final static byte KEY_KPDECIMAL = (byte) 220;
	public final static byte KEY_KPHEXADECIMAL = (byte) 221;
	public final static byte KEY_KPPLUSORMINUS = (byte) 215;
	public final static byte KEY_KPCOMMA = (byte) 133;
	public final static byte KEY_KPJPCOMMA = (byte) 140;

	/**
	 * By value, the memory keys run 208..214 in the order STORE, RECALL, CLEAR, ADD, SUBSTRACT,
	 * MULTIPLY, DIVIDE.
	 */
	public final static byte KEY_KPMEMDIVIDE = (byte) 214;
	public final static byte KEY_KPMEMMULTIPLY = (byte) 213;
	public final static byte KEY_KPMEMADD = (byte) 211;
	public final static byte KEY_KPMEMSUBSTRACT = (byte) 212;
	public final static byte KEY_KPMEMCLEAR = (byte) 210;
	public final static byte KEY_KPMEMRECALL = (byte) 209;
	public final static byte KEY_KPMEMSTORE = (byte) 208;

	/**
	 * KEY_KPOR is 201 and KEY_KPOROPERATOR is 202, mirroring KEY_KPAND at 199 and
	 * KEY_KPANDOPERATOR at 200.
	 */
	public final static byte KEY_KPOROPERATOR = (byte) 202;
	public final static byte KEY_KPOR = (byte) 201;

	public final static byte KEY_LANGUAGE_6 = (byte) 149;
	public final static byte KEY_LANGUAGE_7 = (byte) 150;
	public final static byte KEY_LANGUAGE_8 = (byte) 151;
	public final static byte KEY_LANGUAGE_9 = (byte) 152;

	public final static byte KEY_SYSREQ_ATTENTION = (byte) 154;
	public final static byte KEY_ALTERNATE_ERASE = (byte) 153;
	public final static byte KEY_PRIOR = (byte) 157;
	public final static byte KEY_RETURN = (byte) 158;
	public final static byte KEY_OUT = (byte) 160;
	public final static byte KEY_OPER = (byte) 161;
	
	/**
	 * The entries below follow no numeric order. Before adding one, search the whole list for its
	 * value, since Java accepts two constants with the same value.
	 */
	public final static byte KEY_RO = (byte) 135;
	public final static byte KEY_KATAKANAHIRAGANA = (byte) 136;
	public final static byte KEY_YEN = (byte) 137;
	public final static byte KEY_HENKAN = (byte) 138;
	public final static byte KEY_MUHENKAN = (byte) 139;
	public final static byte KEY_HIRAGANA = (byte) 147;
	public final static byte KEY_HANGEUL = (byte) 144;
	public final static byte KEY_HANJA = (byte) 145;
	public final static byte KEY_KATAKANA = (byte) 146;
	public final static byte KEY_ZENKAKUHANKAKU = (byte) 148;
	public final static byte KEY_SAPARATOR = (byte) 159;
	/**
	 * KEY_00 through KEY_CURRENCY_SUBUNIT cover the single run 176..181.
	 */
	public final static byte KEY_00 = (byte) 176;
	public final static byte KEY_000 = (byte) 177;
	public final static byte KEY_THOUSANDS_SEPARATOR = (byte) 178;
	public final static byte KEY_DECIMAL_SEPARATOR = (byte) 179;
	/**
	 * The locking keys take 130..132 in the order CAPLOCK, NUMLOCK, SCROLLLOCK, which differs from
	 * the declaration order.
	 */
	public final static byte KEY_LOCK_CAPLOCK = (byte) 130;
	public final static byte KEY_LOCK_SCROLLLOCK = (byte) 132;
	public final static byte KEY_LOCK_NUMLOCK = (byte) 131;
	public final static byte KEY_EXSEL = (byte) 164;
	public final static byte KEY_CURRENCY_SUBUNIT = (byte) 181;
	public final static byte KEY_CURRENCY_UNIT = (byte) 180;
	public final static byte KEY_CRSEL_PROPS = (byte) 163;
	
	/**
	 * Maps an ASCII character byte to its modifier and usage code. It is static and
	 * package-visible, so every caller shares one table. It stays null until the first
	 * getVisibleKeyModifier or getVisibleKeyCode call builds it.
	 */
	static Map<Byte, KeyCode> mKeyCode = null;

	/**
	 * Creates the table.<br>
	 *
	 * @hide
	 */
	static void createTable() {
		// Each call starts a fresh map, so calling again rebuilds the table rather than adding to
		// it.
		mKeyCode = new HashMap<Byte, KeyCode>();
		
		// Keys must be Byte because the getters box their byte argument; a key such as 0x20
		// without the cast would box to Integer and never match. Only 0x20..0x7F get entries. Tab,
		// newline and the other control bytes have none and look up as 0.
		mKeyCode.put((byte) 0x20, new KeyCode((byte) 0x00, KEY_SPACE)); // space
		// Shifted symbols use LSHIFT with the key that carries them on a US layout. For example,
		// '!' is LSHIFT (0x02) with KEY_1 (0x1E).
		mKeyCode.put((byte) 0x21, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_1)); // !
		// '"' shares KEY_SINGLEQUOTE (0x34) with the apostrophe at 0x27 and differs only by
		// LSHIFT.
		mKeyCode.put((byte) 0x22, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_SINGLEQUOTE)); // "
		mKeyCode.put((byte) 0x23, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_3)); // #
		mKeyCode.put((byte) 0x24, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_4)); // $
		mKeyCode.put((byte) 0x25, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_5)); // %
		mKeyCode.put((byte) 0x26, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_7)); // &
		mKeyCode.put((byte) 0x27, new KeyCode((byte) 0x00, KEY_SINGLEQUOTE)); // '
		mKeyCode.put((byte) 0x28, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_9)); // (
		mKeyCode.put((byte) 0x29, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_0)); // )
		mKeyCode.put((byte) 0x2A, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_8)); // *
		mKeyCode.put((byte) 0x2B, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_EQUAL)); // +
		mKeyCode.put((byte) 0x2C, new KeyCode((byte) 0x00, KEY_COMMA)); // ,
		mKeyCode.put((byte) 0x2D, new KeyCode((byte) 0x00, KEY_MINUS)); // -
		mKeyCode.put((byte) 0x2E, new KeyCode((byte) 0x00, KEY_DOT)); // .
		mKeyCode.put((byte) 0x2F, new KeyCode((byte) 0x00, KEY_SLASH)); // /
		// '0' is mapped on its own because KEY_0 (0x27) comes after KEY_9 rather than before
		// KEY_1, so the loop below cannot reach it.
		mKeyCode.put((byte) 0x30, new KeyCode((byte) 0x00, KEY_0)); // 0
		byte i;
		// i runs 0..8, mapping '1' (0x31) to KEY_1 (0x1E) through '9' (0x39) to KEY_9 (0x26).
		for (i = 0; i < 9; i++) {
			mKeyCode.put((byte) (0x31 + i), new KeyCode((byte) 0x00,
					(byte) (KEY_1 + i)));
		}
		// ':' and ';' share KEY_SEMICOLON and differ only in the modifier.
		mKeyCode.put((byte) 0x3A, new KeyCode(KEY_MODIFIER_LSHIFT,
				KEY_SEMICOLON)); // :
		mKeyCode.put((byte) 0x3B, new KeyCode((byte) 0x00, KEY_SEMICOLON)); // ;
		mKeyCode.put((byte) 0x3C, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_COMMA)); // <
		mKeyCode.put((byte) 0x3D, new KeyCode((byte) 0x00, KEY_EQUAL)); // =
		mKeyCode.put((byte) 0x3E, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_DOT)); // >
		mKeyCode.put((byte) 0x3F, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_SLASH)); // ?
		mKeyCode.put((byte) 0x40, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_2)); // @

		// One pass fills both cases: i = 2 maps 'C' (0x43) to LSHIFT with KEY_C (0x06), and 'c'
		// (0x63) to KEY_C with no modifier. The loop covers only 0x41..0x5A and 0x61..0x7A, so the
		// puts around it never collide with it.
		for (i = 0; i < 26; i++) {
			mKeyCode.put((byte) (0x41 + i), new KeyCode(KEY_MODIFIER_LSHIFT,
							(byte) (KEY_A + i)));
			mKeyCode.put((byte) (0x61 + i), new KeyCode((byte) 0x00,
					(byte) (KEY_A + i)));
		}

		// These fill 0x5B..0x60, the gap between the two letter ranges.
		mKeyCode.put((byte) 0x5B, new KeyCode((byte) 0x00, KEY_OPENBRACKET)); // [
		mKeyCode.put((byte) 0x5C, new KeyCode((byte) 0x00, KEY_BACKSLASH)); // \
		mKeyCode.put((byte) 0x5D, new KeyCode((byte) 0x00, KEY_CLOSEBRACKET)); // ]
		// '^' and '_' take LSHIFT on KEY_6 and KEY_MINUS, even though their neighbours here are
		// unshifted.
		mKeyCode.put((byte) 0x5E, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_6)); // ^
		mKeyCode.put((byte) 0x5F, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_MINUS)); // _
		mKeyCode.put((byte) 0x60, new KeyCode((byte) 0x00, KEY_GRAVE)); // `
		// ----------------------------------------
		mKeyCode.put((byte) 0x7B, new KeyCode(KEY_MODIFIER_LSHIFT,
				KEY_OPENBRACKET)); // {
		// '|' is LSHIFT with KEY_BACKSLASH (0x31). The table never uses KEY_BACKSLASH2.
		mKeyCode.put((byte) 0x7C, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_BACKSLASH)); // |
		mKeyCode.put((byte) 0x7D, new KeyCode(KEY_MODIFIER_LSHIFT,
				KEY_CLOSEBRACKET)); // }
		// '~' shares KEY_GRAVE with '`' at 0x60.
		mKeyCode.put((byte) 0x7E, new KeyCode(KEY_MODIFIER_LSHIFT, KEY_GRAVE)); // ~

		// Non-Space Control
		mKeyCode.put((byte) 0x7F, new KeyCode((byte) 0x00, KEY_DELETE)); // DEL
	}

	/**
	 * Gets the visible key modifier.
	 *
	 * @param character The character
	 * @return the visible key modifier
	 */
	public static byte getVisibleKeyModifier(byte character) {
		// The table is built on first call. Both getters repeat this check because either may be
		// the first to run.
		if (mKeyCode == null) {
			createTable();
		}

		// Unmapped characters give modifier 0. This includes every byte from 0x80 up, which is
		// negative as a byte.
		return mKeyCode.containsKey(character) ? mKeyCode.get(character).modifier
				: 0;
	}

	/**
	 * Gets the visible key code.
	 *
	 * @param character The character
	 * @return the visible key code
	 */
	public static byte getVisibleKeyCode(byte character) {
		if (mKeyCode == null) {
			createTable();
		}

		// Unmapped characters give code 0, which no table entry uses (the lowest is KEY_A, 0x04).
		// Callers can therefore test for 0 to skip a character.
		return mKeyCode.containsKey(character) ? mKeyCode.get(character).code
				: 0;
	}

	/**
	 * Gets the key pad num code.
	 *
	 * @param character the character
	 * @return the key pad num code
	 */
	public static byte getKeyPadNumCode(byte character) {
		// '0' is handled apart because KEY_KP0 (0x62) follows KEY_KP9 (0x61) instead of preceding
		// KEY_KP1.
		if ('0' == character) {
			return KEY_KP0; // 0x62
		} else {
			// Expects '1'..'9'; '5' gives 0x59 + 4 = 0x5D. Other bytes are not rejected and yield
			// KEY_KP1 plus their distance from '1'.
			return (byte) (KEY_KP1 + (byte) (character - '1')); // 0x59 (1),
																// 0x5A (2), ...
																// 0x61 (9)
		}
	}
}

/*
 * Builds a soft keyboard whose key presses go to a computer as HID keyboard reports through the
 * dongle manager and are echoed into mETText. createView inflates an outer layout and three
 * keyboard pages, then addKey wires every matching key in all four views, filing each key's report
 * data in mKeys or its whole text in mTexts, both keyed by view id. onTouch looks up the touched
 * id: switch keys move the pager, text keys send a string, and other keys send a modifier and key
 * code with caps lock and the Ctrl, Alt and Win toggles folded in. createView has to run first,
 * since the other methods use the views and config it sets.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.app.Activity;
import android.text.Editable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.ZenlaVan.BLE.iReemo2.BLEDongleManager;
import com.ZenlaVan.BLE.iReemo2.THLConfig;
import com.ZenlaVan.BLE.iReemo2.ui.KeyImage.EImage;
import com.ZenlaVan.BLE.iReemo2_Mobix.R;
import com.ZenlaVan.BT.Dongle.HIDKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard page: soft keys on three pages (letters, numbers, symbols) and a row of function
 * keys, typed to the computer through the dongle and echoed in mETText.
 */
public class PageKeyboard implements View.OnTouchListener
{
	/**
	 * Pager positions: createView hands the pages to the adapter in this order, so
	 * setCurrentItem(PAGE_NUMBER) shows the number layout.
	 */
	final int PAGE_ENGLISH = 0;
	final int PAGE_NUMBER = 1;
	final int PAGE_SYMBOL = 2;

	/**
	 * Printable keys: CHAR_IDS[i] types CHARS[i]. Letters and digits take the EImage named after
	 * them; the others take SYMBOL_IMAGES, from index 36 on.
	 */
	static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789-/:;()$&@\",?!'.  []{}#%^*+=_\\|~<>";
	/**
	 * Index i pairs with CHARS.charAt(i), so both must keep the same length and order; createView
	 * loops over this array's 69 entries, of which the first 26 are letters and the next 10
	 * digits. Both key_space and key_bigspace type a space.
	 */
	static final int[] CHAR_IDS = {
		R.id.key_a, R.id.key_b, R.id.key_c, R.id.key_d, R.id.key_e, R.id.key_f, R.id.key_g,
		R.id.key_h, R.id.key_i, R.id.key_j, R.id.key_k, R.id.key_l, R.id.key_m, R.id.key_n,
		R.id.key_o, R.id.key_p, R.id.key_q, R.id.key_r, R.id.key_s, R.id.key_t, R.id.key_u,
		R.id.key_v, R.id.key_w, R.id.key_x, R.id.key_y, R.id.key_z,
		R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6,
		R.id.key_7, R.id.key_8, R.id.key_9,
		R.id.key_dash, R.id.key_slash, R.id.key_colon, R.id.key_semicolon,
		R.id.key_openparenthesis, R.id.key_closeparenthesis, R.id.key_dollar, R.id.key_and,
		R.id.key_at, R.id.key_doublequote, R.id.key_comma, R.id.key_questionmark,
		R.id.key_exclamationpoint, R.id.key_singlequote, R.id.key_dot, R.id.key_space,
		R.id.key_bigspace, R.id.key_openbracket, R.id.key_closebracket, R.id.key_openbrace,
		R.id.key_closebrace, R.id.key_poundsign, R.id.key_percent, R.id.key_caret,
		R.id.key_asterisk, R.id.key_plus, R.id.key_equal, R.id.key_underscore,
		R.id.key_backslash, R.id.key_verticalbar, R.id.key_tilde, R.id.key_lessthan,
		R.id.key_greaterthan,
	};
	/**
	 * Entry k pairs with CHARS.charAt(36 + k), so KEY_DASH is the image of '-' at index 36.
	 */
	static final EImage[] SYMBOL_IMAGES = {
		EImage.KEY_DASH, EImage.KEY_SLASH, EImage.KEY_COLON, EImage.KEY_SEMICOLON,
		EImage.KEY_OPENPARENTHESIS, EImage.KEY_CLOSEPARENTHESIS, EImage.KEY_DOLLAR, EImage.KEY_AND,
		EImage.KEY_AT, EImage.KEY_DOUBLEQUOTE, EImage.KEY_COMMA, EImage.KEY_QUESTIONMARK,
		EImage.KEY_EXCLAMATIONPOINT, EImage.KEY_SINGLEQUOTE, EImage.KEY_DOT, EImage.KEY_SPACE,
		EImage.KEY_BIGSPACE, EImage.KEY_OPENBRACKET, EImage.KEY_CLOSEBRACKET, EImage.KEY_OPENBRACE,
		EImage.KEY_CLOSEBRACE, EImage.KEY_POUNDSIGN, EImage.KEY_PERCENT, EImage.KEY_CARET,
		EImage.KEY_ASTERISK, EImage.KEY_PLUS, EImage.KEY_EQUAL, EImage.KEY_UNDERSCORE,
		EImage.KEY_BACKSLASH, EImage.KEY_VERTICALBAR, EImage.KEY_TILDE, EImage.KEY_LESSTHAN,
		EImage.KEY_GREATERTHAN,
	};
	/**
	 * These three arrays are read by the same index in createView, so the image and text arrays
	 * need at least as many entries as this one.
	 */
	static final int[] EMOTICON_IDS = { R.id.key_emo_01, R.id.key_emo_02, R.id.key_emo_03, R.id.key_emo_04 };
	static final EImage[] EMOTICON_IMAGES = { EImage.KEY_EMOTICON_01, EImage.KEY_EMOTICON_02,
		EImage.KEY_EMOTICON_03, EImage.KEY_EMOTICON_04 };
	static final String[] EMOTICONS = { ":)", ":(", ";)", ":D" };

	BLEDongleManager BLEDongleMgr = null;
	THLConfig Config = null;
	Activity mParent = null;
	View mView = null;
	public EditText mETText = null;
	RMViewPager mKBPager = null;
	ToggleButton mTBCtrl = null;
	ToggleButton mTBAlt = null;
	ToggleButton mTBWin = null;
	ToggleButton mTBCapsLock = null;

	/**
	 * What each key sends; keys that type a whole text are in mTexts instead.
	 */
	SparseArray<KBData> mKeys = new SparseArray<KBData>();
	/**
	 * Text keys are added with no KBData, so an id is filed in one map or the other; onTouch
	 * checks this map first.
	 */
	SparseArray<String> mTexts = new SparseArray<String>();
	/**
	 * One KeyImage for each key view addKey finds, kept so destroyView can release its drawables.
	 */
	List<KeyImage> mKeyImages = new ArrayList<KeyImage>();

	public View createView(Activity activity)
	{
		mParent = activity;
		Config = THLApp.getConfig();
		BLEDongleMgr = THLApp.getDongleManager();

		LayoutInflater inflater = LayoutInflater.from(activity);
		mView = inflater.inflate(R.layout.page_view_keyboard, null);
		mETText = (EditText) mView.findViewById(R.id.et_input);

		View[] pages = { inflater.inflate(R.layout.view_keyboard_english, null),
				inflater.inflate(R.layout.view_keyboard_number, null),
				inflater.inflate(R.layout.view_keyboard_symbol, null) };
		// The outer view is searched as well as the pages, so keys laid out in page_view_keyboard
		// itself are wired by addKey too; an id present in several of these views is wired in
		// each.
		View[] views = { mView, pages[PAGE_ENGLISH], pages[PAGE_NUMBER], pages[PAGE_SYMBOL] };

		for (int i = 0; i < CHAR_IDS.length; i++) {
			// Every character in CHARS is 7-bit ASCII, so the byte cast keeps its value: 'a'
			// becomes 0x61, which HIDKey turns into the modifier and key code below.
			byte c = (byte) CHARS.charAt(i);
			// Letters and digits find their image by name: 'q' gives "KEY_Q", and '7' stays
			// "KEY_7" because toUpperCase leaves digits alone; valueOf throws
			// IllegalArgumentException if no such constant exists.
			EImage image = (i < 36) ? EImage.valueOf("KEY_" + Character.toUpperCase(CHARS.charAt(i)))
					: SYMBOL_IMAGES[i - 36];
			addKey(views, CHAR_IDS[i], image,
					new KBData(c, HIDKey.getVisibleKeyModifier(c), HIDKey.getVisibleKeyCode(c)));
		}
		// Non-printing keys have character 0, so echo types nothing for them except in the
		// backspace case. Enter, Esc and Tab below pass false for repeat, so onTouch releases each
		// right after its press instead of on finger up.
		addKey(views, R.id.key_backspace, EImage.KEY_BACKSPACE, new KBData((byte) 0, (byte) 0, HIDKey.KEY_BACKSPACE));
		addKey(views, R.id.key_enter, EImage.KEY_ENTER, new KBData((byte) 0, (byte) 0, HIDKey.KEY_ENTER, false));
		addKey(views, R.id.key_esc, null, new KBData((byte) 0, (byte) 0, HIDKey.KEY_ESC, false));
		addKey(views, R.id.key_tab, null, new KBData((byte) 0, (byte) 0, HIDKey.KEY_TAB, false));
		addKey(views, R.id.key_left, null, new KBData((byte) 0, (byte) 0, HIDKey.KEY_LEFT));
		addKey(views, R.id.key_up, null, new KBData((byte) 0, (byte) 0, HIDKey.KEY_UP));
		addKey(views, R.id.key_down, null, new KBData((byte) 0, (byte) 0, HIDKey.KEY_DOWN));
		addKey(views, R.id.key_right, null, new KBData((byte) 0, (byte) 0, HIDKey.KEY_RIGHT));
		// Page switches and the text keys send no KBData of their own.
		addKey(views, R.id.key_abc, EImage.KEY_SW_ABC, null);
		addKey(views, R.id.key_number, EImage.KEY_SW_NUMBER, null);
		addKey(views, R.id.key_symbol, EImage.KEY_SW_SYMBOL, null);
		addKey(views, R.id.key_dotcom, EImage.KEY_DOTCOM, null);
		mTexts.put(R.id.key_dotcom, ".com");
		for (int i = 0; i < EMOTICON_IDS.length; i++) {
			addKey(views, EMOTICON_IDS[i], EMOTICON_IMAGES[i], null);
			mTexts.put(EMOTICON_IDS[i], EMOTICONS[i]);
		}
		// Caps lock and the modifiers are toggles; their checked state is read as keys are typed.
		addKey(views, R.id.key_capslock, EImage.KEY_CAPSLOCK, null);
		// Caps lock is read from the English page's copy only.
		mTBCapsLock = (ToggleButton) pages[PAGE_ENGLISH].findViewById(R.id.key_capslock);
		mTBCtrl = (ToggleButton) mView.findViewById(R.id.key_ctrl);
		mTBAlt = (ToggleButton) mView.findViewById(R.id.key_alt);
		mTBWin = (ToggleButton) mView.findViewById(R.id.key_win);

		RMViewPagerAdapter adapter = new RMViewPagerAdapter();
		adapter.addAllViews(pages);
		mKBPager = (RMViewPager) mView.findViewById(R.id.kb_pager);
		mKBPager.setAdapter(adapter);
		// Pages change only through the switch keys.
		mKBPager.setEnabled(false);

		return mView;
	}

	/**
	 * Sets up every view with this id: its key image, its character as text when the layout gives
	 * none, and this page as its touch listener.
	 */
	void addKey(View[] views, int id, EImage image, KBData data)
	{
		if (data != null) {
			mKeys.put(id, data);
		}
		for (View view : views) {
			Button key = (Button) view.findViewById(id);
			// A view that lacks this id gives null and is skipped; that is how one call serves
			// keys that live on only some of the views.
			if (key == null) {
				continue;
			}
			// Each copy of a key gets its own KeyImage, so a key on two pages adds two entries to
			// mKeyImages.
			if (image != null) {
				KeyImage keyImage = new KeyImage(id, image);
				key.setBackgroundDrawable(keyImage.getStateList(mParent));
				mKeyImages.add(keyImage);
			}
			// Only keys with a character and a blank label get one: a key_a whose layout sets no
			// text shows "a", while backspace, with character 0, keeps its layout label.
			if (data != null && data.character != 0 && key.getText().length() == 0) {
				key.setText(String.valueOf((char) data.character));
			}
			key.setOnTouchListener(this);
		}
	}

	public void destroyView()
	{
		for (KeyImage keyImage : mKeyImages) {
			keyImage.releaseDrawable();
		}
		// Clearing the list makes a second destroyView do nothing; mKeys, mTexts and the views are
		// kept.
		mKeyImages.clear();
	}

	public void clearInputText()
	{
		mETText.setText("");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int id = v.getId();
		int action = event.getActionMasked();
		KBData data = mKeys.get(id);
		String text = mTexts.get(id);

		if (MotionEvent.ACTION_DOWN == action) {
			if (R.id.key_abc == id) {
				mKBPager.setCurrentItem(PAGE_ENGLISH);
			} else if (R.id.key_number == id) {
				mKBPager.setCurrentItem(PAGE_NUMBER);
			} else if (R.id.key_symbol == id) {
				mKBPager.setCurrentItem(PAGE_SYMBOL);
			} else if (text != null) {
				if (Config.hasBLE) {
					BLEDongleMgr.cmdEngString(getModifier(), text);
				}
				mETText.append(text);
			} else if (data != null) {
				// Caps lock adds Shift only for a to z: with it on, 'q' is sent shifted and echoed
				// as "Q", while '1' or '-' are sent unchanged.
				boolean shift = mTBCapsLock.isChecked() && 'a' <= data.character && data.character <= 'z';
				byte modifier = (byte) (data.modifier | getModifier() | (shift ? HIDKey.KEY_MODIFIER_LSHIFT : 0));
				if (Config.hasBLE) {
					BLEDongleMgr.cmdKey(modifier, data.key);
					// A key that does not repeat is released at once: one stroke.
					if (!data.repeat) {
						BLEDongleMgr.cmdKey((byte) 0x00, (byte) 0x00);
					}
				}
				echo(data, shift);
			}
		} else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
			// A repeat key is held on the computer from down to up.
			if (data != null && data.repeat && Config.hasBLE) {
				BLEDongleMgr.cmdKey((byte) 0x00, (byte) 0x00);
			}
		}
		// The key goes on to show its pressed state; toggles also toggle themselves.
		return false;
	}

	/**
	 * The modifiers of the toggles that are on.
	 */
	byte getModifier()
	{
		return (byte) ((mTBCtrl.isChecked() ? HIDKey.KEY_MODIFIER_LCTRL : 0)
				| (mTBAlt.isChecked() ? HIDKey.KEY_MODIFIER_LALT : 0)
				| (mTBWin.isChecked() ? HIDKey.KEY_MODIFIER_LGUI : 0));
	}

	void echo(KBData data, boolean shift)
	{
		// Backspace removes the last character of the echo if there is one; on an empty field
		// nothing changes.
		if (HIDKey.KEY_BACKSPACE == data.key) {
			Editable t = mETText.getText();
			if (0 < t.length()) {
				t.delete(t.length() - 1, t.length());
			}
		} else if (0 != data.character) {
			char c = (char) data.character;
			mETText.append(String.valueOf(shift ? Character.toUpperCase(c) : c));
		}
	}
}

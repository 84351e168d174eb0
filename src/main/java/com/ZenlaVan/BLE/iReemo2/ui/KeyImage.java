/*
 * Maps each keyboard key or background piece to drawable resource ids and builds a
 * StateListDrawable for a button from them. EImage holds three resource ids per entry (normal,
 * pressed, disabled). A value of 0 means there is no image for that state, and -1 means the image
 * is made from the normal bitmap. KeyImage pairs an EImage with a layout id and a name.
 * getStateList loads or generates the drawables, keeps them in the public drawNormal, drawPressed
 * and drawDisabled fields, and builds the state list from them. releaseDrawable detaches and drops
 * those fields once the views using them are done.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.ZenlaVan.BLE.iReemo2_Mobix.R;

@SuppressLint("UseSparseArrays")
public class KeyImage {
	/**
	 * Resource id meaning no image for that state: getStateList loads nothing for it, and the
	 * state falls back to the normal drawable.
	 */
	static final int IMG_EMPTY = 0;
	/**
	 * Marker meaning the state's image is generated from the normal bitmap; being negative, it is
	 * also skipped by the <= 0 check when resources are loaded.
	 */
	static final int IMG_AUTO_GEN = -1;
	
	/**
	 * Layout id of the key view; it stays -1 when the name-only constructor is used.
	 */
	public int id = -1;
	/**
	 * Key name; it stays empty unless a constructor supplies one.
	 */
	@SuppressWarnings("WeakerAccess")
	public String name = "";
	
	/**
	 * Selects which resource set to draw; getStateList reads its fields directly, so it must be
	 * non-null before that call.
	 */
	public EImage image;
	
	/**
	 * Sets the layout id and image only, leaving name empty.
	 */
	@SuppressWarnings("WeakerAccess")
	@SuppressLint("UseSparseArrays")
	public KeyImage(int layoutId, EImage keyImg) {
		id = layoutId;
		image = keyImg;
	}

	/**
	 * A null keyName is ignored, so name keeps its empty default.
	 */
	@SuppressWarnings("unused")
	public KeyImage(int layoutId, String keyName, EImage keyImg) {
		id = layoutId;
		if (null!=keyName) {
			name = keyName;
		}
		image = keyImg;
	}

	/**
	 * Leaves id at -1. Unlike the three-argument form, this stores keyName as given, including
	 * null.
	 */
	@SuppressWarnings("unused")
	public KeyImage(String keyName, EImage keyImg) {
		name = keyName;
		image = keyImg;
	}
	
	/**
	 * Ids <= 0 load nothing, so both IMG_EMPTY and IMG_AUTO_GEN start out null here. Generation
	 * then happens only when a normal image exists. Each call overwrites the three drawable
	 * fields, which releaseDrawable later clears.
	 */
	@SuppressLint("UseCompatLoadingForDrawables")
	@SuppressWarnings("deprecation")
	public StateListDrawable getStateList(Context context) {

		// Example: BG_GROUP_MID (normal id, -1, 0) loads only its normal image here; pressed is
		// generated below, and disabled stays null.
		drawNormal   = (image.normal   <= 0 ? null : context.getResources().getDrawable(image.normal  ));
		drawPressed  = (image.pressed  <= 0 ? null : context.getResources().getDrawable(image.pressed ));
		drawDisabled = (image.disabled <= 0 ? null : context.getResources().getDrawable(image.disabled));
		
		if (null!=drawNormal) {
			// The cast requires the normal resource to be a bitmap drawable; a shape or vector
			// resource here would throw ClassCastException.
			Bitmap bmpNormal = ((BitmapDrawable)drawNormal).getBitmap();
			
			// Pressed image: fill with opaque black, then draw the normal bitmap at alpha 127 of
			// 255, about half. Each pixel ends roughly halfway between its own color and black,
			// giving a darker key.
			if (IMG_AUTO_GEN==image.pressed) {
				Bitmap bmpPressed = Bitmap.createBitmap(drawNormal.getIntrinsicWidth(), drawNormal.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmpPressed);
				Paint paint = new Paint();
				paint.setAlpha(127);
				canvas.drawColor(0xFF000000);
				canvas.drawBitmap(bmpNormal, 0, 0, paint);
				drawPressed = new BitmapDrawable(context.getResources(), bmpPressed);
			}

			// Disabled image: fill with opaque gray 0xFF555555, then draw the normal bitmap at
			// alpha 51 of 255, about 20%. The key shows as a faint image over gray.
			if (IMG_AUTO_GEN==image.disabled) {
				Bitmap bmpDisable = Bitmap.createBitmap(drawNormal.getIntrinsicWidth(), drawNormal.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmpDisable);
				Paint paint = new Paint();
				paint.setAlpha(51);
				canvas.drawColor(0xFF555555);
				canvas.drawBitmap(bmpNormal, 0, 0, paint);
				drawDisabled = new BitmapDrawable(context.getResources(), bmpDisable);
			}
		}

		// StateListDrawable uses the first entry whose states all match, so the order matters:
		// pressed, then checked, then enabled, then the empty set. The empty set matches anything
		// left, which in practice is a view that is not enabled.
		StateListDrawable sd = new StateListDrawable();
		// Without a pressed image, the pressed look falls back to the normal drawable.
		sd.addState(new int[]{android.R.attr.state_pressed}, (null==drawPressed  ? drawNormal   : drawPressed ));
		// Checked views reuse the pressed look, so a checked key looks pressed.
		sd.addState(new int[]{android.R.attr.state_checked}, (null==drawPressed  ? drawNormal   : drawPressed ));
		sd.addState(new int[]{ android.R.attr.state_enabled }, drawNormal);
		// This catch-all comes last. With disabled set to 0, as in every key entry, a disabled key
		// shows its normal image.
		sd.addState(new int[]{}, (null==drawDisabled ? drawNormal   : drawDisabled ));

		return sd;
	}

	/**
	 * Clears each drawable's callback and drops the field's reference. Calling it again does
	 * nothing more, since each field is checked for null first.
	 */
	public void releaseDrawable() {
		if (null!=drawNormal) {
			drawNormal.setCallback(null);
			drawNormal = null;
		}
		if (null!=drawPressed) {
			drawPressed.setCallback(null);
			drawPressed = null;
		}
		if (null!=drawDisabled) {
			drawDisabled.setCallback(null);
			drawDisabled = null;
		}
	}

	/**
	 * Set by the latest getStateList call and cleared by releaseDrawable; null if never loaded or
	 * already released.
	 */
	public Drawable drawNormal = null;
	public Drawable drawPressed = null;
	public Drawable drawDisabled = null;


	//@formatter:off

	@SuppressWarnings("unused")
	public enum EImage {

		// background
  	BG_GROUP_UP                   ( R.drawable.bg_group_up                   , -1                                       , 0 ),
  	/**
  	 * Background entries pass -1 for pressed, so the pressed look is generated by darkening, and 0
  	 * for disabled, so there is no disabled image.
  	 */
  	BG_GROUP_MID                  ( R.drawable.bg_group_mid                  , -1                                       , 0 ),
		BG_GROUP_DOWN                 ( R.drawable.bg_group_down                 , -1                                       , 0 ),
		BG_GROUP_ONE                  ( R.drawable.bg_group_one                  , -1                                       , 0 ),

		// abc
  	KEY_A                         ( R.drawable.key_a_001                     , R.drawable.key_a_002                     , 0 ),
		/**
		 * Key entries give explicit pressed resources and 0 for disabled, so only the pressed
		 * state uses a separate image and nothing is generated.
		 */
		KEY_B                         ( R.drawable.key_b_001                     , R.drawable.key_b_002                     , 0 ),
		KEY_C                         ( R.drawable.key_c_001                     , R.drawable.key_c_002                     , 0 ),
		KEY_D                         ( R.drawable.key_d_001                     , R.drawable.key_d_002                     , 0 ),
		KEY_E                         ( R.drawable.key_e_001                     , R.drawable.key_e_002                     , 0 ),
		KEY_F                         ( R.drawable.key_f_001                     , R.drawable.key_f_002                     , 0 ),
		KEY_G                         ( R.drawable.key_g_001                     , R.drawable.key_g_002                     , 0 ),
		KEY_H                         ( R.drawable.key_h_001                     , R.drawable.key_h_002                     , 0 ),
		KEY_I                         ( R.drawable.key_i_001                     , R.drawable.key_i_002                     , 0 ),
		KEY_J                         ( R.drawable.key_j_001                     , R.drawable.key_j_002                     , 0 ),
		KEY_K                         ( R.drawable.key_k_001                     , R.drawable.key_k_002                     , 0 ),
		KEY_L                         ( R.drawable.key_l_001                     , R.drawable.key_l_002                     , 0 ),
		KEY_M                         ( R.drawable.key_m_001                     , R.drawable.key_m_002                     , 0 ),
		KEY_N                         ( R.drawable.key_n_001                     , R.drawable.key_n_002                     , 0 ),
		KEY_O                         ( R.drawable.key_o_001                     , R.drawable.key_o_002                     , 0 ),
		KEY_P                         ( R.drawable.key_p_001                     , R.drawable.key_p_002                     , 0 ),
		KEY_Q                         ( R.drawable.key_q_001                     , R.drawable.key_q_002                     , 0 ),
		KEY_R                         ( R.drawable.key_r_001                     , R.drawable.key_r_002                     , 0 ),
		KEY_S                         ( R.drawable.key_s_001                     , R.drawable.key_s_002                     , 0 ),
		KEY_T                         ( R.drawable.key_t_001                     , R.drawable.key_t_002                     , 0 ),
		KEY_U                         ( R.drawable.key_u_001                     , R.drawable.key_u_002                     , 0 ),
		KEY_V                         ( R.drawable.key_v_001                     , R.drawable.key_v_002                     , 0 ),
		KEY_W                         ( R.drawable.key_w_001                     , R.drawable.key_w_002                     , 0 ),
		KEY_X                         ( R.drawable.key_x_001                     , R.drawable.key_x_002                     , 0 ),
		KEY_Y                         ( R.drawable.key_y_001                     , R.drawable.key_y_002                     , 0 ),
		KEY_Z                         ( R.drawable.key_z_001                     , R.drawable.key_z_002                     , 0 ),

		KEY_CAPSLOCK                  ( R.drawable.key_capslock_001              , R.drawable.key_capslock_002              , 0 ),
		KEY_BACKSPACE                 ( R.drawable.key_backspace_001             , R.drawable.key_backspace_002             , 0 ),
		KEY_FULLHALF                  ( R.drawable.key_fandfwidth_001            , R.drawable.key_fandfwidth_002            , 0 ),
		KEY_SPACE                     ( R.drawable.key_space_001                 , R.drawable.key_space_002                 , 0 ),
		KEY_ENTER                     ( R.drawable.key_enter_001                 , R.drawable.key_enter_002                 , 0 ),
		KEY_DOTCOM                    ( R.drawable.key_com_001                   , R.drawable.key_com_002                   , 0 ),

		KEY_SW_ABC                    ( R.drawable.key_abcmode_001               , R.drawable.key_abcmode_002               , 0 ),
		KEY_SW_NUMBER                 ( R.drawable.key_123mode_001               , R.drawable.key_123mode_002               , 0 ),
		KEY_SW_SYMBOL                 ( R.drawable.key_symbolicmode_001          , R.drawable.key_symbolicmode_002          , 0 ),

		// number
		KEY_0                         ( R.drawable.key_0_001                     , R.drawable.key_0_002                     , 0 ),
		KEY_1                         ( R.drawable.key_1_001                     , R.drawable.key_1_002                     , 0 ),
		KEY_2                         ( R.drawable.key_2_001                     , R.drawable.key_2_002                     , 0 ),
		KEY_3                         ( R.drawable.key_3_001                     , R.drawable.key_3_002                     , 0 ),
		KEY_4                         ( R.drawable.key_4_001                     , R.drawable.key_4_002                     , 0 ),
		KEY_5                         ( R.drawable.key_5_001                     , R.drawable.key_5_002                     , 0 ),
		KEY_6                         ( R.drawable.key_6_001                     , R.drawable.key_6_002                     , 0 ),
		KEY_7                         ( R.drawable.key_7_001                     , R.drawable.key_7_002                     , 0 ),
		KEY_8                         ( R.drawable.key_8_001                     , R.drawable.key_8_002                     , 0 ),
		KEY_9                         ( R.drawable.key_9_001                     , R.drawable.key_9_002                     , 0 ),

  	// signals
  	KEY_AND                       ( R.drawable.key_and_001                   , R.drawable.key_and_002                   , 0 ),
  	KEY_AT                        ( R.drawable.key_at_001                    , R.drawable.key_at_002                    , 0 ),
		KEY_OPENPARENTHESIS           ( R.drawable.key_openparenthesis_001       , R.drawable.key_openparenthesis_002       , 0 ),
		KEY_CLOSEPARENTHESIS          ( R.drawable.key_closeparenthesis_001      , R.drawable.key_closeparenthesis_002      , 0 ),
		KEY_COLON                     ( R.drawable.key_colon_001                 , R.drawable.key_colon_002                 , 0 ),
		KEY_DASH                      ( R.drawable.key_dash_001                  , R.drawable.key_dash_002                  , 0 ),
  	KEY_EXCLAMATIONPOINT          ( R.drawable.key_exclamationpoint_001      , R.drawable.key_exclamationpoint_002      , 0 ),
		KEY_SEMICOLON                 ( R.drawable.key_semicolon_001             , R.drawable.key_semicolon_002             , 0 ),
		KEY_DOLLAR                    ( R.drawable.key_dollar_001                , R.drawable.key_dollar_002                , 0 ),
		KEY_QUESTIONMARK              ( R.drawable.key_questionmark_001          , R.drawable.key_questionmark_002          , 0 ),
		KEY_SLASH                     ( R.drawable.key_slash_001                 , R.drawable.key_slash_002                 , 0 ),
		KEY_DOT                       ( R.drawable.key_dot_001                   , R.drawable.key_dot_002                   , 0 ),
		KEY_DOUBLEQUOTE               ( R.drawable.key_quote_001                 , R.drawable.key_quote_002                 , 0 ),
		KEY_SINGLEQUOTE               ( R.drawable.key_singlequote_001           , R.drawable.key_singlequote_002           , 0 ),
		KEY_COMMA                     ( R.drawable.key_comma_001                 , R.drawable.key_comma_002                 , 0 ),
		KEY_POUNDSIGN                 ( R.drawable.key_poundsign_001             , R.drawable.key_poundsign_002             , 0 ),
		KEY_ASTERISK                  ( R.drawable.key_asterisk_001              , R.drawable.key_asterisk_002              , 0 ),
		KEY_BACKSLASH                 ( R.drawable.key_backslash_001             , R.drawable.key_backslash_002             , 0 ),
		KEY_BIGSPACE                  ( R.drawable.key_bigspace_001              , R.drawable.key_bigspace_002              , 0 ),
		KEY_CARET                     ( R.drawable.key_caret_001                 , R.drawable.key_caret_002                 , 0 ),
		KEY_PLUS                      ( R.drawable.key_plus_001                  , R.drawable.key_plus_002                  , 0 ),
		KEY_CLOSEBRACE                ( R.drawable.key_closebrace_001            , R.drawable.key_closebrace_002            , 0 ),
		KEY_CLOSEBRACKET              ( R.drawable.key_closebracket_001          , R.drawable.key_closebracket_002          , 0 ),
		KEY_EQUAL                     ( R.drawable.key_equals_001                , R.drawable.key_equals_002                , 0 ),
		KEY_GREATERTHAN               ( R.drawable.key_greaterthan_001           , R.drawable.key_greaterthan_002           , 0 ),
		KEY_LESSTHAN                  ( R.drawable.key_lessthan_001              , R.drawable.key_lessthan_002              , 0 ),
		KEY_NOTHING                   ( R.drawable.key_nothing_001               , R.drawable.key_nothing_002               , 0 ),
		KEY_OPENBRACE                 ( R.drawable.key_openbrace_001             , R.drawable.key_openbrace_002             , 0 ),
		KEY_OPENBRACKET               ( R.drawable.key_openbracket_001           , R.drawable.key_openbracket_002           , 0 ),
		KEY_PERCENT                   ( R.drawable.key_percent_001               , R.drawable.key_percent_002               , 0 ),
		KEY_TILDE                     ( R.drawable.key_tilde_001                 , R.drawable.key_tilde_002                 , 0 ),
		KEY_UNDERSCORE                ( R.drawable.key_underscore_001            , R.drawable.key_underscore_002            , 0 ),
		KEY_VERTICALBAR               ( R.drawable.key_verticalbar_001           , R.drawable.key_verticalbar_002           , 0 ),

  	// emoticons
		KEY_EMOTICON_01               ( R.drawable.key_emoticons_01_001          , R.drawable.key_emoticons_01_002          , 0 ),
  	KEY_EMOTICON_02               ( R.drawable.key_emoticons_02_001          , R.drawable.key_emoticons_02_002          , 0 ),
  	KEY_EMOTICON_03               ( R.drawable.key_emoticons_03_001          , R.drawable.key_emoticons_03_002          , 0 ),
  	KEY_EMOTICON_04               ( R.drawable.key_emoticons_04_001          , R.drawable.key_emoticons_04_002          , 0 );

	//@formatter:on

		public final int normal;
		/**
		 * Each of these holds a drawable resource id, 0 for none, or -1 to generate the image from
		 * normal. normal needs a real id, since a value <= 0 leaves nothing to draw or generate
		 * from.
		 */
		public final int pressed;
		public final int disabled;

		/**
		 * One-id form: both pressed and disabled are generated from the normal bitmap.
		 */
		EImage(int n) {
			this(n, IMG_AUTO_GEN, IMG_AUTO_GEN);
		}

		/**
		 * Two-id form: pressed comes from p, and disabled is generated.
		 */
		EImage(int n, int p) {
			this(n, p, IMG_AUTO_GEN);
		}

		/**
		 * Full form, used by every entry listed above.
		 */
		EImage(int n, int p, int d) {
			normal = n;
			pressed = p;
			disabled = d;
		}
	}

}

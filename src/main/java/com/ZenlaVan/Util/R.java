package com.ZenlaVan.Util;

public final class R {
	public static final class anim {
		public static final int anim_bottom_in=0x7f040000;
		public static final int anim_bottom_out=0x7f040001;
		public static final int anim_left_out=0x7f040002;
		public static final int anim_right_in=0x7f040003;
		public static final int anim_up_in=0x7f040004;
		public static final int anim_up_out=0x7f040005;
	}
}

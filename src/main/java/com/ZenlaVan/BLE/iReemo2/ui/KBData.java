/*
 * Holds one keyboard event as three bytes (character, modifier, key) plus a repeat flag. set
 * overwrites all four fields. The three-byte constructor sets repeat to true, while the empty
 * constructor leaves zeros and false.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

class KBData {
    @SuppressWarnings("WeakerAccess")
    public byte character = 0;
    @SuppressWarnings("WeakerAccess")
    public byte modifier = 0;
    public byte key = 0;
    public boolean repeat;

    public KBData(){/*empty*/}

    public KBData(byte c, byte m, byte k) {
        set(c, m, k, true);
    }
    public KBData(byte c, byte m, byte k, boolean r) {
        set(c, m, k, r);
    }

    @SuppressWarnings("WeakerAccess")
    public void set(byte c, byte m, byte k, boolean r) {
        character = c;
        modifier = m;
        key = k;
        repeat = r;
    }

}

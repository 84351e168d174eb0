/*
 * Pairs a scanned Bluetooth device with a count of repeat sightings, starting at zero.
 */
package com.ZenlaVan.BLE;

import android.bluetooth.BluetoothDevice;

public class IReemo2Info
{
    public int cnt;
    public BluetoothDevice device;

    public IReemo2Info(BluetoothDevice pDevice)
    {
        cnt = 0;
        device = pDevice;
    }
}

/*
 * Row model for the device list: either a section separator with a fixed heading, or a Normal row
 * with a fixed label in text1 and a MAC address in text2, optionally holding its BluetoothDevice.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.bluetooth.BluetoothDevice;

class ListItem {

    public enum Type {
        SeparatorBondDevices,
        SeparatorNewDevices,
        Normal
    }

    public Type type = Type.Normal;
    public String text1 = "";
    public String text2 = "";
    public BluetoothDevice device;

    /**
     * device must be non-null, since its address is read here.
     */
    public ListItem(BluetoothDevice device) {
        this.device = device;
        this.text1 = "Mobix";
        this.text2 = device.getAddress();
    }
    
    /**
     * Separator types get their heading text; Normal keeps both texts empty.
     */
    public ListItem(Type type) {
        this.type = type;
        if (Type.SeparatorBondDevices == type)
      	    text1 = "Connected";
        else if (Type.SeparatorNewDevices == type)
      	    text1 = "New Devices";
    }

@SuppressWarnings("unused")
    public ListItem(Type type, String sub) {
        this.type = type;
        text1 = "Mobix";
    }

    public ListItem(String name, String mac) {
      text1 = "Mobix";
      text2 = mac;
    }

}

/*
 * Drives a BLE dongle that bridges keyboard, media-key and mouse input: it connects by address,
 * finds one of two GATT services, runs a two-round challenge exchange over the command
 * characteristic, then streams queued key and mouse reports. The cmd methods without the
 * underscore prefix run on caller threads and only fill mCmdKeyList, mCmdMouseList or the pending
 * mMouse, while a loop thread from startBLEDongleLoop drains them on fixed periods while
 * connected. The GATT callback writes mBLEConnectState, which the loop and the reconnect thread
 * both poll, and sets isAck so the loop can resend a key report until a write completes. A write
 * to the command characteristic triggers a read of it, and the read result feeds USBVerify to
 * advance the handshake. connectBLEDongle must run first, since the reconnect thread and
 * getBLEDongleName use the mBLEDevice it sets.
 */
package com.ZenlaVan.BLE.iReemo2;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ZenlaVan.BLE.iReemo2.ui.THLApp;
import com.ZenlaVan.BT.Dongle.HIDKey;
import com.ZenlaVan.Util.THLLog;
import com.ZenlaVan.Util.Util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Holds one GATT connection at a time; its volatile fields are shared between caller threads, the
 * loop thread, the reconnect thread and the Bluetooth callback thread.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEDongleManager {
    /*MOBIX BLE 的 UUID*/
    public static final UUID UUID_SERVICE_MOBIX = UUID.fromString("0000C000-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristics of the MOBIX service: keyboard and media reports, mouse reports, CC data,
     * and the command channel that carries the authentication exchange.
     */
    public static final UUID UUID_KBD_CHAR_MOBIX = UUID.fromString("0000C001-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_MS_CHAR_MOBIX = UUID.fromString("0000C002-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CC_CHAR_MOBIX = UUID.fromString("0000C003-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CMD_CHAR_MOBIX = UUID.fromString("0000C004-0000-1000-8000-00805f9b34fb");
    /*default BLE 的 UUID*/
    public static final UUID UUID_SERVICE = UUID.fromString("0000F000-0000-1000-8000-00805f9b34fb");
    /**
     * Same four roles under the default service; onServicesDiscovered picks this set when the
     * default service is present.
     */
    public static final UUID UUID_KBD_CHAR = UUID.fromString("0000F001-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_MS_CHAR = UUID.fromString("0000F002-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CC_CHAR = UUID.fromString("0000F003-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CMD_CHAR = UUID.fromString("0000F004-0000-1000-8000-00805f9b34fb");

    /**
     * First round, started by the phone: generateAuthData fills dataA1 and op_indexA, the dongle's
     * first ack brings dataA2 and resultA, and USBVerify checks genNewData(dataA1, op_indexA,
     * dataA2) against resultA.
     */
    byte dataA1, dataA2, resultA, op_indexA;
    /**
     * Second round, started by the dongle: dataB1 and op_indexB arrive in its first ack,
     * generateAuthSecondData picks dataB2 and sends resultB = genNewData(dataB1, op_indexB,
     * dataB2) back.
     */
    byte dataB1, dataB2, resultB, op_indexB;

    /**
     * connectBLEDongle fetches the app again if this is still null, because its context is needed
     * for connectGatt.
     */
    THLApp App = THLApp.getApp();

    /**
     * Receives the MSG_DONGLE_* notifications; when null, connection events are only logged.
     */
    Handler mHandler = null;
    public void setHandler(Handler handler) {
        mHandler = handler;
    }



    /**
     * Used only to turn the stored address into a BluetoothDevice.
     */
    BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     *   BT Parameters
     */
    public volatile String mBTAddress = "";

    /**
     * Written by onConnectionStateChange and by disconnectBLEDongle; the loop, the reconnect
     * thread and isBLEDongleConnected read it without locking, hence volatile.
     */
    public volatile int mBLEConnectState = BluetoothProfile.STATE_DISCONNECTED;
    public volatile BluetoothDevice mBLEDevice = null;
    public volatile BluetoothGatt mBLEGatt = null;

    public volatile BluetoothGattService mBLEService = null;
    /**
     * Set in onServicesDiscovered and null until then, in which case the __cmd writers skip the
     * write.
     */
    public volatile BluetoothGattCharacteristic mBLEKbdChar = null;
    public volatile BluetoothGattCharacteristic mBLEMsChar = null;
    public volatile BluetoothGattCharacteristic mBLECCChar = null;
    public volatile BluetoothGattCharacteristic mBLECmdChar = null;

    /**
     * BLE mobix/default
     */
    BluetoothGattService  gattService= null;//dongle 的 service (default 或 MOBIX)

    /**THR: Thread
     * TIME_THREAD_SLEEP_TIME / mTimeLast...WritePeriod/mTimeLast...ReadPeriod--*/

    final short TIME_THREAD_SLEEP_TIME = 5;
    final short TIME_READ_PERIOD = 10;	short mTimeLastReadPeriod  = 0;
    /**
     * Key reports go out at most every 45 ms: the loop subtracts elapsed milliseconds from the
     * countdown and resets it to 45 once it reaches zero or below.
     */
    final short TIME_KEY_WRITE_PERIOD = 45; short mTimeLastKeyWritePeriod = 0;
    /**
     * Mouse reports use the same countdown scheme with a 20 ms period.
     */
    public  final short TIME_MOUSE_WRITE_PERIOD = 20; short mTimeLastMouseWritePeriod = 0;

    //自動重連次數
    volatile int mReconnectCount = 0;
    /**
     * Retries the connection while mReconnectCount is positive; replaced on each connectBLEDongle.
     */
    Thread mThreadAutoReconnect = null;
    Thread mThreadLoop = null;
    /**
     * Clearing this ends the loop thread and also breaks its key resend loop.
     */
    volatile boolean mIsContinue = false;

    /**
     * Each entry is a 2-byte {modifier, key} keyboard report or a 3-byte media report; the list
     * also serves as its own lock.
     */
    List<byte[]> mCmdKeyList = new ArrayList<byte[]>();
    /**
     * Queued mouse reports; the list is also the lock that guards replacing mMouse.
     */
    List<THLMouse> mCmdMouseList = new ArrayList<THLMouse>();

    //AuthKey
    byte mTHLAuthKey = (byte) 0x50;
    /**
     * XOR mask applied to bytes 1 to 19 of command packets in both directions when the MOBIX
     * service is in use; byte 0, the command or ack code, stays unmasked.
     */
    byte mMobixAuthKey = (byte) 0xC9;

    /**
     * Byte 0 of each command packet and of each reply; the ack for GET_INFO uses the same value
     * 0x02 as the command.
     */
    final int CMD_GET_INFO = 0x02;
    final int CMD_AUTH_ONE = 0x10;
    final int CMD_AUTH_TWO = 0x11;
    final int ACK_GET_INFO = 0x02;
    final int ACK_FIRST_SUCCESS = 0x20;
    final int ACK_SECOND_SUCCESS = 0x21;
    /**
     * Write timing
     */
    long time_cmd  = 0;
    /**
     * time_cmd is stamped by __cmdKey and __cmdMouse, time_ack by each write callback, and
     * timespeed is their difference, used only in logs.
     */
    long time_ack = 0;
    long timespeed = 0;

    /**
     * Accumulates movement and the button between loop ticks; once queued it is replaced by a
     * fresh object rather than cleared, so queued reports keep their values.
     */
    volatile THLMouse mMouse = new THLMouse();//重點

    /**
     * Set true only by the second ack in USBVerify and cleared on every connection state change.
     */
    boolean VerifySuccess = false;

    /**
     * The loop clears this before sending a key report and keeps resending until
     * onCharacteristicWrite sets it again.
     */
    public boolean isAck = true;//查封包發送是否成功
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are only logged, read as an unsigned 16-bit value from offset 0.
            int val = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            Log.d("dev","onCharacteristicChanged"+val);
         }
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Logs each byte of the descriptor value that was written; nothing else reacts to it.
            for (int i = 0; i < descriptor.getValue().length; i++) {
                int val = Byte.valueOf(descriptor.getValue()[i]);
                Log.d("dev","onDescriptorWrite"+val);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The new state is stored before anything else so the loop and reconnect threads see
            // it at once.
            mBLEConnectState = newState;
            VerifySuccess = false;
            switch (mBLEConnectState) {
                case BluetoothProfile.STATE_CONNECTED:

                    // Persists the address so the last connected dongle is remembered in the saved
                    // settings.
                    THLApp.Config.DongleAddress = mBTAddress;	THLApp.Config.saveSettings();
                    startBLEDongleLoop();
                    // A successful connection refills the retry budget to 10 for any later drop.
                    mReconnectCount = 10;
                    // Characteristics are resolved in onServicesDiscovered, which this call
                    // triggers.
                    gatt.discoverServices();
                    THLLog.d("BTDM", "STATE_CONNECTED");

                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // The loop is stopped before the client is closed; after close the reconnect
                    // thread has to create a new client through connectGatt.
                    stopBLEDongleLoop();
                    if (mBLEGatt != null) {
                        mBLEGatt.close();
                    }

                    THLLog.d("BTDM", "STATE_DISCONNECTED");
                    if (mHandler != null) {
                        mHandler.obtainMessage(THLApp.MSG_DONGLE_CONNECTED_FINISH).sendToTarget();
                    }
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    THLLog.d("BTDM", "onConnectionStateChange("+status+", STATE_CONNECTING)");
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    THLLog.d("BTDM", "onConnectionStateChange("+status+", STATE_DISCONNECTING)");
                    break;
                default:
                    THLLog.d("BTDM", "onConnectionStateChange("+status+", "+newState+")");
                    break;
            }
        }



        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The default service is preferred; the MOBIX service is tried only when the
                // default one is missing.
                gattService = gatt.getService(UUID_SERVICE);
                if(gattService == null){
                    gattService = gatt.getService(UUID_SERVICE_MOBIX);
                }
                Log.d("dev", "service:" + gattService);
                if(gattService != null) {
                    // The service found decides which of the two UUID sets the four
                    // characteristics come from.
                    if (gattService.getUuid().equals(UUID_SERVICE)) {
                        mBLEKbdChar = gattService.getCharacteristic(UUID_KBD_CHAR);
                        mBLEMsChar = gattService.getCharacteristic(UUID_MS_CHAR);
                        mBLECCChar = gattService.getCharacteristic(UUID_CC_CHAR);
                        mBLECmdChar = gattService.getCharacteristic(UUID_CMD_CHAR);
                    } else {
                        mBLEKbdChar = gattService.getCharacteristic(UUID_KBD_CHAR_MOBIX);
                        mBLEMsChar = gattService.getCharacteristic(UUID_MS_CHAR_MOBIX);
                        mBLECCChar = gattService.getCharacteristic(UUID_CC_CHAR_MOBIX);
                        mBLECmdChar = gattService.getCharacteristic(UUID_CMD_CHAR_MOBIX);
                    }
                    if (null == mBLEKbdChar)
                        THLLog.d("btdm", "getCharacteristic(UUID_KBD_CHAR) - failed");
                    if (null == mBLEMsChar)
                        THLLog.d("btdm", "getCharacteristic(UUID_MS_CHAR) - failed");
                    if (null == mBLECCChar)
                        THLLog.d("btdm", "getCharacteristic(UUID_CC_CHAR) - failed");
                    if (null != mBLECmdChar) {
                        // Write with response, so each command write is followed by
                        // onCharacteristicWrite, which then reads the characteristic back.
                        mBLECmdChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    } else
                        THLLog.d("btdm", "getCharacteristic(UUID_CC_CHAR) - failed");

                    // The handler hears about the finished connection after the characteristics
                    // are resolved, before authentication has completed.
                    if (mHandler != null) {
                        mHandler.obtainMessage(THLApp.MSG_DONGLE_CONNECTED_FINISH).sendToTarget();
                    }

                    // Builds the first challenge and masks bytes 1 to 19 for MOBIX; byte 0 is left
                    // as CMD_AUTH_ONE.
                    byte[] cmdData = generateAuthData();
                    Log.d("btdm", "NOT Auth__cmdData(" + Util.toHexString(cmdData) + ")");
                    if (!gattService.getUuid().equals(UUID_SERVICE)) {
                        for (int i = 1; i < 20; i++) {
                            cmdData[i] ^= (byte) (mMobixAuthKey & 0xff);
                        }
                    }
                    // Only the MOBIX service starts the handshake; on the default service no auth
                    // command is sent, so VerifySuccess stays false.
                    if (!gattService.getUuid().equals(UUID_SERVICE)) {
                        __cmdData(cmdData);
                    }

                    THLLog.d("btdm", "onServicesDiscovered(GATT_SUCCESS)");
                }
                THLLog.d("BTDM", "onServicesDiscovered(GATT_SUCCESS)");
            } else {
                THLLog.d("BTDM", "onServicesDiscovered("+status+")");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            THLLog.d("btdm", "onCharacteristicWrite("+status+")");
            // A completed write on the command characteristic triggers a read of the same
            // characteristic; the reply reaches USBVerify through onCharacteristicRead.
            if(mBLECmdChar != null){
                if(characteristic.getUuid().compareTo(mBLECmdChar.getUuid())==0){
                    mBLEGatt.readCharacteristic(mBLECmdChar);
                    Log.d("btdm", "onCharacteristicWrite, mBLEGatt.readCharacteristic(mBLECmdChar)");
                    Log.d("btdm", "onCharacteristicWrite data" + Util.toHexString(characteristic.getValue()));
                }else{
                    Log.d("btdm", "onCharacteristicWrite, "+characteristic.getUuid().toString());
                }
            }


            // A one-byte write, such as GET_INFO, has no 16-bit value to log.
            Integer val = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            Log.d("dev","onCharacteristicWrite:"+(val != null ? Integer.toHexString(val) : Util.toHexString(characteristic.getValue())));
            // Set for every write callback on any characteristic, whatever its status, which
            // releases the loop's key resend wait.
            isAck = true;
            time_ack = System.currentTimeMillis();
            // Time from the last key or mouse write call to this callback; for example a write
            // stamped at 1000 ms and acknowledged at 1012 ms logs 12.
            timespeed = time_ack - time_cmd;
            Log.d("time", "time_ack"+time_ack);
            Log.d("time", "time_speed"+timespeed);
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        // Result of a characteristic read operation
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            THLLog.d("btdm", "onCharacteristicRead("+status+")");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // CC reads are only logged; reads of the command characteristic go to USBVerify.
                if (mBLECCChar != null && characteristic.getUuid().compareTo(mBLECCChar.getUuid())==0) {
                    byte[] bData = characteristic.getValue();
                    THLLog.d("btdm", "CC Data("+Util.toHexString(bData)+")");
                } else if (characteristic.getUuid().compareTo(mBLECmdChar.getUuid())==0) {
                    USBVerify(characteristic);
                }
            }
            super.onCharacteristicRead(gatt, characteristic, status);
        }
    };

    /**
     * Fills 20 random bytes, sets byte 0 to CMD_AUTH_ONE, and keeps bytes 1 and 2 as dataA1 and
     * op_indexA so the dongle's answer can be checked later; the packet is returned unmasked.
     */
    byte[] generateAuthData(){
        byte[] authNewData = new byte[20];
        Random rand = new SecureRandom();
        rand.nextBytes(authNewData);
        THLLog.d("debug","rand("+Util.toHexString(authNewData)+")");
        authNewData[0] = (byte) CMD_AUTH_ONE;
        dataA1 = authNewData[1];
        op_indexA = authNewData[2];

        return authNewData;
    }
    /**
     * Builds the answer to the dongle's challenge: byte 0 is CMD_AUTH_TWO, byte 1 is dataB2, byte
     * 2 is resultB, and bytes 3 to 19 stay random.
     */
    byte[] generateAuthSecondData(){
        byte[] authNewData = new byte[20];
        byte[] randdata = new byte[1];
        Random rand = new SecureRandom();
        rand.nextBytes(authNewData);
        THLLog.d("debug","rand("+Util.toHexString(authNewData)+")");
        authNewData[0] = (byte) CMD_AUTH_TWO;

        // For the shift operations (op_indexB mod 6 equal to 0 or 3) byte 1 is redrawn until its
        // low three bits are nonzero, so the shift amount is 1 to 7; for example op_indexB 9 gives
        // 9 mod 6 = 3, a right shift.
        if((op_indexB&0xff)%6 == 0 || 3 == (op_indexB&0xff)%6) {
            while ((authNewData[1] & 0xff) % 8 == 0) {
                rand.nextBytes(randdata);
                authNewData[1] = randdata[0];
            }
        }
        dataB2 = authNewData[1];

        // dataB1 and op_indexB must already hold the first ack's values, so this runs only from
        // USBVerify after that ack.
        resultB = genNewData(dataB1, op_indexB&0xff,dataB2&0xff);
        authNewData[2] = resultB;
        return authNewData;
    }

    /**
     * Combines two bytes with the operation chosen by op_index mod 6: 0 shift left, 1 XOR, 2 AND,
     * 3 unsigned shift right, 4 XNOR, 5 OR; the result is cut to 8 bits. For the shifts only the
     * low three bits of Data2 count.
     */
    byte genNewData(byte Data1,int op_index,int Data2){
        byte newData = 0x00;
        if((op_index&0xff)%6 == 0 || 3 == (op_index&0xff)%6) {
            Data2 = Data2&7;
        }
        switch(op_index%6) {
            case 0:
                // Data1 is sign-extended, but the 0xff mask keeps the low byte: 0x81 shifted left
                // by 1 gives 0x02.
                newData = (byte)((Data1 << Data2) & 0xff);
                break;
            case 1:
                newData = (byte)((Data1 ^ Data2) & 0xff);
                break;
            case 2:
                newData = (byte)((Data1 & Data2) & 0xff);
                break;
            case 3:
                // Data1 is widened as unsigned first so zeros, not sign bits, shift in: 0x81
                // shifted right by 2 gives 0x20.
                short data = (short)(Data1&0x00FF);
                newData = (byte)(((data >>>Data2)) & 0xff);
                break;
            case 4:
                // For example 0x0F and 0x05 XOR to 0x0A, and the inversion gives 0xF5.
                newData = (byte)(~(Data1 ^ Data2) & 0xff);
                break;
            case 5:
                newData = (byte)((Data1 | Data2) & 0xff);
                break;
            default:
                break;
        }
        return newData;
    }
    /**
     * A null or empty address does nothing. Otherwise any old connection is torn down, a new
     * client is opened, the loop starts and a fresh reconnect thread gets the requested retry
     * count.
     */
    public void connectBLEDongle(String addr, int reconnectCount) {
        mBTAddress = addr;

        if (App == null) {
            App = THLApp.getApp();
        }
        if ((mBTAddress != null) && (0 < mBTAddress.length())) {

            disconnectBLEDongle();	//Disconnect first
            try {
                // Short pause between closing the old client and opening the new one.
                Thread.sleep(300);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            //Get BLE Device (Remote Device)
            BluetoothDevice tempDevice = mBTAdapter.getRemoteDevice(addr);
            if (tempDevice != null) {
                mBLEDevice = tempDevice;
                // autoConnect false makes a single direct attempt; later retries come from
                // runAutoReconnect, not from the platform.
                mBLEGatt = mBLEDevice.connectGatt(App.getApplicationContext(), false, mGattCallback);
                startBLEDongleLoop();
                // A still running old reconnect thread is told to stop by zeroing the count and is
                // waited on for up to 500 ms before being replaced.
                if (mThreadAutoReconnect != null) {
                    if (mThreadAutoReconnect.isAlive() == true) {
                        mReconnectCount = 0;
                        try {
                            mThreadAutoReconnect.join(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mThreadAutoReconnect = null;
                }
                // The count is set only after the old thread is handled, so that thread cannot
                // take the new budget.
                mReconnectCount = reconnectCount;
                mThreadAutoReconnect = new Thread(runAutoReconnect);
                mThreadAutoReconnect.start();
            }
        }
    }

    public void disconnectBLEDongle() {

        // Zeroing the count first keeps the reconnect thread from opening another client during
        // teardown.
        mReconnectCount = 0;
        stopBLEDongleLoop();
        if (mThreadAutoReconnect != null) {
            if (mThreadAutoReconnect.isAlive() == true) {
                try {
                    mThreadAutoReconnect.join(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mThreadAutoReconnect = null;
        }
        // The state is set directly so isBLEDongleConnected reports false without waiting for the
        // callback.
        mBLEConnectState = BluetoothProfile.STATE_DISCONNECTED;
        if (mBLEGatt != null) {
            mBLEGatt.disconnect();
            mBLEGatt.close();
        }
    }
    public void disableAutoConnect() {
        // Zeroing the counter makes the running reconnect thread leave its loop.
        mReconnectCount = 0;
    }
    public String getBLEDongleName() {
        // Returns the name of the device last passed to connectGatt, which exists only after
        // connectBLEDongle.
        return mBLEDevice.getName();
    }
    public String getBLEDongleAddress() {
        return mBTAddress;
    }


    /**
     * connectBLEDongle 	disconnectBLEDongle, startBLEDongleLoop
     * disconnectBLEDongle  stopBLEDongleLoop
     * onConnectionStateChange(STATE_CONNECTED)   startBLEDongleLoop
     * onConnectionStateChange(STATE_DISCONNECTED) stopBLEDongleLoop
     * */
    Runnable runAutoReconnect = new Runnable() {
        public void run() {
            // Wakes every 2 seconds while attempts remain and an address is set. For example with
            // a count of 3 and no success, three attempts are made about 2 seconds apart, then
            // MSG_DONGLE_CONNECTED_FINISH is sent.
            while ((0 < mReconnectCount) && (mBTAddress != null) && (0 != mBTAddress.length())) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Nothing happens while connected; RECONNECTING is still reported during
                // connecting or disconnecting, but a new attempt is made only from the fully
                // disconnected state.
                if (mBLEConnectState != BluetoothProfile.STATE_CONNECTED) {

                    if (mHandler != null) {
                        mHandler.obtainMessage(THLApp.MSG_DONGLE_RECONNECTING).sendToTarget();
                    }

                    if (mBLEConnectState == BluetoothProfile.STATE_DISCONNECTED) {
                        THLLog.d("BTDM", mReconnectCount + " connecting("+mBTAddress+")");
                        // While the app is closing no client is opened, but the attempt still
                        // counts down so the thread ends.
                        if (!THLApp.isAppclose) {
                            // The pending attempt is closed before a new client replaces it.
                            if (mBLEGatt != null)
                                mBLEGatt.close();
                            mBLEGatt = mBLEDevice.connectGatt(App.getApplicationContext(), false, mGattCallback);
                        }
                        mReconnectCount--;
                    }

                    // MSG_DONGLE_CONNECTED_FINISH signals that the attempts are used up, the same code
                    // used for disconnect and for discovery done.
                    if ((0 >= mReconnectCount)) {
                        if (mHandler != null) {
                            mHandler.obtainMessage(THLApp.MSG_DONGLE_CONNECTED_FINISH).sendToTarget();
                        }
                    }
                }
            }
            THLLog.d("BTDM", "Reconnect stopped");
        }
    };


    private void startBLEDongleLoop() {
        // Called from both connectBLEDongle and the connected callback, so the second call
        // replaces the first thread instead of running two.
        stopBLEDongleLoop();    //先停止舊的迴圈

        mIsContinue = true;
        mThreadLoop = new Thread(new Runnable() {
            public void run() {
                // Each pass sleeps 5 ms, then measures the real elapsed time and subtracts it from
                // both countdowns.
                long timeCurr = System.currentTimeMillis();
                long timeLast;
                long timeElapsed;
                THLMouse mouse;

                while (mIsContinue) {
                    try {
                        Thread.sleep(TIME_THREAD_SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timeLast = timeCurr;
                    timeCurr = System.currentTimeMillis();
                    timeElapsed = timeCurr - timeLast;

                    if (isBLEDongleConnected() == true) {
                        //Remote control
                        mTimeLastKeyWritePeriod -= timeElapsed;
                        // At most one key report is taken per 45 ms period.
                        if (mTimeLastKeyWritePeriod <= 0) {
                            byte[] keyData;
                            mTimeLastKeyWritePeriod = TIME_KEY_WRITE_PERIOD;
                            // The size check is made outside the lock. clearAllCmd may empty the
                            // list meanwhile; an all-zero release then goes out instead.
                            if (0 < mCmdKeyList.size()) {
                                synchronized (mCmdKeyList) {
                                    // An entry removed here is not retried after a failed write;
                                    // only a missing write callback makes the loop resend it.
                                    keyData = mCmdKeyList.isEmpty() ? new byte[2] : mCmdKeyList.remove(0);
                                }
                                isAck = false;
                                // resend every 50ms until the write is acknowledged or the loop stops
                                while(!isAck && mIsContinue) {
                                    // Two bytes become a keyboard report with a zero third byte;
                                    // three bytes go out unchanged as a media report.
                                    if (2 == keyData.length)
                                        __cmdKey(keyData[0], keyData[1]);
                                    else
                                        __cmdMediaKey(keyData[0], keyData[1], keyData[2]);
                                        try {
                                            Thread.sleep(50);
                                            } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    Log.d("dev", "" + isAck);
                                }
                            }
                        }

                        //Mouse
                        mTimeLastMouseWritePeriod -= timeElapsed;

                        if (mTimeLastMouseWritePeriod <= 0) {
                            mTimeLastMouseWritePeriod = TIME_MOUSE_WRITE_PERIOD;  //20
                            synchronized (mCmdMouseList) {
                                // Pending movement is sent directly when the queue is empty;
                                // otherwise it is queued behind older reports and a fresh mMouse
                                // keeps the button held.
                                if ((0 != mMouse.dX) || (0 != mMouse.dY) || (0 != mMouse.wheel)) {  //如果當下的座標不為零，則放入
                                    if (mCmdMouseList.size() == 0) {
                                        __cmdMouse(mMouse.button, (byte) mMouse.dX, (byte) mMouse.dY, (byte) mMouse.wheel);
                                        mMouse.clear();
                                    } else {
                                        synchronized (mCmdMouseList) {
                                            mCmdMouseList.add(mMouse);
                                        }

                                        byte button = mMouse.button;
                                        mMouse = new THLMouse();
                                        mMouse.button = button;
                                    }
                                }

                                // Sends the oldest queued report; since a direct send needs an
                                // empty queue, at most one mouse write happens per tick.
                                if (0 < mCmdMouseList.size()) {
                                    synchronized (mCmdMouseList) {
                                        mouse = mCmdMouseList.remove(0);
                                    }
                                    __cmdMouse(mouse.button, (byte) mouse.dX, (byte) mouse.dY, (byte) mouse.wheel);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Set again before start in case the stopBLEDongleLoop above cleared it after the first
        // assignment.
        mIsContinue = true;
        mThreadLoop.start();
        THLLog.d("BTDM", "startBLEDongleLoop()");
    }
    private void stopBLEDongleLoop() {
        // Clearing the flag also breaks the key resend wait; the join then waits up to 500 ms for
        // the thread to end.
        mIsContinue = false;
        if (mThreadLoop != null) {
            if (mThreadLoop.isAlive() == true) {
                try {
                    mThreadLoop.join(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mThreadLoop = null;
        }
    }
    public boolean isBLEDongleConnected() {
        // Only the CONNECTED state counts; connecting or disconnecting both read as not connected.
        if (mBLEConnectState == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        return false;
    }
    /**
     * Shows a confirmation dialog whose buttons both just dismiss it; the cast expects the app
     * icon to be a BitmapDrawable, which is scaled to 64 by 64.
     */
    public void alertAcceptBTConnection(Context context, String macAddr) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Drawable d = context.getResources().getDrawable(App.getApplicationInfo().icon);
        Bitmap bmp = Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(), 64, 64, false);
        builder.setIcon(new BitmapDrawable(context.getResources(), bmp));
        builder.setTitle(App.getApplicationInfo().name);
        builder.setMessage("Accept Blutooth (" + macAddr + ") ?");
        builder.setPositiveButton("Start", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void cmdKey(byte modifier, byte key) {
        if (isBLEDongleConnected() == true) {
            // Reports given while not connected are dropped, not queued.
            synchronized (mCmdKeyList) {
                mCmdKeyList.add(new byte[] {modifier, key});    //將keydata加入mCmdKeyList
            }
        }
    }

    public void cmdEngString(byte modifier, String cmdStr) {
        if (isBLEDongleConnected() == true) {
            // Each character is cast to a byte, so only its low 8 bits reach the HIDKey lookups.
            char charCmd[] = cmdStr.toCharArray();
            char last = 0;
            for (char c : charCmd) {
                // A repeated character gets a release in between so the host sees two presses:
                // "aab" queues a, release, a, b, final release.
                if (last == c) cmdKey(modifier, (byte)0);
                cmdKey((byte)(HIDKey.getVisibleKeyModifier((byte)c) | modifier), HIDKey.getVisibleKeyCode((byte)c));
                last = c;
            }
            cmdKey((byte)0x00, (byte)0x00);
        }
    }

    /**
     * Does not check the connection itself; cmdKey drops reports when disconnected. Characters
     * that Util.isUnicode rejects are typed as a key plus release, and those mapping to key 0 are
     * skipped.
     */
    public void cmdString(String cmdStr, String encode) {
        byte modifier, key;
        for (char c : cmdStr.toCharArray()) {
            if(!Util.isUnicode(c)) {
                modifier = HIDKey.getVisibleKeyModifier((byte)c);
                key = HIDKey.getVisibleKeyCode((byte)c);
                if (key != 0) {
                    THLLog.d("BTDM", "Modifier("+modifier+"), key("+key+")");
                    cmdKey(modifier, key);
                    cmdKey((byte)0x00, (byte)0x00);
                }
            }else{
                String str = Character.toString(c);
                byte[] byteArr = null;
                try {
                    // An unsupported charset name leaves byteArr null and the character is
                    // skipped.
                    byteArr = str.getBytes(encode);//big5, gb2312, euc-kr
                    //windows:     English:ANSI(~127) Unicode(128~)
                    //window charset:   Chinese:"big5" Japanese:"SJIS" Korean:"EUC-KR", others:"UTF-8" or "UTF-16"
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //iso-8859-1 == ansi

                if(byteArr != null) {
                    // A character whose encoding is at least two bytes is typed as the decimal
                    // value of its first two bytes, read big-endian, with each digit on the keypad
                    // under left Alt. For example, bytes 0xA4 0x40 give 42048. Characters
                    // that encode to a single byte are skipped.
                    if(2 <= byteArr.length){
                        ByteBuffer bf = ByteBuffer.wrap(byteArr);
                        int num = bf.getShort()&0xFFFF;
                        byte[] bb = Integer.toString(num).getBytes();
                        THLLog.d("BTDM", "chinese, char("+c+"), num ("+Integer.toString(num)
                                +"), bb("+Util.toHexString(bb)+")");

                        for(int i=0;i<bb.length;i++){
                            // Each digit is pressed on the keypad with left Alt held, then
                            // released to Alt alone, so Alt stays down across all digits; 42048
                            // queues ten such reports plus the final all-zero release.
                            cmdKey(HIDKey.KEY_MODIFIER_LALT, HIDKey.getKeyPadNumCode(bb[i]));
                            cmdKey(HIDKey.KEY_MODIFIER_LALT, (byte)0x00);
                        }
                        cmdKey((byte)0x00, (byte)0x00);
                    }
                }
                THLLog.d("BTDM", "Unicode("+String.valueOf(c)+")");
            }
        }
    }

    public void cmdWordString(String cmdStr) {
        byte modifier, key;
        for (char c : cmdStr.toCharArray()) {
            if(!Util.isUnicode(c)) {
                modifier = HIDKey.getVisibleKeyModifier((byte)c);
                key = HIDKey.getVisibleKeyCode((byte)c);
                if (key != 0) {
                    THLLog.d("BTDM", "Modifier("+modifier+"), key("+key+")");
                    cmdKey(modifier, key);
                    cmdKey((byte)0x00, (byte)0x00);
                }
            }else{
                // The character is typed as its hex code point followed by Alt+X, then a release.
                String str = Integer.toHexString(c);
                THLLog.d("BTDM", "char value("+str+")");
                // Integer.toHexString gives lowercase digits without leading zeros: code point
                // 0x4E2D is typed as 4, e, 2, d, then the Alt+X report.
                cmdEngString((byte)0x00, str);
                cmdKey(HIDKey.KEY_MODIFIER_LALT, HIDKey.KEY_X);    //將Unicode欄位編碼後傳出去
                cmdKey((byte)0x00, (byte)0x00);//	Finish
            }
        }
    }
    /**
     * Adds the delta to the pending report and splits totals beyond the byte range into queued
     * chunks. For example pending dX 100 plus dX 100 gives 200: the first pass sets 127 and queues
     * it, leaving 73 pending.
     */
    public void cmdMouseMove(byte dX, byte dY, byte wheel) {
        if (isBLEDongleConnected() == true) {
            synchronized (mCmdMouseList) {
                short sDX = (short)(mMouse.dX + dX);
                short sDY = (short)(mMouse.dY + dY);
                short sWheel = (short)(mMouse.wheel + wheel);
                // Each pass clamps all three axes to -128..127 and carries the rest, so the loop
                // ends once every remainder is zero.
                while (true) {
                    if ((sDX==0) && (sDY==0) && (sWheel==0))
                        break;

                    if (-128 > sDX) {
                        mMouse.dX = -128;
                        sDX += 128;
                    } else if (127 < sDX) {
                        mMouse.dX = 127;
                        sDX -= 127;
                    } else {
                        mMouse.dX = (byte)sDX;
                        sDX = 0;
                    }
                    if (-128 > sDY) {
                        mMouse.dY = -128;
                        sDY += 128;
                    } else if (127 < sDY) {
                        mMouse.dY = 127;
                        sDY -= 127;
                    } else {
                        mMouse.dY = (byte)sDY;
                        sDY = 0;
                    }
                    if (-128 > sWheel) {
                        mMouse.wheel = -128;
                        sWheel += 128;
                    } else if (127 < sWheel) {
                        mMouse.wheel = 127;
                        sWheel -= 127;
                    } else {
                        mMouse.wheel = (byte)sWheel;
                        sWheel = 0;
                    }

                    // A report that hit a limit on any axis is queued, even when the value reached
                    // the limit exactly without overflow.
                    if ((-128 == mMouse.dX) || (127 == mMouse.dX) || (-128 == mMouse.dY) || (127 == mMouse.dY) || (-128 == mMouse.wheel) || (127 == mMouse.wheel)) {
                        //remember button
                        byte button = mMouse.button;
                        synchronized (mCmdMouseList) {
                            mCmdMouseList.add(mMouse);
                        }
                        //re-create mouse and restore button
                        mMouse = new THLMouse();
                        mMouse.button = button;
                    }
                }
            }
        }
    }
    /**
     * The button is stored on the pending report and queued together with any pending movement;
     * the fresh report keeps the button so later movement carries it held.
     */
    public void cmdMouseButton(byte button) {
        if (isBLEDongleConnected() == true) {
            synchronized (mCmdMouseList) {
                mMouse.button = button;
                synchronized (mCmdMouseList) {
                    mCmdMouseList.add(mMouse);
                }
                //re-create mouse and restore button
                mMouse = new THLMouse();
                mMouse.button = button;
            }
        }
    }

    public void cmdMediaKey(byte[] keyData) {
        if (isBLEDongleConnected() == true) {
            synchronized (mCmdKeyList) {
                // Reads the first three bytes of keyData and queues them as the press, followed by
                // an all-zero release.
                mCmdKeyList.add(new byte[] {keyData[0], keyData[1], keyData[2]});
                mCmdKeyList.add(new byte[] {0x00, 0x00, 0x00});
            }
        }
    }

    /*清除所有暫存指令*/
    public void clearAllCmd(){
        // Drops queued key and mouse reports; the pending mMouse accumulation is left as it is.
        synchronized (mCmdKeyList) {
            mCmdKeyList.clear();
        }
        synchronized (mCmdMouseList) {
            mCmdMouseList.clear();
        }
    }

    /**
     * Dongle authentication handshake
     * @param characteristic
     */
    public void USBVerify(BluetoothGattCharacteristic characteristic){
        // The value array is unmasked in place, so the characteristic's stored value changes too.
        byte[] bData = characteristic.getValue();

        Log.d("btdm", "Ack Data02(" + Util.toHexString(bData) + ")");

        if(!gattService.getUuid().equals(UUID_SERVICE)) {
            for (int i = 1; i < 20; i++) {
                bData[i] ^= (byte) (mMobixAuthKey & 0xff);
            }
        }
        Log.d("btdm", "Ack Data(" + Util.toHexString(bData) + ")");
        // First ack layout: byte 1 dataB1, byte 2 op_indexB, byte 3 dataA2, byte 4 resultA. On a
        // mismatch nothing is sent and the handshake stops with VerifySuccess false.
        if((bData[0]&0xff)== ACK_FIRST_SUCCESS){
            dataB1 = bData[1];
            op_indexB = bData[2];
            dataA2 = bData[3];
            resultA = bData[4];

            byte result = genNewData(dataA1, op_indexA&0xff,dataA2&0xff);
            Log.d("btdm", "result(" + Util.toHexString(result) + ")resultA(" + Util.toHexString(resultA) + ")");
            if((result&0xff) == (resultA&0xff)) {
                byte[] cmdData = generateAuthSecondData();
                Log.d("btdm", "second cmd Data(" + Util.toHexString(cmdData) + ")");
                if(!gattService.getUuid().equals(UUID_SERVICE)) {
                    for (int i = 1; i < 20; i++) {
                        cmdData[i] ^= (byte) (mMobixAuthKey & 0xff);
                    }
                }
                // The second command is sent only on the MOBIX service, matching the first.
                if(!gattService.getUuid().equals(UUID_SERVICE)) {
                    __cmdData(cmdData);
                }
            }
        }else if((bData[0]&0xff) == ACK_SECOND_SUCCESS){
            // After the second ack a one-byte GET_INFO command is sent unmasked; its ack leaves
            // VerifySuccess as it is.
            VerifySuccess = true;
            if (isBLEDongleConnected()) {
                byte[] cmdData = new byte[1];
                cmdData[0] = (byte) (CMD_GET_INFO);
                __cmdData(cmdData);
            }

        }else if((bData[0]&0xff) == ACK_GET_INFO){
            // info ack: nothing to do

        }else{
            // Any other ack code clears VerifySuccess.
            VerifySuccess = false;
            Log.d("btdm", "this is not our device.");
        }
        Log.d("btdm", "Verify:" + VerifySuccess);
    }


    /**
     *	__cmd []
     */
    public void __cmdKey(byte modifier, byte key) {

        // The third byte is always zero here; time_cmd is stamped even when no write happens.
        if (mBLEKbdChar != null) {
            mBLEKbdChar.setValue(new byte[] {modifier, key, 0x00});
            mBLEGatt.writeCharacteristic(mBLEKbdChar);
        }
        time_cmd = System.currentTimeMillis();
        Log.d("time", "time_cmd" + System.currentTimeMillis());
    }

    public void __cmdMediaKey(byte key1, byte key2, byte key3) {
        // Media reports are written with all three bytes as given and do not stamp time_cmd.
        if (mBLEKbdChar != null) {
            mBLEKbdChar.setValue(new byte[] {key1, key2, key3});
            mBLEGatt.writeCharacteristic(mBLEKbdChar);

        }

    }

    public void __cmdMouse(byte button, byte dX, byte dY, byte wheel) {

        // A four-byte report: button, dX, dY, wheel.
        if (mBLEMsChar != null) {
            mBLEMsChar.setValue(new byte[] {button, dX, dY, wheel});
            mBLEGatt.writeCharacteristic(mBLEMsChar);
        }
        time_cmd = System.currentTimeMillis();
        Log.d("time", "time_cmd" + System.currentTimeMillis());

    }
    public void __cmdCCData(byte[] ccdata) {
        // Writes the raw array to the CC characteristic when it exists.
        if (mBLECCChar != null) {
            mBLECCChar.setValue(ccdata);
            mBLEGatt.writeCharacteristic(mBLECCChar);

        }
    }
    public void __cmdData(byte[] cmd) {
        // Because the command characteristic uses write with response, each write here leads
        // onCharacteristicWrite to read the characteristic back.
        if (mBLECmdChar != null) {
            mBLECmdChar.setValue(cmd);
            mBLEGatt.writeCharacteristic(mBLECmdChar);

        }
    }
}

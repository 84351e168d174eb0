/*
 * Defines a one-call Binder interface for asking a service to connect to a Bluetooth address. A
 * Stub serves the service side, and a Proxy writes the call into a Parcel. asInterface returns the
 * local Stub when the binder lives in the same process and a Proxy otherwise. Both sides share
 * DESCRIPTOR and TRANSACTION_connectBT: Proxy writes the token and then the address, and
 * onTransact checks the token and reads the address in that same order.
 */
package com.ZenlaVan.BT;

public interface IBTSrvConnection extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.ZenlaVan.BT.IBTSrvConnection
{
private static final java.lang.String DESCRIPTOR = "com.ZenlaVan.BT.IBTSrvConnection";
/** Construct the stub at attach it to the interface. */
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.ZenlaVan.BT.IBTSrvConnection interface,
 * generating a proxy if needed.
 */
public static com.ZenlaVan.BT.IBTSrvConnection asInterface(android.os.IBinder obj)
{
// A null binder gives a null interface.
if ((obj==null)) {
return null;
}
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.ZenlaVan.BT.IBTSrvConnection))) {
return ((com.ZenlaVan.BT.IBTSrvConnection)iin);
}
return new com.ZenlaVan.BT.IBTSrvConnection.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_connectBT:
{
// A parcel whose token is not DESCRIPTOR is rejected here, before any argument is read.
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
this.connectBT(_arg0);
reply.writeNoException();
return true;
}
}
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.ZenlaVan.BT.IBTSrvConnection
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public void connectBT(java.lang.String macAddress) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(macAddress);
// Flags 0 make a two-way call: transact waits for onTransact to finish, and readException rethrows
// any exception written into the reply.
mRemote.transact(Stub.TRANSACTION_connectBT, _data, _reply, 0);
_reply.readException();
}
finally {
// Both parcels come from a pool and are recycled even when the call throws.
_reply.recycle();
_data.recycle();
}
}
}
static final int TRANSACTION_connectBT = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
}
public void connectBT(java.lang.String macAddress) throws android.os.RemoteException;
}

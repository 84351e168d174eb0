/*
 * Declares a Binder interface with no calls of its own. The Stub answers only the standard
 * interface-descriptor query and passes every other code to Binder. asInterface returns the local
 * Stub in-process, or otherwise a Proxy that can only report its binder and descriptor.
 */
package com.ZenlaVan.BT;

public interface IBTSrvStartApp extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.ZenlaVan.BT.IBTSrvStartApp
{
private static final java.lang.String DESCRIPTOR = "com.ZenlaVan.BT.IBTSrvStartApp";
/** Construct the stub at attach it to the interface. */
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.ZenlaVan.BT.IBTSrvStartApp interface,
 * generating a proxy if needed.
 */
public static com.ZenlaVan.BT.IBTSrvStartApp asInterface(android.os.IBinder obj)
{
// A null binder gives a null interface.
if ((obj==null)) {
return null;
}
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.ZenlaVan.BT.IBTSrvStartApp))) {
return ((com.ZenlaVan.BT.IBTSrvStartApp)iin);
}
return new com.ZenlaVan.BT.IBTSrvStartApp.Stub.Proxy(obj);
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
// Replies with DESCRIPTOR so a remote caller can learn which interface this binder implements.
reply.writeString(DESCRIPTOR);
return true;
}
}
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.ZenlaVan.BT.IBTSrvStartApp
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
}
}
}

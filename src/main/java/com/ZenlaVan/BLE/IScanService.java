/*
 * Declares a Binder interface that carries no calls of its own. Its only traffic is the interface
 * descriptor. asInterface hands back the Stub itself when the binder lives in the same process,
 * and otherwise wraps the binder in a Proxy that only holds the remote reference.
 */
package com.ZenlaVan.BLE;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScanService extends IInterface {

	public abstract class Stub extends Binder implements IScanService {
		private static final String DESCRIPTOR = "com.ZenlaVan.BLE.IScanService";

		public Stub() {
			// Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
			// this object for in-process callers.
			this.attachInterface(this, DESCRIPTOR);
		}

		/** Cast an IBinder object into an IScanService interface, generating
		 * a proxy if needed. */
		public static IScanService asInterface(IBinder obj)
		{
			// A null binder, such as from a failed bind, yields a null interface rather than a
			// Proxy.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IScanService))) {
				return ((IScanService) iin);
			}
			return new IScanService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Only the descriptor query is answered here; every other code falls through to
			// Binder's default handling.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IScanService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	}
}

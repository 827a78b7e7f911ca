/*
 * Binder interface with no methods of its own. Stub is the local Binder side, registered under a
 * fixed descriptor. asInterface turns an IBinder into an ObjectWrapper: it uses the local object
 * when in-process and otherwise wraps the binder in a Proxy.
 */
package com.google.android.youtube.player.internal.dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ObjectWrapper extends IInterface {
	public static class Stub extends Binder implements ObjectWrapper {

		private static final class Proxy implements ObjectWrapper {

			public final IBinder asBinder() {
				return binder;
			}

			private IBinder binder;

			Proxy(IBinder ibinder) {
				binder = ibinder;
			}
		}

		public static ObjectWrapper asInterface(IBinder ibinder) {
			IInterface localInterface;
			return ibinder != null ? (localInterface = ibinder
					.queryLocalInterface("com.google.android.youtube.player.internal.dynamic.IObjectWrapper")) != null
					&& (localInterface instanceof ObjectWrapper) ? ((ObjectWrapper) (localInterface))
					: new Proxy(ibinder) : null;
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			default:
				return super.onTransact(code, data, reply, flags);
			// Only the interface-descriptor query is answered here, by writing the descriptor;
			// every other code goes to Binder's default handling.
			case INTERFACE_TRANSACTION:
				reply
						.writeString("com.google.android.youtube.player.internal.dynamic.IObjectWrapper");
				break;
			}
			return true;
		}

		public Stub() {
			// Registering under the descriptor lets queryLocalInterface in asInterface return this
			// object directly.
			attachInterface(this,
					"com.google.android.youtube.player.internal.dynamic.IObjectWrapper");
		}
	}

}

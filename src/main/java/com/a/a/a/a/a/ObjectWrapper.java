package com.a.a.a.a.a;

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
			IInterface obj;
			return ibinder != null ? (obj = ibinder
					.queryLocalInterface("com.google.android.youtube.player.internal.dynamic.IObjectWrapper")) != null
					&& (obj instanceof ObjectWrapper) ? ((ObjectWrapper) (obj))
					: new Proxy(ibinder) : null;
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int i, Parcel parcel, Parcel parcel1,
				int j) throws RemoteException {
			switch (i) {
			default:
				return super.onTransact(i, parcel, parcel1, j);
			case 1598968902:
				parcel1
						.writeString("com.google.android.youtube.player.internal.dynamic.IObjectWrapper");
				break;
			}
			return true;
		}

		public Stub() {
			attachInterface(this,
					"com.google.android.youtube.player.internal.dynamic.IObjectWrapper");
		}
	}

}

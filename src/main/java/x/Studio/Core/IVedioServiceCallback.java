/*
 * Defines a Binder callback interface for invite results and raw media frames, with its Stub and
 * Proxy. GetDoInviteCallback sends a success flag and a dialog id. GetDataCallback sends a byte
 * buffer plus five ints describing it. The Proxy writes the token and arguments in a fixed order
 * and sends a one-way transaction. Stub.onTransact verifies the token, reads the values back in
 * that same order and calls the abstract method implemented by a subclass.
 */
package x.Studio.Core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVedioServiceCallback extends IInterface {
	
	/**
	 * 获取邀请确认回调
	 * @param isOK
	 * @param DialogId
	 * @throws RemoteException
	 */
	void GetDoInviteCallback(boolean isOK,String DialogId) throws RemoteException;
	
	/**
	 * 获取音视频原始流
	 * @param Size
	 * @param MyBuf
	 * @param Encode
	 * @param Resolution
	 * @param iFrame
	 * @param iTurnType
	 * @throws RemoteException
	 */
	void GetDataCallback(int Size,byte[] MyBuf,int Encode,int Resolution,int iFrame,int iTurnType) throws RemoteException;		
	
	
	/**
	 * 内部类
	 */
	public abstract static class Stub extends Binder implements IVedioServiceCallback {
		private static final String DESCRIPTOR = "x.Studio.Core.IVedioServiceCallback";		
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		static final int TRANSACTION_GetDoInviteCallback =  IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_GetDataCallback =  IBinder.FIRST_CALL_TRANSACTION + 1;
		
		/**
		 * A null binder gives null and a binder in this process gives the local stub. Any other
		 * binder is wrapped in a Proxy.
		 */
		public static IVedioServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IVedioServiceCallback) {
				return (IVedioServiceCallback) iin;
			}
			return new Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return  this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			java.lang.String descriptor = DESCRIPTOR;
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(descriptor);
				return true;
			case TRANSACTION_GetDoInviteCallback:
				data.enforceInterface(descriptor);				
				// A boolean travels as an int: the Proxy writes 1 or 0, and any non-zero value
				// reads back as true.
				boolean isOK = data.readInt() != 0;
				String DevId = data.readString();
				GetDoInviteCallback(isOK,DevId);
				return true;
			case TRANSACTION_GetDataCallback:
				data.enforceInterface(descriptor);				
				// Fields are read in exactly the order the Proxy writes them: Size, the byte
				// array, Encode, Resolution, IFrame, then iTurnType. Reordering either side shifts
				// every later value.
				int Size = data.readInt();
				// createByteArray reads the length-prefixed array that writeByteArray produced;
				// the separate Size int is not used to size it.
				byte[] MyBuf = data.createByteArray();
				int Encode = data.readInt();
				int Resolution = data.readInt();
				int IFrame = data.readInt();
				int iTurnType = data.readInt();
				GetDataCallback(Size,MyBuf,Encode,Resolution,IFrame,iTurnType);
				return true;
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}	
		
		private static class Proxy implements IVedioServiceCallback {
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

			@Override
			public void GetDoInviteCallback(boolean isOK, String DialogId)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(isOK ? 1 : 0);
					_data.writeString(DialogId);					
					// This one-way call passes no reply parcel, so the result reaches the receiver
					// asynchronously.
					mRemote.transact(TRANSACTION_GetDoInviteCallback, _data,null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}				
			}

			@Override
			public void GetDataCallback(int Size, byte[] MyBuf, int Encode,
					int Resolution, int IFrame,int iTurnType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(Size);
					_data.writeByteArray(MyBuf);
					_data.writeInt(Encode);
					_data.writeInt(Resolution);
					_data.writeInt(IFrame);
					_data.writeInt(iTurnType);					
					// Each frame is sent one-way, so the sender does not wait for the receiver to
					// process it.
					mRemote.transact(TRANSACTION_GetDataCallback, _data,null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}					
			}			
		}	
	}
}

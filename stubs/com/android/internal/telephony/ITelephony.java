// Stand-in for the platform's hidden com.android.internal.telephony.ITelephony binder interface,
// with only the two calls that com.calrovia.ble.util.CallController makes. The proxy sends each
// call as a plain binder transaction on the "phone" service.
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITelephony extends IInterface {

    void answerRingingCall() throws RemoteException;

    boolean endCall() throws RemoteException;

    /**
     * Unlike the platform's AIDL-generated Stub, which extends Binder and implements ITelephony,
     * this one only holds asInterface and its proxy.
     */
    abstract class Stub {
        static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";
        static final int TRANSACTION_endCall = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_answerRingingCall = IBinder.FIRST_CALL_TRANSACTION + 4;

        public static ITelephony asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITelephony) {
                return (ITelephony) local;
            }
            return new ITelephony() {
                private Parcel call(int code) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        binder.transact(code, data, reply, 0);
                        reply.readException();
                        return reply;
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public void answerRingingCall() throws RemoteException {
                    call(TRANSACTION_answerRingingCall).recycle();
                }

                @Override
                public boolean endCall() throws RemoteException {
                    Parcel reply = call(TRANSACTION_endCall);
                    boolean result = reply.readInt() != 0;
                    reply.recycle();
                    return result;
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}

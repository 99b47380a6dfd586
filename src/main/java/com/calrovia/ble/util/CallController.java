/*
 * Answers or ends the ringing phone call by looking up the system phone service through reflection
 * on the hidden ServiceManager and calling it through the internal ITelephony interface. Both
 * public methods return true only when the service is found and the binder call completes without
 * a RemoteException. endCall also records a warning in ActionLogStore when the service cannot be
 * reached or the call throws, while answerCall only prints the stack trace.
 */
package com.calrovia.ble.util;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.internal.telephony.ITelephony;
import com.calrovia.ble.log.ActionLogStore;
import com.calrovia.ble.log.report.bean.BleActionEventType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallController {

    //接听
    public static boolean answerCall(Context context) {
        ITelephony iTelephony;
        try {
            // Null here means some reflection step in getTelephony failed.
            iTelephony = getTelephony(context);
            if (iTelephony == null) {
                return false;
            }
            iTelephony.answerRingingCall();
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    //电话挂断
    public static boolean endCall(Context context) {
        ITelephony iTelephony;
        try {
            iTelephony = getTelephony(context);
            if (iTelephony == null) {
                // Recorded with a null MAC address and type, since no device is involved.
                ActionLogStore.getInstance().record(null, BleActionEventType.Warning_Message, true, "failed to hand up calling,phone service unavailable", null);
                return false;
            }
            iTelephony.endCall();
            return true;
        } catch (RemoteException e) {
            String message="failed to hand up calling,has exception... >> {" + e.toString() + "}";
            ActionLogStore.getInstance().record(null, BleActionEventType.Warning_Message, true, message, null);
            e.printStackTrace();
        }
        return false;
    }

    // obtains the phone service binder through the hidden ServiceManager via reflection
    private static ITelephony getTelephony(Context context) {
        // Each reflection step catches its own exceptions and leaves its variable null, so a
        // failure at any step ends in a null result instead of an exception.
        Method getITelephonyMethod = null;
        try {
            Class<?> mClass = Class.forName("android.os.ServiceManager");
            getITelephonyMethod = mClass.getMethod("getService", String.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (getITelephonyMethod == null) {
            return null;
        }
        IBinder binder = null;
        try {
            // getService is static, so invoke takes null as the target; the single argument is the
            // service name.
            binder = (IBinder) getITelephonyMethod.invoke(null, "phone");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // The generated AIDL asInterface returns null for a null binder, which the callers treat
        // as service unavailable.
        return ITelephony.Stub.asInterface(binder);
    }
}

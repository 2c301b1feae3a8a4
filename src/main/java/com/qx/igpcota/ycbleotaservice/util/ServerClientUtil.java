package com.qx.igpcota.ycbleotaservice.util;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Sends one request from BleOtaTool to BleOtaService: what, replyTo the client, and the arguments
 * in obj (the argument itself when there is one, an Object[] when there are more).
 */
public class ServerClientUtil {
    private static final String TAG = "ServerClientUtil";

    public static void sendToServerMsg(Messenger server, Messenger client, int what, Object... args) {
        if (server == null) {
            Log.e(TAG, "service not bound yet, request " + what + " dropped");
            return;
        }
        Message msg = Message.obtain(null, what);
        msg.replyTo = client;
        if (args.length == 1) {
            msg.obj = args[0];
        } else if (args.length > 1) {
            msg.obj = args;
        }
        try {
            server.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "request " + what + " failed", e);
        }
    }
}

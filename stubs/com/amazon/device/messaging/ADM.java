/*
 * Stand-in for Amazon Device Messaging's client (com.amazon.device.messaging.ADM, shipped only on
 * Amazon devices and in Amazon's SDK). startRegister gives the device an id, keeps it and delivers
 * it as ADM does: a REGISTRATION broadcast to the app, whose ADMMessageReceiver starts its handler.
 * getRegistrationId answers the id until startUnregister, which delivers "unregistered".
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

    static final String REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences device() {
        return context.getSharedPreferences("adm_stand_in", Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return device().getString("registration_id", null);
    }

    public void startRegister() {
        String id = "amzn1.adm-registration.v3." + UUID.randomUUID();
        device().edit().putString("registration_id", id).commit();
        deliver(new Intent(REGISTRATION).putExtra("registration_id", id));
    }

    public void startUnregister() {
        String id = getRegistrationId();
        device().edit().remove("registration_id").commit();
        deliver(new Intent(REGISTRATION).putExtra("unregistered", id));
    }

    private void deliver(Intent intent) {
        intent.addCategory(context.getPackageName()).setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}

// Stand-in for Firebase's FirebaseInstanceIdService: a Service told of a new push token.
// The host sets the token (FirebaseInstanceId.getInstance().setToken) and starts or calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (FirebaseInstanceId.getInstance().getToken() != null) onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

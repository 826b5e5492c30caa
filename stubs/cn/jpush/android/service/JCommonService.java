// Plain stand-in for the JPush client (cn.jpush.android, not served here): the service the app's
// push service extends; it binds to nothing and does nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

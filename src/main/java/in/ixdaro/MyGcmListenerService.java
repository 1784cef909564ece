/*
 * Saves every incoming push message to NotiDb. It uses the payload's id, or the current time in
 * milliseconds when that id is missing, and stamps the local receipt time.
 */
package in.ixdaro;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        String nid = data.getString("id", String.valueOf(System.currentTimeMillis()));
        String ndate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        NotiDb db = new NotiDb(getApplicationContext());
        db.addNoti(new Noti(0, nid, message, ndate));
    }
}

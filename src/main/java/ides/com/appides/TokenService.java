/*
 * Firebase messaging service that acts each time a new push token is issued. It updates the
 * current Parse installation with a sender id, the device token and the gcm push type, then saves
 * it in the background. It also subscribes the device to the news channel.
 */
package ides.com.appides;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

public class TokenService extends FirebaseMessagingService {

    private final static String  TAG="TOKEN";

    @Override
    public void onNewToken(String token) {
        // Only the refresh event is logged, not the token itself.
        Log.d(TAG, "Refreshed token");
        registerDevice();
    }

    private void registerDevice(){
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("GCMSenderId", "YOUR_GCM_SENDER_ID");
        // The token is read from FirebaseInstanceId, not taken from the argument.
        installation.setDeviceToken(FirebaseInstanceId.getInstance().getToken());
        installation.setPushType("gcm");
        // Saved with no callback, so a failed save is not reported here.
        installation.saveInBackground();
        ParsePush.subscribeInBackground("news");
    }
}

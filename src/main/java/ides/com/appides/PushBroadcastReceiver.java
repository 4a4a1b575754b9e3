/*
 * Turns a tap on a Parse push into a start of MainActivity, which then opens the page named by the
 * push's "pageId".
 */
package ides.com.appides;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver {
    protected void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);
    }

    public void onPushOpen(Context context, Intent intent) {
        Log.e("Push", "Clicked");
        // Parse puts the push payload as JSON in the com.parse.Data extra.
        String jsonString = intent.getStringExtra("com.parse.Data");
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            System.out.println(jsonObject);
            // getString throws when pageId is missing; the catch below then only prints the trace,
            // and nothing opens.
            String pageId = jsonObject.getString("pageId");
            if(pageId != null) {
                Intent notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.putExtra("push", "notifyFrag");
                notificationIntent.putExtra("pageId", pageId);
                // Needed to start an activity from a receiver's context, which is not an activity.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(notificationIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

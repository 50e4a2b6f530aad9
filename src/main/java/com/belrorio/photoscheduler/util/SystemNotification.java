/*
 * Posts, cancels and builds Android status-bar notifications for the app. A SystemNotification is
 * set up by one of its constructors and then posted with show, which from API 26 first registers
 * the high-importance channel it posts to. The id given at construction is both the notification
 * id and the PendingIntent request code, so cancelNotification with the same id removes what show
 * posted. The static getNotification builds an unposted notification on a separate low-importance
 * channel, which callers post themselves.
 */
package com.belrorio.photoscheduler.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belrorio.photoscheduler.MainActivity;
import com.belrorio.photoscheduler.R;

public class SystemNotification {

    /**
     * Settings read by show; show may overwrite title when it fails validation.
     */
    String title;
    String text;
    Context context;
    Intent intent;
    /**
     * Defaults apply unless a constructor overrides them: sound on, launcher icon name, fixed
     * ticker text, no auto-cancel, not ongoing.
     */
    boolean sound = true;
    boolean turnOnScreen = false;
    int id = -1;
    String image = "ic_launcher";
    String ticker = "Notification";
    boolean autoCancel = false;
    boolean ongoing = false;

    /**
     * Keeps the default icon, sound on, and neither auto-cancel nor ongoing.
     */
    public SystemNotification(String title, String text, Context context, int id, Intent intent){
        this.title = title;
        this.text = text;
        this.context = context;
        this.id = id;
        this.intent = intent;
    }

    /**
     * Same as the first form, but auto-cancel, sound and ongoing are set explicitly.
     */
    public SystemNotification(String title, String text, Context context, int id, Intent intent, boolean autoCancel, boolean sound, boolean ongoing){
        this.title = title;
        this.text = text;
        this.context = context;
        this.id = id;
        this.intent = intent;
        this.autoCancel = autoCancel;
        this.sound = sound;
        this.ongoing = ongoing;
    }

    /**
     * The icon is given as a mipmap resource name, looked up by name only when show runs.
     */
    public SystemNotification(String title, String text, String image, Context context, int id, Intent intent){
        this.title = title;
        this.text = text;
        this.image = image;
        this.context = context;
        this.id = id;
        this.intent = intent;
    }

    /**
     * Any exception while building or posting is caught and its stack trace printed, so callers
     * get no error signal.
     */
    public void show(){
        try {

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The id of the channel.
            String mChannelId = "channel_01";

            // Channels exist only from API 26; creating a channel whose id already exists keeps
            // its importance and other settings and may only update its name and description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The user-visible name of the channel.
                CharSequence mChannelName = "channel";

                // The user-visible description of the channel.
                String mChannelDescription = "Channel";
                int mChannelImportance = NotificationManager.IMPORTANCE_HIGH;
                boolean mChannelEnableLights   = true;
                boolean mChannelEnableVibration = true;
                int mChannelLightColor = Color.BLUE;
                // Alternates off and on durations in milliseconds, starting with the wait before
                // the first vibration.
                long[] mChannelVibrationPattern = new long[] {100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400};
                boolean mChannelShowBadge  = false;

                NotificationChannel mNotificationChannel =
                        new NotificationChannel(mChannelId, mChannelName, mChannelImportance);
                mNotificationChannel.setDescription(mChannelDescription);
                mNotificationChannel.enableLights(mChannelEnableLights);

                mNotificationChannel.setLightColor(mChannelLightColor);
                mNotificationChannel.enableVibration(mChannelEnableVibration);

                mNotificationChannel.setVibrationPattern(mChannelVibrationPattern);
                mNotificationChannel.setShowBadge(mChannelShowBadge);
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }

            Resources res = context.getResources();
            // getIdentifier returns 0 when no mipmap with that name exists in the app package.
            int imageId = res.getIdentifier("com.belrorio.photoscheduler:mipmap/" + image, null, null);

            long when = System.currentTimeMillis();
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            PendingIntent pendingIntent = null;
            NotificationCompat.Builder builder;
            if(intent != null) {
                // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with the
                // same request code, so reusing an id updates the tap target instead of keeping
                // the old one.
                pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // The localized notification string replaces a title that Globals.isValidValue
            // rejects, and it is stored in the field, so later show calls reuse it.
            if (!Globals.isValidValue(title))
                title = Globals.getStringFromResources(R.string.notification, context);

            builder = new NotificationCompat.Builder(context, mChannelId)
                    .setSmallIcon(imageId)
                    .setTicker(ticker)
                    .setWhen(when)
                    .setAutoCancel(autoCancel)
                    .setOngoing(ongoing)
                    .setContentTitle(title);

            if(pendingIntent != null)
                builder.setContentIntent(pendingIntent);

            // Uses the default notification ringtone; from API 26 the channel's own sound setting
            // governs instead of this call.
            if(sound)
                builder.setSound(uri);

            builder.setContentText(text);
            Notification notification = builder.build();


            // Posting with an id that is already showing replaces that notification.
            mNotificationManager.notify(id, notification);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes the notification posted under this id; any failure is silently ignored.
     */
    public static void cancelNotification(Context context, int id){
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(id);
        }catch (Exception e){
        }
    }

    /**
     * Builds the notification but does not post it. Its channel "ServiceChannel", created here from
     * API 26, differs from the one show creates. Flag 0 reuses any existing PendingIntent with this
     * request code unchanged.
     */
    public static Notification getNotification (Context context, String title, String description, int id ){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("ServiceChannel", "Service", NotificationManager.IMPORTANCE_LOW));
        }

        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(context, "ServiceChannel")
                .setContentTitle(title)
                .setContentText(description)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();

        return notification;
    }



}

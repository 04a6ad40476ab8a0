/*
 * Turns incoming push messages into system notifications. onMessageReceived stores the badge count
 * and broadcasts GCMRECEIVER when an activity is in the foreground. It then passes the message's
 * url to processNotification, which asks the server through getDataUrlInfo what that link points
 * to. The reply supplies the tap Intent and decides the large icon: a drawn initial, a bundled
 * gender image, or an image fetched in updateTarget with the launcher icon as fallback. Each path
 * ends in sendNotification. updateTarget also stores the received event, place, topic or artist in
 * the application's shared maps, and a message without a url posts no notification.
 */
package com.cybevio.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.Postprocessor;
import com.google.android.gms.gcm.GcmListenerService;
import com.cybevio.android.R;
import com.cybevio.android.activity.DeepLinkHandlerActivity;
import com.cybevio.android.activity.SuperActivity;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ArtistType;
import com.cybevio.android.datatypes.ChatType;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.datatypes.PlaceType;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.ImageDownloader;
import com.cybevio.android.utils.InformationUtils;
import com.cybevio.android.utils.Logger;

import java.util.HashMap;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Bundle.getString returns null for an absent key, so message, url, sound and badge may
        // each be null.
        String message = data.getString("message");
        Logger.log(TAG, "From: " + from);
        Logger.log(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        String deeplink = data.getString("url");
        String sound = data.getString("sound");
        Logger.log(TAG, " deeplink " + deeplink + " sound " + sound);
        boolean isMute = false;
        // Only the exact value "mute" silences the notification; an absent sound key leaves sound
        // on.
        if (sound != null && sound.equals("mute")) {
            isMute = true;
        }
        String badgecount = data.getString("badge");
        // The badge value is stored as received, so a push without a badge key passes null to
        // saveValue.
        AppUtils.saveValue("key_badge_count", badgecount, CybevioApplication.mContext);
        // Both branches post the notification; a foreground app additionally gets the broadcast
        // first.
        if (isAppRunning()) {
            notifyApp(message);
            processNotification(deeplink, message, isMute);
        } else {
            processNotification(deeplink, message, isMute);
        }
    }

    /**
     * The data URL is URI-encoded into the request map and sent as a POST with request code 0. The
     * result arrives in the listener below. A null result shows a generic error, and a result
     * whose getData is null posts nothing.
     */
    private void processNotification(String dataurl, final String message,final boolean ismute) {
        if (dataurl != null && !dataurl.isEmpty()) {
            HashMap map = AppUtils.getApiRequestMap();
            map.put("dataurl", Uri.encode(dataurl));
            ServiceTask task = new ServiceTask("getDataUrlInfo", map, GetDataUrlInfoResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
                @Override
                public void error(String error, int requestcode) {
                    AppUtils.showErrorMessage(error);
                }

                @Override
                public void result(Object resultObj, int requestCode) {
                    GetDataUrlInfoResult result = (GetDataUrlInfoResult) resultObj;
                    if (resultObj == null) {
                        AppUtils.showErrorMessage("Some error");
                    } else {
                        if (result.getData() != null) {
                            Intent intent = AppUtils.createDataurlIntent(result.getData(), CybevioApplication.mContext);
                            intent.putExtra("TITLE",message);
                            SimpleDraweeView draweeView = new SimpleDraweeView(getApplicationContext());
                            setController(draweeView,intent,message,ismute);
                            // For user details, an absent datainfo or one carrying an image goes
                            // through updateTarget. A user without an image gets a bitmap of the
                            // first letter of their label, so that label must be non-empty or
                            // substring throws.
                            if (result.getData().getDatatype().equals("useriddetails")) {
                                if(result.getData().getDatainfo() == null || result.getData().getDatainfo().getImage() != null) {
                                    updateTarget(result.getData(),intent,message,ismute);
                                } else {
                                    UserInfo userInfo = InformationUtils.createUserInfo(result.getData().getDatainfo());
                                    sendNotification(intent,message,
                                            getNamedBitmap(userInfo.getLabel().substring(0,1)),ismute);
                                }
                            } else {
                                updateTarget(result.getData(),intent,message,ismute);
                            }
                        }
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * Builds a Fresco postprocessor whose process method, when the image pipeline hands it a
     * decoded bitmap, posts the notification with that bitmap as the large icon.
     */
    private Postprocessor setController(SimpleDraweeView draweeView, final Intent intent, final String message,final boolean ismute) {
        Postprocessor redMeshPostprocessor = new BasePostprocessor() {
            @Override
            public String getName() {
                return "redMeshPostprocessor";
            }

            @Override
            public void process(Bitmap bitmap) {
                sendNotification(intent,message,bitmap,ismute);
            }
        };
        return redMeshPostprocessor;
    }

    /**
     * Decoded resources can be immutable and Canvas needs a mutable bitmap, so the bundled dark
     * background is copied as mutable ARGB_8888 before the uppercased text is drawn in white at 20
     * times DeviceConfiguration.DPI.
     */
    private Bitmap getNamedBitmap(String name) {
        name = name.toUpperCase();
        Bitmap bitmap = BitmapFactory.decodeResource(CybevioApplication.mContext.getResources(),R.drawable.trannsblackbk).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20 * DeviceConfiguration.DPI);

        Canvas canvas = new Canvas(bitmap);
        int xPos = (canvas.getWidth() / 2);
        // Ascent is negative, so subtracting half of descent plus ascent centres the glyph
        // vertically. Example: a 100-pixel-high canvas with ascent -30 and descent 8 gives y = 50
        // - (-22 / 2) = 61.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;
        float[] textwitdth=new float[1];
        // getTextWidths needs one slot per character, so the one-slot array fits only the single
        // initial this method is given.
        paint.getTextWidths(name,textwitdth);
        Logger.log(TAG,"text width " + textwitdth[0]);

        // Shifting left by half the glyph width centres it horizontally: a 120-pixel-wide canvas
        // and a 16-pixel glyph give x = 60 - 8 = 52.
        canvas.drawText(name, xPos-textwitdth[0]/2,yPos, paint);
        return bitmap;

    }

    /**
     * Draws an opaque circle, then draws the source with SRC_IN, which keeps source pixels only
     * where the circle is, so the corners stay transparent. The radius is half the width, so the
     * crop is circular only for square input.
     */
    private Bitmap getCircleBitmap(Bitmap output) {
        Bitmap bitmap = Bitmap.createBitmap(output.getWidth(), output.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
        paint.setAntiAlias(true);

        // Starts from fully transparent pixels so that the area outside the circle ends up
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(output.getWidth() / 2, output.getHeight() / 2, output.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(output, rect, rect, paint);
        return bitmap;
    }

    /**
     * Request code 0 and notification id 0 are fixed, so each new push replaces the previous
     * notification. FLAG_ONE_SHOT lets the PendingIntent fire only once, and FLAG_UPDATE_CURRENT
     * gives it this push's extras.
     */
    private void sendNotification(final Intent intent,final String message,Bitmap targetBitmap,boolean ismute) {
        // CLEAR_TOP removes activities above an existing instance of the target, so the tap
        // returns to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Marks the launch for the activity that receives it.
        intent.putExtra("FROM_NOTIFICATION", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_cybevio_notification_icon)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.splash_background))
                .setLargeIcon(targetBitmap)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // No notification defaults are set, so a muted push plays no sound at all.
        if (!ismute) {
            notificationBuilder.setSound(defaultSoundUri);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Logger.log(TAG, "Gcm " + message);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void notifyApp(String message) {
        // The broadcast carries only the action, with no extras.
        Intent intent = new Intent("GCMRECEIVER");
        sendBroadcast(intent);
    }

    public void updateTarget(ChatType mChatType,final Intent intent,final String message,final boolean ismute) {
        String uri = "res://" + 2130903045;
        if (mChatType.getDatatype().equals("useriddetails")) {
            UserInfo userInfo = InformationUtils.createUserInfo(mChatType.getDatainfo());
            if (userInfo.getImage() != null) {
                Logger.log(TAG, "Has user image");
                uri = userInfo.getImage().getMediumimage();
            } else {
                if (userInfo.getGender() != null && userInfo.getGender().equals("male")) {
                    Logger.log(TAG, "no user image but male");
                    Bitmap image = BitmapFactory.decodeResource(getResources(),R.drawable.m1);
                    sendNotification(intent,message,image,ismute);
                    return;
                } else if (userInfo.getGender() != null && userInfo.getGender().equals("female")) {
                    Logger.log(TAG, "No user image but female");
                    Bitmap image = BitmapFactory.decodeResource(getResources(),R.drawable.f1);
                    sendNotification(intent,message,image,ismute);
                    return;
                }
            }
        } else if (mChatType.getDatatype().equals("euiddetails")) {
            ObjectType object = mChatType.getEventdatainfo();
            // The event object is handed to the application before its cover image is chosen.
            CybevioApplication.updateObject(object);
            if (object.getCover_image() != null) {
                uri = object.getCover_image().getMediumimage();
            } else if (object.getCoverimage() != null) {
                uri = object.getCoverimage();
            } else {
                uri = "res://" + 2130903045;
            }
        } else if (mChatType.getDatatype().equals("nviddetails")) {
            PlaceType places = mChatType.getPlacedatainfo();
            // Places, topics and artists are stored by their id in the application's maps before
            // the image is chosen.
            CybevioApplication.getPlaceMap(TAG).put(places.getId(), places);
            if (places.getNewimage() != null) {
                uri = places.getNewimage().getMediumimage();
            } else if (places.getBackgroundurl() != null) {
                uri = places.getBackgroundurl();
            } else {
                uri = "res://" + 2130903045;
            }
        } else if (mChatType.getDatatype().equals("tpiddetails")
                || mChatType.getDatatype().equals("etagsdetails")) {
            EventTopics topic = mChatType.getTopicdatainfo();
            CybevioApplication.getEventTopicsMap().put(topic.getId(), topic);
            if (topic.getNewimage() != null) {
                uri = topic.getNewimage().getMediumimage();
            } else if (topic.getBackgroundurl() != null) {
                uri = topic.getBackgroundurl();
            } else {
                uri = "res://" + 2130903045;
            }
        } else if (mChatType.getDatatype().equals("lmiddetails")) {
            ArtistType artist = mChatType.getArtistdatainfo();
            CybevioApplication.getArtistMap(TAG).put(artist.getId(), artist);
            if (artist.getNewimage() != null) {
                uri = artist.getNewimage().getMediumimage();
            } else if (artist.getImage() != null) {
                uri = artist.getImage();
            } else {
                uri = "res://" + 2130903045;
            }
        } else if (mChatType.getDatatype().equals("walletdetails")) {
            mChatType.getWalletdataInfo();
            uri = "res://" + 2130903045;
        } else if (mChatType.getDatatype().equals("static")) {
            uri = "res://" + 2130903045;
        } else if (mChatType.getDatatype().equals("euidlist")) {
            uri = "res://" + 2130903045;
        } else if (mChatType.getDatatype().equals("nvidlist")) {
            uri = "res://" + 2130903045;
        } else if (mChatType.getDatatype().equals("lmidlist")) {
            uri = "res://" + 2130903045;
        } else if (mChatType.getDatatype().equals("tpidlist")) {
            uri = "res://" + 2130903045;
        } else if (mChatType.getDatatype().equals("browser")) {
            uri = "res://" + 2130903045;
        } else {
            uri = "res://" + 2130903045;
        }
        ImageDownloader download = new ImageDownloader(new ImageDownloader.ImageDownloaderListener() {
            @Override
            public void downloaded(Bitmap image) {
                // A failed download arrives as null and is replaced with the launcher icon, so a
                // notification is still posted.
                if (image == null) {
                    image = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
                }
                sendNotification(intent, message, image, ismute);
            }
        });
        download.execute(uri);
    }

    private boolean isAppRunning() {
        // Reads the static foreground flag kept by SuperActivity.
        return SuperActivity.mIsInForegroundMode;
    }

    /**
     * Opens DeepLinkHandlerActivity with the deep link under "notificationdatakey". DEFAULT_ALL
     * turns on the default sound, vibration and lights, and the default sound is also set
     * explicitly below.
     */
    private void sendNotification(String message, String deeplink) {

        Intent intent = new Intent(this, DeepLinkHandlerActivity.class);

        intent.putExtra("notificationdatakey", deeplink);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_cybevio_notification_icon)
                .setContentTitle("Cybevio").setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL);

        // Both branches set the content text; only API levels above 15 also get the expanded
        // big-text style.
        if (Build.VERSION.SDK_INT <= 15) {
            notificationBuilder.setContentText(message);
        } else {
            notificationBuilder.setContentText(message);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            notificationBuilder.setStyle(bigTextStyle);
        }
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}

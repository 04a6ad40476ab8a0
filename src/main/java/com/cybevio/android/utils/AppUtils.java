package com.cybevio.android.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.cybevio.android.R;
import com.cybevio.android.activity.ArtistsListActivity;
import com.cybevio.android.activity.CustomPlacesDetailActivity;
import com.cybevio.android.activity.CustomTopicDetailActivity;
import com.cybevio.android.activity.CustomWebBrowser;
import com.cybevio.android.activity.CybevioEventDetailActivity;
import com.cybevio.android.activity.CybevioUserDetailActivity;
import com.cybevio.android.activity.EventDetailsActivity;
import com.cybevio.android.activity.EventListActivity;
import com.cybevio.android.activity.PaymentCompatActivity;
import com.cybevio.android.activity.PlacesListActivity;
import com.cybevio.android.activity.SetupActivity;
import com.cybevio.android.activity.StaticAlertActivity;
import com.cybevio.android.activity.TopicListActivity;
import com.cybevio.android.activity.WalletActivity;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ArtistType;
import com.cybevio.android.datatypes.ChatType;
import com.cybevio.android.datatypes.GetUploadUrlsResult;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.datatypes.Schedule;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.service.ServiceTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Static helpers used across the app: the stored session and settings (default
 * SharedPreferences), the base request map, JSON, images, texts for times and prices, views and
 * the screen a server dataurl opens.
 */
public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Colours behind the first letter of a user who has no picture, picked by user id.
     */
    public static int[] bgs = {R.color.event_page_color, R.color.places_page_color,
            R.color.channel_page_color, R.color.artist_page_color};

    // ---------------------------------------------------------------- preferences

    /**
     * A null value removes the key, whatever type it was stored with.
     */
    public static void saveValue(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value == null)
            editor.remove(key);
        else
            editor.putString(key, value);
        editor.apply();
    }

    /**
     * Gives null when the key was never saved or was removed.
     */
    public static String getValue(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void saveBooleanSharePreference(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * False when the key is missing.
     */
    public static boolean getBooleanSharePreference(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * Stores the object as Gson JSON under key.
     */
    public static void saveValueObject(String key, Context context, Object object) {
        saveValue(key, convertToJson(object), context);
    }

    /**
     * Reads back what saveValueObject stored, as type. Gives null when nothing is stored.
     */
    public static <T> T getValueObject(String key, Context context, Type type) {
        return createFromJson(getValue(key, context), type);
    }

    // ---------------------------------------------------------------- session

    /**
     * Saves the session of a signed-in user. "registered" marks that the server knows this
     * device, which SplashScreen's router checks.
     */
    public static void saveDeviceIdToken(String deviceId, String token, String userid) {
        saveValue("deviceid", deviceId, CybevioApplication.mContext);
        saveValue("token", token, CybevioApplication.mContext);
        saveValue("userid", userid, CybevioApplication.mContext);
        saveValue("registered", "ok", CybevioApplication.mContext);
        saveBooleanSharePreference("guest", false, CybevioApplication.mContext);
    }

    /**
     * Saves the session loginGuest returned; a guest has no user id.
     */
    public static void saveGuestDeviceIdToken(String deviceId, String token, boolean isGuest) {
        saveValue("deviceid", deviceId, CybevioApplication.mContext);
        saveValue("token", token, CybevioApplication.mContext);
        saveValue("userid", null, CybevioApplication.mContext);
        saveValue("registered", "ok", CybevioApplication.mContext);
        saveBooleanSharePreference("guest", isGuest, CybevioApplication.mContext);
    }

    public static String getDeviceId() {
        return getValue("deviceid", CybevioApplication.mContext);
    }

    public static String getToken() {
        return getValue("token", CybevioApplication.mContext);
    }

    /**
     * The signed-in user's id, or "" for a guest, so callers can compare it with equals.
     */
    public static String getUserId() {
        String userid = getValue("userid", CybevioApplication.mContext);
        return userid == null ? "" : userid;
    }

    public static boolean isGuestUser() {
        return getBooleanSharePreference("guest", CybevioApplication.mContext);
    }

    /**
     * The signed-in user's info as last saved by updateUserInfo. A guest gets an empty UserInfo
     * whose fields are all null.
     */
    public static UserInfo getUserInfo() {
        UserInfo userInfo = createFromJson(getValue("user_info", CybevioApplication.mContext), UserInfo.class);
        return userInfo == null ? new UserInfo() : userInfo;
    }

    public static void updateUserInfo(UserInfo userInfo) {
        saveValue("user_info", convertToJson(userInfo), CybevioApplication.mContext);
    }

    /**
     * The keys nearly every backend call starts from. Callers add their own keys to the new map.
     */
    public static HashMap getApiRequestMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", getDeviceId());
        map.put("token", getToken());
        map.put("platform", "android");
        return map;
    }

    /**
     * Fetches the upload and share URLs into CybevioApplication.mUploadUrls. Callers that find
     * them missing call this and use them on a later tap.
     */
    public static void getUploadLinks() {
        HashMap map = getApiRequestMap();
        map.put("userid", getUserId());
        ServiceTask task = new ServiceTask("getuploadurls", map, GetUploadUrlsResult.class,
                ServiceTask.ServiceReqeustType.GET, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void result(Object resultObj, int requestCode) {
                GetUploadUrlsResult result = (GetUploadUrlsResult) resultObj;
                if (result != null && result.getData() != null) {
                    CybevioApplication.mUploadUrls = result.getData();
                }
            }

            @Override
            public void error(String error, int requestCode) {
                Logger.log(TAG, "getuploadurls " + error);
            }
        });
        task.execute();
    }

    /**
     * Opens the sign-in screen for a guest who tried something only users can do.
     */
    public static void promptSignIn(Activity activity) {
        activity.startActivity(SetupActivity.createSignInRequestIntent(activity));
    }

    // ---------------------------------------------------------------- json

    public static String convertToJson(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Gives null for null or malformed json.
     */
    public static <T> T createFromJson(String json, Type type) {
        T object = null;
        try {
            object = new Gson().fromJson(json, type);
        } catch (Exception e) {
            Logger.writeException(e);
        }
        return object;
    }

    /**
     * The fields of the "data" object of an upload reply, as strings.
     */
    public static HashMap<String, String> getDataField(String json) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, JsonUtils.getString(data, key));
            }
        } catch (Exception e) {
            Logger.writeException(e);
        }
        return map;
    }

    public static String encode(String value) {
        return Uri.encode(value);
    }

    /**
     * 0 when the text is not a whole number.
     */
    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 0 when the text is not a whole number.
     */
    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    // ---------------------------------------------------------------- messages

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastInCenter(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A toast from places that hold no context.
     */
    public static void showErrorMessage(String message) {
        showToast(CybevioApplication.mContext, message);
    }

    // ---------------------------------------------------------------- device and screen

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int convertDpToPixel(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * x is the width and y the height, in pixels.
     */
    public static Point getScreenWidthHeight(Context context) {
        return new Point(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static long getCurrentTimeInMilliSeconds() {
        return System.currentTimeMillis();
    }

    public static void logHeap() {
        Runtime runtime = Runtime.getRuntime();
        Logger.log(TAG, "heap used " + (runtime.totalMemory() - runtime.freeMemory()) / 1024
                + " KB of max " + runtime.maxMemory() / 1024 + " KB");
    }

    /**
     * The calling code of the SIM's country, or of the phone's locale without a SIM, e.g. "91"
     * for India. "" when the country is not known.
     */
    public static String getCountryZipCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = manager == null ? null : manager.getSimCountryIso();
        if (iso == null || iso.isEmpty())
            iso = Locale.getDefault().getCountry();
        iso = iso.toUpperCase(Locale.US);
        for (String code : COUNTRY_CODES.split(" ")) {
            if (!iso.isEmpty() && code.startsWith(iso))
                return code.substring(2);
        }
        return "";
    }

    /**
     * ISO 3166 country followed by its calling code.
     */
    private static final String COUNTRY_CODES = "AD376 AE971 AF93 AG1 AI1 AL355 AM374 AO244 AR54 AS1 AT43 AU61 "
            + "AW297 AX358 AZ994 BA387 BB1 BD880 BE32 BF226 BG359 BH973 BI257 BJ229 BL590 BM1 BN673 "
            + "BO591 BQ599 BR55 BS1 BT975 BW267 BY375 BZ501 CA1 CC61 CD243 CF236 CG242 CH41 CI225 "
            + "CK682 CL56 CM237 CN86 CO57 CR506 CU53 CV238 CW599 CX61 CY357 CZ420 DE49 DJ253 DK45 "
            + "DM1 DO1 DZ213 EC593 EE372 EG20 EH212 ER291 ES34 ET251 FI358 FJ679 FK500 FM691 FO298 "
            + "FR33 GA241 GB44 GD1 GE995 GF594 GG44 GH233 GI350 GL299 GM220 GN224 GP590 GQ240 GR30 "
            + "GT502 GU1 GW245 GY592 HK852 HN504 HR385 HT509 HU36 ID62 IE353 IL972 IM44 IN91 IO246 "
            + "IQ964 IR98 IS354 IT39 JE44 JM1 JO962 JP81 KE254 KG996 KH855 KI686 KM269 KN1 KP850 "
            + "KR82 KW965 KY1 KZ7 LA856 LB961 LC1 LI423 LK94 LR231 LS266 LT370 LU352 LV371 LY218 "
            + "MA212 MC377 MD373 ME382 MF590 MG261 MH692 MK389 ML223 MM95 MN976 MO853 MP1 MQ596 "
            + "MR222 MS1 MT356 MU230 MV960 MW265 MX52 MY60 MZ258 NA264 NC687 NE227 NF672 NG234 "
            + "NI505 NL31 NO47 NP977 NR674 NU683 NZ64 OM968 PA507 PE51 PF689 PG675 PH63 PK92 PL48 "
            + "PM508 PR1 PS970 PT351 PW680 PY595 QA974 RE262 RO40 RS381 RU7 RW250 SA966 SB677 "
            + "SC248 SD249 SE46 SG65 SH290 SI386 SJ47 SK421 SL232 SM378 SN221 SO252 SR597 SS211 "
            + "ST239 SV503 SX1 SY963 SZ268 TC1 TD235 TG228 TH66 TJ992 TK690 TL670 TM993 TN216 "
            + "TO676 TR90 TT1 TV688 TW886 TZ255 UA380 UG256 US1 UY598 UZ998 VA39 VC1 VE58 VG1 VI1 "
            + "VN84 VU678 WF681 WS685 XK383 YE967 YT262 ZA27 ZM260 ZW263";

    // ---------------------------------------------------------------- keyboard

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        hideKeyboard(view, activity);
    }

    /**
     * Makes a touch on any view under view that is not a text field close the keyboard.
     */
    public static void setupDisableKeyboardOutside(final Activity activity, View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(v, activity);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupDisableKeyboardOutside(activity, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    // ---------------------------------------------------------------- views and colours

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * A rectangle filled with normalColor, or pressedColor while pressed, with corner radius and
     * a border of strokeWidth in strokeColor. Sizes are in pixels.
     */
    public static Drawable getStateListDrawable(int normalColor, int pressedColor, int radius, int strokeColor, int strokeWidth) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, createShape(pressedColor, radius, strokeColor, strokeWidth));
        states.addState(new int[0], createShape(normalColor, radius, strokeColor, strokeWidth));
        return states;
    }

    private static GradientDrawable createShape(int color, int radius, int strokeColor, int strokeWidth) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        shape.setStroke(strokeWidth, strokeColor);
        return shape;
    }

    /**
     * A top-list label: clear, and filled with color while pressed.
     */
    public static void setToplistItemBackground(View view, int color, int radius) {
        setBackground(view, getStateListDrawable(Color.TRANSPARENT, color, radius, 0, 0));
    }

    /**
     * color with its alpha replaced by ratio (0 clear to 1 opaque).
     */
    public static int getFilteredColor(int color, float ratio) {
        return Color.argb((int) (255 * ratio), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void setOpacity(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setTranslationX(View view, float x) {
        view.setTranslationX(x);
    }

    public static void setTranslationY(View view, float y) {
        view.setTranslationY(y);
    }

    public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static void setWindowTranslucentTrue(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setSwipeToRefreshColor(SwipeRefreshLayout layout) {
        layout.setColorSchemeResources(R.color.event_page_color, R.color.places_page_color,
                R.color.channel_page_color, R.color.artist_page_color);
    }

    public static void setAppTypeface(Context context, TextView textView) {
        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public static void setAppTypefaceBold(Context context, TextView textView) {
        textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    }

    /**
     * A short pop of the tapped view.
     */
    public static void animateView(View view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setRepeatCount(1);
        animation.setRepeatMode(ScaleAnimation.REVERSE);
        view.startAnimation(animation);
    }

    public static void CopyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", text));
    }

    // ---------------------------------------------------------------- images

    /**
     * url may be a web or file:// URL or a plain file path; null clears the image.
     */
    public static void loadImage(SimpleDraweeView view, String url) {
        if (url == null)
            view.setImageURI(null);
        else if (url.startsWith("/"))
            view.setImageURI(Uri.fromFile(new File(url)));
        else
            view.setImageURI(Uri.parse(url));
    }

    /**
     * The user's small picture, or the female or male avatar when the user has none.
     */
    public static void loadUserImage(SimpleDraweeView view, UserInfo userInfo) {
        if (userInfo.getImage() != null) {
            loadImage(view, userInfo.getImage().getSmallimage());
        } else {
            view.setImageURI(null);
            view.getHierarchy().setPlaceholderImage("female".equals(userInfo.getGender())
                    ? CybevioApplication.mFemaleDrawable : CybevioApplication.mMaleDrawable);
        }
    }

    public static Bitmap getRandomMaleImage() {
        return CybevioApplication.mMaleBitmap;
    }

    public static Bitmap getRandomFemaleImage() {
        return CybevioApplication.mFeMaleBitmap;
    }

    /**
     * Shows one of the app's background pictures, picked at random, decoded at screen size.
     */
    public static void setRandomImage(ImageView imageView, Context context) {
        int resId = CybevioApplication.bgImages[(int) (Math.random() * CybevioApplication.bgImages.length)];
        Point size = getScreenWidthHeight(context);
        imageView.setImageBitmap(decodeSampledBitmapFromResource(context.getResources(), resId, size.x, size.y));
    }

    /**
     * Decodes the resource at the largest power-of-two reduction that still covers reqWidth x
     * reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int inSampleSize = 1;
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * A square in the colour resource colorId with text written in its middle.
     */
    public static Drawable writeOnDrawable(int colorId, String text) {
        Context context = CybevioApplication.mContext;
        int size = convertDpToPixel(context, 40);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ContextCompat.getColor(context, colorId));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text.toUpperCase(), size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    // ---------------------------------------------------------------- texts

    /**
     * Times are in seconds, e.g. "5 minutes ago".
     */
    public static String getTimeAgoString(long time) {
        return DateUtils.getRelativeTimeSpanString(time * 1000, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Times are in seconds, e.g. "Sat, Mar 4, 7:00 PM - 10:00 PM", with both dates when the slot
     * ends on another day.
     */
    public static String getStartTimeEndTimeString(long startTime, long endTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d");
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        Date start = new Date(startTime * 1000);
        Date end = new Date(endTime * 1000);
        String text = dateFormat.format(start) + ", " + timeFormat.format(start) + " - ";
        if (!dateFormat.format(start).equals(dateFormat.format(end)))
            text += dateFormat.format(end) + ", ";
        return text + timeFormat.format(end);
    }

    /**
     * The first slot of the event, or its nicedate when it has no schedule.
     */
    public static String getEventTimeString(ObjectType event) {
        if (event.getSchedule() == null || event.getSchedule().isEmpty())
            return event.getNicedate() == null ? "" : event.getNicedate();
        Schedule schedule = event.getSchedule().get(0);
        return getStartTimeEndTimeString(schedule.getStart_time(), schedule.getEnd_time());
    }

    /**
     * Rupees, e.g. "₹ 250".
     */
    public static String getPriceString(int price) {
        return "₹ " + price;
    }

    /**
     * One decimal at most, e.g. "4.5" or "4".
     */
    public static String getRatingText(float rating) {
        return new DecimalFormat("#.#").format(rating);
    }

    public static String getUserTitle(UserInfo userInfo) {
        return userInfo.getLabel();
    }

    // ---------------------------------------------------------------- intents

    public static void clearTop(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static void openBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Shares the event's name and link, with the flyer image at uri when there is one.
     */
    public static void launchShareIntent(Activity activity, ObjectType object, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, object.getName());
        intent.putExtra(Intent.EXTRA_TEXT, object.getName() + "\n" + object.getShareurl());
        if (uri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * A camera intent that writes the photo to a new file of the app's own; the file's content
     * URI is in EXTRA_OUTPUT, for getPath once the camera returns.
     */
    public static Intent getCameraCaptureIntent(PackageManager packageManager) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(CybevioApplication.mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "capture_" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(CybevioApplication.mContext, "com.cybevio.android.provider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The file path of a picked or captured image. A content URI is copied into the app's cache,
     * keeping the extension of its type. Gives null when it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.writeException(e);
            return null;
        }
    }

    /**
     * The screen a dataurl item opens, from its datatype. Gives null for the payment types
     * (razorpay, payu), which handleDataUrlResult starts, and for unknown types.
     */
    public static Intent createDataurlIntent(ChatType data, Context context) {
        String type = data.getDatatype();
        if (type == null)
            return null;
        switch (type) {
            case "useriddetails":
                return CybevioUserDetailActivity.createIntent(context, InformationUtils.createUserInfo(data.getDatainfo()));
            case "euiddetails":
                return data.getEventdatainfo().getNewformat() == 1
                        ? CybevioEventDetailActivity.createIntent(context, data.getEventdatainfo())
                        : EventDetailsActivity.createIntent(context, data.getEventdatainfo());
            case "nviddetails":
                // The place screen shows the shared place map's entry for the id it is given.
                CybevioApplication.updatePlaceMap(data.getPlacedatainfo());
                return CustomPlacesDetailActivity.createIntent(context, data.getPlacedatainfo());
            case "tpiddetails":
            case "etagsdetails":
                return CustomTopicDetailActivity.createIntent(context, data.getTopicdatainfo());
            case "lmiddetails":
                // There is no artist screen: the artist's page opens in the browser, or its
                // info when it has no page.
                ArtistType artist = data.getArtistdatainfo();
                Intent intent = CustomWebBrowser.createIntent(context, artist.getUrl(), artist.getLabel());
                intent.putExtra("web_artist", artist.getMoreinfo());
                return intent;
            case "walletdetails":
                return WalletActivity.createIntent(context, data.getWalletdataInfo());
            case "static":
                return StaticAlertActivity.createIntent(data.getDatainfo(), context);
            case "euidlist":
                return EventListActivity.createIntent(context, data.getDatainfo().getLabel(), data.getDatainfo().getDataurl());
            case "nvidlist":
                return PlacesListActivity.createIntent(context, data.getDatainfo().getLabel(), data.getDatainfo().getDataurl());
            case "lmidlist":
                return ArtistsListActivity.createIntent(context, data.getDatainfo().getLabel(), data.getDatainfo().getDataurl());
            case "tpidlist":
                return TopicListActivity.createIntent(context, data.getDatainfo().getLabel(), data.getDatainfo().getDataurl());
            case "browser":
                return CustomWebBrowser.createIntent(context, data.getDatainfo().getDataurl(), data.getDatainfo().getLabel());
            default:
                return null;
        }
    }

    /**
     * Acts on a dataurl reply: razorpay and payu start that payment on a PaymentCompatActivity,
     * which gets the gateway's result; any other type opens its screen.
     */
    public static void handleDataUrlResult(Activity activity, ChatType data) {
        String type = data.getDatatype();
        if ("razorpay".equals(type) || "payu".equals(type)) {
            if (activity instanceof PaymentCompatActivity)
                ((PaymentCompatActivity) activity).handlePayNowAction(data);
            else
                Logger.log(TAG, type + " payment needs a PaymentCompatActivity, not " + activity.getClass().getSimpleName());
        } else {
            Intent intent = createDataurlIntent(data, activity);
            if (intent != null)
                activity.startActivity(intent);
        }
    }
}

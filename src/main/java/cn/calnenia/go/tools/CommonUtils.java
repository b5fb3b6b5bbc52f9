/*
 * Shared helpers for view intents and image URLs, layered and cross-fading drawables, relative
 * "time ago" text, login and IM checks before chat screens, and MD5 hex hashing. The date helpers
 * share one static SimpleDateFormat. All three chat openers pass through ensureChatReady before
 * calling RongIM.
 */
package cn.calnenia.go.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import cn.calnenia.go.App;
import cn.calnenia.go.R;

import com.d.a.net.HttpClient;

import io.rong.imkit.RongIM;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CommonUtils {
    /**
     * Each entry converts a value to the next unit: ms to seconds, seconds to minutes, then hours,
     * days, 30-day months and 12-month years. The last entry, Long.MAX_VALUE, stops the loop,
     * because no delta can exceed it.
     */
    private static final long[] timeUnitDivisors = new long[]{1000, 60, 60, 24, 30, 12, Long.MAX_VALUE};
    private static final String[] timeUnitNames = new String[]{"秒", "分钟", "小时", "天", "个月", "年"};

    /**
     * Parses the space-separated form, so strings with a 'T' separator go through toSpacedDateTime
     * first.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Appends the params to the URL with HttpClient and limits the ACTION_VIEW intent to this
     * app's own package, so only its own activities receive it.
     */
    public static Intent buildViewIntent(String url, HttpClient.RequestParams params) {
        Uri uri = Uri.parse(HttpClient.appendParams(url, params));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("cn.calnenia.go");
        return intent;
    }

    /**
     * Stacks a solid color under the theme's selectableItemBackground, so the view keeps its color
     * and still shows pressed feedback. The TypedArray is recycled as soon as the drawable has
     * been read.
     */
    public static Drawable createSelectableBackground(Context context, int color) {
        Drawable bg = new ColorDrawable(color);
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        Drawable selectable = ta.getDrawable(0);
        ta.recycle();
        return new LayerDrawable(new Drawable[]{bg, selectable});
    }

    public static TransitionDrawable createTransitionDrawable(int from, int to) {
        return new TransitionDrawable(new Drawable[]{new ColorDrawable(from), new ColorDrawable(to)});
    }

    /**
     * Returns an empty string when parsing fails, after printing the stack trace.
     */
    public static String timeAgoFromString(String dateTime) {
        String timeAgo = "";
        try {
            Date date = dateFormat.parse(toSpacedDateTime(dateTime));
            timeAgo = formatTimeAgo(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeAgo;
    }

    /**
     * Example: a delta of 90000 ms is over 1000, so it becomes 90 with i=1; 90 is over 60, so it
     * becomes 1 with i=2; the loop stops and names[1] gives "1分钟前". Deltas at or below 1000 ms,
     * including future times, give 刚刚.
     */
    public static String formatTimeAgo(long time) {
        String timeAgo;
        long delta = System.currentTimeMillis() - time;
        if (delta <= 1000) {
            timeAgo = "刚刚";
        } else {
            int i = 0;
            // Divide down through ms, seconds, minutes... until the value fits the unit
            while (delta > timeUnitDivisors[i]) {
                delta /= timeUnitDivisors[i];
                i++;
            }
            timeAgo = delta + timeUnitNames[i - 1] + "前";
        }
        return timeAgo;
    }

    public static String toSpacedDateTime(String dateTime) {
        return dateTime.replace('T', ' ');
    }

    /**
     * Cuts the string at the first 'T'; with no 'T', or a 'T' at index 0, the string is returned
     * unchanged.
     */
    public static String stripTime(String dateTime) {
        int timeIndex = dateTime.indexOf('T');
        if (timeIndex > 0) {
            dateTime = dateTime.substring(0, timeIndex);
        }
        return dateTime;
    }

    public static String buildImageUrl(String baseUrl, int widthDp, int heightDp) {
        StringBuilder builder = new StringBuilder(baseUrl);
        if (baseUrl.contains("@")) {
            builder.append("_"); // 如果包含了其他参数，则使用下划线追加
        } else {
            builder.append("@");
        }
        builder.append("1e_1c_");
        if (heightDp > 0) {
            builder.append(widthDp).append("w_").append(heightDp).append("h");
        } else {
            builder.append(widthDp).append("w");
        }
        return builder.toString();
    }

    public static void openConversationList(Activity activity) {
        if (ensureChatReady(activity)) {
            RongIM.getInstance().startConversationList(activity);
        }
    }

    public static void openGroupChat(Activity activity, String groupId) {
        if (ensureChatReady(activity)) {
            RongIM.getInstance().startGroupChat(activity, groupId, null);
        }
    }

    public static void openPrivateChat(Activity activity, String targetId) {
        if (ensureChatReady(activity)) {
            RongIM.getInstance().startPrivateChat(activity, targetId, null);
        }
    }

    /**
     * Returns true only when the user is logged in and both the RongIM instance and its client
     * exist. When not logged in, it shows the login dialog. When the client is missing, it shows
     * an error and calls connectIM, so a later attempt can succeed.
     */
    private static boolean ensureChatReady(Activity activity) {
        if (!App.getInstance().isLoggedIn()) {
            DialogUtils.showLoginDialog(activity);
            return false;
        }
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
            new AlertDialog.Builder(activity).setTitle("我要走").setMessage("聊天服务连接失败，请稍候重试").show();
            // Retry connect
            App.getInstance().connectIM();
            return false;
        }
        return true;
    }

    public static final class Md5Util {
        /**
         * Only the first 16 entries are reached, since every index is masked to 0–15.
         */
        private static final char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
                'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

        /**
         * Hashes the string's bytes in the platform default charset into 32 lowercase hex
         * characters. A missing MD5 algorithm becomes an IllegalStateException.
         */
        public static String md5(String key) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] digest = md.digest(key.getBytes());

                return bytesToHex(digest);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                throw new IllegalStateException("MD5加密失败");
            }
        }

        private static String bytesToHex(byte[] bytes) {
            char[] buf = new char[bytes.length * 2];
            int k = 0;
            for (byte b : bytes) {
                // Shifting a negative byte extends its sign, and & 0xf keeps only the high nibble:
                // byte 0xA5 (-91) gives 'a' here and '5' on the next line.
                buf[k++] = hexDigits[b >> 4 & 0xf];
                buf[k++] = hexDigits[b & 0xf];
            }
            return new String(buf);
        }
    }
}

package hk.lanberel.ketradepro.config.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import hk.com.lanberel.ExtendedApplication;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The market-info library's global context, broadcast-intent and main-thread helpers. The
 * several names of one helper (createIntent / buildIntent / createBroadcastIntent, postDelayed /
 * runDelayed, post / runOnMainThread) are kept for their callers; each pair does one thing.
 */
public class AppUtils {

    private static Context globalContext;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppUtils() {
    }

    public static void setGlobalContext(Context context) {
        globalContext = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /** The application context set at start, or the application itself before that. */
    public static Context getGlobalContext() {
        if (globalContext == null) {
            return ExtendedApplication.getAppContext();
        }
        return globalContext;
    }

    /**
     * An intent for action with the extras given as key, value pairs. A String value is put as a
     * String, any other Serializable (enums, numbers) as a Serializable; a trailing key without a
     * value is ignored. The intent is limited to this app's package, so only the app's own
     * receivers get the broadcast.
     */
    public static Intent buildIntent(String action, Object... keyValues) {
        Intent intent = new Intent(action);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            String key = String.valueOf(keyValues[i]);
            Object value = keyValues[i + 1];
            if (value == null || value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(key, (Serializable) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        Context context = getGlobalContext();
        if (context != null) {
            intent.setPackage(context.getPackageName());
        }
        return intent;
    }

    public static Intent createIntent(String action, Object... keyValues) {
        return buildIntent(action, keyValues);
    }

    public static Intent createBroadcastIntent(String action, Object... keyValues) {
        return buildIntent(action, keyValues);
    }

    /** Runs task on the main thread after delayMillis. */
    public static boolean postDelayed(Runnable task, long delayMillis) {
        return mainHandler.postDelayed(task, delayMillis);
    }

    public static boolean runDelayed(Runnable task, long delayMillis) {
        return postDelayed(task, delayMillis);
    }

    public static boolean runOnMainThreadDelayed(Runnable task, long delayMillis) {
        return postDelayed(task, delayMillis);
    }

    /** Queues task on the main thread. */
    public static boolean post(Runnable task) {
        return mainHandler.post(task);
    }

    public static boolean runOnMainThread(Runnable task) {
        return post(task);
    }

    public static boolean runOn(Runnable task) {
        return post(task);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** A short toast, shown from the main thread whichever thread calls. */
    public static void showMessage(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                Context context = getGlobalContext();
                if (context != null) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Lets only ASCII letters and digits into the field. */
    public static void setEditTextFilterDigitAndLetter(EditText editText) {
        InputFilter lettersAndDigits = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                        kept.append(c);
                    }
                }
                return kept.length() == end - start ? null : kept.toString();
            }
        };
        editText.setFilters(new InputFilter[]{lettersAndDigits});
    }

    public static DisplayMetrics getGloableMetrics() {
        return getGlobalContext().getResources().getDisplayMetrics();
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss", the last-updated stamp of the quote tables. */
    public static String getDefaultYYYYMMDDHHMMSSTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}

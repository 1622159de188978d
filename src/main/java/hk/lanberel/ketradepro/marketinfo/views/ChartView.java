/*
 * Downloads a chart image for each URL passed to loadChartUrl through the shared HttpClient and
 * decodes it on the callback thread. The view is then updated from the main thread. currentUrl is
 * the only state, and each reply is shown only if its URL is still the latest.
 */
package hk.lanberel.ketradepro.marketinfo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

import hk.com.lanberel.util.HttpClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Shows a chart image that the chart server draws for a URL. Only the reply to the latest URL is
 * shown, so a slow earlier download cannot replace a newer chart.
 */
public class ChartView extends ImageView {

    private String currentUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadChartUrl(final String url) {
        // Set before the empty check, so clearing the chart also causes any pending reply for an
        // older URL to be dropped.
        currentUrl = url;
        if (url == null || url.length() == 0) {
            setImageDrawable(null);
            return;
        }
        try {
            HttpClient.getInstance().get(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Error replies, and bytes that do not decode to a bitmap, leave the
                        // current image as it is.
                        if (!response.isSuccessful()) {
                            return;
                        }
                        byte[] data = response.body().bytes();
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap == null) {
                            return;
                        }
                        // Views may be changed only on the main thread, so the bitmap is handed
                        // over there.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // For example, load A and then B: A's late reply finds currentUrl
                                // equal to B and is thrown away.
                                if (url.equals(currentUrl)) {
                                    setImageBitmap(bitmap);
                                }
                            }
                        });
                    } finally {
                        // Closing in finally frees the connection on every path, including the
                        // early returns.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

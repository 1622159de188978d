/*
 * Displays one news item whose id arrives in the "newsID" extra, loading it by one of two paths
 * chosen by AppSettings.updatedNewsAPI: a RoboSpice NewsesRequest, or a NewsFetchTask whose HTTP
 * reply comes back through JsonResponseCallback. Both paths store the result in the shared news
 * field and then call reloadData. reloadData either renders the story in the WebView or, when the
 * story names a PDF or Office file, shows a button instead. That button's click either starts an
 * AttachmentDownloadTask or opens the already saved file; the task later refreshes the button and
 * opens the file itself.
 */
package hk.lanberel.ketradepro.marketinfo.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.ApiWrapper;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.TradeService;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.config.util.FileUtils;
import hk.lanberel.ketradepro.config.util.ModelDumper;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.util.HttpClient;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.network.NewsesRequest;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceActivity;
import hk.com.lanberel.leegos.trade.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class NewsDetailActivity
extends BaseSpiceActivity
implements View.OnClickListener {
    private WebView webView;
    private View contentLayout;
    private TextView titleTextView;
    /**
     * Set by either loading path and read by nearly every method below; reloadData may rewrite its
     * story in place, so later reads see the rewritten value.
     */
    private News news;
    private String newsId;
    private String newsTitle;
    /**
     * Created lazily by the first AttachmentDownloadTask and reused by later ones.
     */
    private ProgressDialog progressDialog;
    private TextView buttonTextView;

    protected int getLayoutResId() {
        return R.layout.activity_news_detail;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.getLayoutResId());
        this.titleTextView = (TextView)this.findViewById(R.id.title_textview);
        this.contentLayout = this.findViewById(R.id.content_layout);
        this.webView = (WebView)this.findViewById(R.id.webview);
        this.buttonTextView = (TextView)this.findViewById(R.id.button_textview);
        this.buttonTextView.setOnClickListener((View.OnClickListener)this);
        this.newsId = this.getIntent().getStringExtra("newsID");
        this.newsTitle = this.getIntent().getStringExtra("newsTitle");
        // 4 is View.INVISIBLE: the content stays hidden, while keeping its space, until reloadData
        // has a news item to show.
        this.contentLayout.setVisibility(4);
        // "window" is the WINDOW_SERVICE name; the display width in pixels picks the WebView's
        // starting zoom.
        WindowManager wm = (WindowManager)this.getSystemService("window");
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x;
        // setInitialScale takes a percentage; for example, a 480-pixel-wide display fails the 650
        // and 520 tests, passes 450, and starts at 140%.
        if (width > 650) {
            this.webView.setInitialScale(190);
        } else if (width > 520) {
            this.webView.setInitialScale(160);
        } else if (width > 450) {
            this.webView.setInitialScale(140);
        } else if (width > 300) {
            this.webView.setInitialScale(120);
        } else {
            this.webView.setInitialScale(100);
        }
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        String tempFolder = FileUtils.getSDCardPath() + "/demomobile/temp/";
        try {
            File f = new File(tempFolder);
            if (!f.exists() || !f.isDirectory()) {
                f.mkdirs();
            }
        }
        catch (Exception f) {
            // a missing temp folder is not fatal here
        }
        this.refreshMarketInfo();
    }

    public void refreshMarketInfo() {
        TradeService apiWrapper = ApiWrapper.getWrapperInstance();
        // [UID], [TOKEN] and [NEWS_ID] are literal placeholders that NewsFetchTask.doInBackground
        // fills in; the RoboSpice branch does not use this string.
        String newsApiPath = String.format("%s%s", apiWrapper.getWebApiServerDomain(), "/api/News/NewsContent?uid=[UID]&k=[TOKEN]&id=[NEWS_ID]");
        if (!AppSettings.updatedNewsAPI) {
            this.getSpiceManager().execute(new NewsesRequest(this.newsId), new RequestListener<Newses>(){

                public void onRequestSuccess(Newses result) {
                    // Newses is assignable to ArrayList<News>, and only its first element is used;
                    // a null or empty result leaves news unchanged and the content hidden.
                    ArrayList<News> newsArray = result;
                    if (newsArray != null && newsArray.size() > 0) {
                        NewsDetailActivity.this.news = newsArray.get(0);
                        new StringBuilder("onRequestSuccess:hfisdi ").append(ModelDumper.dump(NewsDetailActivity.this.news)).toString();
                        NewsDetailActivity.this.reloadData();
                    }
                }

                public void onRequestFailure(SpiceException spiceException) {
                }
            });
        } else {
            NewsFetchTask newsFetchTask = new NewsFetchTask(newsApiPath, this.newsId);
            String[] strings = new String[]{};
            // The empty argument array is never read; the task takes its inputs from its
            // constructor.
            newsFetchTask.execute(strings);
        }
    }

    public void reloadData() {
        if (this.news == null) {
            this.titleTextView.setText((CharSequence)"");
            this.webView.loadUrl("");
            this.contentLayout.setVisibility(4);
            return;
        }
        this.contentLayout.setVisibility(0);
        // A non-empty title from the server is used; otherwise the title passed in the intent is
        // shown.
        CharSequence titleCharSequence = StringUtils.isNotEmpty(this.news.getTitle()) ? this.news.getTitle() : this.newsTitle;
        titleCharSequence = NumberFormatter.formatTitle((String)titleCharSequence);
        this.titleTextView.setText(titleCharSequence);
        String debugText = "reloadData:googog 0 " + this.news.getStory() + " ";
        // A story containing "http" anywhere is cut from the first occurrence to its end and
        // trimmed; if that tail names a document, it replaces the story on the shared news object.
        // For example, the text "Notice: " followed by a link ending in ".PDF" becomes just the
        // link, which later methods use for the file name and type.
        if (this.news.getStory().contains("http")) {
            String trimmedUrl = this.news.getStory().substring(this.news.getStory().indexOf("http"));
            trimmedUrl = trimmedUrl.trim();
            if (this.isOfficeDocument(trimmedUrl)) {
                new StringBuilder("reloadData:googog setStory ").append(NewsDetailActivity.this.news.getStory()).append(" ").toString();
                this.news.setStory(trimmedUrl);
            }
        }
        new StringBuilder("reloadData:googog ").append(NewsDetailActivity.this.news.getStory()).append(" ").toString();
        // Documents are not rendered: the WebView is hidden, and updateAttachmentButton shows the
        // button again with a download or open label.
        if (this.isOfficeDocument(this.news.getStory())) {
            new StringBuilder("reloadData:googog 1 ").append(NewsDetailActivity.this.news.getStory()).append(" ").toString();
            this.buttonTextView.setVisibility(4);
            this.webView.setVisibility(4);
            this.updateAttachmentButton();
        } else {
            new StringBuilder("reloadData:googog 2 ").append(NewsDetailActivity.this.news.getStory()).append(" ").toString();
            this.buttonTextView.setVisibility(4);
            this.webView.setVisibility(0);
            // A story starting with "http" is loaded as a page; anything else, including text with
            // a non-document link inside it, is rendered as inline HTML with an empty base URL.
            if (this.news.getStory().startsWith("http")) {
                this.webView.loadUrl(this.news.getStory());
            } else {
                this.webView.loadDataWithBaseURL("", this.news.getStory(), "text/html", "UTF-8", "");
            }
        }
    }

    /**
     * Case-insensitive suffix test against seven PDF and Office extensions; it answers false
     * whenever news is null, whatever the argument.
     */
    private boolean isOfficeDocument(String storyUrl) {
        if (this.news == null) {
            return false;
        }
        storyUrl = storyUrl.toLowerCase();
        if (storyUrl.endsWith(".pdf")) return true;
        if (storyUrl.endsWith(".doc")) return true;
        if (storyUrl.endsWith(".xls")) return true;
        if (storyUrl.endsWith(".ppt")) return true;
        if (storyUrl.endsWith(".docx")) return true;
        if (storyUrl.endsWith(".xlsx")) return true;
        if (storyUrl.endsWith(".pptx")) {
            return true;
        }
        return false;
    }

    /**
     * Builds a local path from the lowercased story URL: the external storage root, then
     * NumberFormatter.toFileName of the URL, then the URL's extension from its last '.' inclusive.
     * updateAttachmentButton and onClick both rebuild this path and test whether a file exists
     * there. The story must contain a '.', or substring receives -1 and throws.
     */
    private String getAttachmentPath() {
        String rootPath;
        String attachmentUrl = this.news.getStory().toLowerCase();
        File targetFile = new File(rootPath = Environment.getExternalStorageDirectory() + "/");
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        String attachmentPath = rootPath + NumberFormatter.toFileName((String)attachmentUrl) + attachmentUrl.substring(attachmentUrl.lastIndexOf("."));
        return attachmentPath;
    }

    /**
     * Both branches make the button visible; only the label differs, chosen by whether the
     * attachment is already saved at its path.
     */
    private void updateAttachmentButton() {
        String attachmentPath = this.getAttachmentPath();
        if (!FileUtils.fileExists((String)attachmentPath)) {
            this.buttonTextView.setVisibility(0);
            this.buttonTextView.setText(R.string.news_detail_download_attachment);
        } else {
            this.buttonTextView.setVisibility(0);
            this.buttonTextView.setText(R.string.news_detail_open_attachment);
        }
    }

    /**
     * Maps the story's extension to a MIME type, with the newer x-formats sharing the type of
     * their older ones. For example, ".docx" gives application/msword, and any unlisted extension
     * gives an empty string.
     */
    public String getApplicationType() {
        String data = this.news.getStory().toLowerCase();
        String rootPath = data.substring(data.lastIndexOf("."));
        if (rootPath.equals(".pdf")) {
            return "application/pdf";
        }
        if (rootPath.equals(".doc") || rootPath.equals(".docx")) {
            return "application/msword";
        }
        if (rootPath.equals(".xls") || rootPath.equals(".xlsx")) {
            return "application/vnd.ms-excel";
        }
        if (rootPath.equals(".ppt") || rootPath.equals(".pptx")) {
            return "application/vnd.ms-powerpoint";
        }
        return "";
    }

    public void onClick(View view) {
        if (view == this.buttonTextView) {
            String attachmentPath = this.getAttachmentPath();
            // "mounted" is Environment.MEDIA_MOUNTED; without mounted external storage, neither a
            // download nor an open is attempted.
            if (Environment.getExternalStorageState().equals("mounted")) {
                if (!FileUtils.fileExists((String)attachmentPath)) {
                    // AttachmentDownloadTask opens the file itself once it is saved, so this
                    // branch does not.
                    AttachmentDownloadTask attachmentDownloadTask = new AttachmentDownloadTask(this.news.getStory(), this.getAttachmentPath());
                    String[] stringArray = new String[]{};
                    attachmentDownloadTask.execute(stringArray);
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    Uri data = Uri.fromFile((File)new File(attachmentPath));
                    int sdk = Build.VERSION.SDK_INT;
                    File fileMediaContent = new File(data.getPath());
                    String fileType = this.getApplicationType();
                    // The file is shared through the FileProvider registered under the package
                    // name plus ".provider"; the Uri.fromFile round trip above yields the same
                    // file path.
                    intent.setDataAndType(FileProvider.getUriForFile(this.getApplicationContext(), this.getApplicationContext().getPackageName() + ".provider", fileMediaContent), fileType);
                    // setFlags replaces the whole flag set, so the addFlags call that lets the
                    // chosen viewer read the content URI must come after it.
                    intent.setFlags(1073741824);
                    intent.addFlags(1);
                    Intent chooser = Intent.createChooser((Intent)intent, (CharSequence)"");
                    this.startActivity(chooser);
                }
            } else {
                AppUtils.showMessage(this.getString(R.string.sdcard_not_found));
            }
        }
    }

    /**
     * Downloads the attachment URL to the given path off the main thread, showing the shared
     * progress dialog meanwhile; its Boolean outcome drives the button refresh and the
     * open-or-error step.
     */
    private class AttachmentDownloadTask
    extends AsyncTask {
        private String url;
        private String filePath;

        public AttachmentDownloadTask(String networkURL, String filePath) {
            this.url = networkURL;
            this.filePath = filePath;
        }

        protected Object doInBackground(Object[] arg0) {
            String[] params = (String[])arg0;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            // partialFile holds the target only while it may be incomplete, so the finally block
            // deletes it after a failure midway through.
            File partialFile = null;
            try {
                URL downloadUrl = new URL(this.url);
                connection = (HttpURLConnection)downloadUrl.openConnection();
                inputStream = connection.getInputStream();
                File download = new File(this.filePath);
                // an already existing file is reported as a failed download
                if (!download.exists()) {
                    download.createNewFile();
                    partialFile = download;
                    outputStream = new FileOutputStream(download);
                    int bufferSize = 512;
                    byte[] buffer = new byte[bufferSize];
                    int bytesRead;
                    // read returns -1 at end of stream; each chunk of up to 512 bytes is written
                    // as soon as it is read.
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.flush();
                    outputStream.close();
                    // Clearing partialFile keeps the finished file, because the finally block
                    // still runs after return true.
                    partialFile = null;
                    return true;
                }
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
                if (partialFile != null) {
                    partialFile.delete();
                }
            }
            return false;
        }

        /**
         * Runs on the main thread with the Boolean from doInBackground; AsyncTask skips it when
         * the task was cancelled, for example from the progress dialog.
         */
        protected void onPostExecute(Object result) {
            Boolean returnValue = (Boolean)result;
            super.onPostExecute((Object)returnValue);
            // The dialog is non-null here because onPreExecute ran before the task started.
            NewsDetailActivity.this.progressDialog.dismiss();
            // Refreshing first switches the label to the open text as soon as the file exists.
            NewsDetailActivity.this.updateAttachmentButton();
            if (returnValue.booleanValue()) {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri data = Uri.fromFile((File)new File(this.filePath));
                int sdk = Build.VERSION.SDK_INT;
                File fileMediaContent = new File(data.getPath());
                String fileType = NewsDetailActivity.this.getApplicationType();
                intent.setDataAndType(FileProvider.getUriForFile(NewsDetailActivity.this.getApplicationContext(), NewsDetailActivity.this.getApplicationContext().getPackageName() + ".provider", fileMediaContent), fileType);
                intent.setFlags(1073741824);
                intent.addFlags(1);
                Intent chooser = Intent.createChooser((Intent)intent, (CharSequence)"");
                NewsDetailActivity.this.startActivity(chooser);
            } else {
                AppUtils.showMessage(NewsDetailActivity.this.getString(R.string.news_detail_download_attachment_fail));
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // One dialog serves every download; it is cancelable, and cancelling it cancels the
            // task with interruption allowed.
            if (NewsDetailActivity.this.progressDialog == null) {
                NewsDetailActivity.this.progressDialog = new ProgressDialog(NewsDetailActivity.this);
                NewsDetailActivity.this.progressDialog.setCancelable(true);
                NewsDetailActivity.this.progressDialog.setMessage((CharSequence)NewsDetailActivity.this.getString(R.string.news_detail_downloading_attachment));
                NewsDetailActivity.this.progressDialog.setOnCancelListener((DialogInterface.OnCancelListener)new DialogInterface.OnCancelListener(){

                    public void onCancel(DialogInterface dialog) {
                        AttachmentDownloadTask.this.cancel(true);
                    }
                });
            }
            NewsDetailActivity.this.progressDialog.show();
        }

    }

    /**
     * Fetches the news content over HttpClient; JsonResponseCallback fills responseJson and calls
     * onPostExecute(Boolean) directly, possibly off the main thread.
     */
    class NewsFetchTask
    extends AsyncTask {
        private String newsId;
        /**
         * Package-private so JsonResponseCallback can store the parsed object here; it stays null
         * until a successful parse.
         */
        JSONObject responseJson;
        private String urlTemplate;

        public NewsFetchTask(String urlTemplate, String newsId) {
            this.newsId = newsId;
            this.urlTemplate = urlTemplate;
        }

        protected Object doInBackground(Object[] params) {
            String urlForFetchingArticle;
            String[] strings = (String[])params;
            try {
                // Fills the template's placeholders: for example, [NEWS_ID] with the id "123"
                // gives id=123, while [TOKEN] and [UID] come from AppSettings.
                String str = this.urlTemplate.replace("[NEWS_ID]", this.newsId).replace("[TOKEN]", AppSettings.getInstance().getFd2Token()).replace("[UID]", AppSettings.getInstance().userId);
                urlForFetchingArticle = "NewsContentTask:1 " + str;
                // get takes a callback, so completion is reported through JsonResponseCallback
                // rather than through this method's return value.
                HttpClient.getInstance().get(str, new JsonResponseCallback(this));
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
            // AsyncTask passes this false to onPostExecute(Object); while responseJson is still
            // unset, that call does nothing.
            return false;
        }

        protected void onPostExecute(Object result) {
            // Casting to Boolean routes AsyncTask's result into the Boolean overload, the same one
            // JsonResponseCallback reaches with a boxed boolean.
            this.onPostExecute((Boolean)result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute((Object)isSuccess);
            // Only responseJson decides whether anything happens; isSuccess is just passed to
            // super.
            if (this.responseJson != null) {
                News responseNews = new News();
                try {
                    JSONObject newsJsonObject = null;
                    responseNews.setId(this.responseJson.getString("Id"));
                    // The title is the Text of the first entry in the Hline array.
                    responseNews.setTitle(this.responseJson.getJSONArray("Hline").getJSONObject(0).getString("Text"));
                    newsJsonObject = this.responseJson.getJSONObject("News");
                    String responseStory = newsJsonObject.getString("Text");
                    // org.json's getString returns the text "null" for a JSON null, hence that
                    // check; an empty or null story falls back to the title, so the screen still
                    // shows something.
                    if (responseStory != null && !responseStory.isEmpty() && !responseStory.equals("null")) {
                        responseNews.setStory(responseStory);
                        String string2 = "onPostExecute:check " + responseNews.getStory();
                    } else {
                        responseNews.setStory(responseNews.getTitle());
                    }
                }
                catch (Exception e2) {
                    // A parse failure is logged, and whatever the News holds so far is still
                    // published below.
                    e2.printStackTrace();
                }
                {
                    NewsDetailActivity.this.news = responseNews;
                    // Posting to the main looper makes reloadData touch views on the UI thread,
                    // whichever thread delivered this call.
                    new Handler(Looper.getMainLooper()).post(new Runnable(){

                        public void run() {
                            NewsDetailActivity.this.reloadData();
                        }
                    });
                }
            }
        }

    }

}

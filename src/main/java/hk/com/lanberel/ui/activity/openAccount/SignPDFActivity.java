/*
 * Screen that posts form-encoded requests carrying the URL-encoded online token to the
 * account-opening API. Each of the two buttons starts an AsyncTask. The certificate task shows the
 * response's error_info text and, 300 ms later, starts the signing task. The signing task posts a
 * signPDF action and, on success, opens the decoded URL it receives in a web view screen. onCreate
 * clicks the sign button itself, so signing starts as soon as the screen is created. Both tasks
 * share the responseBody field, and each dismisses the progress dialog shown before it started.
 */
package hk.com.lanberel.ui.activity.openAccount;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.config.util.ModelDumper;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.SecWebViewReDirectActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SignPDFActivity extends ExtendedActivity {
    private Button signPdfButton;
    private Button getCertButton;
    private TextView contentText;

    /**
     * Both tasks post to this same endpoint; they differ only in the action value in the body.
     */
    private String apiUrl = ExtendedApplication.apiBaseUrl + "a_common/a_api/api.php";
    /**
     * [TOKEN] is replaced with the encoded token, and the signing task also swaps the action name,
     * so the token "a+b" becomes "action=signPDF&token=a%2Bb".
     */
    private String certRequestTemplate = "action=getCertInfo&token=[TOKEN]";
    /**
     * Raw body of the latest response, shared by both tasks and reset to empty at the start of
     * each request.
     */
    private String responseBody;
    /**
     * Stays null until a certificate response parses as JSON; onPostExecute only acts when it is
     * set.
     */
    private JSONObject certInfo;

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    @Override
    public boolean handleEvent(int eventId, int notificationID, Object args) {
        return false;
    }

    @Override
    public int getLayoutResourceId() {
        // The layout must provide the getCert, signPDF and returnContent views that onCreate looks
        // up.
        return R.layout.activity_sign_pdf;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getCertButton = (Button) findViewById(R.id.getCert);
        signPdfButton = (Button) findViewById(R.id.signPDF);
        contentText = (TextView) findViewById(R.id.returnContent);

        getCertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(SignPDFActivity.this, "开始获得证书信息", Toast.LENGTH_LONG).show();
                showProgressDialog("玩命加载中...");

                String tokenString = null;
                try {
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run.
                    tokenString = URLEncoder.encode(ExtendedApplication.onlineToken, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Runs the certificate request off the UI thread; when error_info can be read, its
                // post-execute step chains into a signing task.
                new CertInfoTask(tokenString).execute(new String[0]);

            }
        });

        signPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(SignPDFActivity.this, "开始签署PDF文件", Toast.LENGTH_LONG).show();
                showProgressDialog("玩命加载中...");

                String tokenString = null;
                try {
                    tokenString = URLEncoder.encode(ExtendedApplication.onlineToken, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Starts the signing request directly, without fetching certificate info first.
                new SignPdfTask(tokenString).execute(new String[0]);

            }
        });

        // The dialog is shown and the sign button clicked programmatically, so signing begins on
        // creation; the click handler shows the dialog again with the same text.
        showProgressDialog("玩命加载中...");
        signPdfButton.performClick();

    }

    class CertInfoTask extends AsyncTask {

        /**
         * Exposes the enclosing activity so CertInfoFollowUp can create a SignPdfTask on it from
         * outside this class.
         */
        final SignPDFActivity outer = SignPDFActivity.this;

        /**
         * Already URL-encoded, and read again by CertInfoFollowUp for the follow-up signing
         * request.
         */
        String token;

        public CertInfoTask(String token) {
            this.token = token;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {

                responseBody = "";

                URL url = new URL(apiUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Read and connect timeouts are 30 seconds here; the signing task uses 45 seconds.
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                // setDoOutput(true) is what allows getOutputStream to be used for writing the POST
                // body.
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                String requestBody = certRequestTemplate;
                requestBody = requestBody.replace("[TOKEN]", token);
                writer.write(requestBody);
                writer.flush();
                writer.close();
                os.close();
                // The body is written and the streams closed before getResponseCode, which sends
                // the request and reads the status.
                int responseCode = conn.getResponseCode();

                // Only a 200 body is read. Lines are joined without separators because readLine
                // drops line endings. For any other status the body stays empty, and new
                // JSONObject("") then throws, which the catch below handles.
                if (HttpURLConnection.HTTP_OK == responseCode)   // 200
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        responseBody += line;
                    }
                } else {
                    responseBody = "";
                }

                // The dialog is dismissed before parsing, so it closes even when the body is not
                // valid JSON.
                dismissProgressDialog();

                // certInfo is replaced only when this parse succeeds; a failed parse leaves the
                // previous value in place.
                certInfo = new JSONObject(responseBody);

                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
            // The result is not used; onPostExecute reads the certInfo field instead.
            return false;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (certInfo != null) {
                try {

                    String uploadImageandVideo = "uploadImageandVideo:gigiig " + ModelDumper.dump(certInfo);
                    // getString throws if error_info is missing; the catch below then skips
                    // scheduling the follow-up signing step.
                    String error_info = certInfo.getString("error_info");

                    contentText.setText(error_info);

                    // After 300 ms the follow-up runs a SignPdfTask with this task's token.
                    AppUtils.postDelayed(new CertInfoFollowUp(this), 300);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class SignPdfTask extends AsyncTask {

        private String token;

        public SignPdfTask(String token) {
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {

                // Clears the shared body so nothing from an earlier request is carried into this
                // one.
                responseBody = "";

                URL url = new URL(apiUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Signing gets 45-second timeouts, compared with 30 seconds for the certificate
                // request.
                conn.setReadTimeout(45000);
                conn.setConnectTimeout(45000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                String requestBody = certRequestTemplate;
                requestBody = requestBody.replace("[TOKEN]", token);
                // The certificate template is reused, with its action name replaced by signPDF.
                requestBody = requestBody.replace("getCertInfo", "signPDF");
                writer.write(requestBody);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                if (HttpURLConnection.HTTP_OK == responseCode)   // 200
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        responseBody += line;
                    }
                } else {
                    responseBody = "";
                }

                dismissProgressDialog();

                String begin = "{";
                String end = "}";
                // Only the span from the first "{" to the last "}" is parsed, so text around the
                // JSON is ignored, e.g. "x{"a":1}y" parses as {"a":1}. An empty body gives
                // substring(-1, 0), which throws and is handled by the catch below.
                JSONObject jsonObject = new JSONObject(responseBody.substring(responseBody.indexOf(begin), responseBody.lastIndexOf(end) + 1));
                // getString throws if either key is missing, which skips both branches below.
                String error_no = jsonObject.getString("error_no");
                String url2 = jsonObject.getString("url");


                // Success requires error_no to be exactly "0" and the url field to be non-empty.
                if (error_no.equals("0") && !url2.isEmpty()) {
                    // The url arrives percent-encoded and is decoded once, e.g. "a%2Fb" becomes
                    // "a/b", before it is handed to the web view screen.
                    String decodeURL = URLDecoder.decode(url2, "UTF-8");
                    Intent intent = new Intent(SignPDFActivity.this, SecWebViewReDirectActivity.class);
                    intent.putExtra(SecWebViewReDirectActivity.contentUrlKey, decodeURL);
                    intent.putExtra(SecWebViewReDirectActivity.contentUrlExtraKey, "kycMode2");
                    startActivity(intent);
                } else {
                    // On a nonzero code or an empty url the sign button is made visible; clicking
                    // it repeats the whole signing request.
                    signPdfButton.setVisibility(View.VISIBLE);
                }

                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }
}

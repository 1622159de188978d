/*
 * Receives the HTTP reply for a NewsFetchTask and reports back by calling the task's
 * onPostExecute(Boolean). It passes true once the body's nested JSON object is stored in the
 * task's responseJson, and false on a non-success status or a read or parse error.
 */
package hk.lanberel.ketradepro.marketinfo.activities;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;

import org.json.JSONObject;

class JsonResponseCallback
implements Callback {
    final NewsDetailActivity.NewsFetchTask task;

    JsonResponseCallback(NewsDetailActivity.NewsFetchTask newsFetchTask) {
        this.task = newsFetchTask;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // isSuccessful means a 2xx status; any other response skips reading the body.
        if (!response.isSuccessful()) {
            this.task.onPostExecute(false);
            return;
        }
        try {
            // Only the nested "n" object is kept. Then the task's completion runs; any parse error
            // completes the task as failed.
            JSONObject jsonObject = new JSONObject(new String(response.body().bytes(), "UTF-8"));
            this.task.responseJson = jsonObject.getJSONObject("n");
        }
        catch (Exception e2) {
            e2.printStackTrace();
            this.task.onPostExecute(false);
            return;
        }
        this.task.onPostExecute(true);
    }

    @Override
    public void onFailure(Call call, IOException exception) {
    }
}

package hk.lanberel.ketradepro.marketinfo.activities;

import c.e0;
import c.e_2;
import c.f_2;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Bridges the HTTP response to NewsFetchTask.
 */
class JsonResponseCallback
implements f_2 {
    final NewsDetailActivity.NewsFetchTask task;

    JsonResponseCallback(NewsDetailActivity.NewsFetchTask newsFetchTask) {
        this.task = newsFetchTask;
    }

    @Override
    public void onResponse(e_2 call, e0 response) {
        response.isSuccessful();
        try {
            // Only the nested "n" object is kept. Then the task's completion runs; any parse error
            // skips it and leaves the screen unchanged.
            JSONObject jsonObject = new JSONObject(new String(response.k().k(), "UTF-8"));
            this.task.responseJson = jsonObject.getJSONObject("n");
            this.task.onPostExecute(true);
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onFailure(e_2 call, IOException exception) {
    }
}

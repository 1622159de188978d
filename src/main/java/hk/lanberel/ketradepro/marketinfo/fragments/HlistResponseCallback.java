/*
 * Handles the HTTP reply for a news request. On the delivering thread it parses the body as JSON,
 * stores the object and its "hlist" array on the holder, and reports the outcome through
 * holder.onPostExecute: true on success, false on an I/O failure or any parse error.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import org.json.JSONObject;

class HlistResponseCallback implements Callback {
	final NewsListFragment.NewsDetailTask holder;
	HlistResponseCallback(NewsListFragment.NewsDetailTask holder) {
		this.holder = holder;
	}

	@Override
	public void onFailure(Call httpCall, IOException e) {
		e.printStackTrace();
		holder.onPostExecute(false);
	}

	@Override
	public void onResponse(Call httpCall, Response response) {
		response.isSuccessful();

		try {
			holder.newsObject = new JSONObject(new String(response.body().bytes(), "UTF-8"));
			holder.headlines = holder.newsObject.getJSONArray("hlist");
			holder.onPostExecute(true);
			// Runs only after onPostExecute(true) has returned; a thrown parse error skips it.
			holder.fragment.canLoadMore = false;
		} catch (Exception e) {
			e.printStackTrace();
			holder.onPostExecute(false);
		}
	}
}

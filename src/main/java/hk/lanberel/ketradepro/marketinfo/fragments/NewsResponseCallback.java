/*
 * Handles the HTTP reply for the headline list. It parses the "hlist" array into News items off
 * the main thread, then posts to the main thread to replace the fragment's newsList and call
 * reloadData. On any failure it posts only loading = false and reloadData, leaving the existing
 * list unchanged.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Handler;
import android.os.Looper;

import hk.lanberel.ketradepro.marketinfo.models.News;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import org.json.JSONException;
import org.json.JSONObject;

class NewsResponseCallback implements Callback {
	final NewsListFragment.HeadlineTask holder;
	NewsResponseCallback(NewsListFragment.HeadlineTask holder) {
		this.holder = holder;
	}

	@Override
	public void onFailure(Call httpCall, IOException e) {
		e.printStackTrace();
		finishWithError();
	}

	/**
	 * Runs on the main looper, so the fragment's fields and views are touched on the UI thread.
	 */
	private void finishWithError() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				holder.fragment.loading = false;
				holder.fragment.reloadData();
			}
		});
	}

	@Override
	public void onResponse(Call httpCall, Response response) throws IOException {
		// A non-2xx reply is closed without reading the body.
		if (!response.isSuccessful()) {
			response.close();
			finishWithError();
			return;
		}

		try {
			holder.newsObject = new JSONObject(new String(response.body().bytes(), "UTF-8"));
			holder.headlines = holder.newsObject.getJSONArray("hlist");
			// This is set on the callback thread before the new list is posted.
			holder.fragment.loading = false;
			if (holder.headlines != null) {
				final List<News> items = new ArrayList<News>();

				// A JSONException leaves the current item partly filled, but it is still added, so
				// the list keeps one entry per headline.
				for (int i = 0; i < holder.headlines.length(); i++) {
					News item = new News();
					try {
						item.setId(holder.headlines.getJSONObject(i).getString("Id"));
						item.setDate(holder.headlines.getJSONObject(i).getJSONArray("Hline").getJSONObject(0).getString("Time"));
						item.setTitle(holder.headlines.getJSONObject(i).getJSONArray("Hline").getJSONObject(0).getString("Text"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					items.add(item);
				}
				holder.fragment.canLoadMore = false;
				// The list swap and redraw are posted together, so the adapter sees the new
				// contents in one step.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						holder.fragment.newsList.clear();
						holder.fragment.newsList.addAll(items);
						holder.fragment.reloadData();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			finishWithError();
		}
	}
}

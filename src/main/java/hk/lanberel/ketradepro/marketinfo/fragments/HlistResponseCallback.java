package hk.lanberel.ketradepro.marketinfo.fragments;

import java.io.IOException;

import c.e0;
import c.e_2;
import c.f_2;
import org.json.JSONObject;

/**
 * Parses the "hlist" array into the NewsDetailTask holder and calls its onPostExecute(true)
 * directly on this callback's thread, then turns off loading more.
 */
class HlistResponseCallback implements f_2 {
	final NewsListFragment.NewsDetailTask holder;
	HlistResponseCallback(NewsListFragment.NewsDetailTask holder) {
		this.holder = holder;
	}

	@Override
	public void onFailure(e_2 httpCall, IOException e) {
	}

	@Override
	public void onResponse(e_2 httpCall, e0 response) {
		response.isSuccessful();

		try {
			holder.newsObject = new JSONObject(new String(response.k().k(), "UTF-8"));
			holder.headlines = holder.newsObject.getJSONArray("hlist");
			holder.onPostExecute(true);
			holder.fragment.canLoadMore = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

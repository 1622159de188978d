/*
 * Runnable that passes the owning WinnerLandScapeView's stock and trendData into its trendView,
 * then invalidates that view so the intraday chart redraws.
 */
package hk.com.lanberel.ui.view;

/**
 * 刷新分时图任务
*/
class WinnerRefreshTask implements Runnable {

	final WinnerLandScapeView winnerView;

	WinnerRefreshTask(WinnerLandScapeView main) {
		this.winnerView = main;
	}

	@Override
	public void run() {
		winnerView.trendView.setStock(winnerView.stock);
		// 设置分时页面参数
		winnerView.trendView.setData(winnerView.trendData, winnerView.stock.getCodeInfo());
		// 刷新分时页面
		winnerView.trendView.invalidate();

	}
}

package info.ixvavio.kartushe.helper;

import android.widget.AbsListView;

/**
 * Asks for the next page once the list is scrolled within visibleThreshold rows of its end.
 * The first page is loaded by the screen itself, so the first page asked for here is 2.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold = 5;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener() {
    }

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            // the list was cleared: start again from the first page
            currentPage = 1;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount != 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = onLoadMore(currentPage + 1, totalItemCount);
            if (loading) currentPage++;
        }
    }

    /** Loads the given page; returns true when more data is being loaded. */
    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}

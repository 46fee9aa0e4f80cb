/*
 * Attaches the search results list to an adapter. A new adapter is bound to the activity, handed
 * the activity's filtered relations, and set on the result list with a vertical linear layout.
 */
package app.search;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valbenix.norbezo.activity.search.SearchActivity;

public class SearchAdapterSetupRunnable implements Runnable {

    public final SearchActivity activity;

    public SearchAdapterSetupRunnable(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SearchActivity.SearchAdapter searchAdapter = this.activity.new SearchAdapter();
        // The adapter shares the activity's list object rather than holding a copy.
        searchAdapter.relations = this.activity.filteredRelations;
        this.activity.resultList.setAdapter(searchAdapter);
        this.activity.resultList.setLayoutManager(new LinearLayoutManager(this.activity));
    }
}

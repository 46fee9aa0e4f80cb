/*
 * Shows a search screen whose behaviour depends on the static searchMode, which is read when the
 * screen is created and on each input event. In mode 0 it filters the relations loaded from the
 * local database by nickname, on every text change and on the keyboard search action, then posts a
 * SearchAdapterSetupRunnable to the UI thread to show filteredRelations. In mode 1 the keyword
 * goes to RelationManager.fetchUserSearchResult only when the search action fires, with a
 * SearchUserCallback bound to this screen. Mode 2 only sets the hint. The nested adapter and
 * holder draw each relation as an avatar and a nickname cell.
 */
package com.valbenix.norbezo.activity.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKRelation;
import com.valbenix.norbezo.model.DKUser;

import app.search.SearchAdapterSetupRunnable;
import app.search.SearchUserCallback;
import app.chat.ui.AppUtils;
import chat.service.DatabaseHelper;
import chat.service.RelationManager;
import chat.service.UserManager;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    /**
     * Static, so it must be set before this screen is created and it keeps its value for later
     * instances. Only 0, 1 and 2 are handled; any other value leaves the default hint and makes
     * typing and searching do nothing.
     */
    public static int searchMode = 0;

    public EditText keywordInput;

    public TextView cancelView;

    public RecyclerView resultList;

    public List<DKRelation> relations;

    public List<DKRelation> filteredRelations;

    public String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search);

        // Loaded once at creation, so relations added later are not searched until the screen is
        // opened again.
        this.relations = DatabaseHelper.getInstance().findRelations();

        this.keywordInput = this.findViewById(R.id.search_input_text);
        this.resultList = this.findViewById(R.id.result_list);
        this.cancelView = this.findViewById(R.id.cancel_view);

        if(searchMode == 0) this.keywordInput.setHint("搜索联系人");
        if(searchMode == 1) this.keywordInput.setHint("添加好友");
        if(searchMode == 2) this.keywordInput.setHint("搜索群组");

        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });

        this.keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only mode 0 filters while typing; mode 1 queries only on the search key, in
                // onEditorAction.
                if(searchMode == 0) {
                    SearchActivity.this.keyword = SearchActivity.this.keywordInput.getText().toString();
                    SearchActivity.this.filterRelations();
                }
            }
        });

        this.keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SearchActivity.this.keyword = SearchActivity.this.keywordInput.getText().toString();
                    if(SearchActivity.searchMode == 0) SearchActivity.this.filterRelations();
                    if(SearchActivity.searchMode == 1) {
                        // Clearing focus after the request takes the cursor out of the input once
                        // the remote search has started.
                        RelationManager.getInstance().fetchUserSearchResult(SearchActivity.this.keyword, new SearchUserCallback(SearchActivity.this));
                        SearchActivity.this.keywordInput.clearFocus();
                    }

                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // of the search key still runs.
                return false;
            }
        });

    }

    /**
     * An empty keyword returns early without touching filteredRelations, so clearing the input
     * keeps the last results. Matching is a case-sensitive substring test: with keyword "an",
     * "Dan" matches and "Ann" does not.
     */
    public void filterRelations() {
        if(AppUtils.isEmpty(this.keyword)) return;
        List<DKRelation> result = new ArrayList<>();
        for(DKRelation relation:this.relations) {
            // The !result.contains check drops a relation already added, as judged by its equals.
            // The chained calls expect every tid to resolve to a user with info and a nickname.
            if(UserManager.getInstance().getUser(relation.getTid()).getInfo().getNickName().contains(this.keyword) && !result.contains(relation)) result.add(relation);
        }
        this.filteredRelations = result;
        // runOnUiThread runs the runnable at once when called on the UI thread, as it is from the
        // text and editor listeners.
        this.runOnUiThread(new SearchAdapterSetupRunnable(this));
    }

    public class SearchAdapter extends RecyclerView.Adapter{

        /**
         * Must be assigned before the adapter is attached, because getItemCount and
         * onBindViewHolder read it directly.
         */
        public List<DKRelation> relations;

        @Override
        public int getItemCount() {
            return this.relations.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_user_cell, parent, false);
            return new UserViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            DKRelation relation = this.relations.get(position);
            DKUser user = UserManager.getInstance().getUser(relation.getTid());
            // Every row shows the same placeholder avatar; only the nickname comes from the user
            // looked up by the relation's tid.
            userViewHolder.avatar.setImageResource(R.mipmap.avatar_normal);
            userViewHolder.nickname.setText(user.getInfo().getNickName());
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder{

        public TextView nickname;
        public ImageView avatar;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.search_user_cell_avatar);
            this.nickname = itemView.findViewById(R.id.search_user_cell_nickname);
        }
    }

}

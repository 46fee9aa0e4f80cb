/*
 * Lets the user pick interest tags in a four-column staggered grid and returns them to the caller.
 * The caller sets the static interestIds before starting this screen. onCreate splits that
 * comma-separated string into the adapter's selected set. The confirm button joins the set back
 * into a string and returns it with result code 100012.
 */
package com.valbenix.norbezo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;

import app.mine.TagAdapter;
import app.chat.ui.AppUtils;

public class InterestSelectActivity extends BaseActivity implements View.OnClickListener{

    public RecyclerView recyclerView;
    public static String interestIds;
    public TagAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interst_select);
        navigationBar = findViewById(R.id.product_navigation);
        recyclerView = findViewById(R.id.container);
        navigationBar.setTitle("选择兴趣爱好");
        navigationBar.setRightStyleText("确定");
        navigationBar.backClickListener = this;
        navigationBar.rightClickListener = this;
        adapter = new TagAdapter();
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        // interestIds must not be null here. For example, "2,5" marks "2" and "5" as selected.
        String[] ids = interestIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            adapter.selectedTags.add(ids[i]);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Both navigation buttons land here. Every click finishes the screen, and only the confirm
     * button sets a result.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // "确定" hands the picked positions back as "1,3"; back leaves the interests as they were.
        if (view == navigationBar.rightText) {
            intent.putExtra("interest", AppUtils.join(adapter.selectedTags, ","));
            setResult(100012, intent);
        }
        finish();
    }
}

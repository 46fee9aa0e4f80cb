/*
 * Sets spacing around RecyclerView grid items. Each item gets spacing on its left and bottom,
 * except items whose adapter position is a multiple of three, which get no left gap. The column
 * count in that rule is the constant three.
 */
package app.chat.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

//列表item之前的间隔
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public final int spacing; // 距离的间隔

    public SpacingItemDecoration(int spanCount, int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int childPosition = layoutParams.getViewLayoutPosition();
        // Cleared first so the top and right offsets are always zero.
        rect.set(0, 0, 0, 0);
        // The adapter position replaces the layout position read above. Positions 0, 3 and 6, for
        // example, start rows of three and get no left spacing.
        childPosition = recyclerView.getChildAdapterPosition(view);
        rect.left = spacing;
        rect.bottom = spacing;
        //每行（三列）第一个item左边距为0
        if(childPosition%3==0){
            rect.left = 0 ;
        }
    }
}

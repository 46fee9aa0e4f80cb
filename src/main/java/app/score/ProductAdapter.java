/*
 * Shows recharge products as centered text labels and keeps one selection. Clicking a label
 * returns the previously selected holder to the normal look, gives the clicked one the selected
 * look, and records both the product and its holder. CreateOrderClickListener reads
 * selectedProduct when ordering. Binding resets each label to the normal look, and binding
 * position 0 clicks that label, so the first product is selected whenever that row binds.
 */
package app.score;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.bytedance.sdk.openadsdk.R;
import com.valbenix.norbezo.model.DKProduct;

import base.util.ViewUtil;

import app.chat.ui.DensityUtil;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<DKProduct> products;

    public ProductAdapter(JSONArray data) {
        // The JSON array is converted once into DKProduct objects, so later changes to the array
        // do not reach the list.
        this.products = data.toJavaList(DKProduct.class);
    }

    @Override
    public int getItemCount() {
        if (products == null) {
            return 0;
        }

        return products.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);

        ProductViewHolder holder = (ProductViewHolder) viewHolder;
        ViewGroup.LayoutParams params = holder.productLabel.getLayoutParams();

        // Each time a row attaches, the label height is set to 44dp, converted to pixels through
        // DensityUtil.
        params.height = DensityUtil.dpToPx(44.0F);
        holder.productLabel.setLayoutParams(params);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final ProductViewHolder holder = (ProductViewHolder) viewHolder;
        final DKProduct product = products.get(position);

        // The label shows the product's property value followed by a fixed suffix.
        holder.productLabel.setText(product.getProperty() + " \u795e\u79d8\u5e01");

        // Holders are reused, so each bind starts from the normal look before any selection is
        // applied.
        holder.applyState(0);

        holder.productLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Integer) v.getTag() == 0) {

                    if (ProductAdapter.this.selectedHolder != null) {
                        ProductAdapter.this.selectedHolder.applyState(0);
                    }

                    holder.applyState(1);

                    ProductAdapter.this.selectedProduct = product;
                    ProductAdapter.this.selectedHolder = holder;
                }

            }
        });

        // Position 0 selects itself on bind, so selectedProduct is set as soon as the first row
        // shows. Rebinding that row later selects it again.
        if (position == 0) {
            holder.productLabel.callOnClick();
        }

    }

    public DKProduct selectedProduct;
    public ProductViewHolder selectedHolder;

    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        public TextView productLabel;

        public ProductViewHolder(TextView productLabel) {
            super(productLabel);

            this.productLabel = productLabel;
        }

        /**
         * State 0 draws the normal card with a white fill and black text. Any other value draws
         * the selected card with white text.
         */
        public void applyState(int state) {

            if (state == 0) {
                Drawable background = ViewUtil.createCardBackground(itemView.getContext(),
                        DensityUtil.dpToPx(4.0F), R.color.white, true, 2131099763, true);

                productLabel.setBackground(background);
                productLabel.setTextColor(itemView.getContext().getResources().getColor(R.color.black));

            } else {
                Drawable background = ViewUtil.createCardBackground(itemView.getContext(),
                        DensityUtil.dpToPx(4.0F), 2131099704, true, 2131099704, true);

                productLabel.setBackground(background);
                productLabel.setTextColor(itemView.getContext().getResources().getColor(R.color.white));
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Rows are built in code rather than inflated, so the TextView itself is the holder's
        // itemView.
        TextView label = new TextView(viewGroup.getContext());

        Drawable background = ViewUtil.createCardBackground(viewGroup.getContext(),
                DensityUtil.dpToPx(4.0F), R.color.white, true, 2131099763, true);

        label.setBackground(background);

        ProductViewHolder productViewHolder = new ProductViewHolder(label);

        label.setTextSize(14.0F);
        // The tag starts at 0, the value the click handler checks before selecting.
        label.setTag(0);
        label.setGravity(Gravity.CENTER);

        return productViewHolder;
    }
}

/*
 * Handles the product list response on the UI thread. On success it builds a ProductAdapter from
 * the returned array, installs it on the recharge list, and gives the recharge button its enabled
 * background. On any error code nothing changes, so the button keeps its earlier background.
 */
package app.score;

import com.alibaba.fastjson.JSONArray;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.property.RechargeActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.RequestCallback;

/**
 * 请求产品列表回调
 */
public class ProductListCallback extends RequestCallback {
    public final RechargeActivity activity;

    public ProductListCallback(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void requestCompleted(final DKResponse response, DKRequest request, final int errCode, String errMsg) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errCode == 0) {
                    // The response data must be a JSONArray, which ProductAdapter converts to
                    // DKProduct objects.
                    JSONArray result = (JSONArray) response.getData();
                    activity.productAdapter = new ProductAdapter(result);

                    activity.recyclerView.setAdapter(activity.productAdapter);

                    activity.rechargeButton.setBackground(activity.getResources().getDrawable(R.drawable.button_enable_bg));
                }


            }
        });

    }

}

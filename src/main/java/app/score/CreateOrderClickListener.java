/*
 * Starts a recharge by asking the server, through property/order/add, to create an order for one
 * unit of the selected product. The response goes to an OrderIdCallback built around
 * PayOrderCallback, which continues with the payment request.
 */
package app.score;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.valbenix.norbezo.activity.property.RechargeActivity;

import chat.service.HttpClient;
import chat.service.LabelCatalog;
import chat.service.OrderIdCallback;

/**
 * 创建订单监听器
 */
public final class CreateOrderClickListener implements View.OnClickListener {
    public final RechargeActivity activity;

    @Override
    public final void onClick(View it) {
        RechargeActivity activity = this.activity;

        LabelCatalog catalog = LabelCatalog.getInstance();
        // A product must already be selected. ProductAdapter selects the first row whenever it
        // binds it.
        long idx = activity.productAdapter.selectedProduct.getIdx();
        PayOrderCallback callback = new PayOrderCallback(activity);
        JSONObject params = new JSONObject();
        params.put("pid", idx);
        params.put("num", 1);
        HttpClient.request("property/order/add", params, false, new OrderIdCallback(catalog, callback));
    }

    public CreateOrderClickListener(RechargeActivity activity) {
        this.activity = activity;
    }
}

/*
 * Second step of a recharge. For a created order it requests Alipay payment info for that order id
 * through property/alipay/order, and a PayInfoCallback wrapping RechargePayCallback handles the
 * response. An error code shows the server message as a toast and stops the flow.
 */
package app.score;

import com.alibaba.fastjson.JSONObject;
import com.valbenix.norbezo.activity.property.RechargeActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.ObjectCallback;
import chat.service.HttpClient;
import chat.service.LabelCatalog;
import chat.service.PayInfoCallback;

/**
 * 充值订单回调
 */
public class PayOrderCallback implements ObjectCallback {
    public final RechargeActivity activity;

    public PayOrderCallback(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object data, int errCode, String errMsg) {
        if (errCode != 0) {
            ToastUtil.showToast(errMsg);
            return;
        }

        // A successful reply with null data makes no request and shows nothing.
        if (data != null) {
            RechargeActivity activity = this.activity;
            // The data must be the order id as a String; any other type throws ClassCastException
            // here.
            String orderId = (String) data;
            LabelCatalog catalog = LabelCatalog.getInstance();
            RechargePayCallback payCallback = new RechargePayCallback(activity);
            JSONObject params = new JSONObject();
            params.put("orderId", orderId);
            HttpClient.request("property/alipay/order", params, false, new PayInfoCallback(catalog, payCallback));
        }


    }
}

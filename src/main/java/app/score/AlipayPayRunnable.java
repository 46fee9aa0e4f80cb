/*
 * Runs the Alipay payV2 call for one order string and hands the result map to the recharge
 * activity's payHandler as a message with what set to 1. payV2 blocks until the payment flow ends,
 * so this must run on a background thread, and the handler then deals with the result.
 */
package app.score;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付线程
 */
public class AlipayPayRunnable implements Runnable {
    public final RechargePayCallback payCallback;
    public final String orderInfo;

    public AlipayPayRunnable(RechargePayCallback payCallback, String orderInfo) {
        this.payCallback = payCallback;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(payCallback.activity);
        // 调用支付接口
        Map<String, String> result = alipay.payV2(orderInfo, true);

        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        payCallback.activity.payHandler.sendMessage(msg);
    }

}

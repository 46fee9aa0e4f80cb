/*
 * Shows the user's coin balance and a three-column grid of purchasable products, and reports
 * payment outcomes. onCreate binds the views and shows the cached balance. It then asks
 * UserManager for fresh user info and sends two HttpClient requests, whose callbacks receive this
 * activity to fill the product list and the tip text. Clicks on the buttons and on the balance go
 * to listener classes that also hold this activity. payHandler turns a result map carried in a
 * Message into a success HUD or a failure toast.
 */
package com.valbenix.norbezo.activity.property;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import app.score.CoinsUpdateListener;
import app.score.CreateOrderClickListener;
import app.score.RechargeTipCallback;
import app.score.OrdersClickListener;
import app.score.ProductAdapter;
import app.score.ProductListCallback;
import app.score.UnderDevelopmentClickListener;
import app.chat.ui.DensityUtil;
import app.chat.ui.SpacingItemDecoration;
import chat.service.HttpClient;
import chat.service.LabelCatalog;
import chat.service.UserManager;

import java.util.HashMap;
import java.util.Objects;

public class RechargeActivity extends BaseActivity {
    public TextView coinsText;
    public Button rechargeButton;
    public Button exchangeButton;
    public RecyclerView recyclerView;
    public ProductAdapter productAdapter;
    public TextView tipText;
    public static final int DEFAULT_VALUE = 0;

    /**
     * Expects message.obj to be a HashMap whose resultStatus is a String; if that key is absent,
     * the contentEquals call throws. On failure the toast joins status and memo with no separator,
     * so status A and memo B show as "AB".
     */
    public final Handler payHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            HashMap result = (HashMap) message.obj;
            String resultStatus = (String) result.get("resultStatus");
            // status "9000" marks a successful payment
            if (resultStatus.contentEquals("9000")) {
                ToastUtil.showHud("支付成功,感谢支持");
            } else {
                StringBuilder failureText = new StringBuilder();
                failureText.append(result.get("resultStatus")).append(result.get("memo"));
                ToastUtil.showToast(failureText.toString());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap_recharge);
        navigationBar = findViewById(R.id.navigation_bar);
        recyclerView = findViewById(R.id.iap_list);
        tipText = findViewById(R.id.tip_text);
        rechargeButton = findViewById(R.id.recharge_button);
        exchangeButton = findViewById(R.id.exchange_button);
        coinsText = findViewById(R.id.coins_text);
        this.setThemeColor(R.color.colorNavigationText);

        // Back closes the screen; the right button is given a listener that does nothing.
        navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        navigationBar.rightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        navigationBar.setTitle("神秘币充值");
        DKUser currentUser = UserManager.getInstance().getCurrentUser();
        // The cached balance is shown only when the user already has a property object, otherwise
        // the text keeps its layout value; the fetchMyInfo refresh below is sent either way.
        if (currentUser.fetchProperty() != null) {
            StringBuilder appender = new StringBuilder();
            appender.append(currentUser.fetchProperty().getCoins());
            this.coinsText.setText(appender.toString());
        }
        UserManager.getInstance().fetchMyInfo(new CoinsUpdateListener(this));

        // Recharge creates an order, exchange is routed to a separate listener, and tapping the
        // balance opens orders, each through a listener that holds this activity.
        this.rechargeButton.setOnClickListener(new CreateOrderClickListener(this));
        this.exchangeButton.setOnClickListener(new UnderDevelopmentClickListener(this));
        coinsText.setOnClickListener(new OrdersClickListener(this));

        // The three columns here match the span count given to SpacingItemDecoration, which gets
        // 16dp converted to pixels as the gap between cells.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        int spaceInPixels = DensityUtil.dpToPx(16.0F);
        recyclerView.addItemDecoration(new SpacingItemDecoration(3, spaceInPixels));
        LabelCatalog cat = LabelCatalog.getInstance();
        ProductListCallback listCallback = new ProductListCallback(this);
        Objects.requireNonNull(cat);
        // The product list is requested with an empty parameter object, and ProductListCallback
        // receives the result for this activity.
        JSONObject productParams = new JSONObject();
        HttpClient.getInstance();
        HttpClient.request("property/product/gets", productParams, false, listCallback);


        LabelCatalog cat2 = LabelCatalog.getInstance();
        RechargeTipCallback tipCallback = new RechargeTipCallback(this);
        Objects.requireNonNull(cat2);
        // The recharge tip is loaded the same way, with empty parameters, and RechargeTipCallback
        // fills tipText through this activity.
        JSONObject activityParams = new JSONObject();
        HttpClient.getInstance();
        HttpClient.request("property/iap/activity", activityParams, false, tipCallback);
    }
}

package com.valbenix.norbezo.activity.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.valbenix.norbezo.AppTestCase;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.mine.UserOrdersActivity;
import com.valbenix.norbezo.activity.root.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.chat.ui.MessageDialog;
import base.util.ViewUtil;
import stub.server.StandInServer;

public class PropertyJobsTest extends AppTestCase {
    static final long FRIDAY = 1704456000L; // 2024-01-05 12:00 UTC
    static final long MONDAY = 1704715200L; // 2024-01-08 12:00 UTC

    /** The app runs `su` to find a rooted phone; the test JVM finds none (pom.xml), so it is an ordinary phone. */
    @Test
    public void eachFreeScoreAdAddsItsScoreAndTheNextOneWaits() {
        String phone = newPhone();
        ScoreGetActivity score = adScreen(phone, "Abe");
        // adScreen leaves the user at the sign-in score of 105, so the full-screen ad's credit of
        // 5 gives 105 + 5 = 110.
        click(score, R.id.close_button);
        waitFor("the full-screen ad's score", () -> screen(score).contains("获得5神秘值") && score.scoreText.getText().toString().equals("110"));
        waitFor("the countdown", () -> screen(score).contains("秒后可以点广告获取神秘值"));
        // A second ad before the countdown ends is refused, and the server score must stay at 110
        // afterwards.
        click(score, R.id.help_button);
        waitFor("the refusal before the next time", () -> screen(score).contains("时间貌似有问题"));
        // Pending work is allowed to finish before the server record is read, so a late credit
        // would show up in the assertion.
        settle();
        assertEquals(110, property(phone).getLongValue("score"));

        // A new user on a fresh phone starts again from 105, and the reward video adds 10, giving
        // 115.
        switchUser();
        String other = newPhone();
        ScoreGetActivity reward = adScreen(other, "Ava");
        click(reward, R.id.help_button);
        waitFor("the reward video's score", () -> screen(reward).contains("获得10神秘值") && reward.scoreText.getText().toString().equals("115"));
        assertEquals(115, property(other).getLongValue("score"));
    }

    @Test
    public void coinsAndScoreExchangeChangesBothNumbers() {
        // The server clock is pinned to a Friday because score can be exchanged for coins only on
        // Friday and Saturday.
        StandInServer.setTime(FRIDAY);
        try {
            String phone = newPhone();
            createUser(phone, "secret1", "Cy");
            ScoreGetActivity score = scoreScreen(phone);
            // The sign-in credit must be in before exchanging, or the numbers below would start
            // from a different score.
            waitFor("the sign-in score", () -> property(phone).getLongValue("score") == 105);
            // Coins cost 3 score each here: 3 coins take the score from 105 to 96.
            exchange(score, R.id.reward_layout, "3");
            waitFor("score for coins", () -> screen(score).contains("兑换成功,获得3神秘币"));
            // The number followed by a line break matches the score as its own line of screen text
            // rather than as part of a longer number.
            waitFor("the new score", () -> screen(score).contains("96\n"));
            // The other direction gives 2 score per coin: 2 of the 3 coins bring 4 score (96 + 4 =
            // 100) and leave 1 coin.
            exchange(score, R.id.ad_layout, "2");
            waitFor("coins for score", () -> screen(score).contains("兑换成功,获得4神秘值"));
            waitFor("the new score", () -> screen(score).contains("100\n"));
            assertEquals(1, property(phone).getLongValue("coins"));
        } finally {
            // Setting 0 hands the server back its own clock.
            StandInServer.setTime(0);
        }
    }

    @Test
    public void scoreBuysCoinsOnlyOnFridayAndSaturdayAndNoZeroExchange() {
        StandInServer.setTime(MONDAY);
        try {
            String phone = newPhone();
            createUser(phone, "secret1", "Di");
            ScoreGetActivity score = scoreScreen(phone);
            // On a Monday the score-to-coins row is refused by date, whatever the amount.
            exchange(score, R.id.reward_layout, "3");
            waitFor("the refusal", () -> screen(score).contains("神秘值兑换神秘币仅限周五六开放"));
            exchange(score, R.id.ad_layout, "0");
            // A zero amount is rejected right after the dialog closes, without waiting on the
            // server.
            assertTrue(screen(score), screen(score).contains("输入有误"));
            // a number too large to exchange is refused the same way, in both directions
            exchange(score, R.id.ad_layout, "99999999999");
            exchange(score, R.id.reward_layout, "99999999999");
            // None of the four attempts may have changed the coins.
            assertEquals(0, property(phone).getLongValue("coins"));
        } finally {
            StandInServer.setTime(0);
        }
    }

    @Test
    public void rechargeIsNotCreditedWhilePaymentIsUnpaid() {
        String phone = newPhone();
        createUser(phone, "secret1", "Eve");
        MainActivity main = mine(phone);
        RechargeActivity recharge = recharge(main);
        // With no preset payment result, the payment step answers 6001, and the screen shows that
        // unpaid answer.
        waitFor("Alipay's answer", () -> screen(recharge).contains("6001未支付"));
        // The order the recharge created is found among all stored orders by this user's id, and
        // status 0 means it is still unpaid.
        JSONObject order = JSON.parseArray(StandInServer.dump("orders")).stream().map(o -> (JSONObject) o)
                .filter(o -> o.getLongValue("uid") == StandInServer.userId(phone)).findFirst().get();
        assertEquals(0, order.getIntValue("status"));
        assertEquals(0, property(phone).getLongValue("coins"));
        assertEquals("0", recharge.coinsText.getText().toString());

        // payOrder plays the platform's payment notice to the server. The first product is worth
        // 60 coins, which a freshly opened recharge screen must then show.
        assertTrue(StandInServer.payOrder(order.getString("orderId")));
        click(main, R.id.menuItem3);
        RechargeActivity again = (RechargeActivity) next(main);
        waitFor("the coins credited by the payment notice", () -> again.coinsText.getText().toString().equals("60"));
    }

    @Test
    public void paidAnswerThanksTheUser() {
        // The result 9000 makes the payment step report success, and the thanks message must
        // appear without any coins being credited.
        PayTask.setResultForTest("9000");
        try {
            String phone = newPhone();
            createUser(phone, "secret1", "Fay");
            RechargeActivity recharge = recharge(mine(phone));
            waitFor("the thanks", () -> screen(recharge).contains("支付成功,感谢支持"));
            assertEquals(0, property(phone).getLongValue("coins")); // only the platform's notice to the server credits
        } finally {
            PayTask.setResultForTest(null);
        }
    }

    @Test
    public void ordersPageOpensFromTheCoins() {
        String phone = newPhone();
        createUser(phone, "secret1", "Hal");
        MainActivity main = mine(phone);
        click(main, R.id.menuItem3);
        RechargeActivity recharge = (RechargeActivity) next(main);
        click(recharge, R.id.coins_text);
        UserOrdersActivity orders = (UserOrdersActivity) next(recharge);
        // A new user has no orders, so the orders page shows its empty-list text.
        assertTrue(screen(orders), screen(orders).contains("暂无订单"));
    }

    // ---- steps ----

    /** Logs in and opens the mine tab. */
    static MainActivity mine(String phone) {
        MainActivity main = login(phone, "secret1");
        click(main, R.id.tab_mine);
        return main;
    }

    /** A new user's score screen once ad keys, next ad time and the sign-in score (105) are in. */
    static ScoreGetActivity adScreen(String phone, String nickName) {
        createUser(phone, "secret1", nickName);
        ScoreGetActivity score = scoreScreen(phone);
        waitFor("the countdown", () -> screen(score).contains("当前可以点击广告获取神秘值了"));
        waitFor("the sign-in score", () -> property(phone).getLongValue("score") == 105);
        return score;
    }

    /** The score screen, opened once the ad keys it reads at start are in. */
    static ScoreGetActivity scoreScreen(String phone) {
        MainActivity main = mine(phone);
        waitFor("the ad keys", () -> ViewUtil.getPreferences().getString("DKAdKeys", null) != null);
        click(main, R.id.menuItem2);
        return (ScoreGetActivity) next(main);
    }

    /** Taps an exchange row, enters the number and confirms. */
    static void exchange(ScoreGetActivity score, int row, String number) {
        click(score, row);
        // The dialog that the row tap just showed is the latest one Robolectric recorded.
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.firstInput.setText(number);
        dialog.confirmButton.performClick();
        // The main looper is run so that the confirm's outcome is on screen before the caller
        // checks it.
        idle();
    }

    /** Opens the recharge screen and pays for the first product. */
    static RechargeActivity recharge(MainActivity main) {
        click(main, R.id.menuItem3);
        RechargeActivity recharge = (RechargeActivity) next(main);
        // The product list binds its rows only once laid out. Each poll therefore measures and
        // lays out the window at 1080 by 1920 before checking that a product is selected.
        waitFor("the products", () -> {
            View decor = recharge.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            return recharge.productAdapter != null && recharge.productAdapter.selectedProduct != null;
        });
        // Paying needs a selected product, which is why the wait above must come first.
        click(recharge, R.id.recharge_button);
        return recharge;
    }

    /**
     * Reads the property object from the user's record as the server stores it, found by phone
     * number through the user id.
     */
    static JSONObject property(String phone) {
        return JSON.parseObject(StandInServer.user(StandInServer.userId(phone))).getJSONObject("property");
    }
}

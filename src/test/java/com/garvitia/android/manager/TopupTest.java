/*
 * Runs the game's top-up flow against a test HTTP server and a scripted billing client, from
 * payProduct through the vendor list, the store purchase, the posted payment and the consume. The
 * Config shadow turns every BillingClient the SDK builds into a Store whenever Store.paid is set.
 * Purchases, consumes and lost consume answers are then scripted by Store's static fields, which
 * configure resets and restart keeps. Tests read outcomes from the requests the server recorded,
 * its transaction list, started activities, the TQSDK log tag and the saved unconsumed payment.
 * restart clears five singletons so the next start behaves like a new process.
 */
package com.garvitia.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.manager.util.GoogleWalletManager;
import com.garvitia.android.model.Account;
import com.solvarex.play.TQSDKError;
import com.solvarex.play.TQUnityContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import custom.AlertActivity;
import custom.WebApi;
import testsupport.GameTestCase;

@Config(shadows = TopupTest.ShadowBillingBuilder.class)
public class TopupTest extends GameTestCase {
    /**
     * The two %s slots take the order id and the suffix of the user parm, so String.format(PAY,
     * "order-2", "order-2") gives strOrderID=order-2 and strUserParm=parm-order-2, which the
     * server records as custom.
     */
    private static final String PAY = "strAccount=buyer&nProductID=7&strOrderID=%s&strUserParm=parm-%s&strProductName=Gems"
            + "&strProductDesc=gems&nBuyAmount=1&nPrice=6&nServerID=9&strServerName=S9&nRoleID=r42&strRoleName=Hero"
            + "&nRoleLevel=12&nVipLevel=0&nMoneyNum=60";

    /**
     * Gives configure the running test's name, since the per-test store and config set-up is
     * chosen there.
     */
    @Rule
    public TestName name = new TestName();

    @Override
    protected void configure() throws Exception {
        super.configure();
        // Store's fields are static, so they are reset first to keep one test's purchases out of
        // the next.
        Store.reset();
        if (name.getMethodName().startsWith("configSwitches")) {
            // The switches test waits for a consume it never starts, so the owned purchase and the
            // is_reset_paylog switch must already exist here.
            Store.paid = true;
            Store.owned.add(purchase("goods.3", "tok-old", "GPA.0"));
            serverConfig("is_reset_paylog", "1");
        } else if (name.getMethodName().startsWith("skuDetails")) {
            Store.paid = true;
            // The config's sku_lists is what the SDK later asks the store about.
            serverConfig("sku_lists", "[\"gem.small\",\"gem.big\"]");
        }
    }

    @Test
    public void payProductWithAllFieldsShowsTheServerVendorsAndAnUnpaidPurchaseTellsThePlayer() throws Exception {
        String userId = login();
        // Request 3 is answered with success as soon as the vendor list is shown, before anything
        // is bought.
        Button google = openVendors("order-1", 3);
        assertEquals(TQSDKError.Succeed, answerFor(3).getInt("err"));
        assertEquals("Google", google.getText().toString());
        // Index 0 is the left drawable, where the icon named by the server goes.
        assertNotNull("the icon the server named", google.getCompoundDrawables()[0]);
        JSONObject form = serverRequests("/v2.3/payment/vendors").get(0).getJSONObject("form");
        assertEquals(userId, form.getString("i"));
        assertEquals("7", form.getString("goods_id"));
        assertEquals("order-1", form.getString("order_id"));
        assertEquals("Hero", form.getString("character_name"));

        // With Store.paid false the SDK gets the builder's own client, and buying goods.7 ends in
        // an alert, a closed screen, a Topup fail for the game and no posted payment.
        google.performClick();
        Intent alert = waitForStarted();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertTrue(alert.getStringExtra("extra"), alert.getStringExtra("extra").contains("goods.7 无法购买"));
        assertNull("the screen closes", vendors());
        assertTrue(gameHeard("Topup fail"));
        assertTrue(serverRequests("/v2.3/payment/google").isEmpty());
    }

    @Test
    public void paidPurchaseIsPostedWithTheOrderDataThenConsumedAndReported() throws Exception {
        Store.paid = true;
        String userId = login();
        openVendors("order-2", 3).performClick();
        // Waiting on both the consume and the game's log keeps the checks from running before the
        // whole chain has finished.
        waitUntil("the consume", () -> Store.consumed.contains("tok-1") && gameHeard("sku: goods.7"));

        // The server holds one transaction, with the order data from PAY and the store's first
        // token and order id, tok-1 and GPA.1.
        List<JSONObject> paid = transactions();
        assertEquals(1, paid.size());
        JSONObject t = paid.get(0);
        assertEquals(userId, t.getString("i"));
        assertEquals("order-2", t.getString("order_id"));
        assertEquals("parm-order-2", t.getString("custom"));
        assertEquals("goods.7", t.getString("sku"));
        assertEquals("tok-1", t.getString("purchase_token"));
        assertEquals("GPA.1", t.getString("store_order_id"));
        assertEquals("7", t.getString("goods_id"));
        assertEquals("12", t.getString("character_level"));
        assertFalse("the vendor reference", t.getString("r").isEmpty());
        // The consumed purchase is gone from the store, and no unconsumed payment is left in
        // prefs.
        assertTrue(Store.owned.isEmpty());
        assertNull(SharedPreferencesManager.getInstance(activity).getUnconsumedPayment());
        assertNull("the screen closes", vendors());
        assertNull("nothing to tell the player", nextStarted());
    }

    @Test
    public void payProductWithAMissingFieldWithoutAnAccountOrClosedBuysNothing() throws Exception {
        // Renaming strUserParm drops a required field, so the call is refused with ErrorParm at
        // once and no vendor list opens.
        activity.payProduct(String.format(PAY, "o", "o").replace("strUserParm=", "x="), 4);
        assertEquals(TQSDKError.ErrorParm, answerFor(4).getInt("err"));
        assertNull(vendors());

        // With complete data but no login, the player gets an alert with the server's text and the
        // game hears Topup fail.
        activity.payProduct(String.format(PAY, "o", "o"), 5);
        Intent alert = waitForStarted();
        assertEquals("用户不存在", alert.getStringExtra("extra"));
        assertNull(vendors());
        assertTrue(gameHeard("Topup fail"));

        login();
        // Clearing the log makes the next Topup fail come from the close button alone.
        ShadowLog.clear();
        openVendors("o", 6);
        // Closing the vendor list cancels the top-up with no alert and no payment.
        click(activity, R.id.vendor_close_button);
        assertNull(vendors());
        assertTrue(gameHeard("Topup fail"));
        assertNull(nextStarted());
        assertTrue(serverRequests("/v2.3/payment/google").isEmpty());
    }

    @Test
    public void paymentLeftUnconsumedIsSentAgainOnTheNextTopup() throws Exception {
        Store.paid = true;
        // Mode 1 consumes the purchase but never answers, so the SDK keeps the payment as
        // unconsumed.
        Store.consumeMode = 1;
        login();
        openVendors("order-4", 3).performClick();
        waitUntil("the consume", () -> Store.consumed.contains("tok-1"));

        Store.consumeMode = 0;
        // After the restart, the next top-up posts the kept payment again instead of buying: every
        // key matches the first post, the order is still order-4, the store was launched once, and
        // the kept payment is then cleared.
        restart();
        openVendors("order-5", 4).performClick();
        waitUntil("the second post", () -> payments().size() == 2 && vendors() == null);
        JSONObject first = payments().get(0).getJSONObject("form");
        JSONObject again = payments().get(1).getJSONObject("form");
        for (String key : new String[]{"purchase_token", "r", "order_id", "custom", "sku", "i"}) {
            assertEquals(key, first.getString(key), again.getString(key));
        }
        assertEquals("order-4", again.getString("order_id"));
        assertEquals(1, transactions().size());
        assertEquals(1, Store.launched.size());
        assertNull(SharedPreferencesManager.getInstance(activity).getUnconsumedPayment());

        // Drops the activity the resend started and clears the log, so the next checks see only
        // the new purchase.
        nextStarted();
        ShadowLog.clear();
        // With nothing kept, this top-up buys again: launch 2 gives tok-2, and order-5 becomes the
        // second transaction.
        openVendors("order-5", 5).performClick();
        waitUntil("a new purchase", () -> gameHeard("sku: goods.7"));
        assertEquals(2, Store.launched.size());
        assertEquals("order-5", transactions().get(1).getString("order_id"));
    }

    @Test
    public void pendingPaymentRefusedAfterARestartEndsTheTopup() throws Exception {
        Store.paid = true;
        Store.consumeMode = 1;
        login();
        openVendors("order-7", 3).performClick();
        waitUntil("the consume", () -> Store.consumed.contains("tok-1"));

        // In mode 2 consumes are ignored; the server is reset and buyer registered anew before the
        // kept payment is sent, and that single refused post closes the vendor list, shows an
        // alert and tells the game Topup fail.
        Store.consumeMode = 2;
        restart();
        post("/standin/reset", "");
        login();
        openVendors("order-8", 4).performClick();
        waitUntil("the refused post ends the top-up", () -> payments().size() == 1 && vendors() == null);
        assertEquals(AlertActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(gameHeard("Topup fail"));
    }

    @Test
    public void configSwitchesRunCheckpayment() throws Exception {
        // At start, is_reset_paylog makes the SDK consume the owned tok-old purchase without
        // posting any payment.
        waitUntil("is_reset_paylog consumes the owned purchase", () -> Store.consumed.contains("tok-old"));
        assertTrue(Store.owned.isEmpty());
        assertTrue(payments().isEmpty());

        // Mode 2 logs the consume of tok-1 but leaves it owned, so one purchase is still in the
        // store.
        Store.consumeMode = 2;
        login();
        openVendors("order-6", 3).performClick();
        waitUntil("the consume", () -> Store.consumed.contains("tok-1"));
        assertEquals(1, Store.owned.size());

        Store.consumeMode = 0;
        // Switching the config to is_payment_resume and restarting makes the SDK post the owned
        // purchase again with resume=1, and the consume, now answered, empties the store.
        serverConfig("is_reset_paylog", "0");
        serverConfig("is_payment_resume", "1");
        restart();
        waitUntil("is_payment_resume posts again", () -> payments().size() == 2 && Store.owned.isEmpty());
        JSONObject first = payments().get(0).getJSONObject("form");
        JSONObject resumed = payments().get(1).getJSONObject("form");
        assertEquals("1", resumed.getString("resume"));
        for (String key : new String[]{"purchase_token", "r", "order_id", "custom", "sku", "i", "server_id"}) {
            assertEquals(key, first.getString(key), resumed.getString(key));
        }
        // The resumed post adds no transaction, and the player sees the success toast.
        assertEquals(1, transactions().size());
        assertEquals("重新充值成功！", ShadowToast.getTextOfLatestToast());

        WebApi.init().doPostPaymentRequestResume(null);  // no payment: nothing to post, and no crash
    }

    @Test
    public void skuDetailsOfTheConfigSkuListAreReturned() throws Exception {
        Garvitia garvitia = Garvitia.getInstance(activity);
        // The detail list fills in only after the store's posted answer runs, so it is polled.
        waitUntil("the sku details", () -> !garvitia.getSkuDetails(activity).isEmpty());
        // The store was asked for exactly the two skus of sku_lists, in their order.
        assertEquals(List.of("gem.small", "gem.big"), Store.asked);
        JSONArray details = new JSONArray(garvitia.getSkuDetails(activity));
        assertEquals(2, details.length());
        assertEquals("gem.big", details.getJSONObject(1).getString("Sku"));
        // Details come back under capitalised keys; 990000 micros is the 0.99 of the price.
        assertEquals("US$0.99", details.getJSONObject(1).getString("Price"));
        assertEquals("990000", details.getJSONObject(1).getString("PriceAmountMicros"));
    }

    private String login() throws Exception {
        // Registers buyer directly at the server, then logs in through the manager and returns the
        // id the login gave.
        post("/v2.3/user/register", "username=buyer&password=pw123");
        Account[] account = new Account[1];
        AccountManager.getInstance().doLogin(activity, "buyer", "pw123", (code, message, a) -> account[0] = a);
        waitUntil("the login", () -> account[0] != null);
        return account[0].getId();
    }

    /**
     * Starts a top-up under request number pfn and waits until the vendor list has at least one
     * button, then returns the first button.
     */
    private Button openVendors(String order, int pfn) {
        activity.payProduct(String.format(PAY, order, order), pfn);
        waitUntil("the vendor list", () -> vendors() != null && vendors().getChildCount() > 0);
        return (Button) vendors().getChildAt(0);
    }

    private ViewGroup vendors() {
        // Null once the vendor screen is gone, which tests use to see that it closed.
        return activity.findViewById(R.id.vendor_container);
    }

    private static Intent waitForStarted() {
        Intent[] started = new Intent[1];
        // Polls the started-activity queue and keeps the first intent found.
        waitUntil("a started activity", () -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    private static boolean gameHeard(String text) {
        // Checks every TQSDK log line so far, so tests clear ShadowLog when an earlier match would
        // mislead.
        return ShadowLog.getLogsForTag("TQSDK").stream().anyMatch(l -> l.msg.contains(text));
    }

    private static List<JSONObject> payments() {
        try {
            return serverRequests("/v2.3/payment/google");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<JSONObject> transactions() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // The server answers with one JSON object per line; blank lines are skipped, so an empty
        // answer gives an empty list.
        for (String line : get("/standin/transactions").split("\n")) {
            if (!line.isEmpty()) {
                out.add(new JSONObject(line));
            }
        }
        return out;
    }

    /** The process ends and the game starts again; stored prefs, the server and the store stay. */
    private void restart() throws Exception {
        game.pause().stop().destroy();
        // With each field nulled, each class builds a new instance on next use, as in a fresh
        // process.
        for (Class<?> c : new Class<?>[]{Garvitia.class, TopupManager.class, GoogleWalletManager.class,
                SharedPreferencesManager.class, RequestFactory.class}) {
            Field f = c.getDeclaredField("mSingletonInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The static activity reference is cleared too, so the new game does not reach the
        // destroyed one.
        Garvitia.ActivityGarvitia = null;
        game = Robolectric.buildActivity(TQUnityContext.class).setup();
        activity = game.get();
    }

    private static Purchase purchase(String sku, String token, String orderId) throws Exception {
        // Builds a Purchase from the JSON shape the billing library reads; purchaseTime is fixed.
        return new Purchase(new JSONObject().put("productId", sku).put("orderId", orderId)
                .put("purchaseToken", token).put("purchaseTime", 1700000000000L).toString());
    }

    /** A store where purchases are paid; consumeMode 0 answers, 1 consumes but the answer is lost, 2 ignores. */
    public static class Store extends BillingClient {
        /**
         * Static so the shadow and the tests share state with whatever Store the SDK built; paid
         * decides whether a Store is built at all.
         */
        static boolean paid;
        static int consumeMode;
        /**
         * owned is what queryPurchases reports; launched, consumed and asked record the skus and
         * tokens the SDK handed in.
         */
        static final List<Purchase> owned = new ArrayList<>();
        static final List<String> launched = new ArrayList<>();
        static final List<String> consumed = new ArrayList<>();
        static final List<String> asked = new ArrayList<>();
        /**
         * Answers are posted to the main looper, so they arrive only after the calling code
         * returns and the looper runs.
         */
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener listener;
        private boolean ready;

        Store(PurchasesUpdatedListener aListener) {
            listener = aListener;
        }

        static void reset() {
            paid = false;
            consumeMode = 0;
            owned.clear();
            launched.clear();
            consumed.clear();
            asked.clear();
        }

        @Override
        public void startConnection(BillingClientStateListener l) {
            // ready flips only when the posted setup runs, so isReady is false until the main
            // looper has run it.
            main.post(() -> {
                ready = true;
                l.onBillingSetupFinished(BillingResponse.OK);
            });
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Each launch numbers its purchase by the launch count: the first gives tok-1 and
            // GPA.1, the second tok-2 and GPA.2.
            launched.add(params.getSku());
            try {
                Purchase bought = purchase(params.getSku(), "tok-" + launched.size(), "GPA." + launched.size());
                owned.add(bought);
                main.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(bought)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return BillingResponse.OK;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            // A copy, so the list the SDK holds does not change while consumes remove items.
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
        }

        @Override
        public void consumeAsync(String token, ConsumeResponseListener l) {
            // Every consume is logged before the mode is checked, so tests can wait on consumed in
            // any mode.
            consumed.add(token);
            if (consumeMode == 2) {
                return;
            }
            // In mode 1 the purchase leaves owned but no answer is posted; in mode 0 the answer is
            // OK if the token was owned, else ITEM_NOT_OWNED.
            boolean had = owned.removeIf(p -> p.getPurchaseToken().equals(token));
            if (consumeMode == 0) {
                main.post(() -> l.onConsumeResponse(had ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, token));
            }
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
            asked.addAll(params.getSkusList());
            List<SkuDetails> details = new ArrayList<>();
            try {
                for (String sku : params.getSkusList()) {
                    // Every requested sku gets the same price, US$0.99, or 990000 micros.
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", "inapp")
                            .put("price", "US$0.99").put("price_amount_micros", 990000).toString()));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            main.post(() -> l.onSkuDetailsResponse(BillingResponse.OK, details));
        }
    }

    /** Every billing client the SDK builds is the test's Store while Store.paid, else the stand-in's. */
    @Implements(BillingClient.Builder.class)
    public static class ShadowBillingBuilder {
        @RealObject
        private BillingClient.Builder real;

        /**
         * Replaces build for every builder; with Store.paid the Store receives the listener the
         * SDK gave the builder.
         */
        @Implementation
        protected BillingClient build() {
            // The reflector reads the builder's private mListener and can call the original build.
            BuilderReflector builder = reflector(BuilderReflector.class, real);
            return Store.paid ? new Store(builder.getListener()) : builder.build();
        }
    }

    @ForType(BillingClient.Builder.class)
    interface BuilderReflector {
        /**
         * Direct reaches the original method, so the shadowed build does not call itself.
         */
        @Direct
        BillingClient build();

        @Accessor("mListener")
        PurchasesUpdatedListener getListener();
    }
}

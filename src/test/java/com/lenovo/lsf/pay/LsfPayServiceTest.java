package com.lenovo.lsf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lenovo.lsf.host.AddressServer;
import com.lenovo.lsf.host.PayServer;
import com.lenovo.lsf.payment.ApkInstallReceiver;
import com.lenovo.lsf.payment.IAuthenCallback;
import com.lenovo.lsf.payment.IPayObserver;
import com.lenovo.lsf.payment.Payment;
import com.lenovo.lsf.payment.PaymentDialog;
import com.lenovo.lsf.payment.PaymentService;
import com.lenovo.lsf.payment.PaymentUnionPay;
import com.lenovo.lsf.payment.RechargeActivity;
import com.lenovo.lsf.payment.inner.PaymentSubmitInterface;
import com.lenovo.lsf.trade.ITradeObserver;
import com.lenovo.lsf.trade.LsfTradeService;
import com.lenovo.magicplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LsfPayServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    /** The host binds the app's own PaymentService for the SDK's bind intent. */
    private void registerPaymentService() {
        Intent bind = new Intent("com.lenovo.lsf.payment.PaymentService").setPackage(app.getPackageName());
        PaymentService service = Robolectric.buildService(PaymentService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, PaymentService.class), service.onBind(bind));
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @After
    public void closeConnection() {
        LsfPayService.closeServiceConnection(app);
    }

    /** The app asks to pay the order; the cashier page opens from the billing server's address. */
    private ActivityController<Payment> openCashier(PayServer pay, AddressServer lds, String order) throws Exception {
        lds.put("rpay001", pay.url());
        app.getSharedPreferences("ldsCache", 0).edit().putString("lds", lds.url()).commit();
        registerPaymentService();

        LsfPayService.pay(app, order, new IPayObserver.Stub() {
            public void payResult(String result) {
                results.add(result);
            }
        }, new IAuthenCallback.Stub() {
            public String getUstData(String key, boolean refresh) {
                return "ust-of-the-user";
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Intent cashier = shadowOf(app).getNextStartedActivity();
        assertEquals(Payment.class.getName(), cashier.getComponent().getClassName());
        assertEquals(pay.url(), cashier.getStringExtra("BASE_URL"));

        ActivityController<Payment> controller = Robolectric.buildActivity(Payment.class, cashier).setup();
        idleUntil(() -> Payment.BASE_URL != null && Payment.BASE_URL.endsWith("lepay/"));
        assertEquals(pay.url() + "lepay/", Payment.BASE_URL);
        return controller;
    }

    @Test
    public void payEndsUnpaidWhenTheUserLeavesTheCashier() throws Exception {
        try (PayServer pay = new PayServer(); AddressServer lds = new AddressServer()) {
            ActivityController<Payment> controller = openCashier(pay, lds, "service=pay&amount=100");
            controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            controller.get().onBackPressed();
            controller.pause().stop().destroy();
            idleUntil(() -> !results.isEmpty());
            assertEquals("[CANCEL]", results.toString());
        }
    }

    @Test
    public void paymentSentFromTheCashierReachesTheBillingServerAndComesBackUnpaid() throws Exception {
        try (PayServer pay = new PayServer(); AddressServer lds = new AddressServer()) {
            Payment cashier = openCashier(pay, lds, "service=pay&amount=250&orderid=A-77").get();
            // the cashier page's submit, through the bridge the page calls
            PaymentSubmitInterface page = (PaymentSubmitInterface) shadowOf(cashier.mWebView).getJavascriptInterface("payment");
            page.submit("&orderid=A-77", "246810");
            idleUntil(() -> !results.isEmpty());
            assertEquals("[PAY_FAILED]", results.toString());
            assertTrue(pay.requests.toString(), pay.requests.stream().anyMatch(r -> r.startsWith("/lepay/payment?") && r.contains("orderid=A-77")));
        }
    }

    @Test
    public void theResultTheCashierPageHandsBackReachesTheApp() throws Exception {
        try (PayServer pay = new PayServer(); AddressServer lds = new AddressServer()) {
            Payment cashier = openCashier(pay, lds, "service=pay&amount=5&orderid=B-3").get();
            PaymentSubmitInterface page = (PaymentSubmitInterface) shadowOf(cashier.mWebView).getJavascriptInterface("payment");
            page.setResult("<Pay><OrderNo>B-3</OrderNo><Status>F</Status><Message>Not paid</Message></Pay>");
            idleUntil(() -> !results.isEmpty());
            assertEquals("[PAY_FAILED]", results.toString());
        }
    }

    @Test
    public void aRebindAfterThePayServiceRestartsDoesNotSendThePaymentAgain() throws Exception {
        try (PayServer pay = new PayServer(); AddressServer lds = new AddressServer()) {
            openCashier(pay, lds, "service=pay&amount=100&orderid=C-1");
            // the pay service's process dies and the system binds it again
            ComponentName name = new ComponentName(app, PaymentService.class);
            IBinder binder = LsfPayService.mPayService.asBinder();
            LsfPayService.mNewConnection.onServiceDisconnected(name);
            LsfPayService.mNewConnection.onServiceConnected(name, binder);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void aTradeWithTheTradeAppMissingTellsThePageItCouldNotConnect() throws Exception {
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.example.bank", "com.lenovo.lsf.trade.TradeService"));
        LsfTradeService.trade(app, "com.example.bank", "apk", "T-1", 1, "{}", new ITradeObserver.Stub() {
            public void tradeResult(String code, String result) {
                results.add(code + ":" + result);
            }
        }, null);
        idleUntil(() -> !results.isEmpty());
        assertEquals("[T-1:SCU-0002]", results.toString());
    }

    @Test
    public void rechargeAndUnionPayScreensOpenAndThePluginInstallIsFlagged() throws Exception {
        try (PayServer pay = new PayServer(); AddressServer lds = new AddressServer()) {
            lds.put("rpay001", pay.url());
            app.getSharedPreferences("ldsCache", 0).edit().putString("lds", lds.url()).commit();
            Intent recharge = new Intent(app, RechargeActivity.class).setData(Uri.parse(pay.url() + "lepay/charge?x=1"));
            RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class, recharge).setup().get();
            assertNotNull((WebView) screen.findViewById(R.id.lepay_webview));
            assertNotNull(shadowOf(screen.mWebView).getJavascriptInterface("payment"));

            TextView text = new PaymentDialog(screen).createDialog("wait").findViewById(R.id.lepay_text);
            assertEquals("wait", text.getText().toString());

            Intent union = new Intent(app, PaymentUnionPay.class).putExtra("union_pay_data", "<order/>");
            Robolectric.buildActivity(PaymentUnionPay.class, union).create();
            Intent plugin = shadowOf(app).getNextStartedActivity();
            assertEquals("com.unionpay.upomp.lthj.android.appstock.plugin.test", plugin.getAction());
            assertEquals("<order/>", new String(plugin.getByteArrayExtra("xml"), "utf-8"));

            ApkInstallReceiver.mPackageName = "com.example.payplugin";
            new ApkInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.payplugin")));
            assertTrue(ApkInstallReceiver.isISINSTALLNEWAPK());
        }
    }

    @Test
    public void aRechargePageOffThePayServerGetsNoPaymentBridge() throws Exception {
        try (PayServer pay = new PayServer(); AddressServer lds = new AddressServer()) {
            lds.put("rpay001", pay.url());
            app.getSharedPreferences("ldsCache", 0).edit().putString("lds", lds.url()).commit();
            Intent recharge = new Intent(app, RechargeActivity.class).setData(Uri.parse("http://example.org/lepay/charge?x=1"));
            RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class, recharge).setup().get();
            assertNull(shadowOf(screen.mWebView).getJavascriptInterface("payment"));
        }
    }
}

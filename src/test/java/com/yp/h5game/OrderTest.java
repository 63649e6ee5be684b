/*
 * Checks order tracking end to end: the game reports a payment over the JavaScript bridge, the app
 * keeps it in DBOrder, asks the platform with check_order a minute later and, once the answer is
 * paid, sends payReport to MutilSdk. Time is moved with idleFor on the paused main looper, but the
 * checks complete asynchronously, so each step waits with await before reading DBOrder or the
 * platform's received list.
 */
package com.yp.h5game;

import android.os.Looper;

import com.yp.h5game.order.DBOrder;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTestBase {

    /**
     * check_order answers each id by the platform's order.<id> entry: paid gives ret 0, pending
     * ret 1 and a missing entry ret 4.
     */
    static final String PAID = "G20261216001";
    static final String PENDING = "G20261216002";

    static int status(String orderId) {
        // Throws NullPointerException when no record with that id is kept, since selectOrder then
        // gives null.
        return DBOrder.getInstance().selectOrder(orderId).getStatus();
    }

    @Test
    public void aPaidOrderAtTheLimitIsKeptCheckedReportedAndMarkedSuccessful() throws Exception {
        MainActivity activity = startGame();
        // The 6.0 report is kept and the 5.99 one is dropped, so 6 is the lowest amount this test
        // lets the app keep.
        bridge(activity, "ypReportPay", "u1", PAID, "60 gems", "p60", "wxpay", 6f);
        bridge(activity, "ypReportPay", "u1", "G-small", "1 gem", "p1", "wxpay", 5.99f);
        assertNull(DBOrder.getInstance().selectOrder("G-small"));
        assertEquals(DBOrder.STATUS_START, status(PAID));

        // One minute lets the first check run; the platform answers paid, so the order turns
        // successful and a payReport follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        await(() -> status(PAID) == DBOrder.STATUS_SUCCESS);
        // productType gift is expected though the bridge call passes no type, and money prints as
        // 6.0 through PayReportInfo's toString.
        assertTrue(sdkCalls().contains("payReport money=6.0 payType=wxpay productId=p60 productName=60 gems productType=gift"));
    }

    @Test
    public void aPendingOrderIsCheckedAgainAMinuteLaterAndAnUnknownOneFails() throws Exception {
        MainActivity activity = startGame();
        bridge(activity, "ypReportPay", "u1", PENDING, "gems", "p", "alipay", 30f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Each idled minute brings exactly one more check_order for a pending order, which stays
        // in STATUS_START.
        await(() -> checks(PENDING) == 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        await(() -> checks(PENDING) == 2);
        assertEquals(DBOrder.STATUS_START, status(PENDING));
        Thread.sleep(500);

        // With its entry gone the platform answers ret 4, which must fail the order and send no
        // payReport at all.
        platform.data.remove("order." + PENDING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        await(() -> status(PENDING) == DBOrder.STATUS_FAIL);
        assertTrue(sdkCalls().stream().noneMatch(c -> c.startsWith("payReport")));
    }

    @Test
    public void ordersKeptBeforeAStartAreCheckedAtItAndOldOnesFailUnasked() throws Exception {
        DBOrder.OrderRecord old = new DBOrder.OrderRecord();
        old.setOrderid(PENDING);
        // Create time set two hours and one minute back, in seconds: such an order must be failed
        // at the next start.
        old.setCreatetime((int) (System.currentTimeMillis() / 1000) - 2 * 60 * 60 - 60);
        DBOrder.getInstance().insertOrder(old);
        startApp();
        assertEquals(DBOrder.STATUS_FAIL, status(PENDING));

        // A record inserted without setting its create time is still checked at start and, being
        // paid on the platform, turns successful.
        DBOrder.OrderRecord kept = new DBOrder.OrderRecord();
        kept.setOrderid(PAID);
        DBOrder.getInstance().insertOrder(kept);
        startApp();
        await(() -> status(PAID) == DBOrder.STATUS_SUCCESS);
        // The aged order was failed without a single check_order for it reaching the platform,
        // even across the second start.
        assertEquals(0, checks(PENDING));
    }

    long checks(String orderId) {
        // received holds each request's sorted params map as text, and sign sorts after
        // game_order_id, so the comma ends the id and PENDING cannot match a longer id starting
        // with it.
        return platform.received.stream().filter(r -> r.startsWith("check_order ") && r.contains("game_order_id=" + orderId + ",")).count();
    }
}

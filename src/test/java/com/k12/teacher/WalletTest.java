/*
 * Tests the wallet screens against the in-process gateway. Store fields are changed directly
 * inside synchronized blocks on the store, and results are read back from screen text, toasts and
 * the store. Some tests switch WXPay to paid; the @After hook sets it back to unpaid so that
 * setting cannot leak into the next test. The cash-out test taps one button through four account
 * states: no linked WeChat id, linked but not activated, activated, and nothing left to cash.
 */
package com.k12.teacher;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.frag.acc.WalletWXCashFrag;
import com.k12.teacher.frag.acc.WxSubscriptionFrag;
import com.k12.teacher.view.PullRefreshListView;
import com.tencent.mm.pay.WXPay;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import z.frame.BaseAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wallet: figures, cash-out as the check answers, records, recharge and the invite code. */
public class WalletTest extends HomeTest {
    @After
    public void unpaid() {
        WXPay.setPaid(false);
    }

    @Test
    public void walletShowsFiguresAndCashOutFollowsTheCheck() throws Exception {
        signIn();
        // The three figures change inside one block synchronized on the store, so code locking the
        // same object sees them together.
        synchronized (gateway.store) {
            me.balance = 120;
            me.total_income = 100;
            me.total_expense = 30;
        }
        SecondAct w = open(4600);
        waitFor(() -> texts(top(w).mRoot).contains("120.00"));
        assertTrue(texts(top(w).mRoot).contains("100.00") && texts(top(w).mRoot).contains("30.00"));

        tap(w, R.id.mTvWx);
        waitFor(() -> top(w) instanceof WxSubscriptionFrag);
        // With no linked id the button opens the subscription page, which is popped to get back to
        // the wallet.
        top(w).pop(true);
        idleFor(0);

        synchronized (gateway.store) {
            // An openId under key 1 passes that step; without a recharge record the user is told
            // to pre-charge and is sent to 7100 with type ACC_CASH1.
            me.openIds.put("1", "wx-" + me.teacher_id);
        }
        tap(w, R.id.mTvWx);
        waitFor(() -> "您的提现账户未激活，请先预充1元钱".equals(lastToast()));
        Intent activate = nextScreen(w);
        assertEquals(7100, activate.getIntExtra("kFID", 0));
        assertEquals("ACC_CASH1", activate.getStringExtra("type"));

        synchronized (gateway.store) {
            // A recharge record of 1 counts as activation; cashing out then takes the balance to
            // 0.
            gateway.store.record(me, 0, 1, "微信充值", "");
        }
        tap(w, R.id.mTvWx);
        waitFor(() -> top(w) instanceof WalletWXCashFrag);
        tap(w, R.id.mBtnCash);
        waitFor(() -> me.balance == 0);
        waitFor(() -> texts(top(w).mRoot).contains("0.00"));

        tap(w, R.id.mTvWx);
        // With nothing left, a further tap is refused by toast instead of opening the cash page.
        waitFor(() -> "你可提现的金额为0".equals(lastToast()));
    }

    @Test
    public void aPackageNamedByTheCallerIsPaidOnce() throws Exception {
        signIn();
        WXPay.setPaid(true);
        // Opening 7100 with amount and type already set pays at once while WXPay reports paid.
        // Running pause, stop, restart, start and resume, then waiting 1.5 s, must not pay again,
        // so the balance stays at 1.
        org.robolectric.android.controller.ActivityController<SecondAct> c = Robolectric.buildActivity(SecondAct.class,
                new Intent().putExtra("kFID", 7100).putExtra("data", "1.00").putExtra("type", "ACC_CASH1")).setup();
        waitFor(() -> me.balance == 1);
        c.pause().stop().restart().start().resume();
        settle(1500);
        assertEquals(1, me.balance, 0.001);
    }

    @Test
    public void payingWithNoPackagesListedDoesNothing() throws Exception {
        signIn();
        // The package route fails with 500, and with no packages loaded neither button may change
        // the balance.
        reroute("/public/queryRechargePkgList", r -> {
            throw new com.k12.gateway.Gateway.ApiError(500, "服务器错误");
        });
        SecondAct r = open(7100);
        waitFor(() -> "服务器错误".equals(lastToast()));
        tap(r, R.id.btn_pay);
        tap(r, R.id.btn_cash);
        assertEquals(0, me.balance, 0.001);
    }

    @Test
    public void recordsListIncomeAndExpense() throws Exception {
        signIn();
        synchronized (gateway.store) {
            // A +50 record of type 0 and a -20 record of type 1: the default list shows only the
            // first, type 1 only the second.
            gateway.store.record(me, 0, 50, "课时费", "王小明");
            gateway.store.record(me, 1, -20, "打赏", "刘老师");
        }
        SecondAct in = open(6900);
        waitFor(() -> findText(top(in).mRoot, "课时费") != null);
        assertTrue(findText(top(in).mRoot, "打赏") == null);
        SecondAct out = open(6900, "type", 1);
        waitFor(() -> findText(top(out).mRoot, "打赏") != null);

        // a page that failed to load is asked for again; a refresh that finds none empties the list
        PullRefreshListView.PullRefreshListener records = (PullRefreshListView.PullRefreshListener) top(in);
        failedPageIsAskedAgain("/teacher/queryAccountChangeList", records);
        reroute("/teacher/queryAccountChangeList", r -> new java.util.ArrayList<Object>());
        records.onRefresh();
        waitFor(() -> findText(top(in).mRoot, "课时费") == null);
    }

    @Test
    public void rechargeIsUnpaidUntilWeChatPays() throws Exception {
        signIn();
        SecondAct r = open(7100);
        GridView gv = (GridView) top(r).mRoot.findViewById(R.id.mGv);
        // Four packages must load, with no empty-state text.
        waitFor(() -> gv.getAdapter().getCount() == 4);
        assertEquals(null, findText(top(r).mRoot, "暂无数据"));
        // A null view is enough to pick position 1. While unpaid the tap is refused and the
        // balance stays 0; once paid, the same tap must raise it to 110.
        gv.performItemClick(null, 1, 1);
        tap(r, R.id.btn_pay);
        waitFor(() -> "未支付".equals(lastToast()));
        assertEquals(0, me.balance, 0.001);

        WXPay.setPaid(true);
        tap(r, R.id.btn_pay);
        waitFor(() -> me.balance == 110);
        waitFor(() -> "充值成功".equals(lastToast()));
    }

    @Test
    public void inviteCodeIsSetOnce() throws Exception {
        signIn();
        SecondAct w = open(4600);
        idleFor(100);
        tap(w, R.id.userCodeBtn);
        idleFor(0);
        type(top(w).mRoot, R.id.inputView, "900001");
        tap(w, R.id.postBtn);
        waitFor(() -> "设置成功".equals(lastToast()));
        waitFor(() -> texts(top(w).mRoot).contains("900001"));
        // Once the code is set the button no longer opens the entry form, so the wallet stays on
        // top.
        tap(w, R.id.userCodeBtn);
        idleFor(0);
        assertTrue(top(w) instanceof com.k12.teacher.frag.acc.WalletFrag);
    }
}

/* Part of the gateway stand-in (see Gateway): the teacher's account: profile, passwords, wallet,
 * recharge, coupons, followers, comments, sharing, schedule, and the service pages' lists. */
package com.k12.gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ApiAccount {
    static final String T = Api.T;
    static final String P = Api.P;
    /** who follows whom: follower id to the teacher ids followed */
    static final Map<String, Set<String>> FOLLOWS = new HashMap<String, Set<String>>();
    static final Map<String, Map<String, Object>> ORDERS = new HashMap<String, Map<String, Object>>();
    static final Map<String, Set<String>> CHECKED_SLOTS = new HashMap<String, Set<String>>();
    static int nextOrder = 90001;

    static boolean follows(Store s, Store.Teacher viewer, Store.Teacher t) {
        Set<String> f = FOLLOWS.get(viewer.teacher_id);
        return f != null && f.contains(t.teacher_id);
    }

    static List<Map<String, Object>> comments(Store s, Store.Teacher t) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : COMMENTS) {
            if (t.teacher_id.equals(c.get("teacher_id"))) {
                out.add(c);
            }
        }
        return out;
    }

    static final List<Map<String, Object>> COMMENTS = new ArrayList<Map<String, Object>>();

    static boolean canPay(Store s, String id, double amount) {
        Store.Student st = s.students.get(id);
        Store.Teacher t = s.teachers.get(id);
        return (st != null ? st.balance : t != null ? t.balance : 0) >= amount;
    }

    /** Gives a joined student's fee back when the teacher cancels. */
    static void refund(Store s, String id, double amount, Store.Teacher from) {
        Store.Student st = s.students.get(id);
        Store.Teacher t = s.teachers.get(id);
        if (st != null) {
            st.balance += amount;
        } else if (t != null) {
            t.balance += amount;
            s.record(t, 0, amount, "课程取消退款", from.name);
        }
    }

    static void checkPayPwd(Store.Teacher t, String pwd) {
        if (t.pay_pwd == null) {
            throw new Gateway.ApiError(3009, "请先设置交易密码");
        }
        if (!t.pay_pwd.equals(pwd)) {
            throw new Gateway.ApiError(Store.BAD_PAY_PWD, "交易密码错误");
        }
    }

    static void register(Gateway g) {
        final Store s = g.store;
        g.route(T + "edit", r -> {
            Store.Teacher t = r.me();
            t.name = r.need("name", "姓名");
            for (String k : new String[]{"gender", "city_id", "city_name", "school", "period_low", "period_high", "head_img_url", "cert_img_url", "honor", "intro", "grade"}) {
                if (!r.str(k).isEmpty()) {
                    try {
                        Store.Teacher.class.getField(k).set(t, r.str(k));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            if (s.seed.getAsJsonObject("cities").has(t.city_id)) {
                t.city_name = s.seed.getAsJsonObject("cities").get(t.city_id).getAsString();
            }
            if (r.num("subject", 0) > 0) {
                t.subject = r.num("subject", 0);
            }
            if (!r.str("cert_img_url").isEmpty() && t.cert_result == 0) {
                t.cert_result = 1;
            }
            return new ArrayList<Object>();
        });
        g.route(P + "uploadFile", r -> {
            if (r.file == null) {
                throw new Gateway.ApiError(1001, "文件不能为空");
            }
            try {
                File dir = Gateway.UPLOADS;
                dir.mkdirs();
                String name = System.nanoTime() + "_" + (r.fileName == null ? "file" : r.fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
                Files.write(new File(dir, name).toPath(), r.file);
                return ApiCourse.obj("file_url", g.url() + "/files/" + name);
            } catch (IOException e) {
                throw new Gateway.ApiError(500, "保存失败");
            }
        });
        g.route(T + "modifyPassword", r -> {
            Store.Teacher t = r.me();
            if (!t.password.isEmpty() && !t.password.equals(r.str("old_password"))) {
                throw new Gateway.ApiError(1005, "原密码错误");
            }
            t.password = r.need("new_password", "新密码");
            return null;
        });
        g.route(T + "getPassword", r -> {
            String mobile = r.need("mobile", "手机号");
            Store.Teacher t = s.byMobile(mobile);
            if (t == null) {
                throw new Gateway.ApiError(1004, "该手机号未注册");
            }
            if (!s.useCode(mobile, r.str("check_code"))) {
                throw new Gateway.ApiError(1003, "验证码错误");
            }
            t.password = r.need("new_password", "新密码");
            return null;
        });
        g.route(T + "setTradePwd", r -> {
            r.me().pay_pwd = r.need("password", "交易密码");
            return null;
        });
        g.route(T + "modifyTradePwd", r -> {
            Store.Teacher t = r.me();
            checkPayPwd(t, r.str("old_password"));
            t.pay_pwd = r.need("new_password", "新密码");
            return null;
        });
        g.route(T + "getTradePwd", r -> {
            Store.Teacher t = r.me();
            if (!t.mobile.equals(r.str("mobile")) || !s.useCode(t.mobile, r.str("check_code"))) {
                throw new Gateway.ApiError(1003, "验证码错误");
            }
            t.pay_pwd = r.need("new_password", "新密码");
            return null;
        });
        g.route(T + "queryAccountInfo", r -> {
            Store.Teacher t = r.me();
            return ApiCourse.obj("balance", t.balance, "total_income", t.total_income, "total_expense", t.total_expense,
                    "invite_code", t.inviter == null ? "" : t.inviter);
        });
        g.route(T + "queryAccountChangeList", r -> {
            Store.Teacher t = r.me();
            List<Object> all = new ArrayList<Object>();
            for (Map<String, Object> m : s.ledger) {
                if (t.teacher_id.equals(m.get("teacher_id")) && Integer.valueOf(r.num("opt_type", 0)).equals(m.get("opt_type"))) {
                    all.add(m);
                }
            }
            return ApiCourse.page(all, r);
        });
        g.route(T + "queryCanCash", r -> {
            Store.Teacher t = r.me();
            if (!t.openIds.containsKey("1")) {
                return null;
            }
            boolean activated = false;
            for (Map<String, Object> m : s.ledger) {
                activated |= t.teacher_id.equals(m.get("teacher_id")) && "微信充值".equals(m.get("change_reason"));
            }
            int status = !activated ? 2 : t.balance <= 0 ? 1 : 0;
            return ApiCourse.obj("status", status, "cash_money", Math.max(0, t.balance), "qr_code_url", "",
                    "need_pkg_id", activated ? "" : "ACC_CASH1", "need_recharge_money", activated ? "0" : "1.00");
        });
        g.route(T + "cashSubmit", r -> {
            Store.Teacher t = r.me();
            double money = r.dbl("cash_money");
            if (money <= 0 || money > t.balance) {
                throw new Gateway.ApiError(3010, "可提现金额不足");
            }
            t.balance -= money;
            t.total_expense += money;
            s.record(t, 1, -money, "提现到微信", "");
            return null;
        });
        g.route(P + "queryRechargePkgList", r -> s.seed.getAsJsonArray("recharge_pkgs"));
        g.route(T + "recharge", r -> {
            Store.Teacher t = r.me();
            JsonObject pkg = null;
            for (JsonElement e : s.seed.getAsJsonArray("recharge_pkgs")) {
                if (e.getAsJsonObject().get("pkg_id").getAsString().equals(r.str("pkg_id"))) {
                    pkg = e.getAsJsonObject();
                }
            }
            if (pkg == null) {
                throw new Gateway.ApiError(3011, "充值套餐不存在");
            }
            String id = "WX" + (nextOrder++);
            Map<String, Object> order = ApiCourse.obj("order_id", id, "teacher_id", t.teacher_id,
                    "amount", pkg.get("recharge_amount").getAsDouble() + pkg.get("gift_amount").getAsDouble(),
                    "notify_url", g.url() + "/pay/notify", "paid", false);
            ORDERS.put(id, order);
            return order;
        });
        g.route("/pay/notify", r -> {
            Map<String, Object> order = ORDERS.get(r.str("order_id"));
            if (order == null || !"SUCCESS".equals(r.str("result"))) {
                throw new Gateway.ApiError(3012, "订单不存在");
            }
            if (!Boolean.TRUE.equals(order.get("paid"))) {
                order.put("paid", true);
                Store.Teacher t = s.teachers.get((String) order.get("teacher_id"));
                double amount = (Double) order.get("amount");
                t.balance += amount;
                s.record(t, 0, amount, "微信充值", "");
            }
            return null;
        });
        g.route(T + "inviteCodeSetting", r -> {
            Store.Teacher t = r.me();
            String code = r.need("invite_code", "邀请码");
            if (t.inviter != null) {
                throw new Gateway.ApiError(3013, "已设置过邀请码");
            }
            Store.Teacher by = null;
            for (Store.Teacher x : s.teachers.values()) {
                if (x.teacher_no.equals(code)) {
                    by = x;
                }
            }
            if (by == null || by == t) {
                throw new Gateway.ApiError(3014, "邀请码无效");
            }
            t.inviter = code;
            by.balance += 10;
            by.total_income += 10;
            s.record(by, 0, 10, "邀请奖励", t.name);
            return null;
        });
        g.route(T + "querySharePageContent", r -> {
            Store.Teacher t = r.me();
            List<Object> users = new ArrayList<Object>();
            for (Store.Teacher x : s.teachers.values()) {
                if (t.teacher_no.equals(x.inviter)) {
                    users.add(ApiCourse.obj("name", x.name, "head_img_url", x.head_img_url, "invite_time", ""));
                }
            }
            return ApiCourse.obj("invite_code", t.teacher_no, "invite_user_num", String.valueOf(users.size()),
                    "invite_get_coin", String.valueOf(users.size() * 10), "invite_user_list", users);
        });
        g.route(T + "queryCouponList", r -> {
            r.me();
            List<Object> all = new ArrayList<Object>();
            for (JsonElement e : s.seed.getAsJsonArray("coupons")) {
                all.add(e);
            }
            return ApiCourse.page(all, r);
        });
        g.route(T + "queryMyAttentTeacherList", r -> {
            Store.Teacher me = r.me();
            List<Object> all = new ArrayList<Object>();
            Set<String> f = FOLLOWS.get(me.teacher_id);
            if (f != null) {
                for (String id : f) {
                    all.add(ApiCourse.teacherBean(s, s.teachers.get(id), me));
                }
            }
            return ApiCourse.page(all, r);
        });
        g.route(T + "attentTeacher", r -> {
            Store.Teacher me = r.me();
            String id = r.need("teacher_id", "老师");
            if (!s.teachers.containsKey(id)) {
                throw new Gateway.ApiError(2002, "老师不存在");
            }
            Set<String> f = FOLLOWS.computeIfAbsent(me.teacher_id, k -> new HashSet<String>());
            if (!f.remove(id)) {
                f.add(id);
            }
            return null;
        });
        g.route(T + "queryTeacherInfo", r -> {
            Store.Teacher t = s.teachers.get(r.need("teacher_id", "老师"));
            if (t == null) {
                throw new Gateway.ApiError(2002, "老师不存在");
            }
            return ApiCourse.teacherBean(s, t, r.me);
        });
        g.route(T + "zanTeacher", r -> {
            Store.Teacher t = s.teachers.get(r.need("teacher_id", "老师"));
            if (t == null) {
                throw new Gateway.ApiError(2002, "老师不存在");
            }
            t.zan_num++;
            return null;
        });
        g.route(T + "queryTeacherCommentList", r -> {
            Store.Teacher t = s.teachers.get(r.need("teacher_id", "老师"));
            if (t == null) {
                throw new Gateway.ApiError(2002, "老师不存在");
            }
            List<Object> all = new ArrayList<Object>(comments(s, t));
            return ApiCourse.obj("comment_num", all.size(), "comment_list", ApiCourse.page(all, r));
        });
        g.route(T + "commentTeacher", r -> {
            Store.Teacher me = r.me();
            Store.Teacher t = s.teachers.get(r.need("teacher_id", "老师"));
            if (t == null) {
                throw new Gateway.ApiError(2002, "老师不存在");
            }
            int stars = Math.max(1, Math.min(5, r.num("stars", 5)));
            COMMENTS.add(0, ApiCourse.obj("teacher_id", t.teacher_id, "comment_time", java.time.LocalDate.now().toString(),
                    "appraiser_type", "teacher", "appraiser_id", me.teacher_id, "name", me.name, "stars", stars, "content", r.str("content")));
            double sum = 0;
            List<Map<String, Object>> all = comments(s, t);
            for (Map<String, Object> c : all) {
                sum += (Integer) c.get("stars");
            }
            t.teacher_stars = (float) (sum / all.size());
            return null;
        });
        g.route(T + "queryScheduleListEx", r -> {
            Store.Teacher t = r.me();
            Set<String> checked = CHECKED_SLOTS.getOrDefault(t.teacher_id, new HashSet<String>());
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (String part : new String[]{"morning", "aftertoon", "evening"}) {
                List<Object> slots = new ArrayList<Object>();
                for (JsonElement e : s.seed.getAsJsonObject("schedule").getAsJsonArray(part)) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("checked", checked.contains(o.get("schedule_id").getAsString()) ? 1 : 0);
                    slots.add(o);
                }
                out.put(part, slots);
            }
            return out;
        });
        g.route(T + "editSchedule", r -> {
            Store.Teacher t = r.me();
            Set<String> ids = new HashSet<String>();
            if (r.p.has("schedule_id_list") && r.p.get("schedule_id_list").isJsonArray()) {
                for (JsonElement e : r.p.getAsJsonArray("schedule_id_list")) {
                    ids.add(e.getAsJsonObject().get("schedule_id").getAsString());
                }
            }
            CHECKED_SLOTS.put(t.teacher_id, ids);
            return new Gateway.Said(null, "保存成功");
        });
        g.route(T + "disturbSetting", r -> {
            r.me().disturb = "1".equals(r.str("disturb_status"));
            return null;
        });
        g.route(T + "feedback", r -> {
            r.me();
            r.need("content", "反馈内容");
            return null;
        });
        g.route(P + "queryCommonQuestionList", r -> s.seed.getAsJsonArray("questions"));
        g.route(P + "queryActList", r -> s.seed.getAsJsonArray("acts"));
        g.route(T + "message/index/getMessageList", r -> {
            Store.Teacher t = r.me();
            List<Object> all = new ArrayList<Object>();
            int i = 0;
            for (Map<String, Object> m : s.ledger) {
                if (t.teacher_id.equals(m.get("teacher_id"))) {
                    all.add(ApiCourse.obj("mid", String.valueOf(++i), "dateTime", m.get("change_time"),
                            "content", m.get("change_reason") + " " + m.get("change_amount") + "币", "isRead", "0"));
                }
            }
            int size = Math.max(1, r.num("pageSize", 20));
            int pageId = Math.max(1, r.num("pageId", 1));
            int from = (pageId - 1) * size;
            List<Object> list = from >= all.size() ? new ArrayList<Object>() : all.subList(from, Math.min(all.size(), from + size));
            return ApiCourse.obj("totalPageNum", (all.size() + size - 1) / size, "pageId", pageId, "pageSize", size, "list", list);
        });
        g.route(T + "queryStudentInfo", r -> {
            String id = r.need("student_id", "学生");
            if (!s.students.containsKey(id) && !s.teachers.containsKey(id)) {
                throw new Gateway.ApiError(2010, "学生不存在");
            }
            return s.asker(id);
        });
    }
}

/* Part of the gateway stand-in (see Gateway): school courses (xt): the lists, playing, paying
 * (wallet coins, coupons, free codes), downloads and tips. */
package com.k12.gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ApiSchool {
    static final String T = Api.T;

    static Map<String, Object> owner(Store s, String id) {
        Store.Teacher t = s.teachers.get(id);
        Store.Student st = s.students.get(id);
        return ApiCourse.obj("owner_id", id, "owner_head_img_url", t != null ? t.head_img_url : st != null ? st.student_head_img_url : "",
                "owner_name", t != null ? t.name : st != null ? st.student_name : "",
                "owner_no", t != null ? t.teacher_no : st != null ? st.student_no : "",
                "teacher_fan_num", t != null ? String.valueOf(followers(t)) : "");
    }

    static int followers(Store.Teacher t) {
        int n = 0;
        for (java.util.Set<String> f : ApiAccount.FOLLOWS.values()) {
            if (f.contains(t.teacher_id)) {
                n++;
            }
        }
        return n;
    }

    /** A course as the viewer sees it: free to play for its owner and for whoever paid to play it. */
    static Map<String, Object> schoolBean(Store s, Store.SchoolCourse x, Store.Teacher viewer) {
        Store.Teacher t = s.teachers.get(x.owner_id);
        String id = viewer == null ? "" : viewer.teacher_id;
        boolean down = x.downloaders.contains(id);
        boolean paid = x.owner_id.equals(id) || x.players.contains(id);
        return ApiCourse.obj("owner_info", owner(s, x.owner_id), "is_down", down ? 1 : 0,
                "xt_info", ApiCourse.obj("course_id", x.course_id, "name", x.name, "cover_img_url", x.cover_img_url,
                        "content_type", x.content_type, "play_num", String.valueOf(x.play_num), "play_fee", paid ? 0 : x.play_fee,
                        "download_fee", x.download_fee, "zan_num", t != null ? t.zan_num : 0, "create_time", x.create_time,
                        "period", x.period, "subject", x.subject));
    }

    static Store.SchoolCourse course(Store s, String id) {
        Store.SchoolCourse x = s.school.get(id);
        if (x == null) {
            throw new Gateway.ApiError(2001, "课程不存在");
        }
        return x;
    }

    /** The price after a coupon: type 1 takes amount off, 2 is amount tenths of it, 3 makes it free. */
    static double withCoupon(Store s, double fee, String couponId) {
        if (couponId.isEmpty()) {
            return fee;
        }
        for (JsonElement e : s.seed.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("coupon_id").getAsString().equals(couponId)) {
                double amount = c.get("coupon_amount").getAsDouble();
                switch (c.get("coupon_type").getAsString()) {
                    case "1":
                        return Math.max(0, fee - amount);
                    case "2":
                        return fee * amount / 10;
                    default:
                        return 0;
                }
            }
        }
        throw new Gateway.ApiError(3016, "优惠券不可用");
    }

    static void register(Gateway g) {
        final Store s = g.store;
        g.route(T + "queryXtList", r -> {
            Store.Teacher me = r.me;
            List<Object> all = new ArrayList<Object>();
            boolean mine = "me".equals(r.str("isme"));
            for (Store.SchoolCourse x : s.school.values()) {
                boolean ownerTeacher = s.teachers.containsKey(x.owner_id);
                boolean match;
                if (mine) {
                    String id = me == null ? "" : me.teacher_id;
                    match = r.num("isme_type", 0) == 0 ? x.owner_id.equals(id) : x.downloaders.contains(id);
                } else {
                    String search = r.str("searchvalue");
                    match = (!search.isEmpty() ? x.name.contains(search)
                            : (r.num("xt_owner_type", 0) == 0) == ownerTeacher
                            && (r.str("xt_period").isEmpty() || r.str("xt_period").equals(x.period))
                            && (r.num("subject", 0) == 0 || r.num("subject", 0) == x.subject));
                }
                if (match) {
                    all.add(schoolBean(s, x, me));
                }
            }
            return ApiCourse.page(all, r);
        });
        g.route(T + "playXt", r -> {
            Store.Teacher me = r.me();
            Store.SchoolCourse x = course(s, r.need("course_id", "课程"));
            if (x.play_fee > 0 && !x.owner_id.equals(me.teacher_id) && !x.players.contains(me.teacher_id)) {
                throw new Gateway.ApiError(3015, "请先购买该课程");
            }
            x.play_num++;
            Store.Teacher owner = s.teachers.get(x.owner_id);
            String url = x.play_url.startsWith("/") ? g.url() + x.play_url : x.play_url;
            return ApiCourse.obj("xt_info", ApiCourse.obj("course_id", x.course_id, "name", x.name, "des", x.des,
                    "course_type", x.content_type, "allow_reward", x.allow_reward ? "1" : "0", "play_url", url),
                    "teacher_info", owner == null ? null : ApiCourse.teacherBean(s, owner, me),
                    "student_info", owner == null ? s.asker(x.owner_id) : null);
        });
        g.route(T + "payXt", r -> {
            Store.Teacher me = r.me();
            if (r.num("course_type", 5) != 5) {
                return join(s, r, me, s.course(r.need("course_id", "课程")));
            }
            Store.SchoolCourse x = course(s, r.need("course_id", "课程"));
            boolean play = "yes".equals(r.str("is_xt_play"));
            if (!r.str("free_code").isEmpty()) {
                if (!r.str("free_code").equals("FREE-" + x.course_id)) {
                    throw new Gateway.ApiError(3017, "免费码无效");
                }
            } else {
                ApiAccount.checkPayPwd(me, r.str("password"));
                double fee = withCoupon(s, play ? x.play_fee : x.download_fee, r.str("coupon_id"));
                Store.Teacher owner = s.teachers.get(x.owner_id);
                if (fee > 0 && !s.pay(me.teacher_id, owner, fee, (play ? "学堂播放 " : "学堂下载 ") + x.name)) {
                    throw new Gateway.ApiError(3001, "余额不足，请先充值");
                }
            }
            if (play) {
                x.players.add(me.teacher_id);
            } else {
                x.downloaders.add(me.teacher_id);
            }
            return null;
        });
        g.route(T + "finishDownloadXt", r -> {
            course(s, r.need("course_id", "课程")).downloaders.add(r.me().teacher_id);
            return null;
        });
        g.route(T + "rewardXt", r -> reward(s, r, course(s, r.need("course_id", "课程")).owner_id));
        g.route(T + "reward", r -> {
            if (r.num("course_type", 0) == 5) {
                return reward(s, r, course(s, r.need("course_id", "课程")).owner_id);
            }
            Store.Course c = s.course(r.need("course_id", "课程"));
            return reward(s, r, c.teacher_id);
        });
        g.route(T + "zanXt", r -> {
            Store.Teacher t = s.teachers.get(course(s, r.need("course_id", "课程")).owner_id);
            if (t != null) {
                t.zan_num++;
            }
            return null;
        });
    }

    /** Pays for a booking, or joins a group class or micro-class, now: coins with the pay password (and a coupon), or a micro-class's free code. */
    static Object join(Store s, Gateway.Req r, Store.Teacher me, Store.Course c) {
        if (c.prepaid.contains(me.teacher_id)) {
            throw new Gateway.ApiError(3018, "您已支付该课程");
        }
        if (!r.str("free_code").isEmpty()) {
            if (c.course_type != 4 || !r.str("free_code").equals(c.free_code)) {
                throw new Gateway.ApiError(3017, "免费码无效");
            }
        } else {
            ApiAccount.checkPayPwd(me, r.str("password"));
            double fee = withCoupon(s, c.fee_scale, r.str("coupon_id"));
            if (fee > 0 && !s.pay(me.teacher_id, s.teachers.get(c.teacher_id), fee, ApiCourse.CourseName.of(c))) {
                throw new Gateway.ApiError(3001, "余额不足，请先充值");
            }
        }
        if (!c.joined.contains(me.teacher_id)) {
            c.joined.add(me.teacher_id);
        }
        c.prepaid.add(me.teacher_id);
        return null;
    }

    /** A tip from the signed-in teacher to the owner, checked with the pay password. */
    static Object reward(Store s, Gateway.Req r, String ownerId) {
        Store.Teacher me = r.me();
        double amount = r.dbl("amount");
        if (amount <= 0) {
            throw new Gateway.ApiError(1001, "打赏金额必须大于0");
        }
        ApiAccount.checkPayPwd(me, r.str("password"));
        if (!s.pay(me.teacher_id, s.teachers.get(ownerId), amount, "打赏")) {
            throw new Gateway.ApiError(3001, "余额不足，请先充值");
        }
        return null;
    }
}

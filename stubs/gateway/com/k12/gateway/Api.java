/* Part of the gateway stand-in (see Gateway): sign-in, the profile and the app's common lists. */
package com.k12.gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Api {
    static final String T = "/teacher/";
    static final String P = "/public/";

    static void register(Gateway g) {
        final Store s = g.store;
        g.route(P + "getCheckCode", r -> {
            s.sendCode(r.need("mobile", "手机号"));
            return null;
        });
        g.route(T + "login", r -> {
            String mobile = r.need("mobile", "手机号");
            String pwd = r.need("password", "密码");
            Store.Teacher t = s.byMobile(mobile);
            if (r.num("login_type", 0) == 1) {
                if (!s.useCode(mobile, pwd)) {
                    throw new Gateway.ApiError(1003, "验证码错误");
                }
                if (t == null) {
                    t = s.newTeacher(mobile);
                }
            } else if (t == null || t.password.isEmpty() || !t.password.equals(pwd)) {
                throw new Gateway.ApiError(1004, "账号或密码错误");
            }
            return s.userBean(t, s.login(t));
        });
        g.route(T + "loginByThird", r -> {
            String type = r.need("login_type", "登录方式");
            String openId = r.need("open_id", "open_id");
            Store.Teacher t = s.byOpenId(type, openId);
            if (t == null) {
                t = s.newTeacher(null);
                t.openIds.put(type, openId);
            }
            return s.userBean(t, s.login(t));
        });
        g.route(T + "bindMobileByThird", r -> {
            String mobile = r.need("mobile", "手机号");
            String type = r.need("login_type", "登录方式");
            String openId = r.need("open_id", "open_id");
            if (!s.useCode(mobile, r.str("check_code"))) {
                throw new Gateway.ApiError(1003, "验证码错误");
            }
            Store.Teacher byOpen = s.byOpenId(type, openId);
            Store.Teacher t = s.byMobile(mobile);
            if (t == null) {
                t = byOpen != null ? byOpen : s.newTeacher(mobile);
                t.mobile = mobile;
            } else if (byOpen != null && byOpen != t && byOpen.mobile.isEmpty()) {
                s.teachers.remove(byOpen.teacher_id);
            }
            t.openIds.put(type, openId);
            return s.userBean(t, s.login(t));
        });
        g.route(T + "info", r -> s.userBean(r.me(), null));
        g.route(T + "logout", r -> {
            s.logout(r.str("token"));
            return null;
        });
        g.route(P + "queryBannerList", r -> {
            List<JsonElement> out = new ArrayList<JsonElement>();
            for (JsonElement e : s.seed.getAsJsonArray("banners")) {
                if (e.getAsJsonObject().get("use_scene").getAsString().equals(r.str("use_scene"))) {
                    out.add(e);
                }
            }
            return out;
        });
        g.route(P + "checkAppUpdate", r -> {
            JsonObject v = s.seed.getAsJsonObject("app_version").deepCopy();
            boolean newer = compareVersions(v.get("version").getAsString(), r.str("version")) > 0;
            v.addProperty("updatemode", newer ? v.get("updatemode").getAsString() : "0");
            return v;
        });
        g.route(P + "pushMessage", r -> null);
    }

    /** Negative, zero or positive as a is older than, the same as or newer than b ("2.1.0"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}

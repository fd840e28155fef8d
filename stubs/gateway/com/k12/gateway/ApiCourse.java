/* Part of the gateway stand-in (see Gateway): instant questions, appointments, micro-classes and
 * the classes themselves (start, finish, charge). */
package com.k12.gateway;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ApiCourse {
    static final String T = Api.T;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm");

    static LocalDateTime time(String s) {
        try {
            return LocalDateTime.parse(s.trim(), TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An appointment or micro-class that is waiting opens 10 minutes before its time. */
    static int status(Store.Course c) {
        LocalDateTime t = time(c.course_time);
        if (c.status == 0 && c.course_type != 1 && t != null && !LocalDateTime.now().isBefore(t.minusMinutes(10))) {
            return 2;
        }
        return c.status;
    }

    /** The user asking or booking: a teacher (through the app's student screens) or a student. */
    static String asker(Store s, Gateway.Req r) {
        if (r.me != null) {
            return r.me.teacher_id;
        }
        Store.Student st = s.studentByToken(r.str("token"));
        if (st == null) {
            throw new Gateway.ApiError(Store.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return st.student_id;
    }

    static Map<String, Object> teacherBean(Store s, Store.Teacher t, Store.Teacher viewer) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("teacher_id", t.teacher_id);
        m.put("teacher_no", t.teacher_no);
        m.put("teacher_name", t.name);
        m.put("teacher_head_img_url", t.head_img_url);
        m.put("teacher_stars", t.teacher_stars);
        m.put("period", t.period_low + "-" + t.period_high + "年级");
        m.put("subject", t.subject);
        m.put("fee_scale", t.yyw_fee_scale);
        m.put("pk_fee_scale", t.yyw_fee_scale / 2);
        m.put("teacher_cert_type", t.cert_result);
        m.put("attent_status", viewer != null && ApiAccount.follows(s, viewer, t) ? 1 : 0);
        m.put("area", t.city_name);
        m.put("comment_num", ApiAccount.comments(s, t).size());
        m.put("honor_cert", t.honor);
        m.put("intro", t.intro);
        m.put("zan_num", t.zan_num);
        return m;
    }

    static Map<String, Object> yywInfo(Store s, Store.Course c) {
        Map<String, Object> m = s.asker(c.asker_id);
        m.put("course_id", c.course_id);
        m.put("course_question", c.course_question);
        m.put("course_time", c.course_time);
        m.put("course_type", c.course_type);
        m.put("status", status(c));
        m.put("appoint_status", status(c));
        return m;
    }

    static Map<String, Object> wktInfo(Store.Course c) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("course_id", c.course_id);
        m.put("course_name", c.course_name);
        m.put("course_des", c.course_des);
        m.put("course_question", c.course_name);
        m.put("course_time", c.course_time);
        m.put("period_low", c.period_low);
        m.put("period_high", c.period_high);
        m.put("join_student", String.valueOf(c.joined.size()));
        m.put("cover_img_url", c.cover_img_url);
        m.put("intro_img_json_array", c.intro_img_json_array);
        m.put("course_type", 4);
        m.put("status", status(c));
        m.put("appoint_status", status(c));
        m.put("fee_scale", c.fee_scale);
        m.put("share_url", "http://www.school-app.example/wkt.html?course_id=" + c.course_id);
        m.put("free_code", c.free_code);
        return m;
    }

    static Map<String, Object> jswInfo(Store.Course c, int status) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("course_id", c.course_id);
        m.put("user_id", c.asker_id);
        m.put("title", c.title);
        m.put("content", c.content);
        m.put("period", c.period);
        m.put("subject", c.subject);
        m.put("publish_time", c.publish_time);
        m.put("status", status);
        m.put("img_list", c.img_list);
        m.put("timestamp_start", String.valueOf(c.started_ms > 0 ? c.started_ms : System.currentTimeMillis()));
        return m;
    }

    static Map<String, Object> jswItem(Store s, Store.Course c, int status, String userId) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("jsw_info", jswInfo(c, status));
        m.put("student_info", s.asker(c.asker_id));
        m.put("live_info", s.live(c, userId));
        return m;
    }

    static Map<String, Object> subList(Store s, Store.Course c, String userId) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("yyw_info", yywInfo(s, c));
        m.put("teacher_info", teacherBean(s, s.teachers.get(c.teacher_id), null));
        m.put("live_info", s.live(c, userId));
        m.put("student_info", s.asker(c.asker_id));
        return m;
    }

    static Map<String, Object> wktList(Store s, Store.Course c, String userId) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("wkt_info", wktInfo(c));
        m.put("teacher_info", teacherBean(s, s.teachers.get(c.teacher_id), null));
        m.put("live_info", s.live(c, userId));
        return m;
    }

    static <T> List<T> page(List<T> all, Gateway.Req r) {
        int size = Math.max(1, r.num("pagesize", 20));
        int from = (Math.max(1, r.num("pageno", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The teacher's appointments and micro-classes on a day, cancelled ones left out. */
    static List<Store.Course> onDay(Store s, Store.Teacher t, LocalDate day) {
        List<Store.Course> out = new ArrayList<Store.Course>();
        for (Store.Course c : s.courses.values()) {
            LocalDateTime ct = time(c.course_time);
            if (c.course_type != 1 && t.teacher_id.equals(c.teacher_id) && ct != null && ct.toLocalDate().equals(day)
                    && c.status != 4 && c.status != 5) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * This teacher's instant question in hand: chosen and not over, or grabbed and, until the
     * teacher asks for the result (T/grabConfirm), still waiting for the student.
     */
    static Store.Course grabbed(Store s, Store.Teacher t) {
        Store.Course found = null;
        for (Store.Course c : s.courses.values()) {
            boolean chosen = t.teacher_id.equals(c.teacher_id);
            if (c.course_type == 1 && c.grabbers.contains(t.teacher_id) && !c.askerEnded
                    && (chosen ? c.status == 1 || c.status == 2 : c.status <= 2 && !c.confirmed.contains(t.teacher_id))) {
                found = c;
            }
        }
        return found;
    }

    static void register(Gateway g) {
        final Store s = g.store;
        g.route(T + "publishYyw", r -> {
            Store.Teacher t = s.teachers.get(r.need("teacher_id", "老师"));
            if (t == null) {
                throw new Gateway.ApiError(2002, "老师不存在");
            }
            if (time(r.need("course_time", "上课时间")) == null) {
                throw new Gateway.ApiError(1001, "上课时间格式不正确");
            }
            Store.Course c = s.newCourse(r.num("course_type", 2) == 3 ? 3 : 2);
            c.asker_id = asker(s, r);
            c.teacher_id = t.teacher_id;
            c.course_time = r.str("course_time");
            c.course_question = r.str("course_question");
            c.fee_scale = c.course_type == 3 ? t.yyw_fee_scale / 2 : t.yyw_fee_scale;
            c.joined.add(c.asker_id);
            return obj("course_id", c.course_id);
        });
        g.route(T + "queryIndexData", r -> {
            Store.Teacher t = r.me();
            List<Object> week = new ArrayList<Object>();
            for (int i = -3; i <= 3; i++) {
                LocalDate day = LocalDate.now().plusDays(i);
                List<Store.Course> list = onDay(s, t, day);
                int st = 0;
                if (!list.isEmpty()) {
                    st = 2;
                    for (Store.Course c : list) {
                        if (c.status != 3) {
                            st = 1;
                        }
                    }
                }
                week.add(obj("status", st, "inteval", i, "date", day.format(DateTimeFormatter.ofPattern("MM-dd"))));
            }
            return obj("week_course_status", week);
        });
        g.route(T + "queryAppointCourseList", r -> {
            Store.Teacher t = r.me();
            List<Object> list = new ArrayList<Object>();
            for (Store.Course c : onDay(s, t, LocalDate.now().plusDays(r.num("inteval", 0)))) {
                list.add(obj("appoint_course_type", c.course_type,
                        "yyw_info", c.course_type == 4 ? null : yywInfo(s, c),
                        "wkt_info", c.course_type == 4 ? wktInfo(c) : null));
            }
            return obj("appoint_course_list", list);
        });
        g.route(T + "cancelAppointCourse", r -> {
            Store.Teacher t = r.me();
            Store.Course c = s.course(r.need("course_id", "课程"));
            if (!t.teacher_id.equals(c.teacher_id)) {
                throw new Gateway.ApiError(2003, "不是您的课程");
            }
            if (status(c) != 0 && status(c) != 1) {
                throw new Gateway.ApiError(2004, "课程已开始或已结束，不能取消");
            }
            if (c.course_type == 4) {
                for (String id : c.joined) {
                    ApiAccount.refund(s, id, c.fee_scale, t);
                }
            }
            c.status = 5;
            return null;
        });
        g.route(T + "queryYywInfo", r -> subList(s, s.course(r.need("course_id", "课程")), r.me().teacher_id));
        g.route(T + "queryWktInfo", r -> wktList(s, s.course(r.need("course_id", "课程")), r.me().teacher_id));
        g.route(T + "startTutor", r -> {
            Store.Teacher t = r.me();
            Store.Course c = s.course(r.need("course_id", "课程"));
            if (!t.teacher_id.equals(c.teacher_id)) {
                throw new Gateway.ApiError(2003, "不是您的课程");
            }
            if (c.status == 3 || c.status == 4 || c.status == 5) {
                throw new Gateway.ApiError(2005, "课程已结束");
            }
            if (c.status != 2) {
                c.status = 2;
                c.started_ms = System.currentTimeMillis();
            }
            return null;
        });
        g.route(T + "finishTutor", r -> {
            Store.Course c = s.course(r.need("course_id", "课程"));
            if (r.me == null && c.course_type == 1 && asker(s, r).equals(c.asker_id)) {
                c.askerEnded = true;
                return null;
            }
            Store.Teacher t = r.me();
            if (!t.teacher_id.equals(c.teacher_id)) {
                throw new Gateway.ApiError(2003, "不是您的课程");
            }
            if (c.status == 3) {
                throw new Gateway.ApiError(2005, "课程已结束");
            }
            double amount = 0;
            int paid = 0;
            if (c.course_type != 4) {
                for (String id : c.joined) {
                    if (c.prepaid.contains(id) || s.pay(id, t, c.fee_scale, CourseName.of(c))) {
                        amount += c.fee_scale;
                        paid++;
                    }
                }
            } else {
                amount = c.fee_scale * c.joined.size();
                paid = c.joined.size();
            }
            long minutes = c.started_ms > 0 ? (System.currentTimeMillis() - c.started_ms) / 60000 : 0;
            c.status = 3;
            return obj("student_num", paid, "income", amount, "amount", amount,
                    "fee_scale", c.fee_scale + "币", "time", minutes + "分钟");
        });
        g.route(T + "queryMyYywList", r -> {
            Store.Teacher t = r.me();
            List<Object> all = new ArrayList<Object>();
            for (Store.Course c : s.courses.values()) {
                if ((c.course_type == 2 || c.course_type == 3) && t.teacher_id.equals(c.teacher_id)) {
                    all.add(0, subList(s, c, t.teacher_id));
                }
            }
            return obj("total_num", all.size(), "yyw_list", page(all, r));
        });
        g.route(T + "queryPkYywList", r -> {
            List<Object> list = new ArrayList<Object>();
            for (Store.Course c : s.courses.values()) {
                if (c.course_type == 3 && status(c) == 0) {
                    Map<String, Object> teacher = teacherBean(s, s.teachers.get(c.teacher_id), r.me);
                    // the app offers the teacher's fee_scale here as the price of joining
                    teacher.put("fee_scale", c.fee_scale);
                    list.add(obj("fight_course_info", obj("course_id", c.course_id, "course_time", c.course_time,
                            "fight_course_fee", c.fee_scale, "course_question", c.course_question),
                            "teacher_info", teacher));
                }
            }
            return list;
        });
        g.route(T + "queryYywList", r -> {
            String at = r.need("appoint_time", "预约时间");
            LocalDateTime when = time(at);
            if (when == null) {
                throw new Gateway.ApiError(1001, "预约时间格式不正确");
            }
            List<Object> all = new ArrayList<Object>();
            for (Store.Teacher t : s.teachers.values()) {
                if (t != r.me && (r.num("subject", 0) == 0 || r.num("subject", 0) == t.subject) && free(s, t, when)) {
                    all.add(obj("teacher_info", teacherBean(s, t, r.me)));
                }
            }
            return obj("total_num", all.size(), "yyw_list", page(all, r));
        });
        g.route(T + "publishWkt", r -> {
            Store.Teacher t = r.me();
            r.need("course_name", "课程名称");
            if (time(r.need("course_time", "上课时间")) == null) {
                throw new Gateway.ApiError(1001, "上课时间格式不正确");
            }
            r.need("period_low", "适用年级");
            Store.Course c = s.newCourse(4);
            c.teacher_id = t.teacher_id;
            editWkt(c, r);
            c.free_code = Integer.toString(100000 + (int) (Math.random() * 900000));
            return obj("course_id", c.course_id);
        });
        g.route(T + "editWkt", r -> {
            Store.Teacher t = r.me();
            Store.Course c = s.course(r.need("course_id", "课程"));
            if (!t.teacher_id.equals(c.teacher_id) || c.course_type != 4) {
                throw new Gateway.ApiError(2003, "不是您的课程");
            }
            editWkt(c, r);
            return null;
        });
        g.route(T + "queryMyWktList", r -> {
            Store.Teacher t = r.me();
            List<Object> all = new ArrayList<Object>();
            for (Store.Course c : s.courses.values()) {
                if (c.course_type == 4 && t.teacher_id.equals(c.teacher_id)) {
                    all.add(0, wktInfo(c));
                }
            }
            return obj("total_num", all.size(), "wkt_list", page(all, r));
        });
        g.route(T + "queryWktList", r -> {
            List<Object> all = new ArrayList<Object>();
            String search = r.str("searchvalue");
            for (Store.Course c : s.courses.values()) {
                LocalDateTime ct = time(c.course_time);
                if (c.course_type == 4 && c.status == 0 && (search.isEmpty() || c.course_name.contains(search))
                        && (r.str("subject").isEmpty() || r.str("subject").equals(String.valueOf(s.teachers.get(c.teacher_id).subject)))
                        && (r.str("starttime").isEmpty() || ct == null || !ct.toLocalDate().isBefore(LocalDate.parse(r.str("starttime"), DateTimeFormatter.ofPattern("yyyy-M-d"))))) {
                    all.add(wktList(s, c, ""));
                }
            }
            return obj("total_num", all.size(), "wkt_list", page(all, r));
        });
        g.route(T + "publishJsw", r -> {
            String askerId = asker(s, r);
            String title = r.need("title", "标题");
            Store.Course c = s.newCourse(1);
            c.asker_id = askerId;
            c.title = title;
            c.content = r.str("content");
            c.period = r.str("period");
            c.subject = r.num("subject", 0);
            c.img_list = r.p.has("img_list") ? r.p.get("img_list") : new ArrayList<Object>();
            c.publish_time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            c.joined.add(askerId);
            return obj("course_id", c.course_id);
        });
        g.route(T + "queryJswListEx", r -> {
            Store.Teacher t = r.me();
            Store.Course mine = grabbed(s, t);
            if (mine != null) {
                int shown = t.teacher_id.equals(mine.teacher_id) ? mine.status : 0;
                return obj("type", 0, "already_grab_result", jswItem(s, mine, shown, t.teacher_id));
            }
            List<Object> open = new ArrayList<Object>();
            for (Store.Course c : s.courses.values()) {
                if (c.course_type == 1 && c.status == 0) {
                    open.add(0, jswItem(s, c, 0, t.teacher_id));
                }
            }
            return obj("type", 1, "can_grab_result", page(open, r));
        });
        g.route(T + "grab", r -> {
            Store.Teacher t = r.me();
            Store.Course c = s.course(r.need("course_id", "问题"));
            if (c.course_type != 1 || c.status != 0) {
                throw new Gateway.ApiError(2006, "该问题已被接单");
            }
            if (!c.grabbers.contains(t.teacher_id)) {
                c.grabbers.add(t.teacher_id);
            }
            return null;
        });
        g.route(T + "grabConfirm", r -> {
            Store.Teacher t = r.me();
            Store.Course last = null;
            for (Store.Course c : s.courses.values()) {
                if (c.course_type == 1 && c.grabbers.contains(t.teacher_id) && !c.askerEnded) {
                    last = c;
                }
            }
            if (last == null) {
                throw new Gateway.ApiError(2007, "没有抢单记录");
            }
            boolean chosen = t.teacher_id.equals(last.teacher_id) && last.status != 4;
            if (!chosen && last.status != 0) {
                last.confirmed.add(t.teacher_id);
            }
            return obj("grab_status", chosen ? 0 : 1, "live_info", chosen ? s.live(last, t.teacher_id) : null);
        });
        g.route(T + "queryJswAcceptTeacherList", r -> {
            List<Object> list = new ArrayList<Object>();
            for (String id : s.course(r.need("course_id", "问题")).grabbers) {
                list.add(teacherBean(s, s.teachers.get(id), r.me));
            }
            return list;
        });
        g.route(T + "queryJswAcceptTeacherNum", r -> obj("teacher_num", s.course(r.need("course_id", "问题")).grabbers.size()));
        g.route(T + "selectJswTeacher", r -> {
            String askerId = asker(s, r);
            Store.Course c = s.course(r.need("course_id", "问题"));
            String tid = r.need("teacher_id", "老师");
            if (!askerId.equals(c.asker_id) || c.status != 0 || !c.grabbers.contains(tid)) {
                throw new Gateway.ApiError(2008, "不能选择该老师");
            }
            Store.Teacher t = s.teachers.get(tid);
            if (!ApiAccount.canPay(s, askerId, t.jsw_fee_scale)) {
                return obj("balance_not_enough", 1);
            }
            c.teacher_id = tid;
            c.fee_scale = t.jsw_fee_scale;
            c.status = 1;
            return obj("balance_not_enough", 0, "live_info", s.live(c, askerId));
        });
        g.route(T + "queryJswInfo", r -> {
            Store.Course c = s.course(r.need("course_id", "问题"));
            return jswItem(s, c, c.status, r.me().teacher_id);
        });
        g.route(T + "cancelJsw", r -> {
            String askerId = asker(s, r);
            Store.Course c = s.course(r.need("course_id", "问题"));
            if (!askerId.equals(c.asker_id) || c.status == 3) {
                throw new Gateway.ApiError(2009, "不能取消该问题");
            }
            c.status = 4;
            return null;
        });
        g.route(T + "queryNewJswInfo", r -> {
            String askerId = asker(s, r);
            Store.Course found = null;
            for (Store.Course c : s.courses.values()) {
                if (c.course_type == 1 && askerId.equals(c.asker_id) && c.status <= 2) {
                    found = c;
                }
            }
            return found == null ? obj("exist_flag", 0) : obj("exist_flag", 1, "jsw_info", jswInfo(found, found.status), "live_info", s.live(found, askerId));
        });
        g.route(T + "queryMyJswList", r -> {
            Store.Teacher t = r.me();
            List<Object> all = new ArrayList<Object>();
            for (Store.Course c : s.courses.values()) {
                if (c.course_type == 1 && t.teacher_id.equals(c.teacher_id)) {
                    all.add(0, jswItem(s, c, c.status, t.teacher_id));
                }
            }
            return obj("jsw_total_num", all.size(), "jsw_list", page(all, r));
        });
        g.route(T + "rewardSetting", r -> {
            Store.Course c = s.course(r.need("course_id", "课程"));
            c.allow_reward = !c.allow_reward;
            return new Gateway.Said(null, c.allow_reward ? "已开启打赏" : "已关闭打赏");
        });
        g.route(T + "queryCourseFeeConfig", r -> obj("jsw_fee_scale", String.valueOf((int) r.me().jsw_fee_scale),
                "yyw_fee_scale", String.valueOf((int) r.me().yyw_fee_scale)));
        g.route(T + "editCourseFeeConfig", r -> {
            Store.Teacher t = r.me();
            double fee = r.dbl("fee_scale");
            if (fee <= 0) {
                throw new Gateway.ApiError(1001, "课时费必须大于0");
            }
            if (r.num("course_type", 1) == 1) {
                t.jsw_fee_scale = fee;
            } else {
                t.yyw_fee_scale = fee;
            }
            return null;
        });
    }

    /** Bookable at this time: inside a slot the teacher opened (any time when none is set) and not taken by a course. */
    static boolean free(Store s, Store.Teacher t, LocalDateTime when) {
        java.util.Set<String> open = ApiAccount.CHECKED_SLOTS.get(t.teacher_id);
        if (open != null && !open.isEmpty()) {
            boolean in = false;
            String hm = String.format("%02d:%02d", when.getHour(), when.getMinute());
            for (Map.Entry<String, com.google.gson.JsonElement> part : s.seed.getAsJsonObject("schedule").entrySet()) {
                for (com.google.gson.JsonElement e : part.getValue().getAsJsonArray()) {
                    com.google.gson.JsonObject slot = e.getAsJsonObject();
                    in |= open.contains(slot.get("schedule_id").getAsString())
                            && hm.compareTo(slot.get("start_time").getAsString()) >= 0 && hm.compareTo(slot.get("end_time").getAsString()) < 0;
                }
            }
            if (!in) {
                return false;
            }
        }
        for (Store.Course c : s.courses.values()) {
            if (t.teacher_id.equals(c.teacher_id) && c.status < 3 && when.equals(time(c.course_time))) {
                return false;
            }
        }
        return true;
    }

    static void editWkt(Store.Course c, Gateway.Req r) {
        if (!r.str("course_name").isEmpty()) {
            c.course_name = r.str("course_name");
        }
        if (time(r.str("course_time")) != null) {
            c.course_time = r.str("course_time");
        }
        if (!r.str("fee_scale").isEmpty()) {
            c.fee_scale = r.dbl("fee_scale");
        }
        if (r.p.has("intro_img_json_array") && r.p.get("intro_img_json_array").isJsonPrimitive()) {
            r.p.add("intro_img_json_array", com.google.gson.JsonParser.parseString(r.str("intro_img_json_array")));
        }
        if (!r.str("course_des").isEmpty()) {
            c.course_des = r.str("course_des");
        }
        if (!r.str("cover_img_url").isEmpty()) {
            c.cover_img_url = r.str("cover_img_url");
        }
        if (r.p.has("intro_img_json_array") && r.p.get("intro_img_json_array").isJsonArray()) {
            c.intro_img_json_array = r.p.get("intro_img_json_array");
        }
        if (!r.str("period_low").isEmpty()) {
            c.period_low = r.str("period_low");
            c.period_high = r.str("period_high");
        }
    }

    /** The text a ledger line gives for a course. */
    static class CourseName {
        static String of(Store.Course c) {
            switch (c.course_type) {
                case 1:
                    return "即时问课时费";
                case 3:
                    return "拼课课时费";
                case 4:
                    return "微课堂课时费";
                default:
                    return "1对1课时费";
            }
        }
    }
}

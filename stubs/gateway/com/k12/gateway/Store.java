/* Part of the gateway stand-in (see Gateway): the in-memory store the requests change, filled at
 * start from the seed file with the records the app never creates. */
package com.k12.gateway;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    public static final int TOKEN_INVALID = 4000;
    public static final int NO_USER = 4101;
    public static final int BAD_PAY_PWD = 3008;
    private final SecureRandom random = new SecureRandom();

    public static class Teacher {
        public String teacher_id;
        public String teacher_no;
        public String mobile = "";
        public String password = "";
        public String name = "";
        public String head_img_url = "";
        public String gender = "3";
        public String city_id = "";
        public String city_name = "";
        public String school = "";
        public String grade = "";
        public int subject;
        public String period_low = "";
        public String period_high = "";
        public int cert_result;
        public String cert_img_url = "";
        public String honor = "";
        public String intro = "";
        public double balance;
        public double total_income;
        public double total_expense;
        public float teacher_stars = 5;
        public int zan_num;
        public double jsw_fee_scale = 20;
        public double yyw_fee_scale = 50;
        public String pay_pwd;
        public boolean disturb;
        public String inviter;
        public final Map<String, String> openIds = new HashMap<String, String>();
    }

    public static class Student {
        public String student_id;
        public String student_no;
        public String student_name;
        public String student_grade;
        public String student_head_img_url = "";
        public String school = "";
        public String area = "";
        public String token;
        public double balance;
    }

    /**
     * A course of any kind: 1 instant question (jsw), 2 one-to-one and 3 group appointment (yyw),
     * 4 micro-class (wkt). Status: 0 waiting, 1 taken, 2 started, 3 ended, 4 cancelled by the
     * student, 5 cancelled by the teacher.
     */
    public static class Course {
        public String course_id;
        public int course_type;
        public String teacher_id;
        public String asker_id;
        public String course_time = "";
        public String course_question = "";
        public int status;
        public long started_ms;
        public double fee_scale;
        public boolean allow_reward = true;
        public String live_id;
        public String free_code = "";
        public String course_name = "";
        public String course_des = "";
        public String cover_img_url = "";
        public Object intro_img_json_array = new ArrayList<Object>();
        public String period_low = "";
        public String period_high = "";
        public String title = "";
        public String content = "";
        public String period = "";
        public int subject;
        public Object img_list = new ArrayList<Object>();
        public String publish_time = "";
        public final List<String> grabbers = new ArrayList<String>();
        /** grabbers that have asked for the student's choice (T/grabConfirm) */
        public final List<String> confirmed = new ArrayList<String>();
        public final List<String> joined = new ArrayList<String>();
        /** an instant class the student has ended: the teacher's app then ends it too */
        public boolean askerEnded;
        /** who paid on joining (through payXt): the end of the class charges them nothing more */
        public final List<String> prepaid = new ArrayList<String>();
    }

    /** A school course (xt): a recording with a fee to play and a fee to download. */
    public static class SchoolCourse {
        public String course_id;
        public String owner_id;
        public String name;
        public String des = "";
        public int content_type;
        public double play_fee;
        public double download_fee;
        public String period = "";
        public int subject;
        public String play_url;
        public String create_time = "";
        public String cover_img_url = "";
        public int play_num;
        public boolean allow_reward = true;
        public final java.util.Set<String> players = new java.util.HashSet<String>();
        public final java.util.Set<String> downloaders = new java.util.HashSet<String>();
    }

    public final Map<String, SchoolCourse> school = new LinkedHashMap<String, SchoolCourse>();
    public final Map<String, Teacher> teachers = new LinkedHashMap<String, Teacher>();
    public final Map<String, Course> courses = new LinkedHashMap<String, Course>();
    private int nextCourse = 50001;

    public Course newCourse(int type) {
        Course c = new Course();
        c.course_id = String.valueOf(nextCourse++);
        c.course_type = type;
        c.live_id = "room-" + c.course_id;
        courses.put(c.course_id, c);
        return c;
    }

    public Course course(String id) {
        Course c = courses.get(id);
        if (c == null) {
            throw new Gateway.ApiError(2001, "课程不存在");
        }
        return c;
    }
    public final Map<String, Student> students = new LinkedHashMap<String, Student>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    public JsonObject seed = new JsonObject();
    private int nextNo = 100001;

    public static Store seeded(File seedFile) throws IOException {
        Store s = new Store();
        s.seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (com.google.gson.JsonElement e : s.seed.getAsJsonArray("students")) {
            Student st = Gateway.GSON.fromJson(e, Student.class);
            s.students.put(st.student_id, st);
        }
        for (com.google.gson.JsonElement e : s.seed.getAsJsonArray("teachers")) {
            Teacher t = Gateway.GSON.fromJson(e, Teacher.class);
            s.teachers.put(t.teacher_id, t);
        }
        for (com.google.gson.JsonElement e : s.seed.getAsJsonArray("school_courses")) {
            SchoolCourse x = Gateway.GSON.fromJson(e, SchoolCourse.class);
            s.school.put(x.course_id, x);
        }
        return s;
    }

    public Teacher byToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : teachers.get(id);
    }

    public Student studentByToken(String token) {
        for (Student s : students.values()) {
            if (s.token != null && s.token.equals(token)) {
                return s;
            }
        }
        return null;
    }

    public Teacher byMobile(String mobile) {
        for (Teacher t : teachers.values()) {
            if (t.mobile.equals(mobile)) {
                return t;
            }
        }
        return null;
    }

    public Teacher byOpenId(String loginType, String openId) {
        for (Teacher t : teachers.values()) {
            if (openId.equals(t.openIds.get(loginType))) {
                return t;
            }
        }
        return null;
    }

    public Teacher newTeacher(String mobile) {
        Teacher t = new Teacher();
        t.teacher_stars = 5;
        t.teacher_no = String.valueOf(nextNo++);
        t.teacher_id = "T" + t.teacher_no;
        t.mobile = mobile == null ? "" : mobile;
        teachers.put(t.teacher_id, t);
        return t;
    }

    /** A new token for t; the earlier ones stop working. */
    public String login(Teacher t) {
        tokens.values().removeIf(id -> id.equals(t.teacher_id));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, t.teacher_id);
        return token;
    }

    public void logout(String token) {
        tokens.remove(token);
    }

    /** Makes a six-digit code for the mobile; it is printed, as an SMS would carry it. */
    public String sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("gateway SMS to " + mobile + ": " + code);
        return code;
    }

    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Checks the code and uses it up. */
    public boolean useCode(String mobile, String code) {
        if (code != null && code.equals(codes.get(mobile))) {
            codes.remove(mobile);
            return true;
        }
        return false;
    }

    /** The teacher as the app's UserBean. */
    public Map<String, Object> userBean(Teacher t, String token) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        if (token != null) {
            m.put("token", token);
        }
        m.put("teacher_id", t.teacher_id);
        m.put("teacher_no", t.teacher_no);
        m.put("name", t.name);
        m.put("head_img_url", t.head_img_url);
        m.put("mobile", t.mobile);
        m.put("gender", t.gender);
        m.put("grade", t.grade);
        m.put("city_id", t.city_id);
        m.put("city_name", t.city_name);
        m.put("school", t.school);
        m.put("subject", t.subject);
        m.put("period_low", t.period_low);
        m.put("period_high", t.period_high);
        m.put("cert_result", t.cert_result);
        m.put("cert_img_url", t.cert_img_url);
        m.put("honor", t.honor);
        m.put("intro", t.intro);
        m.put("balance", t.balance);
        m.put("teacher_stars", t.teacher_stars);
        m.put("isFillInfo", t.name.isEmpty() || t.period_low.isEmpty() ? 1 : 0);
        m.put("bind_mobile_status", t.mobile.isEmpty() ? "0" : "1");
        return m;
    }

    /** Who asked or booked: a student, or a teacher using the app's student screens. */
    public Map<String, Object> asker(String id) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        Student st = students.get(id);
        Teacher t = teachers.get(id);
        m.put("student_id", id);
        m.put("student_no", st != null ? st.student_no : t != null ? t.teacher_no : "");
        m.put("student_name", st != null ? st.student_name : t != null ? t.name : "");
        m.put("student_grade", st != null ? st.student_grade : t != null ? t.grade : "");
        m.put("student_head_img_url", st != null ? st.student_head_img_url : t != null ? t.head_img_url : "");
        m.put("school", st != null ? st.school : t != null ? t.school : "");
        m.put("area", st != null ? st.area : t != null ? t.city_name : "");
        return m;
    }

    /** Moves coins from the asker (student or teacher) to the teacher; false when too few. */
    public boolean pay(String payerId, Teacher to, double amount, String reason) {
        Student st = students.get(payerId);
        Teacher tp = teachers.get(payerId);
        double have = st != null ? st.balance : tp != null ? tp.balance : 0;
        if (have < amount) {
            return false;
        }
        if (st != null) {
            st.balance -= amount;
        } else if (tp != null) {
            tp.balance -= amount;
            tp.total_expense += amount;
            record(tp, 1, -amount, reason, to == null ? "" : to.name);
        }
        if (to != null) {
            to.balance += amount;
            to.total_income += amount;
            record(to, 0, amount, reason, st != null ? st.student_name : tp != null ? tp.name : "");
        }
        return true;
    }

    /** A line of a teacher's ledger: opt_type 0 income, 1 expense. */
    public final List<Map<String, Object>> ledger = new ArrayList<Map<String, Object>>();
    private int nextTrade = 70001;

    public void record(Teacher t, int optType, double amount, String reason, String from) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("teacher_id", t.teacher_id);
        m.put("opt_type", optType);
        m.put("trade_no", "TR" + (nextTrade++));
        m.put("user_name", from);
        m.put("change_amount", (amount >= 0 ? "+" : "") + amount);
        m.put("change_reason", reason);
        m.put("change_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        ledger.add(0, m);
    }

    /** The live room of a course for the user with this id. */
    public Map<String, Object> live(Course c, String userId) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("live_id", c.live_id);
        m.put("live_user_id", Math.abs((long) (userId + c.course_id).hashCode()) + 1);
        m.put("live_user_token", "tok-" + c.course_id);
        return m;
    }

    public static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<Object>();
        for (Object o : items) {
            l.add(o);
        }
        return l;
    }
}

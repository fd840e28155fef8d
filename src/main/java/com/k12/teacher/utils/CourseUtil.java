package com.k12.teacher.utils;

import com.k12.teacher.common.GlobaleParms;

/** Names for the codes the gateway sends: subjects, grades, course types, gender, certificates. */
public class CourseUtil {
    /** Subjects 1 to 9, in code order. */
    public static final String[] mSubject = {"语文", "数学", "外语", "政治", "地理", "历史", "物理", "化学", "生物"};
    private static final String[] GRADES = {"幼升小", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
            "七年级", "八年级", "九年级", "高一", "高二", "高三"};
    private static final String[] CERTS = {"普通", "专业", "特约"};
    private static final String[] SEXES = {"男", "女", "保密"};

    public static String getSubject(int subject) {
        return PublicTool.getUserSubject(subject);
    }

    /** Grade 0 (preschool) to 12 (高三), given as numeric text. */
    public static String getPeriod(String grade) {
        try {
            int g = Integer.parseInt(grade.trim());
            return g >= 0 && g < GRADES.length ? GRADES[g] : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** 1 instant, 2 one-to-one, 3 group, 4 micro-class, 5 school course. */
    public static String getCourseType(int type) {
        return type >= 1 && type <= GlobaleParms.CourseType.length ? GlobaleParms.CourseType[type - 1] : "";
    }

    /** 0 standard, 1 professional, 2 special teacher. */
    public static String getCreat(int cert) {
        return cert >= 0 && cert < CERTS.length ? CERTS[cert] : "";
    }

    /** 1 male, 2 female, 3 not told. */
    public static String getSex(int sex) {
        return sex >= 1 && sex <= SEXES.length ? SEXES[sex - 1] : "";
    }
}

package com.k12.teacher.utils;

public class RegUtil
{
    //手机号验证
    public static boolean isMobileNum(String number)
    {
        // matches() tests the whole string, so this accepts exactly 11 digits starting with 1 and
        // a second digit from 3 to 9. A null number throws NullPointerException.
        String reg = "^1[3-9][0-9]{9}$";
        return number.matches(reg);
    }

    //qq号验证
    public static boolean isQQNum(String number)
    {
        // With matches() there is no need for anchors. This accepts 5 to 15 digits with no leading
        // zero.
        String reg = "[1-9][0-9]{4,14}";
        return number.matches(reg);
    }

    //关键字验证（与qq号规则相同）
    public static boolean isKeyWord(String number)
    {
        String reg = "[1-9][0-9]{4,14}";
        return number.matches(reg);
    }

    //判断用户昵称是否合法
    public static boolean isNewName(String name)
    {
        String regex = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
        return name.matches(regex);
    }
}

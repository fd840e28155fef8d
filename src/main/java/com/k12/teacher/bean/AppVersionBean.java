/*
 * Plain holder of five public String fields, with no logic or defaults.
 */
package com.k12.teacher.bean;

public class AppVersionBean {
    public String version;
    public String version_url;
    public String updatemode;
    public String version_des;
    public String timediff;
}

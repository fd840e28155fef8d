package com.k12.teacher.bean.subscribe;

public class LiveBean {
    public String live_id;
    public long live_user_id;
    public String  live_user_token;
}

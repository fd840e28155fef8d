/*
 * Serializable live-session identity: a String id, a long user id and a token string.
 */
package com.k12.teacher.bean.subscribe;

import java.io.Serializable;

public class LiveBean implements Serializable {
    public String live_id;
    public long live_user_id;
    public String  live_user_token;
}

/*
 * Groups an Intent with the request and result codes that Android's onActivityResult receives.
 */
package com.k12.teacher.bean.subscribe;

import android.content.Intent;

public class Result {
    public Intent  data;
    public int requestCode;
    public int resultCode;
}

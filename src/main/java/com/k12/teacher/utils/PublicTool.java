/*
 * Shared helpers for the teacher app. The low-balance dialog's button closes the dialog and then
 * opens SecondAct through BaseFragment.Builder. getUserSubject maps a subject number to its name.
 * dealErrorCode turns certain server error codes into LocalCenter messages and closes every open
 * dialog through PTDialogProfig.
 */
package com.k12.teacher.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.k12.teacher.R;
import com.k12.teacher.activity.SecondAct;
import com.k12.teacher.utils.PTTools.PTDialogProfig;
import com.k12.teacher.view.PTView.PTDialogView;

import z.frame.BaseFragment;
import z.frame.LocalCenter;

/**
 * 项目里面公共使用的代码
 */
public class PublicTool
{
    /**
     * 提示用户余额不足，并跳转到充值页面
     * @param activity 当前的Activity
     */
    public static void showNOEnoughtMoneyAler(final Activity activity)
    {
        // Declared final so the click listener can dismiss this same dialog before it navigates
        // away.
        final PTDialogView dialogView = new PTDialogView(activity);
        View alertView = activity.getLayoutInflater().inflate(R.layout.no_enough_money_alert, null);
        Button btn = (Button) alertView.findViewById(R.id.chargeBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialogView.dismiss();
                new BaseFragment.Builder(activity, SecondAct.class, 7100).with("isBack",true).show();
            }
        });
        dialogView.showDialog(alertView);
    }

    /**
     * 获取老师学科
     * @param sub Int类型
     * @return 返回学科的名字
     */
    public static String getUserSubject(int sub){
        // Codes below 1 give an empty string. Code 11 is handled on its own. Codes 10 and 12 and
        // up are past the nine-entry array, so they also give an empty string.
        if(sub < 1 ){
            return "";
        }
        if(sub == 11){
            return "其他";
        }
        String[] subject = new String[]{"语文","数学","外语","政治","地理","历史","物理","化学","生物"};
        if(sub > subject.length){
            return "";
        }


        // Codes count from 1. For example, 1 gives 语文 and 9 gives 生物.
        return subject[sub - 1];
    }

    //token失效时发送的消息
    public static final int TokenFaildKey = 999002;
    /**
     * Message sent when the error code is 4201 or 4101.
     */
    public static final int NoUserKey = 999003;
    /**
     * 处理错误码信息
     * @param err  错误码
     * @return 总是返回false
     */
    public static boolean dealErrorCode(int err)
    {
        // Each branch sends its message with two zero arguments and then dismisses all dialogs.
        // Other codes do nothing, and every call returns false.
        if(err == 4000)//token 失效
        {
            LocalCenter.send(TokenFaildKey, 0, 0);
            PTDialogProfig.dissMissAllDialog();
        }
        else if(err == 4201 || err == 4101)//用户不存在
        {
            LocalCenter.send(NoUserKey, 0, 0);
            PTDialogProfig.dissMissAllDialog();
        }
        return false;
    }
}

/*
 * Gathers server endpoint addresses as string constants: most are built on URL, the gateway base
 * plus /teacher, some on PublicURL, the base plus /public, and the share, about, help and privacy
 * pages use a fixed www host that ignores the gateway. GlobaleParms.URL is computed at run time,
 * so these values are fixed once, when this interface is first initialized, and later changes to
 * GlobaleParms.BaseURL never reach them.
 */
package com.k12.teacher.common;

/**
 * 类功能描述：系统链接
 *
 */
public interface ContantValue {
    public static final String URL = GlobaleParms.URL + "/teacher";
    /**
     * Prefixes the eight shared endpoints from F_CheckAppUpdate to F_queryCommonQuestionList; for
     * example, F_UploadFile resolves to the base plus /public/uploadFile.
     */
    public static final String PublicURL = GlobaleParms.URL + "/public";

    // app 分享地址
    public static final String F_AppShare = "http://www.school-app.example/androidshare.html?";
    // about us的地址
    public static final String F_AppAboutus = "http://www.school-app.example/appaboutus.html";
    // help的地址
    public static final String F_AppHelp = "http://www.school-app.example/apphelp.html";
    // 关于隐私
    public static final String F_AppUserPrivacy = "http://www.school-app.example/appuserprivacy.html";
    //微信分享完整拼客地址
    public static final String F_PKShare = "http://www.school-app.example/pinkeshare.html?";

    //检测是否存在app更新
    public static final String F_CheckAppUpdate = PublicURL + "/checkAppUpdate";

    /*获取短信验证、短信验证重新发送*/
    public static final String F_RegSms = PublicURL + "/getCheckCode";

    // 上传图片
    public static final String F_UploadFile = PublicURL + "/uploadFile";

    // 充值列表
    public static final String F_RechargeList = PublicURL + "/queryRechargePkgList";

    // 获取Banner列表
    public static final String F_QueryBannerList = PublicURL + "/queryBannerList";

    // push消息
    public static final String F_PushMessage = PublicURL + "/pushMessage";

    // 获取活动列表
    public static final String F_queryActList = PublicURL + "/queryActList";

    //获取常见问题
    public static final String F_queryCommonQuestionList = PublicURL + "/queryCommonQuestionList";

    /*注册*/
    public static final String F_Reg = URL + "/register";

    /*获取密码*/
    public static final String F_GetPassword = URL + "/getPassword";

    /*登录*/
    public static final String F_LOGIN = URL + "/login";

    /*第三方登陆*/
    public static final String F_THIRD_LOGIN = URL + "/loginByThird";

    /*第三方登陆绑定手机号码*/
    public static final String F_bindMobileByThird = URL + "/bindMobileByThird";

    // 登出
    public static final String F_LOGOUT = URL + "/logout";

    // 获取教师信息,编辑教师信息
    public static final String F_Info = URL + "/info";
    /**
     * Resolves to /teacher/edit under the base, a different endpoint from F_Info's /teacher/info.
     */
    public static final String F_Edit = URL + "/edit";


    // 设置密码
    public static final String F_SETPWD = URL + "/modifyPassword";
    /**
     * Account info and the account change list below are two separate paths,
     * /teacher/queryAccountInfo and /teacher/queryAccountChangeList.
     */
    public static final String F_QueryAccountInfo = URL + "/queryAccountInfo";

    public static final String F_QueryAccountChangeList = URL + "/queryAccountChangeList";

    public static final String F_Recharge = URL + "/recharge";



    /**
     * The three trade-password paths differ only in the verb before TradePwd: set, get and modify.
     */
    public static final String F_SetTradePwd = URL + "/setTradePwd";
    public static final String F_GetTradePwd = URL + "/getTradePwd";
    public static final String F_ModifyTradePwd = URL + "/modifyTradePwd";

    // 获取折扣券列表
    public static final String F_Coupon = URL + "/queryCouponList";



    // 开启消息免打扰
    public static final String F_DisturbSetting = URL + "/disturbSetting";

    // 查询可提现金额
    public static final String F_QueryCanCash = URL + "/queryCanCash";

    // 提现
    public static final String F_CashSubmit = URL + "/cashSubmit";

    public static final String F_QueryIndexData = URL + "/queryIndexData";

    public static final String F_QueryPkYywList = URL + "/queryPkYywList";

    /**
     * Resolves to /teacher/queryAppointCourseList; its cancel counterpart is F_CancelAppointCourse
     * just below.
     */
    public static final String F_QueryAppointCourseList = URL + "/queryAppointCourseList";

    // 老师接口，取消已抢预约课程
    public static final String F_CancelAppointCourse = URL + "/cancelAppointCourse";

    /**
     * F_QueryMyJswList and F_QueryJswList further down are different paths,
     * /teacher/queryMyJswList versus /teacher/queryJswList.
     */
    public static final String F_QueryMyJswList = URL + "/queryMyJswList";

    public static final String F_QueryNewJswInfo = URL + "/queryNewJswInfo";

    /**
     * Cancel and publish are sibling paths, /teacher/cancelJsw and /teacher/publishJsw.
     */
    public static final String F_CancelJsw = URL + "/cancelJsw";

    public static final String F_PublishJsw = URL + "/publishJsw";

    /**
     * Count form; the list form is the next constant, F_ChooseTeacher.
     */
    public static final String F_QueryJswAcceptTeacherNum = URL + "/queryJswAcceptTeacherNum";

    /**
     * Its path is /teacher/queryJswAcceptTeacherList, the list counterpart of the count path
     * above.
     */
    public static final String F_ChooseTeacher = URL + "/queryJswAcceptTeacherList";


    public static final String F_SelectJswTeacher = URL + "/selectJswTeacher";

    /**
     * Pairs with F_StartTutor further down: /teacher/finishTutor and /teacher/startTutor.
     */
    public static final String F_FinishTutor = URL + "/finishTutor";

    /**
     * F_QueryYywList, F_QueryMyYywList and F_QueryPkYywList are three distinct paths under
     * /teacher.
     */
    public static final String F_QueryYywList = URL + "/queryYywList";

    public static final String F_QueryYywInfo = URL + "/queryYywInfo";
    public static final String F_PublishYyw = URL + "/publishYyw";

    /**
     * The Wkt and Xt constants here each append a single segment; for example, F_PlayXt is the
     * base plus /teacher/playXt.
     */
    public static final String F_QueryWktList = URL + "/queryWktList";
    public static final String F_QueryWktInfo = URL + "/queryWktInfo";
    public static final String F_QueryXtList = URL + "/queryXtList";
    public static final String F_PlayXt = URL + "/playXt";
    public static final String F_ZanXt = URL + "/zanXt";

    /**
     * The six paths in this group all sit under /teacher; for example, F_CommentTeacher ends in
     * /commentTeacher.
     */
    public static final String F_QueryMyAttentTeacherList = URL + "/queryMyAttentTeacherList";
    public static final String F_QueryTeacherInfo = URL + "/queryTeacherInfo";
    public static final String F_ZanTeacher = URL + "/zanTeacher";
    public static final String F_QueryTeacherCommentList = URL + "/queryTeacherCommentList";
    public static final String F_CommentTeacher = URL + "/commentTeacher";
    public static final String F_AttentTeacher = URL + "/attentTeacher";

    // 支付接口
    public static final String F_Pay = URL + "/pay";

    /**
     * Distinct from F_RewardXt and F_RewardSetting: /teacher/reward, /teacher/rewardXt and
     * /teacher/rewardSetting are three separate paths.
     */
    public static final String F_Reward = URL + "/reward";

    /**
     * Query and edit of the fee config are separate paths, queryCourseFeeConfig and
     * editCourseFeeConfig.
     */
    public static final String F_QueryCourseFeeConfig = URL + "/queryCourseFeeConfig";

    public static final String F_EditCourseFeeConfig = URL + "/editCourseFeeConfig";
    public static final String F_QueryScheduleList = URL + "/queryScheduleList";
    /**
     * The Ex variant is its own path, /teacher/queryScheduleListEx, not a parameter of
     * F_QueryScheduleList.
     */
    public static final String F_QueryScheduleListEx = URL + "/queryScheduleListEx";

    public static final String F_EditSchedule = URL + "/editSchedule";

    /**
     * Publish and edit use different paths, /teacher/publishWkt and /teacher/editWkt.
     */
    public static final String F_PublishWkt = URL + "/publishWkt";
    public static final String F_EditWkt = URL + "/editWkt";

    public static final String F_QueryMyYywList = URL + "/queryMyYywList";

    public static final String F_QueryMyWktList = URL + "/queryMyWktList";

    public static final String F_QueryJswList = URL + "/queryJswList";

    /**
     * F_Grab and F_GrabConfirm are two separate paths, /teacher/grab and /teacher/grabConfirm.
     */
    public static final String F_Grab = URL + "/grab";

    public static final String F_GrabConfirm = URL + "/grabConfirm";

    /**
     * As with schedules, the Ex form is a distinct path, /teacher/queryJswListEx.
     */
    public static final String F_QueryJswListEx = URL + "/queryJswListEx";

    public static final String F_QueryJswInfo = URL + "/queryJswInfo";

    // 赏金设置
    public static final String F_RewardSetting = URL + "/rewardSetting";

    public static final String F_StartTutor = URL + "/startTutor";

    /**
     * Lower-case pay in both the name and the path, /teacher/payXt, which is distinct from F_Pay's
     * /teacher/pay.
     */
    public static final String F_payXt = URL + "/payXt";


    public static final String F_RewardXt = URL + "/rewardXt";

    public static final String F_FinishDownloadXt = URL + "/finishDownloadXt";

    public static final String F_QueryStudentInfo = URL + "/queryStudentInfo";

    public static final String F_ConfirmPay = "" + URL;

    //获取消息列表
    public static final String F_GET_MSG = URL + "/message/index/getMessageList";

    // 获取分享页面地址
    public static final String F_querySharePageContent = URL + "/querySharePageContent";

    /**
     * Resolves to the base plus /teacher/feedback.
     */
    public static final String F_feedback = URL + "/feedback";
    /**
     * 设置邀请码和邀请人邀请码
     */
    public static final String F_inviteCodeSetting=URL+"/inviteCodeSetting";
}

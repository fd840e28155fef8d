/*
 * Generic host that shows one page per launch, chosen by the kFID int in the intent extras, with
 * the whole extras bundle as that page's arguments. First creation pushes with animation type 0. A
 * recreation from saved state pushes nothing. A later intent delivered to the same instance
 * replaces the stored intent and pushes another page on top with type 2. Extras that are null
 * finish the activity at once. Each push is carried out at once rather than queued.
 */
package com.k12.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.k12.teacher.R;
import com.k12.teacher.frag.acc.AboutusFrag;
import com.k12.teacher.frag.acc.BusyIdleFrag;
import com.k12.teacher.frag.acc.CreatMirClassFrag;
import com.k12.teacher.frag.acc.EditMirClassFrag;
import com.k12.teacher.frag.acc.ImageFrag;
import com.k12.teacher.frag.acc.MsgSwitchFrag;
import com.k12.teacher.frag.acc.MyCollectFrag;
import com.k12.teacher.frag.acc.MyCouponFrag;
import com.k12.teacher.frag.acc.MyCourseFrag;
import com.k12.teacher.frag.acc.MySchoolFrag;
import com.k12.teacher.frag.acc.QuestionVc.CallCenterFrag;
import com.k12.teacher.frag.acc.ResetPwdFrag;
import com.k12.teacher.frag.acc.SettingFrag;
import com.k12.teacher.frag.acc.SetupCostFrag;
import com.k12.teacher.frag.acc.TeacherShareFrag;
import com.k12.teacher.frag.acc.WalletFrag;
import com.k12.teacher.frag.acc.WalletPwdFrag;
import com.k12.teacher.frag.acc.WalletRechargeFrag;
import com.k12.teacher.frag.acc.WalletRecordListFrag;
import com.k12.teacher.frag.acc.WalletSetPwdFrag;
import com.k12.teacher.frag.acc.WalletWXCashFrag;
import com.k12.teacher.frag.home.CommentListFrag;
import com.k12.teacher.frag.home.ConfirmPaymentFrag;
import com.k12.teacher.frag.home.FightCourseListFrag;
import com.k12.teacher.frag.home.TeacherFrag;
import com.k12.teacher.frag.login.CertFrag;
import com.k12.teacher.frag.login.CityFrag;
import com.k12.teacher.frag.login.ForgetPwdFrag;
import com.k12.teacher.frag.login.LoginNewFrag;
import com.k12.teacher.frag.login.PerfectInfoFrag;
import com.k12.teacher.frag.login.RegisterProtocolFrag;
import com.k12.teacher.frag.main.MsgFrag;
import com.k12.teacher.frag.school.PayDownFrag;
import com.k12.teacher.frag.school.RewardFrag;
import com.k12.teacher.frag.school.SchoolInfoFrag;
import com.k12.teacher.frag.school.SchoolSearchClassFrag;
import com.k12.teacher.frag.school.StudentFrag;
import com.k12.teacher.frag.subscribe.ChooseTeacherFrag;
import com.k12.teacher.frag.subscribe.MirClassFrag;
import com.k12.teacher.frag.subscribe.RealTimeFrag;
import com.k12.teacher.frag.subscribe.ScreeningFrag;
import com.k12.teacher.frag.subscribe.SearchMirClassFrag;
import com.k12.teacher.frag.subscribe.SelectSubjectFrag;
import com.k12.teacher.frag.subscribe.SettlementFrag;
import com.k12.teacher.frag.subscribe.SubscribeConfirmFrag;
import com.k12.teacher.frag.subscribe.SubscribeFrag;
import com.k12.teacher.utils.PTTools.PTGetImgTool;

import z.frame.BaseFragment;

public class SecondAct extends BaseActivity{

	private static final int ID_RECORD_FAIL = 1300;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cnt);
		mCntId = R.id.scr_cnt;
		// On recreation the fragment manager restores the existing pages, so pushing again here
		// would add a second copy.
		if (savedInstanceState == null) {
			intoModule(getIntent().getExtras(), 0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, including those from the pages, see the new
		// extras instead of the launch intent.
		setIntent(intent);
		// Type 2 is used only for pages added to a running instance; the first page uses 0.
		intoModule(intent.getExtras(), 2);
	}

	private void intoModule(Bundle extras, int aniType) {
		if (extras == null) {
			finish();
			return;
		}
		BaseFragment frg = null;
		FragmentManager fm = getSupportFragmentManager();
		// A missing kFID defaults to 12000, so extras without an id open LoginNewFrag. For
		// example, extras with kFID 4600 push WalletFrag, and those same extras, kFID included,
		// become its arguments.
		switch (extras.getInt("kFID", 12000)) {
			//我的模块
			case 4500:
				frg = new CallCenterFrag();
				break;
			case 5700:
				frg = new SettingFrag();
				break;
			case 7700:
				frg = new MsgSwitchFrag();
				break;
			case 5500:
				frg = new MsgFrag();
				break;
			case 9500:
				frg = new SelectSubjectFrag();
				break;
			case 9700:
				frg = new SchoolInfoFrag();
				break;
			case 9800:
				frg = new RewardFrag();
				break;
			case 9900:
				frg = new SearchMirClassFrag();
				break;
			case 10000:
				frg = new MySchoolFrag();
				break;
			case 11400:
				frg = new ImageFrag();
				break;
			// 4300 here maps to PerfectInfoFrag; PTSecondAct maps the same number to
			// FillUserInforFrag.
			case 4300:
				frg = new PerfectInfoFrag();
				break;
			case 10400:
				frg = new SetupCostFrag();
				break;
			case 10500:
				frg = new CreatMirClassFrag();
				break;
			case 10501:
				frg=new EditMirClassFrag();
				break;
			case 6800:
				frg=new CityFrag();
				break;
			case 4600:
				frg=new WalletFrag();
				break;
			case 6900:
				frg=new WalletRecordListFrag();
				break;
			case 7000:
				frg=new WalletWXCashFrag();
				break;
			case 7100:
				frg=new WalletRechargeFrag();
				break;
			case 7200:
				frg=new WalletSetPwdFrag();
				break;
			case 7300:
				frg=new WalletPwdFrag();
				break;
			case 7400:
				frg=new ForgetPwdFrag();
				break;
			case 6300:
				frg=new MyCollectFrag();
				break;
			case 7500:
				frg=new MyCouponFrag();
				break;
			case 7600:
				frg=new MyCourseFrag();
				break;
			case 7800:
				frg=new TeacherFrag();
				break;
			case 7900:
				frg=new CommentListFrag();
				break;
			case 8000:
				frg=new FightCourseListFrag();
				break;
			case 10300:
				frg=new TeacherShareFrag();
				break;
			case 8600:
				frg = new ChooseTeacherFrag();
				break;
			case 10800:
				frg=new SettlementFrag();
				break;
			case 10700:
				frg=new StudentFrag();
				break;
			case 6500:
				frg=new RegisterProtocolFrag();
				break;
			case 6700:
				frg=new AboutusFrag();
				break;
			case 11900:
				frg=new SchoolSearchClassFrag();
				break;
			case 10600:
				frg=new BusyIdleFrag();
				break;
			case 10200:
				frg = new CertFrag();
				break;
			// This case is also the default above, so login is shown both for an explicit 12000
			// and for a missing id.
			case 12000:
				frg = new LoginNewFrag();
				break;
			case 6600:
				frg = new ResetPwdFrag();
				break;
			case 8100:
				frg =new ConfirmPaymentFrag();
				break;
			case 8900:
				frg =new PayDownFrag();
				break;
			case 8700:
				frg =new SubscribeConfirmFrag();
				break;
			case 8800:
				frg =new ScreeningFrag();
				break;
			case 8300:
				frg = new RealTimeFrag();
				break;
			case 8400:
				frg = new SubscribeFrag();
				break;
			case 8500:
				frg = new MirClassFrag();
				break;
		}
		// The page gets the full bundle, including kFID and any other extras the caller put in.
		frg.setArguments(extras);
		pushFragment(frg, aniType);

		// Runs any transaction pushFragment queued right away, instead of on a later main-loop
		// pass. The new page is then attached before onCreate or onNewIntent returns.
		fm.executePendingTransactions();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super first lets FragmentActivity dispatch the result to its fragments; PTGetImgTool
		// then sees the same request code, result code and data.
		super.onActivityResult(requestCode, resultCode, data);
		if (PTGetImgTool.onActivityResult(requestCode, resultCode, data))
			return;
	}
}

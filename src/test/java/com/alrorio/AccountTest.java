package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dravetec.db.SQLiteManager;
import com.dravetec.my.activity.CodeLoginActivity;
import com.dravetec.my.activity.ForgotPwdActivity;
import com.dravetec.my.activity.LoginActivity;
import com.dravetec.my.activity.RegisterCompayActivity;
import com.zalrador.SigninMainActivity;
import com.zalrador.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs (issue 3), each through its screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ScreenTest {
	private static final String MOBILE = "13800138000";

	@Test
	public void registerCompanyLandsLoggedIn() {
		Activity login = openLogin();
		login.findViewById(R.id.btn_reg_company).performClick();
		Activity reg = Screens.next(login);
		assertEquals(RegisterCompayActivity.class, reg.getClass());

		type(reg, R.id.et_phonenum, MOBILE);
		reg.findViewById(R.id.btn_getcode).performClick();
		waitToast("验证码已发送到" + MOBILE);
		type(reg, R.id.et_companyname, "星河科技");
		type(reg, R.id.et_personname, "张三");
		type(reg, R.id.et_loginpwd, "abc123");
		type(reg, R.id.et_nextpwd, "abc123");
		type(reg, R.id.et_code, server.getLastCode(MOBILE));
		reg.findViewById(R.id.button_register_btn).performClick();

		assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.img_submit) != null, 5000));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("恭喜您企业[星河科技]注册成功", ((TextView) done.findViewById(R.id.tv_message)).getText().toString());
		done.findViewById(R.id.img_submit).performClick();
		assertEquals(SigninMainActivity.class, Screens.next(reg).getClass());
		assertTrue(login.isFinishing() && reg.isFinishing());
		// 本地保存的是企业码（与登录、加入企业一致）和姓名
		assertEquals(server.getCompanyCode("星河科技"), SharedPreferencesUtil.readCompanyid(reg));
		assertEquals("张三", SharedPreferencesUtil.getMyUserName(reg));
		assertEquals("abc123", server.getPassword(MOBILE));
	}

	@Test
	public void joinCompanyWithCodeLandsLoggedIn() {
		String code = server.addCompany("星河科技", "张三", "13900000000", "admin1");
		server.invite(code, MOBILE);
		Activity login = openLogin();
		login.findViewById(R.id.txtcodeLogin).performClick();
		Activity join = Screens.next(login);
		assertEquals(CodeLoginActivity.class, join.getClass());

		type(join, R.id.et_phonenum, MOBILE);
		join.findViewById(R.id.btn_getcode).performClick();
		waitToast("验证码已发送到" + MOBILE);
		type(join, R.id.et_personname, "李四");
		type(join, R.id.et_companyname, code);
		type(join, R.id.et_loginpwd, "pwd456");
		type(join, R.id.et_nextpwd, "pwd456");
		type(join, R.id.et_code, server.getLastCode(MOBILE));
		join.findViewById(R.id.btn_ok).performClick();

		Activity main = waitNext(join);
		assertEquals(SigninMainActivity.class, main.getClass());
		assertTrue(server.isMember(code, MOBILE));
		assertEquals(code, SharedPreferencesUtil.readCompanyid(join));
		assertEquals("李四", SharedPreferencesUtil.getMyUserName(join));
	}

	@Test
	public void loginAsksCompanyCodeStoresPhoneBookAndRemembers() {
		server.addCompany("星河科技", "王五", MOBILE, "pwd789");
		String second = server.addCompany("云帆贸易", "王五", MOBILE, "pwd789");
		Activity login = openLogin();
		type(login, R.id.et_numb, MOBILE);
		type(login, R.id.et_passw, "pwd789");
		login.findViewById(R.id.ck_rembernumb1).performClick();
		login.findViewById(R.id.btn_login).performClick();
		// 属于两个企业：服务器要企业码（status 1），企业码一栏出现
		waitToast("您已加入多个企业，请输入企业码");
		assertEquals(View.VISIBLE, login.findViewById(R.id.company_id_ll).getVisibility());
		type(login, R.id.et_companyid, second);
		login.findViewById(R.id.btn_login).performClick();

		Activity main = waitNext(login);
		assertEquals(SigninMainActivity.class, main.getClass());
		assertEquals("true", main.getIntent().getStringExtra("jiancha"));
		assertEquals("王五", SharedPreferencesUtil.getMyUserName(main));
		String userid = SharedPreferencesUtil.readUserid(main);
		assertTrue(Screens.idleUntil(() -> SQLiteManager.getInstance().getPhoneBookInfoByID(userid) != null, 5000));
		assertEquals(MOBILE, SQLiteManager.getInstance().getPhoneBookInfoByID(userid).getMobile());

		Activity again = openLogin();
		assertEquals(MOBILE, text(again, R.id.et_numb));
		assertEquals("pwd789", text(again, R.id.et_passw));
		assertEquals(second, text(again, R.id.et_companyid));
	}

	@Test
	public void forgotPasswordSetsNewOne() {
		server.addCompany("星河科技", "赵六", MOBILE, "oldpwd");
		Activity login = openLogin();
		login.findViewById(R.id.textview_forgot_password).performClick();
		Activity forgot = Screens.next(login);
		assertEquals(ForgotPwdActivity.class, forgot.getClass());

		type(forgot, R.id.tv_mobile, MOBILE);
		forgot.findViewById(R.id.button_login_getcode).performClick();
		waitToast("验证码已发送到" + MOBILE);
		type(forgot, R.id.tv_code, server.getLastCode(MOBILE));
		type(forgot, R.id.tv_newpwd, "newpwd");
		type(forgot, R.id.tv_renewpwd, "newpwd");
		forgot.findViewById(R.id.btn_ok).performClick();
		waitToast("密码重置成功，请重新登录");
		assertTrue(forgot.isFinishing());

		type(login, R.id.et_numb, MOBILE);
		type(login, R.id.et_passw, "oldpwd");
		login.findViewById(R.id.btn_login).performClick();
		waitToast("密码错误");
		type(login, R.id.et_passw, "newpwd");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(SigninMainActivity.class, waitNext(login).getClass());
	}

	@Test
	public void storedLoginOpensMainFromWelcome() {
		server.addCompany("星河科技", "孙七", MOBILE, "pwd000");
		Activity login = openLogin();
		type(login, R.id.et_numb, MOBILE);
		type(login, R.id.et_passw, "pwd000");
		login.findViewById(R.id.btn_login).performClick();
		waitNext(login);

		Activity welcome = Screens.start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		Screens.idleFor(1000);
		assertEquals(SigninMainActivity.class, Screens.next(welcome).getClass());
	}

	@Test
	public void loginErrorsShowTheirMessage() {
		server.addCompany("星河科技", "周八", MOBILE, "right1");
		Activity login = openLogin();
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请先输入您的手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_numb, "1380013");
		type(login, R.id.et_passw, "right1");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("您输入的手机号格式有误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_numb, MOBILE);
		type(login, R.id.et_passw, "wrong1");
		login.findViewById(R.id.btn_login).performClick();
		waitToast("密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	private Activity openLogin() {
		return open(LoginActivity.class);
	}
}

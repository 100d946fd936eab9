/*
 * Drives the account screens end to end under Robolectric, using the helpers and the stub server
 * inherited from ScreenTest. Each test first puts its companies and members on the server, then
 * opens an activity, types into fields and clicks. It then checks toasts, dialogs, the next
 * started activity, stored preferences and the server's state. Results that depend on a server
 * reply are awaited with waitFor, waitToast or waitNext. Input checks that fail before any request
 * are asserted at once.
 */
package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each through its screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ScreenTest {
	/**
	 * Every test uses this one number as the account. Each test creates its own server data for
	 * it.
	 */
	private static final String MOBILE = "13800138000";

	@Test
	public void registerCompanyLandsLoggedIn() {
		Activity login = open(LoginActivity.class);
		click(login, R.id.btn_reg_company);
		Activity reg = open(next(login, RegisterCompayActivity.class));
		fillAccount(reg, MOBILE, "星河科技", "张三", "abc123");
		click(reg, R.id.button_register_btn);

		// The success dialog appears only after the server replies. The wait therefore looks for a
		// dialog containing img_submit, not for just any dialog.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.img_submit) != null));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("恭喜您企业[星河科技]注册成功", text(done, R.id.tv_message));
		done.findViewById(R.id.img_submit).performClick();
		next(reg, SigninMainActivity.class);
		// Both earlier screens must be finishing, so going back from the main screen cannot return
		// to login or registration.
		assertTrue(login.isFinishing() && reg.isFinishing());
		// stored here: the company code (as login and joining store it) and the name
		assertEquals(server.getCompanyCode("星河科技"), SharedPreferencesUtil.readCompanyid(reg));
		assertEquals("张三", SharedPreferencesUtil.getMyUserName(reg));
		// The server must hold exactly the password typed during registration.
		assertEquals("abc123", server.getPassword(MOBILE));
	}

	@Test
	public void joinCompanyWithCodeLandsLoggedIn() {
		// The company gets a different admin number, and MOBILE is only invited, so joining by
		// code is tested for a number that is not yet a member.
		String code = server.addCompany("星河科技", "张三", "13900000000", "admin1");
		server.invite(code, MOBILE);
		Activity login = open(LoginActivity.class);
		click(login, R.id.txtcodeLogin);
		Activity join = open(next(login, CodeLoginActivity.class));
		fillAccount(join, MOBILE, code, "李四", "pwd456");
		click(join, R.id.btn_ok);

		Activity main = waitNext(join);
		assertEquals(SigninMainActivity.class, main.getClass());
		assertTrue(server.isMember(code, MOBILE));
		assertEquals(code, SharedPreferencesUtil.readCompanyid(join));
		assertEquals("李四", SharedPreferencesUtil.getMyUserName(join));
	}

	@Test
	public void loginAsksCompanyCodeStoresPhoneBookAndRemembers() {
		// The same number and password in two companies make a login ambiguous. That is what makes
		// the server ask for a company code, and the second code is kept so it can be typed in.
		server.addCompany("星河科技", "王五", MOBILE, "pwd789");
		String second = server.addCompany("云帆贸易", "王五", MOBILE, "pwd789");
		Activity login = open(LoginActivity.class);
		type(login, R.id.et_numb, MOBILE);
		type(login, R.id.et_passw, "pwd789");
		// The remember box is ticked, and the fresh LoginActivity at the end must then come up
		// with the number, password and company code filled in.
		login.findViewById(R.id.ck_rembernumb1).performClick();
		click(login, R.id.btn_login);
		// a member of two companies: the server asks for the company code (status 1) and its field shows
		waitToast("您已加入多个企业，请输入企业码");
		assertEquals(View.VISIBLE, login.findViewById(R.id.company_id_ll).getVisibility());
		type(login, R.id.et_companyid, second);
		click(login, R.id.btn_login);

		Activity main = waitNext(login);
		assertEquals(SigninMainActivity.class, main.getClass());
		assertEquals("true", main.getIntent().getStringExtra("jiancha"));
		assertEquals("王五", SharedPreferencesUtil.getMyUserName(main));
		String userid = SharedPreferencesUtil.readUserid(main);
		// The phone book row is written after the main screen opens, so the test waits for it
		// before reading the mobile.
		assertTrue(waitFor(() -> SQLiteManager.getInstance().getPhoneBookInfoByID(userid) != null));
		assertEquals(MOBILE, SQLiteManager.getInstance().getPhoneBookInfoByID(userid).getMobile());

		Activity again = open(LoginActivity.class);
		assertEquals(MOBILE, text(again, R.id.et_numb));
		assertEquals("pwd789", text(again, R.id.et_passw));
		assertEquals(second, text(again, R.id.et_companyid));
	}

	@Test
	public void forgotPasswordSetsNewOne() {
		server.addCompany("星河科技", "赵六", MOBILE, "oldpwd");
		Activity login = open(LoginActivity.class);
		click(login, R.id.textview_forgot_password);
		Activity forgot = open(next(login, ForgotPwdActivity.class));

		type(forgot, R.id.tv_mobile, MOBILE);
		// The server records each code it sends. getLastCode reads that code back, so the test
		// types the code that was actually issued.
		click(forgot, R.id.button_login_getcode);
		waitToast("验证码已发送到" + MOBILE);
		type(forgot, R.id.tv_code, server.getLastCode(MOBILE));
		type(forgot, R.id.tv_newpwd, "newpwd");
		type(forgot, R.id.tv_renewpwd, "newpwd");
		click(forgot, R.id.btn_ok);
		waitToast("密码重置成功，请重新登录");
		assertTrue(forgot.isFinishing());

		// Once the reset screen finishes, the first login screen is used again. The old password
		// must now fail and the new one must succeed.
		type(login, R.id.et_numb, MOBILE);
		type(login, R.id.et_passw, "oldpwd");
		click(login, R.id.btn_login);
		waitToast("密码错误");
		type(login, R.id.et_passw, "newpwd");
		click(login, R.id.btn_login);
		assertEquals(SigninMainActivity.class, waitNext(login).getClass());
	}

	@Test
	public void storedLoginOpensMainFromWelcome() {
		server.addCompany("星河科技", "孙七", MOBILE, "pwd000");
		// Stores a login through the login helper without going through the screens. The welcome
		// screen is then launched and, after idling for 1000 ms, must open the main screen by
		// itself.
		assertTrue(login(MOBILE, "pwd000"));

		Activity welcome = Screens.launch();
		Screens.idleFor(1000);
		assertEquals(SigninMainActivity.class, Screens.next(welcome).getClass());
	}

	@Test
	public void loginErrorsShowTheirMessage() {
		server.addCompany("星河科技", "周八", MOBILE, "right1");
		Activity login = open(LoginActivity.class);
		// An empty number and a too-short number are rejected before any request, so the latest
		// toast is read at once. The wrong password needs the server and is awaited with
		// waitToast.
		click(login, R.id.btn_login);
		assertEquals("请先输入您的手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_numb, "1380013");
		type(login, R.id.et_passw, "right1");
		click(login, R.id.btn_login);
		assertEquals("您输入的手机号格式有误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_numb, MOBILE);
		type(login, R.id.et_passw, "wrong1");
		click(login, R.id.btn_login);
		waitToast("密码错误");
		// None of the failed attempts may start another activity.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}

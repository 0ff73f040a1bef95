/*
 * Checks the SharedPrefs store for the user and the chosen library, and the MD5 helper, with no
 * network involved. Each prefs test reads the empty defaults, writes a bean, reads it back and
 * clears it. Joining the fields with "|" lets one assertEquals compare a whole bean and show every
 * field on failure.
 */
package com.dorralin;

import static org.junit.Assert.*;

import android.app.Application;

import com.dorralin.bean.CompanyBean;
import com.dorralin.bean.UserBean;
import com.dorralin.data.SharedPrefs;
import com.dorralin.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private Application app = RuntimeEnvironment.getApplication();
	private SharedPrefs prefs = new SharedPrefs();

	@Test
	public void userIsStoredReadAndCleared() {
		// Nothing is stored yet, so the auth reads back as an empty string rather than null; the
		// "||||" check after clearing relies on the same rule.
		assertEquals("", prefs.getUserInfo(app).getAuth());
		UserBean u = new UserBean();
		u.setName("demo");
		u.setUid("7");
		u.setAuth("a1");
		u.setPassword("p1");
		u.setAlias("x1");
		prefs.setUserInfo(u, app);
		UserBean r = prefs.getUserInfo(app);
		assertEquals("demo|7|a1|p1|x1", r.getName() + "|" + r.getUid() + "|" + r.getAuth() + "|" + r.getPassword() + "|" + r.getAlias());
		prefs.clearUserInfo(app);
		r = prefs.getUserInfo(app);
		assertEquals("||||", r.getName() + "|" + r.getUid() + "|" + r.getAuth() + "|" + r.getPassword() + "|" + r.getAlias());
	}

	@Test
	public void companyIsStoredUpdatedAndCleared() {
		assertEquals(0, prefs.getCompany(app).getId());
		CompanyBean c = new CompanyBean();
		c.setId(2);
		c.setTitle("馆");
		c.setImg("i.png");
		c.setDomain("d.example");
		prefs.setCompany(c, app);
		// updateCompanyId changes only the id. The title, image and domain written by setCompany
		// survive, as the expected "1|馆|i.png|d.example" shows.
		prefs.updateCompanyId(1, app);
		CompanyBean r = prefs.getCompany(app);
		assertEquals("1|馆|i.png|d.example", r.getId() + "|" + r.getTitle() + "|" + r.getImg() + "|" + r.getDomain());
		prefs.clearCompanyId(app);
		r = prefs.getCompany(app);
		assertEquals("0|||", r.getId() + "|" + r.getTitle() + "|" + r.getImg() + "|" + r.getDomain());
	}

	@Test
	public void md5GivesLowerHexDigest() {
		// Each digest is 32 lowercase hex characters, for ASCII, empty and non-ASCII input alike.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Utility.md5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utility.md5(""));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", Utility.md5("中文"));
	}
}

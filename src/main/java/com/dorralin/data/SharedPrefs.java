/*
 * Saves a user record and a library record into two private SharedPreferences files, "userInfo"
 * and "company", and rebuilds bean objects from them. Every method fetches its file again into the
 * sp field, so no method relies on an earlier call. Writes use commit, so the values are on disk
 * when a setter returns. Reads fill missing keys with "" or 0, so a record that was never saved or
 * was cleared comes back as a bean with empty fields, not null.
 */
package com.dorralin.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorralin.bean.CompanyBean;
import com.dorralin.bean.UserBean;

/**
 * 存储SharedPreferences
 *
 */
public class SharedPrefs {
	/**
	 * Reassigned at the start of every method and only used within that call, so it only ever
	 * holds the file last touched.
	 */
	private SharedPreferences sp = null;

	/**
	 * 把用户对象保存到SharedPreferences
	 * 
	 */
	public void setUserInfo(UserBean userBean, Context context) {
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", userBean.getName());
		editor.putString("uid", userBean.getUid());
		editor.putString("auth", userBean.getAuth());
		editor.putString("password", userBean.getPassword());
		editor.putString("alias", userBean.getAlias());
		// commit writes synchronously; the user record is complete on disk once this method
		// returns.
		editor.commit();
	}

	/**
	 * 取用户对象数据
	 * 
	 * @param context
	 * @return 用户对象
	 */
	public UserBean getUserInfo(Context context) {
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		UserBean userBean = new UserBean();
		userBean.setName(sp.getString("username", ""));
		userBean.setUid(sp.getString("uid", ""));	
		userBean.setAuth(sp.getString("auth", ""));
		userBean.setAlias(sp.getString("alias", ""));
		userBean.setPassword(sp.getString("password", ""));
		return userBean;
	}

	/**
	 * 清除UserInfo
	 * 
	 * @param context
	 */
	public void clearUserInfo(Context context) {
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Clearing removes every key, so a later getUserInfo returns empty strings, and an empty
		// auth is what HomeFragment treats as logged out.
		sp.edit().clear().commit(); // 清除所有数据
	}

	 /**
         * 把companyBean对象保存到SharedPreferences
         * 
         */
        public void setCompany(CompanyBean companyBean, Context context) {
                sp = context.getSharedPreferences("company", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("img", companyBean.getImg());
                editor.putString("title", companyBean.getTitle());
                editor.putInt("id",companyBean.getId());
                editor.putString("domain",companyBean.getDomain());
                editor.commit();
        }

	/**
	 * 更新保存的图书馆id
	 * 
	 * @param companyId
	 * @param context
	 */
	public void updateCompanyId(int companyId, Context context) {
		// Only the id key changes; img, title and domain keep whatever setCompany last stored.
		sp = context.getSharedPreferences("company", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("id", companyId);
		editor.commit();
	}

        /**
         * 取图书馆信息
         *
         * @param context
         * @return 图书馆信息
         */
	public CompanyBean getCompany(Context context) {
		sp = context.getSharedPreferences("company", Context.MODE_PRIVATE);
                CompanyBean companyBean = new CompanyBean();
                // The 0 default is what callers get when no library has been saved, e.g.
                // HomeFragment then requests with cid=0.
                companyBean.setId(sp.getInt("id", 0));
                companyBean.setTitle(sp.getString("title",""));
                companyBean.setImg(sp.getString("img",""));
                companyBean.setDomain(sp.getString("domain",""));
	        return companyBean;
	}

         /**
         * 清除图书馆信息
         *
         * @param context
         */
        public void clearCompanyId(Context context) {
                sp = context.getSharedPreferences("company", Context.MODE_PRIVATE);
                sp.edit().clear().commit(); // 清除所有数据
        }

}

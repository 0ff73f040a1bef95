/*
 * Converts JSON response text into DataBeans results. Each method first reads the top-level status
 * and msg, and for several endpoints isLogin. Only when status is nonzero does it walk the payload
 * into UserBean, PlanBean, BookInfoBean, CommentBean, OrderBean, LeaveBean or CompanyBean objects,
 * stored as a single item with setT, a list with setDataList, or both. Paged lists also copy
 * lastpage, nextpage, totalpage and totalrecords. A JSONException from malformed text, a missing
 * key or a wrong type is caught and forces status to 0 with an error message, so callers should
 * branch on status before touching the list or item.
 */
package com.dorralin.data;

import com.dorralin.bean.BookInfoBean;
import com.dorralin.bean.CommentBean;
import com.dorralin.bean.CompanyBean;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.LeaveBean;
import com.dorralin.bean.OrderBean;
import com.dorralin.bean.PlanBean;
import com.dorralin.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so parsing calls share no state and one instance can serve any number of
 * responses in any order.
 */
public class JsonFormat {
	/**
	 * 用户登陆,返回用户信息,状态为0时不设置t
	 * 
	 * @return
	 */
	public DataBeans<UserBean> jsonForLogin(String data) {
		// The result starts empty; with status 0 setT is never called, so the single item stays
		// unset.
		DataBeans<UserBean> dataBeans = new DataBeans<UserBean>();
		// The user is attached only after every field below has been read, so a failure part way
		// through never exposes a half-filled user.
		UserBean userBean = new UserBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			// msg is read before status, so a response lacking msg never sets status here and
			// falls through to the catch, which sets it to 0.
			dataBeans.setMsg(jsonObject.getString("msg"));
			dataBeans.setStatus(jsonObject.getInt("status"));
			// Any nonzero status, including a negative one, counts as success; for example
			// {"status":0,"msg":"x"} returns status 0 without needing a data key at all.
			if (dataBeans.getStatus() != 0) {
				// Rebinds the local to the nested data object; the top-level object is not needed
				// after this point.
				jsonObject = jsonObject.getJSONObject("data");
				userBean.setUid(jsonObject.getString("id"));
				// companyid is read as an int, while the other user fields are read as strings.
				userBean.setCompanyid(jsonObject.getInt("companyid"));
				userBean.setName(jsonObject.getString("username"));
				userBean.setPassword(jsonObject.getString("password"));
				userBean.setAuth(jsonObject.getString("auth"));
				userBean.setIntime(jsonObject.getString("intime"));
				dataBeans.setT(userBean);
			}
		} catch (JSONException e) {
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
			e.printStackTrace();
		}
		// A JSONException never escapes, so the caller receives this result whether parsing
		// succeeded or failed.
		return dataBeans;
	}

	/**
	 * 套餐列表解析
	 * 
	 * @param data
	 * @return
	 */
	public DataBeans<PlanBean> getPlanBeans(String data) {
		DataBeans<PlanBean> dataBeans = new DataBeans<PlanBean>();
		// The list is attached only after the loop completes, so a bad element leaves no list at
		// all rather than a partial one.
		List<PlanBean> dataList = new ArrayList<PlanBean>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			dataBeans.setMsg(jsonObject.getString("msg"));
			dataBeans.setStatus(jsonObject.getInt("status"));
			if (dataBeans.getStatus() != 0) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// An empty data array yields an empty list with the success status; three elements
				// yield three PlanBeans in array order.
				for (int i = 0; i < jsonArray.length(); i++) {
					PlanBean planBean = new PlanBean();
					// jsonObject is reused for each element, which works because every top-level
					// field was read before the loop.
					jsonObject = jsonArray.getJSONObject(i);
					planBean.setDeposit(jsonObject.getString("deposit"));
					planBean.setBookNum(jsonObject.getString("booknum"));
					planBean.setId(jsonObject.getInt("id"));
					planBean.setLend_level(jsonObject.getString("lend_level"));
					planBean.setLend_times(jsonObject.getString("lend_times"));
					planBean.setPrice(jsonObject.getString("price"));
					planBean.setTimes(jsonObject.getString("times"));
					planBean.setTitle(jsonObject.getString("title"));
					dataList.add(planBean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;

	}

	/**
	 * 获取用户信息
	 * 
	 * @param data
	 * @return
	 */
	public DataBeans<UserBean> getUserInfo(String data) {
		DataBeans<UserBean> dataBeans = new DataBeans<UserBean>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			dataBeans.setStatus(jsonObject.getInt("status"));
			dataBeans.setMsg(jsonObject.getString("msg"));
			// Unlike jsonForLogin, isLogin is mandatory here: a response without it throws and is
			// reported as status 0 even if status was nonzero.
			dataBeans.setIsLogin(jsonObject.getInt("isLogin"));
			if (dataBeans.getStatus() != 0) {
				// User details come from the userInfo object rather than from data.
				jsonObject = jsonObject.getJSONObject("userInfo");
				UserBean userBean = new UserBean();
				userBean.setBeginTime(jsonObject.getString("begintime")); // 租期开始时间
				userBean.setEndTime(jsonObject.getString("endtime")); // 租期结束时间
				userBean.setBookNum(jsonObject.getString("booknum")); // 维持借书册数
				// isNull is true both for an absent key and for an explicit JSON null, so intime
				// is the only optional field; every other key below must be present.
				if (!jsonObject.isNull("intime")) {
					userBean.setIntime(jsonObject.getString("intime")); // 最终到款时间
				}
				userBean.setLend_level(jsonObject.getString("lend_level")); // 该套餐一年可借次数
				userBean.setLend_times(jsonObject.getString("lend_times")); // 用户当前年份借阅次数
				userBean.setName(jsonObject.getString("name")); // 用户名
				userBean.setPhone(jsonObject.getString("phone")); // 用户电话
				userBean.setPrice(jsonObject.getString("price")); // 该套餐年价格
				userBean.setSendtime(jsonObject.getString("sendtime")); // 下次续租到期时间
				userBean.setAddress(jsonObject.getString("address")); // 用户地址
				// This is the string status inside userInfo, separate from the integer response
				// status stored on dataBeans.
				userBean.setStatus(jsonObject.getString("status")); // 当前状态
				userBean.setTitle(jsonObject.getString("title")); // 套餐名称
				userBean.setLend_finish_times(jsonObject
						.getString("lend_finish_times")); // 借阅完成次数
				userBean.setLend_overage_times(jsonObject
						.getString("lend_overage_times")); // 借阅剩余次数
				userBean.setNext_sendtime(jsonObject.getString("next_sendtime")); // 下次更换图书时间
				userBean.setLend_booknum(jsonObject.getString("lend_booknum")); // 借阅书籍数
				dataBeans.setT(userBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;

	}

	/**
	 * 图书列表解析
	 * 
	 * @param data
	 * @return
	 */
	public DataBeans<BookInfoBean> getBookList(String data) {
		DataBeans<BookInfoBean> dataBeans = new DataBeans<BookInfoBean>();
		List<BookInfoBean> dataList = new ArrayList<BookInfoBean>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			dataBeans.setStatus(jsonObject.getInt("status"));
			dataBeans.setMsg(jsonObject.getString("msg"));
			dataBeans.setIsLogin(jsonObject.getInt("isLogin"));
			if (dataBeans.getStatus() != 0) {
				// Paging fields are read only on success; lastpage and nextpage are kept as
				// strings, while totalpage and totalrecords are read as ints.
				dataBeans.setLastPage(jsonObject.getString("lastpage"));
				dataBeans.setNextPage(jsonObject.getString("nextpage"));
				dataBeans.setTotalPage(jsonObject.getInt("totalpage"));
				dataBeans.setTotalRecords(jsonObject.getInt("totalrecords"));
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					BookInfoBean bookInfoBean = new BookInfoBean();
					// Each element must carry all fourteen keys below; one missing key discards
					// the whole page, not just that book.
					jsonObject = jsonArray.getJSONObject(i);
					bookInfoBean.setAge(jsonObject.getString("age"));
					bookInfoBean.setAuthor(jsonObject.getString("author"));
					bookInfoBean.setBookid(jsonObject.getInt("bookid"));
					bookInfoBean.setDangdang_url(jsonObject
							.getString("dangdang_url"));
					bookInfoBean.setFavorite(jsonObject.getString("favorite"));
					bookInfoBean.setImg(jsonObject.getString("img"));
					bookInfoBean.setKucun(jsonObject.getInt("kucun"));
					bookInfoBean.setZhucong(jsonObject.getString("zhucong"));
					bookInfoBean.setPacket(jsonObject.getString("packet"));
					bookInfoBean.setTitle(jsonObject.getString("title"));
					bookInfoBean.setTakeFavorite(jsonObject
							.getString("takeFavorite"));
					bookInfoBean.setTakePacket(jsonObject
							.getString("takePacket"));
					bookInfoBean.setTheme(jsonObject.getString("theme"));
					bookInfoBean.setUrl(jsonObject.getString("url"));
					dataList.add(bookInfoBean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
			e.printStackTrace();
		}
		return dataBeans;
	}

	/**
	 * 获取图书详情
	 * 
	 * @param data
	 */
	public DataBeans<BookInfoBean> getBookInfo(String data) {
		DataBeans<BookInfoBean> dataBeans = new DataBeans<BookInfoBean>();
		// This list holds the related-series entries from cong, while the book itself goes into
		// the single item, so this result uses both slots.
		List<BookInfoBean> dataList = new ArrayList<BookInfoBean>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			dataBeans.setStatus(jsonObject.getInt("status"));
			dataBeans.setMsg(jsonObject.getString("msg"));
			dataBeans.setIsLogin(jsonObject.getInt("isLogin"));
			if (dataBeans.getStatus() != 0) {
				BookInfoBean bookInfoBean = new BookInfoBean();
				// Detail fields sit at the top level of the response, beside status and msg,
				// rather than in a nested data object.
				bookInfoBean.setBookid(jsonObject.getInt("bookid"));
				bookInfoBean.setKucun(jsonObject.getInt("kucun"));
				bookInfoBean.setClickCount(jsonObject.getString("clickcount"));
				bookInfoBean.setTitle(jsonObject.getString("title"));
				bookInfoBean.setTheme(jsonObject.getString("theme"));
				bookInfoBean.setAge(jsonObject.getString("age"));
				bookInfoBean.setZhucong(jsonObject.getString("zhucong"));
				bookInfoBean.setTprice(jsonObject.getString("tprice"));
				bookInfoBean.setAuthor(jsonObject.getString("author"));
				bookInfoBean.setPress(jsonObject.getString("press"));
				bookInfoBean.setSummary(jsonObject.getString("summary"));
				bookInfoBean.setDangdang_url(jsonObject
						.getString("dangdang_url"));
				bookInfoBean
						.setComment_url(jsonObject.getString("comment_url"));
				bookInfoBean.setFavorite(jsonObject.getString("favorite"));
				bookInfoBean.setPacket(jsonObject.getString("packet"));
				bookInfoBean.setTakeFavorite(jsonObject
						.getString("takeFavorite"));
				bookInfoBean.setTakePacket(jsonObject.getString("takePacket"));
				bookInfoBean.setPackaging(jsonObject.getString("packaging"));
				// 图片消息解析
				JSONArray jsonArray = jsonObject.getJSONArray("imgs");
				// The array is sized from imgs so each index matches; for
				// [{"img":"a"},{"img":"b"}] the result is {"a","b"}.
				String[] imgs = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					imgs[i] = jsonArray.getJSONObject(i).getString("img");
				}
				// 丛书解析
				jsonArray = jsonObject.getJSONArray("cong");
				for (int i = 0; i < jsonArray.length(); i++) {
					// Series entries carry only title, url and img; their other fields are left
					// unset.
					BookInfoBean bean = new BookInfoBean();
					jsonObject = jsonArray.getJSONObject(i);
					bean.setTitle(jsonObject.getString("title"));
					bean.setUrl(jsonObject.getString("url"));
					bean.setImg(jsonObject.getString("img"));
					dataList.add(bean);
				}
				dataBeans.setDataList(dataList);
				// The images and the detail bean are attached only after both arrays have parsed,
				// so a failure in cong leaves neither attached.
				bookInfoBean.setImgs(imgs);
				dataBeans.setT(bookInfoBean);
			}
		} catch (JSONException e) {
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
			e.printStackTrace();
		}
		return dataBeans;
	}

	/**
	 * 评论解析
	 * 
	 * @param data
	 * @return
	 */
	public DataBeans<CommentBean> getComment(String data) {
		DataBeans<CommentBean> dataBeans = new DataBeans<CommentBean>();
		List<CommentBean> dataList = new ArrayList<CommentBean>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			dataBeans.setStatus(jsonObject.getInt("status"));
			dataBeans.setMsg(jsonObject.getString("msg"));
			// Comment parsing does not read isLogin, unlike the book list.
			if (dataBeans.getStatus() != 0) {
				dataBeans.setLastPage(jsonObject.getString("lastpage"));
				dataBeans.setNextPage(jsonObject.getString("nextpage"));
				dataBeans.setTotalPage(jsonObject.getInt("totalpage"));
				dataBeans.setTotalRecords(jsonObject.getInt("totalrecords"));
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					CommentBean bean = new CommentBean();
					// A separate variable keeps jsonObject pointing at the top level throughout
					// the loop.
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					bean.setContent(jsonObject1.getString("content"));
					bean.setIntime(jsonObject1.getString("intime"));
					bean.setStar(jsonObject1.getString("star"));
					bean.setUsername(jsonObject1.getString("username"));
					dataList.add(bean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;
	}

	/**
	 * 获取知识文章列表
	 * 
	 * @param data
	 * @return
	 */
	public DataBeans<BookInfoBean> getKnowledge(String data) {
		DataBeans<BookInfoBean> dataBeans = new DataBeans<BookInfoBean>();
		List<BookInfoBean> dataList = new ArrayList<BookInfoBean>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			dataBeans.setStatus(jsonObject.getInt("status"));
			dataBeans.setMsg(jsonObject.getString("msg"));
			if (dataBeans.getStatus() != 0) {
				// Knowledge lists use the same four paging keys as the book list, all required on
				// success.
				dataBeans.setLastPage(jsonObject.getString("lastpage"));
				dataBeans.setNextPage(jsonObject.getString("nextpage"));
				dataBeans.setTotalPage(jsonObject.getInt("totalpage"));
				dataBeans.setTotalRecords(jsonObject.getInt("totalrecords"));
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					BookInfoBean bean = new BookInfoBean();
					bean.setTitle(jsonObject1.getString("title"));
					bean.setImg(jsonObject1.getString("img"));
					// BookInfoBean is reused for articles: the content text lands in summary.
					bean.setSummary(jsonObject1.getString("content"));
					bean.setUrl(jsonObject1.getString("url"));
					dataList.add(bean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;
	}

	/**
	 * 获取当前借阅图书
	 * 
	 * @param data
	 * @return
	 */
	public DataBeans<BookInfoBean> getPacketBook(String data) {
		DataBeans<BookInfoBean> dataBeans = new DataBeans<BookInfoBean>();
		List<BookInfoBean> dataList = new ArrayList<BookInfoBean>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			dataBeans.setStatus(jsonObject.getInt("status"));
			dataBeans.setMsg(jsonObject.getString("msg"));
			if (dataBeans.getStatus() != 0) {
				// The booknum count is stored as totalRecords; this response has no paging keys.
				dataBeans.setTotalRecords(jsonObject.getInt("booknum")); // 书籍总数
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					BookInfoBean bean = new BookInfoBean();
					bean.setTitle(jsonObject1.getString("title"));
					bean.setImg(jsonObject1.getString("img"));
					bean.setAge(jsonObject1.getString("age"));
					bean.setTheme(jsonObject1.getString("theme"));
					// Here packet holds the deleteUrl value and favorite holds moveFav, so these
					// fields mean different things than in getBookList.
					bean.setPacket(jsonObject1.getString("deleteUrl"));
					bean.setFavorite(jsonObject1.getString("moveFav"));
					bean.setUrl(jsonObject1.getString("url"));
					dataList.add(bean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;
	}

	/**
	 * 获取收藏夹数据
	 * 
	 * @param data
	 * @return
	 */
	public DataBeans<BookInfoBean> getFavoriteBook(String data) {
		DataBeans<BookInfoBean> dataBeans = new DataBeans<BookInfoBean>();
		List<BookInfoBean> dataList = new ArrayList<BookInfoBean>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			dataBeans.setStatus(jsonObject.getInt("status"));
			dataBeans.setMsg(jsonObject.getString("msg"));
			if (dataBeans.getStatus() != 0) {
				dataBeans.setLastPage(jsonObject.getString("lastpage"));
				dataBeans.setNextPage(jsonObject.getString("nextpage"));
				dataBeans.setTotalPage(jsonObject.getInt("totalpage"));
				dataBeans.setTotalRecords(jsonObject.getInt("totalrecords"));
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					BookInfoBean bean = new BookInfoBean();
					bean.setTitle(jsonObject1.getString("title"));
					bean.setImg(jsonObject1.getString("img"));
					bean.setAge(jsonObject1.getString("age"));
					bean.setTheme(jsonObject1.getString("theme"));
					// Mirror image of getPacketBook: packet holds movePacket and favorite holds
					// deleteFav.
					bean.setPacket(jsonObject1.getString("movePacket"));
					bean.setFavorite(jsonObject1.getString("deleteFav"));
					bean.setUrl(jsonObject1.getString("url"));
					dataList.add(bean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;
	}

	/**
	 * 获取新订单
	 * 
	 * @param data
	 * @return
	 */
	public DataBeans<OrderBean> getNewOrder(String data) {
		DataBeans<OrderBean> dataBeans = new DataBeans<OrderBean>();
		List<OrderBean> dataList = new ArrayList<OrderBean>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			dataBeans.setStatus(jsonObject.getInt("status"));
			dataBeans.setMsg(jsonObject.getString("msg"));
			dataBeans.setIsLogin(jsonObject.getInt("isLogin"));
			if (dataBeans.getStatus() != 0) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					OrderBean orderBean = new OrderBean();
					// Elements are read through jsonObject2, so jsonObject still points at the top
					// level when lastOrder is read below.
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					orderBean.setTitle(jsonObject2.getString("title"));
					orderBean.setImg(jsonObject2.getString("img"));
					orderBean.setUrl(jsonObject2.getString("url"));
					dataList.add(orderBean);
				}
				// The list is attached before lastOrder is parsed, so if lastOrder or its process
				// array fails, the result has status 0 but still carries this list.
				dataBeans.setDataList(dataList);

				// lastOrder is required whenever status is nonzero; its absence throws and turns
				// the whole response into a failure.
				jsonObject = jsonObject.getJSONObject("lastOrder");
				OrderBean orderBean = new OrderBean();
				orderBean.setCreateTime(jsonObject.getString("intime"));
				orderBean.setImg(jsonObject.getString("img"));
				orderBean.setStatus(jsonObject.getString("status"));
				orderBean.setRenew_url(jsonObject.getString("renew_url"));
				// renew is the one field of the order read as an int; the rest are strings.
				orderBean.setRenew(jsonObject.getInt("renew"));
				orderBean.setUrl(jsonObject.getString("url"));
				// dotime is stored as the end time here, but in each process step below it becomes
				// the create time.
				orderBean.setEndTime(jsonObject.getString("dotime"));
				orderBean.setTitle(jsonObject.getString("title"));
				jsonArray = jsonObject.getJSONArray("process");
				// Process steps are nested as a list inside the single order item, each holding
				// only a status and a time.
				List<OrderBean> processList = new ArrayList<OrderBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					OrderBean bean = new OrderBean();
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					bean.setStatus(jsonObject1.getString("dostatus"));
					bean.setCreateTime(jsonObject1.getString("dotime"));
					processList.add(bean);
				}
				orderBean.setDataList(processList);
				dataBeans.setT(orderBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setMsg("网络异常");
			dataBeans.setStatus(0);
		}
		return dataBeans;
	}

	/**
	 * 获取过往续租记录
	 * 
	 * @param data
	 * @return
	 */
	public DataBeans<LeaveBean> getLeaveBean(String data) {
		DataBeans<LeaveBean> dataBeans = new DataBeans<LeaveBean>();
		List<LeaveBean> dataList = new ArrayList<LeaveBean>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			dataBeans.setStatus(jsonObject.getInt("status"));
			dataBeans.setMsg(jsonObject.getString("msg"));
			dataBeans.setIsLogin(jsonObject.getInt("isLogin"));
			if (dataBeans.getStatus() != 0) {
				// info is read only on success, so a failure result leaves it unset.
				dataBeans.setInfo(jsonObject.getString("info"));
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					LeaveBean bean = new LeaveBean();
					// Each history entry keeps only its sendtime; no other keys are read.
					bean.setSendtime(jsonObject1.getString("sendtime"));
					dataList.add(bean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setStatus(0);
			// This parse-error message differs from the one set by the earlier methods, so callers
			// comparing msg text must allow for both.
			dataBeans.setMsg("数据解析错误");
		}
		return dataBeans;
	}

	/**
	 * 获取机构列表
	 * 
	 * @param data
	 * @return
	 */
	public DataBeans<CompanyBean> getCompany(String data) {
		DataBeans<CompanyBean> dataBeans = new DataBeans<CompanyBean>();
		List<CompanyBean> dataList = new ArrayList<CompanyBean>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			dataBeans.setStatus(jsonObject.getInt("status"));
			dataBeans.setMsg(jsonObject.getString("msg"));
			dataBeans.setIsLogin(jsonObject.getInt("isLogin"));
			if (dataBeans.getStatus() != 0) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					CompanyBean bean = new CompanyBean();
					bean.setDomain(jsonObject1.getString("domain"));
					// id is read as an int; domain, img and title are read as strings.
					bean.setId(jsonObject1.getInt("id"));
					bean.setImg(jsonObject1.getString("img"));
					bean.setTitle(jsonObject1.getString("title"));
					dataList.add(bean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataBeans.setStatus(0);
			dataBeans.setMsg("数据解析错误");
		}
		return dataBeans;
	}

	/**
	 * 获取历史借阅信息
	 * 
	 * @param data
	 * @return
	 */
	public DataBeans<OrderBean> getOrderBean(String data) {
		DataBeans<OrderBean> dataBeans = new DataBeans<OrderBean>();
		List<OrderBean> dataList = new ArrayList<OrderBean>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			dataBeans.setStatus(jsonObject.getInt("status"));
			dataBeans.setMsg(jsonObject.getString("msg"));
			if (dataBeans.getStatus() != 0) {
				dataBeans.setLastPage(jsonObject.getString("lastpage"));
				dataBeans.setNextPage(jsonObject.getString("nextpage"));
				dataBeans.setTotalPage(jsonObject.getInt("totalpage"));
				dataBeans.setTotalRecords(jsonObject.getInt("totalrecords"));
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					OrderBean bean = new OrderBean();
					// intime becomes the create time and dotime the end time, matching the
					// lastOrder mapping in getNewOrder.
					bean.setCreateTime(jsonObject1.getString("intime"));
					bean.setImg(jsonObject1.getString("img"));
					bean.setEndTime(jsonObject1.getString("dotime"));
					bean.setStatus(jsonObject1.getString("status"));
					bean.setUrl(jsonObject1.getString("url"));
					bean.setPrice(jsonObject1.getString("price"));
					bean.setTitle(jsonObject1.getString("title"));
					dataList.add(bean);
				}
				dataBeans.setDataList(dataList);
			}
		} catch (JSONException e) {
			// No stack trace is printed here; only status and message record the failure.
			dataBeans.setStatus(0);
			dataBeans.setMsg("数据解析错误");
		}
		return dataBeans;
	}
}

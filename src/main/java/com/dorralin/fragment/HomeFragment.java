/*
 * Runs the home screen: a banner gallery that moves forward every 4 seconds, a notice list and a
 * feature grid, all filled from one GET request whose JSON holds "topic" and "data" arrays. User
 * and library records come from SharedPrefs. The user's auth token goes with every request and
 * decides whether the login button shows and whether login-only grid items open. Search works in
 * two stages: the first tap swaps the title for an input box, and a later submit stores the
 * trimmed query in MyApplication and broadcasts MainActivity.ACTION_CHANGE_TAB with radio_lend.
 * The auto-advance runnable is posted in onStart and removed in onStop and while the gallery is
 * touched.
 */
package com.dorralin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.activity.BaseActivity;
import com.dorralin.activity.BookInfoActivity;
import com.dorralin.activity.LoginActivity;
import com.dorralin.activity.MainActivity;
import com.dorralin.activity.WebViewActivity;
import com.dorralin.adapter.MyGVAdapter;
import com.dorralin.adapter.TopicAdapter;
import com.dorralin.app.MyApplication;
import com.dorralin.bean.BookInfoBean;
import com.dorralin.bean.CompanyBean;
import com.dorralin.bean.GridViewBean;
import com.dorralin.bean.UserBean;
import com.dorralin.custom.HHGallery;
import com.dorralin.custom.MyGridView;
import com.dorralin.data.SharedPrefs;
import com.dorralin.utils.Utility;
import com.dorralin.utils.ViewUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseActivity {
    private View scrollView, loadingView;
    private MyGridView gridView;
    private CompanyBean companyBean;
    private Context context;
    /**
     * topicList backs the gallery and is replaced only when a response carries at least one topic.
     * dataList backs the notice list and is read by ListAdapter and by the list click handler.
     */
    private List<BookInfoBean> topicList, dataList;
    private Button btnSearch, btnCancel, btnLogin;
    public EditText et_content;
    private TextView tv_title, lblTitle, tv_userinfo;
    private UserBean userBean;

    private HHGallery headGallery;
    private LinearLayout pageControlLayout;

    /**
     * Shared by onStart, onStop and the touch listener to post and cancel the auto-advance
     * runnable.
     */
    private Handler handler = new Handler();
    private ListView myListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        this.context = this;

        scrollView = findViewById(R.id.scrollView);
        loadingView = findViewById(R.id.loadingView);
        btnSearch = (Button) findViewById(R.id.btn_search);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_content = (EditText) findViewById(R.id.et_search);
        tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
        myListView = (ListView) findViewById(R.id.myListView);

        btnSearch.setOnClickListener(myClickListener);
        btnCancel.setOnClickListener(myClickListener);
        btnLogin.setOnClickListener(myClickListener);
        // 监听软键盘搜索事件
        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is trimmed first, so input made only of spaces counts as empty and
                    // shows a toast instead of searching.
                    if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                        Utility.showToast(context, "请输入搜索内容");
                    } else {
                        // The query travels through the application object, and the broadcast asks
                        // the main activity to switch to the lend tab, which can then read it.
                        MyApplication app = (MyApplication) getApplicationContext();
                        app.setTitle(et_content.getText().toString().trim());
                        Intent bIntent = new Intent(MainActivity.ACTION_CHANGE_TAB);
                        bIntent.putExtra("action", R.id.radio_lend);
                        context.sendBroadcast(bIntent);

                        tv_title.setVisibility(View.VISIBLE);
                        // The login button comes back only when no auth token is stored; logged-in
                        // users keep it hidden.
                        if (TextUtils.isEmpty(userBean.getAuth()))
                            btnLogin.setVisibility(View.VISIBLE);
                        btnCancel.setVisibility(View.GONE);
                        et_content.setText("");
                        et_content.setVisibility(View.GONE);
                    }

                }
                // Returning false leaves the editor's own handling of the action in place.
                return false;
            }
        });

        gridView = (MyGridView) findViewById(R.id.gridView);
        MyGVAdapter adapter = new MyGVAdapter(context);
        gridView.setAdapter(adapter);

        SharedPrefs sPrefs = new SharedPrefs();
        // Must be set before getData below, because getData reads userBean.getAuth() when it
        // builds the request.
        userBean = sPrefs.getUserInfo(context);

        companyBean = sPrefs.getCompany(context);

        // 绑定控件
        pageControlLayout = (LinearLayout) findViewById(R.id.pageControlLayout);
        lblTitle = (TextView) findViewById(R.id.tv_name);
        headGallery = (HHGallery) findViewById(R.id.hHGallery);
        headGallery.setUnselectedAlpha(100);
        headGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (topicList != null) {
                    // The gallery position is folded onto the topic list with modulo. Example:
                    // with 3 topics, position 7 gives index 1.
                    int index = position % topicList.size();
                    BookInfoBean bean = topicList.get(index);
                    Intent intent = new Intent(context, BookInfoActivity.class);
                    intent.putExtra("url", bean.getUrl());
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
                }
            }
        });

        // 添加Gallery选中事件监听
        headGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same modulo mapping drives both the highlighted dot and the caption text, so
                // they always point at the same topic.
                int index = position % topicList.size();
                selectPagePoint(index);
                lblTitle.setText(topicList.get(index).getTitle());
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        headGallery.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing or dragging cancels auto-advance. Any other action removes and then
                // reposts the runnable, so exactly one copy is pending and the next step comes a
                // full 4 seconds after release.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    handler.removeCallbacks(runnable);
                } else {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 4000);
                }

                // Returning false lets the gallery still handle the touch for scrolling and
                // clicks.
                return false;
            }
        });

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the clicked row and indexes dataList, which is the same list ListAdapter
                // draws from.
                BookInfoBean bean = dataList.get(arg2);
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", bean.getUrl());
                intent.putExtra("title", "公告");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The grid item list is rebuilt on each click, and the clicked position indexes
                // into it.
                List<GridViewBean> dataList = new GridViewBean().getGridView();
                GridViewBean bean = dataList.get(arg2);
                // Items flagged isLogin == 1 are blocked with a toast while no auth token is
                // stored. Other items fall through to the class checks.
                if (bean.getIsLogin() == 1 && TextUtils.isEmpty(userBean.getAuth())) {
                    Utility.showToast(context, "您还没有登录,请先登录");
                } else if (bean.getObject().getClass().equals(UserFragment.class)) {
                    Intent bIntent = new Intent(MainActivity.ACTION_CHANGE_TAB);
                    bIntent.putExtra("action", R.id.radio_user);
                    context.sendBroadcast(bIntent);
                } else if (bean.getObject().getClass().equals(LendFragment.class)) {
                    // The first tap reveals the search box. A later tap with non-empty text
                    // submits the search, and a tap with empty text only shows a toast.
                    if (tv_title.getVisibility() == View.VISIBLE) {
                        tv_title.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.VISIBLE);
                        btnLogin.setVisibility(View.GONE);
                        et_content.setText("");
                        et_content.requestFocus();
                        et_content.setVisibility(View.VISIBLE);
                    } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                        Utility.showToast(context, "请输入要搜索的绘本名");
                    } else {
                        MyApplication app = (MyApplication) getApplicationContext();
                        app.setTitle(et_content.getText().toString().trim());

                        Intent bIntent = new Intent(MainActivity.ACTION_CHANGE_TAB);
                        bIntent.putExtra("action", R.id.radio_lend);
                        context.sendBroadcast(bIntent);

                        // peekDecorView returns null when the window has no decor view yet, so the
                        // keyboard is hidden only when a window token exists.
                        View view = getWindow().peekDecorView();
                        if (view != null) {
                            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                } else {
                    Intent intent = new Intent(context, bean.getObject().getClass());
                    // The library id is appended with "&". Example: a URL ending "?a=1" with id 5
                    // becomes "?a=1&cid=5", so the item URL is expected to already hold a query
                    // string.
                    intent.putExtra("url", bean.getUrl() + "&cid=" + companyBean.getId());
                    intent.putExtra("title", bean.getTitle());
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
                }

            }
        });

        // The first load is tied to the saved library. With no library saved the id is 0.
        getData(getString(R.string.url_index) + "&cid=" + sPrefs.getCompany(context).getId());
    }

    /**
     * One listener serves the search, cancel and login buttons, dispatching on the view id.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_search:
                    // Like the grid's search item, the first tap opens the input and a later tap
                    // submits. Here the box also closes again after a submit.
                    if (tv_title.getVisibility() == View.VISIBLE) {
                        tv_title.setVisibility(View.GONE);
                        btnLogin.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.VISIBLE);
                        et_content.setText("");
                        et_content.requestFocus();
                        et_content.setVisibility(View.VISIBLE);
                        // Focusability is turned on along with focus so the hidden box can take
                        // typing once it is shown.
                        et_content.setFocusable(true);
                        et_content.setFocusableInTouchMode(true);
                    } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                        Utility.showToast(context, "请输入搜索内容");
                    } else {
                        MyApplication app = (MyApplication) getApplicationContext();
                        app.setTitle(et_content.getText().toString().trim());

                        Intent bIntent = new Intent(MainActivity.ACTION_CHANGE_TAB);
                        bIntent.putExtra("action", R.id.radio_lend);
                        context.sendBroadcast(bIntent);

                        tv_title.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(userBean.getAuth()))
                            btnLogin.setVisibility(View.VISIBLE);
                        btnCancel.setVisibility(View.GONE);
                        et_content.setText("");
                        et_content.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_cancel:
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // Cancel restores the title bar, and brings back the login button only for
                    // users without an auth token.
                    if (TextUtils.isEmpty(userBean.getAuth()))
                        btnLogin.setVisibility(View.VISIBLE);
                    tv_title.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.GONE);
                    et_content.setVisibility(View.GONE);
                    break;
                case R.id.btn_login:
                    Intent intent = new Intent(context, LoginActivity.class);
                    // The "home" extra tells LoginActivity which screen started it.
                    intent.putExtra("action", "home");
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        SharedPrefs sPrefs = new SharedPrefs();
        // The user is read again on every resume, so a login finished in LoginActivity shows up
        // when this screen returns.
        userBean = sPrefs.getUserInfo(this);

        if (TextUtils.isEmpty(userBean.getAuth())) {
            btnLogin.setVisibility(View.VISIBLE);
            tv_userinfo.setText(R.string.home_nologin);
        } else {
            // Html.fromHtml renders the font tag, so the user name appears in red inside the
            // greeting.
            tv_userinfo.setText(Html.fromHtml(String.format("尊敬的会员<font color='red'>%s</font>您好，您已登录", userBean.getName())));
            btnLogin.setVisibility(View.GONE);
            // A logged-in resume fetches the index again, so the request carries the current
            // token.
            getData(getString(R.string.url_index));
        }
        super.onResume();
    }

    private void getData(String url) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // With no login the token is an empty string, and it is still sent as the auth parameter.
        params.addQueryStringParameter("auth", userBean.getAuth());
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On network failure the spinner is hidden and the content is shown anyway, so the
                // screen never stays on the loading view.
                Utility.showToast(context, getString(R.string.msg_exception));
                loadingView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                List<BookInfoBean> topics = new ArrayList<BookInfoBean>();
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    // A status of 0 is handled as a server-side refusal: its msg is shown and
                    // parsing stops, leaving the previous gallery and list untouched.
                    if (jsonObject.getInt("status") == 0) {
                        Utility.showToast(context, jsonObject.getString("msg"));
                        loadingView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        return;
                    }

                    // getJSONArray throws JSONException when the key is missing. The catch below
                    // shows a toast, and the loading view is still hidden afterwards.
                    JSONArray jsonArray = jsonObject.getJSONArray("topic");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BookInfoBean bean = new BookInfoBean();
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        bean.setTitle(jsonObject2.getString("title"));
                        bean.setUrl(jsonObject2.getString("url"));
                        bean.setImg(jsonObject2.getString("img"));
                        topics.add(bean);
                    }

                    // 画廊换成新的话题时才换掉 topicList，两者始终一致
                    if (topics.size() > 0) {
                        // With an empty topic array this block is skipped, so the old gallery,
                        // dots and topicList stay in place together.
                        topicList = topics;
                        TopicAdapter adapter = new TopicAdapter(context, topicList);
                        headGallery.setAdapter(adapter);
                        initPageLayout(topicList.size()); // 显示点
                    }

                    // Unlike the topics, the notice list is always replaced, even when the array
                    // is empty.
                    jsonArray = jsonObject.getJSONArray("data");
                    dataList = new ArrayList<BookInfoBean>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BookInfoBean bean = new BookInfoBean();
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        bean.setTitle(jsonObject2.getString("title"));
                        bean.setUrl(jsonObject2.getString("url"));
                        dataList.add(bean);
                    }

                    // The adapter reads dataList when it draws, so it must be set only after
                    // dataList has been filled.
                    myListView.setAdapter(new ListAdapter());
                    new ViewUtils().setListViewHeightBasedOnChildren(myListView);
                } catch (JSONException e) {
                    Utility.showToast(context, getString(R.string.msg_exception));
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the spinner is hidden on both a parsed and an
                // unparsable response.
                loadingView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化图片位置显示点
     */
    public void initPageLayout(int imageCount) {
        // With zero or one image there is nothing to page through, so the dot row is hidden.
        if (imageCount <= 1) {
            pageControlLayout.setVisibility(View.GONE);
        } else {
            // Old dots are removed before new ones are added, so the number of children matches
            // imageCount after a reload.
            if (pageControlLayout.getChildCount() > 0)
                pageControlLayout.removeAllViews();

            pageControlLayout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < imageCount; i++) {
            ImageView pointImg = new ImageView(context);
            // LayoutParams takes pixels, so each dot is 10 by 10 px with a 10 px gap to its right.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(10, 10);
            linearParams.rightMargin = 10;

            // Every dot starts unselected. selectPagePoint highlights one when the gallery reports
            // a selection.
            pointImg.setBackgroundResource(R.drawable.dot_normal);

            pageControlLayout.addView(pointImg, linearParams);
        }
    }

    public void selectPagePoint(int index) {
        // Loops over the current children. An index outside that range leaves every dot in the
        // normal state.
        int imageCount = pageControlLayout.getChildCount();
        for (int i = 0; i < imageCount; i++) {
            ImageView pointImg = (ImageView) pageControlLayout.getChildAt(i);
            if (index == i)
                pointImg.setBackgroundResource(R.drawable.dot_focused);
            else
                pointImg.setBackgroundResource(R.drawable.dot_normal);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Moves the gallery forward by one position with animation. The modulo in the
            // selection listener turns the growing position back into a topic index.
            headGallery.setSelection(headGallery.getSelectedItemPosition() + 1, true);
            // Reposts itself, so once started it runs every 4000 ms until handler.removeCallbacks
            // cancels it.
            handler.postDelayed(this, 4000);
        }
    };

    @Override
    public void onStop() {
        // Stopping cancels the loop, so no advance runs while the screen is not visible. onStart
        // starts it again.
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    public void onStart() {
        // Pairs with onStop, so each visible period starts with one pending advance.
        handler.postDelayed(runnable, 4000);
        super.onStart();
    }

    /**
     * Reads dataList on every call, so it always shows the list as last assigned in onSuccess.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not used, so each row is
            // built from scratch.
            View view = LayoutInflater.from(context).inflate(R.layout.home_list_item, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            BookInfoBean bean = (BookInfoBean) getItem(position);
            tv_title.setText(bean.getTitle());
            return view;
        }
    }

}

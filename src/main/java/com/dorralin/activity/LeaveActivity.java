/*
 * Shows the days returned by the server's getLeave call, lets the user tick rows to pick days, and
 * posts the picked days back through doLeave as a leave request. onCreate reads the stored user,
 * whose auth token is appended to every URL, and starts getData. getData fills dataBeans and binds
 * it to the list, and the row click handler then keeps dataList in step with the ticked
 * checkboxes. A submit only goes out once dataList is non-empty, and only a confirmed success
 * closes the screen.
 */
package com.dorralin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorralin.R;
import com.dorralin.adapter.LeaveAdapter;
import com.dorralin.bean.DataBeans;
import com.dorralin.bean.LeaveBean;
import com.dorralin.bean.UserBean;
import com.dorralin.data.JsonFormat;
import com.dorralin.data.SharedPrefs;
import com.dorralin.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private Button btnSubmit;

    private HttpUtils httpUtils;
    /**
     * Last parsed getLeave response. Its data list backs both the adapter and the position lookup
     * in the row click handler, and it stays null until getData succeeds.
     */
    private DataBeans<LeaveBean> dataBeans;
    private ListView listView;
    private UserBean userBean;
    private LeaveAdapter adapter;
    /**
     * Beans the user has ticked, in click order. doLeave joins their send times into the request,
     * and onClick refuses to submit while this list is empty.
     */
    private List<LeaveBean> dataList = new ArrayList<LeaveBean>();
    private TextView tv_alert;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);

        mContext = this;

        httpUtils = new HttpUtils();

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(this);
        tv_alert = (TextView) findViewById(R.id.tv_alert);
        listView = (ListView) findViewById(R.id.listView);
        loadingView = findViewById(R.id.loadingView);

        SharedPrefs sPrefs = new SharedPrefs();
        userBean = sPrefs.getUserInfo(mContext);
        String url = getString(R.string.url) + "?a=getLeave&auth=" + userBean.getAuth();
        getData(url);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0,
                    View arg1, int arg2, long arg3) {

                // The position indexes the same list that was handed to the adapter, so the bean
                // matches the tapped row.
                LeaveBean bean = dataBeans.getDataList().get(arg2);
                // Relies on the row view's tag holding a LeaveAdapter.ViewHolder. Toggling its
                // checkbox here lets a tap anywhere on the row change the tick.
                LeaveAdapter.ViewHolder vHolder = (LeaveAdapter.ViewHolder) arg1.getTag();
                vHolder.cBox.toggle();

                // Ticking adds the bean and unticking removes its first equal entry. So tick,
                // untick and tick again on one row leaves it listed once.
                if (vHolder.cBox.isChecked())
                    dataList.add(bean);
                else
                    dataList.remove(bean);

            }
        });
    }

    private void getData(String url) {

        // Turns off the static GET cache so each visit fetches current data instead of a stored
        // response.
        HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        loadingView.setVisibility(View.GONE);
                        dataBeans = new JsonFormat().getLeaveBean(arg0.result);
                        // Checked in order. An isLogin of 0 clears the stored user and closes the
                        // screen before status or data are looked at. A status of 0 only shows the
                        // server message. An empty list only shows a no-data toast and leaves the
                        // list without an adapter.
                        if (dataBeans.getIsLogin() == 0) {
                            new SharedPrefs().clearUserInfo(mContext);
                            Utility.showToast(mContext, dataBeans.getMsg());
                            finish();
                        } else if (dataBeans.getStatus() == 0) {
                            Utility.showToast(mContext, dataBeans.getMsg());
                        } else if (dataBeans.getDataList().size() == 0) {
                            Utility.showToast(mContext,
                                    getString(R.string.msg_no_data));
                        } else {
                            tv_alert.setText(dataBeans.getInfo());
                            adapter = new LeaveAdapter(mContext, 0, dataBeans
                                    .getDataList());
                            listView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0,
                            String arg1) {
                        loadingView.setVisibility(View.GONE);
                        Utility.showToast(mContext, getString(R.string.msg_exception));
                    }
                });
    }

    private void doLeave() {
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setMessage(getString(R.string.posting));
        pDialog.show();

        String do_url = getString(R.string.url) + "?a=doLeave&auth="
                + userBean.getAuth();

        String data = "";

        // Joins the send times with commas and no spaces. For example, beans with times a, b and c
        // give "a,b,c", and a single bean gives its time alone.
        for (int i = 0; i < dataList.size(); i++) {
            if (i == 0)
                data = dataList.get(i).getSendtime();
            else
                data += "," + dataList.get(i).getSendtime();
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("leaveDate", data);

        httpUtils.send(HttpRequest.HttpMethod.POST, do_url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        pDialog.dismiss();
                        Utility.showToast(mContext,
                                getString(R.string.msg_exception));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        pDialog.dismiss();
                        final String jsonString = arg0.result;
                        // A missing msg or status key, or a missing data key on success, throws
                        // JSONException and ends in the generic error toast.
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            Utility.showToast(mContext,
                                    jsonObject.getString("msg"));
                            String msg = jsonObject.getString("msg");
                            final int status = jsonObject.getInt("status");
                            if (status == 1) {
                                // On status 1 the dialog shows a success prefix followed by the
                                // server's data field instead of the plain msg.
                                msg = "请假成功，" + jsonObject.getString("data");
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    mContext);
                            builder.setTitle(R.string.msg_title);
                            builder.setMessage(msg);
                            builder.setPositiveButton(R.string.msg_ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            // Only a successful request closes the screen. After a
                                            // failure the ticks remain, so the user can change
                                            // them and submit again.
                                            if (status == 1)
                                                finish();
                                        }
                                    });
                            builder.create().show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utility.showToast(mContext,
                                    getString(R.string.msg_exception));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_submit:
                // With nothing ticked, only a prompt to choose leave dates is shown.
                if (dataList.size() == 0)
                    Utility.showToast(mContext, "请选择请假日期");
                else
                    doLeave();
                break;

            default:
                break;
        }

    }
}

/*
 * Shows one visit plan fetched by id and offers to edit or delete it. The id comes from the
 * launching intent, and every onResume requests the detail. onRspDetail parses the reply into a
 * BusinessOpportunity, which updateUI shows and keeps in business. The more button opens a popup
 * whose choices either pass business to NewVisitPlanActivity or confirm a delete request, and that
 * request's reply closes the screen on success. Requests and replies are paired through the
 * event-bus tags given to HttpUtilQdbEx.
 */
package com.dravetec.ydbg.activity.visit.plan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.activity.workteam.NoScrollGridAdapter;
import com.zalrador.activity.workteam.NoScrollGridView;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.BusinessOpportunity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.image.pager.ImagePagerActivity;
import com.zalrador.view.EditMorePopWindow;
import com.alrorio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

public class VisitPlanDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView et_title;
    private TextView etTaskname;
    private TextView tvNewtaskStarttime;
    private TextView etNewtaskDescribe;
    private NoScrollGridView gd_business;
    /**
     * Last plan loaded by onRspDetail; the edit action and the image viewer read from it.
     */
    private BusinessOpportunity business;
    /**
     * Plan id from the intent extra "id"; it builds the detail query and the delete body.
     */
    private int id = 0;

    private EditMorePopWindow ePopWindow;
    private Button btn_more;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_plan_detail);
        findViews();
        // Requires the intent to carry extras; the int defaults to 0 when the key is absent.
        id = getIntent().getExtras().getInt("id");
        Init();
    }

    private void findViews() {
        btn_more = (Button) findViewById(R.id.btn_more);
        et_title = (TextView) findViewById(R.id.et_title);
        etTaskname = (TextView) findViewById(R.id.et_taskname);
        tvNewtaskStarttime = (TextView) findViewById(R.id.tv_newtask_starttime);
        etNewtaskDescribe = (TextView) findViewById(R.id.et_newtask_describe);
        gd_business = (NoScrollGridView) findViewById(R.id.gd_business);

    }

    private void Init() {
        tvNewtaskStarttime.setOnClickListener(this);
        gd_business.setOnItemClickListener(this);
        btn_more.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the fields after the user returns from the edit
        // screen.
        getDetail();
    }

    @Override
    public void onClick(View v) {

        if (v == btn_more) {
            ePopWindow = new EditMorePopWindow(this, R.layout.popupwindow_edit_more);
            // The popup is relabelled: the row behind getRe_del carries the edit action, the row
            // behind getRe_edit_employee carries the delete action, and the third row is hidden.
            ePopWindow.getRe_edit_ext().setVisibility(View.GONE);
            ePopWindow.getNotify_tv().setText("编辑");
            ePopWindow.getEdit_tv().setText("删除");
            ePopWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == ePopWindow.getRe_del()) {
                        //编辑
                        ePopWindow.dismiss();
                        Intent intent = new Intent(context, NewVisitPlanActivity.class);
                        // Passing the plan under this key puts NewVisitPlanActivity into edit
                        // mode.
                        intent.putExtra("BusinessOpportunity", business);
                        startActivity(intent);
                    } else if (v == ePopWindow.getRe_edit_employee()) {
                        //删除
                        ePopWindow.dismiss();
                        delDialog();
                    }
                }
            });
            ePopWindow.showPopupWindow(btn_more);
        }
    }

    /**
     * The delete runs only after the user confirms in this custom dialog; cancel just closes it.
     */
    protected void delDialog() {
        dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setContentView(R.layout.notify_dialog);
        TextView tv_title = (TextView) dialog.findViewById(R.id.title);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        tv_title.setText("您确定删除该拜访计划?");
        tv_title.setTextSize(16);
        btn_cancel.setText("取消");
        btn_ok.setText("确定");
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                delBusinessOpportunity();

            }
        });
        dialog.show();

    }

    private void delBusinessOpportunity() {
        DialogLoading.getInstance().showLoading(this);
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends DELETE with the id in a JSON body; the reply reaches onRspDelVisitPlan through the
        // matching tag.
        HttpUtilQdbEx.getInstance().newDelHttpReq(this, "/visitplan/", jObj, "/visitplan/del");
    }

    @Subscriber(tag = "/visitplan/del")
    private void onRspDelVisitPlan(HttpRspObject rspObj) {
        DialogLoading.getInstance().dimissLoading();
        // Status "0" closes the screen after showing the server message; any other status only
        // shows the message.
        if (rspObj.getStatus().equals("0")) {
            ToastUtil.showMessage(this, rspObj.getErrMsg());
            finish();
        } else {
            ToastUtil.showMessage(this, rspObj.getErrMsg());
        }

    }

    private void getDetail() {
        // Without a network only an error toast is shown, and the fields keep their previous
        // values.
        if (!NetWorkTool.isNetworkAvailable(context)) {
            ToastUtil.showMessage(context, context.getString(R.string.net_err));
        } else {
            DialogLoading.getInstance().showLoading(this);
            RequestParams params = new RequestParams();
            // The id travels in the query string, so the params object stays empty.
            HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/visitplan/?id=" + id, params, "/visitplan/detail");
        }
    }

    @Subscriber(tag = "/visitplan/detail")
    private void onRspDetail(HttpRspObject rspObj) {
        DialogLoading.getInstance().dimissLoading();
        String status = rspObj.getStatus();
        String rspBody = rspObj.getRspBody();

        if (status.equals("0")) {
            try {
                JSONArray josnArray = new JSONArray();
                JSONObject jsonb = new JSONObject(rspBody);
                // Only the first element of data is read; an empty array leaves the screen
                // unchanged.
                josnArray = jsonb.getJSONArray("data");
                if (josnArray != null && josnArray.length() > 0) {
                    BusinessOpportunity businessOpportunity = new BusinessOpportunity();

                    ArrayList<String> urls = new ArrayList<String>();
                    ArrayList<String> bigUrls = new ArrayList<String>();

                    JSONObject jsonObject = josnArray.getJSONObject(0);

                    int id = jsonObject.getInt("id");
                    String predicttime = jsonObject.getString("plantime");
                    String title = jsonObject.getString("title");
                    String remark = jsonObject.getString("remark");
                    String customer = jsonObject.getString("customer");
                    JSONArray picurlArray = jsonObject.getJSONArray("picurl");
                    for (int j = 0; j < picurlArray.length(); j++) {
                        urls.add(picurlArray.getString(j));
                        // Full-size URLs come from replacing every "small" in the thumbnail URL
                        // with "big", so a path ending in small/a.jpg becomes big/a.jpg; both
                        // lists keep the same order.
                        bigUrls.add(picurlArray.getString(j).replace("small", "big"));
                    }
                    businessOpportunity.setCustomer(customer);
                    businessOpportunity.setId(id);
                    businessOpportunity.setPredicttime(predicttime);
                    businessOpportunity.setRemark(remark);
                    businessOpportunity.setTitle(title);
                    businessOpportunity.setBigUrls(bigUrls);
                    businessOpportunity.setImageUrls(urls);

                    updateUI(businessOpportunity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ToastUtil.showMessage(this, rspObj.getErrMsg());
        }
    }

    private void updateUI(BusinessOpportunity _businessOpportunity) {
        business = _businessOpportunity;
        et_title.setText(_businessOpportunity.getTitle());
        etTaskname.setText(_businessOpportunity.getCustomer());
        tvNewtaskStarttime.setText(_businessOpportunity.getPredicttime());
        etNewtaskDescribe.setText(_businessOpportunity.getRemark());
        et_title.setText(_businessOpportunity.getTitle());
        et_title.setText(_businessOpportunity.getTitle());
        // The grid appears only when there is at least one thumbnail URL.
        if (_businessOpportunity.getImageUrls() != null && _businessOpportunity.getImageUrls().size() != 0) {
            gd_business.setVisibility(View.VISIBLE);
            gd_business.setAdapter(new NoScrollGridAdapter(this, _businessOpportunity.getImageUrls()));
        } else {
            gd_business.setVisibility(View.GONE);
        }
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

        if (parent == gd_business) {
            // Grid positions index the thumbnail list, and bigUrls was filled in the same loop, so
            // the same position selects the matching full-size image for the pager.
            String[] picUrls = business.getBigUrls().toArray(new String[business.getBigUrls().size()]);
            Intent intent = new Intent(this, ImagePagerActivity.class);
            intent.putExtra("image_urls", picUrls);
            intent.putExtra("image_index", position);
            startActivity(intent);
        }
    }

}

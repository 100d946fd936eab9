/*
 * Shows a pull-to-refresh list of visit plans fetched page by page from "/visitplan/", with a
 * button that opens the form for a new plan. doGetList sends a GET built from the pageindex and
 * pageSize fields, and updateList takes the reply under the same tag, parses its "data" array into
 * mData and advances pageindex. onPause and onResume share totalSize so that coming back reloads,
 * in one request, as many rows as had been paged in before. The loading dialog shown in doGetList
 * is dismissed in updateList.
 */
package com.dravetec.ydbg.activity.visit.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.BusinessOpportunity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.alrorio.R;
import com.dravetec.adapter.BusinessOpportutyListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

public class VisitPlanListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list shared with the adapter; updateList clears it for page 0 and appends to it for
     * later pages.
     */
    private List<BusinessOpportunity> mData = new ArrayList<BusinessOpportunity>();

    private BusinessOpportutyListAdapter mAdapter;
    private LinearLayout not_data_ll;
    private PullToRefreshListView mPullListView;
    private ListView listview;
    private Button btn_apply;
    /**
     * Zero-based page number sent as "pages"; reset to 0 before a fresh load and incremented after
     * each parsed reply.
     */
    private int pageindex =  0;
    private int pageSize = 10;
    /**
     * Rows loaded before the last pause, pageindex * pageSize; 0 means there is nothing to
     * restore.
     */
    private int totalSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_plan_list);
        btn_apply = (Button) findViewById(R.id.btn_cost_apply);
        mPullListView = (PullToRefreshListView) findViewById(R.id.listview_bolist);
        // BOTH enables pull-down to reload from the start and pull-up to load the next page.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        listview = mPullListView.getRefreshableView();
        not_data_ll = (LinearLayout) findViewById(R.id.not_data_ll);
        addListener();
        initAdapter();
    }

    private void addListener() {
        btn_apply.setOnClickListener(this);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restores the default page size, dropping any enlarged size set in
                // onResume.
                pageindex = 0;
                pageSize = 10;
                doGetList(0,true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> rsefreshView) {
                // 加载更多
                doGetList(mData.size(),true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads everything shown before leaving as one page: after three pages of 10, onPause
        // stored 30, so this requests pages=0&limit=30.
        if(totalSize != 0){
            pageSize = totalSize;
        }
        pageindex = 0;
        doGetList(0,false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If nothing was loaded since the last reset, totalSize keeps its previous value.
        if(pageindex != 0){
            totalSize =  pageindex * pageSize;
        }
    }

    private void initAdapter() {
        if (mAdapter == null) {
            // The adapter holds mData itself, so changes to mData appear after
            // notifyDataSetChanged.
            mAdapter = new BusinessOpportutyListAdapter(mData,this,1);
            listview.setAdapter(mAdapter);
        }
    }

    private void doGetList(int index,boolean isRefresh) {
        // Offline, the refresh indicator is stopped and no request is sent, so updateList is not
        // reached.
        if (!NetWorkTool.isNetworkAvailable(context)) {
            ToastUtil.showMessage(context, context.getString(R.string.net_err));
            mPullListView.onRefreshComplete(false);
        } else {
            if(isRefresh) mPullListView.setRefreshing();
            DialogLoading.getInstance().showLoading(this);
            RequestParams params = new RequestParams();
            // The query uses the pageindex and pageSize fields; the last argument is the tag that
            // updateList subscribes to.
            HttpUtilQdbEx.getInstance().newGetHttpReq(this,"/visitplan/?pages="+pageindex+"&limit="+pageSize,params,"/visitplan/");
        }
    }

    /**
     * Receives the reply to doGetList through the event bus tag; status "0" takes the parsing
     * branch, any other status shows the error message.
     */
    @Subscriber(tag = "/visitplan/")
    private void updateList(HttpRspObject rspObj) {
        mPullListView.onRefreshComplete(false);
        // Clearing happens before the status check, so on page 0 even a failed reply empties the
        // list.
        if(pageindex == 0){
            mData.clear();
        }
        DialogLoading.getInstance().dimissLoading();
        String status = rspObj.getStatus();
        String rspBody = rspObj.getRspBody();
        Logger.e(TAG,"updateServerInfo status:"+status+"   msg:"+rspObj.getErrMsg());
        if(status.equals("0")){
            try {
                JSONArray josnArray = new JSONArray();
                JSONObject object = new JSONObject(rspBody);
                josnArray = object.getJSONArray("data");
                for (int i = 0; i < josnArray.length(); i++) {
                    BusinessOpportunity businessOpportunity = new BusinessOpportunity();
                    JSONObject jsonObject = josnArray.getJSONObject(i);

                    // A missing key or wrong type throws and is caught below; rows already added
                    // stay in mData, but the adapter is not notified and pageindex does not
                    // advance.
                    int id = jsonObject.getInt("id");
                    // The server field "plantime" is stored as the bean's predicttime.
                    String predicttime = jsonObject.getString("plantime");
                    String title = jsonObject.getString("title");
                    String remark = jsonObject.getString("remark");
                    String customer = jsonObject.getString("customer");

                    businessOpportunity.setId(id);
                    businessOpportunity.setPredicttime(predicttime);
                    businessOpportunity.setTitle(title);
                    businessOpportunity.setRemark(remark);
                    businessOpportunity.setCustomer(customer);
                    mData.add(businessOpportunity);
                }
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
                // Only a parsed reply moves to the next page, so a failed pull-up asks for the
                // same page again.
                pageindex ++;
                // Swaps the list for the empty view when nothing is held after this reply.
                if (mData.size() == 0) {
                    not_data_ll.setVisibility(View.VISIBLE);
                    mPullListView.setVisibility(View.GONE);
                } else {
                    not_data_ll.setVisibility(View.GONE);
                    mPullListView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            mPullListView.onRefreshComplete(false);
            // A failed first page has emptied mData above; the list and the empty view follow it.
            // The list stays, so it can still be pulled to load again.
            mAdapter.notifyDataSetChanged();
            if (mData.size() == 0) {
                not_data_ll.setVisibility(View.VISIBLE);
            }
            ToastUtil.showMessage(this, rspObj.getErrMsg());
        }
    }

    @Override
    public void onClick(View v) {
        if(v == btn_apply){
            // Coming back from the new-plan screen runs onResume, which reloads the list.
            Intent intent = new Intent(context,NewVisitPlanActivity.class);
            startActivity(intent);
        }
    }
    public void back(View v){
        finish();
    }
}

/*
 * Lists customers in a pull-to-refresh list, loaded page by page from "/customer/". The list can
 * be filtered by a customer type picked from a popup and by text typed into the search bar. Each
 * request is sent through HttpUtilQdbEx with a tag, and the @Subscriber method with the same tag
 * handles the reply, filling mData and refreshing the adapter. The fields pageindex, pageSize and
 * totalSize hold the shared paging state: each successful reply advances pageindex, a reply that
 * arrives while pageindex is 0 replaces the list, and onPause and onResume use these fields to
 * reload every loaded row in one request. Type names are fetched on each resume; they feed the
 * filter popup and are passed to the new-customer and journal screens.
 */
package com.zalrador.customer;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.SettingMainActivity;
import com.zalrador.SigninMainActivity;
import com.zalrador.adapter.MyspinnerAdapter;
import com.zalrador.base.BaseMainActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.zalrador.view.EditMorePopWindow;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.alrorio.R;
import com.dravetec.adapter.NewCustomerManagerAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ScreenUtil;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 客户管理
 */
public class CustomerManageActivity extends BaseMainActivity implements
        View.OnClickListener {
    private LinearLayout center_ll, first_ll;
    private RelativeLayout all_rl;
    private TextView type_tv;
    private PullToRefreshListView mPullListView;
    private ImageView role_sp;
    private ListView listview;
    private PopupWindow popupWindow;// 弹窗最后显示出来的实例
    private ListView listViewPop;// 显示的各项内容
    private LinearLayout layout;
    private MyspinnerAdapter adapter;
    protected NewCustomerManagerAdapter mAdapter;
    /**
     * Number of pages received since the list was last reset. It is sent as the "pages" value of
     * the next request and goes up by one on each successful reply.
     */
    private int pageindex = 0;
    /**
     * Rows asked for per request. It is 10 normally, but after a resume or a delete it is widened
     * so that one request covers every row loaded before.
     */
    private int pageSize = 10;
    /**
     * Rows on screen when the activity was last paused (pageindex times pageSize). A new search or
     * filter resets it to 0, and onResume uses it as the page size.
     */
    private int totalSize = 0;
    /**
     * Customer type filter sent as "atype"; empty means no type filter.
     */
    private String atype = "";
    private String begintime = "";
    private String endtime = "";
    private String userid = "";
    /**
     * Rows shown by mAdapter. The adapter is given this same list object, so the list is changed
     * in place and never replaced.
     */
    protected ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();// 数据源
    /**
     * Type names from the server only, sent as "typelist" to the new-customer and journal screens.
     */
    private ArrayList<String> list = new ArrayList<String>();// 客户类型
    /**
     * The same names, after a leading "全部类型" entry, shown in the filter popup.
     */
    private ArrayList<String> listType = new ArrayList<String>();// 客户类型
    private RelativeLayout search_rl, second_rl;
    private AutoCompleteTextView query;
    private ImageButton search_clear;
    private InputMethodManager imm;
    private Button cancel_btn;
    /**
     * Holds the "ext" string of the last successful list reply; being static, it can be read
     * without a reference to this activity.
     */
    public static String template="";
    private LinearLayout not_data_ll;
    private EditMorePopWindow ePopWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manage);
        // Order matters: initViews looks up listview, which initAdapter needs, and every view must
        // be found before addListener attaches listeners to it.
        initViews();
        addListener();
        initAdapter();
    }

    private void initViews() {
        center_ll = (LinearLayout) findViewById(R.id.center_ll);
        first_ll = (LinearLayout) findViewById(R.id.first_ll);
        all_rl = (RelativeLayout) findViewById(R.id.all_rl);
        type_tv = (TextView) findViewById(R.id.type_tv);
        role_sp = (ImageView) findViewById(R.id.role_sp);
        search_rl = (RelativeLayout) findViewById(R.id.search_rl);
        second_rl = (RelativeLayout) findViewById(R.id.second_rl);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        query = (AutoCompleteTextView) findViewById(R.id.query);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
        mPullListView = (PullToRefreshListView) findViewById(R.id.listview_customer);
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        listview = mPullListView.getRefreshableView();
        not_data_ll= (LinearLayout) findViewById(R.id.not_data_ll);
    }

    private void addListener() {
        center_ll.setOnClickListener(this);
        first_ll.setOnClickListener(this);
        all_rl.setOnClickListener(this);
        type_tv.setOnClickListener(this);
        role_sp.setOnClickListener(this);
        search_rl.setOnClickListener(this);
        second_rl.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        search_clear.setOnClickListener(this);

        // Whenever the search box holds text, the clear button is shown and the right-hand button
        // reads as confirm; when the box is empty, the clear button is hidden and the button reads
        // as cancel.
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    search_clear.setVisibility(View.VISIBLE);
                    cancel_btn.setText("确定");
                } else {
                    search_clear.setVisibility(View.GONE);
                    cancel_btn.setText("取消");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // down
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts again from the first page at the normal size, so the reply
                // replaces mData.
                pageindex = 0;
                pageSize = 10;
                doGetList(0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> rsefreshView) {
                // Pull-up requests the page that pageindex currently points to, and the reply is
                // appended whenever pageindex is above 0.
                doGetList(mData.size(), true);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Type names are fetched again on each resume; each reply rebuilds list and listType from
        // scratch.
        initType();
        // Example: after three pages of 10, onPause stored totalSize 30, so this sends
        // pages=0&limit=30 in one request, and pageindex then becomes 1.
        if (totalSize != 0) {
            pageSize = totalSize;
        }
        pageindex = 0;
        doGetList(0, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideInput();
        // Records how many rows are on screen so onResume can fetch them all again; nothing is
        // recorded while no page has been loaded.
        if (pageindex != 0) {
            totalSize = pageindex * pageSize;
        }
    }

    /**
     * 客户框类型
     */
    private void initType() {
        // The loading dialog is closed in onRspCustomerType.
        DialogLoading.getInstance().showLoading(this);
        RequestParams params = new RequestParams();
        HttpUtilQdbEx.getInstance().newGetHttpReq(this,
                "/customer/type/", params, "/customer/type/CustomerManageActivity");
    }

    /**
     * 类型接收返回结果
     *
     * @param obj
     */

    @Subscriber(tag = "/customer/type/CustomerManageActivity")
    private void onRspCustomerType(HttpRspObject obj) {
        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        String rspBody = obj.getRspBody();
        // Only status 0 counts as success. Otherwise the server's message is shown and both type
        // lists stay as they were.
        if (Integer.parseInt(Ret) == 0) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONObject(rspBody).getJSONArray("data");
                // Both lists are cleared before the loop, so repeated replies don't duplicate
                // names. A JSON error partway through leaves the names read up to that point.
                listType.clear();
                listType.add("全部类型");
                list.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    list.add(jsonObject.getString("name"));
                    listType.add(jsonObject.getString("name"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showMessage(this, Msg);
        }

    }

    /**
     * 获取企业下客户列表
     *
     * @param index
     * @param isRefresh
     */
    private void doGetList(int index, boolean isRefresh) {

        // Without a network, the pull animation is stopped at once, and no request is sent and no
        // loading dialog is shown.
        if (!NetWorkTool.isNetworkAvailable(context)) {
            ToastUtil.showMessage(context, context.getString(R.string.net_err));
            mPullListView.onRefreshComplete(false);
            return;
        }
        // isRefresh also shows the pull-to-refresh header during the load; onResume passes false
        // and shows only the loading dialog.
        if (isRefresh) {
            mPullListView.setRefreshing();
        }
        DialogLoading.getInstance().showLoading(this);
        RequestParams params = new RequestParams();
        // Empty atype, begintime, endtime or userid are still sent, as empty parameters. The
        // search text is sent as typed, after trimming; it and atype go in params, which encodes
        // them.
        params.put("atype", atype);
        params.put("customer", query.getText().toString().trim());
        // Paging, the date range and the user id are written straight into the URL query, while
        // atype and the search text travel in params. The reply reaches onRspUpdate through the
        // "/customer/" tag.
        HttpUtilQdbEx.getInstance().newGetHttpReq(
                this,
                "/customer/"
                        + "?pages=" + pageindex + "&limit="
                        + pageSize + "&begintime="
                        + begintime + "&endtime=" + endtime + "&userid="
                        + userid, params, "/customer/");
    }

    @Subscriber(tag = "/customer/")
    private void onRspUpdate(HttpRspObject objec) {
        DialogLoading.getInstance().dimissLoading();
        String Ret = objec.getStatus();
        String Msg = objec.getErrMsg();
        String rspBody = objec.getRspBody();
        @SuppressWarnings("unchecked")
        Map<String, Object> response = (Map<String, Object>) objec.getRspObj();
        // On success, a first-page reply (pageindex 0) replaces mData, a later one is appended,
        // and pageindex then moves on by one.
        if (Integer.parseInt(Ret) == 0) {
            try {
                DialogLoading.getInstance().dimissLoading();
                mPullListView.onRefreshComplete(false);
                if (pageindex == 0) {
                    mData.clear();
                }
                // The raw body is parsed again only to read "ext"; the rows come from the already
                // parsed response map under "data".
                template=new JSONObject(rspBody).getString("ext");
                ArrayList<Map<String, Object>> orderList = (ArrayList<Map<String, Object>>) response
                        .get("data");
                mData.addAll(orderList);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                pageindex++;
                // With no rows at all, the list is hidden and the empty-state layout is shown;
                // with any row, the reverse.
                if (mData.size() == 0) {
                    not_data_ll.setVisibility(View.VISIBLE);
                    mPullListView.setVisibility(View.GONE);
                }else {
                    not_data_ll.setVisibility(View.GONE);
                    mPullListView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On an error status the list is emptied rather than kept, and pageindex is left
            // unchanged.
            mPullListView.onRefreshComplete(false);
            mData.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            ToastUtil.showMessage(this, Msg);
        }

    }

    private void initAdapter() {
        // The adapter is created once and holds mData, so later changes only need
        // notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new NewCustomerManagerAdapter(mData,
                    CustomerManageActivity.this);
            listview.setAdapter(mAdapter);
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks on these three containers are taken and ignored.
        if (v == center_ll || v == first_ll || v == all_rl) {
            // 不处理
        } else if (v == type_tv || v == role_sp) {

            showWindow(v, type_tv, listType);
        } else if (v == search_rl) {
            // Enters search mode: the first bar is swapped for the search bar and the keyboard is
            // raised.
            showInput();
            first_ll.setVisibility(View.GONE);
            second_rl.setVisibility(View.VISIBLE);
        } else if (v == cancel_btn) {
            // Pressing this button always runs a new search with the current text. The screen
            // returns to the first bar only when the text is blank, so an empty search lists every
            // customer again.
            hideInput();
            if (StringUtil.isBlank(query.getText().toString().trim())) {
                first_ll.setVisibility(View.VISIBLE);
                second_rl.setVisibility(View.GONE);
            }
            search();
        } else if (v == search_clear) {
            // Clearing the text also fires the text watcher, which hides the clear button.
            query.setText("");
            cancel_btn.setText("取消");
        }
    }
    /**
     * 新建客户
     *
     * @param view
     */
    public void setNewPlan(View view) {

        Intent intent = new Intent(context, NewCustomerActivity.class);
        // Only the server's type names go along, without the "全部类型" entry.
        intent.putExtra("typelist", list);
        startActivity(intent);
    }

    /**
     * 客户日志
     *
     * @param view
     */
    public void setLogList(View view) {
        Intent intent = new Intent(context, CustomerJournalActivity.class);
        intent.putExtra("typelist", list);
        startActivity(intent);

    }

    /**
     * 地图模式
     *
     * @param view
     */
    public void setMapMode(View view) {
        Intent intent = new Intent(this, CutomerMapActivity.class);
        intent.putExtra("type", 1);
        // The whole loaded list is passed as a Serializable extra together with type 1, which the
        // map screen reads as several locations.
        intent.putExtra("data", mData);
        startActivity(intent);
    }

    private void search() {
        // A new search also drops the stored total, so the next resume starts again at 10 rows per
        // page.
        pageindex = 0;
        totalSize = 0;
        pageSize = 10;
        doGetList(0, true);
    }

    public void showWindow(final View v, final TextView et,
                           final ArrayList<String> list) {
        // An empty list shows a notice and no popup. Otherwise the popup shows the strings passed
        // in, which here is listType.
        if (null != list && 0 == list.size()) {
            ToastUtil.showMessage(context, "没有选择项");
            return;
        }
        // 获取ListView对应的适配器
        adapter = new MyspinnerAdapter(this, list);
        layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.mypinner_dropdown, null);
        listViewPop = (ListView) layout.findViewById(R.id.listView);
        listViewPop.setAdapter(adapter);
        // 生成实例
        popupWindow = new PopupWindow(v);
        // Width is a fixed 400 pixels. With six items or fewer the height fits the content; with
        // more it is two fifths of the screen height, e.g. 768 pixels on a screen 1920 pixels
        // high.
        popupWindow.setWidth(400);
        if (list.size() <= 6) {
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setHeight(ScreenUtil.getHeight(context) * 2 / 5);
        }
        // 这句是为了防止弹出菜单获取焦点之后，点击activity的其他组件没有响应
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        // 居中显示弹窗
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // 设置列表项点击监听器
        listViewPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The picked text is shown in et and applied as the filter, starting a fresh
                // search from page 0.
                String txt = list.get(position);
                popupWindow.dismiss();
                popupWindow = null;
                et.setText(txt);
                searchByType(txt);
            }
        });
    }

    private void searchByType(String _type) {
        // The "全部类型" entry maps to an empty atype, so no type filter is sent.
        if (_type.equals("全部类型")) {
            this.atype = "";
        } else {
            this.atype = _type;
        }
        pageindex = 0;
        totalSize = 0;
        pageSize = 10;
        doGetList(0, true);
    }

    private void showInput() {
        query.requestFocus();
        // The keyboard is shown 300 ms later, on the timer's own thread. imm is assigned only
        // here, so hideInput does nothing until this task has run once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(query, InputMethodManager.SHOW_FORCED);
                // The one task is done, so the timer's thread ends.
                timer.cancel();

            }
        }, 300);

    }

    private void hideInput() {
        if (imm != null) {
            imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
        }
    }

    /**
     * Opens the sign-in screen with no transition animation and closes this one.
     */
    public void setSingInMain(View view) {
        Intent intent = new Intent(this, SigninMainActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Opens the settings screen with no transition animation and closes this one.
     */
    public void setUpThe(View view) {
        Intent intent = new Intent(this, SettingMainActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * 删除客户表
     *
     * @param obj
     */
    @Subscriber(tag = "/customer/del")
    private void onRspDelCustomer(HttpRspObject obj) {
        // Both outcomes show the server's message, and only status 0 triggers the reload.
        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        Logger.e(TAG, Ret + "  Msg:" + Msg);
        if (Integer.parseInt(Ret) == 0) {
            ToastUtil.showMessage(this, Msg);
            // After a successful delete, reloads the same number of rows that were loaded before,
            // counted as onPause counts them.
            if (pageindex != 0) {
                // Example: with pageindex 2 and pageSize 10, this sends one request for 20 rows
                // starting at page 0.
                pageSize = pageindex * pageSize;
            }
            pageindex = 0;
            doGetList(0, false);
        } else {
            ToastUtil.showMessage(this, Msg);
        }

    }

}

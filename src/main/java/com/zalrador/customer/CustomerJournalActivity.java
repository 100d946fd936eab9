/*
 * Shows a paged, filterable list of customer visit-log rows, fed by one GET request whose reply
 * comes back on the event bus. onCreate reads the type options from the intent and wires the
 * views, listeners and adapter. getData sends the keyword, type and date filters with the current
 * page. updateTrendsList then replaces or extends mData and advances pageindex. pageindex,
 * pageSize and totalSize are shared by onPause, onResume, pull-to-refresh and search, so that
 * returning to the screen reloads every row already shown in a single request. Picking a type
 * searches at once, while picked dates only take effect at the next search.
 */
package com.zalrador.customer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.adapter.MyspinnerAdapter;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.StringUtil;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.zalrador.widget.wheel.ScreenInfo;
import com.zalrador.widget.wheel.WheelMain;
import com.alrorio.R;
import com.dravetec.adapter.CustomerJourneyAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ScreenUtil;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 客户拜访日志
 */
public class CustomerJournalActivity extends BaseActivity implements View.OnClickListener {
    // 分页变量
    private int pageindex = 0, pageSize = 10, totalSize = 0;
    // 顶部选择框
    private RelativeLayout all_rl;
    // 搜索关键字
    private AutoCompleteTextView query;
    // 全部类型
    private TextView type_tv;
    // 开始时间
    private RelativeLayout begindate_rl;
    // 开始时间
    private TextView begindate_tv;
    // 截止时间
    private RelativeLayout enddate_rl;
    // 截止时间
    private TextView enddate_tv;
    // 上拉刷新
    private PullToRefreshListView mPullListView;
    // 列表展示
    private ListView listview;
    // adapter
    private CustomerJourneyAdapter mAdapter;
    // listviewData
    protected ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    // 无数据的显示框
    private LinearLayout not_data_ll;
    // 搜索按钮
    private Button search_btn;
    // 清除关键字
    private ImageButton search_clear;
    // 客户类型
    private String customertype = "";
    // 进入页面的类型
    private ArrayList<String> list = new ArrayList<>();
    // 选择器
    private PopupWindow popupWindow;
    private MyspinnerAdapter adapter;
    private LinearLayout layout;
    private ListView listViewPop;
    // 开始时间截止时间
    private String begintime = "", endtime = "";
    private WheelMain wheelMain;
    private String timeFormat = "yyyy-MM-dd";
    private DateFormat dateFormat = new SimpleDateFormat(timeFormat);
    // 输入法管理器
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_journal);
        // The launching intent must carry a serializable ArrayList<String> under "typelist";
        // otherwise this line throws before any view is bound.
        list = (ArrayList<String>) getIntent().getExtras().getSerializable("typelist");
        // "全部类型" becomes the last option in the type popup, and choosing it clears the type filter
        // in showWindow.
        list.add("全部类型");
        initViews();
        addListener();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If onPause recorded 30 rows, pageSize becomes 30 and one page-0 request refetches them
        // all; the reply sets pageindex to 1, so the next onPause again computes 1 * 30 = 30.
        if (totalSize != 0)
            pageSize = totalSize;
        DialogLoading.getInstance().showLoading(context);
        // Page 0 makes updateTrendsList clear mData before adding, so the reload replaces the list
        // instead of duplicating it.
        pageindex = 0;
        getData(0, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records how many rows were loaded, e.g. 3 pages of 10 = 30, for the reload in onResume.
        if (pageindex != 0)
            totalSize = pageindex * pageSize;
    }

    private void initViews() {
        all_rl = (RelativeLayout) findViewById(R.id.all_rl);
        query = (AutoCompleteTextView) findViewById(R.id.query);
        type_tv = (TextView) findViewById(R.id.type_tv);
        begindate_rl = (RelativeLayout) findViewById(R.id.begindate_rl);
        begindate_tv = (TextView) findViewById(R.id.begindate_tv);
        enddate_rl = (RelativeLayout) findViewById(R.id.enddate_rl);
        enddate_tv = (TextView) findViewById(R.id.enddate_tv);
        mPullListView = (PullToRefreshListView) findViewById(R.id.listview_customer);
        // BOTH enables pull-down, which reloads from the first page, and pull-up, which fetches
        // the next page.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        listview = mPullListView.getRefreshableView();
        not_data_ll = (LinearLayout) findViewById(R.id.not_data_ll);
        search_btn = (Button) findViewById(R.id.search_btn);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
    }

    private void addListener() {
        all_rl.setOnClickListener(this);
        begindate_rl.setOnClickListener(this);
        enddate_rl.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        search_clear.setOnClickListener(this);
        query.setOnClickListener(this);

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageindex = 0;
                // Drops any enlarged page size left by onResume and returns to pages of 10.
                pageSize = 10;
                getData(0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> rsefreshView) {
                // The page number comes from pageindex, which the previous successful reply
                // advanced, so these rows are appended to mData.
                getData(mData.size(), true);
            }
        });
        query.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the keyword box holds text.
                if (s.length() > 0)
                    search_clear.setVisibility(View.VISIBLE);
                else
                    search_clear.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The adapter is built once over mData; later changes to mData only need
        // notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new CustomerJourneyAdapter(mData, this);
            listview.setAdapter(mAdapter);
        }
    }

    public void getData(int index, boolean isRefresh) {
        // Without a network the loading dialog and refresh indicator are closed and no request is
        // sent, so pageindex stays where it was.
        if (!NetWorkTool.isNetworkAvailable(context)) {
            ToastUtil.showMessage(context, context.getString(R.string.net_err));
            DialogLoading.getInstance().dimissLoading();
            mPullListView.onRefreshComplete(false);
            return;
        }
        // Pull gestures and search() pass true to show the pull indicator; onResume passes false
        // because it shows the loading dialog instead.
        if (isRefresh)
            mPullListView.setRefreshing();
        RequestParams params = new RequestParams();
        // Empty filter strings are still sent as empty parameters; params encodes them. The reply
        // arrives on the event bus under the last argument's tag, and that tag must match the
        // @Subscriber tag on updateTrendsList.
        params.put("customername", query.getText().toString().trim());
        params.put("customertype", customertype);
        params.put("begintime", begintime);
        params.put("endtime", endtime);
        // The page and size travel in the URL, not in params; for example pageindex 2 and pageSize
        // 10 give "/customer/visitlog/?pages=2&limit=10".
        HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/customer/visitlog/?pages=" + pageindex + "&limit=" + pageSize,
                params, "/customer/visitlog/list");

    }

    @Subscriber(tag = "/customer/visitlog/list")
    private void updateTrendsList(HttpRspObject rspObj) {
        DialogLoading.getInstance().dimissLoading();
        String status = rspObj.getStatus();
        Map<String, Object> response = (Map<String, Object>) rspObj.getRspObj();
        // Only status "0" takes the success path; any other status closes the indicator and shows
        // the reply's error message.
        if (status.equals("0")) {
            try {
                mPullListView.onRefreshComplete(false);
                // A missing or wrongly typed "data" entry throws here, before any change to mData;
                // the catch below logs it and leaves the list and pageindex unchanged.
                ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>((ArrayList<Map<String, Object>>) response.get("data"));
                // Page 0 means a first load, reload or new search, so the old rows are replaced;
                // for later pages the rows are appended.
                if (pageindex == 0)
                    mData.clear();
                mData.addAll(rows);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // pageindex advances only after a successful reply, so a failed pull-up asks for
                // the same page again next time.
                ++pageindex;
                // When no rows are held, the empty-state view replaces the list.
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
        } else {
            mPullListView.onRefreshComplete(false);
            ToastUtil.showMessage(this, rspObj.getErrMsg());
        }
    }

    public void showWindow(View v, final TextView et, final List<String> list) {
        // An empty option list shows a toast and opens no popup.
        if (list != null && list.size() == 0) {
            ToastUtil.showMessage(context, "没有选择项");
            return;
        }
        adapter = new MyspinnerAdapter(this, list);
        layout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.mypinner_dropdown, null);
        listViewPop = (ListView) layout.findViewById(R.id.listView);
        listViewPop.setAdapter(adapter);
        popupWindow = new PopupWindow(v);
        popupWindow.setWidth(400);
        // Up to six options wrap their content; more options cap the height at two fifths of the
        // screen, e.g. 768 px on a 1920 px screen.
        if (list.size() <= 6)
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        else
            popupWindow.setHeight(ScreenUtil.getHeight(context) * 2 / 5);
        // With a background set, outside-touchable and focusable together let a tap outside the
        // popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        listViewPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                String txt = list.get(arg2);
                popupWindow.dismiss();
                // The popup is dropped after a choice, and the next showWindow call builds a new
                // one.
                popupWindow = null;
                et.setText(txt);
                // Choosing "全部类型" sends an empty customertype, and any other entry is sent as it
                // stands.
                if (txt.equals("全部类型"))
                    customertype = "";
                else
                    customertype = txt;
                // A type choice starts a new search at once, unlike the date pickers.
                search();
            }
        });
    }

    private void search() {
        DialogLoading.getInstance().showLoading(context);
        pageindex = 0;
        // Resetting totalSize stops the next onResume from reusing a row count taken from the
        // previous filter.
        totalSize = 0;
        pageSize = 10;
        getData(0, true);
    }

    /**
     * 返回键的响应
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in initViews.
        if (v == all_rl) {
            hideInput();
            showWindow(all_rl, type_tv, list);
        } else if (v == begindate_rl) {
            hideInput();
            showDateDialog(begindate_tv, 0);
        } else if (v == enddate_rl) {
            hideInput();
            showDateDialog(enddate_tv, 1);
        } else if (v == search_btn) {
            search();
            hideInput();
        } else if (v == search_clear) {
            query.setText("");
        } else if (v == query) {
            showInput();
        }
    }

    // 显示时间选择框
    @SuppressLint("InflateParams")
    private void showDateDialog(final TextView tv, final int flag) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        Button btn_cancel = (Button) timepickerview.findViewById(R.id.btn_time_cancel);
        Button btn_comfirm = (Button) timepickerview.findViewById(R.id.btn_time_confirm);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, false);
        wheelMain.screenheight = screenInfo.getHeight();
        String time = tv.getText().toString();
        Calendar calendar = Calendar.getInstance();
        // Only text already in yyyy-MM-dd form seeds the wheel; otherwise it opens at the current
        // date and time.
        if (StringUtil.isDate(time, timeFormat)) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // A date parsed from the text has hour and minute 0, so the wheel starts at midnight in
        // that case.
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hh, mm);
        // show() returns the dialog, so the button listeners below can dismiss it; the buttons
        // live in the inflated view rather than in the dialog's own buttons.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(timepickerview).show();
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        btn_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A flag of 0 sets the start filter and any other value sets the end filter;
                // neither takes effect until the next search.
                if (flag == 0)
                    begintime = wheelMain.getTime();
                else
                    endtime = wheelMain.getTime();
                tv.setText(wheelMain.getTime());
                dialog.dismiss();
            }
        });

    }

    /**
     * 调用后输入法弹出
     */
    private void showInput() {
        query.requestFocus();
        // The keyboard request runs 300 ms after focus is requested, on the timer's own thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // imm is first assigned here, so hideInput has no effect until showInput has run
                // at least once.
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(query, InputMethodManager.SHOW_FORCED);
                // The one task is done, so the timer's thread ends.
                timer.cancel();
            }
        }, 300);
    }

    /**
     * 调用后输入法隐藏
     */
    private void hideInput() {
        // Before any showInput call imm is still null, and no hide request is made.
        if (imm != null) {
            imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
        }
    }

}

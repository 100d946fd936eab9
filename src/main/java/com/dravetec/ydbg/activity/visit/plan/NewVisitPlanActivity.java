/*
 * Creates a visit plan, or edits one when a BusinessOpportunity extra arrives, from a title,
 * customer, plan date, remark and photos. The confirm button checks the two required fields. It
 * then either submits at once or first uploads queued photo paths one at a time through
 * uploadLogo, whose success callback chains to the next path and finally to doNewProjectTask.
 * doNewProjectTask sends the form as JSON by POST or PUT, and the reply returns through the event
 * bus to the subscriber whose tag matches the one passed with the request. photoDataList,
 * photoDataListCache, imagUrlList and isCancel are shared by the click handler, the upload
 * callbacks and the cancel callback.
 */
package com.dravetec.ydbg.activity.visit.plan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.bean.BusinessOpportunity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.StringUtil;
import com.zalrador.widget.wheel.ScreenInfo;
import com.zalrador.widget.wheel.WheelMain;
import com.alrorio.R;
import com.dravetec.ydbg.activity.base.BasePhotoActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.TimeUtils;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 新建/修改拜访计划页面
 */
public class NewVisitPlanActivity extends BasePhotoActivity implements View.OnClickListener {

    private EditText etTaskname;
    private EditText et_title;
    private EditText etNewtaskDescribe;

    private TextView tvNewtaskStarttime;
    private TextView b_title_tv;
    private GridView gdNewtask;

    private Button btnNewtaskSure;

    private ImageView iv_startTime;

    /**
     * Pattern used by showDateDialog both to check and to parse the current text of the date field
     * before seeding the picker.
     */
    private String timeFormat = "yyyy-MM-dd";
    private DateFormat dateFormat = new SimpleDateFormat(timeFormat);

    private WheelMain wheelMain;
    /**
     * Working queue of local photo paths still to upload; each upload polls its head and a failed
     * upload pushes its path back to the front.
     */
    private LinkedList<String> photoDataList;
    /**
     * Separate copy of the photo paths taken at confirm time, used to rebuild the working queue
     * after the user cancels an upload.
     */
    private LinkedList<String> photoDataListCache;
    /**
     * Non-null only when the screen was opened for editing; it switches the screen title, the
     * request method and the source of picture URLs.
     */
    private BusinessOpportunity businessOpportunity;
    /**
     * Server URLs of photos uploaded so far, in upload order; for a new plan they become the
     * picurl array.
     */
    private List<String> imagUrlList = new ArrayList<String>();
    /**
     * Set by the upload dialog's cancel callback; once true, later confirms reuse the rebuilt
     * queue instead of reading the photo list again from MyApplication.
     */
    private boolean isCancel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_visit_plan);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getSerializable("BusinessOpportunity") != null) {
            businessOpportunity = (BusinessOpportunity) getIntent().getExtras().getSerializable("BusinessOpportunity");
        }
        // Views are bound before updateUI runs, so in edit mode the stored plan date overwrites
        // the current time that findViews writes into the date field.
        findViews();
        if (businessOpportunity != null) {
            b_title_tv.setText("修改拜访计划");
            updateUI(businessOpportunity);
        }
        Init();
    }

    private void updateUI(BusinessOpportunity _businessOpportunity) {
        et_title.setText(_businessOpportunity.getTitle());
        etTaskname.setText(_businessOpportunity.getCustomer());
        tvNewtaskStarttime.setText(_businessOpportunity.getPredicttime());
        etNewtaskDescribe.setText(_businessOpportunity.getRemark());
        // In edit mode the photo grid is hidden, and doNewProjectTask resends the plan's existing
        // image URLs unchanged.
        gdNewtask.setVisibility(View.GONE);
    }

    private void findViews() {
        b_title_tv = (TextView) findViewById(R.id.b_title_tv);
        etTaskname = (EditText) findViewById(R.id.et_taskname);
        et_title = (EditText) findViewById(R.id.et_title);
        tvNewtaskStarttime = (TextView) findViewById(R.id.tv_newtask_starttime);
        iv_startTime = (ImageView) findViewById(R.id.iv_startTime);
        etNewtaskDescribe = (EditText) findViewById(R.id.et_newtask_describe);
        gdNewtask = (GridView) findViewById(R.id.gd_newtask);
        btnNewtaskSure = (Button) findViewById(R.id.btn_newtask_sure);
        initGridView(gdNewtask, 1);
        // Defaults the plan date to the current time; a new plan keeps it unless the user picks
        // another date.
        tvNewtaskStarttime.setText(TimeUtils.getTime2(TimeUtils.getCurrentTimeInLong()));
    }

    private void Init() {
        btnNewtaskSure.setOnClickListener(this);
        tvNewtaskStarttime.setOnClickListener(this);
        iv_startTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == btnNewtaskSure) {
            // The title is checked before the customer, so only the first empty field is reported;
            // whitespace-only input counts as empty because of trim.
            if (String.valueOf(et_title.getText().toString().trim()).equals("")) {
                ToastUtil.showMessage(context, "标题不能为空");
            } else if (String.valueOf(etTaskname.getText().toString().trim()).equals("")) {
                ToastUtil.showMessage(context, "客户名称不能为空");
            } else {
                // Without a prior cancel, the queue is taken from MyApplication along with a copy
                // of it; after a cancel, the queue rebuilt from that copy is used as is.
                if (!isCancel) {
                    photoDataList = MyApplication.getInstance().getPhotoDataList();
                    photoDataListCache = getPicList(MyApplication.getInstance().getPhotoDataList());
                }

                // With no photos the plan is sent at once; otherwise uploadLogo opens the loading
                // dialog and submission waits until the last upload succeeds.
                if (photoDataList.size() == 0) {
                    DialogLoading.getInstance().showLoading(this);
                    doNewProjectTask();
                } else {
                    doUploadPic();
                }
            }

        } else if (v == tvNewtaskStarttime || v == iv_startTime) {
            showDateDialog(tvNewtaskStarttime);
        }
    }

    /**
     * Receives the reply for a new plan, matched by the tag given to newPostHttpReq; status 0
     * closes the screen, and in both cases the server message is shown.
     */
    @Subscriber(tag = "/visitplan/publish")
    private void onRspNewVisitPlan(HttpRspObject obj) {
        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        if (Integer.parseInt(Ret) == 0) {
            ToastUtil.showMessage(this, Msg);
            finish();
        } else {
            ToastUtil.showMessage(this, Msg);
        }

    }

    /**
     * Same handling for the edit reply, routed by the tag given to newPutHttpReq.
     */
    @Subscriber(tag = "/visitplan/modify")
    private void onRspdoModify(HttpRspObject obj) {
        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        if (Integer.parseInt(Ret) == 0) {
            ToastUtil.showMessage(this, Msg);
            finish();
        } else {
            ToastUtil.showMessage(this, Msg);
        }
    }

    /**
     * 选择开始时间对话框
     */
    @SuppressLint("InflateParams")
    private void showDateDialog(final TextView tv) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        Button btn_cancel = (Button) timepickerview.findViewById(R.id.btn_time_cancel);
        Button btn_comfirm = (Button) timepickerview.findViewById(R.id.btn_time_confirm);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, false);
        wheelMain.screenheight = screenInfo.getHeight();
        String time = tv.getText().toString();
        Calendar calendar = Calendar.getInstance();
        // Only text matching yyyy-MM-dd is parsed; otherwise the calendar keeps the current
        // moment. A parsed date carries no time of day, so hour and minute start at 0.
        if (StringUtil.isDate(time, timeFormat)) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March arrives as 2; the value goes to
        // initDateTimePicker unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hh, mm);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(timepickerview).show();
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        btn_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The picker's formatted value replaces the field text, and doNewProjectTask later
                // sends that text as plantime.
                tv.setText(wheelMain.getTime());
                dialog.dismiss();
            }
        });
    }

    public void back(View v) {
        finish();
    }

    private void doUploadPic() {
        // Starts the chain with the head path; the success callback takes the later paths. A blank
        // head entry is removed without starting any upload or submission.
        if (photoDataList != null && photoDataList.size() > 0) {
            String data = photoDataList.poll();
            if (!StringUtil.isBlank(data)) {
                uploadLogo(data);
            }
        }
    }

    /**
     * Builds the request body from the trimmed field values; no request is sent if a JSONException
     * occurs.
     */
    private void doNewProjectTask() {
        JSONObject jObj = new JSONObject();
        JSONArray jArrayPic = new JSONArray();
        try {

            String title = et_title.getText().toString().trim();
            String taskName = etTaskname.getText().toString().trim();
            String beginTime = tvNewtaskStarttime.getText().toString().trim();
            String desc = etNewtaskDescribe.getText().toString().trim();

            jObj.put("title", title);
            jObj.put("customer", taskName);
            jObj.put("plantime", beginTime);
            jObj.put("remark", desc);

            // Edit mode sends the plan's existing image URLs; a new plan sends the URLs that the
            // uploads collected in imagUrlList.
            if (businessOpportunity != null) {
                ArrayList<String> imageUrls = businessOpportunity.getImageUrls();
                if (imageUrls != null && imageUrls.size() > 0) {
                    for (int i = 0; i < imageUrls.size(); i++) {
                        jArrayPic.put(imageUrls.get(i).toString());
                    }
                }
            } else {
                if (imagUrlList.size() > 0) {
                    for (int i = 0; i < imagUrlList.size(); i++) {
                        jArrayPic.put(imagUrlList.get(i).toString());
                    }
                }
            }

            jObj.put("picurl", jArrayPic);

            // The id marks the edit case, which goes out as PUT; the reply tag selects which
            // subscriber handles the answer.
            if (businessOpportunity != null) {
                jObj.put("id", businessOpportunity.getId());
                HttpUtilQdbEx.getInstance().newPutHttpReq(this, "/visitplan/", jObj, "/visitplan/modify");
            } else {
                HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/visitplan/", jObj, "/visitplan/publish");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies element by element so the result is a separate list, and polling or clearing one does
     * not change the other.
     */
    private LinkedList<String> getPicList(LinkedList<String> oldList) {
        LinkedList<String> newphotoDataList = new LinkedList<String>();
        for (int i = 0; i < oldList.size(); i++) {
            newphotoDataList.add(oldList.get(i).toString());
        }
        return newphotoDataList;
    }

    /**
     * 上传图片
     *
     * @param path 图片路径
     */
    public void uploadLogo(final String path) {
        try {

            // Each upload reopens the loading dialog with 0% as its text; the cancel callback
            // registered next aborts the whole batch.
            DialogLoading.getInstance().showLoading(context, "0%", true);
            DialogLoading.getInstance().setTextCallback(new DialogLoading.CancelCallback() {
                @Override
                public void onListen(boolean flag) {
                    // Cancel drops the URLs already uploaded, cancels the pending request and
                    // refills the queue from the cache, so the next confirm uploads every photo
                    // again from the first.
                    if (flag) {
                        isCancel = true;
                        imagUrlList.clear();
                        HttpUtilQdbEx.newCancelRequest(context);
                        photoDataList.clear();
                        photoDataList = getPicList(photoDataListCache);

                    }
                }
            });
            RequestParams params = new RequestParams();
            File file = new File(path);
            params.put("file", file, "application/octet-stream");

            params.setHttpEntityIsRepeatable(true);
            params.setUseJsonStreamer(false);
            HttpUtilQdbEx.newPostParams(context, "/upload/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> response) {
                    DialogLoading.getInstance().dimissLoading();
                    ToastUtil.showMessage(context, R.string.connect_failure);
                    // The failed path goes back to the head of the queue, so the next tap
                    // uploads it again.
                    photoDataList.addFirst(path);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
                    if (response != null) {
                        // resid "0" means the upload succeeded; the returned imgurl is recorded
                        // before the next path is polled, so imagUrlList keeps queue order.
                        if (String.valueOf(response.get("resid")).equals("0")) {
                            imagUrlList.add(String.valueOf(response.get("imgurl")));
                            String data = photoDataList.poll();

                            if (!StringUtil.isBlank(data)) {
                                // Recursing here keeps one request in flight at a time. When the
                                // queue is empty, poll returns null and the plan is submitted with
                                // the loading dialog still open, for the response subscriber to
                                // close.
                                uploadLogo(data);
                            } else {
                                doNewProjectTask();
                            }
                        } else {
                            // A refusal from the server stops the chain; URLs already collected
                            // stay in imagUrlList, so the next confirm resumes with the remaining
                            // paths.
                            DialogLoading.getInstance().dimissLoading();
                            ToastUtil.showMessage(context, String.valueOf(response.get("resmsg")));
                            photoDataList.addFirst(path);
                        }
                    } else {
                        DialogLoading.getInstance().dimissLoading();
                        ToastUtil.showMessage(context, R.string.connect_failure);
                        photoDataList.addFirst(path);
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Percentage of bytes sent; for example, 512 of 2048 bytes gives 0.25 × 100 =
                    // 25.
                    int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                    DialogLoading.getInstance().getTipTextView().setText(count + "%");
                    Log.i("上传 Progress>>>>>", "count----" + count + bytesWritten + " / " + totalSize);
                }

                @Override
                protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // Turns the raw JSON into the map that onSuccess reads, through the converter
                    // inherited from the enclosing class.
                    return converter.convertStringToMap(rawJsonData);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // e.g. the photo file is gone: the dialog closes and the failure shows.
            DialogLoading.getInstance().dimissLoading();
            ToastUtil.showMessage(context, R.string.connect_failure);
        }
    }
}

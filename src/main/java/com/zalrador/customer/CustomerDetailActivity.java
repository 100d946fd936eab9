/*
 * Shows one customer's detail screen. onCreate binds the views, reads the customer_id extra and
 * calls doGet, which shows a loading dialog and issues a GET carrying the tag that onRspDetail
 * subscribes to on the event bus. On status 0, onRspDetail passes the data object to updateUI,
 * which fills the text views, hides a blank description and loads the picture addresses into the
 * grid. Any other status shows the error message as a toast. Tapping a grid cell opens an image
 * pager over the same address list, starting at the tapped position.
 */
package com.zalrador.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.adapter.PhotoListAdapter;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.image.pager.ImagePagerActivity;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

public class CustomerDetailActivity extends BaseActivity {
    String TAG = "CustomerDetailActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        // findViews also starts the network request, so it must run after setContentView, because
        // findViewById needs the inflated layout.
        findViews();
    }

    private TextView etFragmentName;
    private TextView et_username;
    private TextView etFragmentAddre;
    private TextView etFragmentContact;
    private TextView etFragmentTel;
    private TextView etFragmentText;
    private PhotoListAdapter adapter;
    private GridView gdFragment;//图片列表
    private TextView type_et;

    private List<String> picList = new ArrayList<>();
    private List<String> bigUrls = new ArrayList<>();
    private String customerId;
    public void findViews() {
        etFragmentName = (TextView) findViewById(R.id.et_fragment_name);
        et_username = (TextView) findViewById(R.id.et_username);
        etFragmentAddre = (TextView) findViewById(R.id.et_fragment_addre);
        etFragmentContact = (TextView) findViewById(R.id.et_fragment_contact);
        etFragmentTel = (TextView) findViewById(R.id.et_fragment_tel);
        etFragmentText = (TextView) findViewById(R.id.et_fragment_text);
        // The adapter is built over bigUrls itself, the same list the click handler later copies.
        adapter = new PhotoListAdapter(context, bigUrls);
        gdFragment = (GridView) this.findViewById(R.id.gd_fragment);
        gdFragment.setAdapter(adapter);
        gdFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the current addresses into an array for the intent extra. The tapped
                // position is passed unchanged as the pager's start index into this array.
                String[] picUrls = bigUrls.toArray(new String[bigUrls.size()]); //图片地址集合
                Intent intent = new Intent(context, ImagePagerActivity.class);
                intent.putExtra("image_urls", picUrls);
                intent.putExtra("image_index", position);
                startActivity(intent);
            }
        });
        type_et = (TextView) findViewById(R.id.type_et);
        // If the extra is absent, customerId is null, and string concatenation in doGet then puts
        // the text null into the query.
        customerId = getIntent().getStringExtra("customer_id");
        doGet(customerId);

    }


    private void doGet(String id)  {
        // The dialog is dismissed only in onRspDetail, so it stays up until a response event with
        // the matching tag arrives.
        DialogLoading.getInstance().showLoading(this);
        RequestParams params = new RequestParams();
        // The params object is empty. The id travels in the query string of the path, and the last
        // argument is the tag that routes the reply.
        HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/customer/?id="+customerId, params, "/customer/detail");
    }

    /**
     * This tag must match the fourth argument in doGet exactly. If one is renamed without the
     * other, the response never reaches this method and the loading dialog stays up.
     */
    @Subscriber(tag = "/customer/detail")
    private void onRspDetail(HttpRspObject rsp) {
        DialogLoading.getInstance().dimissLoading();
        String Ret = rsp.getStatus();
        String Msg = rsp.getErrMsg();
        String rspBody = rsp.getRspBody();
        Logger.e(TAG,Ret +"  Msg:"+Msg);
        // Integer.parseInt throws NumberFormatException for a null or non-numeric status, and this
        // call sits outside the try block.
        if (Integer.parseInt(Ret) == 0) {
            try {
                JSONObject o = new JSONObject(rspBody);
                // A missing data key throws JSONException. The catch only prints it, so the views
                // keep their layout defaults.
                JSONObject _json = o.getJSONObject("data");
                updateUI(_json);
            }catch(Exception e){
                e.printStackTrace();
            }
        } else {

            ToastUtil.showMessage(this, Msg);
        }
    }
    private void updateUI(JSONObject _json) {
        try {
            // getString throws on any missing key, so one absent field stops the rest of updateUI,
            // including the picture grid.
            etFragmentName.setText(String.valueOf(_json.getString("name")));
            et_username.setText(String.valueOf(_json.getString("username")));
            etFragmentAddre.setText(String.valueOf(_json.getString("address")));
            etFragmentTel.setText(String.valueOf(_json.getString("mobileno")));
            etFragmentContact.setText(String.valueOf(_json.getString("leader")));
            type_et.setText(String.valueOf(_json.getString("atype")));
            // A blank content value hides the description view. Otherwise a label is prefixed, so
            // content abc shows as "  描述  abc".
            if(StringUtil.isBlank(String.valueOf(_json.getString("content")))){
                etFragmentText.setVisibility(View.GONE);
            }else{
                etFragmentText.setVisibility(View.VISIBLE);
                etFragmentText.setText("  描述  " +_json.getString("content"));
            }
            // getJSONArray throws when picurl is absent or not an array, so that case ends in the
            // catch block. An empty array takes the else branch and hides the grid.
            JSONArray jsonArray = _json.getJSONArray("picurl");
            if(jsonArray!=null&&jsonArray.length()>0){
                gdFragment.setVisibility(View.VISIBLE);
                // Both lists are cleared before refilling, so a repeated response does not append
                // duplicates. picList and bigUrls stay index-aligned.
                picList.clear();
                bigUrls.clear();
                for(int i=0;i<jsonArray.length();i++){
                    picList.add(jsonArray.getString(i));
                    // replace swaps every occurrence of small for big, so a thumbnail path like
                    // /small/a.jpg becomes /big/a.jpg.
                    bigUrls.add(picList.get(i).replace("small","big"));
                }
                // setItems receives the same bigUrls list the adapter was built with, and
                // notifyDataSetChanged makes the grid redraw its cells.
                adapter.setItems(bigUrls);
                adapter.notifyDataSetChanged();
            }else{
                gdFragment.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The public method taking a View has the signature an android:onClick handler needs. It
     * closes the screen.
     */
    public void back(View v){
        finish();
    }
}

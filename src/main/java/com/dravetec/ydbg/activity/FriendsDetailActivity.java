/*
 * Shows one contact's profile. onCreate reads a user id and a phone-book flag from the launching
 * Intent and fills the screen from the locally cached PhoneBookInfo. onResume then asks the server
 * for fresh details each time the screen comes back. The reply arrives through the event bus at
 * onRspGetPhoneBook, which overwrites the shared info object, redraws through updateUI and saves
 * the record to the local database. updateUI picks the visible buttons from two facts: whether the
 * id is in the application's contact list, and whether the login role may edit phone-book entries.
 * Delete actions pass through a confirmation dialog, then either delete the employee on the server
 * or remove the friend on a background thread, and both paths close the screen.
 */
package com.dravetec.ydbg.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.MyApplication;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.db.UserDao;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.zalrador.view.EditMorePopWindow;
import com.zalrador.view.RoundImageView;
import com.alrorio.R;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.PinYinManager;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * Acts as its own click listener. onClick tells views apart by reference comparison with the
 * fields assigned in findViews, so a new clickable view needs both a field assignment and a
 * listener registration there.
 */
public class FriendsDetailActivity extends BaseActivity implements View.OnClickListener {

    private RoundImageView imageviewDetailHead;
    private TextView textviewDetailName;
    private Button edit_btn;
    private LinearLayout chat_btn, add_friend_ll,r_ll;
    private Button save_btn, del_btn;
    private TextView tvAccountPhoneNumber, tv_mobile, tv_mobile_ex, tv_company, tv_department, tv_rank,
            textviewDetail05, textviewDetail06;
    private ImageButton imagebuttonDetailCall, imagebuttonDetailChat, imagebuttonDetailCall02, imagebuttonDetailChat02,
            imagebutton_detail_msg, imagebutton_detail_chat03,imagebutton_email;
    /**
     * Rebuilt on every edit click; it is kept as a field so the anonymous popup listener can reach
     * the current instance.
     */
    private EditMorePopWindow ePopWindow;
    /**
     * Re-read on every updateUI; the value "1" or "2" together with a phone-book entry turns on
     * the editing controls.
     */
    private String loginRole;
    private Dialog dialog;
    /**
     * The record on screen. It stays null until the database lookup finds a row or the first
     * successful server reply creates one.
     */
    private PhoneBookInfo info;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    String TAG = "FriendsDetailActivity";
    /**
     * Set only by updateUI, from contact-list membership; it decides whether edit_btn shows for
     * non-phone-book entries.
     */
    private boolean isFriend = false;
    private String userName = "";
    private String phoneBook = "";
    private boolean isPhoneBook = false;
    /**
     * Taken from the Intent and used in the request path, in contact-list lookups and in both
     * delete paths.
     */
    private String userid;
    /**
     * Filled only from a server reply, so the company label reads empty until the first successful
     * reply arrives.
     */
    private String companyName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friends_detail);
        // Avatars are cached in memory and on disk, and an empty face URL falls back to the
        // default avatar drawable.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // Must run before updateUI, which writes into the views looked up here.
        findViews();

        userid = getIntent().getStringExtra(CommKey.key_userid);
        phoneBook = getIntent().getStringExtra("phone_book");
        // Only the exact string "1" marks a phone-book entry; a missing extra (null) or any other
        // value is treated as a friend.
        if ("1".equals(phoneBook)) {
            isPhoneBook = true;
        } else {
            isPhoneBook = false;
        }
        // Shows cached data at once, before the network reply. It may return null for an id with
        // no local row, in which case updateUI skips the profile fields.
        info = SQLiteManager.getInstance().getPhoneBookInfoByID(userid);
        updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the request goes out on first display and
        // again on every return to this screen.
        getFriendDtail();
    }

    private void updateUI() {
        // Without a record, only the button visibility below is updated and the profile views keep
        // their layout defaults.
        if (info != null) {
            imageLoader.displayImage(info.getFaceurl(), imageviewDetailHead, options);
            userName = info.getUsername();
            textviewDetailName.setText("姓名:" + userName);
            tvAccountPhoneNumber.setText("电话:" + info.getMobile());
            tv_mobile.setText(info.getMobile());
            tv_mobile_ex.setText(info.getMobile_ex1());
            tv_company.setText("公司:" + companyName);
            tv_department.setText("部门:" + info.getDepartmentname());
            tv_rank.setText(info.getRank());
            // A blank email hides the mail button, but textviewDetail05 is not cleared, so it
            // keeps whatever text it had before.
            if(StringUtil.isBlank(info.getEmail())){
                imagebutton_email.setVisibility(View.GONE);
            }else{
                imagebutton_email.setVisibility(View.VISIBLE);
                textviewDetail05.setText(info.getEmail());
            }
            textviewDetail06.setText(info.getDesc());
        }
        // 添加联系人按钮
        if (MyApplication.getInstance().getContactList().containsKey(userid)) {
            imagebuttonDetailChat.setImageResource(R.drawable.btn_chat);
            imagebuttonDetailChat02.setImageResource(R.drawable.btn_chat);
            chat_btn.setVisibility(View.VISIBLE);
            add_friend_ll.setVisibility(View.GONE);
            isFriend = true;
        } else {
            imagebuttonDetailChat.setImageResource(R.drawable.found_contact_add_normal);
            imagebuttonDetailChat02.setImageResource(R.drawable.found_contact_add_normal);
            chat_btn.setVisibility(View.GONE);
            add_friend_ll.setVisibility(View.VISIBLE);
            isFriend = false;
        }
        // 添加编辑按钮
        loginRole = MyApplication.getInstance().getLoginRole();
        Logger.e(TAG, "onCreate loginRole" + loginRole);
        // Example: role "2" opened with phone_book "1" shows edit and save. The same role opened
        // as a friend takes the else branch, where edit shows only if the id is in the contact
        // list.
        if ((loginRole.equals("1") || loginRole.equals("2")) && isPhoneBook) {
            edit_btn.setVisibility(View.VISIBLE);
            save_btn.setVisibility(View.VISIBLE);
            r_ll.setVisibility(View.GONE);
        } else {
            if (isFriend) {
                edit_btn.setVisibility(View.VISIBLE);
            } else {
                edit_btn.setVisibility(View.GONE);
            }
            save_btn.setVisibility(View.GONE);
            r_ll.setVisibility(View.GONE);
        }
    }

    /***
     * getFriendDetail
     */
    public void getFriendDtail() {
        // The id goes in the query string, so the params are empty. The reply is posted to the
        // event bus under "/user/" + TAG, which onRspGetPhoneBook subscribes to.
        RequestParams params = new RequestParams();
        // 得到联系人详情
        HttpUtilQdbEx.getInstance().newGetHttpReq(FriendsDetailActivity.this,
                "/user/?id=" + userid, params, "/user/" + TAG);
    }

    /**
     * Handles the reply to getFriendDtail. The status is parsed as an integer and 0 means success,
     * so a non-numeric status throws NumberFormatException here.
     */
    @Subscriber(tag = "/user/" + "FriendsDetailActivity")
    public void onRspGetPhoneBook(HttpRspObject obj) {
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        Logger.e(TAG, "onRspGetFriendsDetail" + Ret + "  Msg:" + Msg);
        if (Integer.parseInt(Ret) == 0) {
            String json = obj.getRspBody();
            try {
                JSONObject jobject = new JSONObject(json);
                // Each getString throws JSONException for a missing key. That exception is caught
                // below, leaving the fields already copied on info without redrawing or saving.
                JSONObject data = jobject.getJSONObject("data");
                // Reuses the cached object when there is one, so each setter below overwrites that
                // record in place.
                if (info == null) info = new PhoneBookInfo(); // 本地没有缓存时
                info.set_id(String.valueOf(data.getString("id")));
                info.setbCheck(false);
                info.setDepartmentid(String.valueOf(data
                        .getString("deparidID")));
                info.setDepartmentname(String.valueOf(data
                        .getString("departname")));
                info.setDesc(String.valueOf(data.getString("remark")));
                info.setEmail(String.valueOf(data.getString("email")));
                info.setFaceurl(String.valueOf(data.getString("faceurl")));
                info.setHeader(String.valueOf(data.getString("name")));
                info.setJobno(String.valueOf(data.getString("jobno")));
                info.setMobile(String.valueOf(data.getString("mobileno")));
                info.setMobile_ex1(String.valueOf(data.getString("mobileno")));
                info.setMyrights(String.valueOf(data.getString("myrights")));
                info.setMyrole(String.valueOf(data.getString("myrole")));
                // Stores full and initial-letter pinyin forms of the department and the name next
                // to the plain text.
                info.setPy_all_departmentname(PinYinManager.getInstance()
                        .getFullPinYin(
                                String.valueOf(data.getString("departname"))));
                info.setPy_all_username(PinYinManager.getInstance()
                        .getFullPinYin(String.valueOf(data.getString("name"))));
                info.setPy_first_departname(PinYinManager.getInstance()
                        .getFirstPinYin(
                                String.valueOf(data.getString("departname"))));
                info.setPy_first_username(PinYinManager.getInstance()
                        .getFirstPinYin(String.valueOf(data.getString("name"))));
                info.setRank(String.valueOf(data.getString("rank")));
                info.setSex(String.valueOf(data.getString("sex")));
                info.setUserid(String.valueOf(data.getString("id")));
                info.setUsername(String.valueOf(data.getString("name")));
                // Assigned before updateUI so the company label picks up the new value in the same
                // redraw.
                companyName = String.valueOf(data.getString("companyname"));
                updateUI();
                // Persists the merged record, so the next onCreate for this id shows it from cache
                // before the network answers.
                SQLiteManager.getInstance().savePhoneBookInfo(info);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Any non-zero status shows the server's error message and leaves the screen as it
            // was.
            ToastUtil.showMessage(context, obj.getErrMsg());
        }

    }

    private void findViews() {
        imageviewDetailHead = (RoundImageView) findViewById(R.id.imageview_detail_head);
        textviewDetailName = (TextView) findViewById(R.id.textview_detail_name);
        edit_btn = (Button) findViewById(R.id.edit_btn);
        chat_btn = (LinearLayout) findViewById(R.id.chat_btn);
        add_friend_ll = (LinearLayout) findViewById(R.id.add_friend_ll);
        r_ll = (LinearLayout) findViewById(R.id.r_ll);
        save_btn = (Button) findViewById(R.id.save_btn);
        del_btn = (Button) findViewById(R.id.del_btn);

        tvAccountPhoneNumber = (TextView) findViewById(R.id.tv_account_phoneNumber);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        imagebuttonDetailCall = (ImageButton) findViewById(R.id.imagebutton_detail_call);
        imagebutton_detail_msg = (ImageButton) findViewById(R.id.imagebutton_detail_msg);
        imagebuttonDetailChat = (ImageButton) findViewById(R.id.imagebutton_detail_chat);
        imagebuttonDetailCall02 = (ImageButton) findViewById(R.id.imagebutton_detail_call02);
        imagebuttonDetailChat02 = (ImageButton) findViewById(R.id.imagebutton_detail_chat02);
        imagebutton_detail_chat03 = (ImageButton) findViewById(R.id.imagebutton_detail_chat03);
        imagebutton_email = (ImageButton) findViewById(R.id.imagebutton_email);
        tv_mobile_ex = (TextView) findViewById(R.id.tv_mobile_ex);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_rank = (TextView) findViewById(R.id.tv_rank);
        textviewDetail05 = (TextView) findViewById(R.id.textview_detail_05);
        textviewDetail06 = (TextView) findViewById(R.id.textview_detail_06);
        imagebuttonDetailCall.setOnClickListener(this);
        imagebutton_detail_msg.setOnClickListener(this);
        edit_btn.setOnClickListener(this);
        chat_btn.setOnClickListener(this);
        r_ll.setOnClickListener(this);
        add_friend_ll.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        del_btn.setOnClickListener(this);
        imagebuttonDetailChat.setOnClickListener(this);
        imagebuttonDetailCall02.setOnClickListener(this);
        imagebuttonDetailChat02.setOnClickListener(this);
        imagebutton_detail_chat03.setOnClickListener(this);
        imagebutton_email.setOnClickListener(this);
        imageviewDetailHead.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == imagebuttonDetailCall) {// 点击打电话
            // Dials whatever text updateUI last wrote into tv_mobile, not a value read from info.
            makePhoneCall(tv_mobile.getText().toString());
        } else if (v == imagebuttonDetailChat) {// 是好友，进入聊天
            // Opens chat only for ids in the contact list; for others the click does nothing, even
            // though the icon shows the add-contact image.
            if (MyApplication.getInstance().getContactList()
                    .containsKey(userid)) {
                gotoChat();
            }
        } else if (v == imagebuttonDetailCall02) {// 点击打电话
            makePhoneCall(tv_mobile_ex.getText().toString());
        } else if (v == imagebuttonDetailChat02) {// 是好友，进入聊天
            if (MyApplication.getInstance().getContactList()
                    .containsKey(userid)) {
                gotoChat();
            }

        } else if (v == imageviewDetailHead) {
            // 点击头像无操作
        } else if (v == imagebutton_detail_msg) {
            // 发短信
            Uri smsToUri = Uri.parse("smsto:" + tv_mobile.getText());
            // Builds an smsto: URI from the displayed mobile text; ACTION_SENDTO opens a messaging
            // app addressed to it with an empty body.
            Intent intent = null;
            intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", "");
            startActivity(intent);
        } else if (v == imagebutton_detail_chat03) {
            // Same as the message button but without a recipient, so the user picks one in the
            // messaging app.
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = null;
            intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", "");
            startActivity(intent);
        } else if (v == edit_btn) {
            // 编辑
            // 解除好友，或者删除
            ePopWindow = new EditMorePopWindow(this,
                    R.layout.popupwindow_edit_more);
            // The popup's delete label and its edit-employee row both depend on whether this is a
            // phone-book entry or a friend.
            if (isPhoneBook) {
                ePopWindow.getNotify_tv().setText("删除员工");
                ePopWindow.getRe_edit_employee().setVisibility(View.VISIBLE);
            } else {
                ePopWindow.getNotify_tv().setText("解除好友");
                ePopWindow.getRe_edit_employee().setVisibility(View.GONE);
            }
            ePopWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete row closes the popup and opens the confirmation dialog; the
                    // edit-employee row only closes the popup.
                    if (v == ePopWindow.getRe_del()) {
                        ePopWindow.dismiss();
                        delDialog(userid);
                    } else if (v == ePopWindow.getRe_edit_employee()) {
                        ePopWindow.dismiss();
                    }
                }
            });
            // Anchors the popup to edit_btn.
            ePopWindow.showPopupWindow(edit_btn);
        } else if (v == chat_btn) {
            // 跳转到聊天界面
            if (MyApplication.getInstance().getContactList()
                    .containsKey(userid)) {
                gotoChat();
            }
        } else if (v == save_btn) {
            // 保存按钮

        } else if (v == del_btn) {
            delDialog(userid);
        } else if (v == add_friend_ll) {//添加好友
            // Compares the shown id with the logged-in user's id stored in shared preferences,
            // blocking the add for one's own profile.
            if (userid.equals(SharedPreferencesUtil.readUserid(this))) {
                ToastUtil.showMessage(this, "不能添加自己为好友");
                return;
            }
        } else if (v == imagebutton_email) {//邮件
            // Sends a mailto: intent for info's email with a preset subject and body, shown
            // through an app chooser.
            Uri uri = Uri.parse("mailto:"+info.getEmail());
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
            intent.putExtra(Intent.EXTRA_TEXT, "这是内容");
            startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
        }
    }

    /**
     * Builds a fresh confirmation dialog on each call. Its title and its OK action both follow
     * isPhoneBook, and cancel only dismisses it.
     */
    protected void delDialog(final String _userid) {
        dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setContentView(R.layout.notify_dialog);

        TextView tv_title = (TextView) dialog.findViewById(R.id.title);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        if (isPhoneBook) {
            tv_title.setText("您确定删除该员工?");
        } else {
            tv_title.setText("您确定要解除好友关系?");
        }
        tv_title.setTextSize(16);
        btn_cancel.setText("取消");
        btn_ok.setText("确定");

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 删除按钮
        btn_ok.setOnClickListener(new View.OnClickListener() {
            // Dismisses before acting, then deletes the employee on the server for phone-book
            // entries, or removes the friend contact otherwise.
            public void onClick(View v) {
                dialog.dismiss();
                if (isPhoneBook) {
                    delUser(_userid);
                } else {
                    deleteContact(_userid);

                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the loading dialog, which onRspDelEmployee dismisses when the reply arrives.
     */
    private void delUser(String delete_userid) {
        DialogLoading.getInstance().showLoading(this);
        JSONObject jObj = new JSONObject();
        try {
            // The id must be a decimal integer string; Integer.valueOf rejects anything else with
            // NumberFormatException.
            jObj.put("id", Integer.valueOf(delete_userid));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends a DELETE to "/user/" with the JSON body; the reply is posted under the tag
        // "/user/del".
        HttpUtilQdbEx
                .getInstance()
                .newDelHttpReq(FriendsDetailActivity.this, "/user/", jObj, "/user/del");
    }

    @Subscriber(tag = "/user/del")
    private void onRspDelEmployee(HttpRspObject rspObj) {
        DialogLoading.getInstance().dimissLoading();
        if (rspObj.getStatus().equals("0")) {
            Logger.e(TAG, "onRspEditEmployee:" + rspObj.getRspObj());
            SQLiteManager.getInstance().deletePhoneBookInfoByID(userid);
            ToastUtil.showMessage(FriendsDetailActivity.this, rspObj.getErrMsg());
            FriendsDetailActivity.this.finish();
        } else {
            ToastUtil.showMessage(FriendsDetailActivity.this, rspObj.getErrMsg());
        }

    }

    /**
     * 点击进入聊天页面
     */
    private void gotoChat() {
        // Refuses to open a chat with the logged-in user's own id. Otherwise it passes the id and
        // the display name as the extras userId and userNick.
        if (userid.equals(SharedPreferencesUtil.readUserid(this))) {
            Toast.makeText(getApplicationContext(), "不能和自己聊天。。",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("userId", userid);
        intent.putExtra("userNick", userName);

        startActivity(intent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    private void makePhoneCall(String mobileno) {
        Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri
                .parse("tel:" + mobileno));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(phoneIntent);
    }

    public void back(View v) {
        finish();
    }

    /**
     * 删除联系人
     *
     * @param _userId
     */
    public void deleteContact(final String _userId) {
        // st2 holds the failure text from resources; it is prefixed to the exception message in
        // the error toast.
        final String st1 = "正在删除...";
        final String st2 = getResources().getString(R.string.Delete_failed);
        DialogLoading.getInstance().showLoading(this, st1, false);

        // The removal runs on a new thread, and every UI change is posted back through
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 删除此联系人
                    EMContactManager.getInstance().deleteContact(_userId);
                    // 从本地数据库删除联系人
                    UserDao dao = new UserDao(FriendsDetailActivity.this);
                    dao.deleteContact(userid);

                    // Removes the id from the in-memory contact list only after the SDK delete and
                    // the database delete both return without an exception.
                    MyApplication.getInstance().getContactList().remove(_userId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DialogLoading.getInstance().dimissLoading();
                            // Closes the screen once the contact is gone; an earlier screen that
                            // reads the contact list no longer finds this id.
                            finish();
                        }
                    });
                } catch (final Exception e) {
                    // On any exception the loading dialog is dismissed and the screen still
                    // closes, then a long toast shows the failure text followed by the exception
                    // message.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DialogLoading.getInstance().dimissLoading();
                            finish();
                            Toast.makeText(FriendsDetailActivity.this,
                                    st2 + e.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            }
        }).start();
    }

}

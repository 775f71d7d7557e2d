package com.gardevik.appproduct.frament;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.device.DeviceInfo;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.widget.textview.BlodTextview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.model.bean.MessageHomeBean;
import com.gardevik.appproduct.msg.MessageEvent;
import com.gardevik.hyzmvp.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * describle: 通知页面
 */

public class MessageFrament extends BaseFragment implements View.OnClickListener {
    private LinearLayout noticeLayout;
    private ImageView    msgIcon;
    private BlodTextview noticeTitle;
    private TextView     noticeDate;
    private TextView noticeContent;
    private TextView noticeUnreadTv;

    private ImageView    helpIcon;

    private BlodTextview helpTitle;

    private TextView helpContent;
    private TextView helpDate;
    private LinearLayout helpLayout;
    private TextView helpUnreadTv;
    private LinearLayout rovalLayout;
    private BlodTextview rovalTitle;
    private TextView rovalContent;
    private TextView rovalDate;
    private TextView rovalUnreadTv;
    private ImageView    rovalIcon;


    @Override
    protected void initView(View rootView) {
        // Runs only when the root is first inflated. It is paired with the EventBus call in j().
        EventBus.getDefault().register(this);
        helpLayout = (LinearLayout) rootView.findViewById(R.id.app_msg_help_ll);
        noticeLayout = (LinearLayout) rootView.findViewById(R.id.app_msg_notice_ll);
        rovalLayout = (LinearLayout) rootView.findViewById(R.id.app_msg_roval_ll);

        rovalTitle = (BlodTextview) rootView.findViewById(R.id.item_msg_roval_title);
        rovalDate = (TextView) rootView.findViewById(R.id.item_msg_roval_date);
        rovalContent = (TextView) rootView.findViewById(R.id.item_msg_roval_content);
        rovalUnreadTv = (TextView) rootView.findViewById(R.id.item_msg_roval_unread_tv);
        msgIcon = (ImageView) rootView.findViewById(R.id.item_msg_icon);

        noticeTitle = (BlodTextview) rootView.findViewById(R.id.item_msg_notice_title);
        noticeDate = (TextView) rootView.findViewById(R.id.item_msg_notice_date);
        noticeContent = (TextView) rootView.findViewById(R.id.item_msg_notice_content);
        noticeUnreadTv = (TextView) rootView.findViewById(R.id.item_msg_notice_unread_tv);
        helpIcon = (ImageView) rootView.findViewById(R.id.item_msg_help_icon);
        helpTitle = (BlodTextview) rootView.findViewById(R.id.item_msg_title);
        helpDate = (TextView) rootView.findViewById(R.id.item_msg_help_date);
        helpContent = (TextView) rootView.findViewById(R.id.item_msg_help_content);
        helpUnreadTv = (TextView) rootView.findViewById(R.id.item_msg_help_unread_tv);
        rovalLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
    }

    /**
     * Fills the notice (backlogList) and help (secretaryList) rows from the event JSON. An empty
     * or missing list shows "暂无消息", clears the date and hides the badge.
     */
    @Subscribe
    public void onReceiveMessageEvent(MessageEvent event) {
        try {
            LOG.info(LogModule.HOME, "消息接口数据[%s]", ":" + event.toString());
            // With no auth token the event is ignored, and the rows keep their previous text.
            if (CharSequenceUtils.isEmpty(UserSession.getAuthToken())) {
                return;
            }
            if (event.getData() != null) {
                JSONObject jsonObject = JSON.parseObject(event.getData());
                JSONArray helps = jsonObject.getJSONArray("secretaryList");
                JSONArray notices = jsonObject.getJSONArray("backlogList");
                jsonObject.getJSONArray("approvalList");
                if (notices != null && notices.size() > 0) {
                    // Only the first entry of the list is shown. Its unread count comes from the
                    // top-level backlogNum, not from the list.
                    String content = notices.getString(0);
                    if (content != null) {
                        MessageHomeBean messageHomeBean = JsonUtils.parseObject(content, MessageHomeBean.class);
                        noticeContent.setText(messageHomeBean.getMeaagseInfo());
                        noticeDate.setText(DeviceInfo.formatDate(messageHomeBean.getCreateDate()));
                        Integer count1 = jsonObject.getInteger("backlogNum");

                        if (count1 != 0) {
                            // The badge is capped at two digits, so 150 unread shows "99".
                            if (count1 > 99) {
                                noticeUnreadTv.setText("99");
                            } else {
                                noticeUnreadTv.setText(count1 + "");
                            }
                            noticeUnreadTv.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE keeps the badge's space, so the row layout does not shift.
                            noticeUnreadTv.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        noticeUnreadTv.setVisibility(View.INVISIBLE);
                        noticeContent.setText("暂无消息");
                        noticeDate.setText("");
                    }
                } else {
                    noticeUnreadTv.setVisibility(View.INVISIBLE);
                    noticeContent.setText("暂无消息");
                    noticeDate.setText("");
                }

                if (helps != null && helps.size() > 0) {
                    String content = helps.getString(0);
                    if (content != null) {
                        MessageHomeBean messageHomeBean = JsonUtils.parseObject(content, MessageHomeBean.class);
                        helpContent.setText(messageHomeBean.getMeaagseInfo());
                        helpDate.setText(DeviceInfo.formatDate(messageHomeBean.getCreateDate()));
                        Integer count3 = jsonObject.getInteger("secretaryNum");
                        // This badge has no cap, so 150 shows "150".
                        if(count3 !=0){
                            helpUnreadTv.setText(count3 + "");
                            helpUnreadTv.setVisibility(View.VISIBLE);
                        }else {
                            helpUnreadTv.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        helpUnreadTv.setVisibility(View.INVISIBLE);
                        helpContent.setText("暂无消息");
                        helpDate.setText("");
                    }
                } else {
                    helpUnreadTv.setVisibility(View.INVISIBLE);
                    helpContent.setText("暂无消息");
                    helpDate.setText("");
                }

            }
        } catch (Exception e) {
            // Any parse or field error ends here. Rows already updated before the error keep their
            // new values.
            LOG.info(LogModule.HOME, "消息刷新报错");
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_msg;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the EventBus call in initView.
        EventBus.getDefault().unregister(this);

    }

    public void refresh() {
    }

    @Override
    public void onClick(View v) {
        // Uses the shared 1200 ms window, so a tap soon after one in another fragment is dropped.
        if (isRapidClick()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        switch (v.getId()){

            case R.id.app_msg_roval_ll:
                //跳转到审批
                params.put("ContentType", "审批");
                params.put("SourcePage", "消息");
                UMengManager.getInstance().addClickTypeSuccessNumber("page_message", params);
                // The UMeng event is recorded before the page opens. This row also records a
                // second, separate entry event.
                PageManager.getInstance().openPage(getActivity(), DomainManager.getH5Url("/message/list?title=审批"));
                HashMap<String , String> params1 = new HashMap<>();
                params1.put("SourcePage", "消息-审批列表");

                UMengManager.getInstance().addClickTypeSuccessNumber("btn_apprpval_entry", params1);
                break;

            case R.id.app_msg_notice_ll:
                //跳转到待办
                params.put("ContentType", "待办通知");
                params.put("SourcePage", "消息");
                UMengManager.getInstance().addClickTypeSuccessNumber("page_message", params);
                PageManager.getInstance().openPage(getActivity(), DomainManager.getH5Url("/message/list?title=待办"));
                break;

            case R.id.app_msg_help_ll:
                //跳转到小秘书
                params.put("ContentType", "小秘书");
                params.put("SourcePage", "消息");
                UMengManager.getInstance().addClickTypeSuccessNumber("page_message", params);
                PageManager.getInstance().openPage(getActivity(), DomainManager.getH5Url("/message/list?title=小秘书"));
                break;
        }
    }
}

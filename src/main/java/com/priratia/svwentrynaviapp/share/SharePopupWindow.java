/*
 * Shows a bottom popup grid of share targets (WeChat friends, WeChat Moments, SMS and mail) and
 * sends a ShareContent through the one tapped. The constructor's order matters: applyShareContent
 * builds the text and description strings, buildShareOptions fills the parallel titles and icons
 * arrays, initItems turns them into ShareItems for the adapter, and initGridView inflates the
 * layout and sizes the grid from that item count. A tap maps its position back to a title,
 * compares it with the localized labels to pick a share method, then dismisses the window.
 * showWithDimming halves the activity window's alpha, and the dismiss listener sets it back to 1.
 */
package com.priratia.svwentrynaviapp.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.share.model.ShareContent;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享弹出框
 */

public class SharePopupWindow extends PopupWindow {

    private Activity activity;

    private String logTag = "SharePopWindow";

    /**
     * 分享按钮选项数量，默认为短信和邮件两项，安装微信后增加微信好友和朋友圈两项
     */
    private int shareCount = 2;

    private GridView gridView; //网格

    private ShareGridAdapter adapter; //网格适配器

    private List<ShareItem> shareItems; //要分享到的项目列表

    /**
     * Only a scratch variable reused by the loop in initItems.
     */
    private ShareItem shareItem; //构建列表时使用的分享选项

    /**
     * The titles and icons arrays are parallel: index i holds one option's label and drawable, and
     * both have length shareCount.
     */
    private String[] titles = null; //分享选项名称列表,动态数组

    private int[] icons = null; //分享选项图标列表,动态数组

    /**
     * Set from the orientation at the time initGridView runs and not updated after a rotation.
     */
    public  boolean portrait = true;

    private LinearLayout container;

    /**
     * Must not be null; applyShareContent and the WeChat senders read it without a null check.
     */
    private ShareContent shareContent = null;      //分享内容

    /**
     * Summary and detail joined with a comma, or a localized fallback, used only as the WeChat
     * message description.
     */
    private String description = null;

    /**
     * Title, summary, detail and URL joined with commas, used as the SMS and mail body.
     */
    private String text = "";   //启动分享时传过来的内容

    /**
     * 微信api接口
     */
    private IWXAPI wxApi = null;

    public SharePopupWindow(Activity context, ShareContent content, Drawable background){

        this.activity=context;

        this.shareContent = content;

        applyShareContent(content);

        // The API handle is created and the app id registered before buildShareOptions, which asks
        // it whether WeChat is installed.
        wxApi = WXAPIFactory.createWXAPI(this.activity, "YOUR_WECHAT_APP_ID", false);

        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Must run before initItems, which loops over the titles and icons arrays built here.
        buildShareOptions();

        initItems();

        // Must follow initItems because the landscape grid width is computed from
        // shareItems.size().
        initGridView(background);
    }

    /**
     * Depends on initGridView having set container; if the inflater was null there, container is
     * still null.
     */
    public void setBackground(Drawable background){
        Logger.debug(logTag,"setBackground");
        container.setBackground(background);
    }

    /**
     * Refreshes text and description only; the share options built at construction stay as they
     * were.
     */
    public void setShareContent(ShareContent content){
        this.shareContent = content;

        applyShareContent(content);
    }

    /**
     * Example: title "Cafe", empty summary, detail "Main St 5", URL "u" gives text "Cafe,Main St
     * 5,u" and description "Main St 5". The description never includes the title or URL.
     */
    private void applyShareContent(ShareContent content){
        // Starts empty, so a reused popup does not carry the previous content.
        text = "";
        description = null;
        //标题
        if(!StringUtil.isEmpty(content.getTitle())) {
            text = content.getTitle();
        }

        if(!StringUtil.isEmpty(content.getSummary())) {

            // A comma is inserted only when something is already in text, so there is never a
            // leading comma.
            if (!StringUtil.isEmpty(text)) {
                text= text + "," + content.getSummary();
            } else {
                text= content.getSummary();
            }

            description = content.getSummary();
        }

        if(!StringUtil.isEmpty(content.getDetail())) {

            if (!StringUtil.isEmpty(text)) {
                text =text + "," + content.getDetail();
            } else {
                text= content.getDetail();
            }

            if (!StringUtil.isEmpty(description)) {
                description= description + "," + content.getDetail();
            }else{
                description= content.getDetail();
            }
        }

        // Used when there is neither a summary nor a detail, so WeChat always gets a non-empty
        // description.
        if(StringUtil.isEmpty(description)){         //空介绍内容
            if(StringUtil.isEnglish(activity)) {
                description= "Click to view location";
            }else{
                description= "点击查看位置";
            }
        }

        //链接
        if(!StringUtil.isEmpty(content.getUrl())) {

            if (!StringUtil.isEmpty(text)) {
                text = text + "," +content.getUrl();
            } else {
                text = content.getUrl();
            }
        }
    }

    /**
     * Wraps each title and icon pair in a ShareItem, in array order, so grid positions match
     * indexes into titles.
     */
    private void initItems(){

        adapter=new ShareGridAdapter(activity);

        shareItems=new ArrayList<>();

        for(int i=0;i<titles.length;i++){

            shareItem=new ShareItem();

            shareItem.setTitle(titles[i]);

            shareItem.setIcon(icons[i]);

            shareItems.add(shareItem);
        }

        adapter.setItems(shareItems);
    }

    /**
     * 初始化网格布局
     */
    public void initGridView(Drawable background){

        Logger.info(logTag, "initGridView start");

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater nothing below runs, leaving the popup with no content view and
        // container null.
        if (null != inflater) {

            View contentView = inflater.inflate(R.layout.layout_popwindow, null);

            container=contentView.findViewById(R.id.ll_share_popwindow);
            container.setBackground(background);

            gridView = contentView.findViewById(R.id.layout_gradeview);

            // In landscape each option gets 100 dp, e.g. 4 options at density 2.0 give a width of
            // 100*4*2 = 800 px, and 2 options at 1.5 give 300 px.
            if(!isPortrait(activity)){

                // 横屏时按屏幕密度设置GridView宽度，并且不拉伸列
                DisplayMetrics dm = new DisplayMetrics();

                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                float density = dm.density;

                LinearLayout.LayoutParams gradviewParams =new LinearLayout.LayoutParams((int)(100*shareItems.size()*density),LinearLayout.LayoutParams.MATCH_PARENT);

                gridView.setLayoutParams(gradviewParams);

                // Stops the grid from widening its columns to fill the fixed width computed above.
                gridView.setStretchMode(GridView.NO_STRETCH);

                portrait = false;

            }else{
                portrait = true;
            }

            gridView.setOnItemClickListener(new ItemClickListener());

            this.setContentView(contentView);
            this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            // A focusable popup takes key input, so the back key can dismiss it.
            this.setFocusable(true);
            // Translucent black popup background, with alpha 0xb0 out of 0xff.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(dw);

            this.setAnimationStyle(R.style.mypopwindow_anim_style);

            gridView.setAdapter(adapter);

            // Undoes the dimming applied in showWithDimming, whichever path closed the popup.
            this.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    Logger.info(logTag, "initGridView popWindow消失");

                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();

                    params.alpha = 1f;

                    activity.getWindow().setAttributes(params);
                }
            });
        }
        Logger.info(logTag,"initGridView over");
    }

    /**
     * Runs the chosen share first, then closes the popup; the window may already be closed by a
     * no-network branch, which dismissWindow tolerates.
     */
    class ItemClickListener implements GridView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,long id){


            shareTo(position);

            dismissWindow(SharePopupWindow.this);
        }
    }

    /*********************
     * 分享到。。。。。。。
     *****************/

    private void shareTo(int position) {


        // Matching is by label rather than by index because installing WeChat shifts SMS and mail
        // from positions 0 and 1 to 2 and 3.
        if (titles[position].equals(StringUtil.getString(activity,R.string.LANG_POI_SHARE_WechatFriends))) {

            shareToWechatFriends();

        }

        if (titles[position].equals(StringUtil.getString(activity,R.string.LANG_POI_SHARE_WechatMoment))) {

            shareToWechatMoments();

        }

        if (titles[position].equals(StringUtil.getString(activity,R.string.LANG_POI_SHARE_SMS))) {

            shareBySms();
        }

        if (titles[position].equals(StringUtil.getString(activity,R.string.LANG_POI_SHARE_Mail))) {

            shareByMail();
        }

    }

    /**
     * 微信安装状态是否与构建分享选项时不同
     * @return
     */
    public boolean isWechatStateChanged(){

        // Example: built without WeChat (shareCount 2), then WeChat installed gives expected 4, so
        // this returns true and the caller knows the options are out of date.
        int expectedCount=wxApi.isWXAppInstalled() ? 4:2;

        return expectedCount!=shareCount;
    }

    /**
     * 构建分享选项
     */
    private void buildShareOptions(){

        // shareCount starts at 2 and this private method runs only from the constructor, so it
        // ends at 2 or 4.
        if(wxApi.isWXAppInstalled()){

            shareCount+=2;

            Logger.info(logTag,"微信已安装");
        }

        titles=new String[shareCount];

        icons=new int[shareCount];

        int i=0;

        if(wxApi.isWXAppInstalled()){

            titles[0]=StringUtil.getString(activity,R.string.LANG_POI_SHARE_WechatFriends);

            icons[0]= R.drawable.btn_share_wechat;

            titles[1]=StringUtil.getString(activity,R.string.LANG_POI_SHARE_WechatMoment);

            icons[1]=R.drawable.btn_share_wechat_friend;

            // Moves the write index past the two WeChat slots so SMS and mail fill the last two
            // places.
            i=2;
        }

        titles[i]=StringUtil.getString(activity,R.string.LANG_POI_SHARE_SMS);

        icons[i]=R.drawable.btn_share_sms;

        i++;

        titles[i]=StringUtil.getString(activity,R.string.LANG_POI_SHARE_Mail);
        icons[i]=R.drawable.btn_share_mail;
    }

    /**
     * Returns false when there is no connectivity service or no active network.
     */
    private boolean isNetworkAvailable(){

        ConnectivityManager connectMngr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE); // 获取网络服务

        if (connectMngr != null && connectMngr.getActiveNetworkInfo() != null) {
            return connectMngr.getActiveNetworkInfo().isAvailable();
        }

        return false;
    }

    /**
     * 分享到微信好友
     */
    private void shareToWechatFriends(){

        if(!isNetworkAvailable()){
            //弹框提示
            StringUtil.showToast(activity,StringUtil.getString(activity,R.string.LANG_LMN_NETWORK_REASON_TOAST_Text));

            dismissWindow(this);

        }else{

            WXWebpageObject webpage=new WXWebpageObject();

            // The link comes from the content's URL, not from the joined text field.
            webpage.webpageUrl = shareContent.getUrl();

            WXMediaMessage msg=new WXMediaMessage(webpage);

            msg.title=shareContent.getTitle();

            msg.description=description;

            Bitmap thumb;

            // Falls back to the app logo when the content carries no thumbnail.
            if(shareContent.getThumbnail()!= null){
                thumb=shareContent.getThumbnail();
            }else{
                thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_applogo);
            }

            // Scales to exactly 100 by 100 pixels with filtering, whatever the source size.
            Bitmap bmp=Bitmap.createScaledBitmap(thumb, 100, 100,true);

            Logger.debug(logTag,"thumb "+thumb.getAllocationByteCount()+" "+bmp.getAllocationByteCount());

            msg.thumbData = StringUtil.bitmapToBytes(bmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();

            // Tags the request with "webpage" followed by the current time in milliseconds.
            req.transaction = makeTransaction("webpage");

            req.message = msg;

            // WXSceneSession sends to a chat; the Moments method differs only in using
            // WXSceneTimeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;

            wxApi.sendReq(req);
        }
    }

    /**
     * With a null type the tag is just the millisecond timestamp.
     */
    private String makeTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWechatMoments(){

        if(!isNetworkAvailable()){
            //弹框提示
            StringUtil.showToast(activity,StringUtil.getString(activity,R.string.LANG_LMN_NETWORK_REASON_TOAST_Text));
            dismissWindow(this);
        }else{

            WXWebpageObject webpage=new WXWebpageObject();

            webpage.webpageUrl = shareContent.getUrl();

            WXMediaMessage msg=new WXMediaMessage(webpage);

            msg.title=shareContent.getTitle();

            msg.description=description;

            Bitmap thumb;

            if(shareContent.getThumbnail()!= null){
                thumb=shareContent.getThumbnail();
            }else{
                thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_applogo);
            }

            Bitmap bmp=Bitmap.createScaledBitmap(thumb, 100, 100,true);

            Logger.debug(logTag,"thumb "+thumb.getAllocationByteCount()+" "+bmp.getAllocationByteCount());

            msg.thumbData = StringUtil.bitmapToBytes(bmp, true); // 设置缩略图


            SendMessageToWX.Req req = new SendMessageToWX.Req();

            req.transaction = makeTransaction("webpage");

            req.message = msg;

            req.scene = SendMessageToWX.Req.WXSceneTimeline; //发送到聊天界面 — WXSceneSession， 发送到朋友圈 — WXSceneTimeline，添加到微信收藏 — WXSceneFavorite

            wxApi.sendReq(req);
        }

    }

    /**
     *
     * 分享邮件，调用系统接口
     */
    private void shareByMail(){
        if(!isNetworkAvailable()){
            //弹框提示
            StringUtil.showToast(activity,StringUtil.getString(activity,R.string.LANG_LMN_NETWORK_REASON_TOAST_Text));
            dismissWindow(this);
        }else{
            Uri uri = Uri.parse("mailto:");

            Intent intent=new Intent(Intent.ACTION_SENDTO,uri);

            intent.putExtra(Intent.EXTRA_TEXT,text);
            // Request code 1001 marks mail and 1002 SMS; no result callback reads them.
            activity.startActivityForResult(Intent.createChooser(intent, shareContent.getTitle()),1001);

        }

    }

    /**
     * 通过短信分享
     */
    private void shareBySms(){
        Uri uri = Uri.parse("smsto:");
        Intent intent=new Intent(Intent.ACTION_VIEW,uri);

        intent.putExtra("sms_body",text);
        intent.setType("vnd.android-dir/mms-sms");

        activity.startActivityForResult(intent,1002);
    }

    /**
     * 关闭窗口
     */
    private void dismissWindow(final SharePopupWindow popWindow){

        // Dismisses only a popup that is showing, so a second call after the no-network branch has
        // no effect.
        if(popWindow!=null&&popWindow.isShowing()){

            popWindow.dismiss();
        }
    }
    /**
     * Any orientation other than ORIENTATION_PORTRAIT is handled as landscape.
     */
    public boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Dims the activity window to half opacity and then anchors the popup at the bottom of the
     * parent's window.
     */
    public void showWithDimming(View parent){


        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.5f;
        activity.getWindow().setAttributes(params);

        // 在父视图底部显示
        this.showAtLocation(parent,Gravity.BOTTOM,0,0);

        Logger.info("showwindow执行","---->");
    }

}

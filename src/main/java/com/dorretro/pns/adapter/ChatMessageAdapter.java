/*
 * Backs a chat list with a list of Message objects, picking one of seven row layouts from the send
 * direction and the message type. A message with an empty recipient id counts as one the local
 * user sent. getView reuses recycled rows through view-holder tags and passes each row to a bind
 * method for its type. Each bind method shows the avatar, a time header when at least five minutes
 * separate the row from the one before it, a send-status indicator on sent rows, and the content.
 * Voice rows look up their recording record by creation time, size the bubble by duration, and
 * share one "now playing" index, voicePlayPosition, that stopPlayVoice resets. Image rows open a
 * full-screen viewer over every image in the conversation, and the host hears about resend taps
 * and voice taps through two listener interfaces.
 */
package com.dorretro.pns.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorretro.pns.model.Message;
import com.dorretro.pns.model.VoiceInfo;
import com.dorretro.pns.utils.FileSaveUtil;
import com.dorretro.pns.view.BubbleImageView;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.manager.MediaManager;
import com.valtaren.valtaren.ui.ActivityShowBigPicture;
import com.valtaren.valtaren.ui.doctor.ActivityDoctorBrief;
import com.valtaren.valtaren.ui.patient.ActivityUserView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/**
 * Each row's layout is chosen by getItemViewType and filled by the matching private bind method.
 * The shared fields loadingAnim and info are overwritten on every bind, so they only ever describe
 * the row bound most recently.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Row type codes returned by getItemViewType. They must stay within 0..6 because
     * getViewTypeCount reports 7 and ListView keys its recycle bins by these values. TO_ codes
     * mark messages the local user sent, FROM_ codes mark received ones.
     */
    public static final int TO_USER_MSG = 1;
    public static final int FROM_USER_MSG = 0;
    public static final int TO_USER_VOICE = 3;
    public static final int FROM_USER_VOICE = 2;
    public static final int FROM_USER_IMG = 5;
    public static final int TO_USER_IMG = 6;
    public static final int FROM_USER_OTHER = 4;
    /**
     * Must be an Activity: stopPlayVoice casts it to look up the playing row's animation view by
     * id.
     */
    private Context context;
    private List<Message> messages;
    private LayoutInflater mLayoutInflater;
    /**
     * Voice bubble width bounds in pixels, set once from the screen width in the constructor and
     * combined in the width formula of both voice bind methods.
     */
    private int mMaxItemWidth;
    private int mMinItemWidth;
    private ArrayList<String> imageList = new ArrayList<String>();
    private HashMap<Integer, Integer> imagePosition = new HashMap<Integer, Integer>();
    private SendErrorListener sendErrorListener;
    private Animation loadingAnim;
    /**
     * Scratch VoiceInfo shared by both voice bind methods and their click handlers. Each bind also
     * stores its own record in the voice_group tag, and clicks read it back from there because by
     * then this field may hold another row's record.
     */
    private VoiceInfo info;
    private MyHandler handler;
    public  List<String> unReadPosition=new ArrayList<>();
    /**
     * Adapter position of the voice message now playing, or -1 when none is. Because each voice
     * animation view gets its row position as its view id, this value doubles as the id
     * stopPlayVoice searches for.
     */
    private int voicePlayPosition=-1;
    private boolean isGIf=true;
    private VoiceIsRead voiceIsRead;
    /**
     * When false, both image bind methods skip the image part entirely, so a recycled row keeps
     * the picture and click listener it last had.
     */
    public boolean isPicRefresh=true;
    public ChatMessageAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
        this.mLayoutInflater = LayoutInflater.from(context);
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);
        // Example: a 1080-pixel-wide screen gives mMaxItemWidth 540 and mMinItemWidth 162, since
        // 1080 × 0.15 = 162.
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.5f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);
        // The handler reaches this adapter only through a WeakReference.
        handler=new MyHandler(this);
    }



    public void setSendErrorListener(SendErrorListener sendErrorListener) {
        this.sendErrorListener = sendErrorListener;
    }
    public  void setVoiceIsRead(VoiceIsRead voiceIsRead){
        this.voiceIsRead=voiceIsRead;
    }
    public void setIsGif(boolean isGif){
        this.isGIf=isGif;
    }
    /**
     * Replaces the backing list without notifying; the caller must call notifyDataSetChanged for
     * the list to redraw from it.
     */
    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public void setImagePosition(HashMap<Integer, Integer> imagePosition) {
        this.imagePosition = imagePosition;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when messages are inserted or removed.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, 0 through 6.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        // TextUtils.isEmpty treats both null and "" as empty, so either marks a message the local
        // user sent; any non-empty recipient id marks a received one.
        if (TextUtils.isEmpty(message.getToUserId())) {
           //发送的消息
            if(message.getMessageType().equals("text")){
                return TO_USER_MSG;
            }else if(message.getMessageType().equals("voice")){
                return TO_USER_VOICE;
            }else if(message.getMessageType().equals("image")){
                return TO_USER_IMG;
            }
        } else {
            //接收的消息
            if(message.getMessageType().equals("text")){
                return FROM_USER_MSG;
            }else if(message.getMessageType().equals("voice")){
                return FROM_USER_VOICE;
            }else if(message.getMessageType().equals("image")){
                return FROM_USER_IMG;
            }
        }
        // Any message type other than text, voice or image falls through to the generic
        // unsupported-message row, whether it was sent or received.
        return FROM_USER_OTHER;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Only the holder matching this row's type gets assigned; the others stay null.
        ToUserMsgViewHolder toUserMsgViewHolder = null;
        FromUserVoiceViewHolder fromUserVoiceViewHolder = null;
        ToUserVoiceViewHolder toUserVoiceViewHolder = null;
        FromUserOtherViewHolder fromUserOtherViewHolder = null;
        FromUserMsgViewHolder fromUserMsgViewHolder = null;
        FromUserImageViewHolder fromUserImageViewHolder = null;
        ToUserImgViewHolder toUserImgViewHolder = null;
        Message message = messages.get(i);
        // ListView hands back a convertView only from the recycle bin of the same view type, which
        // is why each case can cast the tag to its own holder class.
        switch (getItemViewType(i)) {
            case TO_USER_MSG:

                // Child views are looked up once, when a new row is inflated. The holder stored as
                // the tag lets recycled rows skip findViewById.
                if (convertView == null) {
                    toUserMsgViewHolder = new ToUserMsgViewHolder();
                    convertView = mLayoutInflater.inflate(R.layout.layout_msgto_list_item, null);
                    toUserMsgViewHolder.headIcon = (ImageView) convertView.findViewById(R.id.tb_my_user_icon);
                    toUserMsgViewHolder.chat_time = (TextView) convertView.findViewById(R.id.mychat_time);
                    toUserMsgViewHolder.content = (TextView) convertView.findViewById(R.id.mycontent);
                    toUserMsgViewHolder.sendFailImg = (ImageView) convertView.findViewById(R.id.mysend_fail_img);
                    convertView.setTag(toUserMsgViewHolder);
                } else {
                    toUserMsgViewHolder = (ToUserMsgViewHolder) convertView.getTag();
                }
                toMsgUserLayout(toUserMsgViewHolder, message, i);
                break;

            case FROM_USER_MSG:

                if (convertView == null) {
                    fromUserMsgViewHolder = new FromUserMsgViewHolder();
                    convertView = mLayoutInflater.inflate(R.layout.layout_msgfrom_list_item, null);
                    fromUserMsgViewHolder.headIcon = (ImageView) convertView.findViewById(R.id.tb_other_user_icon);
                    fromUserMsgViewHolder.chat_time = (TextView) convertView.findViewById(R.id.chat_time);
                    fromUserMsgViewHolder.content = (TextView) convertView.findViewById(R.id.content);
                    convertView.setTag(fromUserMsgViewHolder);
                } else {
                    fromUserMsgViewHolder = (FromUserMsgViewHolder) convertView.getTag();
                }
                fromMsgUserLayout(fromUserMsgViewHolder, message, i);
                break;
            case TO_USER_IMG:
                if (convertView == null) {
                    toUserImgViewHolder = new ToUserImgViewHolder();
                    convertView = mLayoutInflater.inflate(R.layout.layout_imageto_list_item, null);
                    toUserImgViewHolder.headIcon = (ImageView) convertView.findViewById(R.id.tb_my_user_icon);
                    toUserImgViewHolder.chat_time = (TextView) convertView.findViewById(R.id.mychat_time);
                    toUserImgViewHolder.sendFailImg = (ImageView) convertView.findViewById(R.id.mysend_fail_img);
                    toUserImgViewHolder.image_group=(LinearLayout) convertView.findViewById(R.id.image_group);
                    toUserImgViewHolder.image_Msg=(BubbleImageView) convertView.findViewById(R.id.image_message);
                    convertView.setTag(toUserImgViewHolder);
                } else {
                    toUserImgViewHolder = (ToUserImgViewHolder) convertView.getTag();
                }
                toImgUserLayout(toUserImgViewHolder, message, i);
                break;

            case FROM_USER_IMG:
                if (convertView == null) {
                    fromUserImageViewHolder = new FromUserImageViewHolder();
                    convertView = mLayoutInflater.inflate(R.layout.layout_imagefrom_list_item, null);
                    fromUserImageViewHolder.headIcon = (ImageView) convertView.findViewById(R.id.tb_other_user_icon);
                    fromUserImageViewHolder.chat_time = (TextView) convertView.findViewById(R.id.chat_time);
                    fromUserImageViewHolder.image_Msg=(BubbleImageView) convertView.findViewById(R.id.image_message);
                    convertView.setTag(fromUserImageViewHolder);
                } else {
                    fromUserImageViewHolder = (FromUserImageViewHolder) convertView.getTag();
                }
                fromImgUserLayout(fromUserImageViewHolder, message, i);
                break;
            case FROM_USER_VOICE:
                if (convertView == null) {
                    fromUserVoiceViewHolder = new FromUserVoiceViewHolder();
                    convertView = mLayoutInflater.inflate(R.layout.layout_voicefrom_list_item, null);
                    fromUserVoiceViewHolder.headIcon = (ImageView) convertView.findViewById(R.id.tb_other_user_icon);
                    fromUserVoiceViewHolder.chat_time = (TextView) convertView.findViewById(R.id.chat_time);
                    fromUserVoiceViewHolder.voice_group = (LinearLayout) convertView.findViewById(R.id.voice_group);
                    fromUserVoiceViewHolder.voice_time = (TextView) convertView.findViewById(R.id.voice_time);
                    // The unread marker is looked up only for received voice rows, and
                    // fromVoiceUserLayout checks it for null before touching it.
                    fromUserVoiceViewHolder.receiver_voice_unread=convertView.findViewById(R.id.receiver_voice_unread);
                    fromUserVoiceViewHolder.voice_image = (FrameLayout) convertView.findViewById(R.id.voice_receiver_image);
                    fromUserVoiceViewHolder.voice_anim=convertView.findViewById(R.id.id_receiver_recorder_anim);
                    convertView.setTag(fromUserVoiceViewHolder);
                } else {
                    fromUserVoiceViewHolder = (FromUserVoiceViewHolder) convertView.getTag();
                }
                fromVoiceUserLayout(fromUserVoiceViewHolder, message, i);
                break;

            case TO_USER_VOICE:
                if (convertView == null) {
                    toUserVoiceViewHolder = new ToUserVoiceViewHolder();
                    convertView = mLayoutInflater.inflate(R.layout.layout_voiceto_list_item, null);
                    toUserVoiceViewHolder.headIcon = (ImageView) convertView.findViewById(R.id.tb_my_user_icon);
                    toUserVoiceViewHolder.chat_time = (TextView) convertView.findViewById(R.id.mychat_time);
                    toUserVoiceViewHolder.voice_group = (LinearLayout) convertView.findViewById(R.id.voice_group);
                    toUserVoiceViewHolder.voice_time = (TextView) convertView.findViewById(R.id.voice_time);
                    toUserVoiceViewHolder.voice_image = (FrameLayout) convertView.findViewById(R.id.voice_image);
                    toUserVoiceViewHolder.voice_anim = convertView.findViewById(R.id.id_recorder_anim);
                    toUserVoiceViewHolder.sendFailImg = (ImageView) convertView.findViewById(R.id.mysend_fail_img);
                    convertView.setTag(toUserVoiceViewHolder);
                } else {
                    toUserVoiceViewHolder = (ToUserVoiceViewHolder) convertView.getTag();
                }
                toVoiceUserLayout(toUserVoiceViewHolder, message, i);
                break;

            case FROM_USER_OTHER:
                if (convertView == null) {
                    fromUserOtherViewHolder = new FromUserOtherViewHolder();
                    convertView = mLayoutInflater.inflate(R.layout.layout_otherfrom_list_item, null);
                    fromUserOtherViewHolder.headIcon = (ImageView) convertView.findViewById(R.id.tb_other_user_icon);
                    fromUserOtherViewHolder.chat_time = (TextView) convertView.findViewById(R.id.chat_time);
                    fromUserOtherViewHolder.content = (TextView) convertView.findViewById(R.id.content);
                    convertView.setTag(fromUserOtherViewHolder);
                } else {
                    fromUserOtherViewHolder = (FromUserOtherViewHolder) convertView.getTag();
                }
                fromOtherUserLayout(fromUserOtherViewHolder, message, i);
                break;
        }
        return convertView;
    }

    /**
     * 发送消息（自己的）
     */
    private void toMsgUserLayout(final ToUserMsgViewHolder holder, Message message, final int position) {
        // Avatar loading is skipped without a context. The avatar click opens the local user's
        // profile screen.
        if(context!=null){
            BaseActivity.loadImage(context, false,message.getUserImage(),holder.headIcon);
        }
        holder.headIcon.setOnClickListener(imageHeadOclTo);
        String showTime;
        // The first row is compared against time 0, so any creation time at least 300000 ms after
        // the epoch gets a header. Every later row gets one only when at least five minutes have
        // passed since the previous row.
        if (position != 0) {
            showTime = getTime(message.getCreateTime(), messages.get(position - 1).getCreateTime());
        } else {
            showTime = getTime(message.getCreateTime(), 0);
        }
        // Visibility is set in both branches because a recycled row may come from one that showed
        // a header.
        if (showTime != null) {
            holder.chat_time.setVisibility(View.VISIBLE);
            holder.chat_time.setText(showTime);
        } else {
            holder.chat_time.setVisibility(View.GONE);
        }
        // Status 0 spins a loading icon, 1 hides the indicator, and 2 shows a resend icon whose
        // tap reports this position. Any other value leaves the indicator as the recycled row last
        // had it.
        switch (message.getSendStatus()){
            case 0: //状态为发送中
                // A fresh, infinitely repeating animation is loaded on each bind and stored in the
                // shared loadingAnim field, replacing the previous row's reference. The linear
                // interpolator keeps the spin at a constant speed.
                loadingAnim = AnimationUtils.loadAnimation(context, R.anim.update_loading_progressbar_anim);
                LinearInterpolator lin = new LinearInterpolator();
                loadingAnim.setInterpolator(lin);
                loadingAnim.setRepeatCount(Animation.INFINITE);
                holder.sendFailImg.setBackgroundResource(R.mipmap.xsearch_loading);
                holder.sendFailImg.startAnimation(loadingAnim);
                loadingAnim.startNow();
                holder.sendFailImg.setVisibility(View.VISIBLE);
                break;
            case 1: //发送成功
                // clearAnimation is needed because a recycled row may still carry a spinner
                // started for status 0.
                holder.sendFailImg.clearAnimation();//停止动画
                holder.sendFailImg.setVisibility(View.GONE);
                break;
            case 2://发送失败
                holder.sendFailImg.clearAnimation();
                holder.sendFailImg.setBackgroundResource(R.mipmap.msg_state_fail_resend_pressed);
                holder.sendFailImg.setVisibility(View.VISIBLE);
                /**
                 * 点击重发
                 */
                holder.sendFailImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The callback receives the position captured at bind time. With no
                        // listener set, a tap does nothing.
                        if(sendErrorListener!=null){
                            sendErrorListener.onClick(position);
                        }
                    }
                });
                break;
        }
        holder.content.setVisibility(View.VISIBLE);
        holder.content.setText(message.getContent());
    }

    /**
     * 收到消息（别人的）
     */
    private void fromMsgUserLayout(FromUserMsgViewHolder holder, Message message, int position) {
        // The message is attached to the avatar as its tag. The shared received-row listener opens
        // the doctor brief screen without extras.
        holder.headIcon.setTag(message);
        holder.headIcon.setOnClickListener(imageHeadOclFrom);
        if(context!=null){
            BaseActivity.loadImage(context, false,message.getUserImage(),holder.headIcon);
        }
        String showTime;
        if (position != 0) {
            showTime = getTime(message.getCreateTime(), messages.get(position - 1).getCreateTime());
        } else {
            showTime = getTime(message.getCreateTime(), 0);
        }
        if (showTime != null) {
            holder.chat_time.setVisibility(View.VISIBLE);
            holder.chat_time.setText(showTime);
        } else {
            holder.chat_time.setVisibility(View.GONE);
        }
        holder.content.setVisibility(View.VISIBLE);
        holder.content.setText(message.getContent());
    }

    /**
     * 收到图片消息（别人的）
     */
    private void fromImgUserLayout(FromUserImageViewHolder holder, final Message message, final int position) {
        // Same avatar, tag and time-header handling as received text rows.
        holder.headIcon.setTag(message);
        holder.headIcon.setOnClickListener(imageHeadOclFrom);
        if(context!=null){
            BaseActivity.loadImage(context, false,message.getUserImage(),holder.headIcon);
        }
        String showTime;
        if (position != 0) {
            showTime = getTime(message.getCreateTime(), messages.get(position - 1).getCreateTime());
        } else {
            showTime = getTime(message.getCreateTime(), 0);
        }
        if (showTime != null) {
            holder.chat_time.setVisibility(View.VISIBLE);
            holder.chat_time.setText(showTime);
        } else {
            holder.chat_time.setVisibility(View.GONE);
        }
        if(isPicRefresh){
            String imageSrc=message.getMediaUrl();
            // Relative media paths are resolved against the fixed file host, and anything already
            // starting with http is used as-is. An empty path leaves the bubble and its listener
            // as the recycled row had them.
            if(!TextUtils.isEmpty(imageSrc)){
                if(!imageSrc.startsWith("http")){
                    imageSrc="https://www.filehost.example/external/file/"+imageSrc;
                }
                final String url=imageSrc;
                holder.image_Msg.load(url,R.drawable.chatfrom_bg_focused,R.mipmap.cygs_cs);
                holder.image_Msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stops any voice playback and resets its row's icon before leaving for
                        // the picture viewer.
                        stopPlayVoice();
                        // Collects every image message's URL in list order, resolving relative
                        // paths the same way, and records where this row falls among the images.
                        // For messages [text, image, voice, image] tapped at position 3, imageUrls
                        // gets two entries and index becomes 1.
                        ArrayList<String> imageUrls=new ArrayList<>();
                        int len=messages.size();
                        int index=0;
                        int j=0;
                        for(int i=0;i<len;i++){
                            if(messages.get(i).getMessageType().equals("image")){
                                String  imgUrl=messages.get(i).getMediaUrl();
                                if(!TextUtils.isEmpty(imgUrl)){
                                    if(!imgUrl.startsWith("http")){
                                        imgUrl="https://www.filehost.example/external/file/"+imgUrl;
                                    }
                                }
                                // Empty or null URLs are still added, so each entry's index equals
                                // the number of image messages before it.
                                imageUrls.add(imgUrl);
                                if(position==i){
                                    index=j;
                                }
                                j++;
                            }
                        }
                        // The viewer receives the list under "imageUrls" and the entry to open
                        // first under "position".
                        Bundle bundle=new Bundle();
                        bundle.putStringArrayList("imageUrls",imageUrls);
                        bundle.putInt("position",index);
                        Intent intent=new Intent(context,ActivityShowBigPicture.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
        }

    }

    /**
     * 收到语音消息（别人的）
     */
    private void fromVoiceUserLayout(final FromUserVoiceViewHolder holder, final Message message, final int position) {
        // LitePal query for the first VoiceInfo whose createTime equals this message's creation
        // time; the time is passed as a string argument.
        info = DataSupport.where("createTime = ?", message.getCreateTime()+"").findFirst(VoiceInfo.class);
        // With no stored record, a default VoiceInfo takes its place so the duration and file-path
        // reads below still have an object.
        if(info==null){
            info = new VoiceInfo(0, null, null, null, 1.0f);
        }
        // Tagging voice_group with this row's record lets the click handler fetch it later, after
        // other binds have overwritten the shared info field.
        holder.voice_group.setTag(info);
        holder.headIcon.setTag(message);
        holder.headIcon.setOnClickListener(imageHeadOclFrom);
        if(context!=null){
            BaseActivity.loadImage(context, false,message.getUserImage(),holder.headIcon);
        }
        String showTime;
        if (position != 0) {
            showTime = getTime(message.getCreateTime(), messages.get(position - 1).getCreateTime());
        } else {
            showTime = getTime(message.getCreateTime(), 0);
        }
        if (showTime != null) {
            holder.chat_time.setVisibility(View.VISIBLE);
            holder.chat_time.setText(showTime);
        } else {
            holder.chat_time.setVisibility(View.GONE);
        }
        holder.voice_group.setVisibility(View.VISIBLE);
        if(holder.receiver_voice_unread != null){
            // Only an isRead value of exactly "0" shows the unread dot; null or any other value
            // hides it.
            if("0".equals(message.getIsRead())){
                holder.receiver_voice_unread.setVisibility(View.VISIBLE);
            }else{
                holder.receiver_voice_unread.setVisibility(View.GONE);
            }
        }
        // The animation view's id is set to the row position so stopPlayVoice can find it with
        // findViewById(voicePlayPosition).
        holder.voice_anim.setId(position);
        // A row rebound while its voice is playing, for example after scrolling back to it,
        // restarts the frame animation so the playing state stays visible. Otherwise the static
        // icon is shown.
        if(position==voicePlayPosition){
            holder.voice_anim.setBackgroundResource(R.mipmap.receiver_voice_node_playing003);
            holder.voice_anim.setBackgroundResource(R.drawable.voice_play_receiver);
            AnimationDrawable drawable= (AnimationDrawable) holder.voice_anim.getBackground();
            drawable.start();
        }else{
            holder.voice_anim.setBackgroundResource(R.mipmap.receiver_voice_node_playing003);
        }
        holder.voice_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads this row's VoiceInfo from the tag rather than from the shared field.
                info= (VoiceInfo) view.getTag();
                // Marks the message read and persists it before playback, and hides the dot at
                // once instead of waiting for a rebind.
                message.setIsRead("1");
                message.save();
                if (holder.receiver_voice_unread != null) {
                    holder.receiver_voice_unread.setVisibility(View.GONE);
                }
                holder.voice_anim.setBackgroundResource(R.mipmap.receiver_voice_node_playing003);
                // stopPlayVoice resets whichever row was playing and pauses the player. It must
                // run before voicePlayPosition is set to this row, or it would reset this row
                // instead.
                stopPlayVoice();
                voicePlayPosition=holder.voice_anim.getId();
                holder.voice_anim.setBackgroundResource(R.drawable.voice_play_receiver);
                AnimationDrawable drawable= (AnimationDrawable) holder.voice_anim.getBackground();
                drawable.start();
                // A null or empty path becomes "", which the check below treats as missing.
                String filePath = TextUtils.isEmpty(info.getFilePath())?"":info.getFilePath();
                File file = new File(filePath);
                if(!filePath.equals("")&&FileSaveUtil.isFileExists(file)){
                    // The host is told about the tap only when the file exists.
                    if(voiceIsRead!=null){
                        voiceIsRead.voiceOnClick(position);
                    }

                    // On completion, the playing index is cleared and the static icon restored, so
                    // a later rebind does not restart the animation.
                    MediaManager.playSound(filePath, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            voicePlayPosition=-1;
                            holder.voice_anim.setBackgroundResource(R.mipmap.receiver_voice_node_playing003);
                        }
                    });
                }else{
                    // A short toast says the voice message doesn't exist.
                    Toast.makeText(context,"语音不存在",Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Durations are capped at 60 seconds for both the label and the bubble width.
        float seconds;
        if(info.getSeconds()>60){
            seconds=60;
        }else{
            seconds=info.getSeconds();
        }
        // Rounds half-up to one decimal place for the label, so 12.34 seconds shows as 12.3".
        float digit = new BigDecimal(seconds).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        holder.voice_time.setText(digit + "\"");
        ViewGroup.LayoutParams lParams = holder.voice_image.getLayoutParams();
        // The width grows linearly from mMinItemWidth by mMaxItemWidth/60 per second. On a
        // 1080-pixel screen, 30 seconds gives 162 + 9 × 30 = 432 pixels, and the 60-second cap
        // gives 702.
        lParams.width = (int) (mMinItemWidth + mMaxItemWidth / 60f * seconds);
        holder.voice_image.setLayoutParams(lParams);
    }

    /*
     * 处理其它类型消息
     * */
    private void fromOtherUserLayout(FromUserOtherViewHolder holder, Message message, int position) {
        // Same avatar, tag and time-header handling as the other received rows.
        holder.headIcon.setTag(message);
        holder.headIcon.setOnClickListener(imageHeadOclFrom);
        if(context!=null){
            BaseActivity.loadImage(context, false,message.getUserImage(),holder.headIcon);
        }
        String showTime;
        if (position != 0) {
            showTime = getTime(message.getCreateTime(), messages.get(position - 1).getCreateTime());
        } else {
            showTime = getTime(message.getCreateTime(), 0);
        }
        if (showTime != null) {
            holder.chat_time.setVisibility(View.VISIBLE);
            holder.chat_time.setText(showTime);
        } else {
            holder.chat_time.setVisibility(View.GONE);
        }
        holder.content.setVisibility(View.VISIBLE);
        // The message content is not shown here; the row always displays the unsupported-type
        // string resource.
        holder.content.setText(context.getString(R.string.unsupport_message_type));
    }

    /**
     * Binds an image the local user sent: avatar, time header, the same three-state send indicator
     * as text rows, then the image itself.
     */
    private void toImgUserLayout(final ToUserImgViewHolder holder, final Message message, final int position) {
        if(context!=null){
            BaseActivity.loadImage(context, false,message.getUserImage(),holder.headIcon);
        }
        holder.headIcon.setOnClickListener(imageHeadOclTo);
        String showTime;
        if (position != 0) {
            showTime = getTime(message.getCreateTime(), messages.get(position - 1).getCreateTime());
        } else {
            showTime = getTime(message.getCreateTime(), 0);
        }
        if (showTime != null) {
            holder.chat_time.setVisibility(View.VISIBLE);
            holder.chat_time.setText(showTime);
        } else {
            holder.chat_time.setVisibility(View.GONE);
        }
        // Same status handling as sent text rows: 0 spins, 1 hides, 2 shows a resend icon
        // reporting this position.
        switch (message.getSendStatus()){
            case 0: //状态为发送中
                loadingAnim = AnimationUtils.loadAnimation(context, R.anim.update_loading_progressbar_anim);
                LinearInterpolator lin = new LinearInterpolator();
                loadingAnim.setInterpolator(lin);
                loadingAnim.setRepeatCount(Animation.INFINITE);
                holder.sendFailImg.setBackgroundResource(R.mipmap.xsearch_loading);
                holder.sendFailImg.startAnimation(loadingAnim);
                loadingAnim.startNow();
                holder.sendFailImg.setVisibility(View.VISIBLE);
                break;
            case 1: //发送成功
                holder.sendFailImg.clearAnimation();//停止动画
                holder.sendFailImg.setVisibility(View.GONE);
                break;
            case 2://发送失败
                holder.sendFailImg.clearAnimation();
                holder.sendFailImg.setBackgroundResource(R.mipmap.msg_state_fail_resend_pressed);
                holder.sendFailImg.setVisibility(View.VISIBLE);
                /**
                 * 点击重发
                 */
                holder.sendFailImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(sendErrorListener!=null){
                            sendErrorListener.onClick(position);
                        }
                    }
                });
                break;
        }

        if(isPicRefresh){
            holder.image_group.setVisibility(View.VISIBLE);

            String imageSrc=message.getMediaUrl();

            // 仅发送成功的图片使用服务器地址，其余为本地路径
            if(!TextUtils.isEmpty(imageSrc) && !imageSrc.startsWith("http") && message.getSendStatus()==1){
                imageSrc="https://www.filehost.example/external/file/"+imageSrc;
            }

            // An empty path leaves the recycled bubble and its click listener unchanged.
            if(!TextUtils.isEmpty(imageSrc)){
                holder.image_Msg.load(imageSrc,R.drawable.chatto_bg_focused,R.mipmap.cygs_cs);
                holder.image_Msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopPlayVoice();
                        // Builds the viewer list as the received-image handler does, but prefixes
                        // the host only for messages whose send status is 1, so pending or failed
                        // images keep their local paths.
                        ArrayList<String> imageUrls=new ArrayList<>();
                        int len=messages.size();
                        int index=0;
                        int j=0;
                        for(int i=0;i<len;i++){
                            if(messages.get(i).getMessageType().equals("image")){
                                String  imgUrl=messages.get(i).getMediaUrl();
                                if(!TextUtils.isEmpty(imgUrl)){
                                    if(!imgUrl.startsWith("http") && messages.get(i).getSendStatus()==1){
                                        imgUrl="https://www.filehost.example/external/file/"+imgUrl;
                                    }
                                }
                                imageUrls.add(imgUrl);
                                if(position==i){
                                    index=j;
                                }
                                j++;
                            }
                        }
                        Bundle bundle=new Bundle();
                        bundle.putStringArrayList("imageUrls",imageUrls);
                        bundle.putInt("position",index);
                        Intent intent=new Intent(context,ActivityShowBigPicture.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }

        }

    }

    /**
     * Binds a voice message the local user sent. It shares the lookup, tagging, sizing and
     * playback flow of fromVoiceUserLayout, but adds a send-status indicator and does no read
     * marking.
     */
    private void toVoiceUserLayout(final ToUserVoiceViewHolder holder, Message message, final int position) {
        info = DataSupport.where("createTime = ?", message.getCreateTime()+"").findFirst(VoiceInfo.class);
        if(info==null){
            info = new VoiceInfo(0, null, null, null, 1.0f);
        }
        holder.voice_group.setTag(info);
        if(context!=null){
            BaseActivity.loadImage(context, false,message.getUserImage(),holder.headIcon);
        }
        holder.headIcon.setOnClickListener(imageHeadOclTo);
        String showTime;
        if (position != 0) {
            showTime = getTime(message.getCreateTime(), messages.get(position - 1).getCreateTime());
        } else {
            showTime = getTime(message.getCreateTime(), 0);
        }
        if (showTime != null) {
            holder.chat_time.setVisibility(View.VISIBLE);
            holder.chat_time.setText(showTime);
        } else {
            holder.chat_time.setVisibility(View.GONE);
        }
        // Same three-state indicator as sent text and image rows.
        switch (message.getSendStatus()){
            case 0: //状态为发送中
                loadingAnim = AnimationUtils.loadAnimation(context, R.anim.update_loading_progressbar_anim);
                LinearInterpolator lin = new LinearInterpolator();
                loadingAnim.setInterpolator(lin);
                loadingAnim.setRepeatCount(Animation.INFINITE);
                holder.sendFailImg.setBackgroundResource(R.mipmap.xsearch_loading);
                holder.sendFailImg.startAnimation(loadingAnim);
                loadingAnim.startNow();
                holder.sendFailImg.setVisibility(View.VISIBLE);
                break;
            case 1: //发送成功
                holder.sendFailImg.clearAnimation();//停止动画
                holder.sendFailImg.setVisibility(View.GONE);
                break;
            case 2://发送失败
                holder.sendFailImg.clearAnimation();
                holder.sendFailImg.setBackgroundResource(R.mipmap.msg_state_fail_resend_pressed);
                holder.sendFailImg.setVisibility(View.VISIBLE);
                /**
                 * 点击重发
                 */
                holder.sendFailImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(sendErrorListener!=null){
                            sendErrorListener.onClick(position);
                        }
                    }
                });
                break;
        }
        holder.voice_group.setVisibility(View.VISIBLE);
        if(holder.receiver_voice_unread != null){
            holder.receiver_voice_unread.setVisibility(View.GONE);
        }
        if(holder.receiver_voice_unread != null&&unReadPosition!=null){
            for(String unRead:unReadPosition){
                if(unRead.equals(position+"")){
                    holder.receiver_voice_unread.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        // Same position-as-id scheme as received voice rows, using the outgoing static icon and
        // the send animation.
        holder.voice_anim.setId(position);
        if(position==voicePlayPosition){
            holder.voice_anim.setBackgroundResource(R.mipmap.adj);
            holder.voice_anim.setBackgroundResource(R.drawable.voice_play_send);
            AnimationDrawable drawable= (AnimationDrawable) holder.voice_anim.getBackground();
            drawable.start();
        }else{
            holder.voice_anim.setBackgroundResource(R.mipmap.adj);
        }
        holder.voice_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads this row's record from the tag, since the shared info field may now belong
                // to another row.
                info= (VoiceInfo) v.getTag();
                if(holder.receiver_voice_unread!=null){
                    holder.receiver_voice_unread.setVisibility(View.GONE);
                }
                holder.voice_anim.setBackgroundResource(R.mipmap.adj);
                // As in received rows, the previous playback must be stopped before
                // voicePlayPosition moves to this row.
                stopPlayVoice();
                voicePlayPosition=holder.voice_anim.getId();
                holder.voice_anim.setBackgroundResource(R.drawable.voice_play_send);
                AnimationDrawable drawable= (AnimationDrawable) holder.voice_anim.getBackground();
                drawable.start();
                // This path skips the file-existence check: voiceIsRead is notified and playback
                // is requested with whatever path the record holds, which may be "".
                String filePath = TextUtils.isEmpty(info.getFilePath())?"":info.getFilePath();
                if(voiceIsRead!=null){
                    voiceIsRead.voiceOnClick(position);
                }
                MediaManager.playSound(filePath, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Completion clears the playing index and restores the outgoing static
                        // icon.
                        voicePlayPosition=-1;
                        holder.voice_anim.setBackgroundResource(R.mipmap.adj);
                    }
                });
            }
        });
        // The same 60-second cap, one-decimal label and linear width formula as received voice
        // rows.
        float seconds;
        if(info.getSeconds()>60){
            seconds=60;
        }else{
            seconds=info.getSeconds();
        }
        float digit = new BigDecimal(seconds).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        holder.voice_time.setText(digit + "\"");
        ViewGroup.LayoutParams lParams = holder.voice_image.getLayoutParams();
        lParams.width = (int) (mMinItemWidth + mMaxItemWidth / 60f * seconds);
        holder.voice_image.setLayoutParams(lParams);
    }

    /**
     * Returns a "MM月dd日 HH:mm" label (month, day, hour, minute) in the China locale when longTime
     * is at least 300000 ms after preTime, else null, and callers hide the header on null.
     * Example: preTime T with longTime T + 299999 gives null, while T + 300000 gives a label; a
     * negative gap also gives null.
     */
    public String getTime(long longTime, long preTime) {
        String showTime = null;
        if (longTime - preTime >= 300000) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
            // DateFormat.format accepts the Long as milliseconds since the epoch and formats it in
            // the device's default time zone.
            showTime = sdf.format(longTime);
        }
        return showTime;
    }

    /**
     * Shared by every received row's avatar: opens ActivityDoctorBrief with no extras.
     */
    private View.OnClickListener imageHeadOclFrom = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(context, ActivityDoctorBrief.class);
            context.startActivity(intent);
        }
    };
    /**
     * Shared by every sent row's avatar: opens ActivityUserView with no extras.
     */
    private View.OnClickListener imageHeadOclTo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(context, ActivityUserView.class);
            context.startActivity(intent);
        }
    };


    /**
     * Each holder class caches the child views of one layout inflated in getView and is stored as
     * that row's tag.
     */
    public class ToUserMsgViewHolder {
        public TextView chat_time;
        public ImageView headIcon;
        public ImageView sendFailImg;
        public TextView content;
    }

    public class ToUserImgViewHolder {
        public TextView chat_time;
        public ImageView headIcon;
        public ImageView sendFailImg;
        public LinearLayout image_group;
        public BubbleImageView image_Msg;
    }

    public class ToUserVoiceViewHolder {
        public TextView chat_time;
        public ImageView headIcon;
        public ImageView sendFailImg;
        public LinearLayout voice_group;
        public FrameLayout voice_image;
        public View voice_anim;
        public View receiver_voice_unread;
        public TextView voice_time;
    }

    public class FromUserMsgViewHolder {
        public TextView chat_time;
        public ImageView headIcon;
        public TextView content;
    }

    public class FromUserImageViewHolder {
        public TextView chat_time;
        public ImageView headIcon;
        public BubbleImageView image_Msg;
    }

    public class FromUserVoiceViewHolder {
        public TextView chat_time;
        public ImageView headIcon;
        public LinearLayout voice_group;
        public FrameLayout voice_image;
        public TextView voice_time;
        public View voice_anim;
        public View receiver_voice_unread;
    }

    public class FromUserOtherViewHolder {
        public TextView chat_time;
        public ImageView headIcon;
        public TextView content;
    }
    /**
     * Host callback fired with the row position when a voice bubble is tapped; for received voice
     * it fires only when the recording file exists.
     */
    public interface VoiceIsRead{
        void voiceOnClick(int position);
    }
    /**
     * Host callback fired with the row position when a failed message's resend icon is tapped.
     */
    public interface SendErrorListener {
        void onClick(int position);
    }
    /**
     * Holds the adapter through a WeakReference so queued messages do not keep it reachable.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<ChatMessageAdapter> mAdapter;

        public MyHandler(ChatMessageAdapter adapter) {
            mAdapter = new WeakReference<ChatMessageAdapter>(adapter);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ChatMessageAdapter adapter = mAdapter.get();
        }
    }
    /**
     * 停止播放语音
     */
    public void stopPlayVoice(){
        // Does nothing when no voice is playing.
        if(voicePlayPosition!=-1){
            // Finds the playing row's animation view by the position-as-id set at bind time; the
            // context must be an Activity for this cast. If that row has scrolled away, no view is
            // found and only the player is paused.
            View voicePlay= ((Activity)context).findViewById(voicePlayPosition);
            if(voicePlay!=null){
                // The row type at that position picks between the received and the sent static
                // icon.
                if(getItemViewType(voicePlayPosition)==FROM_USER_VOICE){
                    voicePlay.setBackgroundResource(R.mipmap.receiver_voice_node_playing003);
                }else{
                    voicePlay.setBackgroundResource(R.mipmap.adj);
                }

            }
            // Pauses through MediaManager and clears the index so later rebinds no longer restart
            // the animation.
            MediaManager.pause();
            voicePlayPosition=-1;
        }
    }

}

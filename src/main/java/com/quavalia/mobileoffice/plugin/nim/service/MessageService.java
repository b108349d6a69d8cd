/*
 * Connects Cordova calls from JS to the NIM SDK's message service: it sends, resends, revokes and
 * forwards messages and sends read receipts, finding stored messages by uuid through a new
 * MessageHistoryService each time. Messages reach JS as JSON built by
 * MessageUtil.destructIMMessage and passed to IMKitUtils.callBackJS, under the event names
 * "receiveMessage" and "sendMsgDone". Incoming images first go through downloadAttachment and
 * afterDownloadAttach, which copy the file under external storage and record the copy's location
 * as "localPath" in the message's local extension. saveImgToGallery reads that key back, and when
 * the file is gone it calls saveImgToGalleryAfterDelete, which copies or downloads it again and
 * retries. Floating windows and notifications depend on MainActivity.isMainActivityShowOrHide and
 * on the SDK's no-disturb config.
 */
package com.quavalia.mobileoffice.plugin.nim.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.quavalia.mobileoffice.MainActivity;
import com.quavalia.mobileoffice.plugin.nim.util.IMKitUtils;
import com.quavalia.mobileoffice.plugin.nim.util.MessageUtil;
import com.quavalia.mobileoffice.util.WindowUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class MessageService {

    private String TAG = "nim-MessageService";


    /**
     * With "resend" true, the stored message is looked up by the "id" uuid so the SDK resends that
     * same message. A miss, or "resend" false, builds a new message from the parameters instead.
     * The message is reported to JS before it is handed to the SDK. If building or converting it
     * fails, JS gets an error string and nothing is sent.
     */
    public void sendIMMessage(JSONObject msgParams, MsgTypeEnum msgType, CallbackContext callbackContext) {
        boolean resend = msgParams.optBoolean("resend");
        String uuid = msgParams.optString("id");
        IMMessage imMessage;
        if (resend) {
            MessageHistoryService messageHistoryService = new MessageHistoryService();
            imMessage = messageHistoryService.queryMessageByUuid(uuid);
            if (imMessage == null) {
                //如果没有找到uuid则构建一条新的
                imMessage = MessageUtil.buildIMMessage(msgParams, msgType);
            }
        }else{
            imMessage = MessageUtil.buildIMMessage(msgParams, msgType);
        }
        if (imMessage != null) {
            //先把消息回传给前端
            JSONObject msg = MessageUtil.destructIMMessage(imMessage);
            if (msg!=null && msg.length()>0) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, msg);
                // Keeping the callback lets this first OK result go out without closing the
                // Cordova callback, so it can still be used after this result.
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
                //发送消息
                doSendMessage(imMessage,resend);
            } else {
                callbackContext.error("发送消息出错");
            }
        } else {
            callbackContext.error("发送消息出错");
        }
    }

    /**
     * The resend flag is passed straight to the SDK's sendMessage. All three handlers are empty,
     * so this request's outcome is not reported to JS from here.
     */
    private void doSendMessage(IMMessage msg,boolean resend) {
        NIMClient.getService(MsgService.class).sendMessage(msg, resend).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    public void receiveIMMessage(IMMessage msg) {
        // The floating window needs both the MainActivity flag and this no-disturb config to
        // report open. The JS report below happens either way.
        boolean isNotify= NIMClient.getService(MixPushService.class).getPushNoDisturbConfig().isOpen();
        if(MainActivity.isMainActivityShowOrHide&&isNotify){  //窗体展示时候弹出浮窗
            String title=msg.getFromNick();
            String content=msg.getContent();
            WindowUtil.createFloatView(title,content);
        }

        JSONObject message = MessageUtil.destructIMMessage(msg);
        if (message!=null && message.length()>0) {
            // Image messages are reported only after downloadAttachment has copied the file. All
            // others go to JS at once.
            if(message.optInt("type")==MsgTypeEnum.image.getValue()){
                downloadAttachment(message);
            }else{
                IMKitUtils.callBackJS(message, "receiveMessage");
            }
        }
    }


    /*
     * 收到服务端的定制通知推送
     */
    public void defCustomNotification(JSONObject params,CallbackContext callbackContext){
        // The "type" field chooses the branch and also serves as the display title. The fixed
        // reminder value gives a plain notification. Any other value builds a notification that
        // carries the "title", "businessId" and "idClient" fields.
        String title=params.optString("type");
        boolean isNotify=NIMClient.getService(MixPushService.class).getPushNoDisturbConfig().isOpen();
        if(title.equals("消息提醒")){
            // Nothing is shown when the no-disturb config is not open. The floating window appears
            // only when the MainActivity flag is also set.
            if(isNotify){
                String content="您收到一条"+title;
                IMKitUtils.showPlainNotification("掌上办公",content);
                if(MainActivity.isMainActivityShowOrHide){
                    WindowUtil.createFloatView(title,content);
                }
            }
        }else{
            String type=params.optString("title");
            String businessId=params.optString("businessId");
            String idClient=params.optString("idClient");
            String content="您收到一条"+title+"通知";
            if(isNotify){
                IMKitUtils.showNotification("掌上办公",content,type,businessId,idClient);
                if(MainActivity.isMainActivityShowOrHide){
                    WindowUtil.createFloatView(title,content);
                }
            }
        }
    }




    /**
     * 下载附件
     */
    public void downloadAttachment(JSONObject msgParams){
        // This method reads the uuid from "uuid", while the other entry points read it from "id".
        final String id=msgParams.optString("uuid");
        final IMMessage msg=new MessageHistoryService().queryMessageByUuid(id);
        // A message missing from local history cannot be downloaded, so JS receives the parameters
        // as they came in.
        if(msg==null){
            IMKitUtils.callBackJS(msgParams,"receiveMessage");
        }else{
            // A message that is already transferred and has a non-empty attachment path skips the
            // download and goes straight to the copy step. This check does not test whether that
            // file still exists.
            if(msg.getAttachment()!=null && (msg.getAttachStatus()== AttachStatusEnum.transferred)){
                final String downloadFilePath = ((FileAttachment) msg.getAttachment()).getPath();
                if (downloadFilePath != null && !downloadFilePath.isEmpty()) {
                    afterDownloadAttach(id,true);
                    return;
                }
            }
            // false requests the full attachment, not its thumbnail.
            final boolean thumb=false;
            NIMClient.getService(MsgService.class).downloadAttachment(msg, thumb).setCallback(new RequestCallbackWrapper() {
                @Override
                public void onResult(int code, Object result, Throwable exception) {
                    // A successful download goes on to copy the file and report it; after a
                    // failed one the parameters are passed to JS unchanged.
                    if(code == ResponseCode.RES_SUCCESS){
                        afterDownloadAttach(id,true);
                    }else{
                        IMKitUtils.callBackJS(msgParams,"receiveMessage");
                    }
                }
            });
        }
    }

    /**
     * Returns true when the attachment was copied to its localPath.
     */
    public boolean afterDownloadAttach(String msgId,boolean ifChatting){
        // JS hears from this method only when the copy succeeds and ifChatting is true. Gallery
        // retries pass false, so the chat view is not told about the message a second time.
        IMMessage msg=new MessageHistoryService().queryMessageByUuid(msgId);
        if(msg!=null){
            FileAttachment attach=(FileAttachment)msg.getAttachment();
            String extension = attach.getExtension();
            String fileName=attach.getFileName();
            String downloadFilePath = attach.getPath();
            // Images go to "/imImage/" and audio to "/imAudio/" under this base directory. Other
            // message types are copied straight into the base directory.
            String savePath=Environment.getExternalStorageDirectory()+"/kyee";
            // The extension is added only when ".extension" appears nowhere in the name. For
            // example, "report" with "jpg" becomes "report.jpg", while "report.jpg" stays as it
            // is.
            if(fileName.indexOf("."+extension)==-1){
                fileName=fileName+"."+extension;
            }
            // Keeping only the last path part, so "a/b/c.png" becomes "c.png", places the copy
            // directly inside savePath.
            fileName=new File(fileName).getName();
            if(MsgTypeEnum.image.equals(msg.getMsgType())){
                savePath=savePath+"/imImage/";
            }else if(MsgTypeEnum.audio.equals(msg.getMsgType())){
                savePath=savePath+"/imAudio/";
            }
            Map<String,Object> localExt=msg.getLocalExtension();
            if(localExt==null){
                localExt=new HashMap<>();
            }
            // localPath is stored and saved to the SDK before the copy runs, so it is recorded
            // even when copyFile then returns false.
            localExt.put("localPath",new File(savePath,fileName).getPath());
            msg.setLocalExtension(localExt);
            NIMClient.getService(MsgService.class).updateIMMessage(msg);
            boolean copied=IMKitUtils.copyFile(downloadFilePath, savePath, fileName);
            if(copied==true&&ifChatting==true){
                JSONObject msgParams=MessageUtil.destructIMMessage(msg);
                IMKitUtils.callBackJS(msgParams,"receiveMessage");
            }
            return copied;
        }
        return false;
    }

    //保存图片到本地相册
    public void saveImgToGallery(String uuid){
        MessageHistoryService messageHistoryService=new MessageHistoryService();
        IMMessage msg=messageHistoryService.queryMessageByUuid(uuid);
        Map<String,Object> localExt=msg==null?null:msg.getLocalExtension();
        // A message that is not found, or one with no localPath, leaves this method without doing
        // anything.
        if(localExt!=null&&localExt.get("localPath")!=null){
            String localPath=(String)localExt.get("localPath");
            // The title is the name after the last slash: "/x/y.jpg" yields "y.jpg".
            String fileName=localPath.substring(localPath.lastIndexOf("/")+1);
            if(-1<localPath.indexOf("file://")){
                localPath=localPath.substring(7);
            }
            File img=new File(localPath);
            if(img.exists()){
                try {
                    // Adds a copy to the system image store with the file name as its title. A
                    // FileNotFoundException is only printed, and the scan broadcast below still
                    // runs.
                    MediaStore.Images.Media.insertImage(MainActivity.getInstance().getContentResolver(), img.getAbsolutePath(), fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Uri uri = Uri.fromFile(img);
                // A media scanner broadcast for the file itself, so the gallery also indexes the
                // file at its local path.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
                MainActivity.getInstance().sendBroadcast(intent);
            }
            else{
                // The file at localPath is missing, so the attachment is copied or downloaded
                // again and this method is retried once the copy succeeds.
                saveImgToGalleryAfterDelete(msg,uuid);
            }
        }
    }
    //本地文件不存在时，重新下载附件后保存到相册
    public void saveImgToGalleryAfterDelete(IMMessage msg,final String id){
        // Unlike downloadAttachment, this check also requires the cached file to exist, because
        // the retry needs a real source to copy from.
        if(msg.getAttachment()!=null && (msg.getAttachStatus()== AttachStatusEnum.transferred)){
            final String downloadFilePath = ((FileAttachment) msg.getAttachment()).getPath();
            if (downloadFilePath != null && !downloadFilePath.isEmpty() && new File(downloadFilePath).exists()) {
                // afterDownloadAttach copies the cached file back to localPath, so the retried
                // saveImgToGallery finds it there. A missing cached file is downloaded again below.
                if(afterDownloadAttach(id,false)) saveImgToGallery(id);
                // The method returns even when the copy fails, so no download is tried in that
                // case.
                return;
            }
        }
        final boolean thumb=false;
        NIMClient.getService(MsgService.class).downloadAttachment(msg, thumb).setCallback(new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                // The retry runs only after both a successful download and a successful copy. Any
                // failure ends the chain without notifying JS.
                if(code == ResponseCode.RES_SUCCESS && afterDownloadAttach(id,false)){
                    saveImgToGallery(id);
                }
            }
        });
    }

    //撤回消息
    public void revokeMessage(JSONObject msgParams,final CallbackContext callbackContext){
        // A uuid that is not found gives RES_ENONEXIST. Otherwise the SDK's revoke result goes to
        // the callback: success with no payload, or an error code.
        String uuid=msgParams.optString("id");
        MessageHistoryService messageHistoryService=new MessageHistoryService();
        IMMessage msg=messageHistoryService.queryMessageByUuid(uuid);
        if(msg!=null){
            NIMClient.getService(MsgService.class).revokeMessage(msg).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    callbackContext.success();
                }

                @Override
                public void onFailed(int code) {
                    callbackContext.error(code);
                }

                @Override
                public void onException(Throwable exception) {
                    // Exceptions map to the fixed code RES_EXCEPTION, while SDK failures pass
                    // their own code.
                    callbackContext.error(ResponseCode.RES_EXCEPTION);
                }
            });
        }else{
            callbackContext.error(ResponseCode.RES_ENONEXIST);
        }
    }

    //转发消息
    public void forwordMessage(JSONObject msgParams,CallbackContext callbackContext){
        // The integer "scene" is turned into a session type by SessionTypeEnum.typeOfValue. The
        // original message is found through the "id" of the nested "msg" object.
        String account=msgParams.optString("to");
        int scene=msgParams.optInt("scene");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(scene);
        JSONObject msg=msgParams.optJSONObject("msg");
        if(msg!=null){
            String uuid=msg.optString("id");
            MessageHistoryService messageHistoryService=new MessageHistoryService();
            IMMessage imMessage=messageHistoryService.queryMessageByUuid(uuid);
            if(imMessage==null){
                callbackContext.error(ResponseCode.RES_ENONEXIST);
                return;
            }
            IMMessage forwardMessage = MessageBuilder.createForwardMessage(imMessage, account, sessionType);
            // The forwarded copy is sent as a new message, never as a resend. This callback
            // receives only the two error cases.
            doSendMessage(forwardMessage,false);
        }else{
            // A missing "msg" object is answered with the fixed code 509.
            callbackContext.error(509);
        }

    }

    /*
    * 消息状态改变时，把发生变化的消息回调给前端
    */
    public void onMessageStatusChange(IMMessage msg){
        JSONObject message = MessageUtil.destructIMMessage(msg);
        if (message!=null && message.length()>0) {
            // Status changes reach JS under "sendMsgDone", separate from the "receiveMessage"
            // event used for incoming messages.
            IMKitUtils.callBackJS(message,"sendMsgDone");
        }
    }

    /*
    * 发送已读回执
    */

    public void sendMessageReceipt(JSONObject msg,final CallbackContext callbackcontext){
        String uuid= msg.optString("id");
        MessageHistoryService messageHistoryService=new MessageHistoryService();
        IMMessage imMessage=messageHistoryService.queryMessageByUuid(uuid);
        if(imMessage==null){
            callbackcontext.error(ResponseCode.RES_ENONEXIST);
            return;
        }
        // The receipt is sent in the stored message's own session, so the caller needs to supply
        // only the message id.
        String sessionId=imMessage.getSessionId();
        NIMClient.getService(MsgService.class).sendMessageReceipt(sessionId,imMessage).setCallback(new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                if(code==ResponseCode.RES_SUCCESS){
                    // Success also carries the code, so JS receives RES_SUCCESS as its payload.
                    callbackcontext.success(code);
                }else{
                    callbackcontext.error(code);
                }
            }
        });
    }

    /*
    * 更新语音消息状态。（已读或未读）
    * */
    public void updateAudioMessageStatus(final String msgId, MsgStatusEnum status){
        MessageHistoryService messageHistoryService=new MessageHistoryService();
        IMMessage msg=messageHistoryService.queryMessageByUuid(msgId);
        // Only incoming audio messages that are transferred and not yet read are changed. Other
        // messages, and ids that are not found, are left as they are.
        if(msg!=null && isUnreadAudioMessage(msg)){
            msg.setStatus(status);
            NIMClient.getService(MsgService.class).updateIMMessageStatus(msg);
        }
    }

    //修改消息的本地扩展字段，预留给应用层
    public void updateMessageExt(JSONObject msgParams, CallbackContext callbackcontext){
        String msgId=msgParams.optString("msgId");
        JSONObject ext=msgParams.optJSONObject("localExtension");
        MessageHistoryService messageHistoryService=new MessageHistoryService();
        IMMessage msg=messageHistoryService.queryMessageByUuid(msgId);
        if(msg!=null){
            Map<String,Object> localExt=msg.getLocalExtension();
            if(localExt==null){
                localExt=new HashMap<>();
            }
            // Keys are merged into the existing extension: keys not sent keep their values and
            // keys sent overwrite them. Each value is stored as the string optString gives, so a
            // number 5 becomes "5".
            if(ext!=null&&ext.length()>0){
                Iterator keys=ext.keys();
                while (keys.hasNext()){
                    String key=(String)keys.next();
                    localExt.put(key,ext.optString(key));
                }
            }
            msg.setLocalExtension(localExt);
            NIMClient.getService(MsgService.class).updateIMMessage(msg);
        }
    }


    //判断IM消息是否为未读语音消息
    public boolean isUnreadAudioMessage(IMMessage message) {
        // All four conditions must hold: audio type, incoming direction, attachment transferred,
        // and status other than read.
        return message.getMsgType() == MsgTypeEnum.audio && message.getDirect() == MsgDirectionEnum.In
                && message.getAttachStatus() == AttachStatusEnum.transferred && message.getStatus() != MsgStatusEnum.read;
    }



}

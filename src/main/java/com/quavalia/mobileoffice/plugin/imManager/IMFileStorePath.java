/*
 * Builds the chat storage paths under the external storage root and creates those directories on
 * demand. The static path strings are computed once, when the class loads, from whatever external
 * storage directory is mounted then. initAppRootDir creates all the chat directories, while
 * getVoicePath and getImagePath check the mount state again on each call and return null when
 * storage is missing or a directory cannot be created.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class IMFileStorePath {
    /**
     * When storage is not mounted at class load, getExternalStorePath returns null and Java string
     * concatenation turns it into the text "null", so every derived path then starts with
     * "null/imKit".
     */
    public static String EXTERNAL_STORE_PATH = getExternalStorePath();

    //程序根目录
    public static final String APP_ROOT_DIR = getExternalStorePath() + "/imKit";

    //本地配置文件
    public static final String LOCAL_PATH = APP_ROOT_DIR + "/config.txt";

    //聊天图片
    public static final String MESSAGE_IMAGE = getExternalStorePath() + "/imKit/images";

    //聊天文件
    public static final String MESSAGE_FILE = getExternalStorePath() + "/imKit/file";

    //聊天语音
    public static final String IMESSAGE_VOICE = getExternalStorePath() + "/imKit/voice";

    //头像
    public static final String IMESSAGE_AVATAR = getExternalStorePath() + "/imKit/avatar";

    //文件
    public static final String IMESSAGE_FILE = getExternalStorePath() + "/imKit/file";



    /**
     * 初始化默认保存目录
     */
    public static void initAppRootDir() {
        File appRootDir = new File(APP_ROOT_DIR);
        File chatImageRootDir = new File(MESSAGE_IMAGE);
        File avatarRootDir = new File(IMESSAGE_AVATAR);
        // MESSAGE_FILE and IMESSAGE_FILE hold the same path, so one file directory serves both
        // names.
        File chatFileDir = new File(MESSAGE_FILE);
        File chatVoiceDir = new File(IMESSAGE_VOICE);

        // mkdirs also creates missing parent directories, so the order of these checks does not
        // matter; its boolean result is ignored here, so a failed creation goes unreported.
        if (!appRootDir.exists()) {
            appRootDir.mkdirs();
        }

        if (!chatImageRootDir.exists()) {
            chatImageRootDir.mkdirs();
        }

        if (!chatFileDir.exists()) {
            chatFileDir.mkdirs();
        }

        if (!chatVoiceDir.exists()) {
            chatVoiceDir.mkdirs();
        }

        if (!avatarRootDir.exists()) {
            avatarRootDir.mkdirs();
        }
    }

    /**
     * 获取外部存储的路径
     *
     * @return 返回根路径地址
     */
    private static String getExternalStorePath() {
        String exterStorePath = null;

        /** 判断是否存在外部存储卡，有则获取其路径           */
        if (isExistExternalStore()) {
            /** 获取的绝对路径            */
            exterStorePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            exterStorePath = null;
        }
        return exterStorePath;
    }

    /**
     * 判断外部存储空间是否存在
     *
     * @return 外部存储已挂载时返回 true
     */
    public static boolean isExistExternalStore() {
        // Only the MEDIA_MOUNTED state counts as present, so a read-only mount also returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 语音保存路径
     *
     * @return 语音目录，不可用时返回 null
     */
    public static File getVoicePath() {
        File voiceFilePath = null;
        if (!isExistExternalStore()) {
            Log.i("IMFileStorePath", "无外部存储卡");
        } else {
            /** 使用上面的语音路径创建文件            */
            voiceFilePath = new File(IMESSAGE_VOICE);
            /** 判断文件是否存在，不存在则创建            */
            if (!voiceFilePath.exists()) {
                // mkdirs returns false when the directory could not be made, and the method then
                // hands back null instead of a File for a directory that does not exist.
                boolean mkdir = voiceFilePath.mkdirs();
                /** 双重判断，看是否能创建文件            */
                if (!mkdir) {
                    Log.i("IMFileStorePath", "语音路径文件无法创建");
                    voiceFilePath = null;
                }
            }
        }
        return voiceFilePath;
    }


    /**
     * 图片保存路径
     *
     * @return 图片目录，不可用时返回 null
     */
    public static File getImagePath() {
        File imagePath = null;
        if (!isExistExternalStore()) {
            Log.i("IMFileStorePath", "无外部存储卡");
        } else {
            /** 使用上面的图片路径创建文件            */
            imagePath = new File(MESSAGE_IMAGE);
            /** 判断文件是否存在，不存在则创建            */
            if (!imagePath.exists()) {
                // The path used here was fixed at class load, even though the mount state is
                // checked on each call.
                boolean mkdir = imagePath.mkdirs();
                /** 双重判断，看是否能创建文件            */
                if (!mkdir) {
                    Log.i("IMFileStorePath", "图片路径文件无法创建");
                    imagePath = null;
                }
            }
        }
        return imagePath;
    }
}

/*
 * Paths are grouped by source: camera, screenshots, other media folders, QQ and WeChat.
 * CACHE_PHOTO joins several groups into the single list used for cached pictures. Each getter
 * builds a new string or array, so a caller that changes a returned array does not affect the next
 * read.
 */
package com.elmemex.cleaning.utils

import android.os.Environment

/**
 * Folders of external storage the screens look in, and the suffixes of pictures and videos. Each
 * folder is read from Environment on every access, so it follows the current external storage.
 */
object Constant {

    /**
     * The root that every other path is built on.
     */
    private val ROOT: String
        get() = Environment.getExternalStorageDirectory().absolutePath

    /**
     * Base folders under the root that the QQ and WeChat paths below are built on.
     */
    private val WE_CHAT: String
        get() = "$ROOT/tencent/MicroMsg"

    private val QQ: String
        get() = "$ROOT/tencent/MobileQQ"

    /**
     * The suffixes keep their dot and are lowercase. isImageFile compares them ignoring case, so
     * .JPG matches as well.
     */
    val PICTURE_FORMAT = arrayOf(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp")

    val VIDEO_FORMAT = arrayOf(".mp4", ".3gp", ".avi", ".mkv", ".mov", ".flv", ".wmv", ".rmvb")

    val MUSIC_FORMAT = arrayOf(".mp3", ".wav", ".flac", ".aac", ".m4a", ".ogg", ".amr", ".wma", ".ape")

    //相机
    val CAMERA: String
        get() = "$ROOT/DCIM/Camera"

    //截图
    val SCREENSHOTS_PHOTO: String
        get() = "$ROOT/Pictures/Screenshots"

    //下载等其他目录：路径 to 名称
    val otherPicture: List<Pair<String, String>>
        get() = listOf("$ROOT/Download" to "下载", "$ROOT/Movies" to "影片", "$ROOT/Pictures" to "图片")

    //QQ
    val QQ_PHOTO: String
        get() = "$ROOT/tencent/QQ_Images"
    val QQ_VIDEO: String
        get() = "$ROOT/tencent/QQ_Video"
    val QQ_T_FILE: String
        get() = "$ROOT/tencent/QQfile_recv"

    val qqGarbage: Array<String>
        get() = arrayOf("$QQ/log", "$ROOT/tencent/msflogs")
    val qqCache: Array<String>
        get() = arrayOf("$QQ/diskcache", "$QQ/.tmp")
    /**
     * qqHead and qqOtherCache are also part of CACHE_PHOTO, so these folders count as cached
     * pictures too.
     */
    val qqHead: Array<String>
        get() = arrayOf("$QQ/head")
    val qqOtherCache: Array<String>
        get() = arrayOf("$QQ/chatpic", "$QQ/photo", "$QQ/thumb")

    //微信
    val WE_CHAT_PIC: Array<String>
        get() = arrayOf("$WE_CHAT/WeiXin", "$ROOT/Pictures/WeiXin")
    val WE_FRIEND: Array<String>
        get() = arrayOf("$WE_CHAT/sns")
    val WE_ENOJI: Array<String>
        get() = arrayOf("$WE_CHAT/emoji")
    val WE_VIDEO: Array<String>
        get() = arrayOf("$WE_CHAT/video")
    val WE_FILE: String
        get() = "$WE_CHAT/Download"
    val WE_YUYIN: Array<String>
        get() = arrayOf("$WE_CHAT/voice2")

    val weChatGarbage: Array<String>
        get() = arrayOf("$WE_CHAT/xlog", "$WE_CHAT/crash", "$WE_CHAT/CDNTemp")
    /**
     * weChatCache and weChatFriend return the emoji and sns arrays, so they point at the same
     * folders; both also go into CACHE_PHOTO.
     */
    val weChatCache: Array<String>
        get() = WE_ENOJI
    val weChatFriend: Array<String>
        get() = WE_FRIEND
    val weChatOther: Array<String>
        get() = arrayOf("$WE_CHAT/diskcache", "$WE_CHAT/wxacache")

    //缓存图片：缩略图及QQ、微信的图片缓存
    val CACHE_PHOTO: Array<String>
        get() = arrayOf("$ROOT/DCIM/.thumbnails", "$ROOT/Pictures/.thumbnails") +
                qqHead + qqOtherCache + weChatCache + weChatFriend
}

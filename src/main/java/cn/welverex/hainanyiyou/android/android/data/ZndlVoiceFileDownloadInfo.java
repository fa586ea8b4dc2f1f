package cn.welverex.hainanyiyou.android.android.data;

/**
 * 语音的下载信息
 */
public class ZndlVoiceFileDownloadInfo extends ZndlFileDownloadInfo {

}

/*
 * Picks the WeChat share scene: the timeline or a chat session.
 */
package app.share;

/**
 * 微信分享目标：朋友圈或会话
 */
public enum WXTARGETTYPE {
    WX_TIMELINE,
    WX_SESSION
}

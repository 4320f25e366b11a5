// Stand-in for ShareSDK's Platform: the share target (SinaWeibo, KaiXin, Douban...) passed to listeners.
package cn.sharesdk.framework;

/**
 * No members here, unlike ShareSDK's Platform.
 */
public class Platform {
}

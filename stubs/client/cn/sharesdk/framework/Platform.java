/*
 * Stand-in for ShareSDK's Platform (not served by any registry): the type the share callbacks
 * name. The stand-in shares through Android's own share sheet, so no platform is ever reported.
 */
package cn.sharesdk.framework;

public class Platform {
}

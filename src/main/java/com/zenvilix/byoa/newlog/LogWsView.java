package com.zenvilix.byoa.newlog;

/**
 * 单位周总结详情: a unit's weekly summary, shown and edited like a weekly plan (contentType 6).
 */
public class LogWsView extends LogWView {
	public LogWsView() {
		contentType = 6;
	}
}

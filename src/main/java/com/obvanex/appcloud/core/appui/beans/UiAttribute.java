/*
 * A mutable pair holding a node attribute's URL and its JSON content.
 */
package com.obvanex.appcloud.core.appui.beans;

/**
 * 节点属性(地址与JSON内容)
 */
public class UiAttribute {

	private String url;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

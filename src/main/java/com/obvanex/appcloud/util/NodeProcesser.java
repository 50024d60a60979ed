/*
 * Decides how a page node is shown for a URL and drives its loading. loadNode calls resolveState,
 * which takes the URL's last path segment as nodeName and its query as nodeQuery, or falls back to
 * an external-link node, and returns one of four states: local layout, the default layout,
 * nothing, or a network load. For a network load it shows any disk-cached attribute at once,
 * cancels the earlier AttributeLoadTask and starts a new one whose callback shows the result or
 * sets loadFailed. loadGlobalNode applies the same cache-then-network pattern to the global
 * attribute from the base URL, then loads the home URL.
 */
package com.obvanex.appcloud.util;

import android.util.Log;
import android.widget.Toast;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.core.appui.beans.UiAttribute;
import com.obvanex.appcloud.core.layout.LayoutCore;
import com.obvanex.appcloud.core.layout.LocalLayouts;
import com.obvanex.appcloud.net.AttributeLoadTask;

/**
 * 节点信息处理类
 */
public final class NodeProcesser {


	// 活动对象
	AppcloudActivity activity;
	// 视图核心对象
	private LayoutCore layout;
	// 节点名称
	public String nodeName;
	// 节点查询信息
	public String nodeQuery;
	// 前一个节点名称
	public String previousNodeName;
	// 任务
	public AttributeLoadTask loadTask;
	// 节点视图对象
	public NodeViewBuilder nodeView;
	// 监听器
	public volatile OnDoneListener listener;
	// 失败标识
	public volatile boolean loadFailed;
	// 节点显示次数
	private int shownCount;

	// 加载全局节点
	public final void loadGlobalNode() {
		// 获取ui属性
		AttributeCache attributeCache = AttributeCache.getInstance(activity);
		// 加载属性对象
		UiAttribute attribute = attributeCache.getAttributes(AppConfig.getInstance(activity).getBaseUrl());
		Log.i("NodeProcesser", "old global node is null:" + (attribute == null));
		// A cache hit with non-empty content skips the network entirely; otherwise the global
		// attribute is fetched from the base URL.
		if (attribute == null || attribute.getContent() == null || attribute.getContent().length() <= 0) {
			// 加载属性元素
            AttributeLoadTask task = new AttributeLoadTask(activity, new AttributeLoadTask.Callback() {
                @Override
                public final void onLoaded(final UiAttribute attr, int code) {
                    // Only code 200 builds the global view and loads the home page; any other code
                    // only shows a toast, and the home URL is not loaded.
                    if (code == 200) {
                        showNode(attr);

                        // 加载首页
                        String url = AppConfig.getInstance(activity).getHomeUrl();
                        layout.loadUrl(url);
                    } else {
                        Toast.makeText(activity, "没有加载到主题文件.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
			// 执行任务
			String[] params = new String[2];
			params[0] = AppConfig.getInstance(activity).getBaseUrl();
            task.execute(params);
		} else {
			// 显示视图元素
			showNode(attribute);
			// 加载首页
            String url = AppConfig.getInstance(activity).getHomeUrl();
            layout.loadUrl(url);
		}
	}

	// 显示全局视图节点
	public final void showNode(UiAttribute attribute) {

		nodeView.buildGlobal(attribute);
		// 设置进度
		activity.uiController.progressBar.setProgress(90);
	}

	// 显示节点视图并累加计数
	public final void showNodeView(UiAttribute attr) {
		
		// Every call counts, including those with null or cached attributes; resolveState uses
		// shownCount > 0 to stop loading external-link nodes once anything has been shown.
		shownCount++;
		nodeView.build(attr);
	}

	/**
	 * 
	 * 描述:  获取节点属性信息
	 * @param url       加载的链接地址
	 * @param listener  完成监听器
	 */
	public final void loadNode(String url, final OnDoneListener listener) {
		// notifyListener clears this field after one call, so each listener is notified at most
		// once.
		this.listener = listener;
		// 加载状态
		LoadState state = resolveState(url);
		if (state == LoadState.STATE_USE_LOCAL) {
			// 直接使用本地数据
			showNodeView(LocalLayouts.getLocalLayout(url));
		} else if (state == LoadState.STATE_NEED_LOAD) {
			// 需要从网络加载节点数据
			loadFailed = false;
			// This runs after resolveState has set nodeName and nodeQuery; the name is copied so
			// the callback logs the node this request was for even if a later loadNode changes
			// nodeName.
			final String nodeUrl = buildNodeUrl();
			final String nameCopy = nodeName;
			// A blank URL (for example when buildNodeUrl failed and returned "") or a blank name
			// shows a null view with no fetch, and loadFailed stays false.
			if ((nodeUrl == null) || (nodeUrl.trim().length() == 0)
					|| (nameCopy == null) || (nameCopy.trim().length() == 0)) {
				showNodeView(null);
			} else {
				// 加载旧的属性信息
				final UiAttribute cached = AttributeCache.getInstance(activity).getAttributes(nodeUrl);
				Log.i("NodeProcesser", "nodeUrl:" + nodeUrl);
				// A cached copy is shown at once; the network request below still runs to refresh
				// it.
				if (cached != null) {
					showNodeView(cached);
				}
				// The earlier task is cancelled and dropped before the new one is assigned, so
				// loadTask always refers to the latest request.
				if (loadTask != null) {
					loadTask.cancel(true);
					Log.i("NodeProcesser", "cancel for " + (nameCopy == null ? "null" : nameCopy));
					loadTask = null;
				}
				// 加载成功后总是重新显示
				final boolean forceRefresh = true;
                loadTask = new AttributeLoadTask(activity, new AttributeLoadTask.Callback() {
                    @Override
                    public final void onLoaded(final UiAttribute attr, final int code) {
                        // 置空task对象(被取消的任务已在loadNode中置空，loadTask已是新任务)
                        if (code != AttributeLoadTask.CODE_CANCELED) {
                            loadTask = null;
                        }
                        // 判断是否需要处理
                        if (activity.destroyed) {
                            return;
                        }
                        if (code == 200) {
                            // 没有缓存或需要刷新时重新显示
                            if (cached == null || forceRefresh) {
                                showNodeView(attr);
                            }
                        }
                        // 任务被人取消
                        else if (code == AttributeLoadTask.CODE_CANCELED) {
                            Log.i("NodeProcesser", "canceled:" + (nameCopy == null ? "null" : nameCopy));
                            // 没有新任务接着加载时才算失败
                            if (cached == null && loadTask == null) {
                                loadFailed = true;
                            }
                        }
                        // 其他错误
                        else {
                            // With a cached copy the error leaves that view on screen; without
                            // one, cached is null here, so a null view is built.
                            if (cached == null) {
                                loadFailed = true;
                                // 错误提示
                                showNodeView(cached);
                            }
                        }
					}
                });
				String[] params = new String[2];
				params[0] = buildNodeUrl();
				loadTask.execute(params);
			}
		} else if (state == LoadState.STATE_NOT_LOAD) {
			// 不需要加载数据
		} else if (state == LoadState.STATE_USE_NULL) {
			// 使用空属性对象显示页面
            showNodeView(LocalLayouts.getLocalLayout("default_layout"));
		}
		// Every state except a network load notifies the listener at once; for a network load it
		// stays stored in the field and the callback above does not call it.
		if (state != LoadState.STATE_NEED_LOAD) {
			notifyListener();
		}
	}

	// 监听完成处理方法
	public final void notifyListener() {
		if (listener != null) {
			// 完成任务监听
			listener.onComplete();
			// 置空监听
			listener = null;
		}
	}

	// 完成监听器
	public static interface OnDoneListener {
		public abstract void onComplete();
	}

	// 枚举对象
	enum LoadState {
		STATE_USE_NULL, STATE_NOT_LOAD, STATE_NEED_LOAD, STATE_USE_LOCAL;
	}

	// 加载状态定义
	private LoadState resolveState(String url) {
		// STATE_USE_NULL remains for a null URL, one shorter than four characters after trimming,
		// or the asset error page; loadNode then shows default_layout.
		LoadState state = LoadState.STATE_USE_NULL;
		// 判断是否为本地资源
		if (LocalLayouts.isLocalLayout(url)) {
			state = LoadState.STATE_USE_LOCAL;
		} else if ((url != null) && (url.trim().length() >= 4)
				&& (!url.contains("file:///android_asset/error.html"))) {
			// 无法解析出节点名称时按外部链接节点处理
			boolean externalLink = false;
			try {
				int pos = url.lastIndexOf('?');
				String query = "";
				String path;
				if (pos >= 0) {
					query = url.substring(pos + 1);
					path = url.substring(0, pos);
				} else {
					path = url;
				}
				int startIndex = path.indexOf("://");
				if (startIndex < 0) {
					externalLink = true;
				} else {
					startIndex += 4;
					String addr = path.substring(startIndex);
					int sepInd = addr.lastIndexOf('/');
					if (sepInd < 0) {
						externalLink = true;
					} else {
						addr = addr.substring(sepInd + 1);
						previousNodeName = nodeName;
						nodeName = addr;
						nodeQuery = query;
						EventReporter.report(activity, nodeName, 0, null);
						// 判断用户是否点击了相册 则设置查看大图的标志位为真
						if ((addr.equalsIgnoreCase("photo"))
								&& (url.contains(AppConstants.PHOTO_CID_KEY))) {
							activity.uiController.photoView.setViewSinglePicFlag(true);
							String cid = url.substring(url
									.indexOf(AppConstants.PHOTO_CID_KEY) + 4);
							if (cid.contains("&")) {
								cid = cid.substring(0, cid.indexOf("&"));
							}
							if ((cid == null) || (cid.length() == 0)) {
								activity.uiController.photoView.setViewPicCid(0);
							} else {
								int cidValue = Integer.valueOf(cid);
								activity.uiController.photoView.setViewPicCid(cidValue);
								nodeQuery += AppConstants.PHOTO_SINGLE_SUFFIX;
							}
						}
						state = LoadState.STATE_NEED_LOAD;
					}
				}
			} catch (Exception e) {
				// state is still STATE_USE_NULL here because it is only set after all parsing
				// succeeds, so a URL matching the root path digest shows the default layout.
				String hash = StringUtil.digest(url);
				if ((hash != null)
						&& (hash.equalsIgnoreCase(AppConfig.getInstance(activity)
								.getRootPathDigest()))) {
					return state;
				}
				// The fallback sets previousNodeName to the external-link name, so a second
				// unparseable URL in a row resolves to STATE_NOT_LOAD.
				if (previousNodeName != null
						&& previousNodeName.equalsIgnoreCase(activity
								.getString(R.string.external_link_node))) {
					state = LoadState.STATE_NOT_LOAD;
				} else {
					nodeName = activity.getString(R.string.external_link_node);
					previousNodeName = nodeName;
					// The appid is appended to the query left over from the previous node rather
					// than replacing it.
					nodeQuery = (nodeQuery == null ? "" : nodeQuery);
					nodeQuery += ("&appid=" + AppConfig
							.getInstance(activity).getAppId());
					EventReporter.report(activity, nodeName, 0, null);
					state = LoadState.STATE_NEED_LOAD;
					// Once any node has been shown, the fallback only updates names and query and
					// returns STATE_NOT_LOAD.
					if (shownCount > 0) {
						state = LoadState.STATE_NOT_LOAD;
					}
				}
			} catch (Throwable t) {
				// Non-Exception throwables get the same fallback, except that a root path digest
				// match rethrows instead of returning.
				String hash = StringUtil.digest(url);
				if ((hash != null)
						&& (hash.equalsIgnoreCase(AppConfig.getInstance(activity)
								.getRootPathDigest()))) {
					throw t;
				}
				if (previousNodeName != null
						&& previousNodeName.equalsIgnoreCase(activity
								.getString(R.string.external_link_node))) {
					return LoadState.STATE_NOT_LOAD;
				}
				nodeName = activity.getString(R.string.external_link_node);
				previousNodeName = nodeName;
				nodeQuery = (nodeQuery == null ? "" : nodeQuery);
				nodeQuery += ("&appid=" + AppConfig
						.getInstance(activity).getAppId());
				EventReporter.report(activity, nodeName, 0, null);
				state = LoadState.STATE_NEED_LOAD;
				if (shownCount > 0) {
					state = LoadState.STATE_NOT_LOAD;
				}
				return state;
			}
			if (externalLink) {
	            String hash = StringUtil.digest(url);
	            if ((hash == null) || (!hash.equalsIgnoreCase(AppConfig.getInstance(activity).getRootPathDigest()))) {
	                if (previousNodeName != null && previousNodeName.equalsIgnoreCase(activity.getString(R.string.external_link_node))) {
	                	return LoadState.STATE_NOT_LOAD;
	                }
	                nodeName = activity.getString(R.string.external_link_node);
	                previousNodeName = nodeName;
	                nodeQuery = (nodeQuery == null ? "" : nodeQuery);
	                nodeQuery += ("&appid=" + AppConfig.getInstance(activity).getAppId());
	                EventReporter.report(activity, nodeName, 0, null);
	                state = LoadState.STATE_NEED_LOAD;

	                // 已显示过节点时不再加载
	                if (shownCount > 0) {
	                    state = LoadState.STATE_NOT_LOAD;
	                }
				}
			}
		}
		return state;
	}

	// 构造函数
	public NodeProcesser(AppcloudActivity cxt) {
		// 页面loadTask
		this.loadTask = null;
		this.listener = null;
		this.loadFailed = false;
		this.shownCount = 0;
		// 活动对象
		activity = cxt;
		// 视图核心对象
		layout = activity.layoutManager;
		// 节点视图对象
		nodeView = new NodeViewBuilder(activity);
	}

	/**
	 * @描述: 获取节点Url
	 * @return
	 */
	private String buildNodeUrl() {
		// Builds rootPath + NODE_URL_PREFIX + nodeQuery + "&node=" + nodeName; if any step throws,
		// "" is returned and loadNode shows a null view.
		String nodeUrl = "";
		nodeQuery = (nodeQuery == null ? "" : nodeQuery);
		try {
			nodeUrl = AppConfig.getInstance(activity).getRootPath()
					+ AppConstants.NODE_URL_PREFIX + nodeQuery + "&node=" + nodeName;
		} catch (Exception e) {
			;
		}
		return nodeUrl;
	}


}

/*
 * Routes a link to whatever should open it. handleHref strips an optional target prefix from the
 * trimmed link and calls dispatch with the matching target, or the default target when there is
 * none. dispatch first tests prefixes inside the href itself (layout, action, intent, open page
 * and the direct, system and external view prefixes), each in its given case or in upper case, and
 * only then routes by target to a new AppcloudActivity, the layout core, the node processor, a
 * column or the layout's default opener. Intents meant for other apps go through startIfHandled,
 * which shows a tip when no activity can take them.
 */
package com.obvanex.appcloud.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.core.appui.clazz.UiController;
import com.obvanex.appcloud.core.layout.LayoutCore;
import com.obvanex.appcloud.core.state.ResultHolder;
import com.obvanex.appcloud.core.widget.TipDialog;

/**
 * 按照目标和主机地址分发连接处理
 */
public final class SchemaProcesser {

	// 中间层
	AppcloudActivity activity;
	// 布局核心分类
	LayoutCore layout;

	/**
	 * @categroy 构造函数
	 * @param cxt
	 */
	public SchemaProcesser(AppcloudActivity cxt) {
		activity = cxt;
		layout = activity.layoutManager;
	}

    /**
     * @categroy 按照目标分发
     * @param href
     * @param target
     */
    public final void dispatch(String href, String target) {
        if (href == null || href.trim().length() == 0) {
            return;
        }
        Log.i("SchemaProcesser", "target:" + target + "  href:" + href);
        href = href.trim();
        if (href.length() == 0)
            return;
        // The first matching prefix wins and href prefixes are checked before the target, so an
        // href starting with ACTION_NAME goes to doAction even when target is TARGET_LAYOUT.
        if (href.startsWith(AppConstants.LAYOUT_NAME) || href.startsWith(AppConstants.LAYOUT_NAME.toUpperCase())) {
            layout.openLayoutSchema(href);
            return;
        }
        if (href.startsWith(AppConstants.ACTION_NAME) || href.startsWith(AppConstants.ACTION_NAME.toUpperCase())) {
            activity.uiController.doAction(href.substring(AppConstants.ACTION_NAME.length()));
            return;
        }
        if (href.startsWith(AppConstants.INTENT_NAME) || href.startsWith(AppConstants.INTENT_NAME.toUpperCase())) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            // Only the text after the intent prefix becomes the URI data of an ACTION_VIEW intent.
            it.setData(Uri.parse(href.substring(AppConstants.INTENT_NAME.length())));
            startIfHandled(it, href);
            return;
        }
        if (href.startsWith(AppConstants.OPEN_PAGE_NAME)
                || href.startsWith(AppConstants.OPEN_PAGE_NAME.toUpperCase())) {
            openPage(href.substring(AppConstants.OPEN_PAGE_NAME.length()));
            return;
        }
        if (href.startsWith(AppConstants.DIRECT_VIEW_PREFIX) || href.startsWith(AppConstants.DIRECT_VIEW_PREFIX.toUpperCase())
                || href.startsWith(AppConstants.SYSTEM_VIEW_PREFIX)
                || href.startsWith(AppConstants.SYSTEM_VIEW_PREFIX.toUpperCase())
                || href.startsWith(AppConstants.EXTERNAL_VIEW_PREFIX)
                || href.startsWith(AppConstants.EXTERNAL_VIEW_PREFIX.toUpperCase())) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            // For view prefixes the whole href, prefix included, becomes the intent data.
            it.setData(Uri.parse(href));
            startIfHandled(it, href);
            return;
        }
        if (target != null && target.equalsIgnoreCase(AppConstants.TARGET_CURRENT)) {
            openPage(href);
            return;
        }
        if (target != null && target.equalsIgnoreCase(AppConstants.TARGET_LAYOUT)) {
            layout.openInLayout(href);
            return;
        }

        // A null target, TARGET_DEFAULT or any unrecognized target falls through to openDefault.
        if (target == null || !target.equalsIgnoreCase(AppConstants.TARGET_DEFAULT)) {
            if (target != null && target.equalsIgnoreCase(AppConstants.TARGET_SEND)) {
                activity.nodeProcesser.loadNode(href, null);
                return;
            }
            if (target != null && target.equalsIgnoreCase(AppConstants.TARGET_COLUMN)) {
                UiController uiController = activity.uiController;
                // content 栏目我的资料 栏目成员 是否包含此栏目
                int columnIndex = -1;
                if (uiController.contentPanel.hasContentInited()) {
                    columnIndex = uiController.contentPanel.hasColumn(href);
                }
                if (columnIndex == -1 && uiController.myInfoPanel.hasContentInited()) {
                    columnIndex = uiController.myInfoPanel
                            .hasColumn(href);
                }
                if (columnIndex != -1) {
                    // The re-dispatch checks the href prefixes again and otherwise reaches
                    // layout.openInLayout.
                    activity.schemaProcesser.dispatch(href,
                            AppConstants.TARGET_LAYOUT);
                    layout.commandQueue.post(new ViewCommand() {
                        // 重写方法执行命令
                        @Override
                        public void execute(ViewResource res, String obj) {
                        }
                    });
                } else {
                    // A column found in neither panel opens in a new AppcloudActivity page
                    // instead.
                    activity.schemaProcesser.dispatch(href,
                            AppConstants.TARGET_CURRENT);
                }
                return;
            }
        }
        layout.openDefault(href);
    }

	/**
	 * @categroy 处理url映射到目标
	 * @param href
	 * @return boolean:url是否被处理
	 */
	public final boolean handleHref(String href) {
		// 默认返回值为false
		boolean actionTaken = false;
		// 判断是否为有效url
		if ((href == null) || (href.trim().length() == 0)
				|| (href.trim().equalsIgnoreCase("null"))) {
			return actionTaken;
		}
		Log.i("SchemaProcesser", "href:" + href);
		// 去空格
		String trimHref = href.trim();
		// 去掉前缀并构建描述符
		if ((trimHref.startsWith(AppConstants.PREFIX_CURRENT))
				|| (trimHref.startsWith(AppConstants.PREFIX_CURRENT.toUpperCase()))) {
			trimHref = trimHref.substring(AppConstants.PREFIX_CURRENT.length());
			dispatch(trimHref, AppConstants.TARGET_CURRENT);
		} else if ((trimHref.startsWith(AppConstants.PREFIX_LAYOUT))
				|| (trimHref.startsWith(AppConstants.PREFIX_LAYOUT.toUpperCase()))) {
			trimHref = trimHref.substring(AppConstants.PREFIX_LAYOUT.length());
			dispatch(trimHref, AppConstants.TARGET_LAYOUT);
		} else if ((trimHref.startsWith(AppConstants.PREFIX_DEFAULT))
				|| (trimHref.startsWith(AppConstants.PREFIX_DEFAULT.toUpperCase()))) {
			trimHref = trimHref.substring(AppConstants.PREFIX_DEFAULT.length());
			dispatch(trimHref, AppConstants.TARGET_DEFAULT);
		} else if ((trimHref.startsWith(AppConstants.PREFIX_COLUMN))
				|| (trimHref.startsWith(AppConstants.PREFIX_COLUMN.toUpperCase()))) {
			trimHref = trimHref.substring(AppConstants.PREFIX_COLUMN.length());
			dispatch(trimHref, AppConstants.TARGET_COLUMN);
		} else if ((trimHref.startsWith(AppConstants.PREFIX_SEND))
				|| (trimHref.startsWith(AppConstants.PREFIX_SEND.toUpperCase()))) {
			trimHref = trimHref.substring(AppConstants.PREFIX_SEND.length());
			dispatch(trimHref, AppConstants.TARGET_SEND);
		} else {
			// With no target prefix the whole trimmed href is dispatched with TARGET_DEFAULT.
			dispatch(trimHref, AppConstants.TARGET_DEFAULT);
		}
		actionTaken = true;
		return actionTaken;
	}

	/**
	 * @categroy 打开页面
	 * @param href
	 */
	private void openPage(String href) {
		// 过滤前缀
		if (href.toLowerCase().startsWith(AppConstants.TARGET_CURRENT)) {
			href = href.substring(7);
		}
		// 显式调用intent
		Intent i = new Intent();
		// The URL travels in EXTRA_URL to a new AppcloudActivity, started with request code 0
		// through startWithTransition.
		i.setClass(activity, AppcloudActivity.class);
		i.putExtra(AppConstants.EXTRA_URL, href);
		startWithTransition(activity, i);
	}

	/**
	 * 
	 * 描述:以等待返回结果的方式打开页面
	 * @param href
	 * @param flag
	 */
	public final void openPageForResult(String href, String flag) {
		// 过滤前缀
		if (href.toLowerCase().startsWith(AppConstants.TARGET_CURRENT)) {
			href = href.substring(7);
		}
		// 显式调用intent
		Intent i = new Intent();
		i.setClass(activity, AppcloudActivity.class);
		i.putExtra(AppConstants.EXTRA_URL, href);
		// 设置静态数据
		ResultHolder.getInstance().activity = activity;
		ResultHolder.getInstance().flag = flag;
		activity.startActivityForResult(i, 1);
	}

	/**
	 * 
	 * 描述:开启新的activity
	 * @param activity
	 * @param intent
	 */
	// 有应用能处理时带转场打开，否则提示
	private void startIfHandled(Intent it, String href) {
		// MATCH_DEFAULT_ONLY counts only activities that accept the default category, which
		// implicit starts require; with none, a tip naming the href is shown and nothing is
		// started.
		if (activity.getPackageManager().queryIntentActivities(it,
				PackageManager.MATCH_DEFAULT_ONLY).size() == 0)
			(new TipDialog(activity))
					.show((new StringBuilder("您的手机无法处理:"))
							.append(href).toString(), 2000);
		else
			startWithTransition(activity, it);
	}

	// 带转场动画
	private void startWithTransition(AppcloudActivity activity,
			Intent intent) {
		// The parameter shadows the field, but every caller here passes this.activity, so the
		// transition applies to the activity that started the intent.
		activity.startActivityForResult(intent, 0);
		this.activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
}

/*
 * Does the stack walks behind PageBackImpl. It scans the page stack from the top for a page that
 * an IPageBackEqual accepts, then starts either that page's class or the class of the page below
 * it, passing a count of pages visited and handing result data to the page that is left. It also
 * matches ajx pages by path and page id, and reads the decoded path parameter from an ajx scheme.
 */
package com.autonavi.business.pages.navigation;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.ajx3.Ajx3PageInterface;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpFramework;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.common.utils.Logs;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.net.URLDecoder;
import java.util.ArrayList;

class PageBackUtil {
	private static final String TAG = "PageBackImpl";

	public static final Class findClassByScheme(String scheme) {
		// Looks the scheme up in the page manifest service. A null page is only logged, and the
		// caller gets null.
		Class page = AMapServiceManager.getService(IPageManifest.class).getPage(scheme);
		if (null == page) {
			Logs.e(TAG, "不存在Action为：" + scheme + "的Page");
		}
		return page;
	}

	public static boolean backTo(IPageContext context, String scheme, Page.ResultType result, PageBundle bundle, IPageBackEqual pageBackEqual) {
		if (TextUtils.isEmpty(scheme) || context == null) {
			return false;
		}
		Class openPage = null;
		ArrayList<IPageController> ctrlList = AMapPageUtil.getPagesStacks();
		if (ctrlList == null) {
			return false;
		}
		int size = ctrlList.size();
		int index = size - 1;
		MvpHost host = null;
		IPageContext pageBack = null;
		// page above the matched one, which receives the result
		IPageContext tempPage = null;
		int backto = 0;
		// backto counts the pages visited from the top, including the match: a stack of 3 matching
		// at index 1 gives backto 2, which is passed with flag 4 to startPage. A null
		// pageBackEqual never matches.
		for (; index >= 0; index--) {
			backto++;
			host = (MvpHost) ctrlList.get(index);
			tempPage = pageBack;
			pageBack = host.getPageContext();
			if (pageBackEqual != null && pageBackEqual.isEqual(scheme, pageBack)) {
				openPage = pageBack.getClass();
				// Only a matched top page gets onResult, and only if it is an Ajx3Page. tempPage
				// is null in that case, so the setResult path below is skipped.
				if (index == size - 1) {//如果是最上层Page，使用onResult返回结果，切换结果table
					if (pageBack instanceof Ajx3Page) {
						Ajx3Page page = (Ajx3Page) pageBack;
						page.onResult(MvpFramework.resultMvpPageToFramework(result), result, bundle);
					}
				}
				break;
			}
		}
		boolean re = false;
		if (openPage != null) {
			if (tempPage != null && result != null) {
				tempPage.setResult(result, bundle);
			}
			PageBundle pageBundle = new PageBundle();
			pageBundle.setFlags(4, backto);
			context.startPage(openPage, pageBundle);
			re = true;
		}
		return re;
	}

	public static boolean backBefore(IPageContext context, String scheme, Page.ResultType result, PageBundle bundle, IPageBackEqual pageBackEqual) {
		if (TextUtils.isEmpty(scheme) || context == null) {
			return false;
		}
		Class openPage = null;
		ArrayList<IPageController> ctrlList = AMapPageUtil.getPagesStacks();
		if (ctrlList == null) {
			return false;
		}
		int size = ctrlList.size();
		int index = size - 1;
		MvpHost host = null;
		IPageContext pageBack = null;
		int backto = 0;
		for (; index >= 0; index--) {
			backto++;
			host = (MvpHost) ctrlList.get(index);
			pageBack = host.getPageContext();
			if (pageBackEqual != null && pageBackEqual.isEqual(scheme, pageBack)) {
				// backto is increased once more for the page below the match, and that page's
				// class becomes the target. A match at index 0 leaves openPage null, so the method
				// returns false.
				if (index > 0) {
					backto++;
					host = (MvpHost) ctrlList.get(index - 1);
					openPage = host.getPageContext().getClass();
				}
				break;
			}
		}
		boolean re = false;
		if (openPage != null) {
			// Here the matched page itself, not the target, receives the result.
			if (pageBack != null && result != null) {
				pageBack.setResult(result, bundle);
			}
			PageBundle pageBundle = new PageBundle();
			pageBundle.setFlags(4, backto);
			Logs.d("AmapPage", "startPage index=" + backto);
			context.startPage(openPage, pageBundle);
			re = true;
		}
		return re;
	}

	/**
	 * <p>判断 {@link Ajx3Page} 与 path 和 pageid 参数是否匹配</p>
	 *
	 * @param context page context
	 * @param path    ajx 文件 url
	 * @param pageId  ajx page id
	 * @return true match, false not match
	 */
	final static boolean isAjx3PageEqual(@NonNull IPageContext context, String path, String pageId) {
		// Non-ajx pages never match. With both values given, both must be equal; with one given,
		// only that one is compared; with neither, the result is false.
		if (context instanceof Ajx3PageInterface) {
			Ajx3PageInterface ajx3Page = (Ajx3PageInterface) context;
			boolean result = false;
			if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(pageId)) {
				result = pageId.equals(ajx3Page.getAjxPageId()) && path.equals(ajx3Page.getAjx3Url());
			} else if (!TextUtils.isEmpty(pageId) && TextUtils.isEmpty(path)) {
				result = pageId.equals(ajx3Page.getAjxPageId());
			} else if (!TextUtils.isEmpty(path) && TextUtils.isEmpty(pageId)) {
				result = path.equals(ajx3Page.getAjx3Url());
			} else {
				result = false;
			}
			return result;
		} else {
			return false;
		}
	}

	static String getAjxPath(String scheme) {
		if (scheme == null) {
			return null;
		}
		String path = null;
		if (scheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
			if (scheme.length() > PageBackScheme.AJX_SCHEME_HEAD.length()) {
				String ajxParam = scheme.substring(PageBackScheme.AJX_SCHEME_HEAD.length());
				if (ajxParam == null) {
					return null;
				}
				String[] params = ajxParam.split("&");
				if (params == null || params.length <= 0) {
					return null;
				}
				// Only the first path parameter is taken, then URL-decoded: 'path=a%2Fb&data=1'
				// after the head yields 'a/b'. A non-ajx scheme, or one without path, gives null.
				for (String p : params) {
					if (p.startsWith("path=")) {
						//path="+path://amap_feedback/page/FPF.page.js
						path = p.substring("path=".length());
						break;
					}
				}
			}
		}
		if (!TextUtils.isEmpty(path)) {
			path = URLDecoder.decode(path);
		}
		return path;
	}
}

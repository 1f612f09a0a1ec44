/*
 * Walks back through the page stack to the first page that matches one of several candidate
 * schemes, can leave a result there, and can then open a further action. Each candidate first goes
 * through PageBackScheme, so known native schemes become ajx schemes. It is then matched with
 * PageBackAjx3Equal or PageBackNativeEqual, depending on whether it starts with the ajx head. The
 * plain variants hand off to PageBackUtil.backTo or backBefore. The AndStart variants do the ajx
 * stack walk inline so they can keep the matched page, later open an ajx action from it, or else
 * dispatch the action as an intent.
 */
package com.autonavi.business.pages.navigation;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.DoNotUseTool;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.util.ArrayList;
import java.util.List;

public class PageBackImpl implements IPageBack{

	@Override
	public boolean back(List<String> schemes, IPageContext context) {
		boolean result = false;
		if(context == null || schemes == null || schemes.size() <= 0){
			return result;
		}
		int size = schemes.size();
		// Candidates are tried in list order and the loop stops at the first one that navigates.
		// Empty entries are skipped, and false means no candidate matched any page on the stack.
		for(int i=0;i<size;i++){
			String s = schemes.get(i);
			if(TextUtils.isEmpty(s))continue;
			// An unmapped scheme comes back null and is then used unchanged.
			String ajxScheme = PageBackScheme.getAjxSchemeByNativeScheme(s);
			if(ajxScheme == null){
				ajxScheme = s;
			}
			if(ajxScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)){
				result = PageBackUtil.backTo(context, ajxScheme, null, null, new PageBackAjx3Equal());
			}else{
				result = PageBackUtil.backTo(context, ajxScheme, null, null, new PageBackNativeEqual());
			}
			if(result){
				break;
			}
		}
		return result;
	}

	@Override
	public boolean backBefore(List<String> schemes, IPageContext context){
		boolean result = false;
		if(context == null || schemes == null || schemes.size() <= 0){
			return result;
		}
		int size = schemes.size();
		// Same candidate loop as back, but a match lands on the page directly below the matched
		// one.
		for(int i=0;i<size;i++){
			String s = schemes.get(i);
			if(TextUtils.isEmpty(s))continue;
			String ajxScheme = PageBackScheme.getAjxSchemeByNativeScheme(s);
			if(ajxScheme == null){
				ajxScheme = s;
			}
			if(ajxScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)){
				result = PageBackUtil.backBefore(context, ajxScheme, null, null, new PageBackAjx3Equal());
			}else{
				result = PageBackUtil.backBefore(context, ajxScheme, null, null, new PageBackNativeEqual());
			}
			if(result){
				break;
			}
		}
		return result;
	}
	
	@Override
	public boolean back(List<String> schemes, IPageContext context,Page.ResultType result,PageBundle bundle) {
		boolean re = false;
		if(context == null || schemes == null || schemes.size() <= 0){
			return re;
		}
		int size = schemes.size();
		// Same as the two-argument back, except that result and bundle are passed on, so the page
		// above the target receives them through setResult.
		for(int i=0;i<size;i++){
			String s = schemes.get(i);
			if(TextUtils.isEmpty(s))continue;
			String ajxScheme = PageBackScheme.getAjxSchemeByNativeScheme(s);
			if(ajxScheme == null){
				ajxScheme = s;
			}
			if(ajxScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)){
				re = PageBackUtil.backTo(context, ajxScheme, result, bundle, new PageBackAjx3Equal());
			}else{
				re = PageBackUtil.backTo(context, ajxScheme, result, bundle, new PageBackNativeEqual());
			}
			if(re){
				break;
			}
		}
		return re;
	}
	
	@Override
	public boolean backBefore(List<String> schemes, IPageContext context,Page.ResultType result,PageBundle bundle){
		boolean re = false;
		if(context == null || schemes == null || schemes.size() <= 0){
			return re;
		}
		int size = schemes.size();
		// Passes result and bundle on, so the matched page itself receives them before the page
		// below it is shown.
		for(int i=0;i<size;i++){
			String s = schemes.get(i);
			if(TextUtils.isEmpty(s))continue;
			String ajxScheme = PageBackScheme.getAjxSchemeByNativeScheme(s);
			if(ajxScheme == null){
				ajxScheme = s;
			}
			if(ajxScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)){
				re = PageBackUtil.backBefore(context, ajxScheme, result, bundle, new PageBackAjx3Equal());
			}else{
				re = PageBackUtil.backBefore(context, ajxScheme, result, bundle, new PageBackNativeEqual());
			}
			if(re){
				break;
			}
		}
		return re;
	}
	
	@Override
	public boolean backAndStart(List<String> schemes, IPageContext context,Page.ResultType result,PageBundle bundle,String action){	
		boolean re = false;
		String ajxPath = null;
		boolean againbackto = false;
		IPageContext pageOpenByAjx3 = null;
		if(context == null || schemes == null || schemes.size() <= 0){
			return re;
		}
		int size = schemes.size();
		// ajxPath is rewritten for every tried candidate. When the loop breaks on success, it
		// holds the path of the scheme that matched.
		for(int i=0;i<size;i++){
			String s = schemes.get(i);
			if(TextUtils.isEmpty(s))continue;
			String ajxScheme = PageBackScheme.getAjxSchemeByNativeScheme(s);
			if(ajxScheme == null){
				ajxScheme = s;
			}
			if(ajxScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)){
				if(TextUtils.isEmpty(ajxScheme) || context == null){
					return false;
				}
				IPageBackEqual ajx3Equal = new PageBackAjx3Equal();
				// A null stack ends the whole method with false, and the remaining candidates are
				// not tried.
				ArrayList<IPageController> ctrlList = AMapPageUtil.getPagesStacks();
				if(ctrlList == null){
					return false;
				}
				Class openPage = null;
				int stackSize = ctrlList.size();
				int index = stackSize-1;
				int backto = 0;
				MvpHost host = null;
				IPageContext pageBack = null;
				// page above the matched one, which receives the result
				IPageContext tempPage = null;
				// Scans from the top of the stack down, casting each entry to MvpHost. backto
				// counts the pages visited including the match: a stack of size 4 matching at
				// index 2 gives backto 2, which is passed with flag 4 to startPage.
				for(;index>=0;index--){
					backto++;
					host = (MvpHost) ctrlList.get(index);
					tempPage = pageBack;
					pageBack = host.getPageContext();
					if(ajx3Equal.isEqual(ajxScheme, pageBack)){
						openPage = pageBack.getClass();
						// Kept so that an ajx action can later be opened from this page.
						pageOpenByAjx3 = pageBack;
						break;
					}
				}
				if(openPage!= null){
					// When the match is the top page, tempPage is null and no result is set.
					if(tempPage != null && result!=null ){
						tempPage.setResult(result, bundle);
					}
					PageBundle b = new PageBundle();
					b.setFlags(4, backto);
					context.startPage(openPage, b);
					re = true;
				}
				ajxPath = PageBackUtil.getAjxPath(ajxScheme);
			}else{
				re = PageBackUtil.backTo(context, ajxScheme, result, bundle,new PageBackNativeEqual());
				// For a native scheme, the comparable path is everything before the first '?'.
				String[] nativePages = ajxScheme.split("\\?");
				if(nativePages != null && nativePages.length >0){
					ajxPath = nativePages[0];
				}
			}
			if(re){
				break;
			}
		}
		// againbackto becomes true when the action points at the same page path the back just
		// landed on, for example a native scheme and an action that differ only after '?'. In that
		// case the action is not started.
		if(!TextUtils.isEmpty(action)){
			String actionPage = null;
			if(action.startsWith(PageBackScheme.AJX_SCHEME_HEAD)){
				actionPage = PageBackUtil.getAjxPath(action);
			}else{
				String[] actions = action.split("\\?");
				if(actions!= null && actions.length>0){
					actionPage = actions[0];
				}
			}
			if(!TextUtils.isEmpty(actionPage) && !TextUtils.isEmpty(ajxPath) && ajxPath.equals(actionPage)){
				againbackto = true;
			}
		}
		// The action runs only after a successful back that did not already land on its page.
		if(re && !againbackto && !TextUtils.isEmpty(action)){
			// An ajx action with a matched ajx page opens a new Ajx3Page from that page. It uses
			// the decoded path query value as url, with __bv__ appended when present, and the data
			// value as jsData. Any other action is dispatched as an intent through
			// DoNotUseTool.startScheme.
			if(action.startsWith(PageBackScheme.AJX_SCHEME_HEAD) && pageOpenByAjx3 !=null){
				Uri uri = Uri.parse(action);
				String path = uri.getQueryParameter("path");
				String data = uri.getQueryParameter("data");
				String bv = uri.getQueryParameter("__bv__");
				if(!TextUtils.isEmpty(bv)){
					path+="&__bv__="+bv;
				}
				PageBundle b = new PageBundle();
				b.putString("url", path);
				b.putObject("jsData", data);
				pageOpenByAjx3.startPageForResult(Ajx3Page.class, b, -1);	
				return true;
			}
			Intent intent = new Intent();
			intent.setData(Uri.parse(action));
			DoNotUseTool.startScheme(intent);
		}
		return re;
	}
	
	@Override
	public boolean backBeforeAndStart(List<String> schemes, IPageContext context,Page.ResultType result,PageBundle bundle,String action){
		boolean re = false;
		String ajxPath = null;
		IPageContext pageOpenByAjx3 = null;
		boolean againbackto = false;
		if(context == null || schemes == null || schemes.size() <= 0){
			return re;
		}
		int size = schemes.size();
		for(int i=0;i<size;i++){
			String s = schemes.get(i);
			if(TextUtils.isEmpty(s))continue;
			String ajxScheme = PageBackScheme.getAjxSchemeByNativeScheme(s);
			if(ajxScheme == null){
				ajxScheme = s;
			}
			if(ajxScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)){
				IPageBackEqual ajx3Equal = new PageBackAjx3Equal();
				ArrayList<IPageController> ctrlList = AMapPageUtil.getPagesStacks();
				if(ctrlList == null){
					return false;
				}
				Class backPage = null;
				int stackSize = ctrlList.size();
				int index = stackSize-1;
				int backto = 0;
				MvpHost host = null;
				IPageContext pageBack = null;
				// Unlike backAndStart, backto is bumped once more past the match, and the target
				// is the page below it. A stack of size 4 matching at index 2 gives backto 3 and
				// opens the page at index 1. A match at index 0 leaves backPage null, so this
				// candidate does not navigate and the loop moves on.
				for(;index>=0;index--){
					backto++;
					host = (MvpHost) ctrlList.get(index);
					pageBack = host.getPageContext();
					if(ajx3Equal.isEqual(ajxScheme, pageBack)){
						if(index>0){
							backto++;
							host = (MvpHost) ctrlList.get(index-1);
							pageOpenByAjx3 = host.getPageContext();
							backPage = pageOpenByAjx3.getClass();
						}else{
							backPage = null;
						}
						break;
					}
				}
				if(backPage!= null){
					// pageBack still holds the matched page here, so the matched page, not the
					// target, receives the result.
					if(pageBack != null && result!=null ){
						pageBack.setResult(result, bundle);
					}
					PageBundle b = new PageBundle();
					b.setFlags(4, backto);
					context.startPage(backPage, b);
					re = true;
				}
				ajxPath = PageBackUtil.getAjxPath(ajxScheme);
			}else{
				re = PageBackUtil.backBefore(context, ajxScheme, result, bundle,new PageBackNativeEqual());
				String[] nativePages = ajxScheme.split("\\?");
				if(nativePages != null && nativePages.length >0){
					ajxPath = nativePages[0];
				}
			}
			if(re){
				break;
			}
		}
		// Same action rules as backAndStart, except that the ajx action is opened from the page
		// below the match.
		if(!TextUtils.isEmpty(action)){
			String actionPage = null;
			if(action.startsWith(PageBackScheme.AJX_SCHEME_HEAD)){
				actionPage = PageBackUtil.getAjxPath(action);
			}else{
				String[] actions = action.split("\\?");
				if(actions!= null && actions.length>0){
					actionPage = actions[0];
				}
			}
			if(!TextUtils.isEmpty(actionPage) && !TextUtils.isEmpty(ajxPath) && ajxPath.equals(actionPage)){
				againbackto = true;
			}
		}
		if(re && !againbackto && !TextUtils.isEmpty(action)){
			if(action.startsWith(PageBackScheme.AJX_SCHEME_HEAD) && pageOpenByAjx3 !=null){
				Uri uri = Uri.parse(action);
				String path = uri.getQueryParameter("path");
				String data = uri.getQueryParameter("data");
				String bv = uri.getQueryParameter("__bv__");
				if(!TextUtils.isEmpty(bv)){
					path+="&__bv__="+bv;
				}
				PageBundle b = new PageBundle();
				b.putString("url", path);
				b.putObject("jsData", data);
				pageOpenByAjx3.startPageForResult(Ajx3Page.class, b, -1);	
				return true;
			}
			Intent intent = new Intent();
			intent.setData(Uri.parse(action));
			DoNotUseTool.startScheme(intent);
		}
		return re;
	}
}

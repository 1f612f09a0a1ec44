/*
 * Decides whether a stack page is the ajx page named by a back scheme. It takes the path and
 * pageid parameters from the scheme's query, URL-decodes them and passes them to
 * PageBackUtil.isAjx3PageEqual.
 */
package com.autonavi.business.pages.navigation;

import android.text.TextUtils;

import com.autonavi.foundation.common.IPageContext;

import java.net.URLDecoder;

public class PageBackAjx3Equal implements IPageBackEqual{

	@Override
	public boolean isEqual(String scheme, IPageContext context) {
		if(context == null||TextUtils.isEmpty(scheme))return false;
		boolean isAjx = scheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD);
		String path = null;
		String pageid = null;
		if(isAjx){
			if(scheme.length() > PageBackScheme.AJX_SCHEME_HEAD.length()){
				String ajxParam = scheme.substring(PageBackScheme.AJX_SCHEME_HEAD.length());
				if(ajxParam == null)return false;
				String[] params = ajxParam.split("&");
				if(params==null||params.length<=0)return false;
				// A later duplicate parameter overwrites an earlier one. A scheme without the ajx
				// head leaves both values null, so the final check returns false.
				for(String p :params){
					if(p.startsWith("path=")){
						//path="+path://amap_feedback/page/FPF.page.js
						path = p.substring("path=".length());
					}else if(p.startsWith("pageid=")){
						//pageid="path://amap_feedback/page/FPF.page.js"
						pageid = p.substring("pageid=".length());
					}
				}
			}
		}
		if(!TextUtils.isEmpty(path)){
			path = URLDecoder.decode(path);
		}
		if(!TextUtils.isEmpty(pageid)){
			pageid = URLDecoder.decode(pageid);
		}
		return PageBackUtil.isAjx3PageEqual(context,path,pageid);
	}


}

/*
 * Forwards every callback of this share-SDK activity to DDShareActivityUtil: panel-menu creation,
 * onCreate, incoming requests, responses and finish each delegate there, passing this activity so
 * the helper acts on it.
 */
package com.apple.netcar.jhdriver.ddshare;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.autonavi.minimap.ddshare.DDShareActivityUtil;

public class DDShareActivity extends Activity implements IDDAPIEventHandler{
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return DDShareActivityUtil.onCreatePanelMenu(featureId, menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity goes in twice, as the host Activity and as the handler receiving onReq and
		// onResp.
		DDShareActivityUtil.onCreate(savedInstanceState, this, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		DDShareActivityUtil.onReq(req, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		DDShareActivityUtil.onResp(resp, this);
	}

	@Override
	public void finish() {
		// The helper runs before the framework finish.
		DDShareActivityUtil.finish(this);
		super.finish();
	}
}

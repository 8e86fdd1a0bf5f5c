/*
 * Shows a company introduction page: it sets the title and fills brief_tv with the
 * "logistics_brief" intent extra.
 */
package net.bririvan.client.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragmentActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 公司简介页面
 */
@ContentView(R.layout.activity_change_companyinfo)
public class ChangeCompanyinfoActivity extends BaseFragmentActivity {

	@ViewInject(R.id.common_title_name_tv)
	private TextView title_name_tv;
	@ViewInject(R.id.changeCompanyinfo_jianjie_tv)
	private TextView brief_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_name_tv.setText(R.string.sendout_gongsijianjie);

		String brief = getIntent().getStringExtra("logistics_brief");
		// A missing extra and an empty string both count as empty here, so either case shows the
		// placeholder string instead of a blank view.
		if (TextUtils.isEmpty(brief)) {
			brief_tv.setText(R.string.sendout_zanwujianjie);
		} else {
			brief_tv.setText(brief);
		}
	}
}

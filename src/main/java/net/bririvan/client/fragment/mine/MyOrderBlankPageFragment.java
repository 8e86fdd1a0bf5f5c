/*
 * Shows an empty order page with one button; once the view is created, each tap on that button
 * shows an alert built from a string resource.
 */
package net.bririvan.client.fragment.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragment;
import net.bririvan.client.utils.CommonUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_myorder_blankpage)
public class MyOrderBlankPageFragment extends BaseFragment {

    @ViewInject(R.id.myOrderBlankPage_btn)
    public Button myOrderBlankPage_btn;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs after super.onViewCreated because initListener uses the injected button.
        init();
    }

    private void init() {
        initView();
        initListener();
    }

    private void initView() {
    }

    private void initListener() {
        myOrderBlankPage_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only shows the alert; it opens nothing and loads nothing.
                CommonUtil.showAlert(getActivity(), getResources().getString(R.string.zanweishixian_tips));
            }
        });
    }
}

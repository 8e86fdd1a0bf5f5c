/*
 * Shows the home page title bar layout through the ContentView annotation and adds no behaviour of
 * its own beyond BaseFragment.
 */
package net.bririvan.client.fragment.homepage;

import android.os.Bundle;
import android.view.View;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragment;

import org.xutils.view.annotation.ContentView;

/**
 * 主界面标题栏
 */
@ContentView(R.layout.fragment_homepage_title)
public class HomePageTitleFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

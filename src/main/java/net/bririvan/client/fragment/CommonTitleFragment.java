/*
 * Shows a title bar whose left image closes the hosting activity when tapped. The layout comes
 * from the ContentView annotation and the image field from ViewInject; onViewCreated hooks up the
 * click listener once the superclass call has run.
 */
package net.bririvan.client.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Description :  头部导航栏，采用fragment
 */
@ContentView(R.layout.fragment_common_title)
public class CommonTitleFragment extends BaseFragment {

    @ViewInject(R.id.common_title_left_iv)
    private ImageView  return_iv;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        initListener();
    }

    private void initListener() {
        return_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity, not only this fragment.
                getActivity().finish();
            }
        });
    }
}

/*
 * Base fragment whose onCreateView lets xUtils inflate the layout declared on the subclass and
 * bind its annotated views and handlers.
 */
package net.bririvan.client.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Description :  所有fragment的父类，注入布局和控件
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }
}

/*
 * Base activity: xUtils injects the layout and views in onCreate, and the activity stays in
 * CommonUtil's registry under its simple class name until destroyed.
 */
package net.bririvan.client.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.bririvan.client.utils.CommonUtil;

import org.xutils.x;

/**
 * Description :  所有activity的父类，注入布局和控件，并登记到activitiesManager
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        CommonUtil.activitiesManager().put(getClass().getSimpleName(), this);
    }

    @Override
    protected void onDestroy() {
        // A later instance of the same class overwrites this key, so only an entry still pointing
        // at this instance is removed.
        if (CommonUtil.activitiesManager().get(getClass().getSimpleName()) == this) {
            CommonUtil.activitiesManager().remove(getClass().getSimpleName());
        }
        super.onDestroy();
    }
}

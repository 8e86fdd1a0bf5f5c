/*
 * Reuses the base adapter's string binding with the search-result row layout and its text id.
 */
package net.bririvan.client.adapter;

import android.content.Context;

import java.util.List;

import net.bririvan.client.R;

/**
 * 城市搜索结果列表适配器，点击由ListView处理
 */
public class HomePageSearchListViewAdapter extends HomePageLocateGridViewAdapter {

    public HomePageSearchListViewAdapter(Context context, List<String> datas) {
        super(context, datas, R.layout.list_item_homepage_search, R.id.list_item_homepage_search_tv);
    }
}

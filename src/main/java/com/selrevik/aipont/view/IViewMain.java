package com.selrevik.aipont.view;

import com.selrevik.aipont.data.AppData;

import java.util.List;

/**
 * What PresenterMain calls on the home screen, on the main thread.
 */
public interface IViewMain {
    void onShowApps(List<AppData> appDataList);

    void onShowRecommend(List<AppData> appDataList);

    void onItemClick(int position);

    void onItemLongClick(int position);

    void onItemFocused(int position);

    void onSortEnsure();
}

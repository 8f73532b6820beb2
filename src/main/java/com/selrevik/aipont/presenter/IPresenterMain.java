/*
 * Callbacks the model uses to return sorted installed apps and recommendations.
 */
package com.selrevik.aipont.presenter;

import com.selrevik.aipont.data.AppData;

import java.util.List;

public interface IPresenterMain {
    void onGetApps(List<AppData> apps);
    void onGetRecommendApps(List<AppData> apps);
}

package com.selrevik.aipont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrevik.aipont.activity.ChannelMainActivity;
import com.selrevik.aipont.data.SortAppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    static List<String> names(ChannelMainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.rv_activity_main_apps);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_item_activity_main_recycler_apps)).getText().toString());
        }
        return names;
    }

    static String dots(ChannelMainActivity activity) {
        ListView bar = activity.findViewById(R.id.lv_include_scroller_bar);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            dots.append(bar.getChildAt(i).isEnabled() ? '*' : 'o');
        }
        return dots.toString();
    }

    @Test
    public void gridShowsLaunchableAppsInSavedOrderWithPageDots() {
        Device.installApp("com.e", "Echo", Device.LEANBACK_LAUNCHER, false);
        Device.installApp("com.a", "Alpha", Intent.CATEGORY_LAUNCHER, false);
        Device.installApp("com.c", "Charlie", Device.LEANBACK_LAUNCHER, false);
        Device.installApp("com.b", "Bravo", Intent.CATEGORY_LAUNCHER, false);
        Device.installApp("com.d", "Delta", Intent.CATEGORY_LAUNCHER, false);
        Device.installApp("com.android.documentsui", "Files", Intent.CATEGORY_LAUNCHER, true);
        Device.shared().setSortAppDataList("key.app.data.list", Arrays.asList(
                new SortAppData("com.e", "com.e.MainActivity"), new SortAppData("com.c", "com.c.MainActivity")));

        ChannelMainActivity activity = Device.startHome().get();

        assertEquals(Arrays.asList("Echo", "Charlie", "Alpha", "Bravo", "Delta"), names(activity));
        assertEquals("*o", dots(activity));
    }
}

package com.solmero.host;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solmero.chyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class testGameActivityTest {
    @Test
    public void showsGrid() {
        testGameActivity activity = Robolectric.buildActivity(testGameActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.ad_grid);
        assertEquals(21, grid.getAdapter().getCount());
        Button first = (Button) grid.getAdapter().getView(0, null, grid);
        assertEquals("开屏", first.getText().toString());
        assertEquals(MobAssist.getSDKVersionInfo(), ((TextView) activity.findViewById(R.id.version_text)).getText().toString());
    }
}

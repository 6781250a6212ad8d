package com.elbelix.smartbra;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.custom.widget.wheel.NumericWheelAdapter2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's own chain: aapt's resources reach Robolectric, and the first commit's code runs there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {
    @Test
    public void resourcesAndCodeLoad() {
        assertEquals("com.elbelix.smartbra", RuntimeEnvironment.getApplication().getPackageName());
        assertEquals("100", new NumericWheelAdapter2(2, 5).getItem(0));
        assertEquals(4, new NumericWheelAdapter2(2, 5).getItemsCount());
    }
}

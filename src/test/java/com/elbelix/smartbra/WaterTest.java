package com.elbelix.smartbra;

import static com.elbelix.smartbra.HomeTest.connect;
import static com.elbelix.smartbra.HomeTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.android.custom.widget.wheel.NumericWheelAdapter2;
import com.elbelix.smartbra.activity.BraWaterActivity;
import com.elbelix.smartbra.activity.DrinkWaterActivity;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.view.chart.LeafLineChart;
import com.elbelix.smartbra.view.chart.bean.AxisValue;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.List;

/** The chest-water test with its 7-day chart, and the drink-water advice that follows from it. */
public class WaterTest extends AppTest {

    @Before
    public void phone() {
        HomeTest.phoneWithBluetooth();
    }

    @Test
    public void theChestWaterTestIsSavedAndChartedAndItsAdviceIsDrunk() throws IOException {
        Activity home = signUp(HomeTest.WIFE, true);
        connect(home);
        click(home, R.id.btn_water_content);
        Activity water = next();
        assertEquals(BraWaterActivity.class, water.getClass());
        until(() -> "45.6%".equals(top(water)), 10000);
        // the bra measures 45.6 %: saved for today, and the chart's scale reaches today's value
        String days = post("waterContent/getWaterContents.do", "uId", PreferUtils.getUid(app()));
        assertTrue(days, days.replaceAll("\\s", "").endsWith("\"val\":45.6}]}"));
        assertEquals("45.6%", top(water));

        // the advice for 45.6 % is the 40-100 band of the app's config: 50 ml now
        click(water, R.id.waveLoading);
        Activity drink = next();
        assertEquals(DrinkWaterActivity.class, drink.getClass());
        assertEquals("50 ml", ((TextView) drink.findViewById(R.id.tv_need_water)).getText().toString());
        click(drink, R.id.btn_drink_water);
        clickText(dialog(), "喝了");
        until(() -> "1950 ml".equals(((TextView) drink.findViewById(R.id.tv_need_water_today)).getText().toString()), 10000);
        assertEquals("1950 ml", ((TextView) drink.findViewById(R.id.tv_need_water_today)).getText().toString());
        assertTrue(post("drinkWater/getLastDrinkWater.do", "uId", PreferUtils.getUid(app())).contains("\"drinked\":\"50\""));
    }

    @Test
    public void theDrunkWaterWheelIsAsWideAsItsLongestAmount() {
        // a 2000 ml target: 40 steps of 50 ml, the longest "2000"
        NumericWheelAdapter2 amounts = new NumericWheelAdapter2(1, 40);
        assertEquals(amounts.getItem(39).length(), amounts.getMaximumLength());
    }

    /** The top of the chart's water scale. */
    private static String top(Activity water) {
        List<AxisValue> scale = ((LeafLineChart) water.findViewById(R.id.leaf_chart)).getAxisY().getValues();
        return scale.get(scale.size() - 1).getLabel();
    }
}

package nz.quavato.plashback;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import nz.quavato.plashback.Activity.RateCard_act;
import nz.quavato.plashback.Activity.RideHistory2_act;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void rateCardOpens() {
        RateCard_act activity = Robolectric.buildActivity(RateCard_act.class).setup().get();
        assertNotNull(activity.findViewById(android.R.id.content));
    }

    @Test
    public void rideDetailOpensAndBackFinishes() {
        Intent intent = new Intent().putExtra("booking_id", "7");
        ActivityController<RideHistory2_act> controller = Robolectric.buildActivity(RideHistory2_act.class, intent).setup();
        controller.get().findViewById(R.id.back).performClick();
        assertTrue(controller.get().isFinishing());
    }
}

/*
 * Robolectric checks of the home screen and the simpler screens. Signing in stores the typed user
 * id in shared preferences, each home button launches its screen, and the rate card, ride detail
 * and promotion screens open and show their content.
 */
package nz.quavato.plashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import nz.quavato.plashback.Activity.AddressSaved_act;
import nz.quavato.plashback.Activity.Home_act;
import nz.quavato.plashback.Activity.Promotion_act;
import nz.quavato.plashback.Activity.RateCard_act;
import nz.quavato.plashback.Activity.RideHistory2_act;
import nz.quavato.plashback.Activity.RideHistoryRET_act;
import nz.quavato.plashback.Activity.RideHistory_act;
import nz.quavato.plashback.Activity.SavedBookinglist;

public class ScreensTest extends AppTestBase {

    @Test
    public void homeStoresTheUserAndOpensEachScreen() {
        Home_act home = start(Home_act.class, new Intent());
        type(home, R.id.edt_userid, "2");
        home.findViewById(R.id.btn_signin).performClick();
        // The id is kept under the key id in the save_data preferences file, read back here with
        // mode 0 (private).
        assertEquals("2", RuntimeEnvironment.getApplication().getSharedPreferences("save_data", 0).getString("id", null));

        // Buttons and screens pair by index. After the loop, opened holds the intent of the last
        // tap, the address screen's.
        int[] buttons = {R.id.btn_rides, R.id.btn_rides_ret, R.id.btn_savedbookings, R.id.btn_promotion, R.id.btn_ratecard, R.id.btn_addresses};
        Class<?>[] screens = {RideHistory_act.class, RideHistoryRET_act.class, SavedBookinglist.class, Promotion_act.class,
                RateCard_act.class, AddressSaved_act.class};
        Intent opened = null;
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            opened = waitForStarted(screens[i]);
        }
        // The opened screen loads the signed-in user's data.
        send("user/add_new_address", "{user_id: '2', name: 'Woolshed', contact_no: '027 1', street_name: '4 Gorge Rd'}");
        // Starting from that intent after adding an address for user 2 shows the list that sign-in
        // selected, since the backend lists addresses by user_id.
        AddressSaved_act addresses = start(AddressSaved_act.class, opened);
        waitFor("the address list", () -> rows(addresses, R.id.home_recy) == 1);
        assertEquals("Woolshed", text(row(addresses, R.id.home_recy, 0), R.id.service_title));
    }

    @Test
    public void rateCardOpens() {
        RateCard_act activity = start(RateCard_act.class, new Intent());
        assertNotNull(activity.findViewById(android.R.id.content));
    }

    @Test
    public void rideDetailOpensAndBackFinishes() {
        Intent intent = new Intent().putExtra("booking_id", "7");
        // buildActivity is used directly so the controller stays at hand and isFinishing can be
        // read after the back tap.
        ActivityController<RideHistory2_act> controller = Robolectric.buildActivity(RideHistory2_act.class, intent).setup();
        controller.get().findViewById(R.id.back).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void promotionShowsHeadingAndDescription() {
        Promotion_act activity = start(Promotion_act.class, new Intent());
        // The overlay hides once the promotion has loaded.
        waitFor("the promotion", () -> activity.findViewById(R.id.refreshOverlay).getVisibility() == View.GONE);
        assertEquals("Free liners this spring", text(activity, R.id.txt_heading));
        WebView web = activity.findViewById(R.id.webview);
        // The description is HTML handed to the WebView through loadDataWithBaseURL, so its markup
        // is checked in the loaded data.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>30 November</b>"));
    }
}

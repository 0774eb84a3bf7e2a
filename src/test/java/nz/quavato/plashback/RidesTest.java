/*
 * Robolectric tests that drive the vehicle list, booking detail, cancel, rating and ride-list
 * screens against the backend object, whose maps they both fill and inspect. Most tests first call
 * ride to make a booking for user 1 at a chosen status through the backend's routes. They then
 * start a screen, wait for its asynchronous load, and assert on rows, dialogs, toasts or the
 * intent it started. Checks on backend.bookings and backend.reviews confirm what the app sent, not
 * only what it showed.
 */
package nz.quavato.plashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import nz.quavato.plashback.Activity.CabListingbook_act;
import nz.quavato.plashback.Activity.Cablisting_act;
import nz.quavato.plashback.Activity.Cancel_booking;
import nz.quavato.plashback.Activity.RatingPage;
import nz.quavato.plashback.Activity.RideHistoryRET_act;
import nz.quavato.plashback.Activity.RideHistory_act;
import nz.quavato.plashback.Activity.SavedBookinglist;

public class RidesTest extends AppTestBase {

    /** Books for user 1, as an earlier day's booking so that more may follow, and moves it to the status. */
    private String ride(String status) {
        // No address line is sent, so the backend builds the address from street_name alone and it
        // reads "2 Dairy Rd", the text later expected on the booking and ride screens.
        send("user/add_new_address", "{user_id: '1', name: 'Shed', contact_no: '021 7', street_name: '2 Dairy Rd', latitude: '-41.2'}");
        // The add route answers with a message that carries no id. The address map keeps insertion
        // order, so reducing to the last key picks the address just added.
        String address = backend.addresses.keySet().stream().reduce((a, b) -> b).get();
        // The backend refuses a second booking for the same user dated today with a status-only
        // answer. Without the backdating below, a second ride call would fail at getAsString on
        // the missing booking_id.
        String id = send("booking/add_booking", "{user_id: '1', address_id: '" + address + "', supplyno: 'S-4', notes: 'By the gate',"
                + " status: '1', bin: '', require_more_bin: '', large_linner_qty: '3', large_linner_contest: 'Twine',"
                + " large_liner_print_color: 'Red', large_linner_more_needed: 'Yes', mini_linner_qty: '2',"
                + " mini_linner_contest: 'Silage Wrap, Pit Covers, LDPE', other_stream: '1'}").get("booking_id").getAsString();
        // Changing the stored record in place is enough, since the duplicate check reads the date
        // field of each stored booking.
        backend.bookings.get(id).addProperty("date", "2000-01-01");
        // Status ids index the backend's status table. Id 2 also stamps booking_date_time, and 7,
        // which has no name there, is refused.
        send("booking/update_status", "{booking_id: '" + id + "', status: '" + status + "'}");
        return id;
    }

    @Test
    public void listsVehiclesAndOpensTheTappedOne() {
        // The two location extras reappear on the booking screen's intent under source_loc and
        // destination_loc, alongside the tapped vehicle's id.
        Intent intent = new Intent().putExtra("vehicleid", 1).putExtra("source", "-41.2,173.1").putExtra("destination", "-41.3,173.2");
        Cablisting_act activity = start(Cablisting_act.class, intent);
        waitFor("the vehicles", () -> rows(activity, R.id.rvCablisting) == 2);
        View row = row(activity, R.id.rvCablisting, 1);
        assertEquals("Payload 4000 kg", text(row, R.id.capacity));
        assertEquals("$ 90", text(row, R.id.totalprice));
        assertEquals("Curtain-sider", text(row, R.id.name));
        row.performClick();
        // waitForStarted gives back the intent the tap launched. Vehicle_id is read as a string
        // extra, although vehicleid went in as an int.
        Intent opened = waitForStarted(CabListingbook_act.class);
        assertEquals("12", opened.getStringExtra("Vehicle_id"));
        assertEquals("-41.2,173.1", opened.getStringExtra("source_loc"));
        assertEquals("-41.3,173.2", opened.getStringExtra("destination_loc"));
    }

    @Test
    public void emptyCategoryShowsNoCabsFound() {
        // The backend answers 204 with no body when a category has no vehicles, and the screen
        // reports that with this toast.
        start(Cablisting_act.class, new Intent().putExtra("vehicleid", 9));
        waitFor("the toast", () -> "No Cabs Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsABooking() {
        String id = ride("1");
        Cancel_booking activity = start(Cancel_booking.class, new Intent().putExtra("booking_id", id));
        // The detail arrives asynchronously, so the address text turning non-empty marks the load
        // as done before the field checks run.
        waitFor("the booking", () -> text(activity, R.id.txt_address).length() > 0);
        assertEquals("2 Dairy Rd", text(activity, R.id.txt_address));
        // The quantities appear as the raw qty strings, while contents, colour, supply number and
        // note carry a label prefix added by the screen.
        assertEquals("3", text(activity, R.id.larg_liner_quant));
        assertEquals("Liner Contents:  Twine", text(activity, R.id.large_content));
        assertEquals("Liner Print Color: Red", text(activity, R.id.large_color));
        assertEquals("2", text(activity, R.id.small_quant));
        assertEquals("Supply NO. : S-4", text(activity, R.id.supplyno));
        assertEquals("Instructions/Note : By the gate", text(activity, R.id.note));
    }

    @Test
    public void cancelsABooking() {
        String id = ride("1");
        Cancel_booking activity = start(Cancel_booking.class, new Intent().putExtra("booking_id", id));
        activity.findViewById(R.id.btn_reject).performClick();
        // The cancel button first raises a confirmation, and only its positive action leads to the
        // status change checked below.
        press(waitForMaterialDialog("the confirmation"), DialogAction.POSITIVE);
        waitForStarted(RideHistory_act.class);
        // Status 6 is Cancelled in the backend's table, so both the stored id and the name are
        // checked.
        assertEquals("6", backend.bookings.get(id).get("status_id").getAsString());
        assertEquals("Cancelled", backend.bookings.get(id).get("status").getAsString());
    }

    @Test
    public void refusedCancelShowsAnError() {
        // No booking has id 404, so the backend answers the status change with status fail, which
        // the screen must turn into an alert dialog.
        Cancel_booking activity = start(Cancel_booking.class, new Intent().putExtra("booking_id", "404"));
        activity.findViewById(R.id.btn_reject).performClick();
        press(waitForMaterialDialog("the confirmation"), DialogAction.POSITIVE);
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(" Error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void ratesADeliveredCollection() {
        String id = ride("4");
        // The backend accepts a review only when its farmer_id equals the booking's user_id, here
        // 1. It then copies rating onto the booking as driver_ratng.
        RatingPage activity = start(RatingPage.class, new Intent().putExtra("booking_id", id).putExtra("driver_id", "d1"));
        ((RatingBar) activity.findViewById(R.id.rbRating)).setRating(4);
        type(activity, R.id.edt_conCommant, "Quick and tidy");
        activity.findViewById(R.id.btnsubmitcomment).performClick();
        MaterialDialog dialog = waitForMaterialDialog("the answer");
        assertEquals("Thank you for your review", dialog.getTitleView().getText().toString());
        press(dialog, DialogAction.POSITIVE);
        waitForStarted(RideHistory_act.class);
        // The star rating is sent as the text of a float and stored unchanged, so 4 stars read
        // "4.0".
        assertEquals("4.0", backend.bookings.get(id).get("driver_ratng").getAsString());
        assertEquals("Quick and tidy", backend.reviews.get(0).get("comment").getAsString());
    }

    @Test
    public void failedRatingKeepsTheFormAndStays() throws Exception {
        String id = ride("4");
        RatingPage activity = start(RatingPage.class, new Intent().putExtra("booking_id", id).putExtra("driver_id", "d1"));
        ((RatingBar) activity.findViewById(R.id.rbRating)).setRating(4);
        type(activity, R.id.edt_conCommant, "Quick and tidy");
        // The failure is switched on only after the screen has started and the form is filled, so
        // the submit is the request that meets it.
        serverFails();
        activity.findViewById(R.id.btnsubmitcomment).performClick();
        MaterialDialog dialog = waitForMaterialDialog("the error");
        assertEquals(" Error!", dialog.getTitleView().getText().toString());
        assertEquals("Quick and tidy", text(activity, R.id.edt_conCommant));
        press(dialog, DialogAction.POSITIVE);
        // After the error is dismissed no screen is started, unlike the success path, which
        // returns to the ride history.
        assertNull(nextStarted());
    }

    @Test
    public void ratingNeedsAStarAndAComment() {
        // Both checks run on the form in order. With 0 stars the rating toast comes first; with 3
        // stars and an empty comment the review toast follows. The empty review list shows nothing
        // was stored.
        RatingPage activity = start(RatingPage.class, new Intent().putExtra("booking_id", "1"));
        activity.findViewById(R.id.btnsubmitcomment).performClick();
        assertEquals("Please Select Rating ", ShadowToast.getTextOfLatestToast());
        ((RatingBar) activity.findViewById(R.id.rbRating)).setRating(3);
        activity.findViewById(R.id.btnsubmitcomment).performClick();
        assertEquals("Review can't be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.reviews.size());
    }

    @Test
    public void listsRidesAndOpensCancelAndRating() {
        String requested = ride("1");
        String delivered = ride("4");
        RideHistory_act activity = start(RideHistory_act.class, new Intent());
        // The backend lists a user's bookings in the order they were made, so the requested ride
        // is row 0 and the delivered one is row 1.
        waitFor("the rides", () -> rows(activity, R.id.rvCablisting) == 2);
        View first = row(activity, R.id.rvCablisting, 0);
        assertEquals("2 Dairy Rd", text(first, R.id.txt_address));
        assertEquals("Pickup Requested", text(first, R.id.txt_bookingstatus));
        // Tapping the status of a requested ride opens the cancel screen for that booking id.
        first.findViewById(R.id.txt_bookingstatus).performClick();
        assertEquals(requested, waitForStarted(Cancel_booking.class).getStringExtra("booking_id"));

        View second = row(activity, R.id.rvCablisting, 1);
        // Only the delivered row offers rate-now; the requested row hides it.
        assertEquals(View.GONE, first.findViewById(R.id.txt_ratenow).getVisibility());
        second.findViewById(R.id.txt_ratenow).performClick();
        assertEquals(delivered, waitForStarted(RatingPage.class).getStringExtra("booking_id"));
    }

    @Test
    public void statusesAreStyledByStatus() {
        // Status 7 is left out because the backend's table has no name for it and refuses it. Each
        // entry pairs by index with a background below, so 3 and 4 share green and 5 and 6 share
        // red.
        String[] statuses = {"1", "2", "3", "4", "5", "6", "8"};
        int[] backgrounds = {R.drawable.darkgreenbutton, R.drawable.bluebutton, R.drawable.greenbutton, R.drawable.greenbutton,
                R.drawable.redbutton, R.drawable.redbutton, R.drawable.collectedbtn};
        for (String status : statuses) {
            ride(status);
        }
        RideHistory_act activity = start(RideHistory_act.class, new Intent());
        waitFor("the rides", () -> rows(activity, R.id.rvCablisting) == statuses.length);
        for (int i = 0; i < statuses.length; i++) {
            TextView status = row(activity, R.id.rvCablisting, i).findViewById(R.id.txt_bookingstatus);
            // The status text is the failure message, naming the row whose background is wrong.
            assertEquals(status.getText().toString(), backgrounds[i], shadowOf(status.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void recycledRowsLoseTheDeliveredAndScheduledStyling() {
        String[][] statuses = {{"4", "Delivered"}, {"2", "Pickup Scheduled"}, {"1", "Pickup Requested"}};
        for (String[] status : statuses) {
            ride(status[0]);
            // update_status only touches the bookings map, so each saved booking gets its status
            // fields written straight into savedBookings. It is sent no address_id, so its address
            // comes back empty.
            String saved = send("booking/wishlist_booking", "{user_id: '1'}").get("booking_id").getAsString();
            backend.savedBookings.get(saved).addProperty("status_id", status[0]);
            backend.savedBookings.get(saved).addProperty("status", status[1]);
        }
        // The three list screens share the same row layout ids, so one set of checks covers each
        // of them.
        List<Class<? extends Activity>> screens = Arrays.asList(RideHistory_act.class, RideHistoryRET_act.class, SavedBookinglist.class);
        for (Class<? extends Activity> screen : screens) {
            Activity activity = start(screen, new Intent());
            waitFor(screen.getSimpleName(), () -> rows(activity, R.id.rvCablisting) == statuses.length);
            // Entries are listed in the order 4, 2, 1. The row checked must read Pickup Requested
            // with none of the Delivered or Scheduled styling: no left drawable, no animation,
            // rate-now hidden and the requested background.
            View row = rebound(activity, R.id.rvCablisting);
            TextView status = row.findViewById(R.id.txt_bookingstatus);
            assertEquals("Pickup Requested", status.getText().toString());
            assertEquals(screen.getSimpleName(), View.GONE, row.findViewById(R.id.txt_ratenow).getVisibility());
            assertNull(screen.getSimpleName(), status.getCompoundDrawables()[0]);
            assertNull(screen.getSimpleName(), status.getAnimation());
            assertEquals(R.drawable.darkgreenbutton, shadowOf(status.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void emptyRideListSaysNoBookings() {
        ride("1");
        // The booking belongs to user 1, and the backend filters rides by user_id, so after
        // switching to user 2 the list is empty.
        signIn("2");
        RideHistory_act activity = start(RideHistory_act.class, new Intent());
        waitFor("the empty list", () -> activity.findViewById(R.id.booking_text).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(activity, R.id.rvCablisting));
    }

    @Test
    public void retrofitListShowsRides() {
        // Status 2 reads Pickup Scheduled in the backend's table.
        ride("2");
        RideHistoryRET_act activity = start(RideHistoryRET_act.class, new Intent());
        waitFor("the rides", () -> rows(activity, R.id.rvCablisting) == 1);
        View row = row(activity, R.id.rvCablisting, 0);
        assertEquals("Pickup Scheduled", text(row, R.id.txt_bookingstatus));
        assertEquals("2 Dairy Rd", text(row, R.id.txt_address));
    }

    @Test
    public void retrofitListSaysNoBookingsWhenTheServerFails() throws Exception {
        // With the backend failing, the list never fills, and the screen must still show its
        // no-bookings text.
        serverFails();
        RideHistoryRET_act activity = start(RideHistoryRET_act.class, new Intent());
        waitFor("the no-bookings text", () -> activity.findViewById(R.id.booking_text).getVisibility() == View.VISIBLE);
    }
}

/*
 * Drives AddLiner_act's book and save buttons and the SavedBookinglist screen against the test
 * backend. form fills the liner form from fixed extras, spinner positions and quantities. The
 * tests check what the backend stored, the refusal of a second booking on the same day, the
 * required print colour, and how saved bookings appear in the list.
 */
package nz.quavato.plashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import nz.quavato.plashback.Activity.AddLiner_act;
import nz.quavato.plashback.Activity.CabBooking_act;
import nz.quavato.plashback.Activity.SavedBookinglist;

public class BookingTest extends AppTestBase {

    /**
     * The spinners are set by position, and the assertions show what each position sends. Large
     * position 1 sends "Silage Wrap, Pit Covers, LDPE", small position 2 sends "Polypropylene Feed
     * & Fertilizer Bags", and colour position 2 sends "Black". Without withColour the colour
     * spinner stays at its first position, which the screen treats as no colour chosen.
     */
    private AddLiner_act form(boolean withColour) {
        Intent intent = new Intent().putExtra("user_id", "1").putExtra("Address_id", "5").putExtra("note", "Gate code 12")
                .putExtra("supplyno", "S-9");
        AddLiner_act activity = start(AddLiner_act.class, intent);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinner_small)).setSelection(2);
        if (withColour) {
            ((Spinner) activity.findViewById(R.id.spinner_color)).setSelection(2);
        }
        type(activity, R.id.edt_Large_Quant, "3");
        type(activity, R.id.edt_smallQuant, "2");
        type(activity, R.id.edt_moreliner, "Yes");
        // The spinners report their selection when they are next laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Test
    public void booksAndOpensTheBooking() {
        form(true).findViewById(R.id.btn_book).performClick();
        // The new booking's id arrives as the booking_id extra on the intent for CabBooking_act
        // and is the key in backend.bookings.
        Intent opened = waitForStarted(CabBooking_act.class);
        JsonObject booking = backend.bookings.get(opened.getStringExtra("booking_id"));
        assertEquals("1", booking.get("user_id").getAsString());
        assertEquals("5", booking.get("address_id").getAsString());
        assertEquals("Silage Wrap, Pit Covers, LDPE", booking.get("large_linner_contest").getAsString());
        assertEquals("Black", booking.get("large_liner_print_color").getAsString());
        assertEquals("Polypropylene Feed & Fertilizer Bags", booking.get("mini_linner_contest").getAsString());
        assertEquals("3", booking.get("large_linner_qty").getAsString());
        // A new booking is stored with the status "Pickup Requested".
        assertEquals("Pickup Requested", booking.get("status").getAsString());
    }

    @Test
    public void secondBookingTheSameDayShowsDuplicateEntry() {
        AddLiner_act activity = form(true);
        activity.findViewById(R.id.btn_book).performClick();
        waitForStarted(CabBooking_act.class);
        // A second press with the same form, for the same user on the same day, is refused. The
        // backend's message appears in an AlertDialog, and only the first booking is stored.
        activity.findViewById(R.id.btn_book).performClick();
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Duplicate Entry: Already book same day same user",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, backend.bookings.size());
    }

    @Test
    public void bookingAndSavingNeedAPrintColour() {
        AddLiner_act activity = form(false);
        // The toast is checked without waiting because the colour check runs before any request.
        // The overlay is never shown, and neither backend store receives anything.
        activity.findViewById(R.id.btn_book).performClick();
        assertEquals("Please select any Liner print color", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.findViewById(R.id.btn_savebook).performClick();
        assertEquals("Please select any Liner print color", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.refreshOverlay).getVisibility());
        assertTrue(backend.bookings.isEmpty() && backend.savedBookings.isEmpty());
    }

    @Test
    public void savesABooking() {
        // Saving sends to savedBookings rather than bookings and confirms with a "Saved Booking"
        // toast. The saved colour then appears in the SavedBookinglist row.
        form(true).findViewById(R.id.btn_savebook).performClick();
        waitFor("the toast", () -> "Saved Booking".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Black", backend.savedBookings.values().iterator().next().get("large_liner_print_color").getAsString());
        assertTrue(backend.bookings.isEmpty());
        SavedBookinglist list = start(SavedBookinglist.class, new Intent());
        waitFor("the saved booking", () -> rows(list, R.id.rvCablisting) == 1);
        assertEquals("Black", text(row(list, R.id.rvCablisting, 0), R.id.large_liner_print_color));
    }

    @Test
    public void listsSavedBookingsWithTheirLiners() {
        // The row shows every liner field as sent, and status '1' appears as "Pickup Requested".
        send("booking/wishlist_booking", "{user_id: '1', status: '1', large_linner_qty: '4', large_linner_contest: 'Twine',"
                + " large_liner_print_color: 'Red', large_linner_more_needed: 'No', mini_linner_qty: '1',"
                + " mini_linner_contest: 'Silage Wrap, Pit Covers, LDPE', other_stream: '2'}");
        // This booking belongs to user 2, so the list expects a single row, which proves saved
        // bookings are filtered by the signed-in user.
        send("booking/wishlist_booking", "{user_id: '2', status: '1', large_liner_print_color: 'Black'}");
        SavedBookinglist list = start(SavedBookinglist.class, new Intent());
        waitFor("the saved bookings", () -> rows(list, R.id.rvCablisting) == 1);
        View row = row(list, R.id.rvCablisting, 0);
        assertEquals("4", text(row, R.id.large_linner_qty));
        assertEquals("Twine", text(row, R.id.large_linner_contest));
        assertEquals("Red", text(row, R.id.large_liner_print_color));
        assertEquals("No", text(row, R.id.large_linner_more_needed));
        assertEquals("1", text(row, R.id.mini_linner_qty));
        assertEquals("Silage Wrap, Pit Covers, LDPE", text(row, R.id.mini_linner_contest));
        assertEquals("2", text(row, R.id.other_stream));
        assertEquals("Pickup Requested", text(row, R.id.txt_bookingstatus));
    }
}

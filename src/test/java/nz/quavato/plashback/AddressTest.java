/*
 * Drives AddressSaved_act against the test backend. Each test seeds addresses through send, opens
 * the screen, waits for its requests to settle, and then checks the list rows, both forms, the
 * dialogs and what the backend stored. The new-address form uses the edt_ ids with
 * btn_saveaddress, and the edit form uses the edt1_ ids with btn_saveaddress1. The tests also
 * cover prefill from the profile and from extras, deleting with a reload, marking a default, and
 * the round trip through Dragablemap_loc.
 */
package nz.quavato.plashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import nz.quavato.plashback.Activity.AddressSaved_act;
import nz.quavato.plashback.Activity.Dragablemap_loc;
import nz.quavato.plashback.Activity.Home_act;

public class AddressTest extends AppTestBase {

    /**
     * Returns only when the list holds exactly the given number of rows, the overlay is hidden and
     * the contact field has been filled from the profile, so every load at start has finished. A
     * row count that does not match the seeded addresses makes this time out after 15 seconds.
     */
    private AddressSaved_act open(Intent intent, int rows) {
        AddressSaved_act activity = start(AddressSaved_act.class, intent);
        waitFor("the address list and profile", () -> rows(activity, R.id.home_recy) == rows
                && activity.findViewById(R.id.refreshOverlay).getVisibility() == View.GONE
                && text(activity, R.id.edt_contact).length() > 0);
        return activity;
    }

    /**
     * Every address gets the same contact, pin code, city and coordinates, and only the user and
     * name vary. The key returned is the last one in the map's iteration order, which is the new
     * address only while the map keeps insertion order.
     */
    private String addAddress(String user, String name) {
        send("user/add_new_address", "{user_id: '" + user + "', name: '" + name + "', contact_no: '021 9', pin_code: '7010',"
                + " city_district: 'Nelson', street_name: '1 Main St', country: 'NZ', latitude: '-41.5', longitude: '173.3'}");
        return backend.addresses.keySet().stream().reduce((a, b) -> b).get();
    }

    @Test
    public void listsTheUsersAddresses() {
        addAddress("1", "Home paddock");
        addAddress("2", "Not mine");
        // Only user 1's address is expected, so the one row proves that user 2's entry is filtered
        // out.
        AddressSaved_act activity = open(new Intent(), 1);
        View row = row(activity, R.id.home_recy, 0);
        assertEquals("Home paddock", text(row, R.id.service_title));
        // The row joins the stored street_name, country, city and pin code. For the seeded values
        // this gives "1 Main St, NZ, Nelson , 7010", including the space before the last comma.
        assertEquals("1 Main St, NZ, Nelson , 7010", text(row, R.id.txt_address));
        assertEquals("021 9", text(row, R.id.txt_phn));
    }

    @Test
    public void addsAnAddressAndGoesHome() {
        AddressSaved_act activity = open(new Intent(), 0);
        activity.findViewById(R.id.btn_address).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_addressform).getVisibility());
        type(activity, R.id.edt_name, "Back block");
        type(activity, R.id.edt_addess, "Back block, 9 Hill Rd");
        type(activity, R.id.edt_street, "9 Hill Rd");
        type(activity, R.id.edt_suburb, "Hope");
        type(activity, R.id.edt_country, "NZ");
        type(activity, R.id.edt_city, "Richmond");
        activity.findViewById(R.id.btn_saveaddress).performClick();
        waitForStarted(Home_act.class);
        JsonObject saved = backend.addresses.values().iterator().next();
        assertEquals("Back block", saved.get("name").getAsString());
        // The contact was never typed. It is signed-in user 1's profile number, which open waited
        // to see prefilled.
        assertEquals("021 555 0101", saved.get("contact_no").getAsString());
        assertEquals("Back block, 9 Hill Rd", saved.get("address").getAsString());
    }

    @Test
    public void addressFormsRequireTheirFields() {
        AddressSaved_act activity = open(new Intent(), 0);
        // Clears the prefilled contact so that it is checked as empty like the other fields.
        type(activity, R.id.edt_contact, "");
        activity.findViewById(R.id.btn_saveaddress).performClick();
        for (int id : new int[]{R.id.edt_name, R.id.edt_contact, R.id.edt_addess, R.id.edt_street, R.id.edt_suburb, R.id.edt_country}) {
            assertEquals("This field is required", ((EditText) activity.findViewById(id)).getError());
        }
        assertNull(((EditText) activity.findViewById(R.id.edt_road)).getError());

        // The edit form has loaded nothing, so all five of its required fields are empty; locality
        // is checked below as optional.
        activity.findViewById(R.id.btn_saveaddress1).performClick();
        for (int id : new int[]{R.id.edt1_name, R.id.edt1_contact, R.id.edt1_pincode, R.id.edt1_addess, R.id.edt1_city}) {
            assertEquals("This field is required", ((EditText) activity.findViewById(id)).getError());
        }
        assertNull(((EditText) activity.findViewById(R.id.edt1_locality)).getError());
        // A condition that is already true still idles the main looper once, so any stray request
        // gets to run before the checks that nothing was stored and no screen was started.
        waitFor("nothing sent", () -> true);
        assertEquals(0, backend.addresses.size());
        assertNull(nextStarted());
    }

    @Test
    public void refusedAddressShowsTheBackendsMessage() {
        // Signs in as user 9, and the test waits only for the overlay rather than a filled
        // contact, as open would.
        signIn("9");
        AddressSaved_act activity = start(AddressSaved_act.class, new Intent());
        waitFor("the profile", () -> activity.findViewById(R.id.refreshOverlay).getVisibility() == View.GONE);
        for (int id : new int[]{R.id.edt_name, R.id.edt_addess, R.id.edt_street, R.id.edt_suburb, R.id.edt_country}) {
            type(activity, id, "x");
        }
        // A single space gets past the screen's required-field check, so the request is sent, and
        // the backend's refusal text appears verbatim in an AlertDialog.
        type(activity, R.id.edt_contact, " ");
        activity.findViewById(R.id.btn_saveaddress).performClick();
        waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("error: name and contact are required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, backend.addresses.size());
    }

    @Test
    public void prefillsContactFromProfileAndLocationFromExtras() {
        // These extra names are the same ones Dragablemap_loc puts on its return intent.
        Intent intent = new Intent().putExtra("address", "3 Quarry Rd").putExtra("lat", "-41.3").putExtra("lng", "173.2")
                .putExtra("postcode", "7020").putExtra("city", "Motueka");
        AddressSaved_act activity = open(intent, 0);
        assertEquals("021 555 0101", text(activity, R.id.edt_contact));
        assertEquals("3 Quarry Rd", text(activity, R.id.edt_addess));
        assertEquals("7020", text(activity, R.id.edt_pincode));
        assertEquals("Motueka", text(activity, R.id.edt_city));
    }

    @Test
    public void editsAnAddress() {
        String id = addAddress("1", "Old name");
        AddressSaved_act activity = open(new Intent(), 1);
        row(activity, R.id.home_recy, 0).findViewById(R.id.service_Edit).performClick();
        waitFor("the address detail", () -> text(activity, R.id.edt1_name).equals("Old name"));
        assertEquals("7010", text(activity, R.id.edt1_pincode));
        type(activity, R.id.edt1_name, "New name");
        activity.findViewById(R.id.btn_saveaddress1).performClick();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Address updated successfully", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStarted(Home_act.class);
        assertEquals("New name", backend.addresses.get(id).get("name").getAsString());
        // Opened without location extras, the edit keeps the address's own coordinates.
        assertEquals("-41.5", backend.addresses.get(id).get("latitude").getAsString());
        assertEquals("173.3", backend.addresses.get(id).get("longitude").getAsString());
    }

    @Test
    public void failedProfileAndDetailRequestsLeaveTheFormsAlone() throws Exception {
        addAddress("1", "Home paddock");
        AddressSaved_act activity = open(new Intent(), 1);
        // The backend goes down after the first screen has loaded, so both the new screen's
        // profile request and the edit's detail request get HTTP 500.
        serverFails();
        AddressSaved_act again = start(AddressSaved_act.class, new Intent());
        row(activity, R.id.home_recy, 0).findViewById(R.id.service_Edit).performClick();
        // The tasks run in turn, so the second screen's profile request has failed by then too.
        waitFor("the detail request", () -> activity.findViewById(R.id.refreshOverlay).getVisibility() == View.GONE);
        // After a failed response neither form is written: the edit form stays empty, and so does
        // the second screen's contact field.
        assertEquals("", text(activity, R.id.edt1_name));
        assertEquals("", text(again, R.id.edt_contact));
    }

    @Test
    public void deletesAnAddressAndReloads() {
        String gone = addAddress("1", "Gone");
        addAddress("1", "Stays");
        AddressSaved_act activity = open(new Intent(), 2);
        // Deleting takes two dialogs, a confirmation and then a result. The list reloads only
        // after the result's positive button is pressed.
        row(activity, R.id.home_recy, 0).findViewById(R.id.service_Delete).performClick();
        press(waitForMaterialDialog("the confirmation"), DialogAction.POSITIVE);
        MaterialDialog done = waitForMaterialDialog("the result");
        assertEquals("Address deleted successfully", done.getTitleView().getText().toString());
        assertFalse(backend.addresses.containsKey(gone));
        press(done, DialogAction.POSITIVE);
        waitFor("the reload", () -> rows(activity, R.id.home_recy) == 1);
        assertEquals("Stays", text(row(activity, R.id.home_recy, 0), R.id.service_title));

        row(activity, R.id.home_recy, 0).findViewById(R.id.service_Delete).performClick();
        press(waitForMaterialDialog("the second confirmation"), DialogAction.POSITIVE);
        press(waitForMaterialDialog("the second result"), DialogAction.POSITIVE);
        RecyclerView list = activity.findViewById(R.id.home_recy);
        // After the last address is deleted, the test waits until the list shows no rows.
        waitFor("the emptied list", () -> list.getChildCount() == 0);
    }

    @Test
    public void marksTheDefaultAddress() {
        addAddress("1", "First");
        String id = addAddress("1", "Second");
        AddressSaved_act activity = open(new Intent(), 2);
        // Tapping the second row's radio button marks that address as the default and returns to
        // Home_act. is_default may not be stored yet when Home_act starts, so the test waits for
        // it.
        row(activity, R.id.home_recy, 1).findViewById(R.id.rview_radiobutton).performClick();
        waitForStarted(Home_act.class);
        waitFor("the default", () -> backend.addresses.get(id).has("is_default"));
        assertEquals("1", backend.addresses.get(id).get("is_default").getAsString());
    }

    @Test
    public void mapPickerBringsTheLocationBack() {
        AddressSaved_act activity = open(new Intent(), 0);
        activity.findViewById(R.id.btn_address1).performClick();
        // Robolectric records started activities without running them, so the recorded intent is
        // launched by hand; the same happens below for the intent that comes back.
        Dragablemap_loc map = start(Dragablemap_loc.class, waitForStarted(Dragablemap_loc.class));
        type(map, R.id.edt_address, "12 Orchard Ln");
        type(map, R.id.edt_lat, "-41.1");
        type(map, R.id.edt_lng, "173.0");
        type(map, R.id.edt_postcode, "7173");
        type(map, R.id.edt_city, "Mapua");
        map.findViewById(R.id.btn_done).performClick();
        // User 1 has no addresses, so the returning screen expects zero rows; the extras then
        // prefill the new-address form.
        AddressSaved_act back = open(waitForStarted(AddressSaved_act.class), 0);
        assertEquals("12 Orchard Ln", text(back, R.id.edt_addess));
        assertEquals("7173", text(back, R.id.edt_pincode));
        assertEquals("Mapua", text(back, R.id.edt_city));
    }
}

/*
 * Collects a liner booking from the user and posts it as JSON to one of two server endpoints.
 * onCreate reads the address, user, notes and supply number from the launching intent, fills four
 * spinners from fixed string arrays and wires the back, book and save controls. onItemSelected
 * copies spinner choices into shared string fields, and each button copies the text inputs into
 * more of those fields before starting an AsyncTask. ConfirmBooking1 and SaveBooking1 build the
 * same request body from these fields. On success, ConfirmBooking1 opens CabBooking_act with the
 * returned booking id and SaveBooking1 shows a toast.
 */
package nz.quavato.plashback.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import nz.quavato.plashback.Connectivity.RestClient;
import nz.quavato.plashback.DataObject.User;
import nz.quavato.plashback.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddLiner_act extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    ArrayAdapter adapter_contents, adapter_color, adapter_more, adapter_small;
    Spinner spin, spin_color, spin_more, spin_small;
    Button btn_book, btnsave_booking;
    EditText edt_largeQuant, edt_smallQunat, edt_other, edt_moreliner;

    TextView tvindicator;
    FrameLayout refreshlayout;
    LinearLayout back;
    Intent in;
    /**
     * These come from the launching intent in onCreate and go unchanged into every request body; a
     * missing extra leaves its field null.
     */
    String str_id, str_addressid, str_notes, str_supplyno;
    /**
     * Contents and color are set by onItemSelected as spinners change, while quantity and liners
     * are read from the text inputs only when a button is pressed.
     */
    String str_largeContents, str_largeLiners, str_largeQuant, str_largeColor;
    String str_smallContents, str_smallQuant, str_other;
    /**
     * Holds the booking id from the latest successful JSONObject reply of either task;
     * onPostExecute of ConfirmBooking1 passes it on to CabBooking_act.
     */
    String str_boking_id;
    /**
     * Index 0 of each array is the "Select" placeholder, which onItemSelected skips, so a field
     * only ever receives a real choice or stays null.
     */
    String[] Liner_Contents = {
            "Select",
            "Silage Wrap, Pit Covers, LDPE",
            "Twine",
            "Polypropylene Feed & Fertilizer Bags",
    };
    String[] Liner_Colors = {
            "Select",
            "Red",
            "Black"
    };
    String[] Liner_more = {
            "Select",
            "Yes",
            "No"
    };
    String[] small_liner = {
            "Select",
            "Silage Wrap, Pit Covers, LDPE",
            "Polypropylene Feed & Fertilizer Bags",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_liner_act);
        refreshlayout = findViewById(R.id.refreshOverlay);
        tvindicator = findViewById(R.id.tvIndicator);
        spin = findViewById(R.id.spinner);
        spin_color = findViewById(R.id.spinner_color);
        spin_more = findViewById(R.id.spinner_more);
        spin_small = findViewById(R.id.spinner_small);
        btn_book = findViewById(R.id.btn_book);
        btnsave_booking = findViewById(R.id.btn_savebook);
        edt_largeQuant = findViewById(R.id.edt_Large_Quant);
        edt_smallQunat = findViewById(R.id.edt_smallQuant);
        edt_other = findViewById(R.id.edt_other);
        edt_moreliner = findViewById(R.id.edt_moreliner);
        back = findViewById(R.id.back);
        in = getIntent();
        // These extra keys must match the ones the starting activity puts on its intent;
        // getStringExtra yields null for any key it does not find.
        str_addressid = in.getStringExtra("Address_id");
        str_id = in.getStringExtra("user_id");
        str_notes = in.getStringExtra("note");
        str_supplyno = in.getStringExtra("supplyno");
        // Dropdown layout style - list view with radio button
        adapter_contents = new ArrayAdapter(this, android.R.layout.simple_spinner_item, Liner_Contents);
        adapter_contents.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter_contents);

        adapter_color = new ArrayAdapter(AddLiner_act.this, android.R.layout.simple_spinner_item, Liner_Colors);
        adapter_color.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_color.setAdapter(adapter_color);

        adapter_more = new ArrayAdapter(AddLiner_act.this, android.R.layout.simple_spinner_item, Liner_more);
        adapter_more.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_more.setAdapter(adapter_more);
        adapter_small = new ArrayAdapter(AddLiner_act.this, android.R.layout.simple_spinner_item, small_liner);
        adapter_small.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_small.setAdapter(adapter_small);

        // All four spinners share this activity as listener, so a change on any one of them makes
        // onItemSelected re-read every spinner, not just the one that fired.
        spin.setOnItemSelectedListener(this);
        spin_more.setOnItemSelectedListener(this);
        spin_small.setOnItemSelectedListener(this);
        spin_color.setOnItemSelectedListener(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Book first refreshes the text-field values, then runs ConfirmBooking1, which posts to
        // the add_booking endpoint.
        btn_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinner values were already captured by onItemSelected, so only the free-text
                // inputs need reading here at press time.
                str_largeQuant = edt_largeQuant.getText().toString();
                str_smallQuant = edt_smallQunat.getText().toString();
                str_other = edt_other.getText().toString();
                str_largeLiners = edt_moreliner.getText().toString();
                Log.d("SENDING DATA", str_addressid + "\n" + str_id + "\n" + str_supplyno + "\n" + str_notes + "\n" + str_largeContents + "\n" + str_largeColor + "\n" + str_largeLiners + "\n" + str_smallContents + "\n" + str_other + "\n" + str_largeQuant + "\n" + str_smallQuant);

                // str_largeColor stays null until spin_color holds a real item or
                // onNothingSelected fires; e.g. leaving the color on "Select" shows this toast and
                // sends nothing.
                if (str_largeColor == null) {
                    Toast.makeText(AddLiner_act.this, "Please select any Liner print color", Toast.LENGTH_SHORT).show();
                } else {
                    // An AsyncTask instance can run only once, so each press creates a new task.
                    new ConfirmBooking1().execute();
                }
            }
        });
        // Same field capture and color check as the book button, but this runs SaveBooking1, which
        // posts to the wishlist endpoint.
        btnsave_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_largeQuant = edt_largeQuant.getText().toString();
                str_smallQuant = edt_smallQunat.getText().toString();
                str_other = edt_other.getText().toString();
                str_largeLiners = edt_moreliner.getText().toString();
                Log.d("SENDING DATA", str_addressid + "\n" + str_id + "\n" + str_supplyno + "\n" + str_notes + "\n" + str_largeContents + "\n" + str_largeColor + "\n" + str_largeLiners + "\n" + str_smallContents + "\n" + str_other + "\n" + str_largeQuant + "\n" + str_smallQuant);

                if (str_largeColor == null) {
                    Toast.makeText(AddLiner_act.this, "Please select any Liner print color", Toast.LENGTH_SHORT).show();
                } else {
                    new SaveBooking1().execute();
                }
            }
        });
    }

    /**
     * Ignores which spinner fired and reads the current item of the contents, small and color
     * spinners each time. A field keeps its last real choice when its spinner goes back to
     * "Select": picking "Twine" and then "Select" leaves str_largeContents as "Twine".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (spin.getSelectedItem() != "Select") {
            str_largeContents = spin.getSelectedItem().toString();
        }
        if (spin_small.getSelectedItem() != "Select") {
            str_smallContents = spin_small.getSelectedItem().toString();
        }
        if (spin_color.getSelectedItem() != "Select") {
            str_largeColor = spin_color.getSelectedItem().toString();
        }
    }

    /**
     * Gives str_largeColor a non-null value, so the color check in both button handlers passes and
     * this text is sent as the print color.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        str_largeColor = "Not Selected";
    }

    /**
     * Posts the booking to booking/add_booking. The response callbacks write success and
     * str_boking_id, and the Boolean that doInBackground returns becomes the argument of
     * onPostExecute.
     */
    public class ConfirmBooking1 extends AsyncTask<Void, Void, Boolean> {
        User updatedUser;
        String responseString;
        /**
         * Set only by the response callbacks below; it stays false unless one of them marks the
         * reply as a success.
         */
        Boolean success = false;

        /**
         * Runs on the UI thread before doInBackground, showing the busy overlay that onPostExecute
         * hides again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Confirm Booking...");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The base URL comes from the url_live string resource, so the same path can be
                // pointed at another server by changing that resource.
                String url = getString(R.string.url_live) + "booking/add_booking";
                Log.e("Booking", url);
                // accumulate turns a repeated key into an array; each key here is set only once,
                // so every value is sent as a plain entry.
                JSONObject root = new JSONObject();
                root.accumulate("user_id", str_id);
                root.accumulate("address_id", str_addressid);
                root.accumulate("supplyno", str_supplyno);
                root.accumulate("notes", str_notes);
                // Status is always "1", and both bin fields are sent empty because this screen
                // collects no bin data.
                root.accumulate("status", "1");
                root.accumulate("bin", "");
                root.accumulate("require_more_bin", "");
                root.accumulate("large_linner_qty", str_largeQuant);
                root.accumulate("large_linner_contest", str_largeContents);
                root.accumulate("large_liner_print_color", str_largeColor);
                root.accumulate("large_linner_more_needed", str_largeLiners);
                root.accumulate("mini_linner_qty", str_smallQuant);
                root.accumulate("mini_linner_contest", str_smallContents);
                root.accumulate("other_stream", str_other);

                // The JSON text is sent as the raw request body.
                StringEntity entity = new StringEntity(root.toString());
                Log.e("test", root.toString());
                // JsonHttpResponseHandler parses the body and calls the overload that matches its
                // type: JSONObject, JSONArray or plain String, each with a success and a failure
                // form.
                RestClient.post(AddLiner_act.this, url, entity, new JsonHttpResponseHandler() {
                    // A JSONObject reply counts as success unless its status contains "fail"; e.g.
                    // {"status":"ok","booking_id":"42"} stores "42" and sets success. A missing
                    // status or booking_id throws, leaving success unchanged.
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("JSONObject response", response.toString());

                        try {
                            Log.i("response", response.toString());
                            if (response.getString("status").contains("fail")) {
                                success = false;
                            } else {
                                str_boking_id = response.getString("booking_id");
                                Log.e("Booking id", str_boking_id);
                                success = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The error body counts as success only if its text equals "success", ignoring
                    // case; String.valueOf turns a null body into "null", which gives false.
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onFailure(int statusCode, Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // With no body, as when the network is down, errorResponse is null.
                        responseString = String.valueOf(errorResponse);
                        if (responseString.equalsIgnoreCase("success")) {
                            success = true;
                        } else {
                            success = false;
                        }
                        Log.d("JSONObject response error", responseString);
                    }

                    // Unlike the other failure overloads, a body that is neither "success" nor
                    // "fail" leaves success at whatever value it already had.
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onFailure(int statusCode, Header[] headers, final Throwable throwable, final JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.d("JSONArray response error", errorResponse.toString());
                        responseString = errorResponse.toString();
                        if (responseString.equalsIgnoreCase("success")) {
                            success = true;
                        } else if (responseString.equalsIgnoreCase("fail")) {
                            success = false;
                        }
                    }

                    // Any JSONArray reply is accepted as success whatever its content.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        Log.i("JSONArray response", response.toString());
                        success = true;
                    }

                    // A plain-string success reply is likewise accepted without looking at its
                    // text.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i("responseString", response);
                        success = true;
                    }

                    // Double quotes are stripped before the compare, so a JSON string body such as
                    // "success" with its quotes still counts as success.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String stringResponse, final Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        responseString = stringResponse;
                        Log.d("String response error", responseString.toString());
                        if (responseString.replace("\"", "").equalsIgnoreCase("success")) {
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                });
                // Whatever value success holds at this point becomes the argument of
                // onPostExecute.
                return success;
            } catch (Exception ex) {
            }
            // Any exception while building or sending the request lands here, and the resulting
            // false shows the error dialog.
            return false;
        }

        /**
         * Runs on the UI thread. FLAG_ACTIVITY_CLEAR_TOP makes an existing CabBooking_act in the
         * task come to the top and closes the activities above it.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            refreshlayout.setVisibility(View.GONE);
            if (success) {
                Intent resultIntent = new Intent(AddLiner_act.this, CabBooking_act.class);
                Bundle b = new Bundle();
                b.putString("booking_id", str_boking_id);
                resultIntent.putExtras(b);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(resultIntent);
            } else {
                // The message text is fixed, so every false result shows the duplicate-entry
                // message, including a network failure or an exception.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddLiner_act.this);
                builder.setTitle(" Error!");
                builder.setMessage("Duplicate Entry: Already book same day same user");
                // The empty handler only lets Ok dismiss the dialog, which AlertDialog buttons do
                // by default.
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
            }

        }
    }

    /**
     * Sends the same body as ConfirmBooking1 to booking/wishlist_booking and uses the same
     * response rules. Instead of opening another screen it stays here and shows a toast.
     */
    public class SaveBooking1 extends AsyncTask<Void, Void, Boolean> {
        User updatedUser;
        String responseString;
        Boolean success = false;

        /**
         * Shows the busy overlay with a save message before the request starts; onPostExecute
         * hides it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Save Booking...");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Only the path differs from ConfirmBooking1; the base URL resource is shared.
                String url = getString(R.string.url_live) + "booking/wishlist_booking";
                Log.e("Booking", url);
                JSONObject root = new JSONObject();
                root.accumulate("user_id", str_id);
                root.accumulate("address_id", str_addressid);
                root.accumulate("supplyno", str_supplyno);
                root.accumulate("notes", str_notes);
                root.accumulate("status", "1");
                root.accumulate("bin", "");
                root.accumulate("require_more_bin", "");
                root.accumulate("large_linner_qty", str_largeQuant);
                root.accumulate("large_linner_contest", str_largeContents);
                root.accumulate("large_liner_print_color", str_largeColor);
                root.accumulate("large_linner_more_needed", str_largeLiners);
                root.accumulate("mini_linner_qty", str_smallQuant);
                root.accumulate("mini_linner_contest", str_smallContents);
                root.accumulate("other_stream", str_other);

                StringEntity entity = new StringEntity(root.toString());
                Log.e("test", root.toString());
                // The callback overloads below repeat ConfirmBooking1's rules, so a change to how
                // replies are judged must be made in both tasks.
                RestClient.post(AddLiner_act.this, url, entity, new JsonHttpResponseHandler() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("JSONObject response", response.toString());

                        try {
                            Log.i("response", response.toString());
                            if (response.getString("status").contains("fail")) {
                                success = false;
                            } else {
                                // The id is stored in the shared field, though this task's
                                // onPostExecute does not read it.
                                str_boking_id = response.getString("booking_id");
                                Log.e("Booking id", str_boking_id);
                                success = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onFailure(int statusCode, Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        responseString = String.valueOf(errorResponse);
                        if (responseString.equalsIgnoreCase("success")) {
                            success = true;
                        } else {
                            success = false;
                        }
                        Log.d("JSONObject response error", responseString);
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onFailure(int statusCode, Header[] headers, final Throwable throwable, final JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.d("JSONArray response error", errorResponse.toString());
                        responseString = errorResponse.toString();
                        // As in ConfirmBooking1, a JSONArray error body other than "success" or
                        // "fail" leaves success unchanged.
                        if (responseString.equalsIgnoreCase("success")) {
                            success = true;
                        } else if (responseString.equalsIgnoreCase("fail")) {
                            success = false;
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        Log.i("JSONArray response", response.toString());
                        success = true;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i("responseString", response);
                        success = true;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String stringResponse, final Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        responseString = stringResponse;
                        Log.d("String response error", responseString.toString());
                        if (responseString.replace("\"", "").equalsIgnoreCase("success")) {
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                });
                return success;
            } catch (Exception ex) {
            }
            return false;
        }

        /**
         * Success only shows a toast, while failure shows a titled dialog with no message, so the
         * user gets no cause.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            refreshlayout.setVisibility(View.GONE);
            if (success) {
                Toast.makeText(AddLiner_act.this, "Saved Booking", Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddLiner_act.this);
                builder.setTitle(" Error!");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
            }

        }
    }
}

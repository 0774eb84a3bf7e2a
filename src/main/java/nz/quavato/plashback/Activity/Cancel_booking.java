/*
 * Shows one booking fetched by its id and lets the user cancel it. onCreate binds the views, takes
 * the "booking_id" extra, sets up the back and cancel buttons and starts Booking_Detail.
 * Booking_Detail downloads the booking as a JSON object and fills the labels. The cancel button
 * asks for confirmation, and YES starts RejectBookingStatus, which posts the booking id with
 * status "6" through RestClient. Depending on the resulting success flag, the screen either
 * returns to RideHistory_act or shows an error dialog. Both tasks share booking_id and the wait
 * overlay, showing it before their work and hiding it in onPostExecute.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import nz.quavato.plashback.Connectivity.RestClient;
import nz.quavato.plashback.DataObject.User;
import nz.quavato.plashback.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cancel_booking extends AppCompatActivity {

    Button btn_accept,btn_reject;
    TextView txt_farmername,txt_address,txt_pickupdate,txt_bins_quannt,txt_liners,txt_scheduleDate,txt_note,txt_more;
    TextView txt_largeContent,txt_other,txt_LargColor,txt_supplyno,txt_smallcont;
    EditText txt_smallQuamt;
    /**
     * The two quantity fields are editable views, but here they only receive the fetched
     * quantities.
     */
    EditText txt_largeQuant;


    String str_address,str_pickupDAte,str_scheduleDate,Str_time;
    CircleImageView ivPhoto;
    LinearLayout back;
    FrameLayout refreshlayout;
    TextView tvindicator;
    String str_driverPhone;
    /**
     * Raw strings copied from the detail response; each label is set from one of these only after
     * all of them have been read.
     */
    String str_bins,str_binquan,str_largQunat,str_liners,str_largCont,str_smallQunat,str_smallcontent,str_note,str_moreliner;
    String str_supplyno,str_other;
    String str_lat,str_lng;

    String str_updatelargequant,str_updatesmallquant,str_farmername,str_color,linertxt;
    /**
     * Used by both requests: it is appended to the detail URL and sent in the cancel body.
     */
    String booking_id;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_booking);


        // Assumes the intent carries extras; without them, the getString call below would throw.
        Bundle extras = getIntent().getExtras();
        txt_address = findViewById(R.id.txt_address);
        txt_pickupdate = findViewById(R.id.txt_bookingdate);
        txt_bins_quannt = findViewById(R.id.txt_binsQuan);
        btn_reject = findViewById(R.id.btn_reject);

        ivPhoto = findViewById(R.id.ivPhoto);
        refreshlayout = findViewById(R.id.refreshOverlay);
        tvindicator = findViewById(R.id.tvIndicator);

        txt_liners = findViewById(R.id.txt_liners);


        booking_id = extras.getString("booking_id");

        txt_largeQuant =  findViewById(R.id.larg_liner_quant);
        txt_largeContent=findViewById(R.id.large_content);
        txt_LargColor=findViewById(R.id.large_color);
        txt_more=findViewById(R.id.moreliners);
        txt_smallQuamt =  findViewById(R.id.small_quant);
        txt_smallcont =  findViewById(R.id.small_content);
        txt_other =  findViewById(R.id.other);
        txt_supplyno=findViewById(R.id.supplyno);
        // These lookups repeat some of those above, and the later assignment wins, so
        // txt_pickupdate ends up bound to R.id.txt_pickupdate rather than R.id.txt_bookingdate.
        txt_address = findViewById(R.id.txt_address);
        txt_pickupdate = findViewById(R.id.txt_pickupdate);
        txt_scheduleDate = findViewById(R.id.txt_scheduledate);
        btn_reject = findViewById(R.id.btn_reject);

        txt_bins_quannt = findViewById(R.id.txt_binsQuan);
        txt_liners=findViewById(R.id.txt_liners);

        txt_note=findViewById(R.id.note);
        Log.d("BOOKINGID0",booking_id);


        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });



        // Cancellation needs confirmation: only the positive button starts the request, and the No
        // callback does nothing.
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MaterialDialog.Builder(Cancel_booking.this)
                        .content("Are you sure want to cancel Booking?")

                        .positiveText("YES")
                        .negativeText("No")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The task is started before the dialog is dismissed; its
                                // onPreExecute shows the overlay over this screen.
                                new RejectBookingStatus().execute();
                                dialog.dismiss();

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();

            }
        });
        // Exceptions from starting the task are swallowed here; failures inside the task show up
        // only as missing data.
        try {
            new Booking_Detail().execute();
        } catch (Exception e)  {

        }
    }

    /**
     * Loads the booking summary: doInBackground returns the trimmed body, or "" on any failure,
     * and onPostExecute reads fixed keys from it into the fields and labels.
     */
    class Booking_Detail extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The overlay is shown before the fetch and hidden first thing in onPostExecute,
            // whatever the result.
            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Please Wait");

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            refreshlayout.setVisibility(View.GONE);
            Log.d("RESPONSE",result);
            try {
                // An empty or non-object result throws JSONException here, which is only logged,
                // so every label keeps its layout text.
                JSONObject jObject = new JSONObject(result);
                // getString throws if a key is absent, and all reads come before any setText, so
                // one missing key leaves the whole screen unfilled. Non-string values come back as
                // text; for example, a number 5 becomes "5".
                str_address = jObject.getString("address");
                jObject.getString("profile_pic");
                str_pickupDAte = jObject.getString("pickup_request_date");
                str_scheduleDate = jObject.getString("booking_date_time");
                str_driverPhone=jObject.getString("contact_no");

                str_liners=jObject.getString("require_more_bin");
                str_bins=jObject.getString("bin_qty");

                str_lat=jObject.getString("latitude");
                str_lng=jObject.getString("longitude");

// Large bin
                str_largQunat=jObject.getString("large_linner_qty");
                str_largCont=jObject.getString("large_linner_contest");
                str_color=jObject.getString("large_liner_print_color");
                str_moreliner=jObject.getString("large_linner_more_needed");

//            Small Bin
                str_smallQunat=jObject.getString("mini_linner_qty");
                str_smallcontent=jObject.getString("mini_linner_contest");

                str_other=jObject.getString("other_stream");
                str_supplyno=jObject.getString("supply_no");
                str_note =jObject.getString("notes");

                txt_address.setText(str_address);
                txt_pickupdate.setText(str_pickupDAte);
                txt_scheduleDate.setText(str_scheduleDate);
                txt_bins_quannt.setText(str_bins);
                // str_binquan is read back from the view, so it equals str_bins as displayed.
                str_binquan=txt_bins_quannt.getText().toString();

                txt_liners.setText(str_liners);

                // Each label prefixes its value; for example, a print color of blue shows as
                // "Liner Print Color: blue".
                txt_largeContent.setText("Liner Contents:  "+str_largCont);
                txt_largeQuant.setText(str_largQunat);
                txt_LargColor.setText("Liner Print Color: "+str_color);
                txt_more.setText("More Liners Needed: "+str_moreliner);

                txt_smallQuamt.setText(str_smallQunat);
                txt_smallcont.setText("Liner Contents: "+str_smallcontent);
                txt_other.setText("100/200 Litre Ecolab Drums: "+str_other);
                txt_supplyno.setText("Supply NO. : "+str_supplyno);
                txt_note.setText("Instructions/Note : "+str_note);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        @Override
        protected String doInBackground(Void... params) {
            try {

                // The detail URL is url_live plus booking/confirm_page/ and the id; for example,
                // id 42 gives .../booking/confirm_page/42.
                URL url = new URL(getString(R.string.url_live)+"booking/confirm_page/"+booking_id);
                Log.d("GEt Detail url", String.valueOf(url));
                HttpURLConnection urlConnection = (HttpURLConnection)
                        url.openConnection();
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String json;
                while ((json = br.readLine()) != null) {
                    sb.append(json + "\n");
                }
                // Lines are joined with newlines, then trimmed; an HTTP status of 400 or above
                // makes getInputStream throw, which yields "".
                return sb.toString().trim();
            } catch (Exception e) {
                return "";
            }
        }
    }



    /**
     * Sends the cancel request and reports the outcome through the success field, which the
     * response handler callbacks set and doInBackground returns.
     */
    public class RejectBookingStatus extends AsyncTask<Void, Void, Boolean> {

        /**
         * Starts false, so unless a callback has set it by the time doInBackground returns, the
         * outcome is failure.
         */
        Boolean success=false;
        /**
         * Holds the last error body as text; the onFailure callbacks set it.
         */
        String responseString;
        User updatedUser;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Please Wait");


        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // The endpoint is url_live plus booking/update_status; the body is JSON sent as a
                // StringEntity.
                String url = getString(R.string.url_live)+"booking/update_status";
                Log.e("Userdetail", url);

                JSONObject jsonObject = new JSONObject();
                // accumulate on a key not yet present behaves like put, so the body is
                // {"booking_id":<id>,"status":"6"}.
                jsonObject.accumulate("booking_id", booking_id);
                jsonObject.accumulate("status", "6");

                StringEntity entity = new StringEntity(jsonObject.toString());

                Log.e("test", jsonObject.toString());

                // Each callback below maps one response shape to success; which one runs depends
                // on whether the request succeeded and how the body parses.
                RestClient.post(Cancel_booking.this, url, entity, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, RejectBookingStatus.this.responseString, throwable);
                        RejectBookingStatus.this.responseString=responseString;
                        Log.d("String response error", RejectBookingStatus.this.responseString.toString());
                        // A failure response with a plain-text body can still count as success:
                        // quotes are stripped and the rest is compared ignoring case, so a body of
                        // Success wrapped in quotes becomes Success and sets success to true.
                        if (RejectBookingStatus.this.responseString.replace("\"","").equalsIgnoreCase("success")) {
                            success = true;

                        } else {
                            success = false;

                        }
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // With no body, as when the network is down, errorResponse is null.
                        RejectBookingStatus.this.responseString=String.valueOf(errorResponse);
                        // String.valueOf gives "null" for a null object, and otherwise the
                        // object's JSON text, which is then compared with success ignoring case.
                        if (RejectBookingStatus.this.responseString.equalsIgnoreCase("success")) {
                            success = true;
                        } else {
                            success = false;
                        }
                        Log.d("JSONObject response error", RejectBookingStatus.this.responseString);
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.d("JSONArray response error", errorResponse.toString());
                        RejectBookingStatus.this.responseString=errorResponse.toString();
                        // The array's text is compared with success and fail; if it matches
                        // neither, success keeps its previous value.
                        if (RejectBookingStatus.this.responseString.equalsIgnoreCase("success")) {
                            success = true;

                        } else if (RejectBookingStatus.this.responseString.equalsIgnoreCase("fail")) {
                            success = false;

                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        Log.i("responseString", responseString);
                        // A successful plain-text body counts as success without its content being
                        // read.
                        success = true;

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                        Log.i("JSONObject response", obj.toString());
                        try {
                            Log.i("response", obj.toString());

                            // A status value containing fail, such as "failed", means failure, and
                            // any other value means success. A missing status key throws, is
                            // caught, and leaves success unchanged.
                            if (obj.getString("status").contains("fail")) {
                                success = false;


                            } else {
                                success = true;


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray obj) {
                        Log.i("JSONArray response", obj.toString());
                        // An array body counts as success whatever it contains.
                        success = true;

                    }
                });
                // Returns the flag as it stands once post returns; any exception while building or
                // sending the request gives false.
                return success;

            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            refreshlayout.setVisibility(View.GONE);

            if (success) {

                Intent in = new Intent(Cancel_booking.this,RideHistory_act.class);
                // With CLEAR_TOP, if RideHistory_act is already in the task, the activities above
                // it, including this screen, are closed rather than a new copy being stacked on
                // top.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);

            } else  {

                // On failure the user stays on this screen; the dialog has only an OK button,
                // which closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(Cancel_booking.this);

                builder.setTitle(" Error!");

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {

                        // Do nothing but close the dialog
                    }

                });

                builder.show();
            }

        }

    }


 }

/*
 * Lets the user rate a driver and review a booking. onCreate reads the booking, driver and rating
 * ids from the intent extras and the user id from the save_data preferences. It then wires the
 * rating bar, whose value is mirrored into a text view, and the submit button. Submit checks that
 * a rating and a comment are present, then runs AddComment, which posts a JSON body through
 * RestClient. The response callbacks record success and a message in fields, and onPostExecute
 * reads these to show either an error dialog or a confirmation that leads to the ride history
 * screen.
 */
package nz.quavato.plashback.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import nz.quavato.plashback.Connectivity.RestClient;
import nz.quavato.plashback.DataObject.User;
import nz.quavato.plashback.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingPage extends AppCompatActivity {
    private AppCompatButton btnSubmit;
    private RatingBar ratingBar;
    private TextView txtRatingValue;
    EditText edt_comment;
    /**
     * State shared with AddComment: doInBackground builds the request body from these activity
     * fields, not from the task's constructor copies, and the JSON success callback writes
     * str_message for the confirmation dialog title.
     */
    String str_commant, id, booking_id, driver_id,rating_id, str_message, txtrate;
    LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_page);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edt_comment = findViewById(R.id.edt_conCommant);

        Bundle b = getIntent().getExtras();
        // Without extras the three ids stay null and the screen still opens; the toast then reads
        // "NULL nullnull", because string concatenation renders each null id as the text null.
        if (b != null) {
            driver_id = b.getString("driver_id");
            booking_id = b.getString("booking_id");
            rating_id =b.getString("rating_id");

        } else {
            Toast.makeText(this, "NULL " + booking_id + driver_id, Toast.LENGTH_SHORT).show();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("save_data", MODE_PRIVATE);
        // The user id saved under "id" in save_data, or null if none was stored; it goes into the
        // review body as farmer_id.
        id = sharedPreferences.getString("id", null);

        addListenerOnRatingBar();
        addListenerOnButton();

    }

    /**
     * Mirrors the rating into txtRatingValue, and the submit handler sends that text as the
     * rating; for example, three and a half stars shows and sends "3.5".
     */
    public void addListenerOnRatingBar() {
        ratingBar = findViewById(R.id.rbRating);
        txtRatingValue = findViewById(R.id.rating_id);

        //if rating value is changed, display the current rating value in the result (textview) automatically
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                txtRatingValue.setText(String.valueOf(rating));
            }
        });
    }

    /**
     * Both listener setups look up views, so they run after setContentView; this one assigns
     * ratingBar again, to the same view the rating listener uses.
     */
    public void addListenerOnButton() {
        ratingBar = findViewById(R.id.rbRating);
        btnSubmit = findViewById(R.id.btnsubmitcomment);

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                str_commant = edt_comment.getText().toString();
                txtrate=txtRatingValue.getText().toString();
                // An empty rating text counts as no rating chosen; the checks run in order, so
                // only the first missing input is reported.
                if (txtrate.equals("")){
                    Toast.makeText(RatingPage.this, "Please Select Rating ", Toast.LENGTH_SHORT).show();
                }
               else if (str_commant.equals("")) {
                    Toast.makeText(RatingPage.this, "Review can't be empty", Toast.LENGTH_SHORT).show();
                }

                else {
                    // The arguments are stored on the task, but the request body is built from the
                    // activity fields assigned just above.
                    new AddComment(booking_id,id,str_commant,txtrate,driver_id).execute();
                }
            }
        });
    }


    /**
     * Posts the review. Its handler callbacks are the only code that writes success and
     * responseString, and onPostExecute picks the error or the confirmation dialog from them.
     */
    private class AddComment extends AsyncTask<String, Void, String> {

        User newUser = new User();
        /**
         * Boxed, so it stays null until a callback sets it; onPostExecute treats null the same as
         * false.
         */
        Boolean success;
        ProgressDialog pd;

        String responseString, muserid, mDriver_id, mrating, mbookingid, mcomment;

        AddComment(String bookingid, String userid, String comment, String rating, String driver_id) {
            mbookingid = bookingid;
            muserid = userid;
            mcomment = comment;
            mrating = rating;
            mDriver_id = driver_id;
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the request and dismissed first thing in
            // onPostExecute.
            pd = new ProgressDialog(RatingPage.this);
            pd.setMessage("Loading...");
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                String url = getString(R.string.url_live) + "user/review";

                Log.i("test", url);

                // Six keys form the body, and their values come from the activity fields, so
                // str_commant and txtrate must be set by the click handler before this runs.
                JSONObject jsonobject = new JSONObject();
                jsonobject.accumulate("driver_id", driver_id);
                jsonobject.accumulate("farmer_id", id);
                jsonobject.accumulate("rating_id", rating_id);
                jsonobject.accumulate("comment", str_commant);
                jsonobject.accumulate("rating", txtrate);
                jsonobject.accumulate("booking_id", booking_id);
                // StringEntity wraps the JSON text as the body handed to RestClient.post.
                StringEntity entity = new StringEntity(jsonobject.toString());
                Log.i("test", jsonobject.toString());

                RestClient.post(RatingPage.this, url, entity, new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String
                            responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, AddComment.this.responseString, throwable);
                        success = false;
                        // Keeps the plain-text error body as the text for the error dialog.
                        AddComment.this.responseString = responseString;
                        Log.d("response", String.valueOf(AddComment.this.responseString));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        success = false;
                        // With no body, as when the network is down, errorResponse is null.
                        Log.d("response", String.valueOf(errorResponse));

                        try {
                            // Uses the server's message field as the dialog text; if the field is
                            // absent or the body is null, the exception is caught and
                            // responseString keeps its earlier value.
                            AddComment.this.responseString = errorResponse.getString("message").toString();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.d("response", errorResponse.toString());
                        success = false;
                        // An error body that is a JSON array is shown as its raw JSON text.
                        AddComment.this.responseString = errorResponse.toString();

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        // A plain-text success sets the flag but leaves str_message as it was, and
                        // str_message is the title of the confirmation dialog.
                        success = true;
                        Log.i("responseString", responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("JSONObject response", response.toString());
                        success = true;
                        try {
                            // The message field becomes both the returned text and the
                            // confirmation title; success is set before this read, so a body
                            // without a message still counts as success.
                            AddComment.this.responseString = response.getString("message");
                            str_message= response.getString("message");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        Log.i("JSONArray response", response.toString());
                        success = true;
                    }
                });


            } catch (Exception e) {
                // Any exception while building or sending the request returns an empty string;
                // this path does not set success.
                return "";
            }
            // Returns whatever responseString holds at this moment; only the handler callbacks
            // assign it.
            return responseString;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            pd.dismiss();

            // The review was not taken: the form keeps what the user wrote, and the screen stays.
            if (!Boolean.TRUE.equals(success)) {
                // The content falls back to an empty string when no message was stored.
                new MaterialDialog.Builder(RatingPage.this)
                        .positiveText("OK")
                        .positiveColorRes(R.color.colorAccent)
                        .title(" Error!")
                        .content(message == null ? "" : message)
                        .show();
                return;
            }

            // The form is cleared only after a successful submit; an error while clearing is
            // logged, and the confirmation still shows.
            try {
                edt_comment.setText("");
                ratingBar.setRating(0.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }

            new MaterialDialog.Builder(RatingPage.this)
                    .positiveText("OK")
                    .positiveColorRes(R.color.colorAccent)
                    .title(str_message)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            dialog.dismiss();
                            Intent i = new Intent(getApplicationContext(), RideHistory_act.class);
                            // If a RideHistory_act is already in the task, the activities above it
                            // are closed and it receives this intent; otherwise a new one starts.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    })
                    .show();

        }
    }
}

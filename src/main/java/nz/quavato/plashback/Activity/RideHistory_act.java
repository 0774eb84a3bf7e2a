/*
 * Shows the signed-in user's ride bookings in a vertical list, loaded once when the screen opens.
 * onCreate reads the user id from the "save_data" preferences and starts GetVehicleListing. That
 * task fetches the list over HTTP on a worker thread, then on the main thread turns each JSON
 * object into a Vehicle in feedList and attaches a CategoryListing adapter over that list.
 * CategoryListing binds each Vehicle to a row and colours its status by status text or status id.
 * Taps on a pending pickup open Cancel_booking, and taps on a delivered booking's link open
 * RatingPage.
 */
package nz.quavato.plashback.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import nz.quavato.plashback.Adapter.HomeAdapterCAb1;
import nz.quavato.plashback.DataObject.User;
import nz.quavato.plashback.DataObject.Vehicle;
import nz.quavato.plashback.Model.Home;
import nz.quavato.plashback.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter and the task are inner classes so they can reach this activity's views, feedList and
 * startActivity without passing them around.
 */
public class RideHistory_act extends AppCompatActivity {
    RecyclerView rec_trucklisting;
String source_latlng,dest_latlng;
Intent in;
LinearLayout back;
    FrameLayout refreshlayout;

    TextView tvindicator,txt_nobookimg;
    /**
     * Null until the first result with at least one item, then replaced by a new adapter for each
     * parsed booking in GetVehicleListing.onPostExecute.
     */
    CategoryListing catadapter;

    /**
     * str_userid is read from preferences in onCreate before the task starts; doInBackground
     * appends it to the request path, so a missing id puts the text "null" into the URL.
     */
    String str_id,str_userid;
    private List<Home> home;
    int vehicle_id;

    String str_status;
    HomeAdapterCAb1 homeAdapter;
    /**
     * Shared by reference between the task, which clears and refills it, and the adapter, which
     * reads it while binding; both run on the main thread.
     */
    private List<Vehicle> feedList  = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_history_act);

        rec_trucklisting = findViewById(R.id.rvCablisting);
        refreshlayout = findViewById(R.id.refreshOverlay);

        tvindicator = findViewById(R.id.tvIndicator);
        txt_nobookimg = findViewById(R.id.booking_text);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        rec_trucklisting.setLayoutManager(mLayoutManager);
        // homeAdapter is never assigned in this class, so the list has no adapter to draw from
        // until GetVehicleListing installs a CategoryListing.
        rec_trucklisting.setAdapter(homeAdapter);
        SharedPreferences saveData = getSharedPreferences("save_data", Context.MODE_PRIVATE);
        str_userid = saveData.getString("id",null);

        // Started only after the overlay and indicator are looked up, because onPreExecute runs at
        // once on this thread and uses both.
        new GetVehicleListing().execute();

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });


    }


   // ****************************** CATEGORY START*******************************//

    public class CategoryListing extends RecyclerView.Adapter<CategoryListing.PostViewHolder> {
        String jobid;
        private List<Vehicle> list;
        User user;
        Context context;


        /**
         * Keeps the caller's list by reference, so changes to feedList appear after a notify call;
         * binding uses RideHistory_act.this rather than the stored context.
         */
        public CategoryListing(Context cxt,List<Vehicle> list) {
            this.list = list;
            this.context = cxt;
        }





        @Override
        public int getItemCount() {
            // Reads the shared list's current size; an empty list draws no rows.
            return list.size();
        }

        @Override
        public void onBindViewHolder(final PostViewHolder postViewHolder, int i) {
        // Every bind rewrites all visible row state from data, because a recycled holder still
        // shows whatever the previous booking left in it.
        final   Vehicle data = list.get(i);

            postViewHolder.tvDateTime.setText(data.getJourneydate_time());
            postViewHolder.tvAddress.setText(data.getAddress());
            postViewHolder.tvSatuts.setText(data.getStatus());
            postViewHolder.tvbookingId.setText(data.getBooking_id());
            String str_driverRating = data.getDriver_ratng();
            String str_Status_id = data.getStatus_id();
            Log.d("RATING",String.valueOf(str_driverRating));
            try {
                // A null rating shows as 0.0 stars, and "4.5" shows 4.5 stars. Text that is not a
                // number throws NumberFormatException, which is caught below and shows 0.0 stars,
                // so a recycled row does not keep the previous row's rating.
                float driverrat = data.getDriver_ratng() != null ? Float.valueOf(data.getDriver_ratng()): 0.0f;
                postViewHolder.rbResto.setRating(driverrat);
            }catch (Exception e){
                postViewHolder.rbResto.setRating(0.0f);
            }
            // A recycled row may still carry another status's link, icon, background and animation.
            postViewHolder.tv_ratenow.setVisibility(View.GONE);
            postViewHolder.tvSatuts.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            postViewHolder.tvSatuts.setBackgroundResource(0);
            postViewHolder.tvSatuts.clearAnimation();
            // Text checks come first, so a row whose status text is "Pickup Scheduled" or
            // "Delivered" is styled by text and its status id is never looked at. Otherwise the id
            // picks the background: "5" or "6" gives red, "8" the collected style. Any other id
            // keeps the cleared background.
            if (postViewHolder.tvSatuts.getText().toString().equals("Pickup Scheduled")) {

                // Loaded fresh on each bind; the clearAnimation call above stops it when this
                // holder is reused for a row with another status.
                Animation mAlphaAnimation = AnimationUtils.loadAnimation(RideHistory_act.this, R.anim.fade);
                postViewHolder.tvSatuts.startAnimation(mAlphaAnimation);
                postViewHolder.tvSatuts.setBackgroundResource(R.drawable.bluebutton);

            } else if (postViewHolder.tvSatuts.getText().toString().equals("Delivered")) {
                postViewHolder.tvSatuts.setBackgroundResource(R.drawable.greenbutton);
                // The rate link appears only for delivered bookings, since it was hidden above for
                // every row.
                postViewHolder.tv_ratenow.setVisibility(View.VISIBLE);
                postViewHolder.tvSatuts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_outline, 0, 0, 0);

            } else if (str_Status_id.equals("1")) {
                postViewHolder.tvSatuts.setBackgroundResource(R.drawable.darkgreenbutton);

            } else if (data.getStatus_id().equals("5")) {
                postViewHolder.tvSatuts.setBackgroundResource(R.drawable.redbutton);
            } else if (data.getStatus_id().equals("3")) {

                postViewHolder.tvSatuts.setBackgroundResource(R.drawable.greenbutton);


            } else if (data.getStatus_id().equals("6")) {

                postViewHolder.tvSatuts.setBackgroundResource(R.drawable.redbutton);
            } else if (data.getStatus_id().equals("8")) {

                postViewHolder.tvSatuts.setBackgroundResource(R.drawable.collectedbtn);

            }

            // The listener captures this bind's data, and each re-bind replaces it, so a recycled
            // row opens its current booking and not an earlier one.
            postViewHolder.tvSatuts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status text is read at tap time: only "Pickup Requested" and "Pickup
                    // Scheduled" open Cancel_booking with the booking id, and taps on any other
                    // status do nothing.
                    if (postViewHolder.tvSatuts.getText().toString().equals("Pickup Requested")) {

                        String booking_id = data.getBooking_id();

                        Intent in = new Intent(RideHistory_act.this, Cancel_booking.class);


                        Bundle bundle = new Bundle();

                        bundle.putString("booking_id", booking_id);
                        in.putExtras(bundle);
                        startActivity(in);

                    } else if (postViewHolder.tvSatuts.getText().toString().equals("Pickup Scheduled")) {



                        String booking_id = data.getBooking_id();

                        Intent in = new Intent(RideHistory_act.this, Cancel_booking.class);


                        Bundle bundle = new Bundle();

                        bundle.putString("booking_id", booking_id);
                        in.putExtras(bundle);
                        startActivity(in);



                    }


                }
            });

            // Reachable only while the link is visible, which binding allows just for rows whose
            // status text is "Delivered".
            postViewHolder.tv_ratenow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String booking_id = data.getBooking_id();
                    String driver_id = data.getDriver_id();
                    String Rating_id = data.getRating_id();

                    Intent in = new Intent(RideHistory_act.this, RatingPage.class);


                    Bundle bundle = new Bundle();

                    bundle.putString("booking_id", booking_id);
                    bundle.putString("driver_id", driver_id);
                    bundle.putString("rating_id",Rating_id);
                    in.putExtras(bundle);
                    Log.d("IDS",booking_id + driver_id );
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing RatingPage
                    // in the task, so the rating screen is not stacked a second time.
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);



                }
            });



        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                // attachToRoot is false because RecyclerView adds the row itself; passing parent
                // still gives the row layout params suited to the list.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collectionhistory,parent,false);


            return new PostViewHolder(view);
        }







        /**
         * Looks each child view up once per row so binding does not search the layout again;
         * tvStatus_id, iv_car and mAlphaAnimation are not assigned here.
         */
        public class PostViewHolder extends RecyclerView.ViewHolder {

            protected TextView tvStatus_id;
            protected TextView tvDateTime;
            protected TextView tvAddress;
            protected TextView tvSatuts, tv_ratenow,tvbookingId;
            protected ImageView iv_car;
            private Animation mAlphaAnimation;
            protected AppCompatRatingBar rbResto;
            protected LinearLayout lin_vehicle;

            public PostViewHolder(View itemView) {
                super(itemView);

                tvDateTime = itemView.findViewById(R.id.txt_timedate);
                lin_vehicle = itemView.findViewById(R.id.lin_vehicle);
                tvAddress = itemView.findViewById(R.id.txt_address);
                tvSatuts = itemView.findViewById(R.id.txt_bookingstatus);
                tv_ratenow =itemView.findViewById(R.id.txt_ratenow);
                rbResto = itemView.findViewById(R.id.rbRating);
                tvbookingId =itemView.findViewById(R.id.txt_bookingid);
            }

        }

    }


    /**
     * The pre and post steps run on the main thread and touch views, while doInBackground runs on
     * a worker thread and only returns text.
     */
    class GetVehicleListing extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Please Wait");


        }

        /**
         * Reads the whole body line by line, joins the lines with newlines and trims the result.
         * Any exception returns an empty string, including a connection error or an HTTP error
         * status, where getInputStream throws.
         */
        protected String doInBackground(Void... Str) {
            StringBuilder s = null;
            try {
                // The base address comes from the url_live string resource; for example, user id
                // 12 gives that base followed by booking/user_rides_list/12.
                URL url = new URL(getString(R.string.url_live)+"booking/user_rides_list/"+str_userid);
                Log.d("URl_cat", String.valueOf(url));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                s = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String response = "";
                while ((response = in.readLine()) != null) {
                    s.append(response + "\n");
                }

            } catch (Exception e) {
                return "";
            }

            return s.toString().trim();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // The overlay is hidden before parsing, whatever the outcome, so a parse error cannot
            // leave it covering the list.
            refreshlayout.setVisibility(View.GONE);
            // Cleared first so a new response never appends to old rows; the adapter already
            // holding this list is not notified here.
            feedList.clear();

            // An empty response means the request failed. The list stays empty and only a log line
            // is written; the no-bookings text stays hidden.
            try {
                // first get main array from response
                if (!response.isEmpty()){
                // The body must be a JSON array; an object or any other text throws JSONException,
                // which is caught below and leaves the screen blank.
                JSONArray jsonArray = new JSONArray(response);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);


                            // Gson fills Vehicle fields from the object's keys by name; the
                            // getString call after it throws JSONException when "status" is
                            // missing, which ends the loop early.
                            Vehicle booking = new Gson().fromJson(jsonObject.toString(), Vehicle.class);

                            feedList.add(booking);
                            // After the loop this holds only the last element's status; here it
                            // only feeds the log line.
                            str_status = jsonObject.getString("status");


                            // A new adapter over the same feedList is built and attached on every
                            // pass, so the last one covers all parsed bookings; three items attach
                            // three adapters in turn, and the last shows three rows.
                            catadapter = new CategoryListing(RideHistory_act.this, feedList);

                            catadapter.notifyDataSetChanged();
                            rec_trucklisting = findViewById(R.id.rvCablisting);
                            // Tells the RecyclerView that adapter changes never alter its own
                            // size, so it skips re-measuring itself when items change.
                            rec_trucklisting.setHasFixedSize(true);
                            rec_trucklisting.setAdapter(catadapter);
                            Log.d("test", feedList + booking.getName() + " " +str_status);
                            Log.d("test11", response);


                        }
                    }
                    else {
                        // Shown only for an empty array ("[]"); nothing in this class hides it
                        // again.
                        txt_nobookimg.setVisibility(View.VISIBLE);
                    }
                }

                else {
                    Log.d("test11", response + feedList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Lists the signed-in user's saved bookings from the user_rideswish_list endpoint. Each row shows
 * liner quantities, contents, print colour, extra liners and other-stream details alongside the
 * date, address, status and driver rating. onCreate reads the user id from "save_data" and starts
 * GetVehicleListing, which fetches on a worker thread and then fills feedList and attaches a
 * CategoryListing over it on the main thread. The status label takes no taps here; the only row
 * action is the Rate now link on delivered bookings, which opens RatingPage.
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
 * Inner adapter and task classes reach this activity's views, feedList and startActivity directly.
 */
public class SavedBookinglist extends AppCompatActivity {
    RecyclerView rec_trucklisting;
    String source_latlng,dest_latlng;
    Intent in;
    LinearLayout back;
    FrameLayout refreshlayout;

    TextView tvindicator,txt_nobookimg;
    /**
     * Null until a non-empty result arrives, then replaced by a fresh adapter for each parsed
     * booking.
     */
    CategoryListing catadapter;

    /**
     * str_userid comes from preferences in onCreate; concatenating a missing id into the request
     * path gives the text "null".
     */
    String str_id,str_userid;
    private List<Home> home;
    int vehicle_id;

    String str_status;
    HomeAdapterCAb1 homeAdapter;
    /**
     * Cleared and refilled by the task, and read by reference by the adapter; both access it on
     * the main thread.
     */
    private List<Vehicle> feedList  = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_bookinglist);

        rec_trucklisting = findViewById(R.id.rvCablisting);
        refreshlayout = findViewById(R.id.refreshOverlay);

        tvindicator = findViewById(R.id.tvIndicator);
        txt_nobookimg = findViewById(R.id.booking_text);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        rec_trucklisting.setLayoutManager(mLayoutManager);
        // homeAdapter is never assigned in this class, so no rows can draw until the task attaches
        // a CategoryListing.
        rec_trucklisting.setAdapter(homeAdapter);
        SharedPreferences saveData = getSharedPreferences("save_data", Context.MODE_PRIVATE);
        str_userid = saveData.getString("id",null);

        // Runs after the overlay and indicator are found, because onPreExecute uses them
        // immediately on this thread.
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
         * Holds the caller's list by reference, so feedList changes show after a notify; binding
         * uses SavedBookinglist.this, not the stored context.
         */
        public CategoryListing(Context cxt,List<Vehicle> list) {
            this.list = list;
            this.context = cxt;
        }





        @Override
        public int getItemCount() {
            // Reads the shared list's current size, so an empty list shows no rows.
            return list.size();
        }

        @Override
        public void onBindViewHolder(final PostViewHolder holder, int i) {
            // Each bind resets everything it displays from data, since a recycled holder keeps the
            // previous booking's values.
            final  Vehicle data = list.get(i);

            holder.tvDateTime.setText(data.getJourneydate_time());
            holder.tvAddress.setText(data.getAddress());
            holder.tvSatuts.setText(data.getStatus());
            holder.tvbookingId.setText(data.getBooking_id());
            // Liner and stream values are copied from Vehicle onto the row as the getters return
            // them, with no formatting.
            holder.tvlargelinerqty.setText(data.getLarge_linner_qty());
            holder.tvlargelinearcont.setText(data.getLarge_linner_contest());
            holder.tvlargecolor.setText(data.getLarge_liner_print_color());
            holder.tvmoreliner.setText(data.getLarge_linner_more_needed());
            holder.tvsmallqty.setText(data.getMini_linner_qty());
            holder.smallcontents.setText(data.getMini_linner_contest());
            holder.tvother.setText(data.getOther_stream());
            String str_driverRating = data.getDriver_ratng();
            String str_Status_id = data.getStatus_id();
            Log.d("RATING",String.valueOf(str_driverRating));

            try {
                // A null rating becomes 0.0, and "3" becomes 3 stars. A non-numeric value throws
                // NumberFormatException, which is caught below and shows 0.0, so a recycled row does
                // not keep the previous row's rating.
                float driverrat = data.getDriver_ratng() != null ? Float.valueOf(data.getDriver_ratng()): 0.0f;
                holder.rbResto.setRating(driverrat);
            }catch (Exception e){
                holder.rbResto.setRating(0.0f);
            }
            // A recycled row may still carry another status's link, icon, background and animation.
            holder.tv_ratenow.setVisibility(View.GONE);
            holder.tvSatuts.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.tvSatuts.setBackgroundResource(0);
            holder.tvSatuts.clearAnimation();
            // Text checks run before id checks, so "Pickup Scheduled" and "Delivered" rows are
            // styled by text alone. Otherwise the status id chooses the background: "1" dark
            // green, "3" green, "5" and "6" red, "8" collected. Other ids keep the cleared
            // background.
            if (holder.tvSatuts.getText().toString().equals("Pickup Scheduled")) {

                // A new fade is started on each matching bind, and the clearAnimation call above
                // stops it when the holder moves to another status.
                Animation mAlphaAnimation = AnimationUtils.loadAnimation(SavedBookinglist.this, R.anim.fade);
                holder.tvSatuts.startAnimation(mAlphaAnimation);
                holder.tvSatuts.setBackgroundResource(R.drawable.bluebutton);

            } else if (holder.tvSatuts.getText().toString().equals("Delivered")) {
                holder.tvSatuts.setBackgroundResource(R.drawable.greenbutton);
                // Only delivered rows get the rate link, because it is hidden above for every row
                // first.
                holder.tv_ratenow.setVisibility(View.VISIBLE);
                holder.tvSatuts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_outline, 0, 0, 0);

            } else if (str_Status_id.equals("1")) {
                holder.tvSatuts.setBackgroundResource(R.drawable.darkgreenbutton);

            } else if (data.getStatus_id().equals("5")) {
                holder.tvSatuts.setBackgroundResource(R.drawable.redbutton);
            } else if (data.getStatus_id().equals("3")) {

                holder.tvSatuts.setBackgroundResource(R.drawable.greenbutton);


            } else if (data.getStatus_id().equals("6")) {

                holder.tvSatuts.setBackgroundResource(R.drawable.redbutton);
            } else if (data.getStatus_id().equals("8")) {

                holder.tvSatuts.setBackgroundResource(R.drawable.collectedbtn);

            }



        // Captures this bind's data, and re-binding swaps the listener, so the link always refers
        // to the booking now in the row.
        holder.tv_ratenow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String booking_id = data.getBooking_id();
                    String driver_id = data.getDriver_id();
                    String Rating_id = data.getRating_id();

                    Intent in = new Intent(SavedBookinglist.this, RatingPage.class);


                    Bundle bundle = new Bundle();

                    bundle.putString("booking_id", booking_id);
                    bundle.putString("driver_id", driver_id);
                    bundle.putString("rating_id",Rating_id);
                    in.putExtras(bundle);
                    Log.d("IDS",booking_id + driver_id );
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing RatingPage in the task has the
                    // activities above it closed, so a second rating screen is not stacked.
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);

                }
            });

        }




        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                    // Rows use item_bookinghistory; parent is passed for layout params while
                    // RecyclerView adds the view itself (attachToRoot false).
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookinghistory,parent,false);


            return new PostViewHolder(view);
        }







        /**
         * Finds each child view once per row for fast binding; tvStatus_id, iv_car and
         * mAlphaAnimation are not assigned here.
         */
        public class PostViewHolder extends RecyclerView.ViewHolder {

            protected TextView tvStatus_id;
            protected TextView tvDateTime;
            protected TextView tvAddress;
            protected TextView tvSatuts, tv_ratenow,tvbookingId,tvlargelinerqty,tvlargelinearcont,tvlargecolor,
                                tvmoreliner,tvsmallqty,smallcontents,tvother;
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
                tvlargelinerqty =itemView.findViewById(R.id.large_linner_qty);
                tvlargelinearcont =itemView.findViewById(R.id.large_linner_contest);
                tvlargecolor =itemView.findViewById(R.id.large_liner_print_color);
                tvmoreliner =itemView.findViewById(R.id.large_linner_more_needed);
                tvsmallqty =itemView.findViewById(R.id.mini_linner_qty);
                smallcontents =itemView.findViewById(R.id.mini_linner_contest);
                tvother =itemView.findViewById(R.id.other_stream);
            }

        }

    }


    /**
     * onPreExecute and onPostExecute run on the main thread and change views; doInBackground runs
     * on a worker thread and only returns the body text.
     */
    class GetVehicleListing extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Please Wait");


        }

        /**
         * Reads the body line by line, joins the lines with newlines and trims. Any exception,
         * such as no connection or an HTTP error status that makes getInputStream throw, yields an
         * empty string.
         */
        protected String doInBackground(Void... Str) {
            StringBuilder s = null;
            try {
                // The url_live string resource gives the base; for example, user id 7 yields that
                // base followed by booking/user_rideswish_list/7.
                URL url = new URL(getString(R.string.url_live)+"booking/user_rideswish_list/"+str_userid);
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

            // Hidden before parsing starts, so the overlay goes away even when parsing then fails.
            refreshlayout.setVisibility(View.GONE);
            // Emptied first so old rows never mix with new ones; an adapter already attached over
            // this list is not told about the change.
            feedList.clear();

            // An empty string signals a failed request. The list stays empty, only a log line is
            // written, and the no-bookings text is not shown.
            try {
                // first get main array from response
                if (!response.isEmpty()){
                    // Anything other than a JSON array throws JSONException, caught below, so the
                    // list stays blank.
                    JSONArray jsonArray = new JSONArray(response);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);


                            // Gson maps keys onto Vehicle fields by name; the following getString
                            // throws JSONException when "status" is absent, ending the loop early.
                            Vehicle booking = new Gson().fromJson(jsonObject.toString(), Vehicle.class);

                            feedList.add(booking);
                            // Once the loop finishes this holds only the last element's status,
                            // which is used only in the log.
                            str_status = jsonObject.getString("status");


                            // Each pass builds and attaches a new adapter over the same feedList,
                            // so the last covers every parsed booking; two items attach two
                            // adapters, the second showing both rows.
                            catadapter = new CategoryListing(SavedBookinglist.this, feedList);

                            catadapter.notifyDataSetChanged();
                            rec_trucklisting = findViewById(R.id.rvCablisting);
                            // Declares that item changes never change the RecyclerView's own size,
                            // so it does not re-measure itself on updates.
                            rec_trucklisting.setHasFixedSize(true);
                            rec_trucklisting.setAdapter(catadapter);
                            Log.d("test", feedList + booking.getName() + " " +str_status);
                            Log.d("test11", response);


                        }
                    }
                    else {
                        // Shown only when the array is empty ("[]"), and nothing in this class
                        // hides it again.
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

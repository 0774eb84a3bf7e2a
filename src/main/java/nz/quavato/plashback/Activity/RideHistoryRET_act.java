/*
 * Lists the signed-in user's bookings. onCreate reads the user id from the save_data preferences
 * and calls getUserList, which asks a Retrofit service for that user's Vehicle records. When a
 * list arrives, it installs a CategoryListing adapter over it; otherwise it shows the no-booking
 * text. Each row shows the date, address, status, booking id and driver rating, and colours the
 * status by its text or status id. A Pickup Requested status opens the cancel screen, and
 * delivered rows offer a rate link that opens RatingPage with the booking, driver and rating ids.
 */
package nz.quavato.plashback.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import nz.quavato.plashback.Adapter.HomeAdapterCAb1;
import nz.quavato.plashback.DataObject.User;
import nz.quavato.plashback.DataObject.Vehicle;
import nz.quavato.plashback.Model.Home;
import nz.quavato.plashback.R;
import nz.quavato.plashback.RequestInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RideHistoryRET_act extends AppCompatActivity {

    private List<Home> home;
    RecyclerView rec_trucklisting;
    HomeAdapterCAb1 homeAdapter;
    String str_id, str_status, str_userid;
    private LinearLayoutManager layoutManager;
    private List<Vehicle> feedList = new ArrayList<>();
    CategoryListing catadapter;
    FrameLayout refreshlayout;
    TextView tvindicator, txt_nobookimg;
    Intent in;
    int vehicle_id;
    LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_history_act);

        rec_trucklisting = findViewById(R.id.rvCablisting);
        refreshlayout = findViewById(R.id.refreshOverlay);
        tvindicator = findViewById(R.id.tvIndicator);
        txt_nobookimg = findViewById(R.id.booking_text);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rec_trucklisting.setLayoutManager(manager);
        // The list has no items until the response arrives; the callback then replaces both this
        // layout manager and this adapter.
        rec_trucklisting.setAdapter(homeAdapter);

        SharedPreferences sharedPreferences = getSharedPreferences("save_data", MODE_PRIVATE);
        str_userid = sharedPreferences.getString("id", null);
        // Needs a saved id: Log.d throws when its message is null, so a missing id stops onCreate
        // here.
        Log.d("ID", str_userid);

        getUserList();
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Holds the last list received; the adapter is given this same list reference.
     */
    private List<Vehicle> userList = null;

    private void getUserList() {
        refreshlayout.setVisibility(View.VISIBLE);
        tvindicator.setText("Please Wait");
        Log.i("autolog", "getUserList");
        try {
            // Retrofit rejects a base URL whose path does not end in a slash; that failure would
            // land in the catch below.
            String url = getString(R.string.url_live) + "booking/user_rides_list/";
            Log.i("autolog", url);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            Log.i("autolog", "build();");
            // enqueue runs the call off the main thread, and on Android Retrofit delivers
            // onResponse and onFailure on the main thread, so both callbacks can touch views
            // directly.
            retrofit.create(RequestInterface.class).getUserData(str_userid).enqueue(new Callback<List<Vehicle>>() {
                @Override
                public void onResponse(Call<List<Vehicle>> call, Response<List<Vehicle>> response) {
                    // Hidden first, so the overlay clears whatever the response held.
                    refreshlayout.setVisibility(View.GONE);
                    // An error status, or a body that is no list, gives a null body.
                    if (response != null && response.body() != null) {
                        Log.i("autolog", "onResponse");

                        Log.w("JSON RESPONSE> ", new Gson().toJson(response.body()));
                        userList = response.body();

                        Log.i("autolog", "List<User> userList = response.body();");

                        layoutManager = new LinearLayoutManager(RideHistoryRET_act.this);

                        rec_trucklisting.setLayoutManager(layoutManager);
                        // A new layout manager and adapter replace the ones set in onCreate each
                        // time a list arrives.
                        rec_trucklisting.setAdapter(new CategoryListing(RideHistoryRET_act.this, userList));

                    } else {
                        // Only the no-booking text is revealed; the list keeps whatever adapter it
                        // already had.
                        txt_nobookimg.setVisibility(View.VISIBLE);
                        Toast.makeText(RideHistoryRET_act.this, "Plasback", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<Vehicle>> call, Throwable throwable) {
                    // A network failure hides the overlay but, unlike an empty response, does not
                    // show the no-booking text.
                    refreshlayout.setVisibility(View.GONE);
                    Log.i("autolog", throwable.getMessage());
                }
            });
        } catch (Exception ex) {
            // Errors while building the client are only logged, and the overlay shown above stays
            // visible in that case.
            Log.i("autolog", "Exception");
        }
    }

    /**
     * Binds each Vehicle to a history row; the list is kept by reference, and its size is the item
     * count, so it must be non-null.
     */
    public class CategoryListing extends RecyclerView.Adapter<CategoryListing.PostViewHolder> {
        private List<Vehicle> list;
        String jobid;
        User user;
        Context context;

        public CategoryListing(Context context, List<Vehicle> list) {

            this.list = list;
            this.context = context;

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final PostViewHolder postViewHolder, int i) {

            final Vehicle item = list.get(i);

            postViewHolder.tvDateTime.setText("Booking Date: " + item.getJourneydate_time());
            postViewHolder.tvAddress.setText(item.getAddress());
            postViewHolder.tvSatuts.setText(item.getStatus());
            postViewHolder.tvbookingId.setText(item.getBooking_id());

            String rating = item.getDriver_ratng();
            String status_idd = item.getStatus_id();

            Log.d("RATING", String.valueOf(rating));
            try {
                // A null rating shows zero stars, "4.5" shows four and a half, and text that is
                // not a number, such as "n/a", makes Float.valueOf throw, which also falls back to
                // zero.
                float str_rating = item.getDriver_ratng() != null ? Float.valueOf(item.getDriver_ratng()) : 0;
                postViewHolder.rbResto.setRating(str_rating);
            } catch (Exception ex) {
                postViewHolder.rbResto.setRating(0);
            }
            // A recycled row may still carry another status's link, background and animation.
            postViewHolder.tv_ratenow.setVisibility(View.GONE);
            postViewHolder.tvSatuts.setBackgroundResource(0);
            postViewHolder.tvSatuts.clearAnimation();


            // The status is matched first by its displayed text, then by status id, so a row
            // showing Pickup Scheduled or Delivered never reaches the id checks. Ids 5 and 6 show
            // red, 3 green and 1 dark green; any other id keeps the cleared background.
            if (postViewHolder.tvSatuts.getText().toString().equals("Pickup Scheduled")) {
                final Animation animationFadeIn = AnimationUtils.loadAnimation(RideHistoryRET_act.this, R.anim.fade);

                postViewHolder.tvSatuts.startAnimation(animationFadeIn);
                postViewHolder.tvSatuts.setBackgroundResource(R.drawable.bluebutton);
            } else if (postViewHolder.tvSatuts.getText().toString().equals("Delivered")) {
                // Only delivered rows reveal the rating bar and the rate-now link.
                postViewHolder.rbResto.setVisibility(View.VISIBLE);
                postViewHolder.tvSatuts.setBackgroundResource(R.drawable.greenbutton);
                postViewHolder.tv_ratenow.setVisibility(View.VISIBLE);

            } else if (status_idd.equals("1")) {
                postViewHolder.tvSatuts.setBackgroundResource(R.drawable.darkgreenbutton);
            } else if (item.getStatus_id().equals("5")) {
                postViewHolder.tvSatuts.setBackgroundResource(R.drawable.redbutton);
            } else if (item.getStatus_id().equals("3")) {
                postViewHolder.tvSatuts.setBackgroundResource(R.drawable.greenbutton);
            } else if (item.getStatus_id().equals("6")) {
                postViewHolder.tvSatuts.setBackgroundResource(R.drawable.redbutton);
            }

            // Set on every row but acts only when the shown status is Pickup Requested; it reads
            // the view's text at click time, while the booking id comes from the item captured at
            // bind time.
            postViewHolder.tvSatuts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (postViewHolder.tvSatuts.getText().toString().equals("Pickup Requested")) {

                        String booking_id = item.getBooking_id();

                        Intent intent = new Intent(RideHistoryRET_act.this, Cancel_booking.class);
                        Bundle b = new Bundle();
                        b.putString("booking_id", booking_id);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
            });

            // Attached on every row, though the link is visible only on delivered ones; it passes
            // the three ids that RatingPage reads from its extras.
            postViewHolder.tv_ratenow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String booking_id = item.getBooking_id();
                    String driver_id = item.getDriver_id();
                    String rating_id = item.getRating_id();

                    Intent intent = new Intent(RideHistoryRET_act.this, RatingPage.class);
                    Bundle b = new Bundle();
                    b.putString("booking_id", booking_id);
                    b.putString("driver_id", driver_id);
                    b.putString("rating_id", rating_id);
                    intent.putExtras(b);
                    Log.d("IDS", booking_id + driver_id);
                    // If a RatingPage is already in the task, the activities above it are closed
                    // and it receives this intent; otherwise a new one starts.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Inflated against the parent without attaching, so the row gets the parent's layout
            // params and the RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collectionhistory, parent, false);
            return new PostViewHolder(itemView);
        }


        /**
         * Looks up a row's views once, when the row is inflated, so each bind only sets values on
         * them.
         */
        public class PostViewHolder extends RecyclerView.ViewHolder {
            protected TextView tvDateTime, tvAddress, tvSatuts, tvStatus_id, tvbookingId, tv_ratenow;
            protected ImageView iv_car;
            protected AppCompatRatingBar rbResto;
            protected LinearLayout lin_vehicle;
            private Animation mAlphaAnimation;

            public PostViewHolder(View itemView) {
                super(itemView);

                tvDateTime = itemView.findViewById(R.id.txt_timedate);
                lin_vehicle = itemView.findViewById(R.id.lin_vehicle);
                tvAddress = itemView.findViewById(R.id.txt_address);
                tvSatuts = itemView.findViewById(R.id.txt_bookingstatus);
                tv_ratenow = itemView.findViewById(R.id.txt_ratenow);
                rbResto = itemView.findViewById(R.id.rbRating);
                tvbookingId = itemView.findViewById(R.id.txt_bookingid);
            }
        }
    }
}

/*
 * Lists the vehicles of one category fetched from the server and opens a booking screen for the
 * vehicle the user taps. onCreate reads the category id and the source and destination strings
 * from the launching intent, then starts GetVehicleListing. That task downloads the list off the
 * main thread and, back on the main thread, turns each JSON element into a Vehicle in feedList.
 * CategoryListing is bound to that same feedList and draws one row per Vehicle. Tapping a row
 * passes that row's id, plus the source and destination strings, on to CabListingbook_act. The
 * wait overlay is shown before the download and hidden when its result arrives.
 */
package nz.quavato.plashback.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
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

public class Cablisting_act extends AppCompatActivity {
    RecyclerView rec_trucklisting;
    /**
     * Holds the id text of the most recently tapped row; it is written only in the row click
     * handler.
     */
    String str_id;
    HomeAdapterCAb1 homeAdapter;
    CategoryListing catadapter;
    /**
     * Shared with CategoryListing by reference: the adapter keeps this very list, so clearing or
     * adding here changes what it shows.
     */
    private List<Vehicle> feedList = new ArrayList<>();
    private List<Home> home;
    Intent in;
    FrameLayout refreshlayout;
    TextView tvindicator;

    /**
     * Category id from the "vehicleid" extra; getInt gives 0 when the extra is absent, and the
     * value is appended to the request path.
     */
    int vehicle_id;
    LinearLayout back;
    /**
     * Passed through unchanged to the booking screen as "source_loc" and "destination_loc".
     */
    String source_latlng, dest_latlng;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cablisting_act);
        rec_trucklisting = findViewById(R.id.rvCablisting);
        refreshlayout = findViewById(R.id.refreshOverlay);
        tvindicator = findViewById(R.id.tvIndicator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(Cablisting_act.this, RecyclerView.VERTICAL, false);
        rec_trucklisting.setLayoutManager(layoutManager);
        rec_trucklisting.setAdapter(homeAdapter);

        // The intent must carry extras: getExtras returns null for an intent started without any,
        // and the reads below would then throw.
        Bundle extras = getIntent().getExtras();
        vehicle_id = extras.getInt("vehicleid");
        source_latlng = extras.getString("source");
        dest_latlng = extras.getString("destination");
        // Runs the download asynchronously; its onPostExecute fills the list on the main thread.
        new GetVehicleListing().execute();
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches the category's vehicle list as text in the background and parses it on the main
     * thread; an empty string covers both a failed request and no data.
     */
    class GetVehicleListing extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Please Wait");

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            refreshlayout.setVisibility(View.GONE);
            // Clearing first means each run replaces, rather than adds to, the rows from a
            // previous run.
            feedList.clear();
            try {
                // doInBackground returns "" on any exception, so a network failure and an empty
                // body both end here with the toast.
                if (result.isEmpty()) {
                    Toast.makeText(Cablisting_act.this, "No Cabs Found", Toast.LENGTH_SHORT).show();
                } else {

                    // The body must be a JSON array; an object or malformed text throws
                    // JSONException, which is only logged and leaves the list filled as far as
                    // parsing got. For example, [{...},{...}] yields two Vehicles and two rows.
                    JSONArray jArray = new JSONArray(result);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        // Gson copies the element's fields onto a new Vehicle; fields missing from
                        // the element keep their default values.
                        Vehicle item = new Gson().fromJson(jObject.toString(), Vehicle.class);
                        feedList.add(item);
                        // A new adapter wrapping the same feedList is built and attached for every
                        // element, so after the loop the RecyclerView shows all the items added.
                        catadapter = new CategoryListing(feedList, Cablisting_act.this);
                        catadapter.notifyDataSetChanged();
                        rec_trucklisting = findViewById(R.id.rvCablisting);
                        rec_trucklisting.setHasFixedSize(true);

                        rec_trucklisting.setAdapter(catadapter);
                        Log.d("test", item.getId() + " " + item.getName() + " ");
                        Log.d("test11", result);

                    }
                }
            } catch (
                    JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                // The request path is the url_live string resource plus the category id; for
                // example, id 3 gives .../vehicle/vehicle_list_by_cat_id/3.
                URL url = new URL(getString(R.string.url_live) + "vehicle/vehicle_list_by_cat_id/" + vehicle_id);
                Log.d("URl_cat", String.valueOf(url));
                HttpURLConnection urlConnection = (HttpURLConnection)
                        url.openConnection();
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String json;
                // Lines are rejoined with newlines and the whole is trimmed, so an all-whitespace
                // body becomes "" and is treated as no cabs.
                while ((json = br.readLine()) != null) {
                    sb.append(json + "\n");
                }
                return sb.toString().trim();
            } catch (Exception e) {
                return "";
            }
        }
    }


    /**
     * Adapter over the shared Vehicle list; each row shows the vehicle's fields and, on tap,
     * starts the booking screen for that vehicle.
     */
    public class CategoryListing extends RecyclerView.Adapter<CategoryListing.PostViewHolder> {

        private List<Vehicle> list;
        Context context;
        User user;
        String jobid;

        public CategoryListing(List<Vehicle> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final PostViewHolder postViewHolder, int i) {
            Vehicle cb = list.get(i);
            postViewHolder.tvName.setText(cb.getName());
            postViewHolder.tvVehicleid.setText(cb.getId());
            postViewHolder.tvdisplayname.setText(cb.getDisplayname());
            // Labels are built by concatenation; for example, a max capacity of 500 shows as
            // "Payload 500 kg".
            postViewHolder.bt_capacity.setText("Payload " + cb.getMax_capacity() + " kg");
            postViewHolder.bt_cargo.setText("Cargo Box " + cb.getCargo_box());
            postViewHolder.bt_waittime.setText("Time "+ cb.getWait_time());
            postViewHolder.bt_prce.setText("$ " + cb.getTotalprice());

            postViewHolder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            postViewHolder.lin_vehicle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read back from the row's id TextView rather than from cb, so what
                    // is passed is whatever text onBindViewHolder set there.
                    str_id = postViewHolder.tvVehicleid.getText().toString();
                    Intent intent= new Intent(Cablisting_act.this, CabListingbook_act.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Vehicle_id", str_id);
                    bundle.putString("source_loc", source_latlng);
                    bundle.putString("destination_loc", dest_latlng);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            // Disk and memory caching are both disabled, so the image is fetched again each time a
            // row is bound; dontAnimate stops the fade-in when it appears.
            Glide.with(Cablisting_act.this).load(cb.getImage())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate())
                    .into(postViewHolder.ivImage);
        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the layout params from item_cablisting apply.
            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.item_cablisting, viewGroup, false);

            return new PostViewHolder(itemView);
        }

        /**
         * Looks up each row's views once, when the holder is created, so binding only has to set
         * their contents.
         */
        public class PostViewHolder extends RecyclerView.ViewHolder {

            protected TextView tvName;
            protected TextView tvVehicleid;
            protected TextView tvdisplayname;
            TextView bt_capacity, bt_cargo, bt_waittime, bt_prce;
            protected LinearLayout lin_vehicle;
            protected ImageView ivImage;

            public PostViewHolder(View v) {
                super(v);
                tvName = v.findViewById(R.id.service_title);
                lin_vehicle = v.findViewById(R.id.lin_vehicle);
                tvVehicleid = v.findViewById(R.id.id);
                tvdisplayname = v.findViewById(R.id.name);
                bt_capacity = v.findViewById(R.id.capacity);
                bt_cargo = v.findViewById(R.id.cargo_box);
                bt_waittime = v.findViewById(R.id.wait_time);
                bt_prce = v.findViewById(R.id.totalprice);
                ivImage = v.findViewById(R.id.service_image);
            }
        }
    }
}

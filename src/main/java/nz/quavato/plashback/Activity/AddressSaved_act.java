/*
 * Keeps a user's saved addresses in step with a server: it lists them, adds, edits and deletes
 * them, and marks one as the default. onCreate reads the user id from the save_data preferences,
 * pre-fills the add form from intent extras, and starts GetAllCategory to load the list and
 * GetProfileDetail to load the contact number. Every task except EditAddress shows the
 * refreshlayout overlay before its request and hides it in onPostExecute. A tapped list row stores
 * its id in address_id, which GetAddressDetail, DeleteAddress, EditAddress and UpdateAddress read.
 * Adding, updating and deleting end by reloading the list through GetAllCategory.
 */
package nz.quavato.plashback.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import nz.quavato.plashback.Connectivity.RestClient;
import nz.quavato.plashback.DataObject.User;
import nz.quavato.plashback.DataObject.Vehicle;
import nz.quavato.plashback.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner tasks and the adapter read and write this activity's fields directly, so request
 * parameters such as the user id, the chosen address id and the form texts pass between classes
 * through these fields rather than through arguments.
 */
public class AddressSaved_act extends AppCompatActivity {
    LinearLayout back;
    /**
     * The edt_ fields make up the add form, and the edt1_ fields together with edt_supplyno1 make
     * up the edit form that attemptUpdateAddress reads.
     */
    EditText edt_name, edt_supplyno, edt_supplyno1, edt_contact, edt_pincode, edt_locality, edt_address, edt_city;
    EditText edt1_name, edt1_contact, edt1_pincode, edt1_locality, edt1_address, edt1_city;

    /**
     * These three containers are switched between VISIBLE and GONE by the buttons, the row
     * listeners and the finishing tasks, so that the add form, the edit form or the saved list is
     * shown.
     */
    LinearLayout lin_address, lin_adresslisting, lin_editaddress;

    CardView cvLayoutnewaddress, showaddresslayout;
    TextView btn_adress, btn_address1, tvindicator;

    Context context;
    /**
     * A single Intent field is reused for each navigation to Home_act or Dragablemap_loc.
     * UpdateAddress's dialog builds a local one instead.
     */
    Intent in;
    /**
     * id is the user id from preferences, added to every request path or body. address_id is set
     * by a row listener just before the edit, delete and default tasks read it.
     */
    String s1, s2, s3, s4, s5, id, address_id;
    /**
     * contact is filled by GetProfileDetail, postcode and city come from the intent extras, and
     * title holds the last message that DeleteAddress parsed, which its result dialog shows.
     */
    String contact, postcode, city, title;
    Button btn_saveaddress, btn_editaddress;
    EditText edt_streetno, edt_road, edt_suburb, edt_country;
    FrameLayout refreshlayout;
    RecyclerView rec_listing;
    /**
     * GetAllCategory creates this adapter; until that first happens it is null, which the clearing
     * code checks for.
     */
    CategoryListing catadapter;
    /**
     * The adapter keeps this same list reference, so clearing or refilling it here changes what
     * the RecyclerView shows once it is notified.
     */
    private List<Vehicle> feedList = new ArrayList<>();

    /**
     * Binds every view before any listener or task can use it, and sets context before the tasks
     * that build dialogs from it are started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_saved_act);
        back = findViewById(R.id.back);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing Home_act to the front and closes the
        // activities above it, this one included, instead of stacking a new copy.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                in = new Intent(getApplicationContext(), Home_act.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            }
        });

        lin_address = findViewById(R.id.lin_addressform);
        btn_adress = findViewById(R.id.btn_address);
        btn_address1 = findViewById(R.id.btn_address1);
        edt_name = findViewById(R.id.edt_name);
        edt_supplyno = findViewById(R.id.edt_supplyNO);
        edt_supplyno1 = findViewById(R.id.edt_supplyNO1);

        edt_contact = findViewById(R.id.edt_contact);
        edt_pincode = findViewById(R.id.edt_pincode);
        edt_locality = findViewById(R.id.edt_locality);
        edt_address = findViewById(R.id.edt_addess);
        edt_city = findViewById(R.id.edt_city);


        edt1_name = findViewById(R.id.edt1_name);
        edt1_contact = findViewById(R.id.edt1_contact);
        edt1_pincode = findViewById(R.id.edt1_pincode);
        edt1_locality = findViewById(R.id.edt1_locality);
        edt1_address = findViewById(R.id.edt1_addess);
        edt1_city = findViewById(R.id.edt1_city);
        lin_adresslisting = findViewById(R.id.lin_address_listing);

        btn_saveaddress = findViewById(R.id.btn_saveaddress);
        btn_editaddress = findViewById(R.id.btn_saveaddress1);
        refreshlayout = findViewById(R.id.refreshOverlay);
        tvindicator = findViewById(R.id.tvIndicator);
        rec_listing = findViewById(R.id.home_recy);
        lin_editaddress = findViewById(R.id.lin_addressformEdit);
        // street_name, road, subrub, country;
        edt_streetno = findViewById(R.id.edt_street);
        edt_suburb = findViewById(R.id.edt_suburb);
        edt_road = findViewById(R.id.edt_road);
        edt_country = findViewById(R.id.edt_country);

        showaddresslayout = findViewById(R.id.showaddresslayout);
        cvLayoutnewaddress = findViewById(R.id.cvLayoutnewaddress);


        // RegisterAdress, UpdateAddress and the dialogs use context, so it has to be assigned
        // before the tasks below are executed.
        context = this;

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rec_listing.setLayoutManager(llm);
        // When no id is stored, id is null and string concatenation puts the text null into every
        // request URL that uses it.
        SharedPreferences pref = getSharedPreferences("save_data", MODE_PRIVATE);
        id = pref.getString("id", null);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        Drawable verticalDivider = ContextCompat.getDrawable(this, R.drawable.divider);
        dividerItemDecoration.setDrawable(verticalDivider);
        // Starts the first list load. Its onPostExecute creates and attaches the adapter, because
        // none is set here.
        new GetAllCategory().execute();


        // Shows the add form and hides the edit form. The saved list container is left as it is.
        btn_adress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lin_address.setVisibility(View.VISIBLE);
                lin_editaddress.setVisibility(View.GONE);
            }
        });
        // Opens the map screen with the clear-top flag. The location extras read below are
        // expected when this activity is started again with them.
        btn_address1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                in = new Intent(getApplicationContext(), Dragablemap_loc.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            }
        });
        // Each of these two cards shows one of the listing and the add form and hides the other.
        // The edit form is left as it is.
        showaddresslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lin_adresslisting.setVisibility(View.VISIBLE);
                lin_address.setVisibility(View.GONE);
            }
        });
        cvLayoutnewaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lin_address.setVisibility(View.VISIBLE);
                lin_adresslisting.setVisibility(View.GONE);
            }
        });
        // Without extras, getExtras returns null and the first getString throws
        // NullPointerException. The empty catch then skips the pre-fill, saved_lat and saved_lng
        // keep "0", and values already assigned before a throw stay set.
        Bundle b = getIntent().getExtras();
        try {
            str_address = b.getString("address");
            saved_lat = b.getString("lat");
            saved_lng = b.getString("lng");
            postcode = b.getString("postcode");
            city = b.getString("city");
            Log.d("ADRESS", str_address);

            edt_address.setText(str_address);
            edt_pincode.setText(postcode);
            edt_city.setText(city);
            Log.d("ADDRESS", str_address);

        } catch (NullPointerException e) {

        }
        // Both save buttons only start validation. A request is sent only when every required
        // field holds text.
        btn_saveaddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSavedAddress();
            }
        });
        btn_editaddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptUpdateAddress();
            }
        });

        // Loads the profile so that the add form's contact field starts with the user's stored
        // number.
        new GetProfileDetail().execute();
    }

    /**
     * These fields are written by attemptSavedAddress and read later by
     * RegisterAdress.doInBackground for address, street_name, road, subrub and country. They must
     * still hold the validated values when that task runs.
     */
    String str_street, str_road, str_suburb, str_country, str_address;

    /**
     * Validates the add form. Name, contact, address, street, suburb and country are required,
     * while pincode, locality, road, city and supply number may be empty. Only four fields have
     * their previous errors reset first.
     */
    private void attemptSavedAddress() {

        edt_name.setError(null);
        edt_contact.setError(null);
        edt_locality.setError(null);
        edt_address.setError(null);
        String str_city = edt_city.getText().toString();
        String name = edt_name.getText().toString();
        String phn = edt_contact.getText().toString();
        String code = edt_pincode.getText().toString();
        String locality = edt_locality.getText().toString();
        String adress = edt_address.getText().toString();
        // str_address and the four str_ fields below are written before validation, so they hold
        // the latest form text even when validation fails.
        str_address = adress;
        String Suplly_txt = edt_supplyno.getText().toString();

        str_street = edt_streetno.getText().toString();
        str_road = edt_road.getText().toString();
        str_suburb = edt_suburb.getText().toString();
        str_country = edt_country.getText().toString();


        // Every failing check overwrites focusView, so focus lands on the last failing field in
        // check order. For example, with name and country empty, both show errors and country
        // receives focus.
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(name)) {
            edt_name.setError("This field is required");
            focusView = edt_name;
            cancel = true;
        }

        if (TextUtils.isEmpty(phn)) {
            edt_contact.setError("This field is required");
            focusView = edt_contact;
            cancel = true;
        }
        if (TextUtils.isEmpty(adress)) {
            edt_address.setError("This field is required");
            focusView = edt_address;
            cancel = true;
        }

        if (TextUtils.isEmpty(str_street)) {
            edt_streetno.setError("This field is required");
            focusView = edt_streetno;
            cancel = true;
        }
        if (TextUtils.isEmpty(str_suburb)) {
            edt_suburb.setError("This field is required");
            focusView = edt_suburb;
            cancel = true;
        }
        if (TextUtils.isEmpty(str_country)) {
            edt_country.setError("This field is required");
            focusView = edt_country;
            cancel = true;
        }

        // cancel turns true only together with an assignment to focusView, so focusView is never
        // null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            Log.d("Address", name + phn+ Suplly_txt + code
                    + locality + str_street + str_city + str_road + str_suburb + str_country + saved_lat + saved_lng);
            // The constructor takes city after country, and the address text is not passed at all.
            // The task reads it from str_address.
            new RegisterAdress(name, phn,
                    Suplly_txt, code, locality, str_street,
                    str_road, str_suburb, str_country, str_city, saved_lat,
                    saved_lng).execute();
        }
    }

    /**
     * The add request sends these coordinates. Without location extras they go out as the string
     * "0".
     */
    String saved_lat = "0", saved_lng = "0";

    /**
     * The coordinates of the address loaded into the edit form, which the update sends back.
     */
    String edit_lat, edit_lng;

    /**
     * Validates the edit form. Name, contact, pincode, address and city are required, while
     * locality and supply number may be empty. The coordinates sent are those of the loaded
     * address, edit_lat and edit_lng.
     */
    private void attemptUpdateAddress() {

        // Unlike the add form, all six edit fields have their errors cleared before the new checks
        // run.
        edt1_name.setError(null);
        edt1_contact.setError(null);
        edt1_pincode.setError(null);
        edt1_locality.setError(null);
        edt1_address.setError(null);
        edt1_city.setError(null);
        String name = edt1_name.getText().toString();
        String phn = edt1_contact.getText().toString();
        String code = edt1_pincode.getText().toString();
        String locality = edt1_locality.getText().toString();
        String adress = edt1_address.getText().toString();
        String city = edt1_city.getText().toString();
        // The supply number comes from edt_supplyno1, the supply field of the edit form, and may
        // be empty.
        String Supply_txt = edt_supplyno1.getText().toString();

        boolean cancel = false;
        View focusView = null;
        // As in the add form, focus ends on the last failing field. With name and city both empty,
        // city receives focus.
        if (TextUtils.isEmpty(name)) {
            edt1_name.setError("This field is required");
            focusView = edt1_name;
            cancel = true;
        }

        if (TextUtils.isEmpty(phn)) {
            edt1_contact.setError("This field is required");
            focusView = edt1_contact;
            cancel = true;
        }
        if (TextUtils.isEmpty(code)) {
            edt1_pincode.setError("This field is required");
            focusView = edt1_pincode;
            cancel = true;
        }
        if (TextUtils.isEmpty(adress)) {
            edt1_address.setError("This field is required");
            focusView = edt1_address;
            cancel = true;
        }
        if (TextUtils.isEmpty(city)) {
            edt1_city.setError("This field is required");
            focusView = edt1_city;
            cancel = true;
        }


        if (cancel) {
            focusView.requestFocus();
        } else {

            // The argument order here is name, supply, phone, which differs from RegisterAdress.
            // edit_lat and edit_lng are whatever GetAddressDetail last stored, and they are null
            // if it has not filled them.
            new UpdateAddress(name, Supply_txt, phn, code,
                    locality, adress, city, edit_lat, edit_lng).execute();
        }
    }

    /**
     * Fetches the user's profile by id and copies only its contact value into the add form's
     * contact field.
     */
    class GetProfileDetail extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Please Wait");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            refreshlayout.setVisibility(View.GONE);
            // request failed, nothing to show
            if (s == null) {
                return;
            }
            Log.d("RESPONSE", s);
            try {
                JSONObject jObj = new JSONObject(s);
                // getString throws when the key is missing. The catch then leaves the contact
                // field unchanged.
                contact = jObj.getString("contact");
                edt_contact.setText(contact);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(Void... voids) {

            try {
                // The only request in this activity whose path starts with index.php. The others
                // append user/ directly to url_live.
                URL url = new URL(getString(R.string.url_live) + "index.php/user/user_details_by_id/" + id);
                Log.d("GEt Detail url", String.valueOf(url));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                StringBuilder result = new StringBuilder();

                // The body is read line by line and a newline is added after each line. trim then
                // removes the final trailing newline and any outer whitespace.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line + "\n");
                }

                return result.toString().trim();

            } catch (Exception e) {
                // Any failure returns null here, and onPostExecute then leaves the form as it is.
                // GetAllCategory and DeleteAddress return "" instead, and their onPostExecute checks
                // depend on that difference.
                return null;
            }
        }
    }

    /**
     * Loads one address, the one in address_id that the row's edit link set, and copies it into
     * the edit form together with its coordinates.
     */
    class GetAddressDetail extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Please Wait");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            refreshlayout.setVisibility(View.GONE);
            // request failed, nothing to show
            if (s == null) {
                return;
            }
            Log.d("RESPONSE", s);
            String name, contact, pointcode, locality, address, city;
            try {
                JSONObject jObj = new JSONObject(s);

                // All seven getString calls run before any setText. If one key is missing, the
                // exception skips every update, so the form and edit_lat and edit_lng keep the
                // previously loaded address.
                jObj.getString("id");
                name = jObj.getString("name");
                pointcode = jObj.getString("pin_code");
                locality = jObj.getString("locality");
                city = jObj.getString("city_district");
                contact = jObj.getString("contact_no");
                address = jObj.getString("address");
                edt1_name.setText(name);
                edt1_contact.setText(contact);
                edt1_locality.setText(locality);
                edt1_address.setText(address);
                edt1_city.setText(city);
                edt1_pincode.setText(pointcode);
                // optString with a null fallback gives null when the key is absent, and
                // attemptUpdateAddress then passes that null on to UpdateAddress.
                edit_lat = jObj.optString("latitude", null);
                edit_lng = jObj.optString("longitude", null);
                Log.d("USR DETAIL", edt1_name + " " + edt1_address + " " + edt1_pincode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(Void... voids) {

            try {
                // address_id is read when the background work starts, so it is the id of the last
                // row whose edit link was tapped.
                URL url = new URL(getString(R.string.url_live) + "user/get_address_by_id/" + address_id);
                Log.d("GEt Detail url", String.valueOf(url));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                StringBuilder result = new StringBuilder();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line + "\n");
                }

                return result.toString().trim();

            } catch (Exception e) {
                return null;
            }


        }
    }

    /**
     * Loads the user's address list as a JSON array, maps each element to a Vehicle with Gson, and
     * shows them through CategoryListing.
     */
    class GetAllCategory extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Please Wait");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            refreshlayout.setVisibility(View.GONE);
            Vehicle address;
            // The list is cleared first so a reload after add, update or delete replaces the rows
            // instead of appending to them. The adapter already shown holds feedList, so it is told.
            feedList.clear();
            if (catadapter != null) {
                catadapter.notifyDataSetChanged();
            }
            if (s != null) {
                try {
                    // On failure doInBackground returns an empty string, which the JSONArray
                    // constructor rejects. The catch leaves the list empty, because it was already
                    // cleared.
                    JSONArray jsonarray = new JSONArray(s);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject obj = jsonarray.getJSONObject(i);
                        // Each element is serialised back to text and parsed by Gson, so the
                        // Vehicle getters reflect whatever keys Gson maps from that object.
                        address = new Gson().fromJson(obj.toString(), Vehicle.class);
                        feedList.add(address);
                        // A new adapter over the shared feedList is made and attached for every
                        // element, so after the last element the view shows all rows. An empty
                        // array attaches none, and the earlier adapter, already notified of the
                        // cleared list, shows nothing.
                        catadapter = new CategoryListing(feedList, AddressSaved_act.this);
                        catadapter.notifyDataSetChanged();
                        rec_listing = findViewById(R.id.home_recy);
                        rec_listing.setHasFixedSize(true);
                        rec_listing.setAdapter(catadapter);

                        Log.d("test", address.getId() + " " + address.getName() + " ");


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                // Requests the list with the user id from preferences. An exception anywhere in
                // the block turns into the empty-string result.
                URL url = new URL(getString(R.string.url_live) + "user/get_address_list/" + id);
                Log.d("URl_cat", String.valueOf(url));
                Log.e("URl_cat", String.valueOf(url));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                StringBuilder result = new StringBuilder();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line + "\n");
                }

                return result.toString().trim();

            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Binds each Vehicle in the shared list to an item_addresslisting row and connects the row's
     * radio button, edit link and delete link to the default, edit and delete tasks.
     */
    public class CategoryListing extends RecyclerView.Adapter<CategoryListing.PostViewHolder> {
        String jobid;
        /**
         * NO_POSITION means no row is selected.
         */
        public int sSelected = RecyclerView.NO_POSITION;
        Context context;
        private List<Vehicle> list;

        /**
         * Stores the caller's list reference without copying it, so GetAllCategory's clear and add
         * calls act on these same rows.
         */
        public CategoryListing(List<Vehicle> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Listeners are set again on every bind, so each closure holds the holder and the position
         * of its latest bind.
         */
        @Override
        public void onBindViewHolder(final PostViewHolder holder, final int position) {

            final Vehicle item = list.get(position);
            holder.tvName.setText(item.getName());
            String str_address = item.getAddress();
            String str_city = item.getCity();
            String str_pointcode = item.getPincode();

            // Joins the three parts with a comma and a space, and a space before the second comma.
            // For address A, city B and pincode C the text is "A, B , C".
            holder.tvAddress.setText(str_address + ", " + str_city + " , " + str_pointcode);

            holder.tv_Contact.setText(item.getContact());
            // The row's id is written into a view, and the listeners read it back from that view
            // when clicked, so they use the id shown in the holder at that moment.
            holder.tvAddressId.setText(item.getId());


            // Any change of the check state stores this row's id and posts it as the default
            // through EditAddress, which then opens Home_act. When the row is not sSelected, the
            // button is unchecked and a toast is shown.
            holder.rviewRadiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    address_id = holder.tvAddressId.getText().toString();
                    if (sSelected == position) {
                        holder.rviewRadiobutton.setChecked(true);
                    } else {
                        holder.rviewRadiobutton.setChecked(false);
                        Toast.makeText(context, "Address Selected ", Toast.LENGTH_SHORT).show();
                    }
                    new EditAddress().execute();
                }
            });

            // Opens the edit form, hides the add form, and loads the chosen address into it
            // through GetAddressDetail.
            holder.txt_edit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    address_id = holder.tvAddressId.getText().toString();
                    lin_editaddress.setVisibility(View.VISIBLE);
                    lin_address.setVisibility(View.GONE);
                    new GetAddressDetail().execute();

                }
            });
            holder.txt_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // address_id is set when the link is tapped, before the confirmation appears.
                    // Tapping another row in the meantime changes which address YES deletes.
                    address_id = holder.tvAddressId.getText().toString();
                    new MaterialDialog.Builder(AddressSaved_act.this)
                            .title("Are you sure want to delete ?")
                            .positiveText("YES")
                            .negativeText("No")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The forms are hidden at once while the delete runs. The list
                                    // reloads only after the user dismisses DeleteAddress's result
                                    // dialog.
                                    new DeleteAddress().execute();
                                    lin_address.setVisibility(View.GONE);
                                    lin_editaddress.setVisibility(View.GONE);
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


            holder.tvName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });


            // Tapping swaps the plain image for the bold one. Binding does not reset these two
            // visibilities.
            holder.ivImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    holder.ivImage2.setVisibility(View.VISIBLE);
                    holder.ivImage.setVisibility(View.GONE);

                }
            });


            holder.lin_vehicle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        /**
         * attachToRoot is false because RecyclerView attaches the row itself. The parent is still
         * passed so that the layout parameters come from it.
         */
        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.item_addresslisting, parent, false);

            return new PostViewHolder(itemView);
        }

        public class PostViewHolder extends RecyclerView.ViewHolder {
            protected TextView tv_status, tvName, tvAddressId, tvAddress, tv_Contact, txt_delete, txt_edit;
            protected ImageView ivImage, ivImage2;
            RadioButton rviewRadiobutton;
            Button btn_cvDeActive, btn_cvActive, btn_editCV, btn_viewCVdetail;
            protected LinearLayout lin_vehicle;
            protected ImageView cvLayout;
            protected CheckBox cbAllergy;

            /**
             * Looks up each row view once, so that binding only sets text and listeners.
             */
            public PostViewHolder(View v) {
                super(v);
                tvName = v.findViewById(R.id.service_title);
                lin_vehicle = v.findViewById(R.id.lin_vehicle);
                cbAllergy = v.findViewById(R.id.cbAllergy);
                rviewRadiobutton = v.findViewById(R.id.rview_radiobutton);
                tvAddressId = v.findViewById(R.id.vehicle_id);

                tvAddress = v.findViewById(R.id.txt_address);

                tv_Contact = v.findViewById(R.id.txt_phn);

                txt_delete = v.findViewById(R.id.service_Delete);
                txt_edit = v.findViewById(R.id.service_Edit);

                ivImage = v.findViewById(R.id.service_image);

                ivImage2 = v.findViewById(R.id.service_image_bold);


            }
        }
    }


    /**
     * Deletes the address in address_id. The path order is address id, then user id.
     */
    class DeleteAddress extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Deleting...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            refreshlayout.setVisibility(View.GONE);

            try {
                // On failure s is an empty string, the JSONObject constructor throws, and title
                // keeps its earlier value, which is null before the first successful delete.
                JSONObject jsonobject = new JSONObject(s);

                title = jsonobject.getString("message");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // doInBackground returns a string on every path, so this dialog appears whatever
            // happened, titled with the current value of title.
            if (s != null) {
                new MaterialDialog.Builder(AddressSaved_act.this)
                        .positiveText("OK")
                        .positiveColorRes(R.color.colorAccent)
                        .title(title)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The list is reloaded only when OK is pressed, so the deleted row
                                // stays on screen until then.
                                new GetAllCategory().execute();
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

        }

        @Override
        protected String doInBackground(Void... voids) {
            URL url = null;
            try {
                // The path puts the address id before the user id, and both are read when the
                // background work starts.
                url = new URL(getString(R.string.url_live) + "user/delete_address/" + address_id +"/" + id);
                Log.d("URl_cat", String.valueOf(url));
                Log.e("URl_cat", String.valueOf(url));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line + "\n");
                }

                return result.toString().trim();

            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Posts a new address as JSON to user/add_new_address through RestClient, with response
     * handlers that set success. On success it returns to Home_act, and otherwise it shows the
     * message held in newUser.
     */
    public class RegisterAdress extends AsyncTask<Void, Void, Boolean> {

        private final String mname, mphn, mCity, mpincode, mlocality, mstreet, mroad, mSuburb, mCountry, mSupply, mlat, mlng;
        /**
         * The handlers below write success, and doInBackground returns the value it holds when
         * RestClient.post returns.
         */
        Boolean success = false;
        /**
         * Starts out holding the form values. A JSON-object success reply replaces it with the
         * parsed response, and its getMessage is what the error dialog shows.
         */
        User newUser = new User();
        String responseString;

        RegisterAdress(String name, String phn,
                       String Supply, String pincode,
                       String locality, String street,
                       String road, String Suburb,
                       String Country, String city, String lat, String lng) {
            mname = name;
            mphn = phn;
            mpincode = pincode;
            mlocality = locality;
            mstreet = street;
            mCity = city;
            mSupply= Supply;
            mroad = road;
            mSuburb = Suburb;
            mCountry = Country;
            mlat = lat;
            mlng = lng;

            newUser.setAdd_name(mname);
            newUser.setAdd_contact(mphn);
            newUser.setAdd_pincode(mpincode);
            newUser.setSupply_no(mSupply);
            newUser.setAdd_locality(mlocality);
            newUser.setAdd_city(mCity);
            newUser.setStreet_name(mstreet);
            newUser.setRoad(mroad);
            newUser.setSubrub(mSuburb);
            newUser.setCountry(mCountry);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Please Wait");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String url = "";
            try {
                url = getString(R.string.url_live) + "user/add_new_address";
                Log.i("signup", url);
                JSONObject object = new JSONObject();
                // Every key is added once to a fresh object, so accumulate behaves like put here
                // and makes no arrays.
                object.accumulate("user_id", id);
                object.accumulate("name", newUser.getAdd_name());
                object.accumulate("contact_no", newUser.getAdd_contact());
                object.accumulate("supply_no", newUser.getSupply_no());
                object.accumulate("pin_code", newUser.getAdd_pincode());
                object.accumulate("locality", newUser.getAdd_locality());
                object.accumulate("city_district", newUser.getAdd_city());
                object.accumulate("latitude", mlat);
                object.accumulate("longitude", mlng);
                // These five values come from the activity fields that attemptSavedAddress last
                // filled, not from the copies this task took in its constructor. Changing the form
                // between validation and sending changes what is posted.
                object.accumulate("address", str_address);
                object.accumulate("street_name",str_street);
                object.accumulate("road",str_road);
                object.accumulate("subrub",str_suburb);
                object.accumulate("country",str_country);

                StringEntity entity = new StringEntity(object.toString());
                Log.i("test", object.toString());
                RestClient.post(context, url, entity, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        Log.i("responseString", responseString);
                        success = true;
                    }

                    // A JSON object counts as success only when it has a message that does not
                    // contain "error". For example, {"message":"added"} gives true,
                    // {"message":"error saving"} gives false, and an object without a message
                    // gives false.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("JSONObject response", response.toString());
                        try {
                            newUser = new Gson().fromJson(response.toString(), User.class);
                            if (response.has("message")) {
                                String msg = response.getString("message");
                                if (msg.contains("error"))
                                    success = false;
                                else
                                    success = true;
                            } else {
                                success = false;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        Log.i("JSONArray response", response.toString());
                        success = true;
                    }

                    // A plain-text failure body counts as success only if it equals "success" in
                    // any letter case.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        super.onFailure(statusCode, headers, responseString, t);
                        responseString = res;
                        Log.d("response", responseString.toString());
                        if (responseString.equalsIgnoreCase("success"))
                            success = true;
                        else
                            success = false;
                    }

                    // JSON object text starts with a brace, so it never equals "success", and this
                    // branch always leaves success false. A null errorResponse becomes the text
                    // null.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject
                            errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);
                        responseString = String.valueOf(errorResponse);
                        if (responseString.equalsIgnoreCase("success"))
                            success = true;
                        else
                            success = false;
                        Log.d("response", responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray
                            errorResponse) {
                        // Array text starts with a bracket, so the comparison is false and success
                        // stays false.
                        super.onFailure(statusCode, headers, e, errorResponse);
                        Log.d("response", errorResponse.toString());
                        success = false;
                        responseString = errorResponse.toString();
                        if (responseString.equalsIgnoreCase("success"))
                            success = true;
                        else
                            success = false;
                        Log.d("response", responseString);
                    }
                });
                return success;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * valid is never null: success starts as false and every path stores a boolean into it or
         * returns false.
         */
        @Override
        protected void onPostExecute(Boolean valid) {

            refreshlayout.setVisibility(View.GONE);
            // On success the add form is hidden and the list reloaded before moving to Home_act
            // with the clear-top flag.
            if (valid) {
                lin_address.setVisibility(View.GONE);
                new GetAllCategory().execute();
                in = new Intent(AddressSaved_act.this.getApplicationContext(), Home_act.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(" error!");
                builder.setMessage(newUser.getMessage());
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }

        }
    }

    /**
     * Posts the user id and the chosen address_id to update_default_address to mark that address
     * as the default, then opens Home_act.
     */
    public class EditAddress extends AsyncTask<Void, Void, Boolean> {

        Boolean success = false;
        User updatedUser;
        String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String url = "";

            try {
                // The path begins with a slash, unlike the other requests, and is appended
                // directly to url_live.
                url = getString(R.string.url_live) + "/user/update_default_address";
                Log.e("EDITADDRSS", url);
                JSONObject object = new JSONObject();
                object.accumulate("user_id", id);
                object.accumulate("address_id", address_id);
                StringEntity entity = new StringEntity(object.toString());
                Log.e("test", object.toString());

                RestClient.post(AddressSaved_act.this, url, entity, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        Log.i("responseString", responseString);
                        success = true;

                    }

                    // A JSON-object reply is only logged, so success keeps the value it already
                    // had.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("JSONObject response", response.toString());
                        try {
                            Log.i("response", response.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        Log.i("JSONArray response", response.toString());
                        success = true;

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, EditAddress.this.responseString, throwable);
                        EditAddress.this.responseString = responseString;
                        Log.d("String response error", EditAddress.this.responseString.toString());
                        // Quotes are removed before comparing, so a body of "success" wrapped in
                        // double quotes counts as success.
                        if (EditAddress.this.responseString.replace("\"", "").equalsIgnoreCase("success"))
                            success = true;
                        else
                            success = false;
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        responseString = String.valueOf(errorResponse);
                        if (responseString.equalsIgnoreCase("success"))
                            success = true;
                        else
                            success = false;
                        Log.d("JSONObject response error", responseString);
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.d("JSONArray response error", errorResponse.toString());
                        responseString = errorResponse.toString();
                        if (responseString.equalsIgnoreCase("success"))
                            success = true;
                        else
                            success = false;

                    }
                });
                return success;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Both branches open Home_act in the same way, so the result does not change what the user
         * sees next.
         */
        @Override
        protected void onPostExecute(Boolean valid) {

            if (valid) {
                in = new Intent(AddressSaved_act.this.getApplicationContext(), Home_act.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);

            } else {
                in = new Intent(AddressSaved_act.this.getApplicationContext(), Home_act.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);

            }

        }
    }

    /**
     * Posts the edited address to user/update_address, using address_id for the address and id for
     * the user, with the coordinates of the loaded address.
     */
    public class UpdateAddress extends AsyncTask<Void, Void, Boolean> {

        private final String mname, mphn, mCity, mpincode, mlocality, mAdress, mSupplyno, mlat, mlng;
        Boolean success = false;
        User newUser = new User();
        String responseString;

        /**
         * Takes supply second and phone third, which matches attemptUpdateAddress's call but not
         * RegisterAdress's order.
         */
        UpdateAddress(String name, String Suppply, String phn, String pincode, String locality, String address, String city, String lat, String lng) {
            mname = name;
            mSupplyno = Suppply;
            mphn = phn;
            mpincode = pincode;
            mlocality = locality;
            mAdress = address;
            mCity = city;
            mlat = lat;
            mlng = lng;

            newUser.setAdd_name(mname);
            newUser.setAdd_contact(mphn);
            newUser.setAdd_pincode(mpincode);
            newUser.setAdd_locality(mlocality);
            newUser.setAdd_addrss(mAdress);
            newUser.setAdd_city(mCity);
            newUser.setSupply_no(mSupplyno);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Please Wait");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String url = "";
            try {
                url = getString(R.string.url_live) + "user/update_address";
                Log.i("signup", url);
                JSONObject object = new JSONObject();
                object.accumulate("address_id", address_id);
                object.accumulate("user_id", id);
                object.accumulate("name", newUser.getAdd_name());
                object.accumulate("contact_no", newUser.getAdd_contact());
                // The supply number goes out under the key supplyNo, while the add request uses
                // supply_no.
                object.accumulate("supplyNo", newUser.getSupply_no());
                object.accumulate("pin_code", newUser.getAdd_pincode());
                object.accumulate("locality", newUser.getAdd_locality());
                object.accumulate("address", newUser.getAdd_addrss());
                object.accumulate("city_district", newUser.getAdd_city());
                object.accumulate("latitude", mlat);
                object.accumulate("longitude", mlng);

                StringEntity entity = new StringEntity(object.toString());
                Log.i("test", object.toString());
                RestClient.post(context, url, entity, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        Log.i("responseString", responseString);
                        success = true;
                    }

                    // The same message rule as for adding applies. A reply whose message contains
                    // "error", or that has no message, counts as a failure.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("JSONObject response", response.toString());
                        try {
                            newUser = new Gson().fromJson(response.toString(), User.class);
                            if (response.has("message")) {
                                String msg = response.getString("message");
                                if (msg.contains("error"))
                                    success = false;
                                else
                                    success = true;
                            } else {
                                success = false;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        Log.i("JSONArray response", response.toString());
                        success = true;
                    }

                    // The body is stored in the task's field first and then compared with
                    // "success", ignoring letter case.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, UpdateAddress.this.responseString, throwable);
                        UpdateAddress.this.responseString = responseString;
                        Log.d("response", UpdateAddress.this.responseString.toString());
                        if (UpdateAddress.this.responseString.equalsIgnoreCase("success"))
                            success = true;
                        else
                            success = false;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        responseString = String.valueOf(errorResponse);
                        if (responseString.equalsIgnoreCase("success"))
                            success = true;
                        else
                            success = false;
                        Log.d("response", responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.d("response", errorResponse.toString());
                        success = false;
                        responseString = errorResponse.toString();
                        if (responseString.equalsIgnoreCase("success"))
                            success = true;
                        else
                            success = false;
                        Log.d("response", responseString);
                    }
                });
                return success;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * On success a dialog that cannot be cancelled shows the server message. Only its OK
         * button hides the edit form, reloads the list and opens Home_act.
         */
        @Override
        protected void onPostExecute(Boolean valid) {

            refreshlayout.setVisibility(View.GONE);
            if (valid) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(newUser.getMessage());
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        lin_editaddress.setVisibility(View.GONE);
                        new GetAllCategory().execute();
                        // A local Intent is built here instead of the activity's in field, which
                        // it hides inside this listener.
                        Intent in = new Intent(getApplicationContext(), Home_act.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                    }
                });
                builder.show();
            } else {
                // Failures show the message of the parsed reply when one was parsed, and otherwise
                // whatever newUser held from the form.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(" error!");
                builder.setMessage(newUser.getMessage());
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }

        }
    }
}

/*
 * Fills the user id field from the stored id, stores whatever is typed when the sign-in button is
 * pressed, and wires six more buttons to the screens they open.
 */
package nz.quavato.plashback.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import nz.quavato.plashback.R;

/**
 * The start screen. Its sign-in is a stand-in: the typed user id is stored under save_data/id,
 * where every screen reads it. Each other button opens a screen that needs no earlier one.
 */
public class Home_act extends AppCompatActivity {
    EditText edt_userid;
    Button btn_signin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_act);
        edt_userid = findViewById(R.id.edt_userid);
        btn_signin = findViewById(R.id.btn_signin);

        // The preferences are final so the click listener below can capture them; with no stored
        // id the field starts empty, because the default is "".
        final SharedPreferences pref = getSharedPreferences("save_data", MODE_PRIVATE);
        edt_userid.setText(pref.getString("id", ""));
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored exactly as typed, empty text included, and replaces any
                // earlier id; apply writes in the background, so the change is in memory at once
                // even before it reaches disk.
                pref.edit().putString("id", edt_userid.getText().toString()).apply();
            }
        });

        // Each call ties one layout button id to one screen; a button id missing from the layout
        // makes findViewById return null, and opens then throws a NullPointerException here in
        // onCreate.
        opens(R.id.btn_addresses, AddressSaved_act.class);
        opens(R.id.btn_rides, RideHistory_act.class);
        opens(R.id.btn_rides_ret, RideHistoryRET_act.class);
        opens(R.id.btn_savedbookings, SavedBookinglist.class);
        opens(R.id.btn_promotion, Promotion_act.class);
        opens(R.id.btn_ratecard, RateCard_act.class);
    }

    /**
     * The class is final so the listener can capture it; each click starts a new Intent with no
     * extras, so none of these screens receives anything from here.
     */
    private void opens(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home_act.this, screen));
            }
        });
    }
}

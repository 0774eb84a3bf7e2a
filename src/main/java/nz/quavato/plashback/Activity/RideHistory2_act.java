/*
 * Opens a screen for one booking: it reads the booking_id extra from the launching intent and logs
 * it, and the back control closes the screen.
 */
package nz.quavato.plashback.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import nz.quavato.plashback.R;

public class RideHistory2_act extends AppCompatActivity {
    LinearLayout back;
    String booking_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_history2_act);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The intent must carry extras with a booking_id string: getExtras returns null when there
        // are none, and nothing here checks for that.
        Bundle b = getIntent().getExtras();
        booking_id=b.getString("booking_id");
   Log.d("Booking id",booking_id);




    }


}

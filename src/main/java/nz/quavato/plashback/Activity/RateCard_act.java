/*
 * Shows the rate card layout and does nothing beyond inflating it.
 */
package nz.quavato.plashback.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nz.quavato.plashback.R;

public class RateCard_act extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_card_act);
    }
}

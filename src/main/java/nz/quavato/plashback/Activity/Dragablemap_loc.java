package nz.quavato.plashback.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import nz.quavato.plashback.R;

/**
 * Stand-in for the map location picker: no map or geocoder here. The location is typed into plain
 * fields, and the button hands it back to AddressSaved_act as the extras address, lat, lng,
 * postcode and city, which prefill its new-address form.
 */
public class Dragablemap_loc extends AppCompatActivity {
    EditText edt_address, edt_lat, edt_lng, edt_postcode, edt_city;
    Button btn_done;
    LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dragablemap_loc);
        edt_address = findViewById(R.id.edt_address);
        edt_lat = findViewById(R.id.edt_lat);
        edt_lng = findViewById(R.id.edt_lng);
        edt_postcode = findViewById(R.id.edt_postcode);
        edt_city = findViewById(R.id.edt_city);
        btn_done = findViewById(R.id.btn_done);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dragablemap_loc.this, AddressSaved_act.class);
                Bundle b = new Bundle();
                b.putString("address", edt_address.getText().toString());
                b.putString("lat", edt_lat.getText().toString());
                b.putString("lng", edt_lng.getText().toString());
                b.putString("postcode", edt_postcode.getText().toString());
                b.putString("city", edt_city.getText().toString());
                in.putExtras(b);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            }
        });
    }
}

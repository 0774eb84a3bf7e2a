package nz.quavato.plashback.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Intent target only: this screen's content is not part of this program.
 */
public class CabBooking_act extends AppCompatActivity {
}

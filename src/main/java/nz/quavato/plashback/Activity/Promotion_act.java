/*
 * Shows a promotion screen. On creation it starts a background request for a JSON object from the
 * live base URL, then puts the object's heading into a text view and renders its description as
 * HTML in a transparent WebView. The AsyncTask's callbacks work on the activity's views: the
 * overlay is shown before the request and hidden after it, whether or not the request succeeded. A
 * failed request or malformed JSON leaves the layout as inflated.
 */
package nz.quavato.plashback.Activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import nz.quavato.plashback.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Promotion_act extends AppCompatActivity {
    FrameLayout refreshlayout;
    TextView tvindicator, txt_heading, txt_description, txt_addres;
    String str_heading, str_description;
    WebView webview;
    LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_act);

        refreshlayout = findViewById(R.id.refreshOverlay);
        tvindicator = findViewById(R.id.tvIndicator);
        txt_heading = findViewById(R.id.txt_heading);
        txt_description = findViewById(R.id.txt_descr);
        webview = findViewById(R.id.webview);
        // Transparent so the layout's own background shows behind the HTML description.
        webview.setBackgroundColor(Color.TRANSPARENT);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Started after every view field is assigned, because onPreExecute runs inside execute on
        // this thread and uses those fields at once.
        new GetProfileDetail().execute();
    }


    /**
     * The fetch runs off the UI thread in doInBackground; onPreExecute and onPostExecute run on
     * the UI thread, and only they touch views.
     */
    class GetProfileDetail extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            refreshlayout.setVisibility(View.VISIBLE);
            tvindicator.setText("Please Wait");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            URL url;
            try {
                // The path is joined straight onto the url_live string, so that string has to end
                // with a slash for the path to stay a separate segment.
                url = new URL(getString(R.string.url_live)+"common/get_promotional_content/farmer");

                Log.d("GEt Detail url", String.valueOf(url));
                HttpURLConnection myConnection = (HttpURLConnection) url.openConnection();
                StringBuilder response = new StringBuilder();
                // getInputStream throws on an HTTP error status, so such responses land in the
                // catch and give null rather than an error body.
                BufferedReader br = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    // A newline is added after each line and trim then drops the last one, so a
                    // one-line body comes back unchanged.
                    response.append(line + "\n");
                }
                return response.toString().trim();
            } catch (Exception e) {
                // Any failure, from a malformed URL to a read error, becomes null, which
                // onPostExecute treats as nothing to show.
                return null;
            }
        }


        @Override
        protected void onPostExecute(String response) {

            super.onPostExecute(response);
            // Hidden before the null check, so the overlay also clears when the request failed.
            refreshlayout.setVisibility(View.GONE);

            // request failed, nothing to show
            if (response == null) {
                return;
            }

            Log.d("RESPONSE", response);

            try {
                // Both keys are read before any view changes: if either is missing, getString
                // throws and neither the heading nor the description is shown.
                JSONObject jsonObject=new JSONObject(response);
                str_heading=jsonObject.getString("heading");
                str_description= jsonObject.getString("description");

                txt_heading.setText(str_heading);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.loadDataWithBaseURL("", jsonObject.getString("description"), "text/html", "UTF-8", "");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}

/*
 * Shows the details of the station whose id is held in the GlobalValues application object.
 * onCreate queues an image download keyed by that id, with the launcher icon as fallback.
 * GetStationDetail fetches the station's JSON with the stored bearer token and writes its fields
 * into the text views. The floating button opens RoofActivity or ModeActivity according to isGes,
 * which the station list sets when a station is opened.
 */
package esso.solar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import esso.solar.GlobalValues.GlobalValues;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StationDetail extends AppCompatActivity {

    TextView statname,invercount,acpwr,statdate,dcpwr,dcacpwr,markamodel,pvmodul,locat,pitchdetails;
    /**
     * Hold the raw strings of the last detail response.
     */
    String stname,invcount,stdate,acpw,dcpw,invmodel,pitchdetail,paneltype,panelbrand,coordinate,dcac,location;
    FloatingActionButton fab;
    ImageView imageView;
    private ProgressDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final GlobalValues globalValues=(GlobalValues)getApplication();
        // The image file is named by the station id with a .png extension.
        String file_url="https://station-images.example/images/StationImages/"+globalValues.getStationId()+".png";

        setContentView(R.layout.activity_station_detail);

        statname=findViewById(R.id.statname);
        invercount=findViewById(R.id.invercount);
        acpwr=findViewById(R.id.acpwr);
        statdate=findViewById(R.id.statdate);
        dcpwr=findViewById(R.id.dcpwr);
        dcacpwr=findViewById(R.id.dcacpwr);
        markamodel=findViewById(R.id.markamodel);
        pvmodul=findViewById(R.id.pvmodul);
        locat=findViewById(R.id.locat);
        pitchdetails=findViewById(R.id.pitchdetails);

        imageView=findViewById(R.id.img);
        // Passing 0 for the maximum width and height leaves the bitmap unscaled; on any request
        // error the launcher icon is shown instead.
        ImageRequest imageRequest=new ImageRequest(file_url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {

                imageView.setImageBitmap(response);


            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageResource(R.mipmap.ic_launcher);
            }
        });

        Mysingleton.getInstance(getApplicationContext()).addToRequestque(imageRequest);

        fab=findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isGes was set from the tapped row's isRoof flag in the station list, so this
                // opens the same kind of screen.
                if (globalValues.isGes) {
                    startActivity(new Intent(getApplicationContext(),RoofActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(),ModeActivity.class));
                }


            }
        });

        GetStationDetail();

    }

    /**
     * Queues one GET for the current station id; the dialog stays up until either listener runs.
     */
    public void GetStationDetail() {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        GlobalValues globalValues=(GlobalValues)getApplication();
        String sid=globalValues.getStationId();


        String url="https://station-api.example:9811/Values/GetStationDetail?stationId="+sid;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Dismissed before parsing, so the dialog closes even if the JSON is bad.
                    pDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);


                    // getString throws on a missing key, and every read happens before any
                    // setText, so one missing field leaves all views unchanged.
                    stname=jsonObject.getString("statioN_NAME");
                    invcount=jsonObject.getString("inverteR_COUNT");
                    stdate=jsonObject.getString("starT_DATE");
                    acpw=jsonObject.getString("aC_INSTALLED_POWER");
                    dcpw=jsonObject.getString("dC_INSTALLED_POWER");
                    invmodel=jsonObject.getString("inverteR_MODEL");
                    pitchdetail=jsonObject.getString("pitcH_DETAIL");
                    paneltype=jsonObject.getString("paneL_TYPE");
                    panelbrand=jsonObject.getString("paneL_BRAND");
                    coordinate=jsonObject.getString("coordinatE_INFORMATION");
                    dcac=jsonObject.getString("dC_AC");
                    location=jsonObject.getString("location");

                    statname.setText(stname);
                    // Shows at most the first two characters: "12.0" becomes "12" and "5" stays
                    // "5". The date below needs at least ten characters, or substring throws an
                    // exception that the JSONException catch does not handle.
                    invercount.setText(invcount.substring(0,Math.min(2,invcount.length())));
                    // Reorder the date from yyyy-MM-dd to dd-MM-yyyy
                    statdate.setText(stdate.substring(8,10)+"-"+stdate.substring(5,7)+"-"+stdate.substring(0,4));
                    // The units are appended here, not taken from the response.
                    acpwr.setText(acpw+" KWe");
                    dcpwr.setText(dcpw+" KWp");
                    dcacpwr.setText(dcac);
                    markamodel.setText(invmodel);
                    pvmodul.setText(panelbrand);
                    locat.setText(location);
                    pitchdetails.setText(pitchdetail);






                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },
                new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the dialog; the views keep their layout defaults.
                pDialog.dismiss();
                Log.e("Error", "Unable to parse json array");

            }
        }) {

            // Same headers as the station list request: a form content type and the bearer token,
            // read from GlobalValues when Volley sends the request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                GlobalValues gb=(GlobalValues)getApplication();
                final String access_Token="Bearer "+gb.getAccess_Token();
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type","application/x-www-form-urlencoded");
                headers.put("Authorization",access_Token);
                return headers;

            }
        };

        // Goes on the same Mysingleton queue as the image request.
        Mysingleton.getInstance(StationDetail.this.getApplicationContext()).addToRequestque(stringRequest);

    }


}

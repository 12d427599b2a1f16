/*
 * Lets the user type a support message and sends it as an authenticated GET, with the text in the
 * content query parameter. The send button checks the text, then postNewComment builds and queues
 * the request. Success clears the field, while failure keeps the text so it can be sent again. The
 * floating button and the back key both open CompanyActivity.
 */
package esso.solar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import esso.solar.GlobalValues.GlobalValues;

import java.util.HashMap;
import java.util.Map;

public class Contact extends AppCompatActivity{

    FloatingActionButton fab;
    Button sendmail;
    EditText sendmailtxt;
    String getmail;

    /**
     * postNewComment appends the message to this base URL as a query string.
     */
    String support_url = "https://www.solar-portal.example:9811/Values/SendSupportMail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),CompanyActivity.class ));
            }
        });

        sendmailtxt = findViewById(R.id.sendmailtxt);

        sendmail = findViewById(R.id.sendmail);

        sendmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is stored in the field getmail, which postNewComment reads, so it must
                // be set before that call.
                getmail = sendmailtxt.getText().toString();

                // Only an exactly empty string is rejected, so text made only of spaces is still
                // sent.
                if (getmail.equals("")) {

                    Toast.makeText(getApplicationContext(),"Lütfen mesaj içeriğini giriniz",Toast.LENGTH_LONG).show();
                }

                else {

                    // Each tap queues a separate request, so tapping twice sends the message
                    // twice.
                    postNewComment();
                }

            }
        });

    }

    @Override
    public void onBackPressed() {

        // super is not called, so back opens CompanyActivity rather than just closing this screen.
        startActivity(new Intent(getApplicationContext(),CompanyActivity.class ));
    }

    public void postNewComment() {

        // Uri.encode percent-encodes the message so spaces, '&' or non-ASCII letters cannot break
        // the query. For example, "a b&c" becomes a%20b%26c.
        StringRequest request = new StringRequest(Request.Method.GET, support_url + "?content=" + Uri.encode(getmail), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Toast.makeText(getApplicationContext(),"Geri dönüşünüz için teşekkür ederiz !",Toast.LENGTH_LONG).show();

                // The field is cleared only after a successful response, so a failed send leaves
                // the text for a retry.
                sendmailtxt.setText("");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(),"Mesajınız gönderilemedi, lütfen tekrar deneyiniz.",Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The bearer token is read from the Application, cast to GlobalValues, each time
                // Volley builds the headers.
                String secret = ((GlobalValues) Contact.this.getApplication()).getAccess_Token();
                String auth = "Bearer " + secret;

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", auth);

                return params;
            }
        };

        Mysingleton.getInstance(this).addToRequestque(request);
    }
}

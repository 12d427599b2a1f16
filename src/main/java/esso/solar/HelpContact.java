/*
 * Support contact screen. It requires an email or a phone number, then sends both together with
 * the message text to a support endpoint as one encoded query parameter of a Volley GET request,
 * and reports the outcome in a toast. A floating button opens the login screen.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class HelpContact extends AppCompatActivity {
    EditText contactmail, contactphone, contactmsg;
    Button sendmail;
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_contact);


        contactmail = findViewById(R.id.contactmail);
        contactphone = findViewById(R.id.contactphone);
        contactmsg = findViewById(R.id.contactmsg);

        sendmail = findViewById(R.id.sendmail);
        // The validation here must pass before postNewComment runs, since that method sends
        // whatever the fields hold.
        sendmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sending is blocked only when both contact fields are exactly empty; an empty
                // message is allowed, and whitespace-only input counts as filled because nothing
                // is trimmed.
                if (contactmail.getText().toString().equals("") && contactphone.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Email veya telefon bilgilerinizin birini girmeniz gerekmektedir.", Toast.LENGTH_LONG).show();
                } else {
                    postNewComment();
                }


            }
        });

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login screen is started without finishing this activity, so back navigation
                // returns to the form.
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));

            }
        });
    }

    public void postNewComment() {
        // The support message is sent as a URL-encoded query parameter of a GET request
        String content = "Email : " + contactmail.getText().toString() + "  \n  Telefon : " + contactphone.getText().toString() + "  \n  Mesaj İçeriği : " + contactmsg.getText().toString();

        // Uri.encode percent-encodes the spaces, newlines, colons and non-ASCII letters in the
        // content so the whole message survives as a single query value.
        StringRequest sr = new StringRequest(Request.Method.GET, "https://www.solar-support.example:9811/ValuesNoToken/SendSupportMail?content=" + Uri.encode(content), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers both callbacks on the main thread, so showing a Toast directly
                // is allowed.
                Toast.makeText(getApplicationContext(), "Mesajınız iletilmiştir, en kısa sürede dönüş yapılacaktır.", Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Mesajınız gönderilemedi, lütfen tekrar deneyiniz.", Toast.LENGTH_LONG).show();
            }
        });

        // The request only starts once it is added to the queue returned by Mysingleton; the reply
        // arrives later, so this method returns before either toast appears.
        Mysingleton.getInstance(HelpContact.this).addToRequestque(sr);

    }
}

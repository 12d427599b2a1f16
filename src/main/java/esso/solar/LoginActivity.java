/*
 * Logs a user in by requesting a password-grant token and then hands over to CompanyActivity. On
 * start it refills the username when the saved "checked" flag is 1. It skips the screen entirely
 * when Session reports logged in and the application object still holds a token. The login button
 * needs both fields filled, then posts through the shared Volley queue. A reply holding
 * access_token stores the token, resets showmoney to 0, saves the username and remember flag,
 * marks the session and finishes. An error reply or a reply without the token shows a toast and
 * leaves the form open.
 */
package esso.solar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import esso.solar.GlobalValues.GlobalValues;

public class LoginActivity extends AppCompatActivity {
    EditText username, password;
    CheckBox remember;
    Button login, help;
    ProgressDialog pDialog;
    /**
     * The token endpoint; the form fields sent to it are built in getParams below.
     */
    String login_url = "https://api.monitoring.example:9811/token";
    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        session = new Session(this);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        remember = findViewById(R.id.remember);
        login = findViewById(R.id.login);
        help = findViewById(R.id.help);

        // The success handler stores "checked" as 1 or 0; the default 0 leaves the fields empty on
        // a first run.
        final SharedPreferences saved_values = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (saved_values.getInt("checked", 0) == 1) {
            username.setText(saved_values.getString("username", ""));
            remember.setChecked(true);
        }

        GlobalValues myApp = ((GlobalValues) getApplication());
        // A set session flag alone is not enough: with no token in the application object the form
        // is shown again. The return keeps the listeners from being wired on an activity that is
        // finishing.
        if (session.loggedin() && myApp.getAccess_Token() != null) {
            startActivity(new Intent(getApplicationContext(), CompanyActivity.class));
            finish();
            return;
        }

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exactly empty text is rejected, so whitespace passes to the request.
                if (username.getText().toString().equals("") || password.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Lütfen kullanıcı adı ve şifrenizi giriniz.", Toast.LENGTH_LONG).show();
                } else {
                    login();
                }
            }
        });

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), HelpContact.class));
            }
        });
    }

    public void login() {
        // Not cancelable, so the user cannot send a second request while one runs; both listeners
        // dismiss it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.load));
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, login_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog also closes when parsing fails.
                pDialog.dismiss();
                try {
                    // A reply without access_token throws JSONException, so nothing is saved and
                    // no navigation happens.
                    JSONObject jsonObject = new JSONObject(response);
                    ((GlobalValues) getApplication()).setAccess_Token(jsonObject.getString("access_token"));
                    ((GlobalValues) getApplication()).setShowmoney(0);

                    // The username is saved even when remember is unticked; only "checked" decides
                    // whether onCreate refills it. commit writes synchronously before the activity
                    // finishes.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putString("username", username.getText().toString());
                    editor.putInt("checked", remember.isChecked() ? 1 : 0);
                    editor.commit();
                    session.setLoggedin(true);

                    startActivity(new Intent(getApplicationContext(), CompanyActivity.class));
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Giriş başarısız.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // Volley reports non-2xx statuses and network failures through this same listener,
                // so both show the credentials message.
                Toast.makeText(getApplicationContext(), "Giriş başarısız. Kullanıcı adı veya şifre hatalı.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("grant_type", "password");
                params.put("username", username.getText().toString());
                params.put("password", password.getText().toString());
                return params;
            }
        };

        // The application context keeps the process-wide queue from holding this activity.
        Mysingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }
}

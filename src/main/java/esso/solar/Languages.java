/*
 * A screen that applies a bundled font to one text view and whose floating button opens
 * StationActivity.
 */
package esso.solar;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class Languages extends AppCompatActivity {
    TextView tvturkce;
    FloatingActionButton fab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages);

        // The font is loaded from the app's assets folder by relative path, so the file must exist
        // there.
        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/Caviar_Dreams_Bold.ttf");

        tvturkce = findViewById(R.id.tvturkce);
        tvturkce.setTypeface(customFont);
        fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new StationActivity on top of this screen.
                startActivity(new Intent(getApplicationContext(),StationActivity.class));
            }
        });
    }
}

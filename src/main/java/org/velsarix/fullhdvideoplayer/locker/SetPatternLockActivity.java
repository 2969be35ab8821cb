/*
 * Lets the user draw an unlock pattern. The lock view's listener keeps the latest completed
 * pattern as a string, and the save button writes it with savePattern. On success it opens
 * Vintage_MainActivity with CLEAR_TOP, finishes this screen and confirms with a toast; on failure
 * the screen stays open for another try.
 */
package org.velsarix.fullhdvideoplayer.locker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amnix.materiallockview.MaterialLockView;

import java.io.FileOutputStream;
import java.util.List;

import org.velsarix.fullhdvideoplayer.vid_activities.Vintage_MainActivity;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

public class SetPatternLockActivity extends AppCompatActivity {

    MaterialLockView patternView;
    String pattern;
    Button saveButton;
    Context context;

    /**
     * Writes to the app-private file "pattern", replacing earlier content. Returns false, and
     * leaves the file as it was, when no pattern has been drawn; returns false when the write fails.
     */
    public boolean savePattern(String str) {
        if (str == null)
            return false;
        // Uses the context field, so onCreate must have run first. The bytes come from the
        // platform default charset. try-with-resources closes the stream on both paths, and any
        // open or write failure is caught and returned as false.
        try (FileOutputStream fos = context.openFileOutput("pattern",
                Context.MODE_PRIVATE)) {
            fos.write(str.getBytes());
            fos.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_pattern_lock);
        Log.d("Set", " pattern");

        context = this;
        saveButton = findViewById(R.id.save_pattern_cont);
        patternView = findViewById(R.id.patternLockView);
        patternView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                super.onPatternStart();
            }

            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                super.onPatternDetected(pattern, SimplePattern);

                // Holds the string form of the last completed pattern. It stays null until one is
                // drawn, and saving before that writes nothing.
                SetPatternLockActivity.this.pattern = SimplePattern;
            }
        });

        // A failed save returns early, leaving the drawn pattern and this screen in place for
        // another attempt.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!savePattern(pattern)) {
                    Toast.makeText(getApplicationContext(), "password not set", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(context, Vintage_MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                // The toast uses the application context, so it still shows after finish() has
                // closed this activity.
                Toast.makeText(getApplicationContext(),
                        "password set successfully!", Toast.LENGTH_LONG).show();
            }
        });
    }

}

/*
 * Asks for a PIN twice. A non-empty match is saved through PINManager, the lock type is recorded
 * as "pin", and the screen closes.
 */
package org.velsarix.fullhdvideoplayer.locker;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.velsarix.fullhdvideoplayer.ManageLockType;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

public class SetNormalPIN extends AppCompatActivity {

    EditText pinField, confirmField;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_normal_pin);

        pinField = findViewById(R.id.setPIN);

        confirmField = findViewById(R.id.confirm);

        submitButton = findViewById(R.id.setNormalPIN);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves only when both fields are exactly equal and not empty.
                if (!pinField.getText().toString().isEmpty() && pinField.getText().toString().equals(confirmField.getText().toString())) {
                    // The PIN is saved before the lock type is recorded, and finish() ends this
                    // screen after a successful save.
                    PINManager.savePin(pinField.getText().toString(), SetNormalPIN.this);
                    ManageLockType.setLockType("pin",SetNormalPIN.this);
                    SetNormalPIN.this.finish();
                }

                // Runs separately from the save check. Mismatched fields only show a toast; two
                // empty fields match, so neither branch acts and the screen stays as it is.
                if (!pinField.getText().toString().equals(confirmField.getText().toString())) {
                    Toast.makeText(SetNormalPIN.this, "Passwords not matched", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
}

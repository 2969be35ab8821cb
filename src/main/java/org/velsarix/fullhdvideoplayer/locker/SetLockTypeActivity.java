/*
 * Lets the user choose between a pattern and a PIN lock with two switches kept mutually exclusive.
 * Each switch change records the choice through ManageLockType, and the start button opens the
 * matching setup screen and closes this one. A fingerprint row is shown only on API 23 and up when
 * FingerprintHandler reports the hardware available. Tapping that row flips the fingerprint
 * setting only while a lock switch is on.
 */
package org.velsarix.fullhdvideoplayer.locker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.orhanobut.hawk.Hawk;

import org.velsarix.fullhdvideoplayer.ManageLockType;
import org.velsarix.fullhdvideoplayer.util.FingerprintHandler;
import org.velsarix.fullhdvideoplayer.util.Security;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

public class SetLockTypeActivity extends AppCompatActivity {

    Context context;
    SwitchCompat patternSwitch, pinSwitch;
    Button startButton;
    TextView fingerprintTips;
    private SwitchCompat fingerprintSwitch;
    private LinearLayout fingerprintLayout;
    private TextView fingerprintTitle;

    /**
     * finish() removes this chooser, so Back from the setup screen does not return here.
     */
    private void openPatternSetup() {
        Intent intent = new Intent(this, SetPatternLockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openPinSetup() {
        Intent intent = new Intent(this, SetNormalPIN.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("try","true");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_lock_type);

        // Needs a theme that provides an action bar; otherwise getSupportActionBar returns null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Set New Password");

        context = this;
        patternSwitch = findViewById(R.id.setPattern);
        pinSwitch = findViewById(R.id.setNormalPINSwitch);
        startButton = findViewById(R.id.strt);
        fingerprintSwitch = findViewById(R.id.active_security_fingerprint_switch);
        fingerprintTips = findViewById(R.id.txt_fingerprint_tips);
        fingerprintTitle = findViewById(R.id.textView6);
        // The switch starts from the stored Hawk flag, default false. Turning off its clickability
        // means only the row's listener below changes it.
        fingerprintSwitch.setChecked(Hawk.get("fingerprint_security_applock", false));
        fingerprintSwitch.setClickable(false);
        fingerprintLayout = findViewById(R.id.ll_active_security_fingerprint);
        // FingerprintHandler is created only on API 23 and up; on older versions, or without
        // fingerprint hardware, the row, tips and title are all hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintHandler fingerprintHandler = new FingerprintHandler(this, null);
            if (fingerprintHandler.isFingerprintAvailable()) {
                fingerprintLayout.setVisibility(View.VISIBLE);
                fingerprintTips.setVisibility(View.VISIBLE);
                fingerprintTitle.setVisibility(View.VISIBLE);
            } else {
                fingerprintLayout.setVisibility(View.GONE);
                fingerprintTips.setVisibility(View.GONE);
                fingerprintTitle.setVisibility(View.GONE);
            }
        } else {
            fingerprintLayout.setVisibility(View.GONE);
            fingerprintTips.setVisibility(View.GONE);
            fingerprintTitle.setVisibility(View.GONE);
        }

        // With a pattern or PIN switch on, each tap flips the switch, saves the new value through
        // Security.setFingerprintEnabled and hides the tips. Otherwise the tips are shown and
        // nothing is saved.
        findViewById(R.id.ll_active_security_fingerprint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (patternSwitch.isChecked() || pinSwitch.isChecked()) {
                    fingerprintSwitch.setChecked(!fingerprintSwitch.isChecked());
                    fingerprintTips.setVisibility(View.GONE);
                    Security.setFingerprintEnabled(fingerprintSwitch.isChecked());
                    Toast.makeText(context,
                            "Fingerprint Vid_Application Lock is Enabled now", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    fingerprintTips.setVisibility(View.VISIBLE);
                    Toast.makeText(context,
                            "Please Enter PATTERN or PIN lock to enable fingerprint lock to this Vid_Application.",
                            Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });


        // Only the one-switch-on cases open a screen. With both switches off a toast asks for a
        // choice, and with both on no branch runs.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (patternSwitch.isChecked() && !pinSwitch.isChecked()) {
                    openPatternSetup();
                }

                if (!patternSwitch.isChecked() && pinSwitch.isChecked()) {
                    openPinSetup();
                }

                if (!patternSwitch.isChecked() && !pinSwitch.isChecked()) {
                    Toast.makeText(context, "Select your lock type", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The two listeners flip each other. setChecked does not fire a listener when the state is
        // unchanged. Unchecking pin stores "tp", checks pattern, and pattern's listener then
        // stores "pattern". Checking pin while pattern is on first unchecks pattern, whose listener
        // stores "tp", and then stores "pin", which is what remains.
        pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    patternSwitch.setChecked(false);
                    ManageLockType.setLockType("pin",context);
                }

                if (!isChecked) {
                    ManageLockType.setLockType("tp",context);
                    patternSwitch.setChecked(true);
                }
            }
        });

        // Mirrors the PIN listener. Unchecking pattern stores "tp" and checks PIN, whose listener
        // then stores "pin". Checking pattern while PIN is on unchecks PIN, which stores "tp".
        // PIN's attempt to re-check pattern is a no-op, and pattern is stored last. After any
        // toggle exactly one switch is on.
        patternSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pinSwitch.setChecked(false);
                    ManageLockType.setLockType("pattern",context);
                }

                if (!isChecked) {
                    ManageLockType.setLockType("tp",context);
                    pinSwitch.setChecked(true);
                }
            }
        });
    }
}

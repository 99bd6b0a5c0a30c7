/*
 * Lets the user edit their name, mobile number and email, saves them to the server, and then saves
 * them locally. init fills the fields from stored values. The save button runs startUpdateProcess,
 * which validates the input, builds a TBLUSER update request and passes it to InsertOrUpdateTask
 * with this activity as the callback. processFinish receives the raw reply and checks its RESPONSE
 * code and message. Only a Record Updated reply writes a new User to LocalStorage. Every exit path
 * of processFinish hides the progress overlay, because the save button stays hidden while the
 * overlay is shown.
 */
package com.sybenex.motivationalthoughts.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.background_task.AsyncResponse;
import com.sybenex.motivationalthoughts.background_task.InsertOrUpdateTask;
import com.sybenex.motivationalthoughts.comms.Comm;
import com.sybenex.motivationalthoughts.comms.Const;
import com.sybenex.motivationalthoughts.comms.ValidateInputs;
import com.sybenex.motivationalthoughts.model.User;
import com.sybenex.motivationalthoughts.utils.JSONParser;
import com.sybenex.motivationalthoughts.utils.LocalStorage;
import com.sybenex.motivationalthoughts.utils.NetworkUtils;
import com.sybenex.motivationalthoughts.utils.ServerResponse;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the save result through AsyncResponse.processFinish once InsertOrUpdateTask finishes.
 */
public class ProfileActivity extends AppCompatActivity implements AsyncResponse {

    private static final String TAG = ProfileActivity.class.getSimpleName();

    private TextInputEditText fieldName, fieldMobile, fieldEmail;
    private TextView btnSave;
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        init();
    }

    private void init() {
        ctx = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Profile");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        fieldName = findViewById(R.id.fieldName);
        fieldMobile = findViewById(R.id.fieldMobile);
        fieldEmail = findViewById(R.id.fieldEmail);

        // Fields are prefilled from stored values, so a field the user does not touch is sent
        // again unchanged.
        fieldName.setText(Comm.getName(ctx));
        fieldMobile.setText(Comm.getMobileNum(ctx));
        fieldEmail.setText(Comm.getEmail(ctx));

        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(view -> startUpdateProcess());
    }

    /**
     * Connectivity is checked before validation, so offline the no-connection dialog appears even
     * for invalid input.
     */
    private void startUpdateProcess() {
        if (NetworkUtils.isConnected(ctx)) {
            String name = Objects.requireNonNull(fieldName.getText()).toString();
            String mobileNumber = Objects.requireNonNull(fieldMobile.getText()).toString();
            String email = Objects.requireNonNull(fieldEmail.getText()).toString();

            if (ValidateInputs.isValidName(name) && ValidateInputs.isValidMobileNumber(mobileNumber)) {

                // Email is optional. An empty value skips validation and is still sent as the
                // mailid column value.
                if (!email.isEmpty()) {
                    if (!ValidateInputs.isValidEmail(email)) {
                        fieldEmail.requestFocus();
                        fieldEmail.setError("Invalid email");
                        return;
                    }
                }

                showProgress(true);

                try {
                    // All columns are packed into one string: pairs are separated by $, and each
                    // pair is split by ^ into column name and value. For user id 7, name Ann,
                    // mobile 9999 and an empty email this gives
                    // Id^7$UserName^Ann$ContactNo^9999$mailid^.
                    String jsonColumn = new JSONParser().convertStringToJSON("",
                            "TableName", "TBLUSER",
                            "PrimaryColumnName", "Id",
                            "InsertOrUpdate", "Update",
                            "ColumnNameVaues", "Id^" + Comm.getUserId(ctx) + "$UserName^" + name + "$ContactNo^" + mobileNumber + "$mailid^" + email,
                            "ColumnNameSeperator", "$",
                            "ColumnValueSeperator", "^",
                            "AutoGeneratePrimaryColumnValue", "0"
                    );
                    InsertOrUpdateTask insertOrUpdateTask = new InsertOrUpdateTask();
                    insertOrUpdateTask.asyncResponse = this;
                    // The request runs in the task, and processFinish is then called with the
                    // task's raw output.
                    insertOrUpdateTask.execute("YOUR_API_USER", "YOUR_API_PASSWORD", jsonColumn);

                } catch (JSONException e) {
                    showProgress(false);
                    Log.e(TAG, e.getMessage());
                    Comm.showShortToast(ctx, e.getMessage());
                }
            } else if (!ValidateInputs.isValidName(name)) {
                fieldName.requestFocus();
                fieldName.setError("Invalid name");
            } else if (!ValidateInputs.isValidMobileNumber(mobileNumber)) {
                fieldMobile.requestFocus();
                fieldMobile.setError("Invalid mobile number");
            }
        } else {
            Comm.showNoConnectionDialog(ctx);
        }
    }

    /**
     * Hides the save button while the overlay is shown, so a second save cannot start during a
     * pending request.
     */
    private void showProgress(boolean flag) {
        Comm.closeKeyboard(ProfileActivity.this);
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (flag) {
            RelativeLayout layoutMain = findViewById(R.id.layoutParent);
            layoutMain.clearFocus();
            btnSave.setVisibility(View.GONE);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void processFinish(String output) {
        try {
            // An empty output is treated as a failed call and shows a generic error toast.
            if (output.length() > 0) {
                if (new ServerResponse(ctx).validateOutput(output)) {
                    JSONObject mainObj = new JSONObject(output);
                    JSONObject respObj = mainObj.getJSONArray("RESPONSE").getJSONObject(0);
                    String code = respObj.getString("ResponseCode");
                    String msg = respObj.getString("ResponseMessage");
                    // Success needs both the SUCCESS code and the exact message Record Updated. A
                    // success code with any other message only shows that message and stores
                    // nothing.
                    if (code.equals(Const.SUCCESS)) {
                        if (msg.equals("Record Updated")) {
                            showProgress(false);
                            Comm.showShortToast(ctx, "Saved successfully");

                            // The stored User is rebuilt from the current field values, with the
                            // id, password and user type carried over from the stored values.
                            User user = new User();
                            user.setContactNumber(Objects.requireNonNull(fieldMobile.getText()).toString());
                            user.setName(Objects.requireNonNull(fieldName.getText()).toString());
                            user.setUserId(Comm.getUserId(ctx));
                            user.setPassword(Comm.getPassword(ctx));
                            user.setUserTypeId(Comm.getUserTypeId(ctx));
                            user.setEmail(Objects.requireNonNull(fieldEmail.getText()).toString());
                            new LocalStorage(ctx).setUserDetails(user);

                        } else {
                            showProgress(false);
                            Comm.showShortToast(ctx, msg);
                        }
                    } else {
                        showProgress(false);
                        Comm.showShortToast(ctx, msg);
                    }
                } else {
                    showProgress(false);
                }
            } else {
                showProgress(false);
                Comm.showErrorToast(ctx);
            }
        } catch (Exception ex) {
            showProgress(false);
            Log.e(TAG, ex.getMessage());
            Comm.showShortToast(ctx, ex.getMessage());
        }
    }
}

/*
 * Resets a user's password in three button-driven steps: confirm the mobile number belongs to a
 * user, send and check a one-time code, then store the new password. checkUserExistence asks the
 * server for a count of users with that number and calls sendOTP on a match. sendOTP generates the
 * code, keeps it in OTP and sends it by SMS through a one-off Volley queue; validateOTP compares
 * the user's input with it and reveals the password fields. validatePassword checks those fields,
 * and startUpdateProcess runs InsertOrUpdateTask, which reports back through processFinish.
 * otpSent is set once the SMS service reports success and cleared after a successful update, and
 * while it is set, back navigation asks for confirmation.
 */
package com.sybenex.motivationalthoughts.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.background_task.AsyncResponse;
import com.sybenex.motivationalthoughts.background_task.InsertOrUpdateTask;
import com.sybenex.motivationalthoughts.comms.Comm;
import com.sybenex.motivationalthoughts.comms.Const;
import com.sybenex.motivationalthoughts.comms.ValidateInputs;
import com.sybenex.motivationalthoughts.retrofit.GetDataService;
import com.sybenex.motivationalthoughts.retrofit.RetrofitClientInstance;
import com.sybenex.motivationalthoughts.utils.JSONParser;
import com.sybenex.motivationalthoughts.utils.NetworkUtils;
import com.sybenex.motivationalthoughts.utils.ServerResponse;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity implements AsyncResponse {

    /**
     * Both are filled from the input fields, and startUpdateProcess reads them together to build
     * the update row.
     */
    private String strMobile, strPassword;
    private Context ctx;
    private TextView btnDone;
    private ProgressBar progressBarUpdate;
    private TextInputEditText fieldPassword, fieldConfirmPassword, fieldOTP;
    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();
    /**
     * Null until sendOTP runs. String.equals(null) is false, so entering a code before one is sent
     * always gives "Wrong OTP".
     */
    private String OTP;
    /**
     * When true, onBackPressed shows a cancel dialog instead of leaving immediately.
     */
    private boolean otpSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        init();
    }

    private void init() {
        ctx = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        progressBarUpdate = findViewById(R.id.progressBarUpdate);
        // Step one: checkUserExistence goes on to sendOTP when the number is found.
        findViewById(R.id.btnSendOtp).setOnClickListener(view -> checkUserExistence());
        // Step two: the entered code is compared with the stored OTP.
        findViewById(R.id.btnSubmit).setOnClickListener(view -> validateOTP());
        fieldOTP = findViewById(R.id.fieldOTP);
        fieldPassword = findViewById(R.id.fieldPassword);
        fieldConfirmPassword = findViewById(R.id.fieldConfirmPassword);
        btnDone = findViewById(R.id.btnDone);
        // Step three: the new password is validated and then saved.
        btnDone.setOnClickListener(view -> validatePassword());
    }

    private void validatePassword() {
        Comm.closeKeyboard(this);
        // A null Editable would throw here through requireNonNull, before any validation runs.
        strPassword = Objects.requireNonNull(fieldPassword.getText()).toString();
        String strConfirmPassword = Objects.requireNonNull(fieldConfirmPassword.getText()).toString();
        // The connection is checked before the inputs, so offline users see the dialog even when
        // the fields are empty.
        if(NetworkUtils.isConnected(ctx)){
            if(!ValidateInputs.isValidPin(strPassword) || strConfirmPassword.isEmpty()){
                // Errors are reported one at a time: the password first, then the confirmation. An
                // empty password gives "Password required", and any other value rejected by
                // isValidPin gives "Password is too short".
                if(!ValidateInputs.isValidPin(strPassword)) {
                    if (strPassword.isEmpty()) {
                        fieldPassword.requestFocus();
                        fieldPassword.setError("Password required");
                    } else {
                        fieldPassword.requestFocus();
                        fieldPassword.setError("Password is too short");
                    }
                }else if(strConfirmPassword.isEmpty()){
                    fieldConfirmPassword.requestFocus();
                    fieldConfirmPassword.setError("Confirm your password");
                }
            }else{
                // The save starts only when both fields pass and match exactly. A mismatch gives a
                // toast and no field error.
                if(strConfirmPassword.equals(strPassword)) {
                    startUpdateProcess();
                }else{
                    Comm.showShortToast(ctx, "Confirm password do not match");
                }
            }
        } else Comm.showNoConnectionDialog(this);
    }

    private void checkUserExistence() {
        TextInputEditText fieldMobile = findViewById(R.id.fieldMobile);
        strMobile = Objects.requireNonNull(fieldMobile.getText()).toString();
        // An invalid number only marks the field. No request is made and the overlay stays hidden.
        if(ValidateInputs.isValidMobileNumber(strMobile)) {
            showOTPSendingProgress(true);
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            // Quotes are doubled so the number stays a single SQL string literal
            String condition = "Select Count(ID)'Count' from tbluser where contactno='" + strMobile.replace("'", "''") + "'";
            Call<Object> retrofitCall = service.getDataByQuery(Comm.getUserId(ctx), Comm.getPassword(ctx), "com.sybenex.motivationalthoughts", condition, "");
            retrofitCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    String outputJson = new Gson().toJson(response.body());
                    ServerResponse serverResponse = new ServerResponse(ctx);
                    if(serverResponse.validateJson(outputJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(outputJson);
                            JSONArray jsonArray = jsonObject.getJSONArray("RESPONSE");
                            JSONObject responseObject = jsonArray.getJSONObject(0);
                            String responseMessage = responseObject.optString("ResponseMessage");
                            String responseCode = responseObject.optString("ResponseCode");
                            // The count is read from Data[0].Count. One or more matching rows goes
                            // on to sendOTP, which shows the progress overlay again and keeps it
                            // up while the SMS is sent.
                            if (responseCode.equals(Const.SUCCESS)) {
                                JSONArray dataArray = jsonObject.getJSONArray("Data");
                                JSONObject obj = dataArray.getJSONObject(0);
                                int cnt = obj.getInt("Count");
                                if (cnt >= 1) {
                                    sendOTP();
                                } else {
                                    showOTPSendingProgress(false);
                                    Comm.showLongToast(ctx, "No user found with this number");
                                }
                            }else{
                                showOTPSendingProgress(false);
                                Comm.showLongToast(ctx, "No user found with this number");
                                Log.d(TAG, responseMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Comm.showShortToast(ctx, e.getMessage());
                            showOTPSendingProgress(false);
                        }
                    }else {
                        Log.e(TAG,"Invalid json");
                        showOTPSendingProgress(false);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    Log.d(TAG, t.toString());
                    // A transport failure shows the timeout dialog rather than a toast.
                    Comm.showTimeoutDialog(ctx);
                    showOTPSendingProgress(false);
                }
            });
        }else{
            fieldMobile.requestFocus();
            fieldMobile.setError("Invalid mobile number");
        }
    }

    private void sendOTP() {
        // The number is read and validated again because this runs later, from the network
        // callback. If the field is now invalid, nothing further happens here.
        TextInputEditText fieldMobile = findViewById(R.id.fieldMobile);
        strMobile = Objects.requireNonNull(fieldMobile.getText()).toString();
        if(ValidateInputs.isValidMobileNumber(strMobile)) {
            showOTPSendingProgress(true);
            Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
            Network network = new BasicNetwork(new HurlStack());
            // A fresh queue is built for each send, with its disk cache in the app cache dir. It
            // is started here and stopped in both listeners, so it serves only this one request.
            RequestQueue requestQueue = new RequestQueue(cache, network);
            requestQueue.start();
            // Each send replaces the stored code, so only the most recent code passes validateOTP.
            OTP = Comm.generateOTP();
            String url= Const.OTP_VERIFICATION_URL+"contacts=" + strMobile +
                    "&senderid=MKHATA&msg=" + Uri.encode("Your OTP for changing password on MyKhata is:"+OTP);
            StringRequest stringRequest =
                    new StringRequest(url,
                            response -> {
                                requestQueue.stop();
                                Log.d("result",response);
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(response);
                                    // Only "status":"success" opens the OTP entry and sets
                                    // otpSent. Any other status keeps the user on the number step
                                    // with a generic toast.
                                    if(jsonObject.getString("status").equals("success")){
                                        showOTPSendingProgress(false);
                                        showEnterOTPLayout(true);
                                        TextView textResult = findViewById(R.id.textResult);
                                        textResult.setText("We have sent an OTP on this number " + strMobile + ". Please enter the OTP below to continue");
                                        otpSent = true;
                                    }else{
                                        showOTPSendingProgress(false);
                                        Log.e(TAG,jsonObject.toString());
                                        Comm.showLongToast(ctx, "Something went wrong, please try again later.");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Log.e is given e.getMessage(), which can be null for a
                                    // JSONException.
                                    Log.e(getClass().getSimpleName(), e.getMessage());
                                    showOTPSendingProgress(false);
                                    Comm.showLongToast(ctx, "Something went wrong, please try again later.");
                                }
                            }, error -> {
                        // The queue is stopped on the error path as well, so neither outcome
                        // leaves it running.
                        requestQueue.stop();
                        if(error != null && error.getMessage() != null) {
                            Log.e(getClass().getSimpleName(), error.getMessage());
                        }
                        showOTPSendingProgress(false);
                        Comm.showLongToast(ctx, "Something went wrong, please try again later.");
                    });
            requestQueue.add(stringRequest);
        }
    }

    private void startUpdateProcess() {
        if(NetworkUtils.isConnected(ctx)) {
            showUpdateProcess(true);
            JSONParser jsonParser = new JSONParser();
            try {
                // Describes an update to TBLUSER keyed on contactno. Columns are joined as
                // name^value and separated by $, so mobile 5550001111 with password 1234 gives
                // "contactno^5550001111$password^1234".
                String values = jsonParser.convertStringToJSON("", "TableName", "TBLUSER", "PrimaryColumnName",
                        "contactno", "InsertOrUpdate", "Update",
                        "ColumnNameVaues", "contactno^" + strMobile + "$password^" + strPassword,
                        "ColumnNameSeperator", "$", "ColumnValueSeperator", "^",
                        "AutoGeneratePrimaryColumnValue", "0");
                InsertOrUpdateTask insertOrUpdateTask = new InsertOrUpdateTask();
                // The callback is set before execute, so processFinish receives the task's output.
                insertOrUpdateTask.asyncResponse = this;
                insertOrUpdateTask.execute("<API_USER>", "<API_PASSWORD>", values);
            } catch (JSONException e) {
                // If the descriptor cannot be built, the inputs are unlocked and the exception
                // message is shown as a toast.
                showUpdateProcess(false);
                Log.e(TAG, e.toString());
                Comm.showShortToast(ctx, e.getMessage());
            }
        }else{
            Comm.showNoConnectionDialog(ctx);
        }
    }

    private void validateOTP() {
        Comm.closeKeyboard(this);
        String strOTP = Objects.requireNonNull(fieldOTP.getText()).toString();
        // The check is local: the comparison uses the code kept in memory and makes no server
        // call.
        if(strOTP.equals(OTP)){
            showLayoutSetPin(true);
        }
        else{
            Comm.showLongToast(ctx,"Wrong OTP");
        }
    }

    private void showLayoutSetPin(boolean show){
        LinearLayout layoutSetPin = findViewById(R.id.layoutSetPin);
        if(show){
            showEnterOTPLayout(false);
            layoutSetPin.setVisibility(View.VISIBLE);
        }else {
            // Hiding also clears both password fields, so old values are not shown again.
            fieldPassword.setText("");
            fieldConfirmPassword.setText("");
            layoutSetPin.setVisibility(View.GONE);
        }
    }

    private void showOTPSendingProgress(boolean show){
        Comm.closeKeyboard(this);
        RelativeLayout layout = findViewById(R.id.layoutProgress);
        // The overlay is disabled on both the show and the hide path.
        layout.setEnabled(false);
        if(show) {
            layout.setVisibility(View.VISIBLE);
        }else{
            layout.setVisibility(View.GONE);
        }
    }

    private void showUpdateProcess(boolean show){
        if(show) {
            // While the update runs, the button is swapped for a spinner and both fields are
            // locked, so the values being saved cannot change. Passing false reverses each of
            // these steps.
            btnDone.setVisibility(View.GONE);
            progressBarUpdate.setVisibility(View.VISIBLE);
            fieldPassword.setEnabled(false);
            fieldPassword.clearFocus();
            fieldConfirmPassword.setEnabled(false);
            fieldConfirmPassword.clearFocus();
        }else{
            fieldPassword.setEnabled(true);
            fieldConfirmPassword.setEnabled(true);
            progressBarUpdate.setVisibility(View.GONE);
            btnDone.setVisibility(View.VISIBLE);
        }
    }

    private void showEnterOTPLayout(boolean show){
        RelativeLayout layoutEnterOTP = findViewById(R.id.layoutEnterOTP);
        // The OTP layout is made non-clickable whether it is being shown or hidden.
        layoutEnterOTP.setClickable(false);
        if(show){
            showOTPSendingProgress(false);
            layoutEnterOTP.setVisibility(View.VISIBLE);
        }else {
            layoutEnterOTP.setVisibility(View.GONE);
            // Hiding clears the typed code.
            fieldOTP.setText("");
        }
    }

    private void showSuccessLayout(){
        showUpdateProcess(false);
        // Clearing otpSent lets back navigation leave without the cancel dialog after the password
        // is saved.
        otpSent=false;
        TextView textPinCreated = findViewById(R.id.textPinCreated);
        textPinCreated.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_done_16dp,0,0,0);
        findViewById(R.id.tilPassword).setVisibility(View.GONE);
        findViewById(R.id.tilConfirmPassword).setVisibility(View.GONE);
        fieldPassword.setVisibility(View.GONE);
        fieldConfirmPassword.setVisibility(View.GONE);
        btnDone.setVisibility(View.GONE);
        progressBarUpdate.setVisibility(View.GONE);
        TextView textSuccess = findViewById(R.id.textSuccess);
        textSuccess.setVisibility(View.VISIBLE);
        TextView btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setVisibility(View.VISIBLE);
        // The login button only finishes this activity, returning to whichever screen started it.
        btnLogin.setOnClickListener(v -> finish());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same cancel
        // confirmation. The superclass result is still returned.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The dialog appears only between a successful SMS send and a successful update. Before
        // that, or after it, back works normally.
        if(otpSent){
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setCancelable(true)
                    .setIcon(R.drawable.ic_dialog_alert_24dp)
                    .setTitle("Cancel Process")
                    .setMessage("Do you really want to cancel this process?")
                    .setPositiveButton("Yes",
                            (dialog, which) ->
                                    finish())
                    .setNegativeButton("No",
                            (dialog, which) ->
                                    dialog.dismiss()).show();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void processFinish(String output) {
        try {
            // A null output throws on isEmpty, and the catch block below handles it like other
            // failures.
            if(!output.isEmpty()) {
                ServerResponse serverResponse = new ServerResponse(ctx);
                // When validateOutput rejects the output, the inputs are unlocked and no toast is
                // shown from here.
                if (serverResponse.validateOutput(output)) {
                    JSONObject jsonObject = new JSONObject(output);
                    JSONArray jsonArray = jsonObject.getJSONArray("RESPONSE");
                    JSONObject responseObject = jsonArray.getJSONObject(0);
                    String responseCode = responseObject.getString("ResponseCode");
                    String responseMessage = responseObject.getString("ResponseMessage");
                    // Success requires both the SUCCESS code and the exact message "Record
                    // Updated". Any other combination unlocks the inputs and shows the error
                    // toast.
                    if (responseCode.equals(Const.SUCCESS) && responseMessage.equals("Record Updated")) {
                        showSuccessLayout();
                    } else {
                        showUpdateProcess(false);
                        Comm.showErrorToast(ctx);
                    }
                } else {
                    showUpdateProcess(false);
                }
            }else{
                showUpdateProcess(false);
                Comm.showErrorToast(ctx);
            }
        } catch (Exception e) {
            showUpdateProcess(false);
            Log.e(TAG, e.toString());
            Comm.showShortToast(ctx, e.getMessage());
        }
    }
}

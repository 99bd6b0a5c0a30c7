/*
 * Signs a user in with a mobile number and password. onCreate fills the fields from remembered
 * details, and the login button runs validateInputs, which needs a network and then checks the
 * mobile before the password. proceedToLogin sends both values with a token. On a SUCCESS reply it
 * builds a User from the first USERINFO entry, stores it, marks the session logged in, records the
 * remember choice and opens MainActivity in a fresh task. Other replies and failures bring the
 * login button back and show a toast or the timeout dialog.
 */
package com.sybenex.motivationalthoughts.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.comms.Comm;
import com.sybenex.motivationalthoughts.comms.Const;
import com.sybenex.motivationalthoughts.comms.ValidateInputs;
import com.sybenex.motivationalthoughts.model.User;
import com.sybenex.motivationalthoughts.retrofit.GetDataService;
import com.sybenex.motivationalthoughts.retrofit.RetrofitClientInstance;
import com.sybenex.motivationalthoughts.services.FMS;
import com.sybenex.motivationalthoughts.utils.LocalStorage;
import com.sybenex.motivationalthoughts.utils.NetworkUtils;
import com.sybenex.motivationalthoughts.utils.ServerResponse;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private Context ctx;
    private LocalStorage localStorage;
    private TextInputLayout tilMobile, tilPassword;
    private TextInputEditText fieldMobile, fieldPassword;
    private CheckBox checkRememberMe;
    private TextView btnLogin;
    /**
     * Captured by validateInputs and read later in the callback, so the values saved are the ones
     * sent, even if the fields change during the request.
     */
    private String strMobile, strPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ctx = LoginActivity.this;
        localStorage = new LocalStorage(ctx);

        tilMobile = findViewById(R.id.tilMobile);
        tilPassword = findViewById(R.id.tilPassword);
        fieldMobile = findViewById(R.id.fieldMobile);
        fieldPassword = findViewById(R.id.fieldPassword);
        checkRememberMe = findViewById(R.id.checkRememberMe);

        // Prefill happens only when LocalStorage reports saved details; the box is then ticked, so
        // a later login keeps them remembered.
        if (localStorage.isLoginDetailsSaved()) {
            fieldMobile.setText(localStorage.getLoginMobileNumber());
            fieldPassword.setText(localStorage.getLoginPassword());
            checkRememberMe.setChecked(true);
        }

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener((View v) -> validateInputs());

        TextView btnSignUp = findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener((View v) -> startActivity(new Intent(ctx, SignUpActivity.class)));

        TextView btnForgotPassword = findViewById(R.id.btnForgotPassword);
        btnForgotPassword.setOnClickListener((View v) -> startActivity(new Intent(ctx, ForgotPasswordActivity.class)));
    }

    private void validateInputs() {
        Comm.closeKeyboard(LoginActivity.this);
        // Old errors are cleared first so that only the current failure shows.
        tilMobile.setError(null);
        tilPassword.setError(null);
        // requireNonNull throws a NullPointerException if the field returns null text, rather than
        // passing null on.
        strMobile = Objects.requireNonNull(fieldMobile.getText()).toString();
        strPassword = Objects.requireNonNull(fieldPassword.getText()).toString();
        // The network check comes first, so when offline no field error is shown, even for empty
        // input.
        if (NetworkUtils.isConnected(ctx)) {
            // Only the first failing check reports, so at most one error is visible.
            if (!ValidateInputs.isValidMobileNumber(strMobile)) {
                tilMobile.requestFocus();
                tilMobile.setError("Invalid mobile");
            } else if (!ValidateInputs.isValidPin(strPassword)) {
                tilPassword.requestFocus();
                // Any non-empty password that isValidPin rejects is reported as too short.
                tilPassword.setError(strPassword.isEmpty() ? "Password required" : "Password is too short");
            } else {
                proceedToLogin();
            }
        } else {
            Comm.showNoConnectionDialog(LoginActivity.this);
        }
    }

    private void proceedToLogin() {
        // The button is hidden while the call runs, so a second tap cannot send another request;
        // every outcome below restores it except success, which leaves the screen.
        showLoginProgress(true);
        GetDataService apiService = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        Call<Object> call = apiService.getLogin(strMobile, strPassword, "com.sybenex.motivationalthoughts",
                "application/json", FMS.getFCMToken(ctx));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                String dataSet = new Gson().toJson(response.body());
                if (new ServerResponse(ctx).validateJson(dataSet)) {
                    try {
                        JSONObject jsonObject = new JSONObject(dataSet);
                        JSONObject responseObj = jsonObject.getJSONArray("RESPONSE").getJSONObject(0);
                        String responseMessage = responseObj.optString("ResponseMessage");
                        if (responseObj.optString("ResponseCode").equals(Const.SUCCESS)) {
                            // USERINFO is read only on SUCCESS; a missing key there throws and
                            // ends in the catch with nothing stored.
                            JSONObject userInfo = jsonObject.getJSONArray("USERINFO").getJSONObject(0);
                            User user = new User();
                            user.setUserId(userInfo.getString("UserID"));
                            // The stored password is the one typed here, not a value from the
                            // reply.
                            user.setPassword(strPassword);
                            // UserTypeID is read as a number and kept as text, so 2 becomes "2".
                            user.setUserTypeId(String.valueOf(userInfo.getInt("UserTypeID")));
                            user.setEmail(userInfo.getString("Email"));
                            user.setContactNumber(userInfo.getString("UserContact"));
                            user.setName(userInfo.getString("UserName"));

                            localStorage.setUserDetails(user);
                            localStorage.setLoggedIn(true);
                            // The flag is written on every successful login, so an unticked box
                            // records false; the mobile and password are saved only when the box
                            // is ticked.
                            localStorage.enableRememberLoginDetails(checkRememberMe.isChecked());
                            if (checkRememberMe.isChecked()) {
                                localStorage.saveLoginDetails(strMobile, strPassword);
                            }
                            Intent intent = new Intent(ctx, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                            // MainActivity does not return here; finish() ends this activity as
                            // well.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            showLoginProgress(false);
                            Comm.showShortToast(ctx, responseMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Comm.showShortToast(ctx, e.getMessage());
                        showLoginProgress(false);
                    }
                } else {
                    Log.e(TAG, "Invalid json");
                    showLoginProgress(false);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.d(TAG, t.toString());
                showLoginProgress(false);
                // The timeout dialog is shown for every failed call, whatever the Throwable.
                Comm.showTimeoutDialog(ctx);
            }
        });
    }

    private void showLoginProgress(boolean show) {
        // The progress bar swaps places with the login button and is looked up on each call.
        ProgressBar progressBar = findViewById(R.id.progressBarLogin);
        if (show) {
            btnLogin.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Runs a multi-step sign-up on one screen. The details form is checked, and a confirmation panel
 * offers to send a code. The code is generated on the device and texted to the mobile number
 * through an HTTP GET. The typed code is compared with the stored one, and a password panel then
 * posts the account to the server through Retrofit. The show… methods hide and reveal the step
 * panels, and the back button walks them back. validateInputs captures strName, strMobile and
 * strEmail, which sendOTP and proceedToSignUp reuse, so the steps must run in that order. On
 * success the returned user is saved to LocalStorage and MainActivity opens in a fresh task.
 */
package com.sybenex.motivationalthoughts.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.comms.Comm;
import com.sybenex.motivationalthoughts.comms.Const;
import com.sybenex.motivationalthoughts.comms.ValidateInputs;
import com.sybenex.motivationalthoughts.model.User;
import com.sybenex.motivationalthoughts.retrofit.GetDataService;
import com.sybenex.motivationalthoughts.retrofit.RetrofitClientInstance;
import com.sybenex.motivationalthoughts.utils.LocalStorage;
import com.sybenex.motivationalthoughts.utils.NetworkUtils;
import com.sybenex.motivationalthoughts.utils.ServerResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends AppCompatActivity {

    private static final String TAG = SignUpActivity.class.getSimpleName();
    /**
     * sendOTP sets this just before its request, and validateOTP compares the typed code against
     * it.
     */
    private String OTP = "";
    private Context ctx;
    private LocalStorage localStorage;
    private RelativeLayout layoutEnterOTP, layoutOTPConfirmation;
    private LinearLayout layoutSetPIn;
    private TextInputLayout tilName, tilMobile, tilPassword, tilConfirmPassword;
    private TextInputEditText fieldName, fieldMobile, fieldEmail, fieldPassword, fieldConfirmPassword, fieldOTP;
    private Toolbar toolbar;
    private TextView btnOkay, btnSubmit, btnDone, textConfirmation;
    private String strName, strMobile, strEmail, strPassword;
    private String strUserId;
    /**
     * The instance-id listener in onCreate fills this asynchronously, so it stays null until that
     * listener fires; proceedToSignUp passes it as it stands.
     */
    private String fcmToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ctx = SignUpActivity.this;
        localStorage = new LocalStorage(ctx);
        // The token request runs in the background. The listener is bound to this activity, so it
        // is dropped if the activity stops first, and the token is also kept in LocalStorage.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(SignUpActivity.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        fcmToken = instanceIdResult.getToken();
                        Log.e("newToken", fcmToken);
                        localStorage.saveFCMToken(fcmToken);
                    }
                });
        toolbar = findViewById(R.id.toolbar);
        // Shows the up arrow with no title. onOptionsItemSelected sends a tap on it through
        // onBackPressed, so it follows the same step-by-step back logic.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(null);
        }

        // All three step panels start hidden, so only the details form is visible at first.
        layoutEnterOTP = findViewById(R.id.layoutOTP);
        layoutEnterOTP.setVisibility(View.GONE);

        layoutOTPConfirmation = findViewById(R.id.layoutOTPConfirmation);
        layoutOTPConfirmation.setVisibility(View.GONE);

        layoutSetPIn = findViewById(R.id.layoutSetPin);
        layoutSetPIn.setVisibility(View.GONE);

        // An empty listener still makes the view clickable, so taps landing on these panels are
        // consumed instead of falling through to views beneath.
        layoutEnterOTP.setOnClickListener(v -> {
        });

        layoutOTPConfirmation.setOnClickListener(v -> {
        });

        layoutSetPIn.setOnClickListener(v -> {
        });

        ScrollView scrollView = findViewById(R.id.layoutMain);
        scrollView.setOnClickListener(v -> {
        });

        tilName = findViewById(R.id.tilName);
        tilMobile = findViewById(R.id.tilMobile);
        tilPassword = findViewById(R.id.tilPassword);
        tilConfirmPassword = findViewById(R.id.tilConfirmPassword);

        fieldName = findViewById(R.id.fieldName);
        fieldMobile = findViewById(R.id.fieldMobile);
        fieldEmail = findViewById(R.id.fieldEmail);
        fieldPassword = findViewById(R.id.fieldPassword);
        fieldConfirmPassword = findViewById(R.id.fieldConfirmPassword);

        TextView btnNext = findViewById(R.id.btnNext);
        // Starts step one: checks the details and, if they pass, shows the confirmation panel.
        btnNext.setOnClickListener((View v) -> {
            validateInputs();
        });

        textConfirmation = findViewById(R.id.textConfirmation);

        btnOkay = findViewById(R.id.btnOkay);
        // Confirms the number and triggers sending the code.
        btnOkay.setOnClickListener((View v) -> {
            sendOTP();
        });


        btnSubmit = findViewById(R.id.btnSubmit);
        // Checks the typed code and, on a match, opens the password panel.
        btnSubmit.setOnClickListener((View v) -> {
            validateOTP();
        });
        fieldOTP = findViewById(R.id.fieldOTP);

        btnDone = findViewById(R.id.btnDone);
        // Last step: checks the password pair and creates the account.
        btnDone.setOnClickListener((View v) -> {
            validatePassword();
        });

        TextView btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener((View v) -> {
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in the
            // task. This activity does not finish itself here.
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

    }

    /**
     * Checks connectivity first, then name, then mobile, and marks only the first failing field.
     * Email is optional: an empty email passes, and a non-empty one must validate. Example: a
     * valid name with a bad mobile sets only the mobile error. Earlier errors on name and mobile
     * are cleared each run.
     */
    private void validateInputs() {
        Comm.closeKeyboard(SignUpActivity.this);
        tilName.setError(null);
        tilMobile.setError(null);
        // requireNonNull throws a NullPointerException if the field returns no text object.
        strName = Objects.requireNonNull(fieldName.getText()).toString();
        strMobile = Objects.requireNonNull(fieldMobile.getText()).toString();
        strEmail = Objects.requireNonNull(fieldEmail.getText()).toString();
        if (NetworkUtils.isConnected(ctx)) {
            if (ValidateInputs.isValidName(strName) && ValidateInputs.isValidMobileNumber(strMobile)) {
                // Reached only when name and mobile are valid, so an email error never appears
                // alongside theirs.
                if (!strEmail.isEmpty() && !ValidateInputs.isValidEmail(strEmail)) {
                    fieldEmail.requestFocus();
                    fieldEmail.setError("Invalid email");
                } else {
                    showOTPConfirmationLayout(true);
                }
            } else {
                if (!ValidateInputs.isValidName(strName)) {
                    if (strName.isEmpty()) {
                        tilName.requestFocus();
                        tilName.setError("Name required");
                    } else {
                        tilName.requestFocus();
                        tilName.setError("Invalid name");
                    }
                } else if (!ValidateInputs.isValidMobileNumber(strMobile)) {
                    tilMobile.requestFocus();
                    tilMobile.setError("Invalid mobile");
                }
            }
        } else {
            Comm.showNoConnectionDialog(SignUpActivity.this);
        }
    }

    /**
     * isValidPin gates the password. A non-empty confirmation must then equal it exactly. Example:
     * "1234" against "1243" passes both field checks but fails equals, so the user gets a toast,
     * not a field error. The checked password stays in strPassword for the sign-up call.
     */
    private void validatePassword() {
        Comm.closeKeyboard(SignUpActivity.this);
        tilPassword.setError(null);
        tilConfirmPassword.setError(null);
        strPassword = Objects.requireNonNull(fieldPassword.getText()).toString();
        String confirmPassword = Objects.requireNonNull(fieldConfirmPassword.getText()).toString();
        if (NetworkUtils.isConnected(SignUpActivity.this)) {
            if (ValidateInputs.isValidPin(strPassword) && !confirmPassword.isEmpty()) {
                if (confirmPassword.equals(strPassword)) {
                    proceedToSignUp();
                } else {
                    Comm.showShortToast(ctx, "Confirm password do not match");
                }
            } else {
                // A non-empty password that fails isValidPin is reported as too short.
                if (!ValidateInputs.isValidPin(strPassword)) {
                    if (strPassword.isEmpty()) {
                        tilPassword.requestFocus();
                        tilPassword.setError("Password required");
                    } else {
                        tilPassword.requestFocus();
                        tilPassword.setError("Password is too short");
                    }
                } else if (confirmPassword.isEmpty()) {
                    tilConfirmPassword.requestFocus();
                    tilConfirmPassword.setError("Confirm your password");
                }
            }
        } else {
            Comm.showNoConnectionDialog(SignUpActivity.this);
        }
    }


    /**
     * Builds a fresh Volley queue on each call, with a 1024 * 1024 byte (1 MiB) disk cache under
     * the app cache dir. It starts the queue here and stops it in whichever callback runs. The
     * code is stored in OTP before the request, so validateOTP compares against the latest
     * generated value.
     */
    private void sendOTP() {
        showOTPSendingProgress(true);
        DiskBasedCache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024);
        BasicNetwork network = new BasicNetwork(new HurlStack());
        RequestQueue mRequestQueue = new RequestQueue(cache, network);
        mRequestQueue.start();
        OTP = Comm.generateOTP();
        // Only the message text goes through Uri.encode, so its spaces and colon are
        // percent-encoded. strMobile is appended unencoded.
        String url = Const.OTP_VERIFICATION_URL + "contacts=" + strMobile + "&senderid=MKHATA" + "&msg=" + Uri.encode("Your OTP for registering on MyKhata is:" + OTP);
        StringRequest request = new StringRequest(url, (String response) -> {
            mRequestQueue.stop();
            JSONObject jsonObject;
            Log.d("result", response);
            try {
                jsonObject = new JSONObject(response);
                // The panels advance only when "status" equals "success". A missing key makes
                // getString throw, which lands in the catch below.
                if (jsonObject.getString("status").equals("success")) {
                    // showOTPSendingProgress(false) makes the confirmation panel visible again, so
                    // the next line must hide it before the code-entry panel is shown.
                    showOTPSendingProgress(false);
                    showOTPConfirmationLayout(false);
                    showEnterOTPLayout(true);
                    TextView textResult = findViewById(R.id.textResult);
                    String text = "We have sent an OTP on this number " + strMobile + ". Please enter the OTP below to continue";
                    textResult.setText(text);
                } else {
                    showOTPSendingProgress(false);
                    Log.e(TAG, jsonObject.toString());
                    Comm.showLongToast(ctx, "Something went wrong, please try again later.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(getClass().getSimpleName(), e.getMessage());
                showOTPSendingProgress(false);
                Comm.showLongToast(ctx, "Something went wrong, please try again later.");
            }
        }, (VolleyError error) -> {
            // Network and HTTP failures share one toast. The message is logged only when both the
            // error and its message are non-null.
            mRequestQueue.stop();
            if (error != null && error.getMessage() != null) {
                Log.e(getClass().getSimpleName(), error.getMessage());
            }
            showOTPSendingProgress(false);
            Comm.showLongToast(ctx, "Something went wrong, please try again later.");
        });
        mRequestQueue.add(request);
    }

    /**
     * Needs an exact string match with no trimming. A mismatch leaves the user on the code-entry
     * panel with a toast.
     */
    private void validateOTP() {
        Comm.closeKeyboard(SignUpActivity.this);
        String strOTP = Objects.requireNonNull(fieldOTP.getText()).toString();
        if (strOTP.equals(OTP)) {
            showLayoutSetPin(true);
        } else {
            Comm.showLongToast(ctx, "Wrong OTP");
        }
    }

    /**
     * Sends the stored details and the token through Retrofit asynchronously. The progress state
     * stays on until a failure path turns it off. On success it stays on while the next screen
     * opens.
     */
    private void proceedToSignUp() {
        showSignUpProgress(true);
        GetDataService apiService = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        // The mobile number goes in both the first and fifth arguments, and "1" is a fixed
        // argument.
        Call<Object> call = apiService.getCreateUser(strMobile, "1", strPassword, strName,
                strMobile, strEmail, "com.sybenex.motivationalthoughts", "application/json", fcmToken);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Gson turns the body back into JSON text. A null body becomes the text "null",
                // which then goes through validateJson.
                String dataSet = new Gson().toJson(response.body());
                ServerResponse serverResponse = new ServerResponse(ctx);
                if (serverResponse.validateJson(dataSet)) {
                    try {
                        JSONObject jsonObject = new JSONObject(dataSet);
                        // Only the first element of the RESPONSE array is read. An empty or
                        // missing array throws JSONException.
                        JSONObject responseObj = jsonObject.getJSONArray("RESPONSE").getJSONObject(0);
                        String responseMessage = responseObj.optString("ResponseMessage");
                        String code = responseObj.optString("ResponseCode");
                        // A code other than Const.SUCCESS shows the server's ResponseMessage,
                        // which can be empty if the key is absent.
                        if (code.equals(Const.SUCCESS)) {
                            // getString and getInt throw when a USERINFO field is missing. The
                            // catch below then shows the exception message and restores the form.
                            JSONObject userInfo = jsonObject.getJSONArray("USERINFO").getJSONObject(0);
                            String userId = userInfo.getString("UserID");
                            String userName = userInfo.getString("UserName");
                            String contactNumber = userInfo.getString("UserContact");
                            String email = userInfo.getString("Email");
                            int userTypeId = userInfo.getInt("UserTypeID");

                            User user = new User();
                            user.setUserId(userId);
                            // The saved password is the one typed here; the server response does
                            // not supply it.
                            user.setPassword(strPassword);
                            user.setUserTypeId(String.valueOf(userTypeId));
                            user.setEmail(email);
                            user.setContactNumber(contactNumber);
                            user.setName(userName);

                            localStorage.setUserDetails(user);
                            localStorage.setLoggedIn(true);
                            Intent intent;
                            // Either branch opens MainActivity with NEW_TASK and CLEAR_TASK, which
                            // empties the task, so back from there cannot return to sign-up.
                            if (userTypeId == 1) {
                                intent = new Intent(ctx, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            } else {
                                intent = new Intent(ctx, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
                            TextView textPinCreated = findViewById(R.id.textPinCreated);
                            textPinCreated.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_done_16dp, 0, 0, 0);
                            // Waits 1000 ms so the green tick is seen before the switch. The
                            // progress bar stays visible during the wait.
                            new Handler().postDelayed(() -> startActivity(intent), 1000);
                        } else {
                            showSignUpProgress(false);
                            Comm.showShortToast(ctx, responseMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Comm.showShortToast(ctx, e.getMessage());
                        showSignUpProgress(false);
                    }

                } else {
                    Log.e(TAG, "Invalid json");
                    showSignUpProgress(false);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.d(TAG, t.toString());
                showSignUpProgress(false);
                Comm.showTimeoutDialog(ctx);
            }
        });
    }

    /**
     * Always makes the confirmation panel visible first, then swaps its button and text with the
     * spinner. Callers that want the panel hidden must hide it afterwards.
     */
    private void showOTPSendingProgress(boolean show) {
        showOTPConfirmationLayout(true);
        ProgressBar progressBarOTP = findViewById(R.id.progressBarOTPSending);
        if (show) {
            btnOkay.setVisibility(View.GONE);
            textConfirmation.setVisibility(View.GONE);
            progressBarOTP.setVisibility(View.VISIBLE);
        } else {
            progressBarOTP.setVisibility(View.GONE);
            btnOkay.setVisibility(View.VISIBLE);
            textConfirmation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns both password fields off and clears their focus while the request runs, so they cannot
     * be edited mid-call. Hiding the spinner turns the fields back on.
     */
    private void showSignUpProgress(boolean show) {
        ProgressBar progressBar = findViewById(R.id.progressBarSignUp);
        if (show) {
            btnDone.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            fieldPassword.setEnabled(false);
            fieldPassword.clearFocus();
            fieldConfirmPassword.setEnabled(false);
            fieldConfirmPassword.clearFocus();
        } else {
            fieldPassword.setEnabled(true);
            fieldConfirmPassword.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            btnDone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns to the details form by hiding all three step panels. The hide paths also clear the
     * code and password fields.
     */
    private void showMainLayout() {
        showOTPConfirmationLayout(false);
        showEnterOTPLayout(false);
        showLayoutSetPin(false);
    }

    /**
     * Only the panel's visibility differs between the two branches.
     */
    private void showOTPConfirmationLayout(boolean show) {
        if (show) {
            layoutOTPConfirmation.setVisibility(View.VISIBLE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        } else {
            layoutOTPConfirmation.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        }
    }

    /**
     * Hiding clears the code field, so a cancelled attempt starts blank. Showing hides the
     * confirmation panel first.
     */
    private void showEnterOTPLayout(boolean show) {
        if (show) {
            showOTPConfirmationLayout(false);
            layoutEnterOTP.setVisibility(View.VISIBLE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        } else {
            layoutEnterOTP.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            fieldOTP.setText("");
        }
    }

    /**
     * Finds the same view as layoutSetPIn again by id. Showing it hides the confirmation panel but
     * does not change the code-entry panel. Hiding it clears both password fields.
     */
    private void showLayoutSetPin(boolean show) {
        LinearLayout layoutSetPin = findViewById(R.id.layoutSetPin);
        if (show) {
            showOTPConfirmationLayout(false);
            layoutSetPin.setVisibility(View.VISIBLE);
        } else {
            fieldPassword.setText("");
            fieldConfirmPassword.setText("");
            layoutSetPin.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like the back button, and the call then falls through to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While code entry or the password step is visible, back asks for confirmation before
        // resetting to the details form. On the confirmation panel alone it resets without asking.
        // Otherwise it leaves the activity normally.
        if (layoutEnterOTP.isShown() | layoutSetPIn.isShown()) {
            new AlertDialog.Builder(ctx)
                    .setMessage("Are you sure you want to cancel the registration process?")
                    .setPositiveButton("Yes", (DialogInterface dialog, int which) -> {
                        showMainLayout();
                        Comm.showShortToast(ctx, "Process canceled");
                    })
                    .setNegativeButton("No", (DialogInterface dialogInterface, int which) -> dialogInterface.dismiss()).show();
        } else if (layoutOTPConfirmation.isShown()) {
            showMainLayout();
        } else {
            super.onBackPressed();
        }
    }
}

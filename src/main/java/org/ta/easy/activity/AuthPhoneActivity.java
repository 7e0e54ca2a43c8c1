/*
 * Collects and normalizes the customer's phone number, then asks the server to send an SMS code
 * for it and opens AuthSmsActivity with the result. On creation the screen fetches the taxi
 * service's settings through ServiceInfo. Its success callback decides whether a privacy agreement
 * must be ticked, which social sign-in buttons to show, and which reCAPTCHA settings and phone
 * prefix format apply. Its completion callback calls initView to wire up the input field. The
 * prefix format yields three flags (local, global, operator) that parsePhoneNumber uses both for
 * the live hint under the field and for the number finally sent. Pressing the action button
 * optionally runs a SafetyNet reCAPTCHA check, after which After_sign_in validates the length and
 * calls sendRequestOnSms.
 */
package org.ta.easy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.hbb20.CountryCodePicker;

import es.dmoral.toasty.Toasty;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Requirements;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.queries.api.CodeAuthorization;
import org.ta.easy.queries.api.ServiceInfo;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.auth.OnSocialAuthListener;
import org.ta.easy.utils.auth.Social;

/**
 * Implements Executor so the activity itself can be passed as the executor for the reCAPTCHA
 * failure listener, and receives social sign-in results through OnSocialAuthListener.
 */
public class AuthPhoneActivity extends BaseAuthorizationActivity implements OnSocialAuthListener, Executor {

    /**
     * Extra key under which the launching intent passes the TaxiService parcelable; without it a
     * fresh TaxiService is used.
     */
    public static final String BUNDLE_KEY = "NUMBER_PARAMS";
    /**
     * Extra key for a phone number that is already known; when present, that number is shown
     * read-only and sent as it is, skipping parsePhoneNumber.
     */
    public static final String BUNDLE_ERROR_PHONE_KEY = "ERROR_PHONE";
    EditText numberField;
    String domain;
    /**
     * Raw reCAPTCHA settings as a JSON string from the service info; it keeps the single-space
     * default when the server sends none, and it is only parsed when the action button is pressed.
     */
    String recaptcha = " ";
    /**
     * Token from a passed reCAPTCHA check, handed to TaxiService in After_sign_in; it stays a
     * single space when no check ran.
     */
    String userResponseToken = " ";
    /**
     * Prefix mode flags computed in initView from the service's phone format. Global and operator
     * can never both be true, and parsePhoneNumber tests global before local before operator.
     */
    boolean isLocal;
    boolean isGlobal;
    boolean isOperator;
    CountryCodePicker ccp;
    Button action;
    String TAG = AuthPhoneActivity.class.getSimpleName();
    ImageView imageView6;
    /**
     * Copy of the read-only phone from the intent, kept as a field so After_sign_in can prefer it
     * over the typed text.
     */
    String finalBundlePhone;
    private ProgressDialog mProgressDialog;
    /**
     * Server requirements such as phone length limits and social sign-in options; null when the
     * info request fails or returns none, which turns off the length check and the profile-fields
     * extra.
     */
    private Requirements mRequirements;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_numer_login);

        imageView6 = findViewById(R.id.imageView6);

        // The placeholder is the same drawable as the loaded image, so the background is visible
        // while Glide is still loading it.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.brand_background);

        Glide.with(this).
                load(R.drawable.brand_background).
                apply(options).
                centerCrop().into(imageView6);

        action = findViewById(R.id.action);

        getToolbar().setVisibility(View.INVISIBLE);
        findViewById(R.id.brand_name).setVisibility(View.VISIBLE);

        // A few application package names hide the brand name or replace its text; every other
        // build keeps it visible.
        String appPackageName = getApplicationContext().getPackageName();

        if (appPackageName.equals("taxi.tranzitmk"))
            findViewById(R.id.brand_name).setVisibility(View.INVISIBLE);

        if (appPackageName.equals("ttaxi.nikolaev"))
            findViewById(R.id.brand_name).setVisibility(View.INVISIBLE);

        if (appPackageName.equals("vaven.taxi"))
            ((TextView) findViewById(R.id.brand_name)).setText("Remises");

        // Lets the window draw beyond its normal bounds, so the brand background can extend under
        // the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Starts with an empty TaxiService that a parcelable from the intent replaces;
        // getParcelable can hand back null, which is why finalService and service are null-checked
        // later.
        TaxiService service = new TaxiService();
        String bundlePhone = null;
        Bundle arguments = getIntent().getExtras();
        if (arguments != null && arguments.containsKey(BUNDLE_KEY))
            service = arguments.getParcelable(BUNDLE_KEY);

        if (arguments != null && arguments.containsKey(BUNDLE_ERROR_PHONE_KEY))
            bundlePhone = arguments.getString(BUNDLE_ERROR_PHONE_KEY);

        // The privacy agreement and the social sign-in block both stay hidden until the service
        // info says they are needed.
        findViewById(R.id.container02).setVisibility(View.INVISIBLE);
        findViewById(R.id.social_auth).setVisibility(View.INVISIBLE);

        findViewById(R.id.auth_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGoogleSignIn();
            }
        });

        findViewById(R.id.auth_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFaceBookSignIn();
            }
        });

        findViewById(R.id.auth_inst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInstagramSignIn();
            }
        });

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        service.getServiceUri().appendQueryParameter("command", "info")
                .appendQueryParameter("id_taxi", String.valueOf(service.getId()))
                .appendQueryParameter("device_type", "-1").build();

        try {

            // Copies into final locals so the anonymous listener can capture them;
            // finalBundlePhone is also a field that After_sign_in reads later.
            final TaxiService finalService = service;
            finalBundlePhone = bundlePhone;
            new ServiceInfo(this, service, new ServiceInfo.OnServiceInfoListener() {
                @Override
                public void onSuccess(TaxiServiceInfo entity, boolean privacyFlag) {

                    // A false privacy flag means the policy must be accepted: the action button
                    // starts disabled and only the agreement checkbox wired in initView enables
                    // it. The policy text is built from HTML so its links are clickable.
                    if (privacyFlag) {
                        findViewById(R.id.action).setEnabled(true);
                        findViewById(R.id.container02).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.action).setEnabled(false);
                        findViewById(R.id.container02).setVisibility(View.VISIBLE);
                        TextView textView = findViewById(R.id.privacy);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText(Html.fromHtml(getString(R.string.agree_with_privacy_policy, entity.getPrivacyPolicy())), TextView.BufferType.SPANNABLE);
                    }

                    set_buttons(findViewById(R.id.action), TaxiService.getInstance().getBrandColor());

                    // mRequirements and recaptcha are only read once the button is pressed, so
                    // storing them here is enough.
                    mRequirements = entity.getRequirements();

                    if (entity.getReCaptcha() != null) {
                        recaptcha = entity.getReCaptcha();
                    }

                    if (mRequirements != null) {
                        // Only the Facebook and Google buttons are toggled, and each one also
                        // needs the overall social flag to be set.
                        if (mRequirements.isSocialAuthAvailable()) {

                            findViewById(R.id.social_auth).setVisibility(View.VISIBLE);

                            if (mRequirements.isAuthFacebookAvailable())
                                findViewById(R.id.auth_fb).setVisibility(View.VISIBLE);
                            if (mRequirements.isAuthGoogleAvailable())
                                findViewById(R.id.auth_google).setVisibility(View.VISIBLE);

                        }
                    }

                    // Stores the server's country prefix format on the service so that initView
                    // can derive the prefix flags from it.
                    if (finalService != null) {
                        finalService.setPhoneFormat(entity.getPhoneCountryCodePrefixInfo());
                    }
                }

                @Override
                public void onError(ServerFails fail) {
                    // On failure the button is enabled and the agreement hidden, so sign-in
                    // remains possible with the default settings.
                    findViewById(R.id.action).setEnabled(true);
                    findViewById(R.id.container02).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onComplete() {
                    // initView reads the phone format that onSuccess stores, and it is the only
                    // place numberField, ccp and mProgressDialog are assigned; After_sign_in and
                    // the hint listeners depend on them.
                    initView(finalService, finalBundlePhone);
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismisses the code-request dialog so it is not left showing when the activity leaves the
        // foreground, for example after AuthSmsActivity starts.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }

    private void initView(final TaxiService service, String bundlePhone) {

        numberField = findViewById(R.id.numberField);
        ccp = findViewById(R.id.ccp);
        // Touching outside cannot close the dialog. After_sign_in shows it, and every SMS callback
        // dismisses it again.
        mProgressDialog = new ProgressDialog(this, R.style.DialogStyle);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getResources().getString(R.string.getting_code));

        CheckBox agree = findViewById(R.id.agree);

        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.action).setEnabled(isChecked);
            }
        });

        // A known phone from the intent hides the country picker area and locks the field, and the
        // helper text shows the number unchanged.
        if (bundlePhone != null && !bundlePhone.isEmpty()) {
            findViewById(R.id.container01).setVisibility(View.INVISIBLE);
            numberField.setText(bundlePhone);
            numberField.setEnabled(false);
            ((TextView) findViewById(R.id.helper)).setText(String.format(getString(R.string.phone_confirmation), bundlePhone));
        }

        // A null service or an empty format means autoformatting: all three flags become false and
        // parsePhoneNumber only prepends the bare country code. For example, "+44" sets isLocal,
        // "0044" sets isGlobal and exactly "0" sets isOperator, while "01" sets none of them.
        boolean autoformatting = (service == null ? true : service.getPhoneFormat().isEmpty());
        String option = (autoformatting ? "" : service.getPhoneFormat());

        isLocal = (!autoformatting && (option.length() > 0) && option.contains("+"));
        isGlobal = (!autoformatting && (option.length() > 2) && option.substring(0, 2).equalsIgnoreCase("00"));
        isOperator = (!autoformatting && !isLocal && (option.length() == 1) && option.substring(0, 1).equalsIgnoreCase("0"));

        // Changing the country recomputes the hint from the current text, and an empty field
        // clears the hint.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                ((TextView) findViewById(R.id.helper)).setHint(String.format(getString(R.string.phone_confirmation),
                        parsePhoneNumber(ccp, numberField.getText().toString(), isLocal, isGlobal, isOperator)));

                if (numberField.getText().toString().isEmpty())
                    ((TextView) findViewById(R.id.helper)).setHint("");
            }
        });

        // The flags are copied into the watcher at this point, so later changes to the fields
        // would not reach it.
        numberField.addTextChangedListener(new PhoneTextWatcher(ccp, isLocal, isGlobal, isOperator));

        action.setOnClickListener(v -> {

            // The settings JSON needs the string keys require, token and domain. require goes
            // through Boolean.parseBoolean, so any text other than "true" counts as false and the
            // number is sent without a check.
            boolean require = false;
            String site_key = "";

            if (recaptcha != null && recaptcha != " ") {
                JSONObject reCaptcha;
                try {
                    reCaptcha = new JSONObject(recaptcha);
                    require = Boolean.parseBoolean(reCaptcha.getString("require"));
                    site_key = reCaptcha.getString("token");
                    domain = reCaptcha.getString("domain");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // When a check is required, SafetyNet runs reCAPTCHA for the site key; only a
            // non-empty token leads on to After_sign_in, and that token is kept in
            // userResponseToken for the request.
            if (require) {
                SafetyNet.getClient(AuthPhoneActivity.this).verifyWithRecaptcha(site_key).addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                    }
                }).addOnSuccessListener((Activity) this,
                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                // Indicates communication with reCAPTCHA service was
                                // successful.
                                userResponseToken = response.getTokenResult();
                                if (!userResponseToken.isEmpty()) {
                                    After_sign_in();
                                }
                            }
                        })
                        .addOnFailureListener((Executor) this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
            } else {
                // Without a reCAPTCHA requirement the number is sent straight away and
                // userResponseToken keeps its default.
                After_sign_in();
            }
        });
    }

    @Override
    public void onSuccess(String token, Social.User user) {
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public void baseRegistrationLoad() {
    }

    @Override
    public void baseAuthorized() {
    }

    private void sendRequestOnSms(String requestPhone) {

        // Builds the request from the shared TaxiService instance, which holds the reCAPTCHA token
        // set in After_sign_in, not from the instance passed in the intent.
        final CodeAuthorization.Message message = new CodeAuthorization.Message(TaxiService.getInstance(), requestPhone, false);

        new CodeAuthorization(message, new CodeAuthorization.OnGetSMSTaskListener() {
            @Override
            public void onSuccess(String phone, String code) {

                // Phone and code are stored on the shared Customer and also passed as extras to
                // AuthSmsActivity.
                Customer.getInstance().setPhone(phone);
                Customer.getInstance().setCode(code);

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                Intent intent = new Intent(getBaseContext(), AuthSmsActivity.class);
                intent.putExtra("PHONE_NUMBER", phone);
                intent.putExtra("AUTH_SMS", code);

                // REQUIRED_PROFILE_FIELDS is only added when requirements were received.
                if (mRequirements != null) {
                    intent.putExtra("REQUIRED_PROFILE_FIELDS", mRequirements);
                }

                // With FLAG_ACTIVITY_CLEAR_TOP, if AuthSmsActivity is already in the task, the
                // activities above it are finished and it is brought to the front instead of
                // stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 

                startActivity(intent);
            }

            @Override
            public void onServerException(String message) {

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // A server message is shown only when it is non-empty; otherwise the dialog just
                // closes with no feedback.
                if (message != null && !message.isEmpty()) {
                    Toasty.warning(getBaseContext(), message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(ServerFails fail) {

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // Every failure ends with the same try-again toast after it is passed to
                // getWhichOne.
                fail.getWhichOne(getBaseContext());
                Toasty.info(getBaseContext(), R.string.try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void execute(Runnable command) {
    }

    /**
     * Turns the typed number into the one sent to the server, using the picker's bare code (Code,
     * e.g. "44") and its plus form (countryCode, "+44"). Empty or null input gives "". A leading 0
     * is dropped first, then the first true flag in the order global, local, operator picks the
     * prefix. Trace for "07700900123" with code 44: global gives "00447700900123", local
     * "+447700900123", operator "07700900123", and no flags "447700900123".
     */
    private String parsePhoneNumber(final CountryCodePicker ccp, String phoneNumber, boolean... flags) {

        if (phoneNumber == null || phoneNumber.isEmpty())
            return "";

        // Flags arrive in the fixed order local, global, operator, so callers must pass all three.
        boolean isLocal = flags[0];
        boolean isGlobal = flags[1];
        boolean isOperator = flags[2];

        String countryCode = ccp.getSelectedCountryCodeWithPlus();
        String Code = ccp.getSelectedCountryCode();

        // the leading trunk zero is dropped before any prefix is applied
        if (phoneNumber.substring(0, 1).equalsIgnoreCase("0"))
            phoneNumber = phoneNumber.substring(1);

        if (isGlobal) {
            boolean condition = phoneNumber.length() >= 3 && phoneNumber.substring(0, Code.length()).equalsIgnoreCase(Code);
            return condition ? String.format("00%s", phoneNumber) : String.format("00%s%s", Code, phoneNumber);
        }

        if (isLocal) {
            boolean condition = phoneNumber.length() > 3 && phoneNumber.substring(0, countryCode.length()).equalsIgnoreCase(countryCode);
            return condition ? String.format("%s", phoneNumber) : String.format("%s%s", countryCode, phoneNumber);
        }

        if (isOperator) {
            // Operator mode strips a leading "+44" or "44" and restores the national 0, so both
            // "+447700900123" and "447700900123" become "07700900123".
            if (phoneNumber.length() > 3 && phoneNumber.substring(0, countryCode.length()).equalsIgnoreCase(countryCode))
                return String.format("0%s", phoneNumber.substring(countryCode.length()));
            if (phoneNumber.length() >= 3 && phoneNumber.substring(0, Code.length()).equalsIgnoreCase(Code))
                return String.format("0%s", phoneNumber.substring(Code.length()));
            return String.format("0%s", phoneNumber);
        }

        // With no prefix mode the bare code is always prepended, even when the number already
        // starts with it.
        return String.format("%s%s", Code, phoneNumber);
    }

    private String thisIsNormalPhoneParseCodeWithPlus(final CountryCodePicker ccp, String phoneNumber, boolean... flags) {

        if (phoneNumber == null || phoneNumber.isEmpty())
            return "";

        boolean isLocal = flags[0];
        boolean isGlobal = flags[1];
        boolean isOperator = flags[2];

        String countryCode = ccp.getSelectedCountryCodeWithPlus();
        String Code = ccp.getSelectedCountryCode();

        String unwantedChars = isLocal ? "[^+0-9]" : "[^0-9]";
        String val = phoneNumber.replaceAll(unwantedChars, "");

        // a leading '+' can only survive the cleanup in local mode
        boolean condition = val.length() >= 1 && val.substring(0, 1).equalsIgnoreCase("+");
        if (!condition && val.length() >= 1 && val.substring(0, 1).equalsIgnoreCase("0"))
            val = val.substring(1);

        if (isGlobal) {
            if (condition) {
                boolean match = val.length() > 3 && val.substring(0, countryCode.length()).equalsIgnoreCase(countryCode);
                return match ? String.format("00%s", val.substring(1)) : String.format("00%s", val);
            } else {
                boolean match = val.length() >= 3 && val.substring(0, Code.length()).equalsIgnoreCase(Code);
                return match ? String.format("00%s", val) : String.format("00%s%s", Code, val);
            }
        }

        if (isLocal) {
            if (condition) {
                boolean match = val.length() > 3 && val.substring(0, countryCode.length()).equalsIgnoreCase(countryCode);
                return match ? String.format("%s", val) : String.format("%s%s", countryCode, val);
            } else {
                boolean match = val.length() >= 3 && val.substring(0, Code.length()).equalsIgnoreCase(Code);
                return match ? String.format("%s", val) : String.format("%s%s", Code, val);
            }
        }

        if (isOperator) {
            if (val.length() > 3 && val.substring(0, countryCode.length()).equalsIgnoreCase(countryCode))
                return String.format("0%s", val.substring(countryCode.length()));
            if (val.length() >= 3 && val.substring(0, Code.length()).equalsIgnoreCase(Code))
                return String.format("0%s", val.substring(Code.length()));
            return String.format("0%s", val);
        }

        return String.format("%s%s", Code, val);
    }

    /**
     * Keeps the platform's as-you-type phone formatting and also shows in the helper hint the
     * number as parsePhoneNumber would send it.
     */
    private class PhoneTextWatcher extends PhoneNumberFormattingTextWatcher {

        private final CountryCodePicker mCcp;
        private final boolean isLocal;
        private final boolean isGlobal;
        private final boolean isOperator;

        PhoneTextWatcher(final CountryCodePicker ccp, boolean... flags) {
            super();
            this.mCcp = ccp;
            this.isLocal = flags[0];
            this.isGlobal = flags[1];
            this.isOperator = flags[2];
        }

        @Override
        synchronized public void afterTextChanged(Editable text) {
            // super keeps the platform formatting behaviour, and the hint is then built from the
            // current text.
            super.afterTextChanged(text);
            ((TextView) findViewById(R.id.helper)).setHint(String.format(getString(R.string.phone_confirmation),
                    parsePhoneNumber(mCcp, text.toString(), isLocal, isGlobal, isOperator)));

            // For empty text the formatted template would otherwise remain around an empty number,
            // so the hint is cleared explicitly.
            if (text.toString().isEmpty())
                ((TextView) findViewById(R.id.helper)).setHint("");
        }
    }

    /**
     * Last step before the SMS request, reached straight from the action button or after a passed
     * reCAPTCHA. A phone from the intent takes precedence over the typed one.
     */
    public void After_sign_in() {


        String phoneNumber = (finalBundlePhone != null && !finalBundlePhone.isEmpty()) ? finalBundlePhone : parsePhoneNumber(ccp, numberField.getText().toString(), isLocal, isGlobal, isOperator);

        // An empty result means the field was blank, so no request is made.
        if (phoneNumber.isEmpty()) {
            Toasty.warning(getBaseContext(), R.string.phone_empty).show();
            return;
        }

        // The length is checked on the parsed number, so prefixes count: "+447700900123" is 13
        // characters, compared against the server's minimum and maximum.
        if (mRequirements != null) {
            int phone_length = phoneNumber.length();
            if (phone_length > mRequirements.getPhoneMaxLength() || phone_length < mRequirements.getPhoneMinLength()) {
                Toasty.warning(getBaseContext(), String.format(getString(R.string.phone_valid_error), phoneNumber), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The token goes onto the shared TaxiService that sendRequestOnSms builds its message
        // from.
        TaxiService.getInstance().set_UserResponseToken(userResponseToken);

        // The dialog is shown before the request, and each SMS callback or onPause dismisses it.
        mProgressDialog.show();

        sendRequestOnSms(phoneNumber);
    }

 
}

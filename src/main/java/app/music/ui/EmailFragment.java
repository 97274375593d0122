/*
 * Asks for an email address twice and, when both entries match, stores it in default shared
 * preferences together with the PIN from the arguments, then leaves the screen. onCreate reads
 * mode and pin from the arguments, and onCreateView wires up the input, the menu and the
 * account-picker button. The menu items and the keyboard action both call submitEmail, which runs
 * a two-step flow tracked by inputStep. An address that matches one picked through the account
 * chooser skips the confirmation step. saveAndExit writes the values, pops the back stack and
 * posts PinSetupFinished on the EventBus.
 */
package app.music.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.context.AppContext;
import app.playlist2.Events;
import app.playlist2.FileUtils;
import app.playlist2.ThemeUtils;
import player.videoplayer.xdplayer.R;

public class EmailFragment extends BaseThemedFragment implements TextWatcher,
        View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Request code that onActivityResult uses to recognise the account chooser's result.
     */
    private static final int REQUEST_CODE_EMAIL = 33651;
    public TextInputLayout emailLayout;
    public EditText emailInput;
    /**
     * mode comes from the arguments, and only 1 and 2 make submitEmail act. inputStep is 0 before
     * the first valid entry and 1 during confirmation, and it also decides which menu item is
     * shown.
     */
    public int mode, inputStep;
    public String pin;
    public String email;
    public TextView tipsText, pinText;
    public View getEmailButton;
    /**
     * Addresses taken from the chooser or from device accounts; a typed entry equal to one of them
     * is saved without confirmation.
     */
    public List<String> accounts;

    /**
     * Reads the address saved by saveAndExit under the _email key; null when nothing was saved.
     */
    public static String getSavedEmail() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.application)
                .getString("_email", null);
    }

    public static boolean hasSavedEmail() {
        return !TextUtils.isEmpty(getSavedEmail());
    }

    /**
     * Null and empty text are rejected before the pattern check.
     */
    public static boolean isValidEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful chooser result is handled; a cancelled chooser leaves accounts and the
        // input unchanged.
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == Activity.RESULT_OK) {
            final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (isValidEmail(accountName)) {
                accounts = Collections.singletonList(accountName);
            } else {
                // When the returned name is not an address, every device account whose name
                // matches the email pattern is collected instead; an exception while reading
                // accounts only logs and leaves the list with what was found so far.
                Context context = getContext();
                List<String> ret = new ArrayList<>(3);
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                try {
                    AccountManager accountManager = AccountManager.get(context);
                    for (Account account : accountManager.getAccounts()) {
                        if (emailPattern.matcher(account.name).matches()) {
                            ret.add(account.name);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                accounts = ret;
            }
            // The first candidate prefills the input, which also clears any error through
            // afterTextChanged.
            if (accounts != null && !accounts.isEmpty()) {
                emailInput.setText(accounts.get(0));
            }
        }
    }

    @Override
    public boolean isDarkTheme() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mode stays 0, so submitEmail ignores all input.
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("mode");
            pin = args.getString("pin");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email, container, false);
        // A recreated view starts again at the first entry.
        inputStep = 0;

        pinText = (TextView) view.findViewById(R.id.current_pin);
        tipsText = (TextView) view.findViewById(R.id.email_tips);

        emailLayout = (TextInputLayout) view.findViewById(R.id.email_text_layout);
        emailInput = (EditText) view.findViewById(R.id.email_text);
        getEmailButton = view.findViewById(R.id.get_email);
        // The picker button appears only on Android M and later in mode 1, matching the API check
        // in onClick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && mode == 1) {
            getEmailButton.setVisibility(View.VISIBLE);
        }
        getEmailButton.setOnClickListener(this);
        emailInput.setOnEditorActionListener(this);
        emailInput.addTextChangedListener(this);
        // The host must be an AppCompatActivity with a support action bar, or the cast or the
        // calls below fail.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setSubtitle(null);

        if (mode == 1
                || mode == 2) {
            tipsText.setText(R.string.email_input);
            // The accent color, e.g. 0xFFFF4081, becomes "ffff4081" through toHexString and
            // "ff4081" once the alpha pair is dropped, so the PIN is wrapped in a font tag of that
            // color inside the pin_text string.
            pinText.setText(Html.fromHtml(getString(R.string.pin_text,
                    String.format(Locale.ENGLISH, "<font color='#"
                            + Integer.toHexString(ThemeUtils.resolveThemeColor(getActivity(),
                            R.attr.colorAccent)).substring(2) + "'>%s</font>", pin))));
            pinText.setVisibility(View.VISIBLE);
            actionBar.setTitle(R.string.set_email);
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Focus and keyboard wait for a posted runnable so the view is attached before
        // showSoftInput is called.
        emailInput.post(new Runnable() {
            @Override
            public void run() {
                emailInput.requestFocus();
                toggleKeyboard(true, emailInput);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing clears the format or mismatch error set by submitEmail.
        emailLayout.setError(null);
        emailLayout.setErrorEnabled(false);
    }

    @Override
    public void onResume() {
        // The title is set before super.onResume repaints the bars for the dark theme.
        FileExplorerActivity.lastTitle = "Email";
        super.onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem done = menu.findItem(R.id.done);
        MenuItem next = menu.findItem(R.id.next);
        MenuItem retrieve = menu.findItem(R.id.retrieve);
        // Step 0 shows next and step 1 shows done, and retrieve is always hidden; submitEmail
        // calls invalidateOptionsMenu after the step changes so this runs again.
        if (inputStep > 0) {
            if (done != null) done.setVisible(true);
            if (next != null) next.setVisible(false);
        } else {
            if (done != null) done.setVisible(false);
            if (next != null) next.setVisible(true);
        }
        if (retrieve != null) {
            retrieve.setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing first stops items from the host or from earlier fragments piling up
            // alongside menu_email.
            menu.clear();
        }
        inflater.inflate(R.menu.menu_email, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isAlive()) return false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Back is ignored while inactive is set, i.e. after onSaveInstanceState or onStop
            // until onResume or onStart.
            if (!inactive) {
                toggleKeyboard(false, emailInput);
                getActivity().onBackPressed();
            }
        } else if (id == R.id.done || id == R.id.next || id == R.id.retrieve) {
            submitEmail();
        }
        // Returns false even after handling the item, so the selection is not reported as
        // consumed.
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            toggleKeyboard(false, emailInput);
        }
    }

    @Override
    public void onClick(View v) {
        if (!isAlive()) return;
        if (v.getId() == R.id.get_email) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // All-null arguments let the chooser list every account type with nothing
                // preselected.
                Intent intent = AccountManager.newChooseAccountIntent(null, null,
                        null, null, null, null, null);
                startActivityForResult(intent, REQUEST_CODE_EMAIL);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            // The keyboard is hidden only in portrait; in landscape it stays open.
            if (!FileUtils.isLandscape(getActivity())) {
                toggleKeyboard(false, emailInput);
            }
            submitEmail();
            return true;
        }
        return false;
    }

    /**
     * Needs an attached activity; showing goes through the given view and hiding goes through its
     * window token.
     */
    public void toggleKeyboard(boolean visible, View focusedView) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(focusedView, 0);
        } else {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    public final void submitEmail() {
        if (!isAlive()) return;
        if (mode == 1
                || mode == 2) {
            if (inputStep == 0) {
                // An entry equal to a chooser account is saved at once, skipping the confirmation
                // step.
                if (accounts != null && !accounts.isEmpty()) {
                    String email = emailInput.getText().toString();
                    if (accounts.contains(email)) {
                        this.email = email;
                        saveAndExit();
                        return;
                    }
                }
                this.email = emailInput.getText().toString();
                if (!isValidEmail(this.email)) {
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(getString(R.string.email_format_error));
                    return;
                }
                // Moving to step 1 hides the picker button and the PIN, clears the field and asks
                // for the address again.
                inputStep++;
                if (getEmailButton.getVisibility() == View.VISIBLE) {
                    getEmailButton.setVisibility(View.GONE);
                }
                pinText.setVisibility(View.GONE);
                tipsText.setText(R.string.email_input_again);
                emailInput.setText("");
                getActivity().invalidateOptionsMenu();
            } else {
                if (TextUtils.equals(emailInput.getText().toString(), email)) {
                    saveAndExit();
                } else {
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(getString(R.string.email_error));
                }
            }
        }
    }

    public final void saveAndExit() {
        toggleKeyboard(false, emailInput);
        // Nothing is stored unless both pin and email are set.
        if (pin != null && email != null) {
            PreferenceManager.getDefaultSharedPreferences(AppContext.application)
                    .edit()
                    .putString("_pin", pin)
                    .putString("_email", email)
                    .apply();
        }
        // Navigation is skipped while inactive, but the event and toast below still run.
        if (!inactive) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm != null) {
                // An empty back stack counts as depth 0 and falls back to onBackPressed.
                int depth = fm.getBackStackEntryCount();
                if (depth > 1) {
                    // Pop this screen, and the PIN screen too if it is right below
                    FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(depth - 2);
                    fm.popBackStack();
                    if (entry != null
                            && PinFragment.class.getSimpleName().equals(entry.getName())) {
                        fm.popBackStack();
                    }
                } else {
                    getActivity().onBackPressed();
                }
            }
        }
        // Posted on every call, whether or not anything was stored.
        EventBus.getDefault().post(new Events.PinSetupFinished());
        if (mode == 2) {
            // The success toast is shown only in mode 2.
            FileUtils.showToastResource(R.string.modify_pin_success);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

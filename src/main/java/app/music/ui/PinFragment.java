/*
 * Collects a four-digit PIN from an on-screen keypad and acts on each full entry according to the
 * mode read from the arguments. Digit and delete taps edit the input buffer. updateViews redraws
 * the title, the dots and the forgot link from mode, step and newPin. The fourth digit hands the
 * entry to onPinEntered. Verification compares the entry with the saved PIN; a new PIN is held in
 * newPin until it is typed again identically, then passed on to EmailFragment.
 */
package app.music.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bridania.xdplayer.activities.FileExplorerActivity;

import app.context.SingleFragmentActivity;
import app.playlist2.Analytics;

import player.videoplayer.xdplayer.R;

/**
 * The PIN gate of the private videos. MODE_VERIFY opens the private list on the right PIN;
 * MODE_SET takes a new PIN twice and hands it to EmailFragment, which saves it with the recovery
 * e-mail (as "_pin" and "_email") and pops both screens; MODE_MODIFY asks for the current PIN
 * first and then works like MODE_SET. Where a PIN is asked for, "forgot PIN" mails it to the saved
 * address (EmailFragmentBase).
 */
public class PinFragment extends EmailFragmentBase implements View.OnClickListener {

    public static final int MODE_VERIFY = 0;
    public static final int MODE_SET = 1;
    public static final int MODE_MODIFY = 2;
    /**
     * An entry is submitted as soon as this many digits are typed, and updateViews draws this many
     * dots.
     */
    public static final int PIN_LENGTH = 4;

    /**
     * The index in the array equals the digit on the key, so a tap on the key at index 7 appends
     * 7.
     */
    public static final int[] DIGIT_IDS = {R.id.digit_0, R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4,
            R.id.digit_5, R.id.digit_6, R.id.digit_7, R.id.digit_8, R.id.digit_9};

    /**
     * Read from the "mode" argument; with no arguments it stays 0, MODE_VERIFY.
     */
    public int mode;
    /**
     * 0 for the first entry; in MODE_MODIFY, 0 is the current PIN and 1 the new one. The last step
     * repeats the new PIN.
     */
    public int step;
    /**
     * The digits typed so far, never longer than PIN_LENGTH; cleared after each full entry or
     * error.
     */
    public final StringBuilder input = new StringBuilder();
    /**
     * Null until the new PIN is typed once; while it is set, the next full entry must equal it.
     */
    public String newPin;
    public TextView titleView;
    public TextView dotsView;
    public TextView errorView;
    public TextView forgotView;

    /**
     * True when getSavedPin returns neither null nor an empty string.
     */
    public static boolean hasPin() {
        return !TextUtils.isEmpty(getSavedPin());
    }

    public static PinFragment newInstance(int mode) {
        PinFragment fragment = new PinFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isDarkTheme() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin, container, false);
        titleView = view.findViewById(R.id.pin_title);
        dotsView = view.findViewById(R.id.pin_dots);
        errorView = view.findViewById(R.id.pin_error);
        for (int id : DIGIT_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.pin_delete).setOnClickListener(this);
        forgotView = view.findViewById(R.id.pin_forgot);
        forgotView.setOnClickListener(this);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setSubtitle(null);
        actionBar.setTitle(R.string.private_videos);
        // Needed so that onOptionsItemSelected receives the home-as-up press.
        setHasOptionsMenu(true);
        updateViews();
        return view;
    }

    @Override
    public void onResume() {
        FileExplorerActivity.lastTitle = "Pin";
        super.onResume();
        if (getActivity() instanceof FileExplorerActivity) {
            ((FileExplorerActivity) getActivity()).setBottomTabHidden(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow is ignored while the inactive flag is set.
        if (isAlive() && item.getItemId() == android.R.id.home && !inactive) {
            getActivity().onBackPressed();
            return true;
        }
        return false;
    }

    public void updateViews() {
        // Does nothing until onCreateView has found the views.
        if (titleView == null) {
            return;
        }
        int title;
        // MODE_MODIFY shows "enter" at step 0, then "enter new" while newPin is null and "enter
        // again" once it is set; MODE_SET starts straight at "enter new".
        if (mode == MODE_VERIFY || (mode == MODE_MODIFY && step == 0)) {
            title = R.string.pin_enter;
        } else if (newPin == null) {
            title = R.string.pin_enter_new;
        } else {
            title = R.string.pin_enter_again;
        }
        titleView.setText(title);
        // the PIN can only be mailed while one is asked for and an address is saved
        forgotView.setVisibility(title == R.string.pin_enter && EmailFragment.hasSavedEmail() ? View.VISIBLE : View.GONE);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PIN_LENGTH; i++) {
            // A filled circle for each typed digit and a hollow one for the rest, so with two
            // digits typed the row reads ●●○○.
            dots.append(i < input.length() ? '\u25CF' : '\u25CB');
        }
        dotsView.setText(dots);
    }

    public void showError(int message) {
        // The rejected entry is wiped so the user types all four digits again.
        input.setLength(0);
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        updateViews();
    }

    @Override
    public void onClick(View v) {
        if (!isAlive()) {
            return;
        }
        if (v.getId() == R.id.pin_forgot) {
            Analytics.logEvent("Pin", "Forgot");
            sendPinByEmail();
            return;
        }
        if (v.getId() == R.id.pin_delete) {
            // Delete on an empty entry only redraws.
            if (input.length() > 0) {
                input.setLength(input.length() - 1);
            }
            updateViews();
            return;
        }
        for (int digit = 0; digit < DIGIT_IDS.length; digit++) {
            // Digits past the fourth are ignored; an accepted digit also hides the last error.
            if (DIGIT_IDS[digit] == v.getId() && input.length() < PIN_LENGTH) {
                input.append(digit);
                errorView.setVisibility(View.INVISIBLE);
            }
        }
        updateViews();
        // The fourth digit submits the entry without a confirm key.
        if (input.length() == PIN_LENGTH) {
            onPinEntered(input.toString());
        }
    }

    public void onPinEntered(String pin) {
        // Checks the current PIN. A mismatch logs, shows an error and stays on the same step. On a
        // match, MODE_VERIFY opens the private list and MODE_MODIFY moves to step 1 with an empty
        // entry.
        if (mode == MODE_VERIFY || (mode == MODE_MODIFY && step == 0)) {
            if (!pin.equals(getSavedPin())) {
                Analytics.logEvent("Pin", "Wrong");
                showError(R.string.pin_wrong);
                return;
            }
            if (mode == MODE_VERIFY) {
                openPrivateVideos();
                return;
            }
            step = 1;
            input.setLength(0);
            updateViews();
        } else if (newPin == null) {
            newPin = pin;
            input.setLength(0);
            updateViews();
        } else if (!newPin.equals(pin)) {
            newPin = null;
            showError(R.string.pin_not_match);
        } else {
            // EmailFragment saves the PIN together with the recovery e-mail and pops this screen
            EmailFragment emailFragment = new EmailFragment();
            Bundle args = new Bundle();
            // EmailFragment receives mode 1 for a first setup and 2 for a change, with the
            // confirmed PIN under "pin".
            args.putInt("mode", mode == MODE_SET ? 1 : 2);
            args.putString("pin", newPin);
            emailFragment.setArguments(args);
            // The state is reset before leaving, so coming back shows an empty "enter new" screen.
            input.setLength(0);
            newPin = null;
            SingleFragmentActivity.addFragment(getActivity().getSupportFragmentManager(), emailFragment, true);
        }
    }

    /**
     * The private list takes this screen's place, so back leads to the screen below the PIN.
     */
    public void openPrivateVideos() {
        // Does nothing while the inactive flag is set.
        if (inactive) {
            return;
        }
        FragmentManager manager = getActivity().getSupportFragmentManager();
        manager.popBackStack();
        SingleFragmentActivity.addFragment(manager, FileListFragment.createFragment(FileListFragment.MODE_PRIVATE), true);
    }
}

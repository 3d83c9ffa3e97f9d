/*
 * Collects a credit card number, expiry and CVC, turns them into a Stripe card token, and then
 * continues whatever flow opened the screen. onCreate reads the intent extras to choose one of
 * three modes: a venue booking that requires payment, a sign-up step, or a logged-in user adding a
 * card. It wires the field validators and focus navigation, and it assigns the inherited callback
 * that runs once the card is saved. In booking mode that callback submits or updates the
 * reservation or request held in the fields. Otherwise it refreshes the account, or goes home, and
 * closes the screen.
 */
package com.lornevan.android.ui.account.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.customviews.TextInputLayout;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.popupdialogs.MessageDialogFragment;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.shared.utils.ViewUtils;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.account.suspension.SuspendedAccountHelper;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.requests.flow.RequestFlow;
import com.lornevan.android.ui.requests.model.BookingRequest;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.requests.slots.models.Slot;
import com.lornevan.android.ui.venues.model.Venue;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.exception.AuthenticationException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddPaymentActivity extends CardEntryActivity {

  /**
   * The venue and the booking fields below are filled only when the intent carries "venueID". A
   * non-null venue is what makes the success callback continue a booking instead of closing the
   * screen.
   */
  private Venue venue;
  private BookingRequest bookingRequest;
  private Date startDate;
  private Date endDate;
  private Booking booking;
  private int people;
  private String requestNote;
  private RequestFlow.FlowMode requestType;
  private Slot slot;
  private String restaurantId;
  /**
   * Starts as the close icon and switches to the gold arrow in the sign-up and logged-in modes.
   * onBackPressed and the success callback compare against it to tell the modes apart.
   */
  private int navIconRes;
  private View dummyView;
  private boolean fromSuspension;
  private boolean fromSignUp;
  private ProgressWheel progressWheel3;
  private EditText expDateEdit;
  private EditText cvvEdit;
  private TextInputLayout creditCardLayout;
  private View saveCardButton;
  private View backButton;
  private View nextButton;
  /**
   * The card field that last gained focus. The back and next buttons step from it, and it is reset
   * to null when navigation runs past either end of the field chain.
   */
  private View focusedView;


  private static Intent createIntent(Context context) {
    Intent intent = new Intent(context, AddPaymentActivity.class);
    return intent;
  }

  public static void start(Activity context, Bundle bundle) {
    Intent intent = createIntent(context);
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    context.startActivity(intent);
  }

  /**
   * Without "venueID" in the bundle, the "hideSignUpParts" flag sends onCreate into the sign-up
   * branch, which sets fromSignUp.
   */
  public static void startWithSignUpHiddenAndExtras(Activity context, Bundle bundle) {
    Intent intent = createIntent(context);
    intent.putExtras(bundle);
    intent.putExtra("hideSignUpParts", true);
    context.startActivity(intent);
  }

  public static void startWithSignUpHidden(Activity context) {
    Intent intent = createIntent(context);
    intent.putExtra("hideSignUpParts", true);
    context.startActivity(intent);
  }

  /**
   * "fromSuspension" is only read in the logged-in branch of onCreate, so it takes effect only
   * when a current user exists and neither "venueID" nor "hideSignUpParts" is present.
   */
  public static void startFromSuspension(Activity c) {
    Intent i = createIntent(c);
    i.putExtra("fromSuspension", true);
    c.startActivity(i);
  }

  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AnalyticsUtils.trackScreen("Add Payment");
    setContentView(R.layout.activity_add_payment);

    progressWheel3 = (ProgressWheel) findViewById(R.id.progress_wheel);


    expDateEdit = (EditText) findViewById(R.id.exp_date);
    cvvEdit = (EditText) findViewById(R.id.cvv);

    creditCardLayout = (TextInputLayout) findViewById(R.id.credit_card);
    ImageView thumbnail = (ImageView) findViewById(R.id.cc_thumbnail);

    saveCardButton = findViewById(R.id.save_credit_card);
    dummyView = findViewById(R.id.dummy_view);
    backButton = findViewById(R.id.back);
    nextButton = findViewById(R.id.next);

    TextView header = (TextView) findViewById(R.id.account_create_header_text);
    // Gaining focus records the field, and focusing the card number collapses the expiry and CVC
    // fields. When focus leaves all three fields, the details are hidden if the number is empty
    // and shown again if a number was typed while they were hidden.
    focusListener = new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          focusedView = v;
          if (focusedView == creditCardLayout.getEditText()) {
            onCardNumberFocused();
            hideDetailFields();
          }
        } else if (!creditCardLayout.getEditText().isFocused()
            && !expDateEdit.isFocused() && !cvvEdit.isFocused()) {
          // none of the card fields has focus any more
          if (creditCardLayout.getValue().isEmpty() && expDateEdit.getVisibility() == View.VISIBLE) {
            hideDetailFields();
          } else if (!creditCardLayout.getValue().isEmpty()
              && expDateEdit.getVisibility() == View.GONE) {
            showDetailFields();
          }
        }
      }
    };

    //populate
    numberLayout = creditCardLayout;
    cardIcon = thumbnail;
    EditText cardField = numberLayout.getEditText();
    cardIcon.setImageResource(R.drawable.card_placeholder);
    if (cardField != null) {
      cardField.addTextChangedListener(new CardNumberWatcher(this));
      cardField.setOnFocusChangeListener(focusListener);
    }
    cvcField = cvvEdit;
    cvcField.setHint(getString(R.string.cvv));
    // Caps the CVC at 3 digits and the expiry at 5 characters, which fits "MM/YY" such as "07/25".
    cvcField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
    cvcField.setInputType(InputType.TYPE_CLASS_NUMBER);

    TextInputLayout
        .attachValidator(cvcField, new CvcValidator(this), R.color.reserve_underline_red,
            focusListener);

    expiryField = expDateEdit;
    expiryField.setHint(getString(R.string.mm_yy));
    expiryField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

    expiryField.addTextChangedListener(new ExpiryWatcher(this));
    expiryField.setOnFocusChangeListener(focusListener);

    View.OnClickListener listener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Rapid repeat taps are ignored, so one tap cannot start two token requests or open two
        // dialogs.
        if (!isRapidClick()) {
          hideKeyboard();
          switch (v.getId()) {
            case R.id.account_create_header_link_text:
              MessageDialogFragment frag =
                  MessageDialogFragment.newInstance(AddPaymentActivity.this,
                      "add_payment_info_modal");
              frag.show(getSupportFragmentManager(), "header_link_dialog");
              AnalyticsUtils.trackEvent("Info button tapped", "Add_Payment");
              break;
            case R.id.add_later_link_text:
              AnalyticsUtils.trackEvent("Not now, I will add later tapped", "Add_Payment");
              MainActivity.launch(AddPaymentActivity.this);
              break;
            case R.id.save_credit_card:
              AnalyticsUtils.trackEvent("Add button tapped", "Add_Payment");
              final String clientSecret = AppConfig.accessToken;
              showProgress(progressWheel3);
              // An empty key stops the flow here with a generic alert and a logged exception,
              // before any Stripe object is built.
              if (clientSecret.isEmpty()) {
                showAlert(getString(R.string.oops),
                    getString(R.string.add_payment_error_generic_message));
                com.crashlytics.android.Crashlytics.getInstance().core.logException(
                    new Exception("Stripe Publishable Key is empty"));
              } else {
                // save card
                final String cardNumber = CardUtils.digitsOnly(AddPaymentActivity.this.cardNumber);
                final String cvc = cvcField.getText().toString();
                String month = "";
                String year = "";
                String expiration = expiryField.getText().toString();

                // Splits "MM/YY" into a one- or two-digit month and a two-digit year. For example,
                // "07/25" gives month "07", which parseInt turns into 7, and year "25", which
                // becomes "2025".
                String regex = "^(\\d\\d?)/(\\d\\d)$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(expiration);
                if (matcher.matches()) {
                  month = matcher.group(1);
                  year = matcher.group(2);
                  if (year.length() == 2) {
                    year = "20" + year;
                  }
                }
                Stripe stripe;
                try {
                  stripe = new Stripe(clientSecret);
                } catch (AuthenticationException e) {
                  showAlert(getString(R.string.oops),
                      getString(R.string.add_payment_error_generic_message));
                  com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                  // This break leaves the switch, so no token is requested after the alert.
                  break;
                }
                // The token result goes to CardTokenCallback. The callback assigned below is the
                // one that continues the flow after a successful save.
                stripe.createToken(
                    new Card(cardNumber, Integer.parseInt(month), Integer.parseInt(year), cvc),
                    new CardTokenCallback(AddPaymentActivity.this));
              }
              break;
          }
        }
      }
    };
    navIconRes = R.drawable.navbargoldclosebutton;
    final Intent intent = getIntent();
    // Booking mode. Payment is required here, so the info link is shown, and the rest of the
    // branch rebuilds either a stored booking request or the booking details passed in the extras.
    if (intent != null && intent.hasExtra("venueID")) {
      final View headerLink = findViewById(R.id.account_create_header_link_text);
      //find payment optional text
      TextView paymentText = (TextView) findViewById(R.id.create_acct_payment_optional);
      header.setVisibility(View.VISIBLE);
      headerLink.setVisibility(View.VISIBLE);
      headerLink.setOnClickListener(listener);
      paymentText.setText(R.string.account_create_acct_create_required);
      if (intent.hasExtra("venueID")) {
        int venueId = intent.getIntExtra("venueID", -1);
        venue = getBookingRepository().getVenue(venueId);

        if (intent.hasExtra("bookingRequestContainerID")) {
          int requestContainerId = intent.getIntExtra("bookingRequestContainerID", -1);
          // A container id brings back a stored request, so the date, people and slot extras are
          // read only in the else branch.
          bookingRequest = getBookingRepository().buildRequestContainer(requestContainerId)
              .first();
        } else {
          people = intent.getIntExtra("people", 2);
          final String startDateString = intent.getStringExtra("startTime");
          final String endDateString = intent.getStringExtra("endTime");
          startDate = new Date(startDateString, venue.timeZone);
          endDate = new Date(endDateString, venue.timeZone);
          requestNote = intent.getStringExtra("requestNote");
          requestType = (RequestFlow.FlowMode) intent.getSerializableExtra("requestType");
          restaurantId = ((Restaurant) intent.getSerializableExtra("restaurantId")).getId();
          slot = intent.getParcelableExtra("slotObject");
          //can either be bookingId or widgetBookingId
          if (intent.hasExtra("bookingId")) {
            int bookingId = intent.getIntExtra("bookingId", -1);
            booking = getBookingRepository().getBooking(bookingId);
          } else if (intent.hasExtra("widgetBookingId")) {
            String widgetBookingId = intent.getStringExtra("widgetBookingId");
            booking = getBookingRepository().getBookingById(widgetBookingId);
          }
          // Editing a booking that can no longer be found ends setup here. The listeners and the
          // success callback below are never attached.
          if (requestType == RequestFlow.FlowMode.EditBooking && booking == null) {
            onBookingCancelled();
            return;
          }
        }
        header.setText(getString(R.string.required_payment_header_msg, venue.name));
      }
      if (intent.hasExtra("hideSignUpParts") && intent.getBooleanExtra("hideSignUpParts", false)) {
        findViewById(R.id.bubbles_header).setVisibility(View.GONE);
      }
      if (intent.hasExtra("hideSignUpParts") && intent.getBooleanExtra("hideSignUpParts", false)) {
        findViewById(R.id.bubbles_header).setVisibility(View.GONE);
      }

      // Moving focus to the hidden placeholder view keeps the card field from grabbing focus and
      // opening the keyboard when the booking screen first opens.
      dummyView.requestFocus();
    } else if (intent != null && intent.getBooleanExtra("hideSignUpParts", false)) {
      findViewById(R.id.bubbles_header).setVisibility(View.GONE);
      final View headerLink = findViewById(R.id.account_create_header_link_text);
      header.setVisibility(View.VISIBLE);
      headerLink.setVisibility(View.VISIBLE);
      headerLink.setOnClickListener(listener);
      navIconRes = R.drawable.action_bar_icon_arrow_gold;
      creditCardLayout.getEditText().requestFocus();
      fromSignUp = true;
    } else if (getBookingRepository().getCurrentUser() != null) {
      findViewById(R.id.bubbles_header).setVisibility(View.GONE);
      header.setVisibility(View.GONE);
      findViewById(R.id.account_create_header_link_text).setVisibility(View.GONE);
      navIconRes = R.drawable.action_bar_icon_arrow_gold;
      creditCardLayout.getEditText().requestFocus();
      if (intent != null) {
        fromSuspension = intent.getBooleanExtra("fromSuspension", false);
      }
    }
    getSupportActionBar().setHomeAsUpIndicator(navIconRes);

    //add some tags
    creditCardLayout.getEditText().setId(ViewUtils.generateUniqueId());
    // Each card field is tagged with a Pair of its previous and next field, forming the chain card
    // number, expiry, CVC. The back and next buttons walk this chain.
    creditCardLayout.getEditText().setTag(R.string.app_name, new Pair(null, expDateEdit));
    expDateEdit.setTag(R.string.app_name, new Pair(creditCardLayout.getEditText(), cvvEdit));
    cvvEdit.setTag(R.string.app_name, new Pair(expDateEdit, null));

    View.OnClickListener navClickListener = new View.OnClickListener() {
      @Override public void onClick(final View v) {
        // With nothing focused, back jumps to the card number and next jumps to the CVC. Otherwise
        // the tag gives the neighbour, and a null neighbour at either end parks focus on the
        // placeholder view, hides the keyboard and clears focusedView.
        boolean directionFlag = v.getId() == R.id.back;
        View newFocus;
        if (focusedView == null) {
          if (directionFlag) {
            creditCardLayout.getEditText().requestFocus();
          } else {
            cvvEdit.requestFocus();
          }
        } else {
          Pair pair = (Pair) focusedView.getTag(R.string.app_name);
          if (directionFlag) {
            newFocus = (View) pair.first;
          } else {
            newFocus = (View) pair.second;
          }
          // Leaving the card number through the buttons skips the focus listener's empty or filled
          // check, so the detail fields are shown directly.
          if (focusedView == creditCardLayout.getEditText()) showDetailFields();

          if (newFocus != null) {
            newFocus.requestFocus();
          } else {
            dummyView.requestFocus();
            hideKeyboard();
            focusedView = null;
          }
        }
      }
    };
    saveCardButton.setOnClickListener(listener);
    backButton.setOnClickListener(navClickListener);
    nextButton.setOnClickListener(navClickListener);

    final View root = findViewById(R.id.root);
    root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override public void onGlobalLayout() {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int screenHeight = root.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - (r.bottom - r.top);


            if (keypadHeight > (100 * AppConfig.rating)) {
                // keyboard is opened
                backButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            else {
                backButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            }
        }
    });

    // Assigned to the inherited callback and run after the card is saved. It either finishes the
    // booking that brought the user here or, with no venue, closes out the screen.
    callback = new ApiCallback() {
      @Override public void onSuccess(Intent intent) {
        showProgress((ProgressWheel) findViewById(R.id.progress_wheel));
        setResult(Activity.RESULT_OK);
        if (venue != null) {
          final ApiCallback callback = new ApiCallback() {
            @Override public void onSuccess(Intent innerIntent) {
              String msg = null;
              // Only an edited booking gets a confirmation message; new bookings and requests open
              // with none.
              if (requestType != null && requestType == RequestFlow.FlowMode.EditBooking) {
                msg = "New reservation time confirmed";
              }
              // Routes by whichever id the booking API returned, checking widget booking, then
              // booking, then request container, and closes this screen afterwards.
              if (innerIntent.hasExtra("widgetBookingId")) {
                String widgetBookingId = innerIntent.getStringExtra("widgetBookingId");
                openWidgetBookingWithMessage(widgetBookingId, msg);
              } else if (innerIntent.hasExtra("bookingId")) {
                int bookingId = innerIntent.getIntExtra("bookingId", -1);
                openBookingWithMessage(bookingId, msg);
              } else {
                int bookingRequestId = innerIntent.getIntExtra("bookingRequestContainerID", -1);
                openBookingRequest(bookingRequestId);
              }
              finish();
            }

            @Override public void onError(int code, String message) {
              // A suspended account refreshes the local store first, so the dialog receives the
              // current account state.
              if (code == ApiCallback.ErrorCode.SUSPENDED) {
                getBookingRepository().refresh();
                Account currentUser = getBookingRepository().getCurrentUser();
                SuspendedAccountHelper.showSuspensionDialog(AddPaymentActivity.this, getSupportFragmentManager(), currentUser);
              } else {
                showErrorDialog(code, message);
              }
            }
          };
          if (bookingRequest != null) {
            RealmStore store = getBookingRepository();
            int containerId = bookingRequest.containerId;
            // look for a booking already stored for this request container
            com.lornevan.android.model.Booking realmBooking = (com.lornevan.android.model.Booking) store.realm.where(com.lornevan.android.model.Booking.class)
                .equalTo("bookingRequest.container", containerId).findFirst();
            // If a booking is already stored for this request's container, the request is simply
            // reopened. Otherwise the request is added to the venue's container.
            if ((realmBooking == null ? null : new Booking(realmBooking)) == null) {
              BookingRequestApi.getInstance().addToContainer(bookingRequest, venue.id, callback);
            } else {
              openBookingRequest(bookingRequest.containerId);
            }
          } else {
            if (requestType == RequestFlow.FlowMode.EditBooking) {
              // A booking with a cancel reason is re-reserved through updateReservation using the
              // venue id. Any other booking is updated in place by its booking id and restaurant.
              if (booking.hasCancelReason()) {
                ReservationApi.getInstance().updateReservation(slot, booking.cancelReason, people,
                    requestNote, booking.getVenueId(), callback);
              } else {
                ReservationApi.getInstance().updateBooking(slot, booking.bookingId, restaurantId, people,
                    requestNote, callback);
              }
            } else if (requestType == RequestFlow.FlowMode.InstantBooking) {
              ReservationApi.getInstance().createReservation(slot, restaurantId, people, requestNote, callback);
            } else {
              BookingRequestApi.getInstance().submitRequest(startDate, endDate, people, requestNote,
                  venue.id, callback);
            }
          }
        } else {
          // The arrow icon is set only in the sign-up and logged-in branches. Those refresh the
          // account and then close, whether or not the fetch succeeds. Any other non-booking case
          // goes straight home.
          if (navIconRes == R.drawable.action_bar_icon_arrow_gold) {
            AccountManager.getInstance().fetchAccount(false, new ApiCallback() {
              @Override public void onSuccess(Intent intent) {
                closeAfterAccount();
              }

              @Override public void onError(int code, String message) {
                closeAfterAccount();
              }
            });
          } else {
            goToHome();
          }
        }
      }

      @Override public void onError(int code, String message) {
        showErrorDialog(code, message);
      }
    };
  }

  /**
   * Sign-up continues to the payment list and finishes this screen, and a suspension flow returns
   * to the main screen. The fallback onBackPressed reaches super here, because navIconRes is the
   * arrow and bookingRequest is null.
   */
  private void closeAfterAccount() {
    if (fromSignUp) {
      PaymentListActivity.start(this);
      finish();
    } else if (fromSuspension) {
      MainActivity.launch(this);
    } else {
      onBackPressed();
    }
  }

  @Override public final void buildItems() {
    super.buildItems();
    // validCount comes from the superclass. Only when it reaches 4 is the save button shown, with
    // the keyboard dismissed and focus parked on the placeholder view. Any lower count hides the
    // button again.
    if (validCount == 4) {
      hideKeyboard();
      saveCardButton.setVisibility(View.VISIBLE);
      dummyView.requestFocus();
    } else {
      saveCardButton.setVisibility(View.GONE);
    }
  }

  @Override protected final int getHomeIconResource() {
    return navIconRes;
  }

  private void hideKeyboard() {
    InputMethodManager imm =
        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (getCurrentFocus() != null) {
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }

  @Override public void onBackPressed() {
    // The close icon with no venue means none of the three modes matched, so back goes home. A
    // booking request reopens its container, and everything else uses the default back behaviour.
    if (navIconRes == R.drawable.navbargoldclosebutton && venue == null) {
      goToHome();
    } else if (bookingRequest != null) {
      openBookingRequest(bookingRequest.containerId);
    } else {
      super.onBackPressed();
    }
  }
}

/*
 * Drives the account screen: it shows the signed-in user's name, avatar and loyalty badge, and
 * sends taps on the profile, history and payment rows to their screens. Each factory bundle sets
 * one flag. onCreate reads these flags to open the edit or payment screen at once, and
 * onCreateView may open the loyalty dialog. refreshAccount rereads the current user from the
 * booking repository and redraws the header and payment row. It runs at view creation, on every
 * resume and after the edit screen returns request code 11, and it needs the views bound in
 * onCreateView.
 */
package com.lornevan.android.ui.account.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lornevan.android.R;
import com.lornevan.android.shared.customviews.VenueDetailRow;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.shared.utils.BaseFragment;
import com.lornevan.android.ui.account.loyalty.LoyaltyDialogFragment;
import com.lornevan.android.ui.account.loyalty.LoyaltyTiers;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.account.payment.AddPaymentActivity;
import com.lornevan.android.ui.account.payment.PaymentListActivity;
import com.lornevan.android.ui.bookings.closed.ClosedBookingListActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountDetailsFragment extends BaseFragment {
    /**
     * Set by refreshAccount to true when the repository has no primary account; the payment row
     * then opens the add-payment screen instead of the payment list.
     */
    private boolean payWithReserveEnabled;

    /**
     * Read from the "showModal" argument; when true, onCreateView opens the loyalty dialog right
     * after the first refresh.
     */
    private boolean showModal;
    private TextView nameView;
    private CircleImageView profileImage;
    private VenueDetailRow paymentOption;

    public static AccountDetailsFragment newInstance() {
        return new AccountDetailsFragment();
    }

    /**
     * Each create...Arguments bundle carries a single flag; keys absent from a bundle read as
     * false in onCreate.
     */
    public static Bundle createModalArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showModal", true);
        return bundle;
    }

    public static Bundle createEditArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("gotoEditScreen", true);
        return bundle;
    }

    public static Bundle createPaymentArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("gotoPaymentScreen", true);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.trackScreen("account_section_screen");
        Bundle bundle = getArguments();
        if (bundle != null) {
            showModal = bundle.getBoolean("showModal");
            boolean gotoEditScreen = bundle.getBoolean("gotoEditScreen");
            boolean gotoPaymentScreen = bundle.getBoolean("gotoPaymentScreen");
            // If both the edit and payment flags are set, only the edit screen opens; the edit
            // screen is started for a result so onActivityResult can refresh on return.
            if (gotoEditScreen) {
                EditAccountActivity.start(this);
            } else if (gotoPaymentScreen) {
               PaymentListActivity.start(getActivity());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast below requires the host to be MainActivity; any other host throws
        // ClassCastException here.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setHeaderText(getString(R.string.account), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_account_details, viewGroup, false);
        profileImage = (CircleImageView) view.findViewById(R.id.account_image);
        nameView = (TextView) view.findViewById(R.id.account_name);
        LoyaltyTiers.styleTierBadge(getBookingRepository(),
                (TextView) view.findViewById(R.id.loyalty_badge),
                view.findViewById(R.id.profile_image_circle));
        paymentOption = (VenueDetailRow) view.findViewById(R.id.account_option_payment);
        // One listener serves all four clickable views and branches on the view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                LoyaltyTiers.LoyaltyTier tier;
                switch (v.getId()) {
                    case R.id.account_option_history:
                        AnalyticsUtils.trackEvent("account_section_payment_history_tapped", "Account_Section");
                        ClosedBookingListActivity.start(getActivity());
                        break;
                    case R.id.account_option_my_profile:
                        AnalyticsUtils.trackEvent("account_section_edit_profile_tapped", "Account_Section");
                        EditAccountActivity.start(AccountDetailsFragment.this);
                        break;
                    case R.id.account_option_payment:
                        // With no primary account on file the row acts as an enable button, so it
                        // goes straight to adding a card and skips the list.
                        if (payWithReserveEnabled) {
                            AnalyticsUtils.trackEvent("account_section_pay_with_reserve_enable_tapped", "Account_Section");
                            AddPaymentActivity.startWithSignUpHidden(getActivity());
                            return;
                        }
                        AnalyticsUtils.trackEvent("account_section_payment_tapped", "Account_Section");
                        PaymentListActivity.start(getActivity());
                        break;
                    // The dialog opens before the tier is read, so it shows even when getTier
                    // returns null; only the analytics event needs a tier, and any tier not named
                    // below sends no event.
                    case R.id.profile_container:
                        showLoyaltyDialog();
                        tier = LoyaltyTiers.getTier(getBookingRepository());
                        if (tier == null) {
                            return;
                        }
                        switch (tier) {
                            case Black:
                                AnalyticsUtils.trackEvent("account_section_black_loyalty_badge_tapped", "Account_Section");
                                return;
                            case Gold:
                                AnalyticsUtils.trackEvent("account_section_gold_loyalty_badge_tapped", "Account_Section");
                                return;
                            case Platinum:
                                AnalyticsUtils.trackEvent("account_section_platinum_loyalty_badge_tapped", "Account_Section");
                                return;
                            default:
                                return;
                        }
                }
            }
        };
        View view1 = view.findViewById(R.id.profile_container);
        // Only users with a tier get a clickable header; for others the background is set to 0,
        // which is fully transparent in ARGB.
        if (LoyaltyTiers.hasTier(getBookingRepository())) {
            view1.setOnClickListener(listener);
        } else {
            view1.setBackgroundColor(0);
        }
        view.findViewById(R.id.account_option_my_profile).setOnClickListener(listener);
        view.findViewById(R.id.account_option_history).setOnClickListener(listener);
        view.findViewById(R.id.account_option_payment).setOnClickListener(listener);
        // Runs after every view above is bound, since refreshAccount writes into nameView,
        // profileImage and paymentOption.
        refreshAccount();
        if (showModal) {
            showLoyaltyDialog();
        }
        return view;
    }

    /**
     * Refreshes the repository, then reads the current user; a null user signs out and leaves the
     * views untouched.
     */
    private void refreshAccount() {
        getBookingRepository().refresh();
        refreshActivity();
        Account account = getBookingRepository().getCurrentUser();
        if (account == null) {
            signOut();
            return;
        }
        payWithReserveEnabled = getBookingRepository().getPrimaryAccount() == null;
        // The row's right-hand icon mirrors payWithReserveEnabled: an enable button without a
        // primary account, an arrow with one.
        if (payWithReserveEnabled) {
            paymentOption.setDrawableRight(getResources().getDrawable(R.drawable.enable_btn));
        } else {
            paymentOption.setDrawableRight(getResources().getDrawable(R.drawable.details_icon_right_arrow));
        }
        nameView.setText(account.getFullName());
        // A non-empty filename loads the remote image at 50 times AppConfig.rating per side, e.g.
        // 100 by 100 when rating is 2, and returns early; otherwise a placeholder is set below.
        if (!TextUtils.isEmpty(account.profileImage.getFilename())) {
            Glide.with(getActivity()).load(account.profileImage.getFullImagePath(50 * AppConfig.rating, 50 *
                    AppConfig.rating)).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
            return;
        }
        int drawable = R.drawable.profile_icon;
        // The tier's placeholder replaces the default icon only when hasTier is true, so getTier
        // is read here only for users with a tier.
        if (LoyaltyTiers.hasTier(getBookingRepository())) {
            drawable = LoyaltyTiers.getTier(getBookingRepository()).getStyle().getPlaceholderRes();
        }
        profileImage.setImageResource(drawable);
    }

    @Override
    public void onActivityResult(int i, int result, Intent intent) {
        super.onActivityResult(i, result, intent);
        // 11 is the request code EditAccountActivity.start uses; on that result the account view
        // and the main activity's drawer header are redrawn, and other codes do nothing.
        switch (i) {
            case 11:
                refreshAccount();
                ((MainActivity) getActivity()).refreshDrawerHeader();
                break;
        }
    }

    /**
     * Passes the current tier, which may be null, and the current user to the dialog.
     */
    private void showLoyaltyDialog() {
        LoyaltyDialogFragment.show(getFragmentManager(), LoyaltyTiers.getTier(getBookingRepository()), getBookingRepository().getCurrentUser());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming also covers returns from the history and payment screens, which are not started
        // for a result.
        refreshAccount();
    }
}

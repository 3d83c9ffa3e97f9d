/*
 * Shows a modal with the user's loyalty tier, a greeting, their picture and booking counts. show
 * packs the tier, first name, a sized picture URL and user id into fragment arguments; onCreate
 * reads them back and takes the tier's LoyaltyStyle, which onCreateView, getTitle and getMessage
 * all depend on. onCreateView logs a screen for the tier, themes the inflater, lets
 * BaseDialogFragment inflate the layout, starts an asynchronous load of the booking counts and
 * colors the views from the style.
 */
package com.lornevan.android.ui.account.loyalty;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.LoyaltyLoader;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.popupdialogs.BaseDialogFragment;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.ui.account.models.Account;

import de.hdodenhof.circleimageview.CircleImageView;

public class LoyaltyDialogFragment extends BaseDialogFragment {

    /**
     * Used as the fragment tag when show adds the dialog.
     */
    static final String TAG = LoyaltyDialogFragment.class.getSimpleName();

    private LoyaltyStyle style;
    private LoyaltyTiers.LoyaltyTier level;
    private String firstName;
    private String profileImageUrl;

    TextView reservationsView;
    TextView noShowsView;

    /**
     * The picture URL is requested at 110 times AppConfig.rating in both dimensions;
     * account.profileImage must not be null here.
     */
    public static void show(final FragmentManager fragmentManager, final LoyaltyTiers.LoyaltyTier level, final Account account) {
        final LoyaltyDialogFragment fragment = new LoyaltyDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable("loyaltyLevel", level);
        args.putString("firstName", account.firstName);
        args.putString("profileImage", account.profileImage.getFullImagePath(AppConfig.rating * 110.0F, AppConfig.rating * 110.0F));
        args.putInt("userID", account.id);

        fragment.setArguments(args);
        fragment.show(fragmentManager, TAG);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        level = (LoyaltyTiers.LoyaltyTier) args.getSerializable("loyaltyLevel");
        // The style is rebuilt from the tier stored in the arguments, so it is restored whenever
        // the fragment is re-created with them.
        style = level.getStyle();
        firstName = args.getString("firstName");
        profileImageUrl = args.getString("profileImage");
        args.getInt("userID");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (level != null) {
            // Only Gold, Platinum and Black log a screen name; any other tier logs nothing.
            switch (level) {
                case Gold:
                    AnalyticsUtils.trackScreen("account_section_gold_loyalty_modal");
                    break;
                case Platinum:
                    AnalyticsUtils.trackScreen("account_section_platinum_loyalty_modal");
                    break;
                case Black:
                    AnalyticsUtils.trackScreen("account_section_black_loyalty_modal");
                    break;
                default:
                    break;
            }
        }

        // Black uses its own modal theme; every other tier uses the shared gold and platinum
        // theme.
        final LayoutInflater loyaltyInflater = inflater.cloneInContext(
                new ContextThemeWrapper(getActivity(), level == LoyaltyTiers.LoyaltyTier.Black ? R.style.LoyaltyStatus_Modal_Style_Black : R.style.LoyaltyStatus_Modal_Style_Gold_Platinum)
        );

        final View view = super.onCreateView(loyaltyInflater, container, savedInstanceState);

        // Bind data.
        reservationsView = (TextView) view.findViewById(R.id.loyalty_reservations);
        noShowsView = (TextView) view.findViewById(R.id.loyalty_noshows);

        // The counts arrive asynchronously and are written into the two fields; on error both show
        // a dash.
        LoyaltyLoader.getInstance().load(new ApiCallback() {
            @Override
            public void onSuccess(final Intent data) {
                reservationsView.setText(data.getStringExtra("closedBookings"));
                noShowsView.setText(data.getStringExtra("noShowBookings"));
            }

            @Override
            public void onError(final int err, final String msg) {
                reservationsView.setText("-");
                noShowsView.setText("-");
            }
        });

        // Style views
        final TextView titleView = (TextView) view.findViewById(R.id.title);
        final TextView messageView = (TextView) view.findViewById(R.id.message);
        final TextView nameView = (TextView) view.findViewById(R.id.name_label);
        final TextView descriptionView = (TextView) view.findViewById(R.id.loyalty_description);
        final CircleImageView imageView = (CircleImageView) view.findViewById(R.id.profile_image_view);
        // The ring's background must be a GradientDrawable for this cast and for
        // applyProfileStroke.
        final GradientDrawable borderDrawable = (GradientDrawable) view.findViewById(R.id.profile_image_circle).getBackground();

        style.applyProfileStroke(borderDrawable);
        style.styleDivider(view.findViewById(R.id.divider));
        style.styleDivider(view.findViewById(R.id.divider2));
        style.styleText((TextView) view.findViewById(R.id.loyalty_reservations_text));
        style.styleText((TextView) view.findViewById(R.id.loyalty_noshows_text));

        // The style's background color doubles as text color here: white for Black, the tier color
        // for Gold and Platinum.
        final int bgColor = style.getBackgroundColor();
        reservationsView.setTextColor(bgColor);
        noShowsView.setTextColor(bgColor);
        messageView.setTextColor(bgColor);
        titleView.setBackgroundColor(style.getTitleBackgroundColor());
        nameView.setText(getString(R.string.loyalty_modal_hi_user, firstName));
        descriptionView.setText(style.getDescriptionRes());

        // Show image.
        if (TextUtils.isEmpty(profileImageUrl)) {
            imageView.setImageResource(style.getPlaceholderRes());
        } else {
            Glide.with(getActivity()).load(profileImageUrl).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }

        return view;
    }


    @Override
    public final String getTitle() {
        return style.getLevelName();
    }

    @Override
    public final String getMessage() {
        // Inserts the level name into the status message string.
        return getString(R.string.loyalty_modal_reserve_status, style.getLevelName());
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.dialog_fragment_loyalty;
    }
}

/*
 * Logs the tap and opens a message dialog about offers when the info button on an offer row is
 * tapped; unlike the other listeners here, it has no one-second tap guard.
 */
package com.lornevan.android.ui.requests.chat;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lornevan.android.R;
import com.lornevan.android.shared.popupdialogs.MessageDialogFragment;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.ReserveActivity;

final class OfferInfoClickListener implements View.OnClickListener {
    final RequestConversationAdapter adapter;

    OfferInfoClickListener(RequestConversationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View tappedView) {
        AnalyticsUtils.trackEvent("conversation_view_offer_info_button_tapped", "Conversation_View_Screens");
        // The adapter's context must be a ReserveActivity, because the cast throws
        // ClassCastException otherwise.
        FragmentManager fragmentManager = ((ReserveActivity) adapter.context).getSupportFragmentManager();
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(adapter.context, R.string.dialog_what_does_this_mean, R.string.dialog_offers);
        dialog.show(fragmentManager, "fragment_message_dialog");
    }
}

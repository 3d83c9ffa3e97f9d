/*
 * Lists the user's payment methods: the primary card in its own row and the secondary cards in a
 * ListView through PaymentMethodAdapter. Tapping either opens PaymentDetailsActivity with the card
 * id in "listChoice" under request code 14, and the add button opens AddPaymentActivity under 13.
 * When either returns RESULT_OK, or onResume finds the secondary count changed, the adapter is
 * refilled and buildItems redraws the default row and header. After such a result the activity
 * sets RESULT_OK for its own caller too.
 */
package com.lornevan.android.ui.account.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.account.models.PaymentCard;
import com.lornevan.android.ui.mainactivity.DrawerActivity;

import java.util.ArrayList;

public class PaymentListActivity
        extends DrawerActivity
{
    private PaymentMethodAdapter adapter2;
    /**
     * Holds the primary card's id, or 0 when there is none. The default row's click handler reads
     * it.
     */
    private int defaultCardId;
    private TextView creditCardNumberText;
    private View additionalPaymentHeader;

    /**
     * Launches without asking for a result, so the caller never sees this screen's RESULT_OK.
     */
    public static void start(Activity activity)
    {
        Intent intent = new Intent(activity, PaymentListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        AnalyticsUtils.trackScreen("account_section_select_payment_method");

        //get view IDs
        creditCardNumberText = (TextView) findViewById(R.id.credit_card_number);
        additionalPaymentHeader = findViewById(R.id.additional_payment_header);

        //set data
        adapter2 = new PaymentMethodAdapter(this, getBookingRepository().getSecondaryAccounts());
        // Must run after adapter2 is created, because buildItems reads its count for the header.
        buildItems();
        ListView cardList = (ListView) findViewById(R.id.payment_cards);
        cardList.setAdapter(adapter2);

        //set listeners
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped secondary card's id becomes "listChoice". PaymentDetailsActivity goes
                // home if no stored card has that id.
                startActivityForResult(new Intent(PaymentListActivity.this,
                                PaymentDetailsActivity.class)
                                .putExtra("listChoice", ((PaymentCard) adapter2.getItem(position)).id),
                        14);
            }
        });

        findViewById(R.id.add_payment_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsUtils.trackEvent("payment_section_add_payment_method_tapped", "payment");
                startActivityForResult(new Intent(PaymentListActivity.this, AddPaymentActivity.class), 13);
            }
        });

        findViewById(R.id.default_card_container).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AnalyticsUtils.trackEvent("payment_section_additional_payment_methods_method_tapped", "payment");
                // The row is GONE when there is no primary card, so it cannot be tapped while
                // defaultCardId is 0.
                startActivityForResult(
                        new Intent(PaymentListActivity.this, PaymentDetailsActivity.class)
                                .putExtra("listChoice", defaultCardId),
                        14
                );
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i)
    {
        super.onActivityResult(requestCode, resultCode, i);
        switch (requestCode)
        {
            // Both codes are handled the same way. Any result other than RESULT_OK, or any other
            // request code, leaves the list as it is.
            case 13: //newly added card
            case 14: //edit card
                if (resultCode == RESULT_OK)
                {
                    adapter2.replaceItems(getBookingRepository().getSecondaryAccounts());
                    buildItems();
                    setResult(RESULT_OK);
                }
                break;
        }
    }

    /**
     * Populates the default card and additional cards
     */
    private void buildItems()
    {
        PaymentCard defaultCard = getBookingRepository().getPrimaryAccount();

        // With no default card, the default row is hidden and defaultCardId is reset to 0.
        View defaultCardContainer = findViewById(R.id.default_card_container);
        if (defaultCard != null)
        {
            defaultCardContainer.setVisibility(View.VISIBLE);
            defaultCardId = defaultCard.id;
            // The brand icon goes on the left and an arrow on the right, with nothing above or
            // below.
            creditCardNumberText.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(defaultCard.getBrandIconRes()),
                    null,
                    getResources().getDrawable(R.drawable.details_icon_right_arrow),
                    null
            );
            creditCardNumberText.setText(CardUtils.getMaskedNumber(defaultCard));
        }
        else
        {
            defaultCardId = 0;
            defaultCardContainer.setVisibility(View.GONE);
        }

        // The "additional" header shows only when the adapter holds at least one secondary card.
        additionalPaymentHeader.setVisibility(adapter2.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (adapter2 != null)
        {
            // ensure that repository has latest data
            getBookingRepository().refresh();
            // Only counts are compared. For example, 2 cards in the repository against 3 in the
            // adapter triggers a reload, while equal counts keep the current items.
            ArrayList<PaymentCard> repositoryPayments = getBookingRepository().getSecondaryAccounts();
            // replace adapter items list if sizes don't match
            if (repositoryPayments.size() != adapter2.getCount())
            {
                adapter2.replaceItems(repositoryPayments);
                buildItems();
            }
        }
    }
}

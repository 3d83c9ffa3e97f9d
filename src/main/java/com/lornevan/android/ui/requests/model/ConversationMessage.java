/*
 * Builds a chat message from a stored Message by parsing its JSON body and filling the field that
 * matches the body's type. getType maps the type string to MessageType. The constructor uses that
 * type to choose which JSON keys to read, and RequestConversationFragment uses it to decide how
 * each message is handled. Unknown types get a fallback text so they still display.
 */
package com.lornevan.android.ui.requests.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lornevan.android.model.Message;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Model;
import com.lornevan.android.ui.account.models.Account;

public final class ConversationMessage extends Model {
    /**
     * Holds the stored message's id, not the conversation's; read receipts and markAsRead look
     * messages up by it.
     */
    public final String conversationId;
    private final boolean read;
    private final String type;
    private final String createdAt;
    public long timestamp;

    private long readAt;
    private Date subjectDate;

    public Account sender;
    public Account recipient;
    public String text; // if this is just a string message
    public int bookingId; // if this is a booking id
    public int offerId; // if this is an offer
    public Recommendation recommendation; // if it was a recommendation

    public ConversationMessage(Message msg) {
        conversationId = msg.getId();
        // createdAt receives the message's conversation id.
        createdAt = msg.getConversationId();

        if (msg.getSender() != null) {
            sender = new Account(msg.getSender());
        }

        if (msg.getRecipient() != null) {
            recipient = new Account(msg.getRecipient());
        }

        // parse the JSON body
        final String body = msg.getBody();
        // The body must contain a type key, and each type needs its own keys: text, id, id plus
        // description, or bookingId.
        JsonObject data = new Gson().fromJson(body, JsonObject.class);
        type = data.get("type").getAsString();

        switch (getType()) {
            case STRING:
                // normal text message, nothing special
                text = data.get("text").getAsString();
                break;
            case OFFER:
                offerId = data.get("id").getAsInt();
                break;
            case RECOMMENDATION:
                int id = data.get("id").getAsInt();
                String description = data.get("description").getAsString();
                // Built with the two-argument constructor, so bookingRequestId stays 0 and no
                // default description is applied.
                recommendation = new Recommendation(id, description);
                break;
            case REQUEST_ACCEPTED:
                // carries the id of the booking
                bookingId = data.get("bookingId").getAsInt();
                break;
            default:
                // just show the string
                text = "Oops! It looks like you're using an older version of the app, and some messages from your concierge can't be displayed. Please download the latest version from the play store!";
                break;
        }

        read = msg.isRead();
        timestamp = msg.getCreatedAt();
        readAt = msg.getReadAt();

        final String subject = msg.getSubject();
        if (!TextUtils.isEmpty(subject)) {
            subjectDate = new Date(subject);
        }

    }

    public enum MessageType {
        STRING,
        OFFER,
        RECOMMENDATION,
        REQUEST_ACCEPTED,
        UNKNOWN
    }

    /**
     * Both text and text_auto give STRING; any unlisted string gives UNKNOWN, which the
     * constructor shows with the fallback text.
     */
    public final MessageType getType() {
        MessageType displayType = MessageType.UNKNOWN;
        switch (type) {
            case "offer":
                displayType = MessageType.OFFER;
                break;
            case "request_accepted":
                displayType = MessageType.REQUEST_ACCEPTED;
                break;
            case "recommendation":
                displayType = MessageType.RECOMMENDATION;
                break;
            case "text":
                // no break, we want this to fall through to text_auto
            case "text_auto":
                displayType = MessageType.STRING;
                break;
        }

        return displayType;
    }
}

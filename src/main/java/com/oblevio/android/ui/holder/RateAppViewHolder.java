/*
 * Shows a rate-the-app card that asks a question, then a follow-up, and stores the user's answer
 * through RateHelper. The card text comes from the current RateState. bind shows that text and
 * sets accept and decline listeners holding the position, whose taps reach handleAccept and
 * handleDecline. Accepting the first question moves the card to LIKE and rebinds it. Any other
 * answer sets a RateHelper state, logs it and ends in notifyRateDismissed, which tells the
 * RateAppListener and puts the card back to INITIAL.
 */
package com.oblevio.android.ui.holder;

import androidx.cardview.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.AppLog;
import com.oblevio.android.adapter.BaseItemAdapter;
import com.oblevio.android.oblevio.ObleVioApp;
import com.oblevio.android.util.AppUtils;
import com.oblevio.android.util.RateHelper;

public class RateAppViewHolder extends BaseItemAdapter.BaseViewHolder {

    /**
     * Each state holds the question and the two button labels. The strings are read from the
     * application context once, when the enum is first used, so that context must exist by then.
     */
    private enum RateState {
        INITIAL(R.string.rater_question_default, R.string.common_yes, R.string.common_no),
        LIKE(R.string.rater_question_rate, R.string.rater_button_accept, R.string.rater_button_decline),
        DONT_LIKE(R.string.rater_question_review, R.string.rater_button_accept, R.string.common_no);

        private String title, acceptText, declineText;

        public String getTitle() {
            return title;
        }

        public String getAcceptText() {
            return acceptText;
        }

        public String getDeclineText() {
            return declineText;
        }

        RateState(int titleResource, int acceptResource, int declineResource) {
            this.title = ObleVioApp.getContext().getString(titleResource);
            this.acceptText = ObleVioApp.getContext().getString(acceptResource);
            this.declineText = ObleVioApp.getContext().getString(declineResource);
        }
    }

    /**
     * The state starts at INITIAL and returns there after each dismissal. It belongs to the
     * holder, so bind never resets it.
     */
    private RateState state;
    /**
     * Limits the RateHelper reset and the shown event to the first bind of this holder; the rebind
     * after a state change does not repeat them.
     */
    private boolean shown = false;

    private RateAppListener listener;

    private CardView cardView;
    private TextView titleView;
    private Button acceptButton, declineButton;

    public RateAppViewHolder(View itemView, RateAppListener listener) {
        super(itemView);
        this.listener = listener;

        // Unlike the feed holders, the CardView is looked up inside the item view rather than
        // being the root.
        cardView = (CardView) itemView.findViewById(R.id.feed_rate_card_view);
        titleView = (TextView) itemView.findViewById(R.id.feed_rate_title);
        acceptButton = (Button) itemView.findViewById(R.id.feed_rate_accept_button);
        declineButton = (Button) itemView.findViewById(R.id.feed_rate_decline_button);

        cardView.setPreventCornerOverlap(false);

        state = RateState.INITIAL;
    }

    @Override
    public void bind(Object item, int position) {

        // The item argument is never read, which is why handleAccept can rebind with null.
        titleView.setText(state.getTitle());
        acceptButton.setText(state.getAcceptText());
        declineButton.setText(state.getDeclineText());

        if (!shown) {
            RateHelper.resetRateState();
            AppLog.trackAction("Rate App shown");
            shown = true;
        }

        // set listeners on accept and dont like buttons
        acceptButton.setOnClickListener(RateAcceptClickListener.create(this, position));
        declineButton.setOnClickListener(RateDeclineClickListener.create(this, position));
    }

    final void onAcceptClick(int position, View view) {
        handleAccept(view, position);
    }

    void onDeclineClick(int position, View view) {
        handleDecline(view, position);
    }

    /**
     * Handle OK click depending on state.
     *
     */
    private void handleAccept(View v, int position) {
        // if ok clicked in INITIAL state -> switch to LIKE state
        if (RateState.INITIAL.equals(state)) {
            state = RateState.LIKE;
            // The card rebinds itself with a null item at its own position, so the new state's
            // text is shown. Each rebind also replaces the button listeners, which keep that position.
            bind(null, position);
        } else {
            // else move to market
            if(RateState.LIKE.equals(state)) {
                // Going to the market from LIKE stores STATE_DONE, while going from DONT_LIKE
                // stores STATE_LATER.
                RateHelper.setState(RateHelper.STATE_DONE);
            }
            if (RateState.DONT_LIKE.equals(state)) {
                RateHelper.setState(RateHelper.STATE_LATER);
            }

            // The label is picked before dismissal resets the state. LIKE gives "Like and rate"
            // and any other state gives "Dislike and rate".
            AppLog.trackActionWithValue("Rate App clicked", RateState.LIKE.equals(state) ? "Like and rate" : "Dislike and rate");
            getContext().startActivity(AppUtils.createMarketIntent());

            notifyRateDismissed(position);
        }
    }

    /**
     * Handle CANCEL click depending on state.
     *
     */
    private void handleDecline(View v, int position) {
        // if cancel clicked in INITIAL state -> dismiss
        if (RateState.INITIAL.equals(state)) {
            // Declining the first question stores STATE_DONE and dismisses the card without asking
            // a follow-up.
            RateHelper.setState(RateHelper.STATE_DONE);
            AppLog.trackActionWithValue("Rate App clicked", "Dislike and ignore");
            notifyRateDismissed(position);
        } else {
            // else (like or dont like) store the answer and dismiss
            if(RateState.LIKE.equals(state)) {
                // Declining from LIKE stores STATE_LATER and from DONT_LIKE stores STATE_DONE, the
                // reverse of the accept branch.
                RateHelper.setState(RateHelper.STATE_LATER);
            }
            if (RateState.DONT_LIKE.equals(state)) {
                RateHelper.setState(RateHelper.STATE_DONE);
            }

            AppLog.trackActionWithValue("Rate App clicked", RateState.LIKE.equals(state) ? "Like and ignore" : "Dislike and ignore");
            notifyRateDismissed(position);
        }
    }

    private void notifyRateDismissed(int position) {
        // The listener is told first, then the state goes back to INITIAL, so a later bind of this
        // holder starts from the first question.
        if (listener != null) listener.onRateDismissed(position);
        state = RateState.INITIAL;
    }

    /**
     * Implemented by the card's owner, which receives the position of the dismissed card.
     */
    public interface RateAppListener {

        void onRateDismissed(int position);
    }
}

/*
 * Shows an item's comments in a CommentThreadView and keeps that view in step with the server.
 * Top-level comments load page by page through loadNextPage, guarded by the loading and
 * hasNextPage flags. Each loaded comment that reports replies triggers its own loadReplies
 * request. Taps on comments go through onReplyClick either to setReplyTo, which fixes the target
 * of the next post, or to deleteComment. postComment sends the input text, then inserts the
 * returned comment into the thread locally and re-renders instead of reloading.
 */
package com.oblevio.android.oblevio.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.oblevio.android.R;
import com.oblevio.android.adapter.CommentThreadView;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.callback.ErrorMappingCallback;
import com.oblevio.android.api.model.json.KGApiComment;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.api.request.CommentDeleteRequest;
import com.oblevio.android.api.request.CommentListRequest;
import com.oblevio.android.api.request.CommentPostRequest;
import com.oblevio.android.util.Dialogs;

/**
 * Comments of one item, newest first, each with its thread of replies. The first page loads with
 * the view and the host asks for the next ones; a logged-in user writes comments and replies and
 * deletes his own.
 */
public class CommentsFragment extends BaseScreenFragment implements CommentThreadView.CommentReplyListener {

    /**
     * Used for top-level pages and for each comment's replies alike, so a comment shows at most
     * this many replies; loadReplies never asks for a later page.
     */
    private static final int PAGE_SIZE = 20;

    private String ctype;
    private Long itemId;

    private CommentThreadView thread;
    private EditText inputView;
    private TextView replyToView;

    /**
     * The comment the next post answers, or null for a new thread.
     */
    private KGApiComment replyTo;
    /**
     * 1-based number of the page loadNextPage asks for next. It advances only after a page
     * arrives, so a failed request is retried with the same number.
     */
    private int nextPage = 1;
    private boolean hasNextPage = true;
    /**
     * True while a page request is out, so repeated calls cannot request the same page twice.
     */
    private boolean loading;

    public static CommentsFragment newInstance(String ctype, Long id) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString("ctype", ctype);
        args.putLong("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctype = getArguments().getString("ctype");
        itemId = getArguments().getLong("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        inputView = view.findViewById(R.id.comments_input);
        replyToView = view.findViewById(R.id.comments_reply_to);
        // Tapping the reply banner cancels the reply, so the next post starts a new thread.
        replyToView.setOnClickListener(v -> setReplyTo(null));
        view.findViewById(R.id.comments_send).setOnClickListener(v -> postComment());

        // Built here and not in onCreate, because it wraps the inflated list layout, which exists
        // only from this point.
        thread = new CommentThreadView(R.layout.item_comment, (LinearLayout) view.findViewById(R.id.comments_list));
        thread.setReplyListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadNextPage();
    }

    /**
     * Loads the next page of comments, unless one is loading or all are loaded.
     */
    public void loadNextPage() {
        // The isAdded check stops requests from a fragment that is no longer attached.
        if (loading || !hasNextPage || !isAdded()) {
            return;
        }
        loading = true;
        CommentListRequest request = new CommentListRequest(ctype, itemId);
        // Parent 0 is what separates this top-level request from loadReplies, which passes a
        // comment's id.
        request.setParent(0);
        request.setPage(nextPage);
        request.setPageSize(PAGE_SIZE);
        getApi().execute(request, new ErrorMappingCallback<PagedResponse.CommentPage>() {
            @Override
            public void onResult(PagedResponse.CommentPage page, KGApiError error) {
                // Cleared before the error check, so a failed request does not block every later
                // call.
                loading = false;
                // Any error other than 404 leaves hasNextPage true and nextPage unchanged, so the
                // next call asks for the same page again.
                if (error != null) {
                    // 404 is the page after the last one.
                    hasNextPage = error.getCode() != 404;
                    return;
                }
                nextPage++;
                // A null next value marks the last page. For example, 45 comments at 20 per page
                // give pages 1, 2 and 3, and only page 3 has no next value.
                hasNextPage = page.getNext() != null;
                thread.addComments(page.getResults(), page.getCount());
                thread.render();
                // Replies load after the page renders, with one request per comment whose reply
                // count is positive; a null count is treated as none.
                for (KGApiComment comment : page.getResults()) {
                    if (comment.getRepliesCount() != null && comment.getRepliesCount() > 0) {
                        loadReplies(comment);
                    }
                }
            }
        });
    }

    private void loadReplies(final KGApiComment comment) {
        CommentListRequest request = new CommentListRequest(ctype, itemId);
        request.setParent(comment.getId());
        request.setPageSize(PAGE_SIZE);
        getApi().execute(request, new ErrorMappingCallback<PagedResponse.CommentPage>() {
            @Override
            public void onResult(PagedResponse.CommentPage page, KGApiError error) {
                if (error == null && isAdded()) {
                    // The index is looked up when the replies arrive, not when they were
                    // requested, so comments added in between do not misplace them.
                    thread.addReplies(thread.indexOfId(comment.getId()), page.getResults());
                    thread.render();
                }
            }
        });
    }

    /**
     * A tap on a comment answers it; on one's own comment it offers to delete it too.
     */
    @Override
    public void onReplyClick(View itemView, final KGApiComment comment) {
        // Deleted comments stay in the list, since deleteComment only marks them, so taps on them
        // are ignored.
        if (comment.getIsDeleted()) {
            return;
        }
        // getCanDelete may be null; Boolean.TRUE.equals treats null as false without unboxing.
        if (Boolean.TRUE.equals(comment.getCanDelete())) {
            new AlertDialog.Builder(getActivity())
                    .setItems(new CharSequence[]{getString(R.string.comments_reply), getString(R.string.comments_delete)},
                            (dialog, which) -> {
                                // Item 0 is the reply entry and item 1 the delete entry, in the
                                // order of the array above.
                                if (which == 0) {
                                    setReplyTo(comment);
                                } else {
                                    deleteComment(comment);
                                }
                            })
                    .show();
        } else {
            setReplyTo(comment);
        }
    }

    private void setReplyTo(KGApiComment comment) {
        replyTo = comment;
        if (comment != null) {
            // A comment without a user still shows the banner, with an empty name.
            replyToView.setText(getString(R.string.comments_reply_to, comment.getUser() != null ? comment.getUser().getName() : ""));
        }
        replyToView.setVisibility(comment != null ? View.VISIBLE : View.GONE);
    }

    private void postComment() {
        // The text is trimmed, so input of only spaces sends nothing.
        String text = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Checked after the text, so an empty field never opens the login dialog.
        if (!ApiSession.isLoggedIn()) {
            Dialogs.showLoginDialog(getActivity());
            return;
        }
        CommentPostRequest request = new CommentPostRequest(ctype, itemId);
        request.putFormField("text", text);
        if (replyTo != null) {
            request.putFormField("reply_to", replyTo.getId());
        }
        getApi().execute(request, new ErrorMappingCallback<KGApiComment>() {
            @Override
            public void onResult(KGApiComment comment, KGApiError error) {
                if (!isAdded()) {
                    return;
                }
                // On failure the input text and the reply target stay as they were, so the user
                // can send again.
                if (error != null) {
                    Toast.makeText(getContext(), R.string.msg_unknown_exception, Toast.LENGTH_SHORT).show();
                    return;
                }
                inputView.setText(null);
                // A reply goes to the thread it joined, under the thread's first comment.
                if (replyTo == null) {
                    thread.addComment(comment);
                } else {
                    // Uses the returned comment's thread id, not the id of replyTo, because the
                    // tapped comment may itself be a reply deeper in the thread.
                    thread.addReply(thread.indexOfId(comment.getThreadId()), comment);
                }
                // Reset only after the thread update, which still reads replyTo to choose between
                // addComment and addReply.
                setReplyTo(null);
                thread.render();
            }
        });
    }

    private void deleteComment(final KGApiComment comment) {
        getApi().execute(new CommentDeleteRequest(ctype, itemId, comment.getId()), new ErrorMappingCallback<Void>() {
            @Override
            public void onResult(Void result, KGApiError error) {
                if (!isAdded()) {
                    return;
                }
                if (error != null) {
                    Toast.makeText(getContext(), R.string.msg_unknown_exception, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The comment is marked rather than removed, so the thread keeps its place and the
                // replies under it stay attached.
                comment.setIsDeleted(true);
                thread.render();
            }
        });
    }
}

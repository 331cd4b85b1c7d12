/*
 * Renders comments straight into a LinearLayout, without a RecyclerView, reusing existing child
 * views by index. Callers change the data through the add and clear methods and then call render
 * to bring the layout in step. A comment row may hold a nested CommentThreadView for its replies;
 * reply taps pass up through the row's holder to this thread's listener. A shared progress footer
 * is appended after the rows while fewer comments are held than totalCount reports.
 */
package com.oblevio.android.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.model.json.KGApiComment;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.DateUtils;
import com.oblevio.android.util.ImageLoader;
import com.oblevio.android.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentThreadView {

    private List<KGApiComment> comments;
    /**
     * Number of comments reported as existing, which can exceed comments.size() while pages are
     * still loading; isAllLoaded compares the two.
     */
    private int totalCount;
    private LinearLayout container;
    private CommentReplyListener replyListener;
    private int resourceId;
    /**
     * Footer inflated once and reattached at the end of the container on each render.
     */
    private View progressView;

    public void setReplyListener(CommentReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public static interface CommentReplyListener {
        void onReplyClick(View itemView, KGApiComment comment);
    }

    /**
     * Holds a row's view references in the row's tag, so render can rebind a reused child without
     * new findViewById calls.
     */
    public class CommentViewHolder implements View.OnClickListener, CommentReplyListener {
        public TextView usernameView;
        public TextView datetimeView;
        public TextView textView;
        public CircleImageView avatarView;
        public LinearLayout repliesContainer;
        public CommentThreadView repliesThread;

        public CommentViewHolder(View itemView) {
            usernameView = (TextView)itemView.findViewById(R.id.comment_username);
            datetimeView = (TextView)itemView.findViewById(R.id.comment_datetime);
            textView = (TextView)itemView.findViewById(R.id.comment_text);
            avatarView = (CircleImageView)itemView.findViewById(R.id.comment_image);
            itemView.setOnClickListener(this);
            repliesContainer = (LinearLayout)itemView.findViewById(R.id.comment_replies);
            if (repliesContainer != null) {
                // A nested thread is made only when the inflated layout contains comment_replies,
                // and its reply taps are routed back through this holder.
                repliesThread = new CommentThreadView(R.layout.item_comment_reply, repliesContainer);
                repliesThread.setReplyListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            if (replyListener != null) {
                // The tapped row's index among the container's children is used as its comment
                // index. This works because render adds rows in list order with the footer after
                // them; indexes outside the list are ignored.
                final int pos = container.indexOfChild(view);
                if (pos >= 0 && pos < comments.size()) {
                    replyListener.onReplyClick(view, comments.get(pos));
                }
            }
        }

        @Override
        public void onReplyClick(View itemView, KGApiComment comment) {
            if (replyListener != null) {
                replyListener.onReplyClick(itemView, comment);
            }
        }
    }

    public CommentThreadView(final int resourceId, final LinearLayout container) {
        this.resourceId = resourceId;
        this.container = container;
        this.comments = new ArrayList<>();
        this.totalCount = 0;
        progressView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.layout_bottom_progress, container, false);
    }

    public void addComment(KGApiComment comment) {
        // A new comment goes to the top and raises totalCount by one, so a local post does not
        // change what isAllLoaded returns.
        comments.add(0, comment);
        totalCount++;
    }

    public void addComments(List<KGApiComment> newComments, int total) {
        comments.addAll(newComments);
        // total replaces the stored count instead of being added to it.
        totalCount = total;
    }

    public void clear() {
        // Only the list is emptied; totalCount keeps its last value until addComments sets it
        // again.
        comments.clear();
    }

    public void addReply(int commentIndex, KGApiComment comment) {
        if (commentIndex >= 0) {
            comments.get(commentIndex).getReplies().add(comment);
        }
    }

    public void addReplies(int commentIndex, List<KGApiComment> newComments) {
        if (commentIndex >= 0) {
            comments.get(commentIndex).setReplies(newComments);
        }
    }

    /**
     * True when every known comment is loaded. render shows the progress footer
     * only when this is false.
     */
    public boolean isAllLoaded() {
        return comments.size() >= totalCount;
    }

    public void render() {
        // The footer is detached first, so during the loop the child at index i is always the row
        // for comment i.
        container.removeView(progressView);
        for (int i = 0; i < comments.size(); i++) {
            // getChildAt returns null past the last child, which marks the row as new so it is
            // inflated and appended instead of rebound.
            View convertView = container.getChildAt(i);
            final boolean isNew = convertView == null;
            convertView = bindComment(convertView, container, comments.get(i));
            if (isNew) {
                container.addView(convertView);
            }
        }
        // With 3 comments held and totalCount 10 the footer is added. With an empty list no footer
        // is shown, even if more comments are expected.
        if (!isAllLoaded() && comments.size() > 0) {
            container.addView(progressView);
        }
    }

    public int indexOfComment(KGApiComment comment) {
        return comments.indexOf(comment);
    }

    /**
     * Returns -1 when no comment has this id; commentId is boxed to Long for the equals check.
     */
    public int indexOfId(long commentId) {
        int index = -1;
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getId().equals(commentId)) {
                return i;
            }
        }
        return index;
    }

    private View bindComment(View convertView, ViewGroup parent, KGApiComment comment) {
        CommentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(resourceId,
                    parent, false);
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder)convertView.getTag();
        }
        // Deleted comments show an italic placeholder and hide the author fields. The else branch
        // restores every field, because a reused row may have shown a deleted comment before.
        if (comment.getIsDeleted()) {
            holder.textView.setText(holder.textView.getContext()
                    .getString(R.string.comment_deleted_placeholder));
            holder.textView.setTypeface(holder.textView.getTypeface(), Typeface.ITALIC);
            holder.usernameView.setVisibility(View.GONE);
            holder.datetimeView.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.GONE);
        }
        else {
            holder.usernameView.setVisibility(View.VISIBLE);
            holder.datetimeView.setVisibility(View.VISIBLE);
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.textView.setTypeface(Typeface.create(holder.textView.getTypeface(), Typeface.NORMAL));
            holder.datetimeView.setText(DateUtils.formatDayMonthTime(comment.getDatePosted(),
                AppPrefs.getInstance().getCityTimeZone()));
            holder.textView.setText(StringUtils.capitalizeFirst(comment.getText()));
            if (comment.getUser() != null) {
                holder.usernameView.setText(comment.getUser().getName());
                ImageLoader.loadImage(holder.avatarView, comment.getUser().getAvatar(),
                        R.drawable.placeholder_avatar);
            } else {
                // With no user object, the name and avatar keep whatever the reused row showed
                // last.
                AppLog.debug("Missing user object in comment with id: %d", comment.getId());
            }
        }
        // Replies are rebuilt on every bind. Old reply views and data are dropped, then this
        // comment's replies and reply count are loaded and rendered, which shows the nested footer
        // when not all replies are present.
        if (holder.repliesThread != null) {
            holder.repliesContainer.removeAllViews();
            holder.repliesThread.clear();
            holder.repliesThread.addComments(comment.getReplies(), comment.getRepliesCount().intValue());
            holder.repliesThread.render();
        }
        return convertView;
    }
}

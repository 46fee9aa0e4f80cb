/*
 * Builds the list on a post's detail screen from two row types: type 0 for the post at position 0,
 * bound through SubjectListAdapter.SubjectHolder, and type 1 for each comment, bound through
 * CommentAdapter.CommentHolder. Listeners for comment rows are copied onto holders when they are
 * created. The post row's praise button instead sends the praise request itself and redraws that
 * row from the count it gets back.
 */
package app.chat.core.ui.subject;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKComment;
import com.valbenix.norbezo.model.DKSubject;

import chat.service.HttpClient;
import chat.service.PraiseCountCallback;
import chat.service.SubjectController;
import d.i.a.callback.ObjectCallback;
import d.i.a.subject.SubjectListAdapter;

import java.util.List;

/**
 * SubjectDetailActivity's list: the post first, then its comments. Comment rows, their praise and
 * reply-count views are tagged with their DKComment for the host's listeners; the post's own
 * praise is sent from here.
 */
public class SubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both fields are read on each bind, so after changing them the host has to notify the adapter
     * for the rows to update.
     */
    public DKSubject subject;
    public List<DKComment> comments;
    /**
     * These listeners are copied only in onCreateViewHolder, so they must be set before any rows
     * are created.
     */
    public View.OnClickListener menuClickListener;
    public View.OnClickListener praiseClickListener;
    public View.OnClickListener detailClickListener;

    public SubjectAdapter(DKSubject subject, List<DKComment> comments) {
        this.subject = subject;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        // The post plus one row per comment; with no comments, only the post shows.
        return comments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for position 0 and 1 otherwise; this matches the holder chosen in
        // onCreateViewHolder and the cast in onBindViewHolder.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            SubjectListAdapter.SubjectHolder holder = new SubjectListAdapter.SubjectHolder(inflater.inflate(R.layout.item_subject, parent, false));
            holder.praiseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject params = new JSONObject();
                    params.put("idx", subject.getIdx());
                    // Praises the post, or takes the praise back; the reply holds the new count.
                    HttpClient.request("subject/praise", params, true, new PraiseCountCallback(SubjectController.getInstance(), new ObjectCallback() {
                        @Override
                        public void onComplete(Object count, int code, String msg) {
                            // The count object is cast to Integer and stored on the post, then
                            // notifyItemChanged(0) rebinds only the post row.
                            subject.setPraise((Integer) count);
                            notifyItemChanged(0);
                        }
                    }));
                }
            });
            return holder;
        }
        CommentAdapter.CommentHolder holder = new CommentAdapter.CommentHolder(inflater.inflate(R.layout.item_comment, parent, false));
        holder.itemView.setOnClickListener(menuClickListener);
        holder.praiseText.setOnClickListener(praiseClickListener);
        // Unlike CommentDetailActivity's list, the reply count stays visible here and opens the
        // comment's detail through detailClickListener.
        holder.replyText.setOnClickListener(detailClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Comment positions are one past their index, so position 1 binds comments.get(0).
        if (position == 0) {
            ((SubjectListAdapter.SubjectHolder) holder).bind(subject);
        } else {
            ((CommentAdapter.CommentHolder) holder).bind(comments.get(position - 1));
        }
    }
}

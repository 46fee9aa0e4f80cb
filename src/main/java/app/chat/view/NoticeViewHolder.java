/*
 * Row holder for notice items that looks up the reply_text TextView once, at creation, so binding
 * can set its text without searching again.
 */
package app.chat.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;

public class NoticeViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public NoticeViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.reply_text);
    }
}

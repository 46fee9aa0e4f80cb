/*
 * Holds a section-title row and looks up its title TextView once, so binding code such as
 * ContactListAdapter only has to set the text.
 */
package app.user.action;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;

public class ContactTitleHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public ContactTitleHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
    }
}

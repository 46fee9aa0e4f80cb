/*
 * Forwards a tap on the bar's bonus button to the chat's input actions as more-action mode 3,
 * which opens the bonus send screen.
 */
package app.chat.view;

import android.view.View;

import com.valbenix.norbezo.activity.chat.InputBar;

public class BonusButtonListener implements View.OnClickListener
{
	public final InputBar bar;
	public BonusButtonListener(InputBar bar)
	{
		this.bar = bar;
	}
	@Override
	public void onClick(View view)
	{
		((ChatInputActions) bar.listener).onMoreAction(bar.self, bar.bonusButton, 3);
	}
}

// Stand-in for the prompt-dialog library: a prompt that shows on the initial-count-th launch and then
// on every interval-count-th launch after it. Each create() counts one launch, in shared preferences.
package lib.dialog.prompt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class PromptDialogBuilder {

    private final Context context;
    private int initialCount = 1;
    private int intervalCount = 1;

    public PromptDialogBuilder(Context context) {
        this.context = context;
    }

    public PromptDialogBuilder setInitialCount(int initialCount) {
        this.initialCount = initialCount;
        return this;
    }

    public PromptDialogBuilder setIntervalCount(int intervalCount) {
        this.intervalCount = Math.max(1, intervalCount);
        return this;
    }

    /** The prompt for this launch: its show() shows it only when this launch is due. */
    public AlertDialog create() {
        SharedPreferences preferences = context.getSharedPreferences("prompt_dialog", Context.MODE_PRIVATE);
        int launch = preferences.getInt("launches", 0) + 1;
        preferences.edit().putInt("launches", launch).apply();
        final boolean due = launch >= initialCount && (launch - initialCount) % intervalCount == 0;
        AlertDialog dialog = new AlertDialog(context) {
            @Override
            public void show() {
                if (due)
                    super.show();
            }
        };
        dialog.setMessage("Enjoying the app? Tell your friends about it.");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
        return dialog;
    }
}

/*
 * Shows the saved cards in a grid and lets the user open, edit or delete one. onCreate sets up the
 * views and starts LoadCardsTask, which reads the cards from CardStorage on a worker thread behind
 * a progress dialog and then calls setupAdapter to bind them. Tapping or editing a card starts
 * MainActivity with that card's number under the CARD_NUMBER extra and closes this screen.
 * Deleting goes through a confirmation dialog and DeleteCardTask. The cards list and the adapter
 * are shared by all of these steps and stay null until loading finishes.
 */
package com.rallarel.imageLib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.adapters.SavedCardAdapter;
import com.rallarel.imageLib.model.CardData;
import com.rallarel.imageLib.storage.CardStorage;
import com.rallarel.utils.ScreenUtils;

import java.util.ArrayList;

public class SavedCardsActivity extends Activity implements android.view.View.OnClickListener {
    Activity activity;
    private LinearLayout backLayout;
    GridView gridView;
    SavedCardAdapter adapter;
    TextView noCardsText;
    /**
     * Filled by LoadCardsTask; its indexes are the grid positions that the edit, click and delete
     * paths use to find a card.
     */
    private ArrayList<CardData> cards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_cards);
        activity = this;
        initViews();
        // Loading starts only after initViews, because setupAdapter later writes into gridView and
        // noCardsText.
        new LoadCardsTask().execute();
    }

    private void initViews() {
        TextView text = (TextView) findViewById(R.id.tvSavedCardsHeader);
        text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font10.ttf"));
        backLayout = (LinearLayout) findViewById(R.id.back_from_saved_card);
        gridView = (GridView) findViewById(R.id.gv_saved_cards);
        noCardsText = (TextView) findViewById(R.id.tvNoSavedCard);

        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_from_saved_card)
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is null until LoadCardsTask has finished, so a resume before that point
        // refreshes nothing.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private class LoadCardsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(SavedCardsActivity.this, "",
                    getString(R.string.pls_wait));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; the list is only read after onPostExecute, which runs on
            // the main thread once this returns.
            cards = CardStorage.getInstance(SavedCardsActivity.this).getCards(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Binding happens here rather than in doInBackground because views may only be touched
            // on the main thread.
            setupAdapter();
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    private void setupAdapter() {
        adapter = new SavedCardAdapter(activity, "", cards);
        adapter.setDeleteListener(new SavedCardAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                showDeleteDialog(position);
            }
        });

        // Editing and tapping a card do the same thing: position indexes cards, the list the
        // adapter was built from, and finish() removes this screen so going back from MainActivity
        // does not return here.
        adapter.setEditListener(new SavedCardAdapter.OnEditListener() {
            @Override
            public void onEdit(int position) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("CARD_NUMBER", cards.get(position).getCardNumber());
                startActivity(intent);
                finish();
            }
        });

        gridView.setAdapter(adapter);

        // An empty list shows the no-cards text; nothing in this class hides it again.
        if (adapter.getCount() == 0)
            noCardsText.setVisibility(View.VISIBLE);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("CARD_NUMBER", cards.get(position).getCardNumber());
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Builds a custom dialog with no title that asks before deleting the card at position;
     * confirming closes the dialog and starts DeleteCardTask with that position, while the
     * negative button only cancels.
     */
    void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        TextView heading = (TextView) dialog.findViewById(R.id.dialog_alert);
        TextView message = (TextView) dialog.findViewById(R.id.alert_message);
        int[] textViews = {R.id.dialog_alert, R.id.alert_message};
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/font21.ttf");
        // Both text views get the one typeface loaded above.
        for (int textView : textViews) {
            TextView text = (TextView) dialog.findViewById(textView);
            text.setTypeface(myTypeface);
        }
        heading.setText(activity.getResources().getString(
                R.string.alert));
        message.setText(activity.getString(R.string.delete_msg));
        LinearLayout negativeButton = (LinearLayout) dialog.findViewById(R.id.alert_negative);
        LinearLayout positiveButton = (LinearLayout) dialog.findViewById(R.id.alert_positive);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(),
                        R.anim.anim_zoom));
                dialog.dismiss();
                new DeleteCardTask().execute(position);
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        ScreenUtils screenUtils = new ScreenUtils();
        int[] wh = screenUtils.getScreenSize(activity);
        // Width is three quarters of the first value from getScreenSize and height a third of the
        // second, so 1080 and 1920 give 1080 - 270 = 810 and 1920 / 3 = 640.
        lp.width = wh[0] - wh[0] / 4;
        lp.height = wh[1] / 3;
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.white_semi_transparent_color)));
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * doInBackground only stores the position; the storage calls, the adapter refresh and the
     * empty check all run in onPostExecute on the main thread.
     */
    private class DeleteCardTask extends AsyncTask<Integer, Void, Void> {
        ProgressDialog progressDialog;
        int position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(SavedCardsActivity.this, "",
                    getString(R.string.pls_wait));
        }

        @Override
        protected Void doInBackground(Integer... params) {
            position = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            CardStorage.getInstance(getApplicationContext()).open();
            // The database row and the card's files are both deleted using the card number at that
            // position, read before deleteCard takes the card out of the list.
            long cardNumber = cards.get(position).getCardNumber();
            CardStorage.getInstance(getApplicationContext()).deleteCard(cardNumber);
            CardStorage.getInstance(SavedCardsActivity.this).deleteCardFiles(
                    cardNumber);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // After the last card is deleted the no-cards text is shown, the same check
            // setupAdapter makes after loading.
            if (adapter.getCount() == 0)
                noCardsText.setVisibility(View.VISIBLE);

            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}

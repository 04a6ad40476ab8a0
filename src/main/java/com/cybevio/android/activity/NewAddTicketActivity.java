/*
 * Edits one ticket type within a list of ticket types and hands the whole list back. createIntent
 * serialises the list to JSON and records the index of the ticket to edit. getExtras rebuilds the
 * list and index, and setUpVariables fills the fields when an index is set. handleSaveAction
 * checks the fields, writes them into the existing entry or appends a new one, and returns the
 * list as the activity result. Type suggestions come from a static category list that
 * getTicketCategories fills from a background request and that every instance shares.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cybevio.android.R;
import com.cybevio.android.datatypes.TicketType;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ticket editor of one show: adds a ticket type to the show's list, or edits the one passed in.
 * The whole list comes back as JSON under "tickets_array". Ticket type names are suggested from
 * the categories "getTicketCategories" returns.
 */
public class NewAddTicketActivity extends SuperActivity {

    /**
     * Extra key for both the incoming list and the list returned as the result, so callers read
     * the result under the same key they sent it.
     */
    private static final String TICKETS_ARRAY = "tickets_array";
    private static final String POSITION = "position";

    /**
     * Filled once per process by getTicketCategories.
     */
    static ArrayList<String> mTicketCategories = new ArrayList<>();

    /**
     * Rebuilt from the intent's JSON, so edits change this copy, not the caller's objects; the
     * caller sees them only through the result JSON.
     */
    ArrayList<TicketType> mTicketsList;
    /**
     * Index of the ticket being edited, -1 for a new one.
     */
    int mPosition;
    AutoCompleteTextView mEtType;
    EditText mEtPrice;
    EditText mEtQuantity;
    EditText mEtComment;

    /**
     * ticket is the entry of tickets to edit, or null to add a new ticket type.
     */
    public static Intent createIntent(Context context, ArrayList<TicketType> tickets, TicketType ticket) {
        Intent intent = new Intent(context, NewAddTicketActivity.class);
        intent.putExtra(TICKETS_ARRAY, new Gson().toJson(tickets));
        // A null ticket, or one indexOf does not find, gives -1, which the editor treats as adding
        // a new ticket.
        intent.putExtra(POSITION, tickets.indexOf(ticket));
        return intent;
    }

    /**
     * Loads the ticket categories in the background ahead of the editor; does nothing once they
     * are loaded.
     */
    public static void getTicketCategories() {
        // Only an empty list starts a load, so after a failed or empty reply the list stays empty
        // and the next call tries again.
        if (!mTicketCategories.isEmpty()) {
            return;
        }
        // No result class is given, so result casts the reply to a JSONObject itself.
        ServiceTask task = new ServiceTask("getTicketCategories", AppUtils.getApiRequestMap(), null,
                ServiceTask.ServiceReqeustType.GET, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestCode) {
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                if (resultObj != null) {
                    JSONArray categories = JsonUtils.getJsonArray((JSONObject) resultObj, "data");
                    // The loop condition guards a null "data" array, in which case the list simply
                    // stays empty.
                    for (int i = 0; categories != null && i < categories.length(); i++) {
                        mTicketCategories.add(JsonUtils.getString(categories, i));
                    }
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_new_add_ticket);
    }

    @Override
    void getExtras() {
        mTicketsList = new Gson().fromJson(getIntent().getStringExtra(TICKETS_ARRAY),
                new TypeToken<ArrayList<TicketType>>() {
                }.getType());
        // Defaults to -1 when the extra is absent, the same value createIntent stores for a new
        // ticket.
        mPosition = getIntent().getIntExtra(POSITION, -1);
    }

    @Override
    void initializeComponents() {
        mEtType = (AutoCompleteTextView) findViewById(R.id.et_add_ticket_type);
        mEtPrice = (EditText) findViewById(R.id.et_add_ticket_price);
        mEtQuantity = (EditText) findViewById(R.id.et_add_ticket_quantity);
        mEtComment = (EditText) findViewById(R.id.et_add_ticket_comment);
    }

    @Override
    void setUpComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.add_ticket_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_add_ticket_save).setOnClickListener(this);
        mEtType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, mTicketCategories));
        // A threshold of 1 shows suggestions after the first typed character.
        mEtType.setThreshold(1);
    }

    @Override
    void setUpVariables() {
        // For a new ticket the fields stay empty; for an edit they show the stored values, with
        // price and quantity turned into text by string concatenation.
        if (mPosition >= 0) {
            TicketType ticket = mTicketsList.get(mPosition);
            mEtType.setText(ticket.getType());
            mEtPrice.setText("" + ticket.getPrice());
            mEtQuantity.setText("" + ticket.getQuantity());
            mEtComment.setText(ticket.getComment());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_ticket_save:
                handleSaveAction();
                break;
        }
    }

    /**
     * An empty price means a free ticket. The quantity must be at least 1.
     */
    private void handleSaveAction() {
        String type = mEtType.getText().toString().trim();
        String price = mEtPrice.getText().toString().trim();
        String quantity = mEtQuantity.getText().toString().trim();
        if (type.isEmpty()) {
            AppUtils.showToast(this, "Please write the ticket type");
            return;
        }
        // The empty check runs first, so parseInt never sees an empty string; zero and negative
        // quantities are refused.
        if (quantity.isEmpty() || Integer.parseInt(quantity) <= 0) {
            AppUtils.showToast(this, "Please write the number of tickets");
            return;
        }
        // An edit changes the list's own entry in place, so the list keeps its order and size;
        // only a new ticket is appended at the end.
        TicketType ticket = mPosition >= 0 ? mTicketsList.get(mPosition) : new TicketType();
        ticket.setType(type);
        // Example: a price of "" is stored as 0, and "250" is stored as 250.
        ticket.setPrice(price.isEmpty() ? 0 : Integer.parseInt(price));
        ticket.setQuantity(Integer.parseInt(quantity));
        ticket.setComment(mEtComment.getText().toString().trim());
        if (mPosition < 0) {
            mTicketsList.add(ticket);
        }
        Intent intent = new Intent();
        // The whole list, edited or grown, goes back under the same key the intent used.
        intent.putExtra(TICKETS_ARRAY, new Gson().toJson(mTicketsList));
        setResult(RESULT_OK, intent);
        finish();
    }
}

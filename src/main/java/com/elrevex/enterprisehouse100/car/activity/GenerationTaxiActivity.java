/*
 * Shows the passenger passed in under "CommonContact" and loads the common contacts into a list. A
 * tapped row sends its contact back to the caller under the same key. The contacts field and the
 * adapter are filled in one loop, so a row's position is also its contact's index in contacts.
 * handleItemClick relies on that.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.PlainTargetActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 代人叫车: the passenger it is handed, and the common contacts to pick another from.
 */
public class GenerationTaxiActivity extends PlainTargetActivity {
    /**
     * Kept in the same order as the adapter's rows. It is only appended to, once per successful
     * load.
     */
    private final List<CommonContact> contacts = new ArrayList<>();

    public GenerationTaxiActivity() {
        super("代人叫车");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonContact passenger = (CommonContact) getIntent().getSerializableExtra("CommonContact");
        show(passenger.name + " " + passenger.mobile);
        ListView listView = (ListView) findViewById(R.id.plain_target_lv);
        // The adapter holds only "name mobile" text, so the contact objects themselves live in the
        // contacts field.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new GenerationTaxiItemClickListener(this));
        HttpRequests.get(ApiUrls.CONTACTS).execute(new JsonCallback<ResultResponse<List<CommonContact>>>(this) {
            @Override
            public void onSuccess(Response<ResultResponse<List<CommonContact>>> response) {
                // A null data leaves the list empty. Each contact the server sends is added as it
                // comes, duplicates included.
                if (response.body().data != null) {
                    for (CommonContact contact : response.body().data) {
                        contacts.add(contact);
                        adapter.add(contact.name + " " + contact.mobile);
                    }
                }
            }
        });
    }

    void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes contacts directly, so the third row returns contacts.get(2). The result
        // uses "CommonContact", the same key under which the passenger came in.
        setResult(RESULT_OK, new Intent().putExtra("CommonContact", contacts.get(position)));
        finish();
    }
}

/*
 * Lets the user review child insurance products for a flight and report the selected one back to
 * the caller when the back button is pressed. onCreate reads the PlaneInsurance passed under the
 * "PlaneInsurance" extra, finds the views, then hands that same object to ChildInsuranceAdapter.
 * onClick later scans that object's isSelect flags and returns the chosen index in the result
 * intent under "selectChildPos".
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInsurance;
import com.elrevex.enterprisehouse100.flight.international.adapter.ChildInsuranceAdapter;

public class ChildInsuranceActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    private PlaneInsurance planeInsurance;
    /**
     * -1 means no child product is selected, and it is returned unchanged when no isSelect flag is
     * set.
     */
    private int selectedChildPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_insurance);
        initData();
        initView();
        initAdapter();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        // Requires the launching intent to carry extras; a missing bundle fails here before any
        // view is built.
        planeInsurance = (PlaneInsurance) extras.get("PlaneInsurance");
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list_view);

        backButton.setOnClickListener(this);
    }

    private void initAdapter() {
        ChildInsuranceAdapter adapter = new ChildInsuranceAdapter(this, planeInsurance);
        listView.setAdapter(adapter);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                // Keeps the last selected index: with isSelect true at positions 1 and 3, the
                // result is 3.
                for (int i = 0; i < planeInsurance.child_product.size(); i++) {

                    if (planeInsurance.child_product.get(i).isSelect) {
                        selectedChildPos = i;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("selectChildPos", selectedChildPos);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}

/*
 * Builds a vertical form at run time: a direct-only box and six spinners. On 确定 it copies their
 * state into fields that the getters read, closes itself and asks the hosting
 * FlightDoubleServiceActivity to refresh its list. The six spinners, the six value lists and the
 * six slots of chosen share one index order: depart time, arrive time, cabin, airline, depart
 * airport, arrive airport. A getter returns an empty string for a condition left at its 不限 entry
 * or never confirmed.
 */
package com.elrevex.enterprisehouse100.flight.international.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elrevex.enterprisehouse100.flight.international.activity.FlightDateFormatter;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDoubleServiceActivity;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The filter conditions of the results; 确定 keeps them and has the list refreshed. */
public class FlightFiltrationDialog extends Dialog {
    /**
     * The same four ranges serve both the departure and the arrival time spinners.
     */
    private static final List<String> TIMES = Arrays.asList("00:00-06:00", "06:00-12:00", "12:00-18:00", "18:00-24:00");
    private final CheckBox directBox;
    private final List<Spinner> spinners = new ArrayList<>();
    private final List<List<String>> values;
    private final String[] chosen = {"", "", "", "", "", ""};
    private boolean directOnly;

    public FlightFiltrationDialog(Context context, FlightServiceBean bean, boolean isBack) {
        super(context);
        setTitle(isBack ? "返程筛选" : "筛选");
        // The bean's own lists are held here, and the labels are built from them once, so those
        // lists must not change while the dialog lives or spinner positions stop matching values.
        values = Arrays.asList(TIMES, TIMES, bean.cabins, bean.airlines, bean.departAirports, bean.arriveAirports);
        String[] titles = {"起飞时间", "到达时间", "舱位", "航空公司", "起飞机场", "到达机场"};
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        directBox = new CheckBox(context);
        directBox.setText("仅看直飞");
        layout.addView(directBox);
        for (int i = 0; i < titles.length; i++) {
            List<String> labels = new ArrayList<>();
            // Entry 0 is the 不限 choice, which shifts every real value one place down in the
            // spinner.
            labels.add(titles[i] + "不限");
            for (String value : values.get(i)) {
                // Cabins are shown by display name, but the raw cabin value is what gets stored in
                // chosen.
                labels.add(i == 2 ? FlightDateFormatter.getCabinName(value) : value);
            }
            Spinner spinner = new Spinner(context);
            spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, labels));
            spinners.add(spinner);
            layout.addView(spinner);
        }
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            directOnly = directBox.isChecked();
            for (int i = 0; i < chosen.length; i++) {
                int position = spinners.get(i).getSelectedItemPosition();
                // Position 0 (不限) or -1 (nothing selected) gives an empty string; otherwise one is
                // subtracted to undo the 不限 entry, e.g. airline spinner position 2 picks
                // values.get(3).get(1), the second airline.
                chosen[i] = position <= 0 ? "" : values.get(i).get(position - 1);
            }
            dismiss();
            ((FlightDoubleServiceActivity) context).refreshList();
        });
        layout.addView(ok);
        setContentView(layout);
    }

    public boolean isDirectOnly() {
        return directOnly;
    }

    public String getDepartTime() {
        return chosen[0];
    }

    public String getArriveTime() {
        return chosen[1];
    }

    public String getCabin() {
        return chosen[2];
    }

    public String getAirline() {
        return chosen[3];
    }

    public String getDepartAirport() {
        return chosen[4];
    }

    public String getArriveAirport() {
        return chosen[5];
    }
}

/*
 * Lists the user's saved car addresses and lets them pick or edit one. onCreate reads the "type"
 * extra and loads the list from the server into collects, which the CarCollectAdapter displays.
 * Picking an address returns it to the caller as "CarAddress". The item menu offers clearing a
 * company or home setting and deleting, both done through the server. Changes to company or home
 * entries set addressChanged, which onBackPressed reports to the caller as "cancel".
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.car.adapter.CarCollectAdapter;
import com.elrevex.enterprisehouse100.car.bean.CarCollect;
import com.elrevex.enterprisehouse100.dialog.ListSelectDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 已收藏的地点
 */
public class CollectAddressActivity extends BaseActivity implements ListSelectDialog.OnItemSelectListener {

    private TitleBar titleBar;
    private ListView listView;
    private ImageView emptyImage;
    private CarCollectAdapter adapter;
    /**
     * Shared with the adapter, so changes show after notifyDataSetChanged; after loading, company
     * comes first, then home, then plain addresses.
     */
    private ArrayList<CarCollect> collects = new ArrayList<>();

    public final String collectAddressTag = getClass().getSimpleName() + "_get_collect_address";
    public final String cancelCollectTag = getClass().getSimpleName() + "_cancel_collect";

    /**
     * From the "type" extra, or 0 when absent; sent unchanged as address_type when a setting is
     * cleared.
     */
    private int addressType;
    /**
     * Set by showItemMenu and read again when a cancel or delete response arrives, so it refers to
     * the most recently opened menu.
     */
    private CarCollect selectedCollect;
    /**
     * Becomes true once a company or home setting is cleared or such an entry is deleted; deleting
     * a plain address leaves it false.
     */
    private boolean addressChanged;
    private ListSelectDialog listDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_address);
        addressType = getIntent().getIntExtra("type", 0);
        initViews();
        loadCollects();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("已收藏的地点", this);
        emptyImage = (ImageView) findViewById(R.id.collect_address_iv_empty);
        listView = (ListView) findViewById(R.id.collect_address_lv);
        adapter = new CarCollectAdapter(this, collects);
        listView.setAdapter(adapter);
    }

    /**
     * Appends to collects, which is still empty when onCreate calls this once.
     */
    private void loadCollects() {
        HttpRequests.<ResultResponse<List<CarCollect>>>get(ApiUrls.carCollectList).tag(collectAddressTag)
                .execute(new JsonCallback<ResultResponse<List<CarCollect>>>(this, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse<List<CarCollect>>> response) {
                        List<CarCollect> list = response.body().data;
                        CarCollect homeCollect = null;
                        CarCollect companyCollect = null;
                        if (list != null && list.size() > 0) {
                            // Entries of address_type 0 keep server order. For types 1 and 2 only
                            // the last entry of each is kept, and any other value is dropped.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).address_type == 0) {
                                    collects.add(list.get(i));
                                } else if (list.get(i).address_type == 1) {
                                    companyCollect = list.get(i);
                                } else if (list.get(i).address_type == 2) {
                                    homeCollect = list.get(i);
                                }
                            }
                            // Home is inserted at 0 first and company at 0 after it, giving
                            // company, home, then plain. For example, server [plain A, home H,
                            // company C] gives [C, H, A].
                            if (homeCollect != null) {
                                collects.add(0, homeCollect);
                            }
                            if (companyCollect != null) {
                                collects.add(0, companyCollect);
                            }
                        }
                        // With no entries, the empty image shows instead of the list.
                        if (collects.size() == 0) {
                            emptyImage.setVisibility(View.VISIBLE);
                        } else {
                            emptyImage.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<ResultResponse<List<CarCollect>>> response) {
                        // On failure the list stays as it was, and the empty image is shown with a
                        // retry toast.
                        emptyImage.setVisibility(View.VISIBLE);
                        ToastUtil.show(CollectAddressActivity.this, "获取收藏失败，请重试");
                    }
                });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.toolbar_iv_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Converts the entry with CarCollect.toPreAddress, returns it as RESULT_OK with the extra
     * "CarAddress" and closes the screen.
     */
    public void returnAddress(CarCollect collect) {
        Intent intent = new Intent();
        intent.putExtra("CarAddress", CarCollect.toPreAddress(collect));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Company and home entries (type not 0) get clear-setting and delete, while plain ones get
     * only delete; the chosen item arrives in onItemSelected.
     */
    public void showItemMenu(CarCollect collect) {
        this.selectedCollect = collect;
        List<String> items = new ArrayList<>();
        if (collect.address_type != 0) {
            items.add("取消设置");
            items.add("删除");
        } else {
            items.add("删除");
        }
        listDialog = new ListSelectDialog(this, this, items);
        ListSelectDialog dialog = listDialog;
        dialog.show();
        // After show(), each VdsAgent.isRightClass check is tried in order and the first match
        // passes the dialog to VdsAgent; handled stops the later checks.
        boolean handled = false;
        if (VdsAgent.isRightClass("com/elrevex/enterprisehouse100/dialog/ListSelectDialog", "show", "()V",
                "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("com/elrevex/enterprisehouse100/dialog/ListSelectDialog", "show", "()V",
                "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) dialog);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("com/elrevex/enterprisehouse100/dialog/ListSelectDialog", "show", "()V",
                "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("com/elrevex/enterprisehouse100/dialog/ListSelectDialog", "show", "()V",
                "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
        }
    }

    @Override
    public void onItemSelected(ListSelectDialog dialog, int index, String item) {
        if ("取消设置".equals(item)) {
            cancelSetting();
        } else if ("删除".equals(item)) {
            deleteCollect();
        }
    }

    /**
     * Asks the server to clear the setting of selectedCollect, sending addressType. On success the
     * entry turns plain in place and keeps its list position.
     */
    public void cancelSetting() {
        HttpRequests.<ResultResponse>delete(ApiUrls.carCollectAddress + selectedCollect.id + "/cancel").tag(cancelCollectTag)
                .params("address_type", addressType)
                .execute(new JsonCallback<ResultResponse>(this, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse> response) {
                        addressChanged = true;
                        ToastUtil.show(CollectAddressActivity.this, "取消设置成功");
                        selectedCollect.address_type = 0;
                        if (collects.size() == 0) {
                            emptyImage.setVisibility(View.VISIBLE);
                        } else {
                            emptyImage.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<ResultResponse> response) {
                        ToastUtil.show(CollectAddressActivity.this, "取消设置失败，请重试");
                    }
                });
    }

    /**
     * Deletes selectedCollect on the server and, on success, removes it from collects; it shares
     * cancelCollectTag with cancelSetting.
     */
    public void deleteCollect() {
        HttpRequests.<ResultResponse>delete(ApiUrls.carCollectAddress + selectedCollect.id).tag(cancelCollectTag)
                .execute(new JsonCallback<ResultResponse>(this, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse> response) {
                        // The type is read before removal, and only company or home deletions mark
                        // the caller's data as changed.
                        if (selectedCollect.address_type == 1 || selectedCollect.address_type == 2) {
                            addressChanged = true;
                        }
                        collects.remove(selectedCollect);
                        if (collects.size() == 0) {
                            emptyImage.setVisibility(View.VISIBLE);
                        } else {
                            emptyImage.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<ResultResponse> response) {
                        ToastUtil.show(CollectAddressActivity.this, "删除失败，请重试");
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // A result is set only when something changed; otherwise the caller gets the default
        // canceled result.
        if (addressChanged) {
            Intent intent = new Intent();
            intent.putExtra("cancel", addressChanged);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}

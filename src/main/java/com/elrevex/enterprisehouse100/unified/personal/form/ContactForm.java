/*
 * Builds, adjusts, checks and serializes the ordered list of form rows used to edit a contact and
 * its certificates. The constructor picks a visible-key set from a resource array chosen by
 * contactType, then parses JSON row templates: first the info rows filled from the contact, then
 * one group of certificate rows per existing certificate, each group opened by a cer_title row.
 * Certificate groups, the default certificate and applyVisibility are used only for contact types
 * other than 11, 12 and 13. validate walks the rows in order to rebuild certificates and check
 * required fields, and toJson walks them again to build the request body.
 */
package com.elrevex.enterprisehouse100.unified.personal.form;

import android.content.Context;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.bean.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.bean.CertificateType;
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact;
import com.elrevex.enterprisehouse100.unified.personal.bean.ContactFormBean;
import com.elrevex.enterprisehouse100.unified.personal.bean.PersonalTag;
import com.elrevex.enterprisehouse100.util.StringUtils;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.util.ValidateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactForm {

    /**
     * Order matters here. validate and toJson attach each kind, no, expired_at and preselected row
     * to the nearest cer_title row above it.
     */
    public ArrayList<ContactFormBean> forms = new ArrayList<>();
    public Context context;
    public ArrayList<CertificateType> certificateTypes;
    public CommonContact contact;
    /**
     * Used as a set, with each key mapped to itself.
     */
    public Map<String, String> visibleKeys = new HashMap<>();
    private List<String> infoFormKeys = new ArrayList<>();
    /**
     * The filtered certificate row templates, kept so addDefaultCertificate can produce new groups
     * from them.
     */
    private List<String> certificateFormKeys = new ArrayList<>();
    /**
     * Mode 0 shows every row and skips the empty-field check in validate; mode 5 makes the expiry
     * date required.
     */
    private int mode;
    /**
     * Types 11, 12 and 13 use reduced key sets and no certificate rows; any other value uses the
     * full set.
     */
    private int contactType;

    public ContactForm(Context context, int mode, int contactType, CommonContact contact, ArrayList<CertificateType> certificateTypes) {
        this.context = context;
        this.mode = mode;
        this.contactType = contactType;
        this.certificateTypes = certificateTypes;
        this.contact = contact;
        //加载需要显示的key
        loadVisibleKeys();
        loadForms();
    }

    /**
     * 加载需要显示的状态
     */
    private void loadVisibleKeys() {
        String[] visibleKey = null;
        if (contactType == 11) {
            visibleKey = context.getResources().getStringArray(R.array.contact_form_simple_1);
        } else if (contactType == 12) {
            visibleKey = context.getResources().getStringArray(R.array.contact_form_simple_2);
        } else if (contactType == 13) {
            visibleKey = context.getResources().getStringArray(R.array.contact_form_simple_3);
        } else {
            visibleKey = context.getResources().getStringArray(R.array.contact_form_all);
        }
        // Duplicate entries in the array collapse into one key.
        for (int i = 0; i < visibleKey.length; i++) {
            visibleKeys.put(visibleKey[i], visibleKey[i]);
        }
    }

    public void loadForms() {
        String[] infoForms = context.getResources().getStringArray(R.array.contact_form_info);
        infoFormKeys = new ArrayList<String>(Arrays.asList(infoForms));
        // Filtering happens in place. After a removal the index steps back so the row shifted into
        // that slot is not skipped. For example, with [a, b, c] and b hidden, b is removed at
        // index 1, the index goes back to 0, and the next pass reads c at index 1.
        for (int index = 0; index < infoFormKeys.size(); index++) {
            ContactFormBean form = JsonUtil.fromJson(infoFormKeys.get(index), ContactFormBean.class);
            if (!visibleKeys.containsKey(form.key)) {
                infoFormKeys.remove(index);
                index--;
                continue;
            }
            form.setPersonValue(contact);
            form.isVisible = true;
            forms.add(form);
        }
        String[] certificateForms = context.getResources().getStringArray(R.array.contact_form_cer);
        certificateFormKeys = new ArrayList<String>(Arrays.asList(certificateForms));
        // This loop only prunes templates. Certificate rows are created below, one group per
        // certificate.
        for (int index = 0; index < certificateFormKeys.size(); index++) {
            ContactFormBean form = JsonUtil.fromJson(certificateFormKeys.get(index), ContactFormBean.class);
            if (!visibleKeys.containsKey(form.key)) {
                certificateFormKeys.remove(index);
                index--;
                continue;
            }
        }
        // Reduced contact types end with info rows only; applyVisibility is not run for them.
        if (contactType == 11 || contactType == 12 || contactType == 13)
            return;
        if (contact.certificates != null) {
            for (int i = 0; i < contact.certificates.size(); i++) {
                for (int j = 0; j < certificateFormKeys.size(); j++) {
                    // Each certificate gets fresh row objects parsed from the template strings, so
                    // groups never share rows.
                    ContactFormBean form = JsonUtil.fromJson(certificateFormKeys.get(j), ContactFormBean.class);
                    if ("cer_title".equals(form.key))
                        form.delCount = certificateFormKeys.size();
                    form.setCerValue(contact.certificates.get(i));
                    forms.add(form);
                }
            }
        }
        // No kind row means no certificate group exists yet, so one default group is added.
        if (getSelectedKinds().size() == 0) {
            addDefaultCertificate();
        }
        //是否显示
        applyVisibility();
    }

    /**
     * 添加默认证件类型
     */
    public void addDefaultCertificate() {
        // This relies on at least one unselected type remaining; an empty list would make get(0)
        // throw.
        List<CertificateType> unselectedTypes = getUnselectedCertificateTypes();
        Certificate certificate = new Certificate("", unselectedTypes.get(0).name, unselectedTypes.get(0).text);
        for (int j = 0; j < certificateFormKeys.size(); j++) {
            ContactFormBean form = JsonUtil.fromJson(certificateFormKeys.get(j), ContactFormBean.class);
            if ("cer_title".equals(form.key))
                form.delCount = certificateFormKeys.size();
            form.setCerValue(certificate);
            forms.add(form);
        }
    }

    /**
     * 移除添加的证件栏目
     *
     * @param start 开始下标
     * @param count 移除数量
     */
    public void removeForms(int start, int count) {
        // Each removal shifts the next row into start, so removing at the same index drops a
        // contiguous block. For example, start 7 and count 5 drops the rows first at positions 7
        // to 11; it throws if fewer rows remain.
        while (count > 0) {
            forms.remove(start);
            count--;
        }
    }

    /**
     * 设置联系人的表单是否可见（按照不同的逻辑规则考虑）
     */
    public void applyVisibility() {
        if (contactType == 11 || contactType == 12 || contactType == 13)
            return;
        Map<String, String> selectedKinds = getSelectedKinds();
        boolean hasIdcard = false;
        // hasIdcard is true if any kind row carries the idcard kind, whatever other kinds exist.
        for (int i = 0; i < forms.size(); i++) {
            if ("kind".equals(forms.get(i).key) && "idcard".equals(forms.get(i).kind)) {
                hasIdcard = true;
                break;
            }
        }
        for (int i = 0; i < forms.size(); i++) {
            // In mode 0, or with no certificate yet, every row is shown.
            if (mode == 0 || selectedKinds.size() == 0) { //selectedKinds == 0表示还没有添加证件
                forms.get(i).isVisible = true;
                // Copying rawValue back into an empty curValue restores a value that an earlier
                // call blanked while the row was hidden.
                if (StringUtils.isEmpty(forms.get(i).curValue) && StringUtils.isNotEmpty(forms.get(i).rawValue)) {
                    forms.get(i).curValue = forms.get(i).rawValue;
                }
            } else if ("name".equals(forms.get(i).key) || "surname".equals(forms.get(i).key) || "given_name".equals(forms.get(i).key) ||
                    "birthday".equals(forms.get(i).key) || "sex".equals(forms.get(i).key)) {
                if (hasIdcard && selectedKinds.size() == 1) { //selectedKinds.size() == 1表示只添加了一种证件且是身份证
                    if ("name".equals(forms.get(i).key)) { //如果添加的证件是身份证证，仅显示name字段
                        forms.get(i).isVisible = true;
                        if (StringUtils.isEmpty(forms.get(i).curValue) && StringUtils.isNotEmpty(forms.get(i).rawValue)) {
                            forms.get(i).curValue = forms.get(i).rawValue;
                        }
                    } else {
                        // A hidden row is also blanked, so it does not count as filled in
                        // validate.
                        forms.get(i).isVisible = false;
                        forms.get(i).curValue = "";
                    }
                } else if (!hasIdcard) { //添加的证件类型不包含身份证证
                    if ("name".equals(forms.get(i).key)) { //如果添加的证件不包含身份证，隐藏name字段
                        forms.get(i).isVisible = false;
                        forms.get(i).curValue = "";
                    } else {
                        forms.get(i).isVisible = true;
                        if (StringUtils.isEmpty(forms.get(i).curValue) && StringUtils.isNotEmpty(forms.get(i).rawValue)) {
                            forms.get(i).curValue = forms.get(i).rawValue;
                        }
                    }
                } else { //其他情况下显示所有字段
                    forms.get(i).isVisible = true;
                    if (StringUtils.isEmpty(forms.get(i).curValue) && StringUtils.isNotEmpty(forms.get(i).rawValue)) {
                        forms.get(i).curValue = forms.get(i).rawValue;
                    }
                }
            } else {
                forms.get(i).isVisible = true;
                if (StringUtils.isEmpty(forms.get(i).curValue) && StringUtils.isNotEmpty(forms.get(i).rawValue)) {
                    forms.get(i).curValue = forms.get(i).rawValue;
                }
            }
        }
    }

    /**
     * 获取尚未选择的证件类型
     *
     * @return 证件类型
     */
    public List<CertificateType> getUnselectedCertificateTypes() {
        // The order of certificateTypes is kept, so addDefaultCertificate takes the first listed
        // type not yet used.
        List<CertificateType> result = new ArrayList<>();
        Map<String, String> selectedKinds = getSelectedKinds();
        for (int i = 0; i < certificateTypes.size(); i++) {
            if (!selectedKinds.containsKey(certificateTypes.get(i).name)) {
                result.add(certificateTypes.get(i));
            }
        }
        return result;
    }

    /**
     * 获取已经选择的证件类型
     *
     * @return 证件名称
     */
    public Map<String, String> getSelectedKinds() {
        // Keyed on the kind field of kind rows, so two groups of the same kind give one entry.
        Map<String, String> result = new HashMap<>();
        for (int i = 0; i < forms.size(); i++) {
            if ("kind".equals(forms.get(i).key)) {
                result.put(forms.get(i).kind, forms.get(i).kind);
            }
        }
        return result;
    }

    /**
     * 获取证件文字列表，用在选择框中
     *
     * @return 证件文字
     */
    public List<String> getCertificateTexts() {
        // Only unselected types are offered, so the picker cannot add a second group of a kind
        // already present.
        List<String> result = new ArrayList<>();
        List<CertificateType> types = getUnselectedCertificateTypes();
        for (int i = 0; i < types.size(); i++) {
            result.add(types.get(i).text);
        }
        return result;
    }

    /**
     * 根据证件文字取证件Name
     *
     * @param text 证件文字
     * @return 证件Name
     */
    public String getCertificateNameByText(String text) {
        // Returns an empty string when no type matches; text must not be null.
        for (int i = 0; i < certificateTypes.size(); i++) {
            if (text.equals(certificateTypes.get(i).text)) {
                return certificateTypes.get(i).name;
            }
        }
        return "";
    }

    /**
     * 联系人入表单之前进行数据校验
     *
     * @return 是否合法
     */
    public boolean validate() {
        // Each failed check shows one toast and returns false at once, so only the first problem
        // is reported.
        boolean canDo = false;
        Map<String, ContactFormBean> infoForms = new HashMap<>();
        Map<String, Certificate> cers = new HashMap<String, Certificate>();
        Certificate cer = null;
        for (int i = 0; i < forms.size(); i++) {
            if ("info_title".equals(forms.get(i).key)) {
                continue;
            } else if ("cer_title".equals(forms.get(i).key)) {
                cer = new Certificate();
                cer.id = forms.get(i).id;
            } else if ("kind".equals(forms.get(i).key)) {
                if (cer != null) {
                    // The kind is resolved from the displayed text in curValue back to a type
                    // name. cers is keyed by that name, so two groups of one kind keep only the
                    // later one.
                    cer.kind = getCertificateNameByText(forms.get(i).curValue);
                    cers.put(cer.kind, cer);
                }
            } else if ("no".equals(forms.get(i).key)) {
                if (StringUtils.isEmpty(forms.get(i).curValue)) {
                    ToastUtil.show(context, "请填写" + forms.get(i).keyName);
                    return canDo;
                }
                if ("idcard".equals(cer.kind) && !ValidateUtil.isIdCard(forms.get(i).curValue)) {
                    ToastUtil.show(context, "请填写正确的身份证号");
                    return canDo;
                }
                if (cer != null) {
                    cer.no = forms.get(i).curValue.trim();
                }
            } else if ("expired_at".equals(forms.get(i).key)) {
                if (StringUtils.isEmpty(forms.get(i).curValue)) {
                    // An empty expiry date is rejected only in mode 5; otherwise it passes.
                    if (mode == 5) {
                        ToastUtil.show(context, "请填写" + forms.get(i).keyName);
                        return canDo;
                    }
                } else {
                    CalendarDate today = new CalendarDate();
                    CalendarDate expiredAt = CalendarDate.parseDate(forms.get(i).curValue);
                    // Any result from CalendarDate.compare other than 2 shows the expiry-date
                    // error.
                    if (CalendarDate.compare(today, expiredAt) != 2) {
                        ToastUtil.show(context, "证件有效期必须大于当前日期");
                        return canDo;
                    }
                }
                if (cer != null) {
                    cer.expired_at = forms.get(i).curValue;
                }
            } else if ("preselected".equals(forms.get(i).key)) {
                if (cer != null) {
                    cer.preselected = forms.get(i).curValue.equals("true");
                }
            } else {
                // All other keys, such as name, surname, given_name, mobile, sex and birthday, are
                // collected by key for the checks below.
                infoForms.put(forms.get(i).key, forms.get(i));
            }
        }
        Iterator<Map.Entry<String, ContactFormBean>> it = infoForms.entrySet().iterator();
        while (it.hasNext()) {
            ContactFormBean form = it.next().getValue();
            // Hidden rows, mode 0 and the email row are exempt from the required-field check.
            if (StringUtils.isEmpty(form.curValue) && form.isVisible && mode != 0 && !"email".equals(form.key)) {
                ToastUtil.show(context, "请填写" + form.keyName);
                return canDo;
            }
        }

        // Contact types other than 11, 12 and 13 need at least one certificate.
        if (contactType != 11 && contactType != 12 && contactType != 13 && cers.size() == 0) {
            ToastUtil.show(context, "请添加证件信息");
            return canDo;
        }
        // The name check applies only when an idcard certificate exists and the contact has a name
        // row.
        if (cers.containsKey("idcard") && infoForms.containsKey("name") && StringUtils.isEmpty(infoForms.get("name").curValue)) {
            ToastUtil.show(context, "请填写中文姓名");
            return canDo;
        }
        if (infoForms.containsKey("name") && StringUtils.isNotEmpty(infoForms.get("name").curValue) && !ValidateUtil.isChineseName(infoForms.get("name").curValue)) {
            ToastUtil.show(context, "请填写正确的中文姓名");
            return canDo;
        }
        // English names are required unless idcard is the only kind. For example, {idcard} skips
        // this check, while {idcard, passport} or {passport} requires both parts.
        if (!cers.containsKey("idcard") || cers.size() > 1) {
            if (infoForms.containsKey("surname") && StringUtils.isEmpty(infoForms.get("surname").curValue)) {
                ToastUtil.show(context, "请填写英文姓");
                return canDo;
            } else if (infoForms.containsKey("given_name") && StringUtils.isEmpty(infoForms.get("given_name").curValue)) {
                ToastUtil.show(context, "请填写英文名");
                return canDo;
            }
        }
        if (infoForms.containsKey("surname") && StringUtils.isNotEmpty(infoForms.get("surname").curValue) && !ValidateUtil.isEnglishName(infoForms.get("surname").curValue)) {
            ToastUtil.show(context, "请填写正确的英文姓");
            return canDo;
        }
        if (infoForms.containsKey("given_name") && StringUtils.isNotEmpty(infoForms.get("given_name").curValue) && !ValidateUtil.isEnglishName(infoForms.get("given_name").curValue)) {
            ToastUtil.show(context, "请填写正确的英文名");
            return canDo;
        }
        // When the mobile row exists, its value is checked even when empty.
        if (infoForms.containsKey("mobile") && !ValidateUtil.isMobile(infoForms.get("mobile").curValue)) {
            ToastUtil.show(context, "请填写正确的手机号码");
            return canDo;
        }
        // Email is optional and its format is checked only when the field is filled.
        if (infoForms.containsKey("email") && StringUtils.isNotEmpty(infoForms.get("email").curValue) && !ValidateUtil.isEmail(infoForms.get("email").curValue)) {
            ToastUtil.show(context, "请填写正确的邮箱");
            return canDo;
        }
        canDo = true;
        return canDo;
    }

    /**
     * 对联系人对象序列化，拼接接口需要的json
     *
     * @param tag  联系人标签
     * @param type 业务类型
     * @return 联系人json数据
     */
    public String toJson(PersonalTag tag, String type) {
        JSONObject json = new JSONObject();
        try {
            // Hidden rows left blank get rawValue back, so the stored contact value is sent
            // instead of an empty string.
            for (int i = 0; i < forms.size(); i++) {
                if(!forms.get(i).isVisible && StringUtils.isEmpty(forms.get(i).curValue)){
                    forms.get(i).curValue = forms.get(i).rawValue;
                }
            }
            List<Certificate> list = new ArrayList<Certificate>();
            Certificate cer = null;
            // Rows are read in list order. Certificate rows fill the certificate created at the
            // latest cer_title row.
            for (int i = 0; i < forms.size(); i++) {
                if ("name".equals(forms.get(i).key)) {
                    json.put("name", forms.get(i).curValue);
                } else if ("surname".equals(forms.get(i).key)) {
                    // English names are sent in upper case.
                    json.put("surname", forms.get(i).curValue.toUpperCase());
                } else if ("given_name".equals(forms.get(i).key)) {
                    json.put("given_name", forms.get(i).curValue.toUpperCase());
                } else if ("mobile".equals(forms.get(i).key)) {
                    json.put("mobile", forms.get(i).curValue);
                } else if ("email".equals(forms.get(i).key)) {
                    json.put("email", forms.get(i).curValue);
                } else if ("sex".equals(forms.get(i).key)) {
                    json.put("sex", forms.get(i).curValue);
                } else if ("birthday".equals(forms.get(i).key)) {
                    json.put("birthday", forms.get(i).curValue);
                } else if ("cer_title".equals(forms.get(i).key)) {
                    cer = new Certificate();
                    cer.id = forms.get(i).id;
                    list.add(cer);
                } else if ("kind".equals(forms.get(i).key)) {
                    // Unlike validate, this reads the row's kind field, not the displayed text.
                    cer.kind = forms.get(i).kind;
                } else if ("no".equals(forms.get(i).key)) {
                    cer.no = forms.get(i).curValue;
                } else if ("expired_at".equals(forms.get(i).key)) {
                    cer.expired_at = forms.get(i).curValue;
                } else if ("preselected".equals(forms.get(i).key)) {
                    cer.preselected = forms.get(i).curValue.equals("true");
                }
            }

            JSONArray cers = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                Certificate certificate = list.get(i);
                // Certificates with an empty number are left out. The id and expiry are included
                // only when non-empty, and destroy is always false.
                if (StringUtils.isNotEmpty(certificate.no)) {
                    JSONObject certificateJson = new JSONObject();
                    if (StringUtils.isNotEmpty(certificate.id)) {
                        certificateJson.put("id", certificate.id);
                    }
                    certificateJson.put("preselected", certificate.preselected);
                    if (StringUtils.isNotEmpty(certificate.expired_at)) {
                        certificateJson.put("expired_at", certificate.expired_at);
                    }
                    certificateJson.put("no", certificate.no);
                    certificateJson.put("kind", certificate.kind);
                    certificateJson.put("destroy", false);
                    cers.put(certificateJson);
                }
            }
            json.put("certificates", cers);
            // tag and biz_type are added only when supplied.
            if (tag != null) {
                json.put("tag", tag.name);
            }
            if (StringUtils.isNotEmpty(type)) {
                json.put("biz_type", type);
            }
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and whatever was built so far is
            // returned.
            e.printStackTrace();
        }
        return json.toString();
    }

}

package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * A notice the server shows before a service opens (PROMPT_URL, per module_type).
 */
public class Prompt extends BaseBean {
    public String title;
    public String content;
}

/*
 * Holds app, code, token and a checked flag for one binding request. Values go in through the
 * setters and are never read back here.
 */
package cn.sylato.bean.json;

/**
 * Body of the WeChat account binding call.
 */
public class WxBindBean {
    private String app, code, token;
    private boolean checked;

    public void setApp(String app) {
        this.app = app;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

// Stand-in for the Cosmic platform's RequestContext: the one current context; its setters feed the current user, language and tickets.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    /**
     * In this stub, one context is shared by every thread, whereas the platform's
     * RequestContext.get() returns the current thread's context.
     */
    private static final RequestContext CONTEXT = new RequestContext();

    private long currUserId;
    private Lang lang = Lang.zh_CN;
    private String yzjAppTicket;
    private String api3rdAppId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public String getYzjAppTicket() {
        return yzjAppTicket;
    }

    public void setYzjAppTicket(String yzjAppTicket) {
        this.yzjAppTicket = yzjAppTicket;
    }

    public String getApi3rdAppId() {
        return api3rdAppId;
    }

    public void setApi3rdAppId(String api3rdAppId) {
        this.api3rdAppId = api3rdAppId;
    }
}

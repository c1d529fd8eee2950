package com.valvaria.dotrace.session.repo;

import android.support.annotation.Nullable;

import com.valvaria.dotrace.helper.PreferenceHelper;
import com.valvaria.dotrace.model.Session;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * The driver's session as stored by PreferenceHelper. A session whose deliverer is empty counts as
 * no session: sessionTimeOut() clears the deliverer and password but keeps the website, telephone,
 * destination and POS setting, so the login screen can reuse them.
 */
public class SessionRepo {

    private final PreferenceHelper preferenceHelper;

    @Inject
    public SessionRepo(PreferenceHelper preferenceHelper) {
        this.preferenceHelper = preferenceHelper;
    }

    @Nullable
    public Session getSessionFlat() {
        return preferenceHelper.getSession();
    }

    /**
     * Stores the given values as the session, keeping the POS setting of the stored one.
     */
    public Single<Session> startSession(final String webUrl, final String user, final String password,
                                        final String mobile, final String address) {
        return Single.fromCallable(() -> {
            Session stored = getSessionFlat();
            Session session = new Session(webUrl, user, password, mobile, address,
                    stored != null && stored.getEnablePOS());
            preferenceHelper.setSession(session);
            return session;
        });
    }

    public Single<Boolean> isSessionStarted() {
        return Single.fromCallable(() -> !getDeliverer().isEmpty());
    }

    public void sessionTimeOut() {
        Session session = getSessionFlat();
        if (session != null) {
            session.setDeliverer("");
            session.setPassword("");
            preferenceHelper.setSession(session);
        }
    }

    public long getSessionTimeOut() {
        return preferenceHelper.getSessionTime();
    }

    public void setSessionTime(Long time) {
        preferenceHelper.setSessionTime(time);
    }

    public String getDeliverer() {
        Session session = getSessionFlat();
        return session == null ? "" : session.getDeliverer();
    }

    public String getSecret() {
        Session session = getSessionFlat();
        return session == null ? "" : session.getPassword();
    }

    public String getTelephone() {
        Session session = getSessionFlat();
        return session == null ? "" : session.getTelephone();
    }

    public void enableMyPOSPayment(Boolean enable) {
        Session session = getSessionFlat();
        if (session == null) {
            session = new Session();
        }
        session.setEnablePOS(enable);
        preferenceHelper.setSession(session);
    }

    public boolean isMyPOSPaymentEnable() {
        Session session = getSessionFlat();
        return session != null && session.getEnablePOS();
    }
}

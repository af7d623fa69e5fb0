/*
 * Builds one shared ServiceInfo from an encrypted JSON asset holding a client id, an access key
 * and a list of PIN codes; each PIN is tied to a service code and to the items and counts it hands
 * out. The outer constructor and the nested ones check every field and throw IllegalStateException
 * on a missing or empty value. A built instance therefore always has at least one PIN, and each
 * PIN has at least one distribution. getInstance(Context) must run first; the no-argument form
 * then returns the same object, and the lookups match a PIN by its exact string.
 */
package com.zenvito.lagclient.event;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.io.FileReader;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ServiceInfo {
    private static final String EVENT_DATA_JSON_PATH = "data/hoge";
    private static ServiceInfo sInstance = null;

    @Keep
    private static class Distribution {
        int iid;
        int num;
    }

    @Keep
    private static class Pin {
        String service_code;
        String pin;
        Distribution[] dist_list;
    }

    @Keep
    private static class ServiceDataJson {
        String client_id;
        String access_key;
        Pin[] pin_list;
    }

    public static class PinDistItemInfo {
        public final int ITEM_ID;
        public final int NUM;

        private PinDistItemInfo(Distribution dist) {
            if (PersistentDataManager.findItemById(dist.iid) == null) {
            }
            ITEM_ID = dist.iid;
            // A count below 1 aborts the whole load, so NUM is always at least 1.
            if (dist.num < 1) {
                throw new IllegalStateException();
            }
            NUM = dist.num;
        }
    }

    public static class PinInfo {
        final String PIN;
        final public String SERVICE_CODE;
        final List<PinDistItemInfo> DIST_INFO_LIST;

        private PinInfo(Pin pinData) {
            // Each PIN entry needs a non-empty service code, a non-empty PIN and at least one
            // distribution, or loading throws.
            if (isNullOrEmpty(pinData.service_code)) {
                throw new IllegalStateException();
            }
            SERVICE_CODE = pinData.service_code;

            if (isNullOrEmpty(pinData.pin)) {
                throw new IllegalStateException();
            }
            PIN = pinData.pin;

            if (pinData.dist_list == null || pinData.dist_list.length < 1) {
                throw new IllegalStateException();
            }
            PinDistItemInfo[] distItemInfoList = new PinDistItemInfo[pinData.dist_list.length];
            for (int i = 0; i < pinData.dist_list.length; i++) {
                distItemInfoList[i] = new PinDistItemInfo(pinData.dist_list[i]);
            }
            DIST_INFO_LIST = Collections.unmodifiableList(Arrays.asList(distItemInfoList));
        }
    }

    final public String CLIENT_ID;
    final public String ACCESS_KEY;
    private final List<PinInfo> PIN_LIST;

    @NonNull
    public static ServiceInfo getInstance(Context context) {
        // Once the instance exists, later calls ignore the context and return it; a null context
        // before that throws.
        if (sInstance != null) {
        }
        else if (context != null) {
            ServiceDataJson dataJson = FileReader.getTypedObjectFromEncryptedJsonTextInAssets(
                    context, EVENT_DATA_JSON_PATH, 0x6CE0D333, ServiceDataJson.class);
            sInstance = new ServiceInfo(dataJson);
        }
        else {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    /**
     * Usable only after getInstance(Context) has built the instance.
     */
    public static ServiceInfo getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    private ServiceInfo(ServiceDataJson dataJson) {
        if (isNullOrEmpty(dataJson.client_id)) {
            throw  new IllegalStateException();
        }
        CLIENT_ID = dataJson.client_id;

        if (isNullOrEmpty(dataJson.access_key)) {
            throw  new IllegalStateException();
        }
        ACCESS_KEY = dataJson.access_key;

        // An absent or empty PIN list fails the load, so PIN_LIST always has at least one entry.
        if (dataJson.pin_list == null || dataJson.pin_list.length < 1) {
            throw new IllegalStateException();
        }

        PinInfo[] pinInfo = new PinInfo[dataJson.pin_list.length];
        for (int i = 0; i < dataJson.pin_list.length; i++) {
            pinInfo[i] = new PinInfo(dataJson.pin_list[i]);
        }
        PIN_LIST = Collections.unmodifiableList(Arrays.asList(pinInfo));
    }

    /**
     * Scans in file order, so with duplicate PINs the first one wins; -1 means no match and must
     * be checked before calling getDistItemInfoByIndex.
     */
    public int getIndxOfPinCode(@NonNull String pinCode) {
        for (int i = 0; i < PIN_LIST.size(); i++) {
            if (PIN_LIST.get(i).PIN.equals(pinCode)) {
                return i;
            }
        }
        return  -1;
    }

    /**
     * An index outside the list, including -1, throws IndexOutOfBoundsException.
     */
    public List<PinDistItemInfo> getDistItemInfoByIndex(int indx) {
        return PIN_LIST.get(indx).DIST_INFO_LIST;
    }

    /**
     * Unlike getIndxOfPinCode, an unknown or null PIN throws IllegalArgumentException instead of
     * returning a marker.
     */
    public PinInfo getPinInfo(String pin) {
        for(PinInfo pinInfo : PIN_LIST) {
            if (pinInfo.PIN.equals(pin)) {
                return pinInfo;
            }
        }
        throw new IllegalArgumentException();
    }

    private static boolean isNullOrEmpty(String str) {
        // Treats null and "" alike as missing for the required string fields.
        return (str == null || (str.isEmpty()));
    }
}

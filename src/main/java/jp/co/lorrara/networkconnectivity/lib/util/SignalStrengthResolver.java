/*
 * Reads cellular, Wi-Fi, connectivity and power state from the platform system services and
 * reports it as plain ints and strings. Integer.MAX_VALUE is used throughout as the 'not
 * available' result. The cellLocation, signalStrength and serviceState snapshots are only read in
 * this class, never assigned; startListening registers a SignalStrengthListener built from this
 * instance, and stopListening unregisters it. Some values come from platform methods or fields
 * found by name through reflection, so they depend on the runtime class. refreshCellInfo caches
 * the registered cell that matches the current network type, and getCellIdentityData and
 * getSignalStrengthData read that cached cell.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import jp.co.lorrara.networkconnectivity.lib.db.ActionLogDao;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Holds system service handles that are fetched once in the constructor, plus the latest telephony
 * snapshots. Every getter reads the current state on each call and caches no results, except
 * registeredCellInfo and radioType.
 */
public final class SignalStrengthResolver {
	
    /**
     * Used for system services, SharedPreferences and logging; set once in the constructor.
     */
    Context context = null;
    
    /**
     * Non-null means startListening has run since the last stopListening; both methods use this
     * null check to avoid registering twice.
     */
    private PhoneStateListener phoneStateListener;
    
    /**
     * Snapshot fields that are null until they are set from outside this class; every getter that
     * reads them checks for null first and returns Integer.MAX_VALUE.
     */
    CellLocation cellLocation;
    SignalStrength signalStrength;
    ServiceState serviceState;
    
    // 電話状態取得用
    TelephonyManager telephonyManager = null;
    
    
    // WiFi 状態取得用
    private WifiManager wifiManager = null;
    
    // PHS 対応
    private PhsStateInfo phsStateInfo;
    
    /**
     * Used by isScreenOn, which checks it for null, and by getDeviceIdleState and
     * getPowerSaveState, which call it directly.
     */
    private PowerManager powerManager;
    
    /**
     * The registered cell chosen by refreshCellInfo. It is kept when a later refresh finds no
     * match, so it can hold an earlier cell.
     */
    private CellInfo registeredCellInfo;

    /**
     * Context is stored first because every service lookup below goes through it. The PHS state
     * request is sent at once with a null callback; setCallback sends it again with a receiver.
     */
    public SignalStrengthResolver(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
        this.phsStateInfo = PhsStateInfo.getInstance(this.context);
        this.phsStateInfo.requestState(this.context, null);
        this.powerManager = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE));
    }
    
    /**
     * getDeclaredMethods searches only the runtime class itself, not its superclasses, for a
     * method named getPsc. The result is Integer.MAX_VALUE for a null or CDMA location, when no
     * such method exists, or when the call fails.
     */
    public final int getPsc2() {
        if (cellLocation != null && cellLocation instanceof GsmCellLocation) {
            Method[] declaredMethods = this.cellLocation.getClass().getDeclaredMethods();
            for (Method declaredMethod : declaredMethods) {
                if (declaredMethod.getName().equals("getPsc")) {
                    try {
                        // The result is cast to Integer and unboxed, so a null return throws
                        // inside the try and also ends as Integer.MAX_VALUE.
                        return (Integer) declaredMethod.invoke(cellLocation);
                    } catch (Exception e) {
                        DebugLog.error(context,"SignalStrengthResolver", "Failed to invoke getPsc.", e);
                        return Integer.MAX_VALUE;
                    }
                }
            }
            return Integer.MAX_VALUE;
        } else {
            return Integer.MAX_VALUE;
        }
    }
    
    public final int getNetworkType() {
        return this.telephonyManager.getNetworkType();
    }
    public final int getPhoneType() {
        return this.telephonyManager.getPhoneType();
    }
    
    /**
     * Phone type 2 is PHONE_TYPE_CDMA and network type 4 is NETWORK_TYPE_CDMA. Only that pair
     * returns the CDMA dBm. For example, a CDMA phone on network type 6 (EVDO_0), or any GSM
     * phone, gets the EVDO dBm instead.
     */
    public final int getCdmaOrEvdoDbm() {
        if (signalStrength == null) {
            return Integer.MAX_VALUE;
        }
        return this.telephonyManager.getPhoneType() == 2
            && this.telephonyManager.getNetworkType() == 4 ? signalStrength
            .getCdmaDbm() : signalStrength.getEvdoDbm();
    }
    
    /**
     * Chooses the source the same way as getCdmaOrEvdoDbm: CDMA Ec/Io only for phone type 2 on
     * network type 4, EVDO Ec/Io otherwise.
     */
    public final int getCdmaOrEvdoEcio() {
        if (signalStrength == null) {
            return Integer.MAX_VALUE;
        }
        return this.telephonyManager.getPhoneType() == 2
            && this.telephonyManager.getNetworkType() == 4 ? signalStrength
            .getCdmaEcio() : signalStrength.getEvdoEcio();
    }
    
    public final int getGsmBitErrorRate() {
        return signalStrength == null ? Integer.MAX_VALUE : signalStrength.getGsmBitErrorRate();
    }
    
    public final int getGsmSignalStrength() {
        return signalStrength == null ? Integer.MAX_VALUE : signalStrength.getGsmSignalStrength();
    }
    
    /**
     * Asks ConnectivityManager on every call; no active network counts as disconnected.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    
    public final int getCdmaDbm() {
        return signalStrength == null ? Integer.MAX_VALUE : signalStrength.getCdmaDbm();
    }
    
    
    public final int getCdmaEcio() {
        return signalStrength == null ? Integer.MAX_VALUE : signalStrength.getCdmaEcio();
    }
    
    public final int getEvdoDbm() {
        return signalStrength == null ? Integer.MAX_VALUE : signalStrength.getEvdoDbm();
    }
    
    public final int getEvdoEcio() {
        return signalStrength == null ? Integer.MAX_VALUE : signalStrength.getEvdoEcio();
    }
    
    /**
     * Returns Integer.MAX_VALUE only when no TelephonyManager was obtained.
     */
    public final int getCallState() {
        return telephonyManager == null ? Integer.MAX_VALUE : telephonyManager.getCallState();
    }
    
    
    public final int getDataState() {
        return telephonyManager == null ? Integer.MAX_VALUE : telephonyManager.getDataState();
    }
    
    
    /**
     * Reports false when no PowerManager was obtained.
     */
    public final boolean isScreenOn() {
        boolean res = false;
        if (powerManager != null) {
            res = powerManager.isScreenOn();
        }
        return res;
    }
    
    
    /**
     * signalStrength must be non-null, but the value itself comes from the bundle that
     * readNotifierBundle builds. Bundle.getInt returns 0 for a missing key, so a bundle without
     * this key gives 0. Integer.MAX_VALUE is returned only when there is no snapshot or no bundle
     * at all.
     */
    public final int getLteSignalStrength() {
        if (signalStrength == null) {
            return Integer.MAX_VALUE;
        } else {
            int ret = Integer.MAX_VALUE;
            Bundle bundle = readNotifierBundle();
            if (bundle != null) {
                ret = bundle.getInt("LteSignalStrength");
            }
            return ret;
        }
    }
    
    /**
     * Same pattern as getLteSignalStrength, using the "LteRsrp" key; a missing key gives 0.
     */
    public final int getLteRsrp() {
        if (signalStrength == null) {
            return Integer.MAX_VALUE;
        } else {
            int ret = Integer.MAX_VALUE;
            Bundle bundle = readNotifierBundle();
            if (bundle != null) {
                ret = bundle.getInt("LteRsrp");
            }
            return ret;
        }
    }
    
    /**
     * Same pattern, using the "LteRsrq" key.
     */
    public final int getLteRsrq() {
        if (signalStrength == null) {
            return Integer.MAX_VALUE;
        } else {
            int ret = Integer.MAX_VALUE;
            Bundle bundle = readNotifierBundle();
            if (bundle != null) {
                ret = bundle.getInt("LteRsrq");
            }
            return ret;
        }
    }
    
    /**
     * Same pattern, using the "LteRssnr" key.
     */
    public final int getLteRssnr() {
        if (signalStrength == null) {
            return Integer.MAX_VALUE;
        } else {
            int ret = Integer.MAX_VALUE;
            Bundle bundle = readNotifierBundle();
            if (bundle != null) {
                ret = bundle.getInt("LteRssnr");
            }
            return ret;
        }
    }
    
    /**
     * Same pattern, using the "LteCqi" key.
     */
    public final int getLteCqi() {
        if (signalStrength == null) {
            return Integer.MAX_VALUE;
        } else {
            int ret = Integer.MAX_VALUE;
            Bundle bundle = readNotifierBundle();
            if (bundle != null) {
                ret = bundle.getInt("LteCqi");
            }
            return ret;
        }
    }
    
    /**
     * Any location that is not a GsmCellLocation is cast to CdmaCellLocation; a null location or a
     * GSM location yields Integer.MAX_VALUE.
     */
    public final int getCdmaSystemId() {
        return cellLocation == null || cellLocation instanceof GsmCellLocation ? Integer.MAX_VALUE
            : ((CdmaCellLocation) cellLocation).getSystemId();
    }
    
    /**
     * Written only by refreshCellInfo, so it stays null until a refresh runs on API 17 or later
     * with coarse location permission.
     */
    private String radioType;
    
    public final String getRadioType() {
        return this.radioType;
    }
    
    
    /**
     * 機内モード取得
     *
     * @return  Integer
     */
    public final int isAirplaneModeOn() {
        // Below API 17 the flag is read from Settings.System, and from Settings.Global after that.
        // A missing setting defaults to 0, and the result is 1 or 0 rather than a boolean.
        boolean enabled;
        if (Build.VERSION.SDK_INT < 17) {
            enabled = Settings.System.getInt(this.context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            enabled = Settings.Global.getInt(this.context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return enabled ? 1 : 0;
    }
    
    /**
     * アイドルモード取得
     *
     * @return  Integer
     */
    public final int getDeviceIdleState() {
        // isDeviceIdleMode exists only from API 23, so earlier releases get Integer.MAX_VALUE; on
        // 23 and later the result is 1 or 0.
        int result = Integer.MAX_VALUE;
        if (Build.VERSION.SDK_INT >= 23) {
            result = this.powerManager.isDeviceIdleMode() ? 1 : 0;
        }
        return result;
    }
    
    
    /**
     * 省電力モード取得
     *
     * @return  Integer
     */
    public final int getPowerSaveState() {
        // isPowerSaveMode exists only from API 21, so earlier releases get Integer.MAX_VALUE.
        int result = Integer.MAX_VALUE;
        if (Build.VERSION.SDK_INT >= 21) {
            result = this.powerManager.isPowerSaveMode() ? 1 : 0;
        }
        return result;
    }
    
    /**
     * アクティブなネットワークのタイプ取得
     * 0 = no connection
     * 1 = wifi
     * 4 = lte
     * 6 = data
     *
     * @return  Integer
     */
    public final int getActiveConnectionType(int networkType) {
        // The caller supplies networkType; it is not read from TelephonyManager here. For example,
        // a connected mobile network with NETWORK_TYPE_LTE gives 4, a mobile network with HSPA
        // gives 6, and Wi-Fi gives 1. A connected network of any other transport, or no
        // connection, gives 0.
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return 4;
                } else {
                    return 6;
                }
            } else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                return 1;
            }
        }
        return 0;
    }
    
    /**
     * Registers only when not already listening and only with coarse location permission. Without
     * permission the listener object is still created but never registered, so later calls do
     * nothing until stopListening clears it.
     */
    public final void startListening() {
        DebugLog.debug(context, "SignalStrengthResolver", "bindSignalStrength");
        if (phoneStateListener == null) {
            phoneStateListener = new SignalStrengthListener(this);
            try {
                if (ActionLogDao.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                    // LISTEN_CELL_INFO is left out below API 17.
                    if (Build.VERSION.SDK_INT < 17) { // 17 Build.VERSION_CODES.JELLY_BEAN_MR1
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                            | PhoneStateListener.LISTEN_CELL_LOCATION
                            | PhoneStateListener.LISTEN_SERVICE_STATE);
                    } else {
                        // On API 17 and later, cell info updates are tried first. If that throws
                        // SecurityException, the call is retried with only signal strength, cell
                        // location and service state.
                        try {
                            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                                    | PhoneStateListener.LISTEN_CELL_LOCATION
                                    | PhoneStateListener.LISTEN_SERVICE_STATE
                                    | PhoneStateListener.LISTEN_CELL_INFO);
                        } catch (SecurityException e) {
                            DebugLog.error(context, "SignalStrengthResolver", "SecurityException", e);
                            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                                    | PhoneStateListener.LISTEN_CELL_LOCATION
                                    | PhoneStateListener.LISTEN_SERVICE_STATE);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.error(context, "SignalStrengthResolver", "SecurityException", e);
            }
        }
    }
    
    /**
     * Sends the PHS state request again, this time with the given task as its callback.
     */
    public final void setCallback(LocationReportTask pscInterface) {
        this.phsStateInfo.requestState(context, pscInterface);
    }
    
    /**
     * LISTEN_NONE removes every subscription; clearing the field lets a later startListening
     * register again.
     */
    public final void stopListening() {
        DebugLog.debug(context, "SignalStrengthResolver", "unbindSignalStrength");
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }
    
    public final boolean isPhsAvailable() {
        return this.phsStateInfo.isRegistered();
    }
    
    public final PhsInfo getPhsState() {
        return this.phsStateInfo.getState();
    }
    
    /**
     * isGsm and isCdma are both false without a snapshot; otherwise exactly one is true.
     */
    public final boolean isGsm() {
        return signalStrength != null && signalStrength.isGsm();
    }
    
    public final boolean isCdma() {
        return signalStrength != null && !signalStrength.isGsm();
    }
    
    /**
     * Returns Integer.MAX_VALUE without a snapshot and 99 when there is no active connection.
     * Otherwise it uses the platform getLevel through reflection. Only when that yields
     * Integer.MAX_VALUE does it compute a level from 0 to 4 from the raw GSM, EVDO or CDMA
     * readings.
     */
    public final int getSignalLevel() {
        if (signalStrength == null) {
            return Integer.MAX_VALUE;
        }
        int level = 0;
        // 99 here marks no connection; it is the same value the GSM branch uses for an unknown
        // ASU.
        if (!isNetworkConnected()) {
            level = 99;
        } else {
            level = readLevel();
            if (level == Integer.MAX_VALUE) {
                if (!isCdma()) {
                    // GSM ASU 99 means unknown and passes through as 99. For example, ASU 10 is at
                    // least 8 but below 12, giving 3; ASU 2 or lower gives 0.
                    int gsmSignalStrength = this.signalStrength.getGsmSignalStrength();
                    if (gsmSignalStrength == 99) {
                        level = 99;
                    } else if (gsmSignalStrength > 2) {
                        if (gsmSignalStrength >= 12) {
                            level = 4;
                        } else if (gsmSignalStrength >= 8) {
                            level = 3;
                        } else if (gsmSignalStrength >= 5) {
                            level = 2;
                        } else {
                            level = 1;
                        }
                    } else {
                        level = 0;
                    }
                } else {
                    // With no serviceState, network stays -1 and isEvdo is false. A failed
                    // reflective read returns 0, which also leads to the plain CDMA thresholds.
                    int network = -1;
                    if (serviceState != null) {
                        network = readRadioTechnology();
                    }
                    // radio technologies EVDO_0, EVDO_A and EVDO_B
                    boolean isEvdo =
                        null != serviceState &&
                            (network == 7
                                || network == 8
                                || network == 12);
                    // The weaker of the two readings decides the level. For example, evdoDbm -80
                    // is at least -90, giving 2, and SNR 6 is at least 5, giving 3; the result is
                    // 2.
                    if (isEvdo) {
                        int evdoDbm = signalStrength.getEvdoDbm();
                        int evdoSnr = signalStrength.getEvdoSnr();
                        int levelEvdoDbm;
                        int levelEvdoSnr;
                        if (evdoDbm >= -65) {
                            levelEvdoDbm = 4;
                        } else if (evdoDbm >= -75) {
                            levelEvdoDbm = 3;
                        } else if (evdoDbm >= -90) {
                            levelEvdoDbm = 2;
                        } else if (evdoDbm >= -105) {
                            levelEvdoDbm = 1;
                        } else {
                            levelEvdoDbm = 0;
                        }
                        if (evdoSnr >= 7) {
                            levelEvdoSnr = 4;
                        } else if (evdoSnr >= 5) {
                            levelEvdoSnr = 3;
                        } else if (evdoSnr >= 3) {
                            levelEvdoSnr = 2;
                        } else if (evdoSnr > 0) {
                            levelEvdoSnr = 1;
                        } else {
                            levelEvdoSnr = 0;
                        }
                        level = levelEvdoDbm < levelEvdoSnr ? levelEvdoDbm : levelEvdoSnr;
                    } else {
                        // Same minimum rule for plain CDMA. For example, cdmaDbm -90 is at least
                        // -95, giving 2, and Ec/Io -100 is at least -110, giving 3; the result is
                        // 2.
                        int cdmaDbm = signalStrength.getCdmaDbm();
                        int cdmaEcio = signalStrength.getCdmaEcio();
                        int levelDbm;
                        int levelEcio;
                        if (cdmaDbm >= -75) {
                            levelDbm = 4;
                        } else if (cdmaDbm >= -85) {
                            levelDbm = 3;
                        } else if (cdmaDbm >= -95) {
                            levelDbm = 2;
                        } else if (cdmaDbm >= -100) {
                            levelDbm = 1;
                        } else {
                            levelDbm = 0;
                        }
                        if (cdmaEcio >= -90) {
                            levelEcio = 4;
                        } else if (cdmaEcio >= -110) {
                            levelEcio = 3;
                        } else if (cdmaEcio >= -130) {
                            levelEcio = 2;
                        } else if (cdmaEcio >= -150) {
                            levelEcio = 1;
                        } else {
                            levelEcio = 0;
                        }
                        // When the two levels are equal, either one gives the same result.
                        if (levelDbm < levelEcio) {
                            level = levelDbm;
                        } else {
                            level = levelEcio;
                        }
                    }
                }
            }
        }
        return level;
    }
    
    /**
     * Falls back to the "PLMN" preference when the live operator code is null or empty, and to ""
     * when that preference is also absent. This class reads that key but never writes it.
     */
    public final String getPlmn() {
        String plmn = this.telephonyManager.getNetworkOperator();
        if (TextUtils.isEmpty(plmn)) {
            SharedPreferences sp = this.context.getSharedPreferences("SignalStrengthResolver", Context.MODE_PRIVATE);
            plmn = sp.getString("PLMN", "");
        }
        return plmn;
    }
    
    /**
     * Same fallback as getPlmn, using the "CarrierName" key, which this class also never writes.
     */
    public final String getCarrierName() {
        String mCarrierName = this.telephonyManager.getNetworkOperatorName();
        if (TextUtils.isEmpty(mCarrierName)) {
            SharedPreferences sp = this.context.getSharedPreferences("SignalStrengthResolver", Context.MODE_PRIVATE);
            mCarrierName = sp.getString("CarrierName", "");
        }
        return mCarrierName;
    }
    
    /**
     * A non-empty SIM operator code is saved with a synchronous commit, so a later call that reads
     * an empty value returns the last known code instead.
     */
    public final String getSimPlmn() {
        String plmn = this.telephonyManager.getSimOperator();
        if (TextUtils.isEmpty(plmn)) {
            SharedPreferences sp = this.context.getSharedPreferences("SignalStrengthResolver", Context.MODE_PRIVATE);
            plmn = sp.getString("PLMNSIM", "");
        } else {
            SharedPreferences sp = this.context.getSharedPreferences("SignalStrengthResolver", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("PLMNSIM", plmn);
            ed.commit();
        }
        return plmn;
    }
    
    /**
     * Same save-and-fallback scheme as getSimPlmn, using the "CarrierNameSIM" key.
     */
    public final String getSimCarrierName() {
        String mSimCarrierName = this.telephonyManager.getSimOperatorName();
        if (TextUtils.isEmpty(mSimCarrierName)) {
            SharedPreferences sp = this.context.getSharedPreferences("SignalStrengthResolver", Context.MODE_PRIVATE);
            mSimCarrierName = sp.getString("CarrierNameSIM", "");
        } else {
            SharedPreferences sp = this.context.getSharedPreferences("SignalStrengthResolver", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("CarrierNameSIM", mSimCarrierName);
            ed.commit();
        }
        return mSimCarrierName;
    }
    
    /**
     * Boxed from an int, so it is never null.
     */
    public final Integer getSimState() {
        Integer simState = this.telephonyManager.getSimState();
        return simState;
    }
    
    /**
     * Integer.MAX_VALUE whenever Wi-Fi is not fully enabled (including the enabling and disabling
     * states) or there is no connection info.
     */
    public final int getWifiLinkSpeed() {
        int result = Integer.MAX_VALUE;
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo in = wifiManager.getConnectionInfo();
            if (in != null) {
                result = in.getLinkSpeed();
            }
        }
        return result;
    }
    
    /**
     * Same conditions as getWifiLinkSpeed, but reports the RSSI of the current connection.
     */
    public final int getWifiRssi() {
        int result = Integer.MAX_VALUE;
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo in = wifiManager.getConnectionInfo();
            if (in != null) {
                result = in.getRssi();
            }
        }
        return result;
    }
    
    /**
     * Counts whatever scan results WifiManager currently holds; 0 when Wi-Fi is not enabled or the
     * list is null or empty.
     */
    public final int getWifiScanCount() {
        int result = 0;
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null && scanResults.size() > 0) {
                result = scanResults.size();
            }
        }
        return result;
    }
    
    /**
     * serviceState must be non-null, which getSignalLevel checks before calling. A missing method
     * and a failed call both return 0, so neither one is treated as EVDO.
     */
    private int readRadioTechnology() {
        for (Method getRadioTechnology : this.serviceState.getClass().getDeclaredMethods()) {
            if (!getRadioTechnology.getName().equals("getRadioTechnology")) {
                continue;
            }
            try {
                return (Integer) getRadioTechnology.invoke(serviceState);
            } catch (Exception e) {
                DebugLog.error(context,"SignalStrengthResolver", "Failed to invoke getRadioTechnology.", e);
                return 0;
            }
        }
        
        return 0;
    }
    
    /**
     * signalStrength must be non-null, which getSignalLevel checks. Integer.MAX_VALUE is the
     * signal for the caller to fall back to its own thresholds.
     */
    private int readLevel() {
        for (Method getLevel : this.signalStrength.getClass().getDeclaredMethods()) {
            if (!getLevel.getName().equals("getLevel")) {
                continue;
            }
            try {
                return (int) getLevel.invoke(signalStrength);
            } catch (Exception e) {
                DebugLog.error(context, "SignalStrengthResolver", "Failed to invoke getLevel.", e);
                return Integer.MAX_VALUE;
            }
        }
        
        return Integer.MAX_VALUE;
    }
    
    /**
     * Returns null without a snapshot or when fillInNotifierBundle is not declared on the runtime
     * class. If the call throws, the new, possibly empty bundle is still returned, so the LTE
     * getters then read 0.
     */
    private Bundle readNotifierBundle() {
        if (signalStrength != null) {
            for (Method fillInNotifierBundle : this.signalStrength.getClass().getDeclaredMethods()) {
                if (!fillInNotifierBundle.getName().equals("fillInNotifierBundle")) {
                    continue;
                }
                Bundle x = null;
                try {
                    x = new Bundle();
                    fillInNotifierBundle.invoke(signalStrength, x);
                } catch (Exception e) {
                    DebugLog.error(context,"SignalStrengthResolver", "Failed to invoke fillInNotifierBundle.", e);
                }
                return x;
            }
        } else {
            return null;
        }
        
        return null;
    }
    
    /**
     * Reports the ServiceState state code, or Integer.MAX_VALUE before any service state arrives.
     */
    public final int getServiceState() {
        return this.serviceState != null ? serviceState.getState() : Integer.MAX_VALUE;
    }
    
    /**
     * Same null-or-GSM check and CDMA cast as getCdmaSystemId.
     */
    public final int getBaseStationId2() {
        return cellLocation == null || cellLocation instanceof GsmCellLocation ? Integer.MAX_VALUE
            : ((CdmaCellLocation) cellLocation).getBaseStationId();
    }
    
    /**
     * Same pattern as getCdmaSystemId, returning the base station latitude.
     */
    public final int getBaseStationLatitude2() {
        return cellLocation == null || cellLocation instanceof GsmCellLocation ? Integer.MAX_VALUE
            : ((CdmaCellLocation) cellLocation).getBaseStationLatitude();
    }
    
    /**
     * Same pattern, returning the base station longitude.
     */
    public final int getBaseStationLongitude2() {
        return cellLocation == null || cellLocation instanceof GsmCellLocation ? Integer.MAX_VALUE
            : ((CdmaCellLocation) cellLocation).getBaseStationLongitude();
    }
    
    /**
     * Same pattern, returning the CDMA network id.
     */
    public final int getCdmaNetworkId() {
        return cellLocation == null || cellLocation instanceof GsmCellLocation ? Integer.MAX_VALUE
            : ((CdmaCellLocation) cellLocation).getNetworkId();
    }
    
    
    /**
     * Retrieves data about the cells currently visible to the device.
     */
    public final void refreshCellInfo() {
        // Without API 17 or coarse location permission, nothing changes: radioType and
        // registeredCellInfo keep their earlier values.
        if (Build.VERSION.SDK_INT >= 17
            && ActionLogDao.hasPermission(this.context,
                "android.permission.ACCESS_COARSE_LOCATION")) {
            
            List<CellInfo> cells = this.telephonyManager.getAllCellInfo();
            
            // Maps the current network type to a radio family. EHRPD counts as CDMA. Any type not
            // listed becomes "UNKNOWN", which no cell class below matches.
            switch (this.telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    this.radioType = "CDMA";
                    break;
                
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    this.radioType = "WCDMA";
                    break;
                
                case TelephonyManager.NETWORK_TYPE_LTE:
                    this.radioType = "LTE";
                    break;
                
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    this.radioType = "GSM";
                    break;
                
                default:
                    
                    this.radioType = "UNKNOWN";
                    break;
            }
            
            // getAllCellInfo can return null, in which case radioType is updated but the cached
            // cell is left as it was.
            if (cells != null) {
                for (CellInfo cell : cells) {
                    
                    // Only registered (serving) cells are considered; neighbouring cells are
                    // skipped. Classes are compared by simple name, and when several registered
                    // cells match radioType, the last one in the list wins.
                    if (cell.isRegistered()) {
                        
                        // for CDMA
                        if (cell.getClass().getSimpleName().equals("CellInfoCdma") && this.radioType.equals("CDMA")) {
                            this.registeredCellInfo = cell;
                        }
                        
                        // for WCMA
                        if (Build.VERSION.SDK_INT >= 18 && cell.getClass().getSimpleName().equals("CellInfoWcdma")
                            && this.radioType.equals("WCDMA")) {
                            this.registeredCellInfo = cell;
                        }
                        
                        // for GSM
                        if (cell.getClass().getSimpleName().equals("CellInfoGsm") && this.radioType.equals("GSM")) {
                            this.registeredCellInfo = cell;
                        }
                        
                        // for LTE
                        
                        if (cell.getClass().getSimpleName().equals("CellInfoLte") && this.radioType.equals("LTE")) {
                            this.registeredCellInfo = cell;
                        }
                    }
                }
            }
        }
        
    }
    
    
    /**
     * Returns the GSM cell id, or Integer.MAX_VALUE when the location is null or not GSM.
     */
    public final int getGsmCid() {
        return cellLocation == null || !(cellLocation instanceof GsmCellLocation) ? Integer.MAX_VALUE
            : ((GsmCellLocation) cellLocation).getCid();
    }
    
    /**
     * Returns Integer.MAX_VALUE when registeredPsc is Integer.MAX_VALUE or the network type is not
     * UMTS or HSPA family. Within that family, a registeredPsc in (-120, -32] is returned as is.
     * Otherwise the ASU value is converted as -113 + 2 * ASU; for example, ASU 20 gives -73. A
     * negative signalStrength is returned unchanged, and 99 or Integer.MAX_VALUE gives
     * Integer.MAX_VALUE.
     */
    public static int asuToDbm(int networkType, int signalStrength, int registeredPsc) {
        if (registeredPsc == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (networkType == TelephonyManager.NETWORK_TYPE_UMTS
            || networkType == TelephonyManager.NETWORK_TYPE_HSPA
            || networkType == TelephonyManager.NETWORK_TYPE_HSPAP
            || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
            || networkType == TelephonyManager.NETWORK_TYPE_HSUPA) {
            if (registeredPsc <= -120 || registeredPsc > -32) {
                if (signalStrength == 99
                    || signalStrength == Integer.MAX_VALUE) {
                    return Integer.MAX_VALUE;
                }
                if (signalStrength >= 0) {
                    signalStrength = -113 + 2 * signalStrength;
                }
                return signalStrength;
            }
            return registeredPsc;
        }
        return Integer.MAX_VALUE;
    }
    
    /**
     * Builds a key only for LTE: mcc followed by the upper-case hex cell id padded by
     * ActionLogDao.padLeft. A cell id of -1 or Integer.MAX_VALUE, any other network type, or an
     * exception all give null.
     */
    public static String buildHexCellId(int networkType, int cellId, String mcc) {
        String idkey = null;
        if (cellId != Integer.MAX_VALUE && cellId != -1) {
            try {
                String cellIdStr = ActionLogDao.padLeft(Integer.toHexString(cellId).toUpperCase(), "0");
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    idkey = String.format("%s%s", mcc, cellIdStr);
                }
            } catch (Exception e) {
                
            }
        }
        return idkey;
    }
    
    /**
     * Builds a key only for network types other than LTE, the complement of buildHexCellId. The
     * parts are mcc, then mnc in decimal, then the padded hex cell id; for example, mcc "440", mnc
     * 10 and cell id 4660 give "44010" plus the padded "1234".
     */
    public static String buildIdKey(int networkType, int cellId, String mcc, int mnc) {
        String idkey = null;
        if (cellId != Integer.MAX_VALUE && cellId != -1) {
            try {
                String cellIdStr = ActionLogDao.padLeft(Integer.toHexString(cellId).toUpperCase(), "0");
                if (networkType != TelephonyManager.NETWORK_TYPE_LTE) {
                    idkey = String.format("%s%d%s", mcc, mnc, cellIdStr);
                }
            } catch (Exception e) {
                
            }
        }
        return idkey;
    }
    
    /**
     * Refreshes only when nothing is cached, so a cached cell is reused until refreshCellInfo is
     * called directly. With no cell, or below API 17, the new CellIdentityData is returned
     * unfilled. Fields are copied according to the cached cell's simple class name.
     */
    public final CellIdentityData getCellIdentityData() {
        CellIdentityData cellIdentityData = new CellIdentityData();
        if (Build.VERSION.SDK_INT >= 17) {
            if (registeredCellInfo == null) {
                refreshCellInfo();
            }
            if (registeredCellInfo != null) { // in case refreshCellInfo failed
                
                if (registeredCellInfo.getClass().getSimpleName().equals("CellInfoCdma")) {
                    CellInfoCdma cdma = (CellInfoCdma) registeredCellInfo;
                    cellIdentityData.setBasestationId(cdma.getCellIdentity().getBasestationId());
                    cellIdentityData.setLatitude(cdma.getCellIdentity().getLatitude());
                    cellIdentityData.setLongitude(cdma.getCellIdentity().getLongitude());
                    cellIdentityData.setSystemId(cdma.getCellIdentity().getSystemId());
                    cdma.getCellIdentity().getNetworkId();
                }
                
                if (Build.VERSION.SDK_INT < 18) {
                    
                } else {
                    // The CellInfoWcdma class name is only checked from API 18.
                    if (registeredCellInfo.getClass().getSimpleName().equals("CellInfoWcdma")) {
                        CellInfoWcdma wcdma = (CellInfoWcdma) registeredCellInfo;
                        cellIdentityData.setCid(wcdma.getCellIdentity().getCid());
                        cellIdentityData.setPsc(wcdma.getCellIdentity().getPsc());
                        cellIdentityData.setLac(wcdma.getCellIdentity().getLac());
                    }
                }
                
                // LTE
                
                if (registeredCellInfo.getClass().getSimpleName().equals("CellInfoLte")) {
                    // For LTE, the cell identity value is stored both as ci and as cid.
                    CellInfoLte lte = (CellInfoLte) registeredCellInfo;
                    cellIdentityData.setCi(lte.getCellIdentity().getCi());
                    cellIdentityData.setCid(lte.getCellIdentity().getCi());
                    cellIdentityData.setPci(lte.getCellIdentity().getPci());
                    cellIdentityData.setTac(lte.getCellIdentity().getTac());
                    
                }
                // GSM
                
                if (registeredCellInfo.getClass().getSimpleName().equals("CellInfoGsm")) {
                    CellInfoGsm gsm = (CellInfoGsm) registeredCellInfo;
                    cellIdentityData.setCid(gsm.getCellIdentity().getCid());
                    cellIdentityData.setLac(gsm.getCellIdentity().getLac());
                }
            }
        }
        return cellIdentityData;
    }
    
    /**
     * Uses the same cache and refresh rule as getCellIdentityData; below API 17, or with no cached
     * cell, an unfilled CellSignal is returned.
     */
    public final CellSignal getSignalStrengthData() {
        
        CellSignal cellSignal = new CellSignal();
        
        if (Build.VERSION.SDK_INT >= 17) {
            
            if (registeredCellInfo == null) {
                refreshCellInfo();
            }
            
            if (registeredCellInfo != null) {
                
                if (registeredCellInfo.getClass().getSimpleName().equals("CellInfoGsm")) {
                    CellInfoGsm gsm = (CellInfoGsm) registeredCellInfo;
                    cellSignal.setDbm(gsm.getCellSignalStrength().getDbm());
                    cellSignal.setLevel(gsm.getCellSignalStrength().getLevel());
                    cellSignal.setAsuLevel(gsm.getCellSignalStrength().getAsuLevel());
                }
                if (registeredCellInfo.getClass().getSimpleName().equals("CellInfoLte")) {
                    CellInfoLte lte = (CellInfoLte) registeredCellInfo;
                    cellSignal.setDbm(lte.getCellSignalStrength().getDbm());
                    cellSignal.setLevel(lte.getCellSignalStrength().getLevel());
                    cellSignal.setAsuLevel(lte.getCellSignalStrength().getAsuLevel());
                    // RSRP, RSRQ and RSSNR are read through FieldReader from fields named mRsrp,
                    // mRsrq and mRssnr on the runtime class, not through getters.
                    cellSignal.setRsrp(FieldReader.getIntField(lte.getCellSignalStrength().getClass(), "mRsrp", lte.getCellSignalStrength()));
                    cellSignal.setRsrq(FieldReader.getIntField(lte.getCellSignalStrength().getClass(), "mRsrq", lte.getCellSignalStrength()));
                    cellSignal.setRssnr(FieldReader.getIntField(lte.getCellSignalStrength().getClass(), "mRssnr", lte.getCellSignalStrength()));
                }
                if (Build.VERSION.SDK_INT >= 18 && registeredCellInfo.getClass().getSimpleName().equals("CellInfoWcdma")) {
                    CellInfoWcdma wcdma = (CellInfoWcdma) registeredCellInfo;
                    cellSignal.setDbm(wcdma.getCellSignalStrength().getDbm());
                    cellSignal.setAsuLevel(wcdma.getCellSignalStrength().getAsuLevel());
                    cellSignal.setLevel(wcdma.getCellSignalStrength().getLevel());
                }
                
                // The CDMA cell fills both its CDMA and its EVDO readings.
                if (registeredCellInfo.getClass().getSimpleName().equals("CellInfoCdma")) {
                    CellSignalStrengthCdma csc = ((CellInfoCdma) registeredCellInfo).getCellSignalStrength();
                    cellSignal.setDbm(csc.getDbm());
                    cellSignal.setAsuLevel(csc.getAsuLevel());
                    cellSignal.setLevel(csc.getLevel());
                    cellSignal.setCdmaDbm(csc.getCdmaDbm());
                    cellSignal.setCdmaEcio(csc.getCdmaEcio());
                    cellSignal.setCdmaLevel(csc.getCdmaLevel());
                    cellSignal.setEvdoDbm(csc.getEvdoDbm());
                    cellSignal.setEvdoEcio(csc.getEvdoEcio());
                    cellSignal.setEvdoLevel(csc.getEvdoLevel());
                    cellSignal.setEvdoSnr(csc.getEvdoSnr());
                }
                
            }
            
        }
        
        return cellSignal;
        
    }
    
    /**
     * Returns the EVDO SNR, or Integer.MAX_VALUE without a snapshot.
     */
    public final int getEvdoSnr() {
        return signalStrength == null ? Integer.MAX_VALUE : signalStrength.getEvdoSnr();
    }
    
    /**
     * Returns the GSM location area code, or Integer.MAX_VALUE when the location is null or not
     * GSM.
     */
    public final int getGsmLac() {
        return cellLocation == null || !(cellLocation instanceof GsmCellLocation) ? Integer.MAX_VALUE
            : ((GsmCellLocation) cellLocation).getLac();
    }
    
}

/*
 * Builds one serializable snapshot of device, radio, Wi-Fi, location and time-zone state. The
 * populating constructor does all the gathering, and the many getters and setters expose each
 * column. It first reads build and session values. When a SignalStrengthResolver is given, it
 * copies the resolver's legacy readings and, on API 17 and above, overlays per-cell identity and
 * signal readings. It then derives eNB/RNC and cell IDs, an ECGI or CGI key and an Ec/No value
 * from the merged numbers. Across the radio fields, Integer.MAX_VALUE marks a value as not
 * available, and an overlay replaces a value only when its own reading is not MAX_VALUE. Shared
 * preferences link records through a same-logging key, so the order in which records are built
 * with isSg set decides which group each later record joins.
 */
package jp.co.lorrara.networkconnectivity.lib.db.dto;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import jp.co.lorrara.networkconnectivity.lib.db.ActionLogDao;
import jp.co.lorrara.networkconnectivity.lib.util.LorraraPreferences;
import jp.co.lorrara.networkconnectivity.lib.util.CellIdentityData;
import jp.co.lorrara.networkconnectivity.lib.util.CellSignal;
import jp.co.lorrara.networkconnectivity.lib.util.DebugLog;
import jp.co.lorrara.networkconnectivity.lib.util.LocationData;
import jp.co.lorrara.networkconnectivity.lib.util.PhsInfo;
import jp.co.lorrara.networkconnectivity.lib.util.SignalStrengthResolver;

/**
 * Every field is a boxed type, so a column the constructor never reaches stays null rather than
 * zero or false.
 */
public class ActionLog implements Serializable {
    /**
     * Not set by either constructor; only setId assigns it.
     */
    private Integer id;
    private Integer actionType;
    private Integer logType;
    private String applicationVersion;
    private String deviceType;
    private String osVersion;
    private String firmwareNo;
    private String securityPatch;
    private String sessionID;
    private String oldSessionID;
    private Integer baseStationID;
    private Integer baseStationLatitude;
    private Integer baseStationLongitude;
    private Integer networkID;
    private Integer cid;
    private Integer lac;
    private Integer psc;
    private Integer radioNetworkType;
    private Integer networkType;
    private Integer radioPhoneType;
    private Integer pictBar;
    /**
     * Holds the CDMA-or-EVDO dBm from the resolver, not a Wi-Fi value, which lives in wiFiRssi.
     */
    private Integer rssi;
    private Integer ecio;
    /**
     * GSM signal strength from the resolver; it also feeds the first RSCP estimate in the
     * constructor.
     */
    private Integer signalStrength;
    private Integer ber;
    private Integer gsm;
    private Integer cdmaEcio;
    private Integer cdmaRssi;
    private Integer evdoEcio;
    private Integer evdoRssi;
    private Integer lteSignalStrength;
    private Integer lteRsrp;
    private Integer lteRsrq;
    private Integer lteRssnr;
    private Integer lteCqi;
    private String carrier;
    private String plmn;
    private Integer dataState;
    private Integer screenState;
    private Integer endRadioNetworkType;
    private Integer endNetworkType;
    private String simPlmn;
    private String simCarrier;
    private Integer simState;
    private Integer cdmaSystemID;
    private Integer evdoSnr;
    /**
     * Either the estimate from signalStrength or the later one from the ASU level, whichever ran
     * last in the constructor.
     */
    private Integer rscp;
    private Integer asuLevel;
    /**
     * This and the other newer readings down to lteRssnrV2 start at MAX_VALUE whenever a resolver
     * is given.
     */
    private Integer signalStrengthDbm;
    private Integer lteTac;
    private Integer lteCi;
    private Integer lteRssi;
    private Integer ltePci;
    private Integer evdoDbm;
    private Integer evdoLevel;
    private Integer cdmaDbm;
    private Integer cdmaLevel;
    private Integer signalStrengthLevel;
    private Integer lteRsrpV2;
    private Integer lteRsrqV2;
    private Integer lteRssnrV2;
    /**
     * Set only on the API 17 and above path, so it stays null on older devices.
     */
    private String cellType;
    /**
     * enbID and rncID are exclusive: at most one receives a split CID value, and the other stays
     * MAX_VALUE.
     */
    private Integer enbID;
    private Integer rncID;
    private String ecgi;
    private String cgi;
    private Integer cellID;
    /**
     * Stays MAX_VALUE except for the five radio types handled in the Ec/No step.
     */
    private Integer ecno;
    private Integer phsServiceState;
    private Integer phsCallState;
    private String phsCarrier;
    private String phsRssi;
    private String phsSlotError;
    private String phsConnectSlot;
    private String phsRedistedCsid;
    private String phsMobulationType;
    private Integer dozeMode;
    private Integer airplaneMode;
    private Integer powerSaveMode;
    /**
     * The three Wi-Fi fields stay null unless both permissions are granted and a resolver is
     * present.
     */
    private Integer wiFiRssi;
    private Integer wiFiSpeed;
    private Integer wiFiScanCount;
    private Integer serviceState;
    private Date createAt;
    private String createID;
    /**
     * Groups records: it equals the createID of the last record built with isSg set.
     */
    private String sameLoggingKey;
    /**
     * With no location, latitude, longitude, altitude, accuracy, course and speed are all 0.0.
     */
    private Double currentLatitude;
    private Double currentLongitude;
    private Double altitude;
    private Double accuracy;
    private Date updateAt;
    private Double course;
    private Double speed;
    private String gpsType;
    private Integer satelliteCount;
    private String timeZone;
    /**
     * Seconds of raw offset, excluding daylight saving.
     */
    private Integer timeZoneOffset;
    private Integer roaming;
    private String moduleVersion;
    /**
     * The CPU and memory values are filled only through their setters.
     */
    private Double startCPU;
    private Double endCPU;
    private Double startMemory;
    private Double endMemory;
    /**
     * The only field that has a non-null value after the no-argument constructor.
     */
    private Boolean flagged = false;
    /**
     * This field and the ones below it are never set by the populating constructor; only their
     * setters assign them.
     */
    private Integer snr;
    private String errorCode;
    private Double verticalAccuracy;
    private Integer responseCode;
    private String latencyClassName;
    private String latencyUrl;
    private Integer callState;
    private Long latencyTime;
    private Integer cdmaSystemIDLv17;

    /**
     * Leaves every field null except flagged, which starts false, so the record is filled only
     * through the setters.
     */
    public ActionLog() {

    }

    /**
     * context must be non-null, since preferences, permission checks and the connectivity service
     * all use it. resolver and data may be null, which leaves the radio fields and the location
     * fields at their fallbacks. isSg decides whether this record starts a new same-logging group
     * or joins the last one.
     */
    public ActionLog(Context context, SignalStrengthResolver resolver, LocationData data, int actionType, int logType, boolean isSg) {
        this.actionType = actionType;
        this.logType = logType;

        // Device, build and session values are read whether or not a resolver is given, so every
        // record carries them.
        applicationVersion = ActionLogDao.getAppVersion(context);
        deviceType = android.os.Build.MODEL;
        osVersion = android.os.Build.VERSION.RELEASE;
        firmwareNo = ActionLogDao.truncate(android.os.Build.ID, 50);
        // SECURITY_PATCH exists only from API 23, so older devices pass null into truncate instead
        // of reading the field; its limit is 20, against 50 for the build ID above.
        securityPatch = ActionLogDao.truncate(android.os.Build.VERSION.SDK_INT >= 23 ? android.os.Build.VERSION.SECURITY_PATCH : null, 20);
        sessionID = ActionLogDao.getSessionId(context);
        // Comes from shared preferences and is null when that key was never written.
        oldSessionID = new LorraraPreferences(context).getString("pref_key_lorrara_old_sessionid", null);

        // Without a resolver every radio field in this block stays null, not MAX_VALUE.
        if (resolver != null) {
            baseStationID = resolver.getBaseStationId2();
            baseStationLatitude = resolver.getBaseStationLatitude2();
            baseStationLongitude = resolver.getBaseStationLongitude2();
            networkID = resolver.getCdmaNetworkId();
            cid = resolver.getGsmCid();
            lac = resolver.getGsmLac();
            psc = resolver.getPsc2();
            radioNetworkType = resolver.getNetworkType();
            // The connection type is derived from the radio type read on the line above, so these
            // two reads must stay in this order.
            networkType = resolver.getActiveConnectionType(this.radioNetworkType);
            radioPhoneType = resolver.getPhoneType();
            pictBar = resolver.getSignalLevel();
            rssi = resolver.getCdmaOrEvdoDbm();
            ecio = resolver.getCdmaOrEvdoEcio();
            signalStrength = resolver.getGsmSignalStrength();
            ber = resolver.getGsmBitErrorRate();
            // Booleans are stored as 1 or 0 to fit the Integer columns; screenState follows the
            // same rule.
            gsm = resolver.isGsm() ? 1 : 0;
            cdmaEcio = resolver.getCdmaEcio();
            cdmaRssi = resolver.getCdmaDbm();
            evdoEcio = resolver.getEvdoEcio();
            evdoRssi = resolver.getEvdoDbm();
            lteSignalStrength = resolver.getLteSignalStrength();
            lteRsrp = resolver.getLteRsrp();
            lteRsrq = resolver.getLteRsrq();
            lteRssnr = resolver.getLteRssnr();
            lteCqi = resolver.getLteCqi();
            carrier = resolver.getCarrierName();
            plmn = resolver.getPlmn();
            dataState = resolver.getDataState();
            screenState = resolver.isScreenOn() ? 1 : 0;
            // The end network types come from a second pair of calls made moments after the first.
            // They normally match the start values, and a network change between the calls shows
            // up as a difference.
            endRadioNetworkType = resolver.getNetworkType();
            endNetworkType = resolver.getActiveConnectionType(this.endRadioNetworkType);
            simPlmn = resolver.getSimPlmn();
            simCarrier = resolver.getSimCarrierName();
            simState = resolver.getSimState();
            cdmaSystemID = resolver.getCdmaSystemId();
            evdoSnr = resolver.getEvdoSnr();
            // First RSCP estimate, taken from the GSM signal strength. On API 17 and above it is
            // replaced when the cell signal supplies an ASU level.
            rscp = SignalStrengthResolver.asuToDbm(radioNetworkType, signalStrength, cdmaRssi);

            // These defaults make a missing newer reading, or a device below API 17, read as
            // unavailable rather than null.
            asuLevel = Integer.MAX_VALUE;
            signalStrengthDbm = Integer.MAX_VALUE;
            this.lteTac = Integer.MAX_VALUE;
            this.lteCi = Integer.MAX_VALUE;
            this.lteRssi = Integer.MAX_VALUE;
            this.ltePci = Integer.MAX_VALUE;
            evdoDbm = Integer.MAX_VALUE;
            evdoLevel = Integer.MAX_VALUE;
            cdmaDbm = Integer.MAX_VALUE;
            cdmaLevel = Integer.MAX_VALUE;
            signalStrengthLevel = Integer.MAX_VALUE;
            this.lteRsrpV2 = Integer.MAX_VALUE;
            this.lteRsrqV2 = Integer.MAX_VALUE;
            this.lteRssnrV2 = Integer.MAX_VALUE;

            // JELLY_BEAN_MR1 is API 17; below it the legacy values and the MAX_VALUE defaults are
            // kept as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // pick active info
                resolver.refreshCellInfo();
                // Each identity value overrides the legacy reading only when it is not MAX_VALUE,
                // so a missing newer value never erases one the legacy getters supplied.
                CellIdentityData cellIdentityData = resolver.getCellIdentityData();

                if (cellIdentityData.getCid() != Integer.MAX_VALUE) {
                    this.cid = cellIdentityData.getCid();
                }
                if (cellIdentityData.getLac() != Integer.MAX_VALUE) {
                    this.lac = cellIdentityData.getLac();
                }
                if (cellIdentityData.getPsc() != Integer.MAX_VALUE) {
                    this.psc = cellIdentityData.getPsc();
                }
                if (cellIdentityData.getLteTac() != Integer.MAX_VALUE) {
                    this.lteTac = cellIdentityData.getLteTac();
                }
                if (cellIdentityData.getLteCi() != Integer.MAX_VALUE) {
                    this.lteCi = cellIdentityData.getLteCi();
                }
                if (cellIdentityData.getLtePci() != Integer.MAX_VALUE) {
                    this.ltePci = cellIdentityData.getLtePci();
                }
                if (cellIdentityData.getCdmaSystemId() != Integer.MAX_VALUE) {
                    this.cdmaSystemID = cellIdentityData.getCdmaSystemId();
                }
                if (cellIdentityData.getBaseStationId() != Integer.MAX_VALUE) {
                    this.baseStationID = cellIdentityData.getBaseStationId();
                }
                if (cellIdentityData.getBaseStationLatitude() != Integer.MAX_VALUE) {
                    this.baseStationLatitude = cellIdentityData.getBaseStationLatitude();
                }
                if (cellIdentityData.getBaseStationLongitude() != Integer.MAX_VALUE) {
                    this.baseStationLongitude = cellIdentityData.getBaseStationLongitude();
                }

                // Signal readings follow the same rule; a field with a MAX_VALUE default keeps it
                // when the reading is missing.
                CellSignal cellSignal = resolver.getSignalStrengthData();
                if (cellSignal.getAsuLevel() != Integer.MAX_VALUE) {
                    this.asuLevel = cellSignal.getAsuLevel();
                    // LTE RSSI derived from the ASU level
                    if (this.radioNetworkType == 13 && asuLevel != 99 && asuLevel != Integer.MAX_VALUE) {
                        // Both branches add the ASU magnitude to -94. For example, ASU 30 gives
                        // -64 and ASU -5 gives -89. ASU 99 and every radio type other than 13 set
                        // MAX_VALUE instead.
                        if (asuLevel >= 0) {
                            this.lteRssi = -94 + asuLevel;
                        } else {
                            this.lteRssi = -94 - asuLevel;
                        }
                    } else {
                        this.lteRssi = Integer.MAX_VALUE;
                    }
                    // Replaces the signalStrength-based estimate with one from the fresh ASU
                    // level.
                    this.rscp = SignalStrengthResolver.asuToDbm(radioNetworkType, asuLevel, cdmaRssi);
                }
                if (cellSignal.getLevel() != Integer.MAX_VALUE) {
                    this.signalStrengthLevel = cellSignal.getLevel();
                }
                if (cellSignal.getDbm() != Integer.MAX_VALUE) {
                    this.signalStrengthDbm = cellSignal.getDbm();
                }
                if (cellSignal.getEvdoDbm() != Integer.MAX_VALUE) {
                    this.evdoDbm = cellSignal.getEvdoDbm();
                }
                if (cellSignal.getEvdoLevel() != Integer.MAX_VALUE) {
                    this.evdoLevel = cellSignal.getEvdoLevel();
                }
                // Also rejects -1, so the legacy resolver value survives when the newer reading
                // reports -1.
                if (cellSignal.getEvdoSnr() != Integer.MAX_VALUE && cellSignal.getEvdoSnr() != -1) {
                    this.evdoSnr = cellSignal.getEvdoSnr();
                }
                if (cellSignal.getEvdoEcio() != Integer.MAX_VALUE) {
                    this.evdoEcio = cellSignal.getEvdoEcio();
                }
                if (cellSignal.getCdmaLevel() != Integer.MAX_VALUE) {
                    this.cdmaLevel = cellSignal.getCdmaLevel();
                }
                if (cellSignal.getCdmaDbm() != Integer.MAX_VALUE) {
                    this.cdmaDbm = cellSignal.getCdmaDbm();
                }
                if (cellSignal.getLteCqi() != Integer.MAX_VALUE) {
                    cellSignal.getLteCqi();
                }
                // The newer LTE readings go into the V2 fields. lteRsrp, lteRsrq and lteRssnr keep
                // the legacy resolver values, so both sets are recorded.
                if (cellSignal.getLteRsrp() != Integer.MAX_VALUE) {
                    this.lteRsrpV2 = cellSignal.getLteRsrp();
                }
                if (cellSignal.getLteRsrq() != Integer.MAX_VALUE) {
                    this.lteRsrqV2 = cellSignal.getLteRsrq();
                }
                if (cellSignal.getLteRssnr() != Integer.MAX_VALUE) {
                    this.lteRssnrV2 = cellSignal.getLteRssnr();
                }

                // cellType is assigned only here.
                cellType = resolver.getRadioType();
            }

            /*
              1. Retrieve cid and value branches depending on network
             */
            int tempCid = this.cid;
            // Uses the merged cid and radio type, so it must run after the identity overlay above.
            int tempNetworkType = this.radioNetworkType;
            // Both slots stay MAX_VALUE when the CID is MAX_VALUE or -1, and also when it is zero
            // on a type other than 13.
            int[] enbIdAndCellID = {2147483647, 2147483647};
            if (tempCid != Integer.MAX_VALUE && tempCid != -1) {
                // The bits above the low 8 form the eNB ID and the low 8 bits the cell ID. For
                // example, CID 0x1A2B3C (1715004) gives eNB 0x1A2B (6699) and cell 0x3C (60).
                if (tempNetworkType == 13) {
                    enbIdAndCellID[0] = tempCid >> 8;
                    enbIdAndCellID[1] = tempCid & 0xFF;
                } else { // UTRAN, GERAN.
                    // Example: CID 0x12345 (74565) splits into RNC 1 and cell 0x2345 (9029).
                    if (tempCid > 0xFFFF) {
                        // Bits 16 and up are the RNC ID
                        enbIdAndCellID[0] = tempCid >> 16;
                        // Bits 0 - 15 are the CID
                        enbIdAndCellID[1] = tempCid & 0xFFFF;
                    } else if (tempCid != 0) { // CID without an RNC part: cell ID becomes -1
                        // A negative CID other than -1 also lands here, since it is neither above
                        // 0xFFFF nor zero. For example, CID 500 gives RNC 500 and cell ID -1.
                        enbIdAndCellID[0] = tempCid;
                        enbIdAndCellID[1] = -1;
                    }
                }
            }
            // Both IDs reset to MAX_VALUE, and only the branch taken fills one of them. Likewise
            // only one of ecgi and cgi is built, and the other stays null.
            this.enbID = Integer.MAX_VALUE;
            this.rncID = Integer.MAX_VALUE;
            if (radioNetworkType == 13) {
                this.enbID = enbIdAndCellID[0];
                // The ECGI is built from cid and plmn only, while the CGI key on the other branch
                // also takes lac.
                this.ecgi = SignalStrengthResolver.buildHexCellId(radioNetworkType, cid, plmn);
            } else {
                this.rncID = enbIdAndCellID[0];
                this.cgi = SignalStrengthResolver.buildIdKey(radioNetworkType, cid, plmn, lac);
            }
            // cellID always comes from the second slot, whichever branch ran.
            this.cellID = enbIdAndCellID[1];

            /*
              2. Calculate ecno
             */
            int tempRadioNetwork = this.radioNetworkType;
            // Ec/No uses the resolver's CDMA dBm and Ec/Io, not the cell-signal cdmaDbm, which is
            // stored separately.
            int tempCdmaRssi = this.cdmaRssi;
            int tempCdmaEcio = this.cdmaEcio;
            int tempEcno = Integer.MAX_VALUE;
            // Only radio types 3, 8, 9, 10 and 15 can get a value; every other type keeps
            // MAX_VALUE.
            if (tempRadioNetwork == 3 || tempRadioNetwork == 8 || tempRadioNetwork == 9 || tempRadioNetwork == 10 || tempRadioNetwork == 15) {
                // The RSSI must lie in (-120, -32]: -120 is rejected, while -32 is accepted.
                if (tempCdmaRssi > -120 && tempCdmaRssi <= -32) {
                    // An Ec/Io in [-20, -1) is used as is, so -10 stays -10. Values of -1 and
                    // above, or -200 and below, keep MAX_VALUE.
                    if (tempCdmaEcio >= -20 && tempCdmaEcio < -1) {
                        tempEcno = tempCdmaEcio;
                    } else if (tempCdmaEcio > -200 && tempCdmaEcio < -20) {
                        // Values in (-200, -20) are divided by ten, with integer division
                        // truncating toward zero. For example, -85 becomes -8 and -199 becomes
                        // -19.
                        tempEcno = tempCdmaEcio / 10;
                    }
                }
            }
            this.ecno = tempEcno;

            // PHS
            PhsInfo phsState = resolver.getPhsState();
            // The PHS fields stay null when the resolver reports no PHS state.
            if (phsState != null) {
                this.phsServiceState = phsState.getServiceState();
                this.phsCallState = phsState.getCallState();
                this.phsCarrier = phsState.getCarrier();
                this.phsRssi = phsState.getRssi();
                this.phsSlotError = phsState.getSlotError();
                this.phsConnectSlot = phsState.getConnectSlot();
                this.phsRedistedCsid = phsState.getRedistedCsid();
                this.phsMobulationType = phsState.getMobulationType();
            }

            // Doze mode, airplane mode, power save mode
            this.dozeMode = resolver.getDeviceIdleState();
            // Stored as the resolver returns it, unlike screenState, which is mapped to 1 or 0
            // here.
            this.airplaneMode = resolver.isAirplaneModeOn();
            this.powerSaveMode = resolver.getPowerSaveState();
        }

        // wifi
        if (ActionLogDao.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE) &&
                ActionLogDao.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                resolver != null) {
            // If either permission or the resolver is missing, none of these three reads happens.
            wiFiRssi = resolver.getWifiRssi();
            wiFiSpeed = resolver.getWifiLinkSpeed();
            wiFiScanCount = resolver.getWifiScanCount();
        }

        if (resolver != null) {
            serviceState = resolver.getServiceState();
        }

        // createAt and createID are new for every record; the random UUID string may also become
        // the group key below.
        createAt = new Date();
        createID = UUID.randomUUID().toString();

        if (isSg) {
            // With isSg set, this record starts a new group: its own createID becomes the key and
            // is saved for the records that follow.
            sameLoggingKey = createID;
            LorraraPreferences preferences = new LorraraPreferences(context);
            preferences.putString("pref_key_log_last_unique_key", sameLoggingKey);
        } else {
            // Without isSg, the record joins the latest group by reading the saved key, which is
            // null until some record has been built with isSg.
            sameLoggingKey = new LorraraPreferences(context).getString("pref_key_log_last_unique_key", null);
        }
        // Logging both keys shows whether this record started a group (equal values) or joined
        // one.
        DebugLog.debug(context, "LOG", "sameLoggingKey:" + sameLoggingKey);
        DebugLog.debug(context, "LOG", "createID:" + createID);

        if (data != null) {
            currentLatitude = data.getLatitude();
            currentLongitude = data.getLongitude();
            altitude = data.getAltitude();
            accuracy = data.getAccuracy();
            // getTime is passed to Date(long), which reads it as milliseconds since the epoch, so
            // updateAt is the fix time and can lag createAt.
            updateAt = new Date(data.getTime());
            course = data.getBearing();
            speed = data.getSpeed();
            // gpsType gets an L prefix for fused fixes and then an HP or LP prefix from the
            // precision setting. For example, a non-fused provider named gps under high precision
            // becomes HPgps, and a fused one becomes HPLgps.
            if (data.isFused()) {
                gpsType = "L" + data.getProvider();
            } else {
                gpsType = data.getProvider();
            }
            if (ActionLogDao.isHighPrecise(context)) {
                gpsType = "HP" + gpsType;
            } else {
                gpsType = "LP" + gpsType;
            }
            satelliteCount = data.getSatelliteCount();
        } else {
            // Without a location the numeric fields are zero and updateAt and gpsType are null. A
            // missing fix is recognised by the null updateAt, not by the 0,0 coordinates.
            currentLatitude = (double) 0;
            currentLongitude = (double) 0;
            altitude = (double) 0;
            accuracy = (double) 0;
            updateAt = null;
            course = (double) 0;
            speed = (double) 0;
            gpsType = null;
            satelliteCount = 0;
        }

        // Uses the device default zone at the moment of construction.
        this.timeZone = java.util.TimeZone.getDefault().getID();
        // getRawOffset is in milliseconds and ignores daylight saving, so dividing by 1000 gives
        // seconds; a +9 hour zone gives 32400.
        this.timeZoneOffset = java.util.TimeZone.getDefault().getRawOffset() / 1000;

        // for roaming
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked; with no active network, roaming is recorded as 0.
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean isRoaming = (info != null ? info.isRoaming() : false);
        this.roaming = isRoaming ? 1 : 0;

        // Uses the same precision setting that prefixed gpsType above.
        if (ActionLogDao.isHighPrecise(context)) {
            moduleVersion = "3.16";
        } else {
            moduleVersion = "3.1601";
        }
    }

    /**
     * Null unless setStartCPU has been called, because the constructor never reads CPU or memory.
     */
    public final Double getStartCPU() {
        return startCPU;
    }

    /**
     * The only way snr gets a value.
     */
    public final void setSnr(Integer snr) {
        this.snr = snr;
    }

    public final void setSecurityPatch(String securityPatch) {
        this.securityPatch = securityPatch;
    }

    public final Double getEndCPU() {
        return endCPU;
    }

    public final void setGsm(Integer gsm) {
        this.gsm = gsm;
    }

    /**
     * Replaces the group key on this record only; the key saved in preferences is left as it is.
     */
    public final void setSameLoggingKey(String sameLoggingKey) {
        this.sameLoggingKey = sameLoggingKey;
    }

    public final Double getStartMemory() {
        return startMemory;
    }

    public final void setPhsServiceState(Integer phsServiceState) {
        this.phsServiceState = phsServiceState;
    }

    public final Double getEndMemory() {
        return endMemory;
    }

    public final void setPhsCallState(Integer phsCallState) {
        this.phsCallState = phsCallState;
    }

    /**
     * Holds either the legacy resolver value or the cell identity value, whichever supplied the
     * last value that was not MAX_VALUE.
     */
    public final Integer getBaseStationID() {
        return baseStationID;
    }

    public final void setLteSignalStrength(Integer lteSignalStrength) {
        this.lteSignalStrength = lteSignalStrength;
    }

    public final Integer getBaseStationLatitude() {
        return baseStationLatitude;
    }

    public final void setLteRsrp(Integer lteRsrp) {
        this.lteRsrp = lteRsrp;
    }

    public final Integer getBaseStationLongitude() {
        return baseStationLongitude;
    }

    public final void setLteRsrq(Integer lteRsrq) {
        this.lteRsrq = lteRsrq;
    }

    public final Integer getNetworkID() {
        return networkID;
    }

    public final void setLteRssnr(Integer lteRssnr) {
        this.lteRssnr = lteRssnr;
    }

    /**
     * The enbID, rncID, cellID, ecgi and cgi values were derived from cid at construction, so
     * calling setCid later does not update them.
     */
    public final Integer getCid() {
        return cid;
    }

    public final void setLteCqi(Integer lteCqi) {
        this.lteCqi = lteCqi;
    }

    public final Integer getLac() {
        return lac;
    }

    public final void setSatelliteCount(Integer satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public final Integer getPsc() {
        return psc;
    }

    public final void setRoaming(Integer roaming) {
        this.roaming = roaming;
    }

    public final Integer getRadioNetworkType() {
        return radioNetworkType;
    }

    public final void setTimeZoneOffset(Integer timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public final Integer getRadioPhoneType() {
        return radioPhoneType;
    }

    public final void setEndRadioNetworkType(Integer endRadioNetworkType) {
        this.endRadioNetworkType = endRadioNetworkType;
    }

    public final Integer getPictBar() {
        return pictBar;
    }

    public final void setCdmaSystemID(Integer cdmaSystemID) {
        this.cdmaSystemID = cdmaSystemID;
    }

    /**
     * Depends on whether an ASU level was available when the record was built.
     */
    public final Integer getRscp() {
        return rscp;
    }

    public final void setCdmaSystemIDLv17(Integer cdmaSystemIDLv17) {
        this.cdmaSystemIDLv17 = cdmaSystemIDLv17;
    }

    /**
     * CDMA-or-EVDO dBm; the Wi-Fi signal is returned by getWiFiRssi.
     */
    public final Integer getRssi() {
        return rssi;
    }

    public final void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public final Integer getEcio() {
        return ecio;
    }

    public final void setSimState(Integer simState) {
        this.simState = simState;
    }

    public final Integer getEvdoRssi() {
        return evdoRssi;
    }

    /**
     * Setting enbID or rncID directly leaves cellID, ecgi and cgi unchanged.
     */
    public final void setEnbID(Integer enbID) {
        this.enbID = enbID;
    }

    public final Integer getEvdoEcio() {
        return evdoEcio;
    }

    public final void setRncID(Integer rncID) {
        this.rncID = rncID;
    }

    public final Integer getCdmaRssi() {
        return cdmaRssi;
    }

    public final void setCellID(Integer cellID) {
        this.cellID = cellID;
    }

    public final Integer getCdmaEcio() {
        return cdmaEcio;
    }

    public final void setLteTac(Integer lteTac) {
        this.lteTac = lteTac;
    }

    public final Integer getSignalStrength() {
        return signalStrength;
    }

    public final void setLteCi(Integer lteCi) {
        this.lteCi = lteCi;
    }

    public final Integer getBer() {
        return ber;
    }

    public final void setLteRssi(Integer lteRssi) {
        this.lteRssi = lteRssi;
    }

    public final Integer getSnr() {
        return snr;
    }

    public final void setEcno(Integer ecno) {
        this.ecno = ecno;
    }

    /**
     * 1 or 0 when built with a resolver, otherwise null.
     */
    public final Integer getGsm() {
        return gsm;
    }

    public final void setEvdoSnr(Integer evdoSnr) {
        this.evdoSnr = evdoSnr;
    }

    public final Integer getPhsServiceState() {
        return phsServiceState;
    }

    public final void setSignalStrengthDbm(Integer signalStrengthDbm) {
        this.signalStrengthDbm = signalStrengthDbm;
    }

    /**
     * Null from both constructors until setId runs.
     */
    public final Integer getId() {
        return id;
    }

    public final void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public final void setCurrentLatitude(Double currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    public final void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public final void setLatencyTime(Long latencyTime) {
        this.latencyTime = latencyTime;
    }

    public final void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public final void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public final Integer getSimState() {
        return simState;
    }

    /**
     * MAX_VALUE for radio types other than 13, or when the CID could not be split.
     */
    public final Integer getEnbID() {
        return enbID;
    }

    /**
     * MAX_VALUE on type 13; otherwise either the bits above 16 or the whole CID when it fits in 16
     * bits.
     */
    public final Integer getRncID() {
        return rncID;
    }

    /**
     * -1 when a CID on a type other than 13 fits in 16 bits; MAX_VALUE when it could not be
     * derived.
     */
    public final Integer getCellID() {
        return cellID;
    }

    /**
     * Non-null only for type 13 records.
     */
    public final String getEcgi() {
        return ecgi;
    }

    /**
     * Null for type 13 records and for records built without a resolver.
     */
    public final String getCgi() {
        return cgi;
    }

    public final String getCreateID() {
        return createID;
    }

    public final String getFirmwareNo() {
        return firmwareNo;
    }

    public final Integer getLteTac() {
        return lteTac;
    }

    public final Integer getLteCi() {
        return lteCi;
    }

    /**
     * Derived from the ASU level only for type 13; otherwise MAX_VALUE.
     */
    public final Integer getLteRssi() {
        return lteRssi;
    }

    /**
     * Either the raw or the scaled Ec/Io, or MAX_VALUE.
     */
    public final Integer getEcno() {
        return ecno;
    }

    public final Integer getEvdoSnr() {
        return evdoSnr;
    }

    public final Integer getSignalStrengthDbm() {
        return signalStrengthDbm;
    }

    public final Integer getEvdoDbm() {
        return evdoDbm;
    }

    public final Integer getCdmaDbm() {
        return cdmaDbm;
    }

    public final Integer getAsuLevel() {
        return asuLevel;
    }

    public final Integer getSignalStrengthLevel() {
        return signalStrengthLevel;
    }

    public final Integer getEvdoLevel() {
        return evdoLevel;
    }

    public final Integer getCdmaLevel() {
        return cdmaLevel;
    }

    /**
     * Null below API 17 or without a resolver.
     */
    public final String getCellType() {
        return cellType;
    }

    public final Integer getLtePci() {
        return ltePci;
    }

    /**
     * Null when the Wi-Fi permissions were missing.
     */
    public final Integer getWiFiRssi() {
        return wiFiRssi;
    }

    public final Integer getWiFiSpeed() {
        return wiFiSpeed;
    }

    public final Integer getWiFiScanCount() {
        return wiFiScanCount;
    }

    public final Integer getServiceState() {
        return serviceState;
    }

    public final Integer getPhsCallState() {
        return phsCallState;
    }

    public final void setEvdoDbm(Integer evdoDbm) {
        this.evdoDbm = evdoDbm;
    }

    public final String getPhsCarrier() {
        return phsCarrier;
    }

    public final void setCdmaDbm(Integer cdmaDbm) {
        this.cdmaDbm = cdmaDbm;
    }

    public final String getPhsRssi() {
        return phsRssi;
    }

    public final void setAsuLevel(Integer asuLevel) {
        this.asuLevel = asuLevel;
    }

    public final String getPhsSlotError() {
        return phsSlotError;
    }

    public final void setSignalStrengthLevel(Integer signalStrengthLevel) {
        this.signalStrengthLevel = signalStrengthLevel;
    }

    public final String getPhsConnectSlot() {
        return phsConnectSlot;
    }

    public final void setEvdoLevel(Integer evdoLevel) {
        this.evdoLevel = evdoLevel;
    }

    public final String getPhsRedistedCsid() {
        return phsRedistedCsid;
    }

    public final void setCdmaLevel(Integer cdmaLevel) {
        this.cdmaLevel = cdmaLevel;
    }

    public final String getPhsMobulationType() {
        return phsMobulationType;
    }

    public final void setLtePci(Integer ltePci) {
        this.ltePci = ltePci;
    }

    /**
     * False from both constructors until changed.
     */
    public final Boolean getFlagged() {
        return flagged;
    }

    public final void setWiFiRssi(Integer wiFiRssi) {
        this.wiFiRssi = wiFiRssi;
    }

    public final Integer getLteSignalStrength() {
        return lteSignalStrength;
    }

    public final void setWiFiSpeed(Integer wiFiSpeed) {
        this.wiFiSpeed = wiFiSpeed;
    }

    public final Integer getLteRsrp() {
        return lteRsrp;
    }

    public final void setWiFiScanCount(Integer wiFiScanCount) {
        this.wiFiScanCount = wiFiScanCount;
    }

    public final Integer getLteRsrq() {
        return lteRsrq;
    }

    public final void setServiceState(Integer serviceState) {
        this.serviceState = serviceState;
    }

    public final Integer getLteRssnr() {
        return lteRssnr;
    }

    public final void setLteRsrpV2(Integer lteRsrpV2) {
        this.lteRsrpV2 = lteRsrpV2;
    }

    public final Integer getLteCqi() {
        return lteCqi;
    }

    public final void setLteRsrqV2(Integer lteRsrqV2) {
        this.lteRsrqV2 = lteRsrqV2;
    }

    /**
     * Zero when no location was given.
     */
    public final Integer getSatelliteCount() {
        return satelliteCount;
    }

    public final void setLteRssnrV2(Integer lteRssnrV2) {
        this.lteRssnrV2 = lteRssnrV2;
    }

    /**
     * Carries the HP or LP prefix and, for fused fixes, an L prefix.
     */
    public final String getGpsType() {
        return gpsType;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final String getSessionID() {
        return sessionID;
    }

    public final void setDozeMode(Integer dozeMode) {
        this.dozeMode = dozeMode;
    }

    /**
     * 1 only when the active network reported roaming.
     */
    public final Integer getRoaming() {
        return roaming;
    }

    public final void setAirplaneMode(Integer airplaneMode) {
        this.airplaneMode = airplaneMode;
    }

    public final String getTimeZone() {
        return timeZone;
    }

    public final void setPowerSaveMode(Integer powerSaveMode) {
        this.powerSaveMode = powerSaveMode;
    }

    /**
     * Seconds, not milliseconds.
     */
    public final Integer getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public final String getModuleVersion() {
        return moduleVersion;
    }

    public final Integer getEndRadioNetworkType() {
        return endRadioNetworkType;
    }

    public final String getSimPlmn() {
        return simPlmn;
    }

    public final String getSimCarrier() {
        return simCarrier;
    }

    public final Integer getCdmaSystemID() {
        return cdmaSystemID;
    }

    /**
     * The constructor stores its reading in cdmaSystemID; this field is filled only by its setter.
     */
    public final Integer getCdmaSystemIDLv17() {
        return cdmaSystemIDLv17;
    }

    public final Integer getResponseCode() {
        return responseCode;
    }

    public final Integer getActionType() {
        return actionType;
    }

    public final void setCurrentLongitude(Double currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public final void setLogType(Integer logType) {
        this.logType = logType;
    }

    public final void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public final void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    /**
     * The V2 values come from the cell-signal reading, unlike getLteRsrp, which returns the legacy
     * value.
     */
    public final Integer getLteRsrpV2() {
        return lteRsrpV2;
    }

    public final Integer getLteRsrqV2() {
        return lteRsrqV2;
    }

    public final Integer getLteRssnrV2() {
        return lteRssnrV2;
    }

    /**
     * Null when the preference had never been written.
     */
    public final String getOldSessionID() {
        return oldSessionID;
    }

    public final Integer getDozeMode() {
        return dozeMode;
    }

    public final Integer getAirplaneMode() {
        return airplaneMode;
    }

    public final Integer getPowerSaveMode() {
        return powerSaveMode;
    }

    public final String getSecurityPatch() {
        return securityPatch;
    }

    /**
     * Equals getCreateID when this record started a group.
     */
    public final String getSameLoggingKey() {
        return sameLoggingKey;
    }

    public final Integer getLogType() {
        return logType;
    }

    public final void setCourse(Double course) {
        this.course = course;
    }

    public final void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public final String getApplicationVersion() {
        return applicationVersion;
    }

    public final void setSpeed(Double speed) {
        this.speed = speed;
    }

    public final void setEndNetworkType(Integer endNetworkType) {
        this.endNetworkType = endNetworkType;
    }

    public final void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public final String getDeviceType() {
        return deviceType;
    }

    public final void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public final void setDataState(Integer dataState) {
        this.dataState = dataState;
    }

    public final void setPlmn(String plmn) {
        this.plmn = plmn;
    }

    public final String getOsVersion() {
        return osVersion;
    }

    public final void setVerticalAccuracy(Double verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
    }

    public final void setCallState(Integer callState) {
        this.callState = callState;
    }

    public final void setLatencyUrl(String latencyUrl) {
        this.latencyUrl = latencyUrl;
    }

    public final String getCarrier() {
        return carrier;
    }

    public final void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public final void setScreenState(Integer screenState) {
        this.screenState = screenState;
    }

    public final void setLatencyClassName(String latencyClassName) {
        this.latencyClassName = latencyClassName;
    }

    public final String getPlmn() {
        return plmn;
    }

    public final void setStartCPU(Double startCPU) {
        this.startCPU = startCPU;
    }

    public final void setBaseStationID(Integer baseStationID) {
        this.baseStationID = baseStationID;
    }

    public final void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Derived from the starting radio type.
     */
    public final Integer getNetworkType() {
        return networkType;
    }

    public final void setEndCPU(Double endCPU) {
        this.endCPU = endCPU;
    }

    public final void setBaseStationLatitude(Integer baseStationLatitude) {
        this.baseStationLatitude = baseStationLatitude;
    }

    public final void setPhsCarrier(String phsCarrier) {
        this.phsCarrier = phsCarrier;
    }

    public final Integer getEndNetworkType() {
        return endNetworkType;
    }

    public final void setStartMemory(Double startMemory) {
        this.startMemory = startMemory;
    }

    public final void setBaseStationLongitude(Integer baseStationLongitude) {
        this.baseStationLongitude = baseStationLongitude;
    }

    public final void setPhsRssi(String phsRssi) {
        this.phsRssi = phsRssi;
    }

    /**
     * The time the record was built, not the time of the location fix.
     */
    public final Date getCreateAt() {
        return createAt;
    }

    public final void setEndMemory(Double endMemory) {
        this.endMemory = endMemory;
    }

    public final void setNetworkID(Integer networkID) {
        this.networkID = networkID;
    }

    public final void setPhsSlotError(String phsSlotError) {
        this.phsSlotError = phsSlotError;
    }

    public final Double getCurrentLatitude() {
        return currentLatitude;
    }

    public final void setCid(Integer cid) {
        this.cid = cid;
    }

    public final void setPhsConnectSlot(String phsConnectSlot) {
        this.phsConnectSlot = phsConnectSlot;
    }

    public final Double getCurrentLongitude() {
        return currentLongitude;
    }

    public final void setLac(Integer lac) {
        this.lac = lac;
    }

    public final void setPhsRedistedCsid(String phsRedistedCsid) {
        this.phsRedistedCsid = phsRedistedCsid;
    }

    public final Double getCourse() {
        return course;
    }

    public final void setPsc(Integer psc) {
        this.psc = psc;
    }

    public final void setPhsMobulationType(String phsMobulationType) {
        this.phsMobulationType = phsMobulationType;
    }

    public final Double getSpeed() {
        return speed;
    }

    public final void setRadioNetworkType(Integer radioNetworkType) {
        this.radioNetworkType = radioNetworkType;
    }

    public final void setGpsType(String gpsType) {
        this.gpsType = gpsType;
    }

    public final Double getAccuracy() {
        return accuracy;
    }

    public final void setRadioPhoneType(Integer radioPhoneType) {
        this.radioPhoneType = radioPhoneType;
    }

    public final void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public final Double getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public final void setPictBar(Integer pictBar) {
        this.pictBar = pictBar;
    }

    public final void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public final Double getAltitude() {
        return altitude;
    }

    public final void setRscp(Integer rscp) {
        this.rscp = rscp;
    }

    public final void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }

    /**
     * Null when the record was built without a location.
     */
    public final Date getUpdateAt() {
        return updateAt;
    }

    public final void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public final void setSimPlmn(String simPlmn) {
        this.simPlmn = simPlmn;
    }

    /**
     * Null unless setLatencyTime has been called.
     */
    public final Long getLatencyTime() {
        return latencyTime;
    }

    public final void setEcio(Integer ecio) {
        this.ecio = ecio;
    }

    public final void setSimCarrier(String simCarrier) {
        this.simCarrier = simCarrier;
    }

    public final String getLatencyUrl() {
        return latencyUrl;
    }

    public final void setEvdoRssi(Integer evdoRssi) {
        this.evdoRssi = evdoRssi;
    }

    public final void setEcgi(String ecgi) {
        this.ecgi = ecgi;
    }

    public final String getLatencyClassName() {
        return latencyClassName;
    }

    public final void setEvdoEcio(Integer evdoEcio) {
        this.evdoEcio = evdoEcio;
    }

    public final void setCgi(String cgi) {
        this.cgi = cgi;
    }

    public final Integer getDataState() {
        return dataState;
    }

    public final void setCdmaRssi(Integer cdmaRssi) {
        this.cdmaRssi = cdmaRssi;
    }

    public final void setCreateID(String createID) {
        this.createID = createID;
    }

    /**
     * Filled only through setCallState.
     */
    public final Integer getCallState() {
        return callState;
    }

    public final void setCdmaEcio(Integer cdmaEcio) {
        this.cdmaEcio = cdmaEcio;
    }

    public final void setFirmwareNo(String firmwareNo) {
        this.firmwareNo = firmwareNo;
    }

    /**
     * 1 for screen on, 0 for off.
     */
    public final Integer getScreenState() {
        return screenState;
    }

    public final void setSignalStrength(Integer signalStrength) {
        this.signalStrength = signalStrength;
    }

    public final void setCellType(String cellType) {
        this.cellType = cellType;
    }

    /**
     * Null unless setErrorCode has been called.
     */
    public final String getErrorCode() {
        return errorCode;
    }

    public final void setBer(Integer ber) {
        this.ber = ber;
    }

    public final void setOldSessionID(String oldSessionID) {
        this.oldSessionID = oldSessionID;
    }
}

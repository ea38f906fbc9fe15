/*
 * Holds one set of cellular signal readings (general, EVDO and CDMA) as plain integer fields with
 * getters and setters that perform no checks. Every field starts at Integer.MAX_VALUE, so a reader
 * can tell a value that was never set from a real reading.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

public class CellSignalStrengthInfo {

    /**
     * Integer.MAX_VALUE here and below marks "not set"; the setters accept any int, including that
     * value again.
     */
    private int signalStrengthDbm = Integer.MAX_VALUE;
    private int asuLevel = Integer.MAX_VALUE;
    private int signalStrengthLevel = Integer.MAX_VALUE;

    /**
     * EVDO readings: strength in dBm, level, Ec/Io and signal-to-noise ratio, stored as given with
     * no unit conversion.
     */
    private int evdoDbm = Integer.MAX_VALUE;
    private int evdoLevel = Integer.MAX_VALUE;
    private int evdoEcio = Integer.MAX_VALUE;
    private int evdoSnr = Integer.MAX_VALUE;

    /**
     * CDMA readings: level, dBm and Ec/Io, kept apart from the EVDO values so that both can be
     * recorded at once.
     */
    private int cdmaLevel = Integer.MAX_VALUE;
    private int cdmaDbm = Integer.MAX_VALUE;
    private int cdmaEcio = Integer.MAX_VALUE;

    public int getSignalStrengthDbm() {
        return signalStrengthDbm;
    }

    public void setSignalStrengthDbm(int signalStrengthDbm) {
        this.signalStrengthDbm = signalStrengthDbm;
    }

    public int getEvdoDbm() {
        return evdoDbm;
    }

    public void setEvdoDbm(int evdoDbm) {
        this.evdoDbm = evdoDbm;
    }

    public int getCdmaDbm() {
        return cdmaDbm;
    }

    public void setCdmaDbm(int cdmaDbm) {
        this.cdmaDbm = cdmaDbm;
    }

    public int getAsuLevel() {
        return asuLevel;
    }

    public void setAsuLevel(int asuLevel) {
        this.asuLevel = asuLevel;
    }

    public int getSignalStrengthLevel() {
        return signalStrengthLevel;
    }

    public void setSignalStrengthLevel(int signalStrengthLevel) {
        this.signalStrengthLevel = signalStrengthLevel;
    }

    public int getEvdoLevel() {
        return evdoLevel;
    }

    public void setEvdoLevel(int evdoLevel) {
        this.evdoLevel = evdoLevel;
    }

    public int getCdmaLevel() {
        return cdmaLevel;
    }

    public void setCdmaLevel(int cdmaLevel) {
        this.cdmaLevel = cdmaLevel;
    }

    public int getEvdoEcio() {
        return evdoEcio;
    }

    public void setEvdoEcio(int evdoEcio) {
        this.evdoEcio = evdoEcio;
    }

    public int getEvdoSnr() {
        return evdoSnr;
    }

    public void setEvdoSnr(int evdoSnr) {
        this.evdoSnr = evdoSnr;
    }

    public int getCdmaEcio() {
        return cdmaEcio;
    }

    public void setCdmaEcio(int cdmaEcio) {
        this.cdmaEcio = cdmaEcio;
    }
}

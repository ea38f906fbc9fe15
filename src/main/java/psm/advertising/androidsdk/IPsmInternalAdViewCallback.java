package psm.advertising.androidsdk;

// internal callback interface for operational requests from the PsmSimpleAdView object
// for the ordering or state of things

public interface IPsmInternalAdViewCallback {}

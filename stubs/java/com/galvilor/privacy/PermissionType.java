// Stand-in for the privacy SDK's permission kinds: network-information (Lorrara) logging and
// mobile-advertising opt-in.
package com.galvilor.privacy;

public enum PermissionType {
    LorraraTracking, MobileActivity
}

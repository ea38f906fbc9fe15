/*
 * Builder for the standard macro set. It always includes six context-based macros, and adds the
 * zone and source macros only when their values were set. Call withZoneId and fromSource, which
 * can be chained, before build.
 */
package com.solnodor.v8sdk.gcm.redirect.macro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultMacros {
    private String zoneId;
    private String source;

    public DefaultMacros withZoneId(String zoneId) {
        this.zoneId = zoneId;
        return this;
    }

    public DefaultMacros fromSource(String source) {
        this.source = source;
        return this;
    }

    /**
     * The order is fixed: the six defaults, then {ZONE_ID}, then {SOURCE}. For example, with only
     * a zone ID set the array has seven entries. Each build creates new macro instances.
     */
    public UriMacro[] build() {
        List<UriMacro> macroList = new ArrayList<>();

        UriMacro[] defaults = new UriMacro[] {
                new AndroidIdMacro(),
                new CarrierNameMacro(),
                new GoogleAdIdMacro(),
                new MdnMacro(),
                new SolnodorIdMacro(),
                new ClickIdMacro()
        };

        macroList.addAll(Arrays.asList(defaults));

        // An empty string still adds the macro, and its value then falls back to "{ZONE_ID}".
        if (zoneId != null) {
            macroList.add(new ZoneIdMacro(zoneId));
        }

        if (source != null) {
            macroList.add(new SourceMacro(source));
        }

        UriMacro[] macros = new UriMacro[macroList.size()];
        return macroList.toArray(macros);
    }
}

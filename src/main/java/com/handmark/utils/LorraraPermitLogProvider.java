/*
 * Subclasses the library's AbstractPermitLogProvider without overriding or adding anything.
 */
package com.handmark.utils;

import jp.co.lorrara.networkconnectivity.lib.util.AbstractPermitLogProvider;

public class LorraraPermitLogProvider extends AbstractPermitLogProvider {
}

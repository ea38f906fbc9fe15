/*
 * Captures the resolver's radio network type and the network type derived from it once at
 * construction, then exposes both unchanged.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

/**
 * 通信ネットワーク情報と通信タイプを関連つけるクラス
 *
 */
public class StartNetworkInfo {
	private int _radioNetworkType;
	private int _networkType;

	public StartNetworkInfo(SignalStrengthResolver resolver) {
		_radioNetworkType = resolver.getRadioNetworkType();
		// Computed from the radio type read just above, so the two stored values always match each
		// other.
		_networkType = resolver.getNetworkType(_radioNetworkType);
	}

	/**
	 * 通信ネットワーク情報を取得
	 *
	 * @return int ネットワーク情報
	 */
	public int getRadioNetworkType() {
		return _radioNetworkType;
	}

	/**
	 * 通信タイプを取得
	 *
	 * @return int 通信タイプ
	 */
	public int getNetworkType() {
		return _networkType;
	}
}
